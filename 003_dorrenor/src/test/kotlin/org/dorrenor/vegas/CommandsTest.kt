/*
 * Tests each /casino form through console lines: permission refusals, give, create, help, menu,
 * shop, sell, set game, bet, game and tab completion. Each test joins fresh player names, either
 * plain, as op, or with a listed set of permissions. Assertions match the exact coloured lines
 * printed per sender and count repeats by splitting the output. Some read shop.yml and
 * tableinfo.yml back from the data folder.
 */
package org.dorrenor.vegas

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

// The /casino forms
class CommandsTest {
    private val noPermission = "§cYou do not have permission to do that."
    /**
     * A plain player gets this text for forms they may not use as well as for unknown ones, as the
     * create, help and menu tests show.
     */
    private val wrong = "§cUnknown command. Type §e/casino help§c."

    /**
     * Called with no settings, this keeps the running server when its last start also had none,
     * and restarts it otherwise.
     */
    @BeforeEach
    fun start() { Casino.start() }


    @Test
    fun `reload and texturesreload answer only those with the right`() {
        val p = Casino.newPlayer()
        val out = Casino.run("join $p", "$p: /casino reload", "$p: /casino texturesreload")
        assertTrue(out.contains("[$p] $noPermission"), out)
        assertFalse(out.contains("reloaded"), out)
        // Splitting on the text and subtracting one counts its occurrences, so the text must
        // appear exactly twice in the output.
        assertEquals(2, out.split("[$p] $wrong").size - 1, out)
    }

    @Test
    fun `give hands chips to an online player`() {
        val p = Casino.newPlayer()
        val out = Casino.run("join $p", "/casino give $p 10 3", "own $p")
        assertTrue(out.contains("[console] §aYou gave chips worth §e30 §ato §e$p§a."), out)
        assertTrue(out.contains("[$p] §aYou received chips worth §e30 §afrom §eCONSOLE§a."), out)
        assertTrue(out.contains("SUNFLOWER x3 \"§6Casino chip §e10\""), out)
        // Chips are items, so giving them leaves the player's balance at 0.
        assertEquals(0.0, Casino.balance(p))
    }

    @Test
    fun `give refuses an offline player and a player without the right`() {
        val p = Casino.newPlayer()
        // Nobody is never joined, so the console gets the not-online answer.
        assertTrue(Casino.run("/casino give Nobody 10 3").contains("[console] §cThat player is not online."))
        val out = Casino.run("join $p", "$p: /casino give $p 10 3", "own $p")
        assertTrue(out.contains("[$p] $noPermission"), out)
        assertFalse(out.contains("SUNFLOWER"), out)
    }

    @Test
    fun `create gives another player a random or the named table`() {
        val p = Casino.newPlayer()
        val out = Casino.run("join $p", "/casino create $p roulette", "/casino create $p", "own $p", "/casino create Nobody")
        // The second create picks a random table. If that is also a roulette table it stacks in
        // slot 0, hence x1 or x2.
        assertTrue(Regex("0: GREEN_TERRACOTTA x[12] \"§6§lRoulette table\"").containsMatchIn(out), out)
        // Counts items over the whole inventory, so two tables pass whether they stacked or not.
        assertEquals(2, Bukkit.getPlayer(p)!!.inventory.contents.filterNotNull().sumOf { it.amount })
        assertTrue(out.contains("[console] §cThat player is not online."), out)
    }

    @Test
    fun `create gives oneself a table, a player only`() {
        val op = Casino.newPlayer()
        val out = Casino.run("join $op op", "$op: /casino create DICE", "$op: /casino create", "own $op")
        assertEquals(2, out.split("[$op] §aYou got a casino table.").size - 1, out)
        // Either count passes, for the same reason as the random-table check above.
        assertTrue(out.contains("0: GREEN_TERRACOTTA x1 \"§6§lDice table\"") || out.contains("0: GREEN_TERRACOTTA x2 \"§6§lDice table\""), out)
        assertEquals(2, Bukkit.getPlayer(op)!!.inventory.contents.filterNotNull().sumOf { it.amount })
        // From the console the form with no player name is refused.
        assertTrue(Casino.run("/casino create").contains("[console] §cOnly players can use this command."))
        val p = Casino.newPlayer()
        // Without op, a plain player gets the unknown-command text here, not the no-permission
        // one.
        assertTrue(Casino.run("join $p", "$p: /casino create").contains("[$p] $wrong"))
    }

    @Test
    fun `help has no page beyond the last`() {
        val p = Casino.newPlayer()
        // Page 3 is past the last help page and is answered as an unknown command.
        assertTrue(Casino.run("join $p", "$p: /casino help 3").contains("[$p] $wrong"))
    }

    @Test
    fun `menu opens the main menu for those with the right`() {
        val op = Casino.newPlayer()
        val p = Casino.newPlayer()
        val out = Casino.run("join $op op", "join $p", "$op: /casino menu", "$p: /casino menu")
        assertTrue(out.contains("[$op] opens \"§8Casino\" (54 slots)"), out)
        // The plain player's menu attempt is answered with the unknown-command text.
        assertTrue(out.contains("[$p] $wrong"), out)
        Casino.run("close $op")
    }

    @Test
    fun `shop opens the shop`() {
        val p = Casino.newPlayer()
        assertTrue(Casino.run("join $p", "$p: /casino shop").contains("[$p] opens \"§8Casino shop\" (54 slots)"))
        Casino.run("close $p")
    }

    @Test
    fun `shop add saves the held item and shop remove drops it`() {
        val op = Casino.newPlayer()
        val shop = File(Casino.dataFolder, "shop.yml")
        // The chip given just before is the held item. It is saved under key 7 with its Price and
        // Item, as the next lines read back.
        val added = Casino.run("join $op op", "/casino give $op 10 1", "$op: /casino shop add 7 50")
        assertTrue(added.contains("[$op] §aThe item has been added to the shop."), added)
        YamlConfiguration.loadConfiguration(shop).let {
            assertEquals(50.0, it.getDouble("7.Price"))
            assertEquals("SUNFLOWER", (it.get("7.Item") as org.bukkit.inventory.ItemStack).type.name)
        }
        assertTrue(Casino.run("$op: /casino shop remove 7").contains("[$op] §cThe item has been removed from the shop."))
        assertFalse(YamlConfiguration.loadConfiguration(shop).contains("7"))
    }

    @Test
    fun `shop add wants an item in hand and a slot of the shop`() {
        val op = Casino.newPlayer()
        // The first add has nothing in hand, and slot 54 is outside the 54-slot shop, whose slots
        // run 0..53. Both are answered as unknown commands.
        val out = Casino.run("join $op op", "$op: /casino shop add 7 50", "/casino give $op 10 1", "$op: /casino shop add 54 50")
        assertEquals(2, out.split("[$op] $wrong").size - 1, out)
        assertFalse(YamlConfiguration.loadConfiguration(File(Casino.dataFolder, "shop.yml")).contains("54"))
    }

    @Test
    fun `sell turns all chips into balance`() {
        val p = Casino.newPlayer()
        // Gives VegasBank exactly what the chips sell for: 3 × 10 + 1 × 100 = 130.
        Casino.setBalance("VegasBank", 130.0)
        val out = Casino.run("join $p", "/casino give $p 10 3", "/casino give $p 100 1", "$p: /casino sell", "own $p", "$p: /casino sell")
        assertTrue(out.contains("[$p] §aYou sold chips for §e130§a."), out)
        // Only the output after the sale is searched, since the earlier give lines also name the
        // chips.
        assertFalse(out.contains("Casino chip"), out.substringAfter("sold chips"))
        assertTrue(out.contains("[$p] §cYou have no chips."), out)
        assertEquals(130.0, Casino.balance(p))
    }

    @Test
    fun `set game binds the table looked at to a game`() {
        val op = Casino.newPlayer()
        // The CASINO table is placed at 3 64 -3 before set game is run by the op.
        val out = Casino.run("join $op op", "$op: /casino create CASINO", "place $op 3 64 -3", "$op: /casino set game Dice")
        assertTrue(out.contains("[$op] §aThe game of this table has been set."), out)
        val tables = YamlConfiguration.loadConfiguration(File(Casino.dataFolder, "tableinfo.yml")).getConfigurationSection("Tables")!!
        // The table is found by its saved X 3.0 and Z -3.0.
        val table = tables.getKeys(false).map { tables.getConfigurationSection(it)!! }.single { it.getDouble("X") == 3.0 && it.getDouble("Z") == -3.0 }
        assertEquals("Dice", table.getString("Game"))
        // Breaks the placed table again once its saved game is checked.
        Casino.run("break $op 3 64 -3")
    }

    @Test
    fun `bet buys chips with the balance`() {
        val p = Casino.newPlayer()
        Casino.run("join $p")
        // Runs on the server thread through onMain, as balance changes need.
        Casino.setBalance(p, 100.0)
        val bank = Casino.balance("VegasBank")
        val out = Casino.run("$p: /casino bet 10 3", "own $p", "$p: /casino bet 100 1")
        assertTrue(out.contains("[$p] §aYou bought chips for §e30§a."), out)
        assertTrue(out.contains("SUNFLOWER x3"), out)
        assertTrue(out.contains("[$p] §cYou do not have enough money."), out)
        assertEquals(70.0, Casino.balance(p))
        // Three chips of 10 move 30 from the player to VegasBank. The refused chip of 100 moves
        // nothing, leaving 70.
        assertEquals(bank + 30.0, Casino.balance("VegasBank"))
    }

    @Test
    fun `game opens a game, given the right to it`() {
        val op = Casino.newPlayer()
        val p = Casino.newPlayer()
        // p holds casino.commandgames with casino.roulette negated by the leading minus. So
        // Roulette is refused for lack of permission, while the unknown Nope gets the
        // unknown-command text.
        val out = Casino.run("join $op op", "join $p casino.commandgames,-casino.roulette",
            "$op: /casino game RockPaperScissors", "$p: /casino game Roulette", "$p: /casino game Nope")
        assertTrue(out.contains("[$op] opens \"§8Rock Paper Scissors\" (54 slots)"), out)
        assertTrue(out.contains("[$p] $noPermission"), out)
        assertTrue(out.contains("[$p] $wrong"), out)
        assertFalse(out.contains("SEVERE"), out)
        Casino.run("close $op")
    }

    @Test
    fun `tab completion offers the forms the sender may use`() {
        val op = Casino.newPlayer()
        val p = Casino.newPlayer()
        val out = Casino.run("join $op op", "join $p", "tab $op /casino ", "tab $p /casino ", "tab $op /casino create ",
            "tab $op /casino shop ", "tab $op /casino set ", "tab $op /casino set game ", "tab $op /casino give ")
        val lists = out.lines().filter { it.startsWith("[tab] ") }
        // The op sees all eleven forms in alphabetical order; the plain player sees only bet, help
        // and sell.
        assertEquals("[tab] [bet, create, game, give, help, menu, reload, sell, set, shop, texturesreload]", lists[0])
        assertEquals("[tab] [bet, help, sell]", lists[1])
        assertTrue(lists[2].contains("CASINO") && lists[2].contains("ROULETTE"), lists[2])
        assertEquals("[tab] [add, remove]", lists[3])
        assertEquals("[tab] [game]", lists[4])
        assertTrue(lists[5].contains("Dice") && lists[5].contains("Roulette"), lists[5])
        // Completion after give lists the online players, both joined here.
        assertTrue(lists[6].contains(op) && lists[6].contains(p), lists[6])
    }
}
