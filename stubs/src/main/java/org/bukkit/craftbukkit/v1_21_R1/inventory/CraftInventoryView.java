// Stand-in for org.bukkit.craftbukkit.v1_21_R1.inventory.CraftInventoryView (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A player's view: top inventory + the player's own inventory. Raw slots of a container: top first, then storage
 * 9-35, then hotbar 0-8. The default (nothing open) view has the 2x2 crafting grid on top: 0 result, 1-4 grid,
 * 5-8 armor (helmet first), 9-35 storage, 36-44 hotbar, 45 off-hand.
 */
public class CraftInventoryView implements InventoryView {
    private final HumanEntity player;
    private final Inventory top, bottom;
    private final String originalTitle;
    private String title;

    public CraftInventoryView(HumanEntity player, Inventory top, String title) {
        this.player = player; this.top = top; this.bottom = player.getInventory(); this.title = title; this.originalTitle = title;
    }
    private boolean crafting() { return top.getType() == InventoryType.CRAFTING; }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return bottom; }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public InventoryType getType() { return top.getType(); }
    @Override public int countSlots() { return crafting() ? 46 : top.getSize() + 36; }
    @Override public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot == -1 || rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < top.getSize() ? top : bottom;
    }
    @Override public int convertSlot(int raw) {
        if (raw < top.getSize()) return raw;
        if (crafting()) {
            if (raw < 9) return 39 - (raw - 5);
            if (raw < 36) return raw;
            if (raw < 45) return raw - 36;
            return 40;
        }
        int s = raw - top.getSize();
        return s >= 27 ? s - 27 : s + 9;
    }
    @Override public SlotType getSlotType(int raw) {
        if (getInventory(raw) == null) return SlotType.OUTSIDE;
        if (crafting()) {
            if (raw == 0) return SlotType.RESULT;
            if (raw < 5) return SlotType.CRAFTING;
            if (raw < 9) return SlotType.ARMOR;
            return raw >= 36 && raw < 45 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        }
        if (raw < top.getSize()) return SlotType.CONTAINER;
        return convertSlot(raw) < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
    }
    @Override public ItemStack getItem(int slot) {
        Inventory inv = getInventory(slot);
        return inv == null ? null : inv.getItem(convertSlot(slot));
    }
    @Override public void setItem(int slot, ItemStack item) {
        Inventory inv = getInventory(slot);
        if (inv != null) inv.setItem(convertSlot(slot), item);
        else if (item != null) player.getWorld().dropItemNaturally(player.getLocation(), item);
    }
    @Override public void setCursor(ItemStack item) { player.setItemOnCursor(item); }
    @Override public ItemStack getCursor() { return player.getItemOnCursor(); }
    @Override public void close() { player.closeInventory(); }
    @Override public String getTitle() { return title; }
    @Override public String getOriginalTitle() { return originalTitle; }
    /**
     * Only changes the value getTitle returns. In CraftBukkit, setting the title also updates the
     * window the player has open.
     */
    @Override public void setTitle(String title) { this.title = title; }
    @Override public String toString() { return "InventoryView{\"" + title + "\", " + top + "}"; }
}
