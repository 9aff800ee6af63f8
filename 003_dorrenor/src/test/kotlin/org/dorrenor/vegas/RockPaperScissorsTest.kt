/*
 * Plays two-player Rock Paper Scissors matches and checks who collects the stakes. open gives each
 * player a chip of the given value through Casino.toGame and returns the joined output, so the
 * first test can see the second player's view open. Each player then drops a chip from the hotbar
 * onto their own bet slot: 28 for the first player, 34 for the second. After the countdown,
 * figures are clicked round by round, with waits between rounds. The winner is paid both stakes, 2
 * × 10 = 20, and the loser is left without a chip.
 */
package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// RockPaperScissors: bets on slots 28 and 34 (54-slot view: hotbar slot 0 is raw 81), figures at 48-50, best of 3
class RockPaperScissorsTest {
    // Joins each player with chips worth `value` and opens the game from the menu (icon at "RockPaperScissors position" 22)
    private fun open(vararg players: String, value: Int = 10) = players.joinToString("") { Casino.toGame(it, 22, value) }

    @Test
    fun `rock beats scissors twice and takes both stakes`() {
        Casino.start()
        val a = Casino.newPlayer()
        val b = Casino.newPlayer()
        assertTrue(open(a, b).contains("[$b] opens \"§8Rock Paper Scissors\" (54 slots)"))
        // 5 s countdown, then each round: rock (48) against scissors (50)
        val out = Casino.run("click $a 81", "click $a 28", "click $b 81", "click $b 34", "wait 110",
            "click $a 48", "click $b 50", "wait 120", "click $a 48", "click $b 50", "wait 140")
        assertFalse(out.contains("SEVERE"), out)
        assertTrue(out.contains("[$a] §aYou won §e20"), out)
        // Both 10 chips now belong to the first player, their own stake and the one won.
        assertEquals(2, Casino.chipCount(a, 10))
        assertEquals(0, Casino.chipCount(b, 10))
        val users = Vegas.userTableConfig.users
        // Each side counts one game; only the victory and defeat columns differ.
        assertEquals(listOf(1, 1, 0), users[a]!!.let { listOf(it.totalGames, it.victories, it.defeats) })
        assertEquals(listOf(1, 0, 1), users[b]!!.let { listOf(it.totalGames, it.victories, it.defeats) })
        Casino.run("close $a", "close $b")
    }

    @Test
    fun `an empty click and a chip under the minimum place no bet`() {
        Casino.start()
        val a = Casino.newPlayer()
        open(a, value = 5)
        // A click on 28 with an empty cursor leaves the bet pane as it was.
        assertTrue(Casino.run("click $a 28", "inv $a").contains("28: LIME_STAINED_GLASS_PANE x1 \"§aPlace your bet\""))
        val low = Casino.run("click $a 81", "click $a 28", "inv $a")
        assertTrue(low.contains("[$a] §cYour chip is worth less than the minimal bet of this game."), low)
        assertTrue(low.contains("28: LIME_STAINED_GLASS_PANE"), low)
        Casino.run("click $a 81", "close $a")
        // After the refusal and close, the 5 chip is still owned.
        assertEquals(1, Casino.chipCount(a, 5))
    }

    @Test
    fun `a level score after an even number of rounds brings one more round`() {
        // With two rounds, a 1–1 score cannot decide the match, so a third round is played.
        Casino.start(config = mapOf("RockPaperScissors number of rounds" to 2))
        val a = Casino.newPlayer()
        val b = Casino.newPlayer()
        open(a, b)
        // rock (48) beats scissors (50): each wins one round, the third decides
        val out = Casino.run("click $a 81", "click $a 28", "click $b 81", "click $b 34", "wait 110",
            "click $a 48", "click $b 50", "wait 120", "click $a 50", "click $b 48", "wait 120",
            "click $a 48", "click $b 50", "wait 140")
        assertTrue(out.contains("[$a] §aYou won §e20"), out)
        assertEquals(2, Casino.chipCount(a, 10))
        Casino.run("close $a", "close $b")
    }
}
