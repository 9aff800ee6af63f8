package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.dorrenor.vegas.gamemodes.utils.SessionBlackjack

// BlackJack at the icon of slot 21 (BlackJack position), bet slots 0/9/18, stay 48, minimum bet 10.
class BlackJackTest {

    // A player with the menu permission and a chip worth `value` in the hotbar, at the BlackJack screen
    private fun seat(value: Int): String {
        Casino.start()
        val p = Casino.newPlayer("BJ")
        // Icon 21 opens BlackJack; the one chip worth value sits in hotbar 0.
        val out = Casino.toGame(p, 21, value)
        assertTrue(out.contains("[$p] opens \"§8BlackJack\""), out)
        return p
    }

    private fun stats(p: String) = Vegas.userTableConfig.users[p]

    @Test
    fun `a round against the dealer ends in a payout, a draw or a loss`() {
        val p = seat(10)
        // Raw slot 81 is hotbar 0 below a 54-slot screen; slot 0 takes the bet.
        Casino.run("click $p 81", "click $p 0")
        // The only chip is on the table, so the player holds nothing.
        assertEquals(0.0, Casino.chips(p))
        // Wait 300 lets the deal run before the hand is read.
        val dealt = Casino.run("wait 300", "inv $p")
        assertTrue(dealt.contains("29: MAP"), dealt) // the dealer's second card lies face down
        // Slot 48 stays; wait 400 lets the dealer play out and the round settle.
        val out = Casino.run("click $p 48", "wait 400")
        assertFalse(out.contains("SEVERE"), out)
        val s = stats(p)
        when {
            s?.victories == 1 -> { // 21 pays 2.5, more than the dealer 2.0
                assertTrue(Casino.chips(p) == 25.0 || Casino.chips(p) == 20.0, "${Casino.chips(p)}")
                // victoryBalance holds the profit only: 25 − 10 = 15, or 20 − 10 = 10.
                assertEquals(Casino.chips(p) - 10, s.victoryBalance)
                assertTrue(out.contains("[$p] §aYou won §e${Casino.chips(p).toInt()}"), out)
            }
            s?.defeats == 1 -> {
                assertEquals(0.0, Casino.chips(p))
                assertEquals(10.0, s.lostBalance)
            }
            else -> assertEquals(10.0, Casino.chips(p)) // a draw gives the bet back and counts nothing
        }
        // After settling, the table goes back to waiting for bets.
        assertTrue(Casino.run("inv $p").contains("49: CLOCK x1 \"§eBlackJack\" lore=[§7Waiting for bets]"))
        Casino.run("close $p")
    }

    @Test
    fun `a chip under the minimum or an empty hand places no bet, and a bet can be taken back`() {
        // The 5 chip goes to hotbar 0 (81) and the 10 chip given next goes to hotbar 1 (82).
        val p = seat(5)
        Casino.run("/casino give $p 10 1")
        val low = Casino.run("click $p 81", "click $p 0")
        assertTrue(low.contains("[$p] §cYour chip is worth less than the minimal bet of this game."), low)
        Casino.run("click $p 81") // the refused chip goes back to the hotbar
        Casino.run("click $p 0") // empty cursor
        assertTrue(Casino.run("inv $p").contains("0: LIME_STAINED_GLASS_PANE"))
        // The 10 chip is a valid bet; the refused 5 stays with the player.
        Casino.run("click $p 82", "click $p 0")
        assertEquals(5.0, Casino.chips(p))
        // A right click takes the bet back: 5 + 10 = 15.
        Casino.run("click $p 0 right")
        assertEquals(15.0, Casino.chips(p))
        val after = Casino.run("wait 260", "inv $p")
        assertTrue(after.contains("0: LIME_STAINED_GLASS_PANE") && !after.contains("PAPER"), after) // no deal without bets
        Casino.run("close $p")
    }

    @Test
    fun `closing before the deal refunds the bet, closing during play leaves with the leave percent`() {
        val p = seat(10)
        // Closing before the deal hands the full 10 back.
        Casino.run("click $p 81", "click $p 0", "close $p")
        assertEquals(10.0, Casino.chips(p))

        val q = seat(10)
        Casino.run("click $q 81", "click $q 0", "wait 300")
        // The game count is taken once the round has been dealt, so a late count after leaving
        // would show up below.
        val games = stats(q)?.totalGames ?: 0
        Casino.run("close $q")
        assertEquals(5.0, Casino.chips(q)) // BlackJack leave percent: 50
        // Wait past the round's end: the player who left must gain no game.
        Casino.run("wait 400")
        assertEquals(games, stats(q)?.totalGames ?: 0)
    }

    @Test
    fun `face cards count 10 and an ace 11, or 1 where 11 would pass 21`() {
        Casino.start()
        val s = SessionBlackjack.Session() // its deck is the configured "Card deck"
        fun hand(vararg names: String): Int {
            // Replaces the dealer's hand with cards taken by name from the deck; first throws if a
            // name is missing from it.
            s.cardsDealer = names.map { name -> s.deck.deck.first { it.name == name } }.toMutableList()
            return s.getSumDealerCards()
        }
        // 8 + 11 = 19.
        assertEquals(19, hand("8", "ace"))
        assertEquals(21, hand("king", "ace"))
        // 10 + 10 + 11 = 31 passes 21, so the ace counts 1: 10 + 10 + 1 = 21.
        assertEquals(21, hand("queen", "jack", "ace"))
    }
}
