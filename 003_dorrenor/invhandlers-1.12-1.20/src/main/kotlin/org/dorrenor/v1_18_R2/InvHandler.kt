/*
 * Implements IInvHandler with the Bukkit inventory view API: tests whether a click hit a menu of a
 * given title and row count, reads an event's top inventory and title, and closes or reads a
 * player's open view. No state is kept; each call reads the view afresh.
 */
package org.dorrenor.v1_18_R2

import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.services.ColorUtil

class InvHandler : IInvHandler {

    override fun checkIfClickInventory(invView: InventoryView, titleToCheck : String, slot : Int, lines : Int) : Boolean {

        if (invView.title != null) {

            // The expected title passes through ColorUtil().colorText before the exact comparison,
            // so callers give it in unconverted form.
            if (invView.title == ColorUtil().colorText(titleToCheck)) {

                // Rows must match exactly: lines = 3 needs a 27-slot top inventory, and then only
                // slots 0 to 26 count.
                if (invView.topInventory != null && invView.topInventory.size == 9 * lines) {

                    // the click counts only if it hit a slot of the top inventory
                    return (0 until 9 * lines).any { it == slot }

                }

            }

        }

        return false

    }

    override fun getTopInventory(e : InventoryEvent) : Inventory {
        return e.view.topInventory
    }

    override fun getTitle(e : InventoryEvent) : String {
        if (e.view != null && e.view.topInventory != null) {
            return e.view.title
        }
        return ""
    }

    override fun closePlayerInv(player: Player) {
        if (player.openInventory != null) {
            player.openInventory.close()
        }
    }

    override fun getOpenInventory(player: Player) : Inventory? {
        if (player.openInventory != null) {
            return player.openInventory.topInventory
        }
        return null
    }

    override fun getOpenInventoryTitle(player: Player): String {
        return player.openInventory.title
    }
}
