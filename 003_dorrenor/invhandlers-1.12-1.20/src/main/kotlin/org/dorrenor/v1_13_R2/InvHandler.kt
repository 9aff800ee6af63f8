/*
 * Adapts IInvHandler to Bukkit views. It reads titles and top inventories, closes a player's open
 * view, and decides whether a slot lies in an inventory matched by title and row count. It keeps
 * no state, so each call reads the live view.
 */
package org.dorrenor.v1_13_R2

import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.services.ColorUtil

class InvHandler : IInvHandler {

    override fun checkIfClickInventory(
        invView : InventoryView,
        titleToCheck: String,
        slot: Int,
        lines: Int
    ) : Boolean {

        if (invView.title == null) return false
        if (invView.title != ColorUtil().colorText(titleToCheck)) return false
        if (invView.topInventory == null) return false
        if (invView.topInventory.size != 9 * lines) return false
        // Only slots 0 until 9*lines match: with lines=3 the top inventory must hold 27 slots, so
        // slot 26 returns true and slot 27 or -1 returns false.
        val rows = (0 until 9 * lines).toList()
        if (rows.any{ it == slot })
            return true
        return false
    }

    override fun getTopInventory(e: InventoryEvent) : Inventory {
        return e.view.topInventory
    }

    override fun getTitle(e: InventoryEvent) : String {
        if (e.view == null || e.view.topInventory == null) return ""
        return e.view.title
    }

    override fun closePlayerInv(player : Player) {
        if (player.openInventory == null) return
        player.openInventory.close()
    }

    /**
     * Returns null when the player has no open view, otherwise the top inventory of that view.
     */
    override fun getOpenInventory(player : Player) : Inventory? {
        if (player.openInventory == null) return null
        return player.openInventory.topInventory
    }

    override fun getOpenInventoryTitle(player: Player) : String {
        return player.openInventory.title
    }

}
