/*
 * Checks the casino menus by opening them as a player would, then reading the server's text log,
 * screen dumps and the balances Casino keeps. `inMenu` starts a fresh server and puts a player
 * with a chosen balance in the main menu. The tests trade chips against the player's and the
 * VegasBank balances, and follow the menu to a game, the statistics or the shop and back. They
 * also check one-game tables, the shop's stock commands, the colour animation and hidden icons.
 */
package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// The main menu, the one-game menu, statistics, the shop and the menu animation
class MenuTest {
    // A player with the given balance, in the main menu opened by /casino menu
    private fun inMenu(money: Double): String {
        Casino.start()
        val p = Casino.newPlayer()
        // Joins with the casino.menu.virtual permission. The last test passes a comma list in the
        // same place and removes a game's permission with a leading minus.
        Casino.run("join $p casino.menu.virtual")
        Casino.setBalance(p, money)
        Casino.run("$p: /casino menu")
        return p
    }

    @Test
    fun `main menu buys a chip with a left click and sells one from the cursor with a right click`() {
        val p = inMenu(100.0)
        // The bank balance is fixed so the 10 paid for the chip shows as 500 going to 510.
        Casino.setBalance("VegasBank", 500.0)
        val buy = Casino.run("click $p 48", "own $p")
        assertTrue(buy.contains("[$p] §aYou bought chips for §e10§a."), buy)
        assertTrue(buy.contains("0: SUNFLOWER x1 \"§6Casino chip §e10\""), buy)
        assertEquals(90.0, Casino.balance(p))
        assertEquals(510.0, Casino.balance("VegasBank"))
        // Raw 81 is hotbar 0 with the bought chip. A right click on slot 48 with it on the cursor
        // sells it back, so the cursor is empty and both balances return to where they began.
        val sell = Casino.run("click $p 81", "click $p 48 right", "inv $p")
        assertTrue(sell.contains("[$p] §aYou sold chips for §e10§a."), sell)
        assertFalse(sell.contains("cursor:"), sell)
        assertEquals(100.0, Casino.balance(p))
        assertEquals(500.0, Casino.balance("VegasBank"))
        Casino.run("close $p")
    }

    @Test
    fun `main menu refuses a chip beyond the balance and a sale the bank cannot pay`() {
        val p = inMenu(5.0)
        // With an empty bank the later sale fails, and a balance of 5 is under the 10 chip price.
        Casino.setBalance("VegasBank", 0.0)
        assertTrue(Casino.run("click $p 48").contains("[$p] §cYou do not have enough money."))
        val out = Casino.run("close $p", "/casino give $p 10 1", "$p: /casino menu", "click $p 81", "click $p 48 right", "inv $p")
        assertTrue(out.contains("[$p] §cThe casino bank does not have enough money."), out)
        // After the refused sale the chip is still on the cursor and the balance stays 5.
        assertTrue(out.contains("cursor: SUNFLOWER x1"), out)
        assertEquals(5.0, Casino.balance(p))
        Casino.run("close $p")
    }

    @Test
    fun `a right click in one's own inventory sells all chips`() {
        val p = inMenu(0.0)
        Casino.setBalance("VegasBank", 500.0)
        // One right click on hotbar 0 of the player's own inventory sells both 100 chips, and the
        // bank's 500 can pay the 200.
        val out = Casino.run("/casino give $p 100 2", "click $p 81 right", "own $p")
        assertTrue(out.contains("[$p] §aYou sold chips for §e200§a."), out)
        // Only the text after the sale message is searched, where the own-inventory dump must no
        // longer list the sold chips.
        assertFalse(out.contains("GOLD_NUGGET"), out.substringAfter("sold chips"))
        assertEquals(200.0, Casino.balance(p))
        Casino.run("close $p")
    }

    @Test
    fun `main menu opens a game, the statistics and the shop, and comes back when they close`() {
        val p = inMenu(0.0)
        // Slot 10 opens Roulette. Closing it and waiting one tick must reopen the main menu, which
        // the text after the close line must show.
        val game = Casino.run("click $p 10", "close $p", "wait 1")
        assertTrue(game.contains("[$p] sound BLOCK_CHEST_OPEN"), game)
        assertTrue(game.contains("[$p] opens \"§8Roulette\""), game)
        assertTrue(game.substringAfter("closes \"§8Roulette\"").contains("[$p] opens \"§8Casino\""), game)
        val stats = Casino.run("click $p 39", "close $p", "wait 1")
        assertTrue(stats.contains("[$p] opens \"§8Casino statistics\""), stats)
        assertTrue(stats.substringAfter("closes \"§8Casino statistics\"").contains("[$p] opens \"§8Casino\""), stats)
        // The shop is opened from slot 41 only to check its title; the closes that follow leave it
        // and then the menu it returns to.
        assertTrue(Casino.run("click $p 41").contains("[$p] opens \"§8Casino shop\""))
        Casino.run("close $p", "wait 1", "close $p")
    }

    @Test
    fun `the menu of a one-game table opens that game`() {
        Casino.start()
        val owner = Casino.newPlayer()
        val p = Casino.newPlayer()
        // Right-clicking the placed DICE table opens the casino menu, and slot 22 of that menu
        // opens Dice.
        Casino.run("join $owner", "join $p", "/casino create $owner DICE", "place $owner 6 64 -8")
        val out = Casino.run("rclick $p 6 64 -8", "click $p 22")
        assertTrue(out.contains("[$p] opens \"§8Casino\""), out)
        assertTrue(out.contains("[$p] opens \"§8Dice\""), out)
        Casino.run("close $p", "wait 1", "close $p", "break $owner 6 64 -8")
    }

    @Test
    fun `a one-game table opens its game at once when so set`() {
        Casino.start(config = mapOf("Open game immediately" to true))
        val owner = Casino.newPlayer()
        val p = Casino.newPlayer()
        val out = Casino.run("join $owner", "join $p", "/casino create $owner DICE", "place $owner 6 64 -6", "rclick $p 6 64 -6")
        assertTrue(out.contains("[$p] opens \"§8Dice\""), out)
        assertFalse(out.contains("opens \"§8Casino\""), out)
        Casino.run("close $p")
    }

    @Test
    fun `statistics show one's scores and the record holder`() {
        val p = inMenu(0.0)
        // Three victories are added on the main thread. The record holder may be another player
        // with more, so the test reads the name shown and compares that player's count.
        Casino.onMain { repeat(3) { Vegas.userTableConfig.addVictory(p) } }
        val out = Casino.run("click $p 39", "inv $p")
        assertTrue(out.contains("20: GOLD_INGOT x1 \"§aVictories: §f3\""), out)
        val record = Regex("§7Record: §f(\\d+) §7\\((\\w+)\\)").find(out.substringAfter("Victories: §f3"))!!
        assertTrue(record.groupValues[1].toInt() >= 3, out)
        assertEquals(record.groupValues[1].toInt(), Vegas.userTableConfig.users[record.groupValues[2]]!!.victories)
        // Clicking a statistics item is only cancelled and does nothing else.
        assertTrue(Casino.run("click $p 20").contains("(cancelled)"))
        Casino.run("close $p", "wait 1", "close $p")
    }

    @Test
    fun `shop sells its items for the balance and buys them back`() {
        Casino.start()
        val op = Casino.newPlayer()
        val p = Casino.newPlayer()
        // The op stocks shop slot 12 with the held 10 chip at 40, then holds hotbar slot 1 and
        // stocks slot 13 with the 100 chip at 1000.
        Casino.run("join $op op", "join $p", "/casino give $op 10 1", "$op: /casino shop add 12 40", "/casino give $op 100 1",
            "hold $op 1", "$op: /casino shop add 13 1000")
        Casino.setBalance(p, 100.0)
        val buy = Casino.run("$p: /casino shop", "click $p 12", "own $p", "inv $p")
        assertTrue(buy.contains("[$p] §aThank you for your purchase."), buy)
        assertTrue(buy.contains("0: SUNFLOWER x1 \"§6Casino chip §e10\""), buy)
        // Buying the 40 item leaves 60, shown on the balance icon in slot 49.
        assertTrue(buy.contains("49: GOLD_INGOT x1 \"§6Balance: §e60\""), buy)
        assertEquals(60.0, Casino.balance(p))
        assertTrue(Casino.run("click $p 13").contains("[$p] §cYou do not have enough money."))
        // Right-clicking the chip back onto its shop slot pays back its 40 and restores the
        // balance of 100.
        val back = Casino.run("click $p 81", "click $p 12 right", "inv $p")
        assertTrue(back.contains("[$p] §aYou bought chips for §e40§a."), back)
        assertFalse(back.contains("cursor:"), back)
        assertEquals(100.0, Casino.balance(p))
        Casino.run("close $p", "$op: /casino shop remove 12", "$op: /casino shop remove 13")
    }

    @Test
    fun `the menu cycles its glass and game name colours while open`() {
        // a server of its own: every other player in the menu would move the colours on too
        Casino.start(config = mapOf("Change glass color in menus" to true))
        val p = Casino.newPlayer()
        Casino.run("join $p casino.menu.virtual", "$p: /casino menu")
        val before = Casino.run("inv $p")
        assertTrue(before.contains("45: BLUE_STAINED_GLASS_PANE") && before.contains("10: COMPASS x1 \"§lRoulette\""), before)
        // After 13 ticks, panes 45 and 46 are no longer both blue, and the Roulette name carries a
        // colour code before the bold code.
        val after = Casino.run("wait 13", "inv $p")
        assertFalse(after.contains("45: BLUE_STAINED_GLASS_PANE") && after.contains("46: BLUE_STAINED_GLASS_PANE"), after)
        assertTrue(Regex("10: COMPASS x1 \"§[0-9a-f]§lRoulette\"").containsMatchIn(after), after)
        Casino.run("close $p")
    }

    @Test
    fun `a game the player may not play shows no icon`() {
        Casino.start(config = mapOf("Hide the game icon in the menu when no access rights are available" to true))
        val p = Casino.newPlayer()
        // The minus before casino.roulette removes that permission, so Roulette's COMPASS in slot
        // 10 is hidden while Darts in slot 11 stays.
        val menu = Casino.run("join $p casino.menu.virtual,-casino.roulette", "$p: /casino menu", "inv $p")
        assertFalse(menu.contains("10: COMPASS"), menu)
        assertTrue(menu.contains("11: ARROW x1 \"§lDarts\""), menu)
        Casino.run("close $p")
    }
}
