// Stand-in for org.bukkit.craftbukkit.v1_20_R3.CraftWorld (CraftBukkit v1_20_R3), only what org.dorrenor.v1_20_R3.VersionUtils calls; compile-only.
package org.bukkit.craftbukkit.v1_20_R3;

/**
 * getHandle throws; CraftBukkit returns the world.
 */
public abstract class CraftWorld implements org.bukkit.World {
    public net.minecraft.server.level.WorldServer getHandle() { throw new UnsupportedOperationException(); }
}
