package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Dice: two players bet on slots 19 and 25 (45-slot view: hotbar slot 0 is raw 72), each rolls, the higher sum takes both stakes
class DiceTest {
    // Joins each player with chips worth `value` and opens Dice from the menu (icon at "Dice position" 30)
    private fun open(vararg players: String, value: Int = 10) = players.joinToString("") { Casino.toGame(it, 30, value) }

    /**
     * The roll is random, so the test reads the winner from the chat and only then checks both
     * players.
     */
    @Test
    fun `two players roll and the higher sum takes both stakes`() {
        Casino.start()
        val a = Casino.newPlayer()
        val b = Casino.newPlayer()
        assertTrue(open(a, b).contains("[$b] opens \"§8Dice\" (45 slots)"))
        // countdown 5 s, shaking, 8 s of rolling; a tie re-rolls, so leave room for a few
        val out = Casino.run("click $a 72", "click $a 19", "click $b 72", "click $b 25", "wait 1600")
        assertFalse(out.contains("SEVERE"), out)
        // Whoever got no win message is taken as the loser; a tie re-rolls, so one of the two
        // messages must appear.
        val (winner, loser) = if (out.contains("[$a] §aYou won §e20")) a to b else b to a
        assertTrue(out.contains("[$winner] §aYou won §e20"), out)
        // The winner holds two chips of 10, their own stake back plus the loser's.
        assertEquals(2, Casino.chipCount(winner, 10))
        assertEquals(0, Casino.chipCount(loser, 10))
        val users = Vegas.userTableConfig.users
        assertEquals(listOf(1, 1, 0), users[winner]!!.let { listOf(it.totalGames, it.victories, it.defeats) })
        assertEquals(listOf(1, 0, 1), users[loser]!!.let { listOf(it.totalGames, it.victories, it.defeats) })
        Casino.run("close $a", "close $b")
    }

    @Test
    fun `an empty click, a chip under the minimum and a bet too far from the first are refused`() {
        Casino.start()
        val a = Casino.newPlayer()
        val b = Casino.newPlayer()
        open(a, b)
        Casino.run("/casino give $a 5 1", "/casino give $b 20 1")
        assertTrue(Casino.run("click $a 19", "inv $a").contains("19: LIME_STAINED_GLASS_PANE x1 \"§aPlace your bet\""))
        // the 5 chip sits in hotbar slot 1 (raw 73): under "Dice minimum amount to start" 10
        val low = Casino.run("click $a 73", "click $a 19", "inv $a")
        assertTrue(low.contains("[$a] §cYour chip is worth less than the minimal bet of this game."), low)
        assertTrue(low.contains("19: LIME_STAINED_GLASS_PANE"), low)
        // The 5 goes back to hotbar slot 1, the 10 from raw 72 is picked up and bet on 19.
        Casino.run("click $a 73", "click $a 72", "click $a 19")
        // 20 against 10 is beyond "Maximum difference coefficient between bets" (10 %): no bet, no countdown
        val far = Casino.run("click $b 73", "click $b 25", "wait 200", "inv $b")
        assertTrue(far.contains("25: LIME_STAINED_GLASS_PANE"), far)
        assertTrue(far.contains("19: SUNFLOWER x1"), far)
        // leaving before the start gives the bet back
        Casino.run("click $b 73", "close $a", "close $b")
        // The first player gets the 10 bet back and keeps the untouched 5.
        assertEquals(1, Casino.chipCount(a, 10))
        assertEquals(1, Casino.chipCount(a, 5))
    }
}
