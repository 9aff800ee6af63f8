// Stand-in for org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R1.CraftServer;
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

/** An entity in a world: id, UUID, location, name, flags. Entities that are not players ignore messages. */
public class CraftEntity implements Entity {
    private static final AtomicInteger ENTITY_IDS = new AtomicInteger(1);
    protected final CraftServer server;
    protected final EntityType type;
    private final int id = ENTITY_IDS.getAndIncrement();
    private final UUID uuid;
    protected Location location;
    private String customName;
    private boolean customNameVisible, gravity = true, invulnerable, glowing, dead;
    private Vector velocity = new Vector();

    public CraftEntity(CraftServer server, EntityType type, Location location, UUID uuid) {
        this.server = server; this.type = type; this.location = location.clone(); this.uuid = uuid == null ? UUID.randomUUID() : uuid;
    }

    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    /**
     * Always succeeds and moves even a removed entity, whereas CraftBukkit returns false for a
     * dead entity or one carrying passengers.
     */
    @Override public boolean teleport(Location to) {
        CraftWorld from = (CraftWorld) location.getWorld();
        location = to.clone();
        if (from != to.getWorld() && !(this instanceof CraftPlayer)) { from.removeEntity(this); ((CraftWorld) to.getWorld()).addEntity(this); }
        return true;
    }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public int getEntityId() { return id; }
    @Override public EntityType getType() { return type; }
    @Override public void remove() {
        if (dead) return;
        dead = true;
        ((CraftWorld) getWorld()).removeEntity(this);
    }
    @Override public boolean isDead() { return dead; }
    @Override public boolean isValid() { return !dead; }
    @Override public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        list.remove(this);
        return list;
    }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public void setVelocity(Vector v) { velocity = v.clone(); }
    @Override public boolean isCustomNameVisible() { return customNameVisible; }
    @Override public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
    @Override public boolean hasGravity() { return gravity; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    @Override public boolean isInvulnerable() { return invulnerable; }
    @Override public void setInvulnerable(boolean flag) { invulnerable = flag; }
    @Override public boolean isGlowing() { return glowing; }
    @Override public void setGlowing(boolean flag) { glowing = flag; }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { customName = name == null || name.isEmpty() ? null : name; }

    @Override public void sendMessage(String message) { }
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    /**
     * Without a custom name this is the lowercase type constant, such as armor_stand, where
     * CraftBukkit gives the type's display name.
     */
    @Override public String getName() { return customName != null ? customName : type.name().toLowerCase(); }
    @Override public Server getServer() { return server; }
    @Override public Spigot spigot() { return new Spigot(); }
    @Override public boolean hasPermission(String name) { return isOp(); }
    @Override public boolean isPermissionSet(String name) { return false; }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of an entity"); }

    @Override public boolean equals(Object o) { return o instanceof CraftEntity e && e.id == id; }
    @Override public int hashCode() { return 7 * 29 + id; }
    @Override public String toString() { return getClass().getSimpleName() + "{id=" + id + ", " + type + "}"; }
}
