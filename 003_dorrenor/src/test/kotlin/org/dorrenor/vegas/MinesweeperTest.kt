package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Minesweeper: modes at slots 2/4/6, bet slot 48 (the withdraw button once started), lever 50, 28 cells.
class MinesweeperTest {
    /**
     * The 28 cells are four rows of the seven inner slots of a 54-slot view.
     */
    private val cells = listOf(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43)


    private fun view(p: String): String = Casino.run("inv $p")

    private fun item(p: String, slot: Int): String =
        Regex("""\[$p]   $slot: (\w+)""").find(view(p))?.groupValues?.get(1) ?: "AIR"

    // Opened as a player would: the menu, then the Minesweeper icon ("Minesweeper position": 31), with a 100 chip to bet
    private fun open(p: String) = Casino.toGame(p, 31, 100)

    @Test
    fun `a safe cell in medium mode raises the prize and the withdraw button pays it`() {
        Casino.start()
        val p = Casino.newPlayer()
        open(p)
        // No bet: the lever does not start and cells stay closed
        Casino.run("click $p 50", "click $p 10")
        assertEquals("LEVER", item(p, 50))
        assertEquals("LIGHT_GRAY_CONCRETE", item(p, 10))

        // Medium mode is chosen, the 100 chip is bet, and the lever starts the round.
        Casino.run("click $p 4", "click $p 81", "click $p 48", "click $p 50")
        assertTrue(view(p).contains("48: EMERALD x1 \"§aTake §e0\""))
        // Withdrawing before any cell is opened pays nothing; the mode cannot change mid-round
        val early = Casino.run("click $p 48", "click $p 6")
        assertFalse(early.contains("You won"), early)
        assertTrue(view(p).contains("4: YELLOW_CONCRETE x1 \"§eMedium\" lore=[§aSelected"))

        // The first cell is always safe: 1 click x 35 % (medium) of the 100 bet
        assertTrue(Casino.run("click $p 10").contains("ENTITY_ARROW_HIT_PLAYER"))
        // 100 × 35 % = 35.
        assertTrue(view(p).contains("48: EMERALD x1 \"§aTake §e35\""))
        val out = Casino.run("click $p 48")
        assertTrue(out.contains("[$p] §aYou won §e35§a!"), out)
        assertEquals(35.0, Casino.chips(p), 0.001)
        val user = Vegas.userTableConfig.users[p]!!
        // 35 is under the 100 bet, so it counts as a little victory, not a victory.
        assertEquals(listOf(1, 0, 1), listOf(user.totalGames, user.victories, user.littleVictories))
        assertEquals("LEVER", item(p, 50), "a new round can start")
    }

    @Test
    fun `a mine loses the bet and shows the mode's mines, at the latest when only the mines and one cell are left`() {
        Casino.start()
        val p = Casino.newPlayer()
        open(p)
        // Slot 6 selects hard mode before the bet.
        Casino.run("click $p 6", "click $p 81", "click $p 48", "click $p 50")
        // Hard mode: 10 mines, so the 18th click is a mine for certain if no earlier one was
        var clicks = 0
        for (cell in cells) {
            clicks++
            if (Casino.run("click $p $cell").contains("ENTITY_VILLAGER_NO")) break
        }
        // The first click is always safe, so the mine needs at least 2 clicks; with 10 mines among
        // 28 cells, at most 18.
        assertTrue(clicks in 2..18, "clicks until the mine: $clicks")
        // All 10 mines are shown once one has gone off.
        assertEquals(10, Regex("""\[$p]   \d+: TNT """).findAll(view(p)).count())
        assertFalse(Casino.run("click $p 48").contains("You won"), "nothing to withdraw after a mine")

        // The loss is booked and the field laid anew only after the wait.
        Casino.run("wait 40")
        assertEquals(0.0, Casino.chips(p))
        val user = Vegas.userTableConfig.users[p]!!
        assertEquals(listOf(1, 1), listOf(user.totalGames, user.defeats))
        assertEquals(100.0, user.lostBalance)
        assertEquals("LEVER", item(p, 50), "the field is laid anew")
    }

    @Test
    fun `closing the game before the lever gives the bet back`() {
        Casino.start()
        val p = Casino.newPlayer()
        open(p)
        // The bet is returned after the close, a tick or two later.
        Casino.run("click $p 81", "click $p 48", "close $p", "wait 2")
        assertEquals(100.0, Casino.chips(p))
    }
}
