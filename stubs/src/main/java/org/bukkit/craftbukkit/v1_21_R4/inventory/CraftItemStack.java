// Stand-in for org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack (CraftBukkit v1_21_R4), only what org.dorrenor.v1_21_R4.VersionUtils calls; compile-only.
package org.bukkit.craftbukkit.v1_21_R4.inventory;

public final class CraftItemStack extends org.bukkit.inventory.ItemStack {
    /**
     * Always throws here; CraftBukkit returns a server-side copy.
     */
    public static net.minecraft.world.item.ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) { throw new UnsupportedOperationException(); }

    private CraftItemStack() { throw new UnsupportedOperationException(); }
}
