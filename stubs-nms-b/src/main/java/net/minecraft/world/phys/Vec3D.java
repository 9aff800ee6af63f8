// Stand-in for net.minecraft.world.phys.Vec3D (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), the velocity the 1.21 spawn packet takes; compile-only.
package net.minecraft.world.phys;

public class Vec3D {
}
