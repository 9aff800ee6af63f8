// Stand-in for org.bukkit.craftbukkit.v1_21_R1.inventory.CraftInventoryPlayer (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.inventory;

import java.util.Arrays;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 41 slots: 0-8 hotbar, 9-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off-hand. */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private int heldSlot;

    public CraftInventoryPlayer(HumanEntity owner) { super(InventoryType.PLAYER, 41, "Player", owner); }
    @Override protected int storageSize() { return 36; }

    private ItemStack orAir(int slot) { ItemStack s = getItem(slot); return s == null ? new ItemStack(Material.AIR, 0) : s; }
    @Override public ItemStack[] getArmorContents() { return Arrays.copyOfRange(getContents(), 36, 40); }
    @Override public void setArmorContents(ItemStack[] a) { for (int i = 0; i < 4; i++) setItem(36 + i, a != null && i < a.length ? a[i] : null); }
    @Override public ItemStack getHelmet() { return getItem(39); }
    @Override public void setHelmet(ItemStack item) { setItem(39, item); }
    @Override public ItemStack getChestplate() { return getItem(38); }
    @Override public void setChestplate(ItemStack item) { setItem(38, item); }
    @Override public ItemStack getLeggings() { return getItem(37); }
    @Override public void setLeggings(ItemStack item) { setItem(37, item); }
    @Override public ItemStack getBoots() { return getItem(36); }
    @Override public void setBoots(ItemStack item) { setItem(36, item); }
    private int slotOf(EquipmentSlot slot) {
        switch (slot) {
            case HAND: return heldSlot;
            case OFF_HAND: return 40;
            case FEET: return 36;
            case LEGS: return 37;
            case CHEST: return 38;
            case HEAD: return 39;
            default: throw new IllegalArgumentException("Not implemented. This is a bug");
        }
    }
    @Override public void setItem(EquipmentSlot slot, ItemStack item) { setItem(slotOf(slot), item); }
    @Override public ItemStack getItem(EquipmentSlot slot) { return orAir(slotOf(slot)); }
    @Override public ItemStack getItemInMainHand() { return orAir(heldSlot); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    @Override public ItemStack getItemInOffHand() { return orAir(40); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    @Override public int getHeldItemSlot() { return heldSlot; }
    /**
     * Only stores the index. CraftBukkit also sends the player's client the new held slot.
     */
    @Override public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot (" + slot + ") is not between 0 and 8 inclusive");
        heldSlot = slot;
    }
    @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
}
