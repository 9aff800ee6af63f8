// Stand-in for net.minecraft.world.entity.projectile.EntityFireworks (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only what the VersionUtils call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;

public class EntityFireworks extends Entity {
    private static final EntityTypes<EntityFireworks> TYPE = new EntityTypes<>("firework_rocket");

    // lifetime in ticks (the VersionUtils set it to 0)
    public int f;

    public EntityFireworks(World world, double x, double y, double z, ItemStack item) {
        // Ignores world, and f stays 0, unlike the real random lifetime.
        super(TYPE, null, "item=" + item);
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
