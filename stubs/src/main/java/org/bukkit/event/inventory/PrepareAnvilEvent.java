// Stand-in for org.bukkit.event.inventory.PrepareAnvilEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * getInventory is not narrowed to AnvilInventory here, unlike Spigot.
 */
public class PrepareAnvilEvent extends PrepareInventoryResultEvent {
    public PrepareAnvilEvent(InventoryView inventory, ItemStack result) { super(inventory, result); }
}
