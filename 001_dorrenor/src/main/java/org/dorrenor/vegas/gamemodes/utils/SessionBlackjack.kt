/*
 * Tracks blackjack tables as Session objects, each holding its players, bets, cards, deck and
 * round state. getFreeSession hands out an open table or creates one. activateGame locks a table
 * once play starts so no one else joins, and getSession finds the table behind an opened
 * inventory. Sessions stay in the shared list until removeSession is called.
 */
package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class SessionBlackjack {
    val sessions: MutableList<Session> = mutableListOf()

    fun removeSession(session: Session) {
        sessions.remove(session)
    }

    class Session {
        var inventory: Inventory? = null

        val players: MutableList<Player> = mutableListOf()
        var activePlayers: MutableList<Player> = mutableListOf()

        var status: ESTATUS = ESTATUS.UNLOCKED

        var gamePart: Int = 0
        var hits: MutableList<Player> = mutableListOf()
        var stops: MutableList<Player> = mutableListOf()
        var doubles: MutableMap<Player, Boolean> = mutableMapOf()
        var dealerActive: Boolean = true
        var dealerHits: Int = 0
        var dealerStops: Int = 0

        var bets: MutableMap<Player, ItemStack> = mutableMapOf()
        var bets_slots: MutableMap<Player, Int> = mutableMapOf()
        var cardsPlayer: MutableMap<Player, List<CardDeck.Card>> = mutableMapOf()
        var cardsDealer: MutableList<CardDeck.Card> = mutableListOf()
        var deck = CardDeck()
        var timerId = -1
        var sessionTime = 0
        var fun2TimerId = -1
        var fun2TimerTime = 0


        fun addPlayer(player: Player) {
            players.add(player)
        }
        fun removePlayer(player: Player) {
            players.remove(player)
        }
        /**
         * Copies the joined players into activePlayers and locks the session, which stops
         * getFreeSession from offering it to newcomers.
         */
        fun activateGame() {
            activePlayers.addAll(players)
            status = ESTATUS.LOCKED
        }
        /**
         * Adds the stored card values with no ace adjustment, so ace plus king gives 21 and two
         * aces give 22; a player with no cards sums to 0.
         */
        fun getSumPlayerCards(player: Player): Int {
            var sum = 0
            cardsPlayer.getOrDefault(player, emptyList()).forEach { card : CardDeck.Card -> sum += card.value }
            return sum
        }
        fun getSumDealerCards(): Int {
            var sum = 0
            cardsDealer.forEach { card : CardDeck.Card -> sum += card.value }
            return sum
        }

        enum class ESTATUS {
            LOCKED, UNLOCKED
        }
    }

    fun createNewSession(): Session {
        val session = Session()

        sessions.add(session)

        return session
    }

    fun getFreeSession(): Session {
        var session: Session? = null
        // Takes the first unlocked session with fewer than three players, so once a table holds
        // three, the next joiner gets a new session.
        for(s : Session in sessions) if(s.players.size < 3 && s.status == Session.ESTATUS.UNLOCKED) {
            session = s
            break
        }
        if(session == null) session = createNewSession()

        return session
    }

    fun getSession(inv: Inventory): Session? {
        // Sessions whose inventory is still null never match.
        for(s : Session in sessions) if(s.inventory != null) if(s.inventory == inv) return s
        return null
    }
}
