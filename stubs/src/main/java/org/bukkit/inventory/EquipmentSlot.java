// Stand-in for org.bukkit.inventory.EquipmentSlot (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY }
