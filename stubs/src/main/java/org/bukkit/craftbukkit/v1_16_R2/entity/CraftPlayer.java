// Stand-in for org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer (CraftBukkit v1_16_R2), only what org.dorrenor.v1_16_R2.VersionUtils calls; compile-only.
package org.bukkit.craftbukkit.v1_16_R2.entity;

public abstract class CraftPlayer implements org.bukkit.entity.Player {
    /**
     * Always throws here; CraftBukkit returns the player's server handle.
     */
    public net.minecraft.server.v1_16_R2.EntityPlayer getHandle() { throw new UnsupportedOperationException(); }
}
