// Stand-in for org.bukkit.entity.LivingEntity (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.entity;

import java.util.Set;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Damageable {
    double getEyeHeight();
    Location getEyeLocation();
    Block getTargetBlock(Set<Material> transparent, int maxDistance);
    EntityEquipment getEquipment();
    boolean getCanPickupItems();
    void setCanPickupItems(boolean pickup);
}
