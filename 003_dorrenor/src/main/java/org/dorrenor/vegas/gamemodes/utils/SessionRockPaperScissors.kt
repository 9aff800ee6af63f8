/*
 * Pairs players into rock-paper-scissors sessions kept in a private list. A joining player gets a
 * non-active session with under two players, or a new one. An open inventory leads back to its
 * session. Each session keeps bets, bet slots, the card each player picked this round, rounds won,
 * and ids and times for the activation and waiting steps.
 */
package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class SessionRockPaperScissors {
    private val sessionList = mutableListOf<Session>()

    /**
     * Returns the live list itself, not a copy, so callers that add or remove through it change
     * the registry directly.
     */
    fun getSessions(): MutableList<Session> {
        return sessionList
    }

    fun removeSession(session: Session) {
        sessionList.remove(session)
    }
    fun createNewSession() : Session {
        val createdSession = Session()
        sessionList.add(createdSession)
        return createdSession
    }
    fun getFreeSession() = sessionList.find { it.players.size < 2 && !it.active } ?: createNewSession()
    fun getSession(inv: Inventory) = sessionList.find { it.inventory != null && it.inventory == inv }

    class Session {
        var inventory: Inventory? = null
        val players = mutableListOf<Player>()
        var status = ESTATUS.UNLOCKED
        var active = false

        // 0 - waiting for bets, 1 - choosing a card, 2 - showing the round result
        var gamePart: Int = 0

        var bets = mutableMapOf<Player,ItemStack>()
        var bets_slots = mutableMapOf<Player,Int>()

        // number of the card picked in this round
        var clickedCards = mutableMapOf<Player,Int>()
        // rounds won
        var score = mutableMapOf<Player,Int>()

        var activateGameId = -1
        var activateGameTime = 0
        var waitingGameId = -1
        var waitingGameTime = 0

        fun removePlayer(player: Player) {
            players.remove(player)
        }

        /**
         * Returns null while the player is alone in the session.
         */
        fun getAnotherPlayer(player: Player): Player? = players.find { it != player }

        enum class ESTATUS {
            LOCKED, UNLOCKED
        }
    }
}
