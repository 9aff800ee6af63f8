// Stand-in for org.bukkit.event.inventory.InventoryCreativeEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryCreativeEvent extends InventoryClickEvent {
    private ItemStack item;
    public InventoryCreativeEvent(InventoryView what, SlotType type, int slot, ItemStack newItem) { super(what, type, slot, ClickType.CREATIVE, InventoryAction.PLACE_ALL); item = newItem; }
    @Override public ItemStack getCursor() { return item; }
    @Override public void setCursor(ItemStack item) { this.item = item; }
}
