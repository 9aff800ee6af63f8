/*
 * Registers itself when constructed, and on each join it sends operators a coloured support
 * message if the config enables it. It then passes every joining player's name to
 * userTableConfig.addNewOne.
 */
package org.dorrenor.vegas.controlls

import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.services.ColorUtil

class PlayerJoin : Listener {
    private val colorUtil = ColorUtil()

    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    @EventHandler
    fun checkAdminJoin(e: PlayerJoinEvent) {
        if (ConfigData.SEND_MESSAGE_TO_OP()) {
            if (e.player.isOp) {
                e.player.sendMessage(colorUtil.colorText("&aVegas Discord support: &fhttps://chat.example/invite"))
            }
        }
        val userTableConfig = Vegas.userTableConfig
        // This runs on every join, returning players included.
        userTableConfig.addNewOne(e.player.name)
    }
}
