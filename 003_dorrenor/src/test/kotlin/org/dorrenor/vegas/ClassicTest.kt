package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// Classic at the icon of slot 20 (Classic position), one screen shared by the server, bet slots 28..43, minimum 10.
class ClassicTest {

    // A player with the menu permission and a chip worth `value` in the hotbar, at the Classic screen
    private fun seat(value: Int): String {
        Casino.start()
        val p = Casino.newPlayer("CL")
        val out = Casino.toGame(p, 20, value)
        assertTrue(out.contains("[$p] opens \"§8Classic\""), out)
        return p
    }

    @Test
    fun `two bets make a pot the drawn player takes whole, a closed screen keeps its bet in the pot`() {
        val p = seat(10)
        val q = seat(10)
        Casino.run("click $p 81", "click $p 28", "click $q 81", "click $q 29")
        assertTrue(Casino.run("inv $p").contains("§f$q§7: §e50.0%"))
        Casino.run("wait 60", "close $q")
        assertEquals(0.0, Casino.chips(q)) // closing never refunds
        val out = Casino.run("wait 340")
        assertFalse(out.contains("SEVERE"), out)
        val winner = Regex("""Winner: §a(\w+)""").find(Casino.run("inv $p"))!!.groupValues[1]
        val loser = if (winner == p) q else p
        assertTrue(out.contains("[$winner] §aYou won §e20§a!"), out)
        assertEquals(20.0, Casino.chips(winner))
        assertEquals(0.0, Casino.chips(loser))
        val won = Vegas.userTableConfig.users[winner]!!
        assertEquals(listOf(1, 1, 0, 10.0), listOf(won.totalGames, won.victories, won.defeats, won.victoryBalance))
        val lost = Vegas.userTableConfig.users[loser]!!
        assertEquals(listOf(1, 0, 1, 10.0), listOf(lost.totalGames, lost.victories, lost.defeats, lost.lostBalance))
        assertTrue(Casino.run("wait 100", "inv $p").contains("28: LIME_STAINED_GLASS_PANE")) // the table is set for the next round
        Casino.run("close $p")
    }

    @Test
    fun `a drawn player who left the server is still settled as the winner, and the other bet counts as lost`() {
        val p = seat(10)
        val q = seat(1000) // q is drawn about 99 times in 100
        Casino.run("click $p 81", "click $p 28", "click $q 81", "click $q 29", "wait 60", "quit $q")
        val out = Casino.run("wait 600")
        assertFalse(out.contains("SEVERE"), out)
        for (player in listOf(p, q)) assertEquals(1, Vegas.userTableConfig.users[player]?.totalGames, player)
        Casino.run("wait 100", "close $p")
    }

    @Test
    fun `a chip under the minimum is refused, a lone bet waits and can be taken back`() {
        val p = seat(5)
        Casino.run("/casino give $p 10 1")
        val low = Casino.run("click $p 81", "click $p 28")
        assertTrue(low.contains("[$p] §cYour chip is worth less than the minimal bet of this game."), low)
        Casino.run("click $p 81", "click $p 28") // back to the hotbar, then an empty hand on the bet slot
        assertTrue(Casino.run("inv $p").contains("28: LIME_STAINED_GLASS_PANE"))
        Casino.run("click $p 82", "click $p 28")
        val waiting = Casino.run("wait 260", "inv $p")
        assertTrue(waiting.contains("4: LEVER x1 \"§eWaiting (10)\"") && waiting.contains("28: SUNFLOWER"), waiting)
        Casino.run("click $p 28 right")
        assertEquals(15.0, Casino.chips(p))
        Casino.run("close $p")
    }
}
