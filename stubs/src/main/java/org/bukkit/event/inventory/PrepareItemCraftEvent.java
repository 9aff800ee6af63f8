// Stand-in for org.bukkit.event.inventory.PrepareItemCraftEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class PrepareItemCraftEvent extends InventoryEvent {
    private final boolean repair;
    private final CraftingInventory matrix;
    public PrepareItemCraftEvent(CraftingInventory what, InventoryView view, boolean isRepair) { super(view); this.matrix = what; this.repair = isRepair; }
    public boolean isRepair() { return repair; }
    @Override public CraftingInventory getInventory() { return matrix; }
}
