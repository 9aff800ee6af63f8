/*
 * Bukkit inventory helpers for v1_21_R2. They match a click against a titled menu of a given row
 * count, and they read, title or close the inventory a player has open.
 */
package org.dorrenor.v1_21_R2

import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.services.ColorUtil

class InvHandler : IInvHandler {

    /**
     * All three checks must pass: the title equals the colored title, the top inventory size is
     * lines * 9, and the slot is in 0 until lines * 9. With lines = 6, slots 0 to 53 pass and slot
     * 54 fails.
     */
    override fun checkIfClickInventory(invView: InventoryView, titleToCheck: String, slot: Int, lines: Int): Boolean{
        if (invView.title == null || invView.title != ColorUtil().colorText(titleToCheck))
            return false

        if (invView.topInventory == null || invView.topInventory.size != lines * 9)
            return false

        if ((0 until lines * 9).toList().any { value -> (slot == value) })
            return true

        return false
    }


    override fun getTopInventory(e: InventoryEvent): Inventory = e.view.getTopInventory()

    /**
     * Falls back to an empty string when the view or its top inventory is missing.
     */
    override fun getTitle(e: InventoryEvent): String =
        if (e.view != null && e.view.getTopInventory() != null)
            e.view.getTitle()
        else
            ""


    override fun closePlayerInv(player: Player) {
        if (player.getOpenInventory() != null)
            player.getOpenInventory().close()
    }

    /**
     * Returns null when no open view is found.
     */
    override fun getOpenInventory(player: Player): Inventory? =
        if (player.getOpenInventory() != null)
            player.getOpenInventory().getTopInventory()
        else
            null

    /**
     * Unlike getOpenInventory, this method has no null check on the open view.
     */
    override fun getOpenInventoryTitle(player: Player): String =
        player.openInventory.title
}
