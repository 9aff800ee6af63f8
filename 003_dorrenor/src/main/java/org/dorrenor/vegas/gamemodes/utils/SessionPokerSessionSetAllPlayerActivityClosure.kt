package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.entity.Player

// Ignores both arguments and always yields the captured flag
internal class SessionPokerSessionSetAllPlayerActivityClosure(private val active: Boolean) : (Player, Boolean) -> Boolean {
    /**
     * The flag is fixed at construction, so one instance always gives one answer.
     */
    override fun invoke(player: Player, flag: Boolean) : Boolean {
		return active
	}
}
