package org.dorrenor.vegas

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// TicTacToe: bets on slots 19 and 25 (45-slot view: hotbar slot 0 is raw 72), board 12-14, 21-23, 30-32
class TicTacToeTest {
    // Joins each player with chips worth `value` and opens the game from the menu (icon at "TicTacToe position" 23)
    private fun open(vararg players: String, value: Int = 10) = players.joinToString("") { Casino.toGame(it, 23, value) }

    // Two new players bet 10 each; once the sides are drawn, the slots are clicked in turn by zero and cross (the side not
    // on turn is ignored). Returns the cross, the zero and what the clicks printed.
    private fun game(vararg slots: Int): Triple<String, String, String> {
        val a = Casino.newPlayer()
        val b = Casino.newPlayer()
        assertTrue(open(a, b).contains("[$b] opens \"§8Tic Tac Toe\" (45 slots)"))
        // after 3 s the sides are drawn: the cross (TicTacToe cross material) replaces its player's chip
        val sides = Casino.run("click $a 72", "click $a 19", "click $b 72", "click $b 25", "wait 60", "inv $a")
        // The view shows both bet slots: a red mark on a's slot 19 makes a the cross, otherwise b
        // is.
        val (cross, zero) = if (sides.contains("19: RED_CONCRETE")) a to b else b to a
        // The other slot must then hold the zero's blue mark, so a draw that marks both or neither
        // fails here.
        assertTrue(sides.contains(if (cross == a) "25: BLUE_CONCRETE" else "19: BLUE_CONCRETE"), sides)
        return Triple(cross, zero, Casino.run(*slots.flatMap { listOf("click $zero $it", "click $cross $it", "wait 15") }.toTypedArray()))
    }

    @Test
    fun `three crosses in a row take both stakes`() {
        Casino.start()
        // cross 12, 13, 14 against zero 21, 22
        val (cross, zero, clicks) = game(12, 21, 13, 22, 14)
        // 40 ticks cover the 10-tick line check plus the 30-tick animation, so the payout is
        // printed before it is read.
        val out = clicks + Casino.run("wait 40")
        assertFalse(out.contains("SEVERE"), out)
        // Both stakes of 10: 2 × 10 = 20.
        assertTrue(out.contains("[$cross] §aYou won §e20"), out)
        // The cross holds its own chip and the zero's, and the zero holds none.
        assertEquals(2, Casino.chipCount(cross, 10))
        assertEquals(0, Casino.chipCount(zero, 10))
        val users = Vegas.userTableConfig.users
        // Order is total games, victories, defeats.
        assertEquals(listOf(1, 1, 0), users[cross]!!.let { listOf(it.totalGames, it.victories, it.defeats) })
        assertEquals(listOf(1, 0, 1), users[zero]!!.let { listOf(it.totalGames, it.victories, it.defeats) })
        Casino.run("close $cross", "close $zero")
    }

    @Test
    fun `a winner who closes the window while the line is shown is still paid`() {
        Casino.start()
        val (cross, zero) = game(12, 21, 13, 22)
        // the line is checked 10 ticks after the last cross; the payout follows the 30-tick animation
        Casino.run("click $cross 14", "wait 12", "close $cross", "wait 40", "close $zero")
        assertEquals(2, Casino.chipCount(cross, 10))
        assertEquals(0, Casino.chipCount(zero, 10))
    }

    @Test
    fun `chips won that do not fit the inventory are dropped at the winner`() {
        Casino.start()
        val (cross, zero) = game(12, 21, 13, 22)
        // Full stacks in all 36 storage slots leave no room for either won chip.
        Casino.onMain { Bukkit.getPlayer(cross)!!.inventory.storageContents = Array(36) { ItemStack(Material.STONE, 64) } }
        val out = Casino.run("click $cross 14", "wait 40")
        // One drop line per chip won: the cross's own and the zero's.
        assertEquals(2, Regex("drop SUNFLOWER x1 ").findAll(out).count(), out)
        Casino.run("close $cross", "close $zero")
    }

    @Test
    fun `an empty click and a chip under the minimum place no bet`() {
        Casino.start()
        val a = Casino.newPlayer()
        // The 5-chips are under this game's minimum, while game() bets 10-chips that are accepted.
        open(a, value = 5)
        assertTrue(Casino.run("click $a 19", "inv $a").contains("19: LIME_STAINED_GLASS_PANE x1 \"§aPlace your bet\""))
        val low = Casino.run("click $a 72", "click $a 19", "inv $a")
        assertTrue(low.contains("[$a] §cYour chip is worth less than the minimal bet of this game."), low)
        assertTrue(low.contains("19: LIME_STAINED_GLASS_PANE"), low)
        // The refused chip goes back to hotbar slot 0, so the count shows it was never taken.
        Casino.run("click $a 72", "close $a")
        assertEquals(1, Casino.chipCount(a, 5))
    }

    @Test
    fun `a fifth cross that completes a line wins, and a player who lets the step time run out loses`() {
        Casino.start()
        // crosses 12, 21, 22, 31 and then 23 (the line 21-22-23), zeros 13, 14, 30, 32
        val (cross, zero) = game(12, 13, 21, 14, 22, 30, 31, 32, 23)
        assertTrue(Casino.run("wait 40").contains("[$cross] §aYou won §e20"))
        assertEquals(2, Casino.chipCount(cross, 10))
        Casino.run("close $cross", "close $zero")
        // after the third cross the zero does not place its mark within the 8 s of its step
        val (cross2, zero2) = game(12, 13, 21, 14, 22)
        // 200 ticks is 10 s, past the zero's 8 s (160-tick) step.
        assertTrue(Casino.run("wait 200").contains("[$cross2] §aYou won §e20"))
        // The zero loses its stake, and the timeout counts as a defeat.
        assertEquals(listOf(0, 1), listOf(Casino.chipCount(zero2, 10), Vegas.userTableConfig.users[zero2]!!.defeats))
        Casino.run("close $cross2", "close $zero2")
    }
}
