// Stand-in for org.bukkit.entity.Entity (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends Nameable, CommandSender {
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    void remove();
    boolean isDead();
    boolean isValid();
    List<Entity> getNearbyEntities(double x, double y, double z);
    Vector getVelocity();
    void setVelocity(Vector velocity);
    boolean isCustomNameVisible();
    void setCustomNameVisible(boolean flag);
    boolean hasGravity();
    void setGravity(boolean gravity);
    boolean isInvulnerable();
    void setInvulnerable(boolean flag);
    boolean isGlowing();
    void setGlowing(boolean flag);
}
