// Stand-in for org.bukkit.event.inventory.InventoryPickupItemEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryPickupItemEvent extends Event implements Cancellable {
    private boolean cancelled;
    private final Inventory inventory;
    private final Item item;
    public InventoryPickupItemEvent(Inventory inventory, Item item) { this.inventory = inventory; this.item = item; }
    public Inventory getInventory() { return inventory; }
    public Item getItem() { return item; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
