// Stand-in for org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity, the type net.minecraft.server.v1_16_R2.Entity.getBukkitEntity() returns; compile-only.
package org.bukkit.craftbukkit.v1_16_R2.entity;

/**
 * Empty here; CraftBukkit's CraftEntity implements Entity.
 */
public abstract class CraftEntity {
}
