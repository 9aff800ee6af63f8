package org.dorrenor.vegas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.gamemodes.utils.CardDeck
import org.dorrenor.vegas.gamemodes.utils.PokerCombinations

// Poker: economy money (here the Vault stand-in), seats 9/17/36/44, RAISE 48, CALL 49, FOLD 50
class PokerTest {
    private fun start() = Casino.start(listOf("Vault"), mapOf("Use vegas economy" to false))

    // Joins each player with `money` on Vault and opens Poker from the menu (icon at "Poker position" 25)
    private fun open(money: Int, vararg players: String) = Casino.run(*players.flatMap {
        listOf("join $it casino.menu.virtual", "deposit $it $money", "$it: /casino menu", "click $it 25")
    }.toTypedArray())

    // Cards of a fresh deck by "<name> <color>", such as "king diamonds"
    private fun cards(vararg names: String) = CardDeck().deck.let { deck -> names.map { n -> deck.first { "${it.name} ${it.color}" == n } } }

    private fun balance(p: String) = Regex("""\[Vault] $p balance ([\d.]+)""").find(Casino.run("deposit $p 0"))!!.groupValues[1].toDouble()

    @Test
    fun `two players call to the showdown and the winner takes the pot`() {
        start()
        val a = Casino.newPlayer()
        val b = Casino.newPlayer()
        assertTrue(open(500, a, b).contains("[$b] opens \"§8Poker\" (54 slots)"))
        // 5 s countdown, two cards each, then the first seat posts "Poker minimal bet" (10)
        var out = Casino.run("click $a 9", "click $b 17", "wait 200")
        assertTrue(out.contains("[$b] actionbar §e$a §7bets §e10"), out)
        // whoever's turn it is calls (the other click is ignored) until flop, turn and river are played out
        repeat(12) { if (!out.contains("wins the pot")) out += Casino.run("click $a 49", "click $b 49", "wait 60") }
        assertFalse(out.contains("SEVERE"), out)
        val winner = Regex("""\[$a] actionbar §6(\w+) §ewins the pot!""").find(out)!!.groupValues[1]
        val loser = if (winner == a) b else a
        assertEquals(510.0, balance(winner))
        assertEquals(490.0, balance(loser))
        Casino.run("wait 100", "close $a", "close $b")
    }

    @Test
    fun `a player who lets the turn time run out is called for on every turn`() {
        start()
        val a = Casino.newPlayer()
        val b = Casino.newPlayer()
        open(500, a, b)
        Casino.run("click $a 9", "click $b 17", "wait 200")
        // one call brings the flop; from then on nobody clicks and the 20 s turn timer acts each time
        val out = Casino.run("click $a 49", "click $b 49", "wait 2000")
        assertTrue(out.contains("[$a] actionbar §6") && out.contains("§ewins the pot!"), out)
        Casino.run("wait 100", "close $a", "close $b")
    }

    @Test
    fun `a table that is cleared leaves the game at another table running`() {
        start()
        val first = List(4) { Casino.newPlayer() }
        open(500, *first.toTypedArray())
        Casino.run("click ${first[0]} 9")
        val a = Casino.newPlayer()
        val b = Casino.newPlayer()
        open(500, a, b) // four screens are open at the first table, so these two get a table of their own
        var out = Casino.run("click $a 9", "click $b 17")
        // right after the blind the lone player seated at the first table leaves it, and that table is cleared
        repeat(400) { if (!out.contains("§7bets §e10")) out += Casino.run("wait 1") }
        Casino.run("close ${first[0]}")
        out = Casino.run("wait 4000")
        assertTrue(out.contains("[$a] actionbar §6") && out.contains("§ewins the pot!"), out)
        Casino.run("wait 100", *(first + a + b).map { "close $it" }.toTypedArray())
    }

    @Test
    fun `a player without the minimum amount cannot take a seat`() {
        start()
        val a = Casino.newPlayer()
        open(99, a)
        val out = Casino.run("click $a 36", "inv $a")
        assertTrue(out.contains("[$a] §cYou do not have enough money to play poker."), out)
        assertTrue(out.contains("36: LIME_STAINED_GLASS_PANE"), out)
        Casino.run("close $a")
        assertEquals(99.0, balance(a))
    }

    @Test
    fun `the showdown names the best hand, counting runs within one suit and one rank`() {
        start()
        fun showdown(hand: List<CardDeck.Card>, board: List<CardDeck.Card>) =
            ConfigData.POKER_WIN_TITLE(PokerCombinations().getPriority(hand, board)[0])
        val board = cards("ace diamonds", "king diamonds", "queen diamonds", "7 spades", "9 hearts")
        assertTrue(showdown(cards("king diamonds", "king hearts"), cards("king spades", "queen clubs", "2 hearts", "5 spades", "7 diamonds"))
            .endsWith("three of a kind"))
        assertTrue(showdown(cards("jack clubs", "10 clubs"), board).endsWith("a straight"))
        assertTrue(showdown(cards("3 clubs", "2 clubs"), board).endsWith("the high card"))
    }

    @Test
    fun `of two hands of one kind the higher scores more, and a lower kind never wins`() {
        start()
        fun score(vararg names: String) = PokerCombinations().getPriority(cards(*names), listOf())
        // the first value is the kind (1 royal flush ... 10 high card), the second orders hands of one kind
        val higher = listOf(
            score("3 clubs", "3 hearts", "3 spades", "2 clubs", "2 hearts") to score("2 diamonds", "2 spades", "2 hearts", "ace clubs", "ace hearts"),
            score("ace clubs", "2 clubs", "3 clubs", "4 clubs", "6 clubs") to score("king clubs", "queen clubs", "jack clubs", "9 clubs", "8 clubs"),
            score("ace clubs", "ace hearts", "2 spades", "2 hearts", "7 clubs") to score("king clubs", "king hearts", "queen spades", "queen hearts", "7 clubs"),
            // the ace also starts the lowest straight
            score("2 clubs", "3 hearts", "4 spades", "5 hearts", "6 clubs") to score("ace clubs", "2 hearts", "3 spades", "4 hearts", "5 clubs"))
        for ((high, low) in higher) {
            assertEquals(high[0], low[0])
            assertTrue(high[1] > low[1], "${high.toList()} over ${low.toList()}")
        }
        assertTrue(PokerCombinations().checkWinIfEquals(cards("2 clubs", "2 hearts"), cards("ace spades", "king hearts")))
        assertFalse(PokerCombinations().checkWinIfEquals(cards("ace spades", "king hearts"), cards("2 clubs", "2 hearts")))
    }
}
