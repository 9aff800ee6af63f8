/*
 * Declares the inventory operations reached through invHandler: matching a click against a titled
 * view, reading an event's top inventory and title, and reading or closing a player's open
 * inventory, which may be null.
 */
package org.dorrenor.vegas.nms

import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView

interface IInvHandler {
	fun checkIfClickInventory(invView: InventoryView, titleToCheck: String, slot: Int, lines: Int): Boolean
	fun getTopInventory(e: InventoryEvent): Inventory
	fun getTitle(e: InventoryEvent): String
	fun closePlayerInv(player: Player)
	fun getOpenInventory(player: Player): Inventory?
	fun getOpenInventoryTitle(player: Player): String
}
