/*
 * Integration tests for casino table blocks: placing, breaking, right-click access, the owner's
 * balance rule, model respawn, cosmetic drops and the start-up options. Each test starts the
 * server with settings, gives an owner balance and places tables through placed. It then checks
 * three things: the chat and event output of Casino.run, the records in tableinfo.yml that table
 * reads back, and the armor stands in the table's block column that stands and models find. Only
 * CASINO entries in the loaded block list are given model data, so only CASINO tables get a model
 * stand here.
 */
package org.dorrenor.vegas

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Item
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Casino table blocks (owner rules, texturesreload, drops) and the start-up options
class TableTest {
    /**
     * blocks rewrites each "Casino blocks" entry whose third element is CASINO. An entry [a, b,
     * "CASINO", ...] becomes ["BARRIER", 66601, "CASINO", ...] and every other entry is kept as
     * loaded. The 66601 is the custom model data the placing test later reads off the model's
     * helmet.
     */
    companion object {
        // The CASINO style as the tables resource pack has it: a BARRIER block with a model
        val blocks = YamlConfiguration.loadConfiguration(File("target/classes/config.yml")).getList("Casino blocks")!!
            .map { (it as List<*>).let { e -> if (e[2] == "CASINO") listOf("BARRIER", 66601) + e.drop(2) else e } }
        /**
         * A drop chance of 100 makes the break tests' item-drop assertions hold on every run.
         */
        val settings = mapOf("Casino blocks" to blocks, "Loss money goes to whoever set the table" to true, "Casino table drop chance" to 100.0)
    }

    private fun start() = Casino.start(config = settings)
    private fun table(x: Int, z: Int): ConfigurationSection? {
        // The file is read fresh on each call, so it reflects what the plugin has saved so far. A
        // missing "Tables" section yields null.
        val tables = YamlConfiguration.loadConfiguration(File(Casino.dataFolder, "tableinfo.yml")).getConfigurationSection("Tables") ?: return null
        // Tables are matched on X and Z only, with Y ignored. singleOrNull returns null both when
        // no table and when more than one table sits in that column.
        return tables.getKeys(false).map { tables.getConfigurationSection(it)!! }.singleOrNull { it.getDouble("X") == x.toDouble() && it.getDouble("Z") == z.toDouble() }
    }
    /**
     * Matches every armor stand in the x/z block column at any height, which covers both the
     * decoration stands and the model stand.
     */
    private fun stands(x: Int, z: Int, world: String = "world") = Bukkit.getWorld(world)!!.entities.filterIsInstance<ArmorStand>()
        .filter { it.location.blockX == x && it.location.blockZ == z }
    private fun models(x: Int, z: Int, world: String = "world") = stands(x, z, world).filter { it.customName == "vegas_cmd" }
    // An owner with enough balance for the minimal balance rule, and a table of the style placed by them
    private fun placed(owner: String, style: String, x: Int, z: Int): String {
        // The balance is added on the main thread before the create command, so the owner passes
        // the minimal balance rule when the table is placed and later played.
        Casino.onMain { Vegas.userTableConfig.addBalance(owner, 1000.0) }
        return Casino.run("/casino create $owner $style", "place $owner $x 64 $z")
    }

    @Test
    fun `placing a table registers it with its decoration and model`() {
        start()
        val owner = Casino.newPlayer()
        Casino.run("join $owner")
        // Turns the block under the first table into farmland so the test can check that placing
        // the table changes it to DIRT.
        Casino.onMain { Bukkit.getWorld("world")!!.getBlockAt(-6, 63, 6).type = Material.FARMLAND }
        val out = placed(owner, "CASINO", -6, 6) + placed(owner, "DICE", -6, 8)
        // Splitting on the success message gives one more piece than its occurrences, so a size of
        // 3 means both tables were placed.
        assertEquals(2, out.split("[$owner] §aCasino table placed.").size - 1, out)
        table(-6, 6)!!.let {
            assertEquals(listOf("world", 64.0, "CASINO", "ALL", owner), listOf(it.getString("World"), it.getDouble("Y"), it.getString("Style"), it.getString("Game"), it.getString("Player")))
        }
        assertEquals("Dice", table(-6, 8)!!.getString("Game"))
        assertEquals(Material.DIRT, Bukkit.getWorld("world")!!.getBlockAt(-6, 63, 6).type)
        // The 14 decoration stands carry a name built from the table's coordinates x/y/z plus a
        // fixed suffix.
        assertEquals(14, stands(-6, 6).count { it.customName == "-6/64/6/zz895" })
        assertEquals(66601, models(-6, 6).single().equipment!!.helmet!!.itemMeta!!.customModelData)
        // The DICE entry kept its loaded material and got no model data, so that table has no
        // model stand.
        assertTrue(models(-6, 8).isEmpty())
    }

    @Test
    fun `breaking a table removes it and drops its item`() {
        start()
        val owner = Casino.newPlayer()
        Casino.run("join $owner")
        placed(owner, "DICE", -8, 6)
        val out = Casino.run("break $owner -8 64 6")
        assertTrue(out.contains("[$owner] §cCasino table removed."), out)
        assertTrue(out.contains("[world] drop GREEN_TERRACOTTA x1"), out)
        assertNull(table(-8, 6))
        assertTrue(stands(-8, 6).isEmpty())
    }

    @Test
    fun `left-clicking a barrier table breaks it with its model`() {
        start()
        val owner = Casino.newPlayer()
        Casino.run("join $owner")
        placed(owner, "CASINO", -8, 8)
        val out = Casino.run("lclick $owner -8 64 8")
        assertTrue(out.contains("[$owner] §cCasino table removed."), out)
        assertTrue(out.contains("[world] drop BARRIER x1"), out)
        assertNull(table(-8, 8))
        assertTrue(stands(-8, 8).isEmpty())
    }

    @Test
    fun `right-clicking a table opens the main menu or its one game`() {
        start()
        val owner = Casino.newPlayer()
        val p = Casino.newPlayer()
        Casino.run("join $owner", "join $p")
        placed(owner, "CASINO", -4, -6)
        placed(owner, "DICE", -6, -6)
        val all = Casino.run("rclick $p -4 64 -6", "inv $p")
        assertTrue(all.contains("[$p] opens \"§8Casino\" (54 slots)"), all)
        assertTrue(all.contains("10: COMPASS x1 \"§lRoulette\""), all)
        val one = Casino.run("rclick $p -6 64 -6", "inv $p")
        assertTrue(one.contains("[$p] opens \"§8Casino\" (54 slots)"), one)
        // A table limited to one game opens the same 54-slot menu but with only that game's icon,
        // so the Roulette compass must be absent.
        assertTrue(one.contains("22: QUARTZ_BLOCK x1 \"§lDice\""), one)
        assertFalse(one.contains("COMPASS"), one)
        Casino.run("close $p")
    }

    @Test
    fun `the owner cannot play at his table, nor others while he lacks the minimal balance`() {
        start()
        val owner = Casino.newPlayer()
        val p = Casino.newPlayer()
        Casino.run("join $owner", "join $p")
        placed(owner, "CASINO", -4, -8)
        val own = Casino.run("rclick $owner -4 64 -8")
        assertTrue(own.contains("[$owner] §cYou cannot play at your own table."), own)
        assertFalse(own.contains("opens"), own)
        // Lowers the owner's balance by 1 from what placed gave, which is enough to fail the
        // minimal balance rule. Other players are then refused, while the table itself is kept.
        Casino.onMain { Vegas.userTableConfig.addBalance(owner, -1.0) }
        val poor = Casino.run("rclick $p -4 64 -8")
        assertTrue(poor.contains("[$p] §cThe owner of this table does not have enough money."), poor)
        assertFalse(poor.contains("opens"), poor)
    }

    @Test
    fun `texturesreload respawns the model of every table`() {
        start()
        val owner = Casino.newPlayer()
        // The op flag lets the owner run /casino texturesreload.
        Casino.run("join $owner op")
        placed(owner, "CASINO", -2, -8)
        placed(owner, "CASINO", -2, -6)
        val old = models(-2, -8) + models(-2, -6)
        Casino.run("$owner: /casino texturesreload", "wait 20")
        val now = models(-2, -8) + models(-2, -6)
        assertEquals(2, now.size)
        // The reload must create new model stands and remove the old ones, not reuse them.
        assertTrue(old.none { it in now } && old.none { it.isValid })
    }

    @Test
    fun `a table drops cosmetic items that hoppers cannot take and that vanish`() {
        start()
        val owner = Casino.newPlayer()
        Casino.run("join $owner")
        placed(owner, "CASINO", -8, -8)
        Casino.run("wait 10")
        // Collects item entities within 3 blocks of the table after 10 ticks, the time for its
        // cosmetic drops to appear.
        val drops = Bukkit.getWorld("world")!!.entities.filterIsInstance<Item>().filter { it.location.distance(Location(it.world, -8.0, 64.0, -8.0)) < 3 }
        assertTrue(drops.isNotEmpty() && drops.all { it.customName!!.startsWith("poZ199yi") })
        val hopper = Bukkit.createInventory(null, org.bukkit.event.inventory.InventoryType.HOPPER)
        var cancelled = false
        // The event is fired on the main thread against a bare hopper inventory. It is cancelled
        // only if the plugin's listener refuses the pickup.
        Casino.onMain { cancelled = org.bukkit.event.inventory.InventoryPickupItemEvent(hopper, drops[0]).also { Bukkit.getPluginManager().callEvent(it) }.isCancelled }
        assertTrue(cancelled)
        // After 60 more ticks the plugin must have removed the drops by itself.
        Casino.run("wait 60")
        assertTrue(drops.none { it.isValid })
    }

    @Test
    fun `start-up loads the listed worlds, refreshes the models and clears drops near tables`() {
        Casino.start(config = settings + mapOf("Forced loading of worlds" to true, "Worlds to force load" to listOf("casino_world"),
            "Update textures after restart (custom model data)" to true, "Spawn drop on the casino table" to false)) {
            File(Casino.folder, "casino_world").mkdirs()
            File(Casino.folder, "casino_world/level.dat").createNewFile()
            Casino.dataFolder.mkdirs()
            // Writes one table record for casino_world with an empty Player. The world folder with
            // an empty level.dat has to exist before the plugin starts so the world can be force
            // loaded.
            File(Casino.dataFolder, "tableinfo.yml").writeText("Tables:\n  '1': {World: casino_world, X: 2.0, Y: 64.0, Z: 2.0, Yaw: 0.0, Pitch: 0.0, Style: CASINO, Game: ALL, Player: ''}\n")
        }
        assertNotNull(Bukkit.getWorld("casino_world"))
        Casino.run("wait 20")
        assertEquals(1, models(2, 2, "casino_world").size)
        val world = Bukkit.getWorld("casino_world")!!
        var near: Item? = null
        var far: Item? = null
        val vegas = Bukkit.getPluginManager().getPlugin("Vegas")!!
        // Dropping, disabling and enabling all happen in one main-thread block, so the re-enable's
        // start-up clear sees both stones. Its output is checked for SEVERE errors.
        val out = Casino.onMain {
            near = world.dropItem(Location(world, 3.0, 64.0, 3.0), ItemStack(Material.STONE))
            far = world.dropItem(Location(world, 9.0, 64.0, 9.0), ItemStack(Material.STONE))
            Bukkit.getPluginManager().disablePlugin(vegas)
            Bukkit.getPluginManager().enablePlugin(vegas)
        }
        assertFalse(out.contains("SEVERE"), out)
        // The stone at 3/64/3 lies about 1.4 blocks from the table and is cleared. The one at
        // 9/64/9 lies about 9.9 blocks away and stays.
        assertFalse(near!!.isValid)
        assertTrue(far!!.isValid)
    }
}
