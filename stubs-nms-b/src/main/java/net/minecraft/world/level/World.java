// Stand-in for net.minecraft.world.level.World (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), the type EntityFireworks takes; compile-only.
package net.minecraft.world.level;

public abstract class World {
}
