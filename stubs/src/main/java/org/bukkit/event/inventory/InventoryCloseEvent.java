// Stand-in for org.bukkit.event.inventory.InventoryCloseEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView transaction) { super(transaction); }
    public final HumanEntity getPlayer() { return transaction.getPlayer(); }
}
