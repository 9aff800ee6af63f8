// Stand-in for org.bukkit.inventory.EntityEquipment (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.inventory;

import org.bukkit.entity.Entity;

public interface EntityEquipment {
    void setItem(EquipmentSlot slot, ItemStack item);
    ItemStack getItem(EquipmentSlot slot);
    Entity getHolder();
    /**
     * Default methods here route through getItem/setItem, so overriding those two changes every
     * accessor; in Bukkit each accessor is abstract.
     */
    default ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    default void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    default ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
    default void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }
    default ItemStack getHelmet() { return getItem(EquipmentSlot.HEAD); }
    default void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
    default ItemStack getChestplate() { return getItem(EquipmentSlot.CHEST); }
    default void setChestplate(ItemStack item) { setItem(EquipmentSlot.CHEST, item); }
    default ItemStack getLeggings() { return getItem(EquipmentSlot.LEGS); }
    default void setLeggings(ItemStack item) { setItem(EquipmentSlot.LEGS, item); }
    default ItemStack getBoots() { return getItem(EquipmentSlot.FEET); }
    default void setBoots(ItemStack item) { setItem(EquipmentSlot.FEET, item); }
}
