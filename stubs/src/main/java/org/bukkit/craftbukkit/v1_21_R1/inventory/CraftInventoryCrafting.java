// Stand-in for org.bukkit.craftbukkit.v1_21_R1.inventory.CraftInventoryCrafting (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Slot 0: result; 1..n: matrix (2x2 for the player's own grid, 3x3 for a workbench). */
public class CraftInventoryCrafting extends CraftInventory implements CraftingInventory {
    public CraftInventoryCrafting(InventoryType type, InventoryHolder holder) { super(type, type.getDefaultSize(), type.getDefaultTitle(), holder); }
    @Override public ItemStack getResult() { return getItem(0); }
    @Override public void setResult(ItemStack newResult) { setItem(0, newResult); }
    @Override public ItemStack[] getMatrix() { return java.util.Arrays.copyOfRange(getContents(), 1, getSize()); }
    @Override public void setMatrix(ItemStack[] contents) {
        if (contents.length > getSize() - 1) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + (getSize() - 1) + " or less");
        for (int i = 1; i < getSize(); i++) setItem(i, i - 1 < contents.length ? contents[i - 1] : null);
    }
}
