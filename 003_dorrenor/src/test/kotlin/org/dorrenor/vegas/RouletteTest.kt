/*
 * Checks Roulette payouts, the minimum bet and the return of bets. open starts a fresh server with
 * a win chance of 100 and no jackpot, so every spun round wins. It gives one chip of each listed
 * value and opens Roulette from the menu. Chips sit in hotbar slots 0 and 1 (raw 72 and 73) and
 * are dropped on bet slot 11 before the lever is pulled.
 */
package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Roulette (45 slots): menu icon at slot 10, bet slot 11, lever 20; the player's hotbar 0 is raw slot 72
class RouletteTest {
    /**
     * Each test calls this first, because it also starts the server.
     */
    private fun open(p: String, vararg chips: Int) {
        Casino.start(config = mapOf("Roulette easy mode win chance" to 100.0, "Jackpot enable" to false))
        Casino.run("join $p op", *chips.map { "/casino give $p $it 1" }.toTypedArray(), "$p: /casino menu", "click $p 10")
    }


    @Test
    fun `a won round pays the bet times the mode coefficient and counts a victory, and a bet placed after it comes back on close`() {
        val p = Casino.newPlayer()
        open(p, 10)
        val out = Casino.run("click $p 72", "click $p 11", "click $p 20", "wait 300")
        assertTrue(out.contains("[$p] §aYou won §e16§a!"), out)
        assertEquals(16.0, Casino.chips(p)) // 10 × Roulette easy mode drop coefficient 1.6
        val user = Vegas.userTableConfig.users[p]!!
        assertEquals(listOf(1, 1, 0), listOf(user.totalGames, user.victories, user.defeats))
        // victoryBalance counts the gain over the bet: 16 − 10 = 6.
        assertEquals(6.0, user.victoryBalance)
        // A second bet that is placed but never spun is handed back on close, so the chip total
        // stays at 16.
        Casino.run("click $p 72", "click $p 11", "close $p", "wait 5")
        assertEquals(16.0, Casino.chips(p))
    }

    @Test
    fun `a chip under the minimum is refused and a placed bet comes back when the screen closes`() {
        val p = Casino.newPlayer()
        open(p, 10, 5)
        // Raw 73 is hotbar slot 1, which holds the 5 chip; the 10 chip sits in slot 0 at raw 72.
        val refused = Casino.run("click $p 73", "click $p 11")
        assertTrue(refused.contains("[$p] §cYour chip is worth less than the minimal bet of this game."), refused)
        assertTrue(Casino.run("inv $p").contains("11: LIME_STAINED_GLASS_PANE"))
        // The 5 chip is put back and the 10 chip placed; once a valid bet lies on 11, slot 20
        // shows a redstone torch.
        Casino.run("click $p 73", "click $p 72", "click $p 11")
        assertTrue(Casino.run("inv $p").contains("20: REDSTONE_TORCH"))
        Casino.run("close $p", "wait 5")
        // Both chips come back, 10 + 5 = 15, and no game is counted because the lever was never
        // pulled.
        assertEquals(15.0, Casino.chips(p))
        assertEquals(0, Vegas.userTableConfig.users[p]!!.totalGames)
    }
}
