// Stand-in for org.bukkit.event.inventory.InventoryMoveItemEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private boolean cancelled;
    private final Inventory sourceInventory, destinationInventory;
    private ItemStack itemStack;
    private final boolean didSourceInitiate;
    public InventoryMoveItemEvent(Inventory sourceInventory, ItemStack itemStack, Inventory destinationInventory, boolean didSourceInitiate) {
        this.sourceInventory = sourceInventory; this.itemStack = itemStack; this.destinationInventory = destinationInventory; this.didSourceInitiate = didSourceInitiate;
    }
    public Inventory getSource() { return sourceInventory; }
    public ItemStack getItem() { return itemStack.clone(); }
    /**
     * A null stack fails here with a NullPointerException from clone, whereas Bukkit checks first
     * and throws IllegalArgumentException.
     */
    public void setItem(ItemStack itemStack) { this.itemStack = itemStack.clone(); }
    public Inventory getDestination() { return destinationInventory; }
    public Inventory getInitiator() { return didSourceInitiate ? sourceInventory : destinationInventory; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
