// Stand-in for org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer (CraftBukkit v1_21_R4), only what org.dorrenor.v1_21_R4.VersionUtils calls; compile-only.
package org.bukkit.craftbukkit.v1_21_R4.entity;

public abstract class CraftPlayer implements org.bukkit.entity.Player {
    /**
     * Always throws here; CraftBukkit returns the server player.
     */
    public net.minecraft.server.level.EntityPlayer getHandle() { throw new UnsupportedOperationException(); }
}
