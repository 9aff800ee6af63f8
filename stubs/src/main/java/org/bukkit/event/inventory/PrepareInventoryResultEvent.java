// Stand-in for org.bukkit.event.inventory.PrepareInventoryResultEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareInventoryResultEvent extends InventoryEvent {
    private ItemStack result;
    public PrepareInventoryResultEvent(InventoryView inventory, ItemStack result) { super(inventory); this.result = result; }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}
