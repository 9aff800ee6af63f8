// Stand-in for org.bukkit.inventory.InventoryView (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** An interface since 1.21. Raw slots: the top inventory first, then the bottom (player) inventory. */
public interface InventoryView {
    int OUTSIDE = -999;
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    InventoryType getType();
    void setItem(int slot, ItemStack item);
    ItemStack getItem(int slot);
    void setCursor(ItemStack item);
    ItemStack getCursor();
    Inventory getInventory(int rawSlot);
    int convertSlot(int rawSlot);
    InventoryType.SlotType getSlotType(int slot);
    void close();
    int countSlots();
    String getTitle();
    String getOriginalTitle();
    void setTitle(String title);
}
