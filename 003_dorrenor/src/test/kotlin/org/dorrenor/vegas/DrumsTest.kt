package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Drums (54 slots): menu icon at slot 12, bet slot 48, lever 50; the player's hotbar 0 is raw slot 81
class DrumsTest {
    @Test
    fun `a board of dragon heads pays every figure times the dragon coefficient`() {
        // 45 dragon heads and nothing else: the 5×5 reels stop on one kind in every cell
        Casino.start(config = mapOf("Drums moving items" to listOf<Any>(), "Drums number of dragon heads in the list" to 45))
        val p = Casino.newPlayer()
        // The player joins as op, gets one chip of 10, and opens Drums from menu slot 12.
        Casino.run("join $p op", "/casino give $p 10 1", "$p: /casino menu", "click $p 12")
        val out = Casino.run("click $p 81", "click $p 48", "click $p 50", "wait 150")
        // dragon 2 × (16 cubes × 3.5 + 4 lines × 8 + centre line 10 + 5 columns × 8 + cross 25 + full 100) = 526
        assertTrue(out.contains("[$p] §aYou won §e5260§a!"), out)
        // 526 chips cannot fit in one stack, so every stack of the 10 chip is summed.
        val chips = Regex("""SUNFLOWER x(\d+) .*Value: §e10\b""").findAll(Casino.run("own $p")).sumOf { it.groupValues[1].toInt() }
        assertEquals(526, chips)
        val user = Vegas.userTableConfig.users[p]!!
        assertEquals(listOf(1, 1, 0), listOf(user.totalGames, user.victories, user.defeats))
        // The victory balance is the win minus the 10 stake: 5260 − 10 = 5250.
        assertEquals(5250.0, user.victoryBalance)
    }
}
