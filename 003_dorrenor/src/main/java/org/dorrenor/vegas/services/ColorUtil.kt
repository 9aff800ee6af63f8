package org.dorrenor.vegas.services

import net.md_5.bungee.api.ChatColor
import org.dorrenor.vegas.Vegas

// Turns the '&' colour codes of the config and messages into the server's colours,
// and "&#rrggbb" into a hex colour where the server has them (1.16+)
class ColorUtil {
    /**
     * Exactly six hex digits must follow "&#", e.g. "&#ff8800".
     */
    private val hexColor = Regex("&#([0-9a-fA-F]{6})")

    fun colorText(text: String): String {
        var colored = text
        // Without hex support "&#rrggbb" is not converted here. Only the '&' pass below runs.
        if (Vegas.multiversionService.isHexColor) {
            colored = hexColor.replace(colored) { ChatColor.of("#" + it.groupValues[1]).toString() }
        }
        return ChatColor.translateAlternateColorCodes('&', colored)
    }

    fun colorList(list: List<String>): List<String> {
        return list.map { colorText(it) }
    }
}
