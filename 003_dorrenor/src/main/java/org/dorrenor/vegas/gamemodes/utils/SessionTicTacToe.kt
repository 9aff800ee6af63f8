/*
 * Keeps a list of tic-tac-toe sessions, each holding one match's state: its players, their bets
 * and bet slots, which player plays each side, the slots each side has clicked, and timer and task
 * ids. Callers get a seat through getFreeSession, which reuses a session that is not active and
 * has fewer than two players, or registers a new one. getSession maps an open inventory back to
 * its session.
 */
package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

class SessionTicTacToe {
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
     * A session with one player already counts as free, so the next caller joins it. An active
     * session is skipped even with an empty seat.
     */
    fun getFreeSession() = sessions.find { it.players.size < 2 && !it.active } ?: createNewSession()
    /**
     * A session whose inventory is still null is never returned.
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

        // "CROSS" / "ZERO" -> player
        var playerTeams = mutableMapOf<String,Player>()

        var clicksCross = mutableListOf<Int>()
        var clicksZero = mutableListOf<Int>()
        var totalCross = 0
        var totalZero = 0

        var activateGameId = -1
        var activateGameTime = 0
        var waitingGameId = -1
        var timeForStep = 0
        var timeForStepId = -1

        fun addPlayer(player: Player) {
            players.add(player)
        }
        fun removePlayer(player: Player) {
            players.remove(player)
        }

        fun getAnotherPlayer(player: Player): Player? = players.find { it != player }

        // cross starts, then the sides take turns
        fun whoNext(): String = if (totalCross <= totalZero) "CROSS" else "ZERO"

        fun addClickPos(side: String, slot: Int) {
            if (side == "CROSS") clicksCross.add(slot) else clicksZero.add(slot)
        }

        /**
         * True when either side already holds the slot.
         */
        fun checkIfClickSame(slot: Int): Boolean = clicksCross.contains(slot) || clicksZero.contains(slot)

        enum class ESTATUS {
            LOCKED, UNLOCKED
        }
    }
}
