package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// DoubleRoulette at the icon of slot 32 (DoubleRoulette position), one screen per player on a shared wheel.
// Bet slots: black 47, green 49, red 51; the first bet starts a 15 s countdown, the wheel stops about 660 ticks
// after the bet and the table is reset 60 ticks later with the latest result in slot 25.
class DoubleRouletteTest {

    private fun seat(value: Int): String {
        Casino.start()
        val p = Casino.newPlayer("DR")
        val out = Casino.toGame(p, 32, value)
        assertTrue(out.contains("[$p] opens \"§8Double Roulette\""), out)
        return p
    }

    @Test
    fun `a bet on black is paid 1,9 times when black comes up and lost otherwise`() {
        val q = seat(10)
        // This player opened the screen without betting, and the last assertion checks they played
        // no game.
        Casino.run("close $q") // looked and left without a bet
        val p = seat(10)
        Casino.run("click $p 81", "click $p 47")
        assertTrue(Casino.run("wait 100", "inv $p").contains("4: REDSTONE_TORCH x1 \"§aStarting soon\""))
        val out = Casino.run("wait 700")
        assertFalse(out.contains("SEVERE"), out)
        // The wheel is random, so the colour is read from the latest result in slot 25.
        val result = Regex("""25: (\w+)_CONCRETE""").find(Casino.run("inv $p"))!!.groupValues[1]
        val s = Vegas.userTableConfig.users[p]!!
        if (result == "BLACK") {
            // A 10 chip paid 1.9 times gives 19; the victory balance records the net gain of 9.
            assertEquals(19.0, Casino.chips(p), 1e-9)
            assertEquals(listOf(1, 1, 9.0), listOf(s.totalGames, s.victories, s.victoryBalance))
        } else {
            assertEquals(0.0, Casino.chips(p))
            // A loss records the whole stake of 10 as lost money.
            assertEquals(listOf(1, 1, 10.0), listOf(s.totalGames, s.defeats, s.lostBalance))
        }
        assertEquals(0, Vegas.userTableConfig.users[q]?.totalGames ?: 0)
        Casino.run("close $p")
    }

    @Test
    fun `bets under the minimum or over the colour maximum are refused, a bet can be taken back`() {
        // The seat chip of 5 lies in raw 81; the 10 and the 100000 given below land in 82 and 83.
        val p = seat(5)
        Casino.run("/casino give $p 10 1", "/casino give $p 100000 1")
        val low = Casino.run("click $p 81", "click $p 51")
        assertTrue(low.contains("[$p] §cYour chip is worth less than the minimal bet of this game."), low)
        // The 5 goes back, the 10 is bet on red, and the 100000 is picked up.
        Casino.run("click $p 81", "click $p 82", "click $p 51", "click $p 83")
        val high = Casino.run("click $p 51")
        assertTrue(high.contains("[$p] §cYou cannot bet more on this colour."), high)
        Casino.run("click $p 83", "click $p 51") // back to the hotbar, then an empty hand on the bet slot
        // 100000 plus the 5 is in hand, while the 10 stays on red.
        assertEquals(100005.0, Casino.chips(p))
        // A right click takes the bet back: 100005 + 10 = 100015.
        Casino.run("click $p 51 right")
        assertEquals(100015.0, Casino.chips(p))
        // With no bet left on the table, the status returns to waiting.
        assertTrue(Casino.run("inv $p").contains("4: LEVER x1 \"§7Waiting for bets\""))
        Casino.run("close $p")
    }

    @Test
    fun `a closed screen keeps its bet and opens again as it was left`() {
        val p = seat(10)
        Casino.run("click $p 81", "click $p 49", "close $p")
        // Reopening through the menu icon at 32 shows the green bet still in place.
        val again = Casino.run("$p: /casino menu", "click $p 32", "inv $p")
        assertTrue(again.contains("49: SUNFLOWER"), again)
        Casino.run("click $p 49 right")
        assertEquals(10.0, Casino.chips(p))
        Casino.run("close $p")
    }
}
