// Stand-in for org.bukkit.craftbukkit.v1_21_R1.inventory.CraftItemStack (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.inventory;

/** The conversion of a Bukkit item into the server's own item, as the version adapter needs it. */
public final class CraftItemStack {
    private CraftItemStack() { }

    public static net.minecraft.world.item.ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
        return new net.minecraft.world.item.ItemStack(item);
    }
}
