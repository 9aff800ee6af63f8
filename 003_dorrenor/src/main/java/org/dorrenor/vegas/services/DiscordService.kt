/*
 * Sends win and loss messages to a Discord channel through DiscordSRV. reload, also called from
 * the constructor, sets a flag that is true only when the config option is on and the DiscordSRV
 * plugin is loaded. sendMessage does nothing while the flag is false.
 */
package org.dorrenor.vegas.services

import github.scarsz.discordsrv.DiscordSRV
import github.scarsz.discordsrv.util.DiscordUtil
import github.scarsz.discordsrv.util.MessageUtil
import org.bukkit.entity.Player
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData

class DiscordService {

    private var discordEnabled = false

    private fun setupDiscord() {
        // The flag is cleared first, so a reload after disabling the option or removing the plugin
        // switches messages off.
        discordEnabled = false
        if (!ConfigData.SEND_VICTORY_LOSS_MESSAGE_DISCORD()) return
        if (Vegas.instance.server.pluginManager.getPlugin("DiscordSRV") == null) {
            Vegas.instance.server.logger.severe("[VEGAS] DiscordSRV not found!")
            return
        }
        discordEnabled = true
    }

    fun sendMessage(player: Player, total: Double, messages: List<String>) {
        if (!discordEnabled) return

        val dcChannel = DiscordSRV.getPlugin()
            .getDestinationTextChannelForGameChannelName(ConfigData.DISCORD_CHANNEL())

        // The lines are joined with CRLF, and both placeholders are filled in before legacy
        // formatting codes are translated.
        val msg = messages.joinToString("\r\n")
            .replace("%player%", player.name)
            .replace("%total%", NumberUtil().getNumberWithoutPoint(total))

        DiscordUtil.sendMessage(dcChannel, MessageUtil.translateLegacy(msg))
    }

    fun reload() {
        this.setupDiscord()
    }

    init {
        this.reload()
    }
}
