// Stand-in for org.bukkit.craftbukkit.v1_21_R1.CraftWorld (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftArmorStand;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftLivingEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A world: block types by position (AIR unless set) and the entities in it. Block changes and spawns are printed. */
public class CraftWorld implements World {
    private net.minecraft.server.level.WorldServer handle;

    /** The server-side world the version adapter adds its entities to. */
    public net.minecraft.server.level.WorldServer getHandle() {
        if (handle == null) handle = new net.minecraft.server.level.WorldServer(this);
        return handle;
    }

    private record Pos(int x, int y, int z) { }

    private final CraftServer server;
    private final String name;
    private final UUID uid;
    private final Map<Pos, Material> blocks = new HashMap<>();
    private final Map<Pos, Inventory> chests = new HashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private long particles;

    public CraftWorld(CraftServer server, String name) {
        this.server = server; this.name = name; this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
    private void show(String text) { server.out("[" + name + "] " + text); }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    /**
     * Always the fixed point 0.5, 64, 0.5, whereas CraftBukkit returns the spawn point stored for
     * the world.
     */
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    @Override public Block getBlockAt(int x, int y, int z) { return new CraftBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public synchronized Material getType(int x, int y, int z) { return blocks.getOrDefault(new Pos(x, y, z), Material.AIR); }
    public void setType(int x, int y, int z, Material type) { setType(x, y, z, type, true); }
    /** Sets a block type; prints the change when print is set. Returns the old type. */
    public Material setType(int x, int y, int z, Material type, boolean print) {
        Material old;
        synchronized (this) {
            old = type == Material.AIR ? blocks.remove(new Pos(x, y, z)) : blocks.put(new Pos(x, y, z), type);
            if (type != Material.CHEST) chests.remove(new Pos(x, y, z));
        }
        if (old == null) old = Material.AIR;
        if (print && old != type) show("block " + x + "," + y + "," + z + " " + old + " -> " + type);
        return old;
    }

    /** The 27 slots of the CHEST block at x, y, z: made when first opened, kept until the block changes. */
    public synchronized Inventory chestInventory(int x, int y, int z) {
        return chests.computeIfAbsent(new Pos(x, y, z), pos -> server.createInventory(null, InventoryType.CHEST));
    }

    private static String at(Location l) { return String.format(java.util.Locale.ROOT, "%.1f,%.1f,%.1f", l.getX(), l.getY(), l.getZ()); }
    public void addEntity(Entity e) { entities.add(e); }
    public void removeEntity(Entity e) {
        if (entities.remove(e) && !(e instanceof Player)) show("remove " + e.getType() + " #" + e.getEntityId());
    }
    @Override public Entity spawnEntity(Location location, EntityType type) {
        CraftEntity e;
        Location l = location.clone();
        l.setWorld(this);
        if (type == EntityType.ARMOR_STAND) e = new CraftArmorStand(server, l);
        else if (type == EntityType.ITEM || type == EntityType.PLAYER || type == EntityType.UNKNOWN) throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        else if (type.isAlive()) e = new CraftLivingEntity(server, type, l, null);
        else e = new CraftEntity(server, type, l, null);
        entities.add(e);
        show("spawn " + type + " #" + e.getEntityId() + " at " + at(l));
        return e;
    }
    @Override public Item dropItem(Location location, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) throw new IllegalArgumentException("Cannot drop air");
        Location l = location.clone();
        l.setWorld(this);
        CraftItem e = new CraftItem(server, l, item);
        entities.add(e);
        show("drop " + item.getType() + " x" + item.getAmount() + " #" + e.getEntityId() + " at " + at(l));
        return e;
    }
    /**
     * Drops at exactly the given location, while CraftBukkit adds a small random offset to a
     * naturally dropped item.
     */
    @Override public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item); }
    @Override public List<Entity> getEntities() { return new ArrayList<>(entities); }
    @Override public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
        return list;
    }
    /** Entities (players included) whose position lies within the box of half-sizes x, y, z around the location. */
    @Override public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(getPlayers());
        for (Entity e : all) {
            Location p = e.getLocation();
            // Tests only each entity's position against the box, where CraftBukkit checks whether
            // the entity's bounding box meets it, so a large entity whose centre lies just outside
            // is missed here.
            if (Math.abs(p.getX() - l.getX()) <= x && Math.abs(p.getY() - l.getY()) <= y && Math.abs(p.getZ() - l.getZ()) <= z) list.add(e);
        }
        return list;
    }

    /** Particles are checked (data type) and counted, not printed. */
    public long getParticleCount() { return particles; }
    private <T> void particle(Particle particle, int count, T data) {
        Class<?> need = particle.getDataType();
        if (need != Void.class && data == null) throw new IllegalArgumentException("missing required data " + need);
        if (data != null && !need.isInstance(data)) throw new IllegalArgumentException("data (" + data.getClass() + ") should be " + need);
        particles += Math.max(count, 1);
    }
    /**
     * Every overload ignores position, offsets and extra: nothing reaches any player, only the
     * data type is checked and the count added, whereas CraftBukkit shows the particles to players
     * in range.
     */
    @Override public void spawnParticle(Particle p, Location l, int count) { particle(p, count, null); }
    @Override public void spawnParticle(Particle p, double x, double y, double z, int count) { particle(p, count, null); }
    @Override public void spawnParticle(Particle p, double x, double y, double z, int count, double ox, double oy, double oz) { particle(p, count, null); }
    @Override public <T> void spawnParticle(Particle p, double x, double y, double z, int count, double ox, double oy, double oz, T data) { particle(p, count, data); }
    @Override public void spawnParticle(Particle p, double x, double y, double z, int count, double ox, double oy, double oz, double extra) { particle(p, count, null); }
    @Override public <T> void spawnParticle(Particle p, double x, double y, double z, int count, double ox, double oy, double oz, double extra, T data) { particle(p, count, data); }
    @Override public <T> void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, T data) { particle(p, count, data); }
    @Override public void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz) { particle(p, count, null); }
    @Override public String toString() { return "CraftWorld{name=" + name + "}"; }
}
