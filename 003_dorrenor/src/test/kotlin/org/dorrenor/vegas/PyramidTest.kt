/*
 * Plays Pyramid rounds through the menu and checks payout and statistics. The first test drops a
 * ball with a 10 chip and polls in 5-tick waits until a win message or the defeat sound appears.
 * It then reads where the slime ball rests to decide which outcome to assert. The second test
 * checks that a chip under the minimum is refused and stays on the cursor. Both tests set the
 * rare-head chance to 0 and switch the jackpot off, so any payout is the plain coefficient.
 */
package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Pyramid (54 slots): menu icon at slot 14, top bet slots 2/4/6, win hopper 50; the player's hotbar 0 is raw slot 81
class PyramidTest {
    @Test
    fun `the ball pays the coefficient in the win hopper and loses the bet elsewhere`() {
        Casino.start(config = mapOf("Pyramid chance to spawn rare head" to 0.0, "Jackpot enable" to false))
        val p = Casino.newPlayer()
        Casino.run("join $p op", "/casino give $p 10 1", "$p: /casino menu", "click $p 14")
        var out = Casino.run("click $p 81", "click $p 4")
        // The loop stops at the first sign of an outcome; 40 waits of 5 ticks cap the wait at 200
        // ticks.
        for (i in 0 until 40) {
            out += Casino.run("wait 5")
            if (out.contains("You won") || out.contains("[$p] sound ENTITY_VILLAGER_NO")) break
        }
        // the ball still lies where it stopped: slot 50 wins; TNT 20/24 and hoppers 46/48/52 lose
        val ball = Regex("""(\d+): SLIME_BALL""").find(Casino.run("inv $p"))!!.groupValues[1].toInt()
        val user = Vegas.userTableConfig.users[p]!!
        assertEquals(1, user.totalGames)
        val own = Casino.run("own $p")
        if (ball == 50) {
            assertTrue(out.contains("[$p] §aYou won §e45§a!"), out) // 10 × Pyramid drop coefficient 4.5
            // The 45 comes back as chips: four worth 10 and one worth 5.
            assertTrue(own.contains(Regex("""SUNFLOWER x4 .*Value: §e10\b""")) && own.contains("Value: §e5"), own)
            // victoryBalance counts the net gain: 45 paid minus the 10 bet gives 35.
            assertEquals(listOf(1, 35.0), listOf(user.victories, user.victoryBalance))
        } else {
            assertTrue(ball in listOf(20, 24, 46, 48, 52), "ball at $ball")
            assertTrue(!out.contains("You won") && !own.contains("SUNFLOWER"), out + own)
            // A defeat records the whole 10 bet as lost.
            assertEquals(listOf(1, 10.0), listOf(user.defeats, user.lostBalance))
        }
    }

    @Test
    fun `an empty hand or a chip under the minimum starts no ball`() {
        Casino.start(config = mapOf("Pyramid chance to spawn rare head" to 0.0, "Jackpot enable" to false))
        val p = Casino.newPlayer()
        // The only chip given is worth 5, under the minimum; the click on 4 with an empty cursor
        // places nothing.
        Casino.run("join $p op", "/casino give $p 5 1", "$p: /casino menu", "click $p 14", "click $p 4")
        val low = Casino.run("click $p 81", "click $p 4", "inv $p")
        assertTrue(low.contains("[$p] §cYour chip is worth less than the minimal bet of this game."), low)
        assertTrue(!low.contains("SLIME_BALL") && low.contains("cursor: SUNFLOWER x1"), low)
        // The refused chip is put back into the hotbar before the view closes.
        Casino.run("click $p 81", "close $p")
    }
}
