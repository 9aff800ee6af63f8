// Stand-in for net.minecraft.server.v1_15_R1.World (CraftBukkit v1_15_R1), the type EntityFireworks takes; compile-only.
package net.minecraft.server.v1_15_R1;

public abstract class World {
}
