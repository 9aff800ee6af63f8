// Stand-in for net.minecraft.server.v1_12_R1.Entity (CraftBukkit v1_12_R1), only what org.dorrenor.v1_12_R1.VersionUtils calls; compile-only.
package net.minecraft.server.v1_12_R1;

public abstract class Entity {
    public int getId() { throw new UnsupportedOperationException(); }
    public DataWatcher getDataWatcher() { throw new UnsupportedOperationException(); }
    public org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity getBukkitEntity() { throw new UnsupportedOperationException(); }
}
