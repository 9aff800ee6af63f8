// Stand-in for net.minecraft.server.v1_16_R3.Entity (CraftBukkit v1_16_R3), only what org.dorrenor.v1_16_R3.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R3;

public abstract class Entity {
    /**
     * Always throws; the real method returns the entity id.
     */
    public int getId() { throw new UnsupportedOperationException(); }
    public DataWatcher getDataWatcher() { throw new UnsupportedOperationException(); }
    public org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity getBukkitEntity() { throw new UnsupportedOperationException(); }
}
