package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Races (54 slots): menu icon at slot 13, bet slot 47, lever 51, horse 1 at slot 9; the player's hotbar 0 is raw slot 81
class RacesTest {
    @Test
    fun `the race pays the coefficient when the chosen horse crosses first, else the bet is lost`() {
        Casino.start(config = mapOf("Jackpot enable" to false))
        val p = Casino.newPlayer()
        Casino.run("join $p op", "/casino give $p 10 1", "$p: /casino menu", "click $p 13")
        // The chip goes on bet slot 47, horse 1 at slot 9 is chosen, and lever 51 starts the race.
        Casino.run("click $p 81", "click $p 47", "click $p 9", "click $p 51")
        var out = ""
        // Polls at most 200 times 5 ticks and stops at the win message or the loss sound.
        for (i in 0 until 200) {
            out += Casino.run("wait 5")
            if (out.contains("You won") || out.contains("[$p] sound ENTITY_VILLAGER_NO")) break
        }
        // the board is still as the race ended: only the first horse over the line stands on it (horse 1: slot 16)
        val won = Casino.run("inv $p").contains("16: LEATHER_HORSE_ARMOR")
        val user = Vegas.userTableConfig.users[p]!!
        assertEquals(1, user.totalGames)
        val own = Casino.run("own $p")
        if (won) {
            assertTrue(out.contains("[$p] §aYou won §e35§a!"), out) // 10 × Races drop coefficient 3.5
            // The 35 comes back as three chips of 10 and one of 5.
            assertTrue(own.contains(Regex("""SUNFLOWER x3 .*Value: §e10\b""")) && own.contains("Value: §e5"), own)
            // victoryBalance is the net gain: 35 won less the 10 bet = 25.
            assertEquals(listOf(1, 25.0), listOf(user.victories, user.victoryBalance))
        } else {
            assertTrue(out.contains("[$p] sound ENTITY_VILLAGER_NO") && !out.contains("You won"), out)
            assertTrue(!own.contains("SUNFLOWER"), own)
            assertEquals(listOf(1, 10.0), listOf(user.defeats, user.lostBalance))
        }
    }
}
