// Stand-in for org.bukkit.entity.EntityType (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND, ITEM, PLAYER, FIREWORK_ROCKET, ITEM_DISPLAY, BLOCK_DISPLAY, TEXT_DISPLAY, ITEM_FRAME, EXPERIENCE_ORB,
    ZOMBIE, SKELETON, CREEPER, VILLAGER, HORSE, PIG, COW, SHEEP, CHICKEN, LIGHTNING_BOLT, UNKNOWN;
    public boolean isAlive() { return this != ITEM && this != FIREWORK_ROCKET && this != ITEM_DISPLAY && this != BLOCK_DISPLAY && this != TEXT_DISPLAY && this != ITEM_FRAME && this != EXPERIENCE_ORB && this != LIGHTNING_BOLT && this != UNKNOWN; }
}
