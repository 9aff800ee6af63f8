// Stand-in for net.minecraft.world.entity.EntityTypes (Spigot mappings of v1_21_R4), the type the 1.21 spawn packet takes; compile-only.
package net.minecraft.world.entity;

public class EntityTypes<T extends Entity> {
}
