// Stand-in for org.bukkit.craftbukkit.v1_21_R1.inventory.CraftEntityEquipment (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.inventory;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Equipment slots of a mob or armor stand; for a player it is the player's inventory. getItem returns a copy (AIR when empty). */
public class CraftEntityEquipment implements EntityEquipment {
    private final Entity holder;
    private final PlayerInventory inventory;
    private final Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);

    public CraftEntityEquipment(Entity holder, PlayerInventory inventory) { this.holder = holder; this.inventory = inventory; }
    @Override public void setItem(EquipmentSlot slot, ItemStack item) {
        if (inventory != null) { inventory.setItem(slot, item); return; }
        if (item == null || item.getType() == Material.AIR) slots.remove(slot); else slots.put(slot, item.clone());
    }
    @Override public ItemStack getItem(EquipmentSlot slot) {
        if (inventory != null) return inventory.getItem(slot).clone();
        ItemStack s = slots.get(slot);
        return s == null ? new ItemStack(Material.AIR) : s.clone();
    }
    @Override public Entity getHolder() { return holder; }
}
