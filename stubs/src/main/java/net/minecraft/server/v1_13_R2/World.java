// Stand-in for net.minecraft.server.v1_13_R2.World (CraftBukkit v1_13_R2), the type EntityFireworks takes; compile-only.
package net.minecraft.server.v1_13_R2;

public abstract class World {
}
