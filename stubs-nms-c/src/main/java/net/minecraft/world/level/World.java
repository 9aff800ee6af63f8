// Stand-in for net.minecraft.world.level.World (Spigot mappings of v1_21_R4), the type EntityFireworks takes; compile-only.
package net.minecraft.world.level;

public abstract class World {
}
