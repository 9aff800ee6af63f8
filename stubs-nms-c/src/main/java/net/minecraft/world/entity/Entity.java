// Stand-in for net.minecraft.world.entity.Entity (Spigot mappings of v1_21_R4), only what the VersionUtils call; compile-only.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.world.phys.Vec3D;

public abstract class Entity {
    // id ao, DataWatcher ar; spawn packet: UUID cG, pitch dL, yaw dN, type an, velocity dy, head yaw cA
    public int ao() { throw new UnsupportedOperationException(); }
    public DataWatcher ar() { throw new UnsupportedOperationException(); }
    public UUID cG() { throw new UnsupportedOperationException(); }
    public float dL() { throw new UnsupportedOperationException(); }
    public float dN() { throw new UnsupportedOperationException(); }
    public EntityTypes<?> an() { throw new UnsupportedOperationException(); }
    public Vec3D dy() { throw new UnsupportedOperationException(); }
    public float cA() { throw new UnsupportedOperationException(); }

    // added by CraftBukkit (return type is CraftEntity of the server's version there)
    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException(); }
}
