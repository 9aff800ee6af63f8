// Stand-in for net.minecraft.world.entity.Entity (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), only what the VersionUtils call; compile-only.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.world.phys.Vec3D;

public abstract class Entity {
    // v1_20_R3: id aj, DataWatcher an
    public int aj() { throw new UnsupportedOperationException(); }
    public DataWatcher an() { throw new UnsupportedOperationException(); }
    // v1_20_R4: id al, DataWatcher ap
    public int al() { throw new UnsupportedOperationException(); }
    public DataWatcher ap() { throw new UnsupportedOperationException(); }
    // v1_21_R2, v1_21_R3: id ar, DataWatcher au; spawn packet: UUID cG, pitch dM/dL, yaw dO/dN, type aq, velocity dz/dy, head yaw cA
    public int ar() { throw new UnsupportedOperationException(); }
    public DataWatcher au() { throw new UnsupportedOperationException(); }
    public UUID cG() { throw new UnsupportedOperationException(); }
    public float dM() { throw new UnsupportedOperationException(); }
    public float dO() { throw new UnsupportedOperationException(); }
    public float dL() { throw new UnsupportedOperationException(); }
    public float dN() { throw new UnsupportedOperationException(); }
    public EntityTypes<?> aq() { throw new UnsupportedOperationException(); }
    public Vec3D dz() { throw new UnsupportedOperationException(); }
    public Vec3D dy() { throw new UnsupportedOperationException(); }
    public float cA() { throw new UnsupportedOperationException(); }

    // added by CraftBukkit (return type is CraftEntity of the server's version there)
    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException(); }
}
