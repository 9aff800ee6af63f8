/*
 * Tracks blackjack game sessions and gives players a session to join. getFreeSession reuses the
 * first unlocked session with fewer than three players; if there is none, it creates and registers
 * a new one. getSession finds a session by its inventory. Each Session holds its players plus
 * per-round state, and activateGame locks it so it is no longer offered to new players.
 */
package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class SessionBlackjack {
    val sessions: MutableList<Session> = arrayListOf()

    fun removeSession(session: Session) {
        sessions.remove(session)
    }

    fun createNewSession(): Session {
        val session = Session()
        sessions += session
        return session
    }

    /**
     * The three-player cap is applied only here; addPlayer itself accepts any number of players.
     */
    fun getFreeSession(): Session =
            sessions.find { it.players.size < 3 && it.status == Session.ESTATUS.UNLOCKED } ?: createNewSession()

    fun getSession(inv: Inventory) = sessions.find {
        // Sessions whose inventory is still null never match.
        it.inventory != null && it.inventory == inv
    }

    class Session {
        var inventory: Inventory? = null
        val players: MutableList<Player> = arrayListOf()
        var activePlayers: MutableList<Player> = arrayListOf()
        var status: ESTATUS = ESTATUS.UNLOCKED
        var gamePart = 0
        var hits: MutableList<Player> = arrayListOf()
        var stops: MutableList<Player> = arrayListOf()
        var doubles = mutableMapOf<Player, Boolean>()
        var dealerActive = true
        var dealerHits = 0
        var dealerStops = 0
        var bets = mutableMapOf<Player, ItemStack>()
        var bets_slots = mutableMapOf<Player, Int>()
        var cardsPlayer = mutableMapOf<Player, MutableList<Int>>()
        var cardsDealer: MutableList<Int> = arrayListOf()
        var coloda: MutableList<Int> = arrayListOf()
        var timerId = -1
        var sessionTime = 0;
        var fun2TimerId = -1
        var fun2TimerTime = 0;

        enum class ESTATUS {
            LOCKED,
            UNLOCKED
        }

        fun addPlayer(player: Player) {
            players += player
        }

        fun removePlayer(player: Player) {
            players.remove(player)
        }

        /**
         * Copies the current players into activePlayers; players added later are not copied.
         */
        fun activateGame() {
            activePlayers.addAll(players)
            status = ESTATUS.LOCKED
        }
    }
}
