/*
 * Checks whether a clicked inventory view matches an expected colour-formatted title and row
 * count, and reads or closes the top inventory of an event or player. No state is kept, and each
 * call reads the view afresh.
 */
package org.dorrenor.v1_12_R1

import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.services.ColorUtil

class InvHandler : IInvHandler {

    override fun checkIfClickInventory(invView: InventoryView, titleToCheck: String, slot: Int, lines: Int): Boolean {
        // Both the title after ColorUtil().colorText and the top inventory size must match; for
        // lines = 3 the size must be exactly 27.
        return if (invView.title != null && invView.title == ColorUtil().colorText(titleToCheck)
                && invView.topInventory != null && invView.topInventory.size == (9 * lines)) {
            val slots: MutableList<Int> = mutableListOf()
            // Slots 0 to 9*lines-1 count, so slot 26 passes for three lines while 27 or -1 fails.
            for (x in 0..<(9 * lines)) {
                slots.add(x)
            }
            slots.contains(slot)
        } else {
            false
        }
    }

    override fun getTopInventory(e: InventoryEvent): Inventory {
        return e.view.topInventory
    }

    override fun getTitle(e: InventoryEvent): String {
        return if (e.view != null && e.view.topInventory != null) {
            e.view.title
        } else {
            ""
        }
    }

    override fun closePlayerInv(player: Player) {
        if (player.openInventory != null) {
            player.openInventory.close()
        }
    }

    override fun getOpenInventory(player: Player): Inventory? {
        return if (player.openInventory != null) {
            player.openInventory.topInventory
        } else {
            null
        }
    }

    override fun getOpenInventoryTitle(player: Player): String {
        return player.openInventory.title
    }

}
