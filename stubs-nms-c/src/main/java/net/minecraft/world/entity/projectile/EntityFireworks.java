// Stand-in for net.minecraft.world.entity.projectile.EntityFireworks (Spigot mappings of v1_21_R4), only what the VersionUtils call; compile-only.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;

public class EntityFireworks extends Entity {
    public int h;   // lifetime

    public EntityFireworks(World world, double x, double y, double z, ItemStack item) { throw new UnsupportedOperationException(); }
}
