package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Crash at the icon of slot 19 (Crash position), one screen shared by the server, bet slots 28..43, minimum 10.
// The crash point is fixed at 1.50: the round starts 181 ticks after the first viewer opens, the multiplier
// climbs 0.02 every 2 ticks from tick 191 and crashes at tick 339. The moving lever ends in slot 4.
class CrashTest {

    private fun seat(value: Int): String {
        Casino.start(config = mapOf("Crash drop" to listOf(listOf(100.0, 1.5, 1.5))))
        val p = Casino.newPlayer("CR")
        val out = Casino.toGame(p, 19, value)
        assertTrue(out.contains("[$p] opens \"§8Crash\""), out)
        return p
    }

    // Everybody leaves; the timers notice it on their next run
    private fun leave(vararg players: String) = Casino.run(*players.map { "close $it" }.toTypedArray(), "wait 25")

    @Test
    fun `cashing out pays the multiplier, a bet still on the table at the crash is lost`() {
        val p = seat(10)
        val q = seat(10)
        Casino.run("click $p 81", "click $p 28", "click $q 81", "click $q 29", "wait 300")
        val out = Casino.run("click $p 4")
        val won = Vegas.userTableConfig.users[p]!!
        assertTrue(Casino.chips(p) > 10.0 && Casino.chips(p) < 15.0, "${Casino.chips(p)}") // about 1.10 x 10
        assertEquals(listOf(1, 1), listOf(won.totalGames, won.victories))
        assertEquals(Casino.chips(p) - 10, won.victoryBalance, 1e-9)
        assertTrue(out.contains("[$p] §aYou won"), out)
        val crash = Casino.run("wait 60")
        assertFalse(crash.contains("SEVERE"), crash)
        val lost = Vegas.userTableConfig.users[q]!!
        assertEquals(listOf(1, 1, 10.0), listOf(lost.totalGames, lost.defeats, lost.lostBalance))
        assertEquals(0.0, Casino.chips(q))
        assertEquals(1, Vegas.userTableConfig.users[p]!!.totalGames)
        leave(p, q)
    }

    @Test
    fun `a bettor who closed the screen during the run loses at the crash`() {
        val p = seat(10)
        val q = seat(10)
        Casino.run("click $p 81", "click $p 28", "click $q 81", "click $q 29", "wait 220", "close $q")
        val crash = Casino.run("wait 200")
        assertFalse(crash.contains("SEVERE"), crash)
        val lost = Vegas.userTableConfig.users[q]
        assertEquals(listOf(1, 1, 10.0), listOf(lost?.totalGames, lost?.defeats, lost?.lostBalance))
        leave(p)
    }

    @Test
    fun `a chip under the minimum is refused and a bet can be taken back before the start`() {
        val p = seat(5)
        Casino.run("/casino give $p 10 1")
        val low = Casino.run("click $p 81", "click $p 28")
        assertTrue(low.contains("[$p] §cYour chip is worth less than the minimal bet of this game."), low)
        Casino.run("click $p 81", "click $p 28") // back to the hotbar, then an empty hand on the bet slot
        assertTrue(Casino.run("inv $p").contains("28: LIME_STAINED_GLASS_PANE"))
        Casino.run("click $p 82", "click $p 28")
        assertEquals(5.0, Casino.chips(p))
        Casino.run("click $p 28 right")
        assertEquals(15.0, Casino.chips(p))
        leave(p)
    }

    @Test
    fun `closing before the start refunds the bet, closing during the run loses it unrecorded`() {
        val p = seat(10)
        Casino.run("click $p 81", "click $p 28")
        leave(p)
        assertEquals(10.0, Casino.chips(p))

        val q = seat(10)
        Casino.run("click $q 81", "click $q 28", "wait 220")
        assertTrue(Casino.run("inv $q").contains("§aCash out!"))
        leave(q)
        assertEquals(0.0, Casino.chips(q))
        assertEquals(0, Vegas.userTableConfig.users[q]?.totalGames ?: 0)
        assertTrue(Casino.run("$q: /casino menu", "click $q 19", "inv $q").contains("28: LIME_STAINED_GLASS_PANE"))
        leave(q)
    }
}
