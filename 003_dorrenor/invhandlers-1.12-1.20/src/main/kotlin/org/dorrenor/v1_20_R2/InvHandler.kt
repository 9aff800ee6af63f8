/*
 * Bridges IInvHandler to Bukkit's InventoryView calls for this revision, with no fields shared
 * between methods. Click checks compare a view's title and size against a menu definition. The
 * remaining methods fetch, title or close an event's or a player's open view.
 */
package org.dorrenor.v1_20_R2

import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.services.ColorUtil

class InvHandler(): IInvHandler {

	override fun checkIfClickInventory(invView: InventoryView, titleToCheck: String, slot: Int, lines: Int): Boolean {
		if (invView.title != null)  {

			if (invView.title == ColorUtil().colorText(titleToCheck)) {

				if (invView.topInventory != null) {

					// The row count fixes the expected size, so lines=6 accepts only a 54-slot top
					// inventory, and any other size returns false.
					if (invView.topInventory.size == 9*lines) {

						if ((0 until 9*lines).toList().any { it == slot }) {
							return true
						}
					}
				}
			}
		}

		return false
	}

	override fun getTopInventory(e: InventoryEvent): Inventory = e.view.topInventory
	/**
	 * Yields an empty string instead of a title when the event has no view or no top inventory.
	 */
	override fun getTitle(e: InventoryEvent): String = if (e.view != null && e.view.topInventory != null) { e.view.title } else { "" }
	override fun closePlayerInv(player: Player) {
		if (player.openInventory != null) {
			player.openInventory.close()
		}
	}
	override fun getOpenInventory(player: Player): Inventory? {
		if (player.openInventory != null) {
			return player.openInventory.topInventory
		}

		return null
	}
	override fun getOpenInventoryTitle(player: Player): String = player.openInventory.title
}
