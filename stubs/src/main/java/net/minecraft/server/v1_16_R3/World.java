// Stand-in for net.minecraft.server.v1_16_R3.World (CraftBukkit v1_16_R3), the type EntityFireworks takes; compile-only.
package net.minecraft.server.v1_16_R3;

public abstract class World {
}
