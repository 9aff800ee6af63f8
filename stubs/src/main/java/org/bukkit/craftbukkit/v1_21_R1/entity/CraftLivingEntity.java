// Stand-in for org.bukkit.craftbukkit.v1_21_R1.entity.CraftLivingEntity (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.entity;

import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R1.CraftServer;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftEntityEquipment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.Vector;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20;
    private boolean canPickup;
    protected EntityEquipment equipment;

    public CraftLivingEntity(CraftServer server, EntityType type, Location location, UUID uuid) {
        super(server, type, location, uuid);
        equipment = new CraftEntityEquipment(this, null);
    }
    @Override public void damage(double amount) { damage(amount, null); }
    @Override public void damage(double amount, Entity source) {
        if (isInvulnerable() || isDead()) return;
        // Only lowers health: no EntityDamageEvent fires and health reaching 0 does not kill,
        // unlike CraftBukkit.
        health = Math.max(0, health - amount);
    }
    @Override public double getHealth() { return health; }
    @Override public void setHealth(double health) {
        // The upper bound is a fixed 20, where CraftBukkit uses the entity's maximum health
        // attribute.
        if (health < 0 || health > 20) throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and 20.0");
        this.health = health;
    }
    @Override public double getEyeHeight() { return type == EntityType.PLAYER ? 1.62 : 1.0; }
    @Override public Location getEyeLocation() { Location l = getLocation(); l.add(0, getEyeHeight(), 0); return l; }

    /** Walks along the look direction from the eyes and returns the first block not in transparent (null = air only). */
    @Override public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector dir = eye.getDirection();
        int range = Math.min(Math.max(maxDistance, 1), 120);
        Block last = eye.getBlock();
        for (double d = 0; d <= range; d += 0.05) {
            Block b = eye.getWorld().getBlockAt((int) Math.floor(eye.getX() + dir.getX() * d), (int) Math.floor(eye.getY() + dir.getY() * d), (int) Math.floor(eye.getZ() + dir.getZ() * d));
            last = b;
            boolean see = transparent == null ? b.getType() == Material.AIR : transparent.contains(b.getType());
            if (!see) return b;
        }
        return last;
    }
    @Override public EntityEquipment getEquipment() { return equipment; }
    @Override public boolean getCanPickupItems() { return canPickup; }
    @Override public void setCanPickupItems(boolean pickup) { canPickup = pickup; }
}
