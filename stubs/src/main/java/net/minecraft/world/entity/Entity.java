// Stand-in for net.minecraft.world.entity.Entity (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only what the VersionUtils call.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.world.phys.Vec3D;

public abstract class Entity {
    private static final AtomicInteger LAST_ID = new AtomicInteger();   // entity id counter for the entities made here (fireworks)

    private final int id;
    private final UUID uuid;
    private final EntityTypes<?> type;
    private final org.bukkit.entity.Entity bukkitEntity;
    private final DataWatcher dataWatcher;
    protected double x, y, z;
    protected float pitch, yaw, headYaw;
    protected Vec3D velocity = new Vec3D(0, 0, 0);

    // stand-in wiring: the type, the Bukkit entity (null if none: then a new id and UUID) and the synced values
    protected Entity(EntityTypes<?> type, org.bukkit.entity.Entity bukkitEntity, Object... synced) {
        this.type = type;
        this.bukkitEntity = bukkitEntity;
        this.id = bukkitEntity == null ? LAST_ID.incrementAndGet() : bukkitEntity.getEntityId();
        this.uuid = bukkitEntity == null ? UUID.randomUUID() : bukkitEntity.getUniqueId();
        this.dataWatcher = new DataWatcher(List.of(synced));
    }

    // id: getId (v1_17_R1), ae (v1_18_R1 … v1_19_R1), ah (v1_19_R2, v1_20_R2), af (v1_19_R3, v1_20_R1), an (v1_21_R1)
    public int getId() { return id; }
    public int ae() { return id; }
    public int ah() { return id; }
    public int af() { return id; }
    public int an() { return id; }

    // DataWatcher: getDataWatcher (v1_17_R1), ai (v1_18_R1 … v1_19_R1), al (v1_19_R2, v1_20_R2), aj (v1_19_R3, v1_20_R1), ar (v1_21_R1)
    public DataWatcher getDataWatcher() { return dataWatcher; }
    public DataWatcher ai() { return dataWatcher; }
    public DataWatcher al() { return dataWatcher; }
    public DataWatcher aj() { return dataWatcher; }
    public DataWatcher ar() { return dataWatcher; }

    // v1_21_R1 spawn packet: UUID cz, pitch dG, yaw dE, type am, velocity dr, head yaw ct
    public UUID cz() { return uuid; }
    public float dG() { return pitch; }
    public float dE() { return yaw; }
    public EntityTypes<?> am() { return type; }
    public Vec3D dr() { return velocity; }
    public double ct() { return headYaw; }

    // added by CraftBukkit (return type is CraftEntity of the server's version there)
    public org.bukkit.entity.Entity getBukkitEntity() { return bukkitEntity; }

    @Override
    public String toString() {
        return type + " id=" + id + " at " + x + "," + y + "," + z;
    }
}
