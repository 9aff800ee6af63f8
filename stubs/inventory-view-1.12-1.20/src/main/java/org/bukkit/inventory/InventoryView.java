// Compile-only stand-in for org.bukkit.inventory.InventoryView as Spigot 1.12 ... 1.20.6 has it: an abstract class (from 1.21
// an interface), with only the members the InvHandlers of v1_12_R1 ... v1_20_R4 call. First on the classpath of
// 003_dorrenor/invhandlers-1.12-1.20, so that those calls compile to invokevirtual as on their servers. Never shipped, never run.
package org.bukkit.inventory;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();
    public abstract String getTitle();
    public abstract void close();
}
