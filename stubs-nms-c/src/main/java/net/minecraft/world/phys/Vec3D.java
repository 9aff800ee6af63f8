// Stand-in for net.minecraft.world.phys.Vec3D (Spigot mappings of v1_21_R4), the velocity the 1.21 spawn packet takes; compile-only.
package net.minecraft.world.phys;

public class Vec3D {
}
