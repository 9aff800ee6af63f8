// Stand-in for org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer (CraftBukkit v1_19_R1), only what org.dorrenor.v1_19_R1.VersionUtils calls; compile-only.
package org.bukkit.craftbukkit.v1_19_R1.entity;

public abstract class CraftPlayer implements org.bukkit.entity.Player {
    /**
     * Always throws here; CraftBukkit returns the player's server handle.
     */
    public net.minecraft.server.level.EntityPlayer getHandle() { throw new UnsupportedOperationException(); }
}
