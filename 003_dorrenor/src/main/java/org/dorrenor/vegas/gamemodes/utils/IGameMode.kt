package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent

// Every game opens its own screen and handles the clicks on it and its closing
interface IGameMode {
    /**
     * Opens this game's screen for the player. Closing and clicks then come back through the other
     * two methods.
     */
    fun openInventory(player: Player)
    fun closeInventory(e: InventoryCloseEvent)
    fun clickInventory(e: InventoryClickEvent)
}
