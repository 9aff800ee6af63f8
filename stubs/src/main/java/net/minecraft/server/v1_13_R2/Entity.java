// Stand-in for net.minecraft.server.v1_13_R2.Entity (CraftBukkit v1_13_R2), only what org.dorrenor.v1_13_R2.VersionUtils calls; compile-only.
package net.minecraft.server.v1_13_R2;

public abstract class Entity {
    public int getId() { throw new UnsupportedOperationException(); }
    public DataWatcher getDataWatcher() { throw new UnsupportedOperationException(); }
    public org.bukkit.craftbukkit.v1_13_R2.entity.CraftEntity getBukkitEntity() { throw new UnsupportedOperationException(); }
}
