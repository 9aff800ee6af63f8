// Stand-in for org.bukkit.inventory.InventoryHolder (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
