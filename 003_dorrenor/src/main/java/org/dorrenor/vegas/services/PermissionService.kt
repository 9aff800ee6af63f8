/*
 * Checks command and game permissions, and sends the configured coloured refusal text when a check
 * fails.
 */
package org.dorrenor.vegas.services

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.dorrenor.vegas.configs.primary.ConfigData

class PermissionService {
    private val colorUtil = ColorUtil()

    // Silent: tab completion asks it too
    fun hasAccess(sender: CommandSender, permission: String): Boolean {
        return sender.hasPermission(permission)
    }

    /**
     * "Roulette" checks casino.roulette, and casino.all grants every game.
     */
    fun hasAccessGame(player: Player, game: String): Boolean {
        return player.hasPermission("casino.${game.lowercase()}") || player.hasPermission("casino.all")
    }

    /**
     * Returns what hasAccess returns, so a handler can stop on false without sending its own
     * message.
     */
    fun sendMessageHasPermission(sender: CommandSender, permission: String): Boolean {
        if (hasAccess(sender, permission)) return true
        sender.sendMessage(colorUtil.colorText(ConfigData.DONT_HAVE_PERMISSION()))
        return false
    }

    /**
     * Fails for both a null and an offline player.
     */
    fun isPlayerOnline(sender: CommandSender, player: Player?): Boolean {
        if (player != null && player.isOnline) return true
        sender.sendMessage(colorUtil.colorText(ConfigData.PLAYER_IS_NOT_EXISTS()))
        return false
    }
}
