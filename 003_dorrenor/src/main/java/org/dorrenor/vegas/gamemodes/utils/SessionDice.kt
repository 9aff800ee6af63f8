/*
 * Pairs players into dice sessions: a joining player gets a non-active session with room, or a new
 * one added to the shared list. A session is found again from the inventory it shows. It holds
 * each player's bet, bet slot and dice sum, plus ids and counters for timed steps.
 */
package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class SessionDice {
    val sessions = mutableListOf<Session>()

    fun removeSession(session: Session) {
        sessions.remove(session)
    }
    fun createNewSession() : Session {
        val createdSession = Session()
        sessions.add(createdSession)
        return createdSession
    }
    /**
     * Reuses the first listed session with under two players that is not active. Status is not
     * checked, so a LOCKED session can still be returned. If none fits, a new session is created
     * and registered.
     */
    fun getFreeSession() = sessions.find { it.players.size < 2 && !it.active } ?: createNewSession()
    /**
     * Sessions without an inventory are skipped, and the result is null when no session shows inv.
     */
    fun getSession(inv: Inventory) = sessions.find { it.inventory != null && it.inventory == inv }

    class Session {
        var inventory: Inventory? = null
        val players = mutableListOf<Player>()
        var status = ESTATUS.UNLOCKED
        var active = false

        var gamePart: Int = 0

        var bets = mutableMapOf<Player,ItemStack>()
        var bets_slots = mutableMapOf<Player,Int>()

        // sum of the dice thrown by each player
        var cubes = mutableMapOf<Player,Int>()

        var activateGameId = -1
        var activateGameTime = 0
        var shakeId = -1
        var shakeCount = 0
        var startId = -1
        var startCount = 0

        var winningPause = false

        fun addPlayer(player: Player) {
            players.add(player)
        }
        fun removePlayer(player: Player) {
            players.remove(player)
        }

        fun getAnotherPlayer(player: Player): Player? = players.find { it != player }

        enum class ESTATUS {
            LOCKED, UNLOCKED
        }
    }
}
