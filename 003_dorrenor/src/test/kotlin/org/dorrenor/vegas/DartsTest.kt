package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Darts (45 slots): menu icon at slot 11, bet slot 16, lever 25; the player's hotbar 0 is raw slot 72
class DartsTest {
    // only dragon heads fly, so every figure on the board is one
    private fun pullLever(p: String) {
        // With no extra moving items every figure is a dragon head; jackpot is off so it cannot
        // change the payout.
        Casino.start(config = mapOf("Darts moving items" to listOf<Any>(), "Jackpot enable" to false))
        Casino.run("join $p op", "/casino give $p 10 1", "$p: /casino menu", "click $p 11")
        // Hotbar 0 (72) is taken up, bet on 16, lever 25 pulled.
        Casino.run("click $p 72", "click $p 16", "click $p 25")
    }

    @Test
    fun `hitting the dragon head pays the dragon coefficient`() {
        val p = Casino.newPlayer()
        pullLever(p)
        // Wait 10 lets the first figure come onto the board.
        Casino.run("wait 10")
        val head = Regex("""(\d+): DRAGON_HEAD""").find(Casino.run("inv $p"))!!.groupValues[1]
        val out = Casino.run("click $p $head")
        assertTrue(out.contains("[$p] §aYou won §e50§a!"), out) // 10 × Darts dragon drop coefficient 5
        val own = Casino.run("own $p")
        // The win is paid as five chips of 10: 5 × 10 = 50.
        assertTrue(own.contains(Regex("""SUNFLOWER x5 .*Value: §e10\b""")), own)
        val user = Vegas.userTableConfig.users[p]!!
        assertEquals(listOf(1, 1, 0), listOf(user.totalGames, user.victories, user.defeats))
        // Profit only: 50 − 10 = 40.
        assertEquals(40.0, user.victoryBalance)
    }

    @Test
    fun `a round whose figures all pass unhit loses the bet`() {
        val p = Casino.newPlayer()
        pullLever(p)
        val out = Casino.run("wait 420") // Darts game duration 20 figures, one per second
        // The villager sound marks the loss.
        assertTrue(out.contains("[$p] sound ENTITY_VILLAGER_NO") && !out.contains("You won"), out)
        assertTrue(!Casino.run("own $p").contains("SUNFLOWER"))
        val user = Vegas.userTableConfig.users[p]!!
        assertEquals(listOf(1, 0, 1), listOf(user.totalGames, user.victories, user.defeats))
        assertEquals(10.0, user.lostBalance)
    }

    @Test
    fun `a head counts as one hit however often it is clicked`() {
        // Only zombie heads and no dragon heads, so no hit can win at once.
        Casino.start(config = mapOf("Darts moving items" to listOf(listOf("ZOMBIE_HEAD", 0)), "Darts number of dragon heads in the list" to 0))
        val p = Casino.newPlayer()
        // Wait 5 lets the head appear before its slot is read.
        Casino.run("join $p op", "/casino give $p 10 1", "$p: /casino menu", "click $p 11", "click $p 72", "click $p 16", "click $p 25", "wait 5")
        val head = Regex("""(\d+): ZOMBIE_HEAD""").find(Casino.run("inv $p"))!!.groupValues[1]
        // five hits win the round: five clicks on the one head before it moves are one hit
        val out = Casino.run(*Array(5) { "click $p $head" })
        // One arrow-hit sound: the four clicks after the first are ignored.
        assertEquals(1, Regex("sound ENTITY_ARROW_HIT_PLAYER").findAll(out).count(), out)
        assertFalse(out.contains("You won"), out)
        Casino.run("close $p")
    }
}
