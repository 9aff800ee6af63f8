// Stand-in for org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack (CraftBukkit v1_17_R1), only what org.dorrenor.v1_17_R1.VersionUtils calls; compile-only.
package org.bukkit.craftbukkit.v1_17_R1.inventory;

public final class CraftItemStack extends org.bukkit.inventory.ItemStack {
    /**
     * Always throws here; CraftBukkit returns a copy of the item.
     */
    public static net.minecraft.world.item.ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) { throw new UnsupportedOperationException(); }

    public static CraftItemStack asCraftMirror(net.minecraft.world.item.ItemStack original) { throw new UnsupportedOperationException(); }

    private CraftItemStack() { throw new UnsupportedOperationException(); }
}
