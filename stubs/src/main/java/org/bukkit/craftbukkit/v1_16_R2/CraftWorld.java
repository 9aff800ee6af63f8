// Stand-in for org.bukkit.craftbukkit.v1_16_R2.CraftWorld (CraftBukkit v1_16_R2), only what org.dorrenor.v1_16_R2.VersionUtils calls; compile-only.
package org.bukkit.craftbukkit.v1_16_R2;

public abstract class CraftWorld implements org.bukkit.World {
    /**
     * Always throws here; CraftBukkit returns the world's server handle.
     */
    public net.minecraft.server.v1_16_R2.WorldServer getHandle() { throw new UnsupportedOperationException(); }
}
