// Stand-in for org.bukkit.inventory.CraftingInventory (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.inventory;

/** Slot 0 is the result, then the matrix. */
public interface CraftingInventory extends Inventory {
    ItemStack getResult();
    ItemStack[] getMatrix();
    void setResult(ItemStack newResult);
    void setMatrix(ItemStack[] contents);
}
