/*
 * Tracks blackjack tables, with each Session holding its players, bets, dealt cards and deck.
 * SessionBlackjack keeps the list of sessions and either hands out a joinable one or creates a new
 * one. Once activateGame copies players into activePlayers and locks the session, getFreeSession
 * no longer offers it.
 */
package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class SessionBlackjack {
    val sessions =  mutableListOf<Session>()

    fun removeSession(session: Session) {
        sessions.remove(session)
    }
    fun createNewSession() : Session {
        val createdSession = Session()
        sessions.add(createdSession)
        return createdSession
    }
    /**
     * A session is offered only while unlocked and holding fewer than three players; otherwise a
     * new one is added to the list and returned.
     */
    fun getFreeSession() = sessions.find { it.players.size < 3 && it.status == Session.ESTATUS.UNLOCKED } ?: createNewSession()
    /**
     * Sessions whose inventory is still null never match.
     */
    fun getSession(inv: Inventory) = sessions.find { it.inventory != null && it.inventory == inv }

    class Session {
        var inventory: Inventory? = null
        val players = mutableListOf<Player>()
        var activePlayers = mutableListOf<Player>()
        var status = ESTATUS.UNLOCKED

        var gamePart: Int = 0

        var hits = mutableListOf<Player>()
        var stops = mutableListOf<Player>()
        var doubles = mutableListOf<Player>()

        var bets = mutableMapOf<Player,ItemStack>()
        var bets_slots = mutableMapOf<Player,Int>()

        var cardsPlayer = mutableMapOf<Player,MutableList<CardDeck.Card>>()

        var cardsDealer = mutableListOf<CardDeck.Card>()
        var deck: CardDeck = CardDeck()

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
         * Players added after this call stay out of activePlayers, which is filled only here.
         */
        fun activateGame() {
            activePlayers.addAll(players)
            status = ESTATUS.LOCKED
        }

        fun getSumPlayerCards(player: Player): Int {
            var result = 0
            // Sorting by value puts aces (value 11) after the other cards, so each ace is decided
            // against the rest of the hand. For example, 5, 7, ace gives 12 then 13, and 9, ace,
            // ace gives 20 then 21. A player with no cards sums to 0.
            val list = cardsPlayer[player]?.sortedBy { it.value } ?: listOf()
            for (card in list) {
                // an ace counts as 1 when 11 would go over 21
                if (card.value==11) {
                    if (result + 11 > 21) {
                        result += 1
                        continue
                    }
                }
                result += card.value
            }
            return result
        }

        fun getSumDealerCards(): Int {
            var result = 0
            // The dealer's cards use the same ascending order and ace rule as a player's.
            for (card in cardsDealer.sortedBy { it.value }) {
                // an ace counts as 1 when 11 would go over 21
                if (card.value==11) {
                    if (result + 11 > 21) {
                        result += 1
                        continue
                    }
                }
                result += card.value
            }
            return result
        }

        enum class ESTATUS {
            LOCKED, UNLOCKED
        }
    }
}
