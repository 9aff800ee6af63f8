// Stand-in for org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity, the type net.minecraft.server.v1_12_R1.Entity.getBukkitEntity() returns; compile-only.
package org.bukkit.craftbukkit.v1_12_R1.entity;

/**
 * Empty here; CraftBukkit's CraftEntity implements Entity.
 */
public abstract class CraftEntity {
}
