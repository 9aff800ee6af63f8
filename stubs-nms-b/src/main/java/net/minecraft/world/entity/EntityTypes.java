// Stand-in for net.minecraft.world.entity.EntityTypes (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), the type the 1.21 spawn packet takes; compile-only.
package net.minecraft.world.entity;

public class EntityTypes<T extends Entity> {
}
