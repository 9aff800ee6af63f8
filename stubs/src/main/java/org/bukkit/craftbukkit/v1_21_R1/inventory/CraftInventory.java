// Stand-in for org.bukkit.craftbukkit.v1_21_R1.inventory.CraftInventory (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A plain inventory. setItem stores a copy; getItem returns the stored stack itself (a live "mirror", as CraftBukkit
 * does), or null when the slot is empty (AIR or amount <= 0).
 */
public class CraftInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;
    private final String title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public CraftInventory(InventoryType type, int size, String title, InventoryHolder holder) {
        // Unlike CraftBukkit, which builds the container from the server's own inventory, this
        // stub keeps its slots in a plain array with an optional title.
        this.type = type; this.items = new ItemStack[size]; this.title = title == null ? type.getDefaultTitle() : title; this.holder = holder;
    }
    public String getTitle() { return title; }
    static boolean empty(ItemStack s) { return s == null || s.getType() == Material.AIR || s.getAmount() <= 0; }

    /** The slots addItem, first, contains ... work on. */
    protected int storageSize() { return items.length; }

    @Override public int getSize() { return items.length; }
    @Override public int getMaxStackSize() { return 64; }
    @Override public ItemStack getItem(int index) { ItemStack s = items[index]; return empty(s) ? null : s; }
    @Override public void setItem(int index, ItemStack item) { items[index] = empty(item) ? null : item.clone(); }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            if (item == null) throw new IllegalArgumentException("Item cannot be null");
            int toAdd = item.getAmount();
            int max = Math.min(getMaxStackSize(), item.getMaxStackSize());
            while (toAdd > 0) {
                int slot = firstPartial(item, max);
                if (slot >= 0) {
                    ItemStack partial = items[slot];
                    int moved = Math.min(toAdd, max - partial.getAmount());
                    partial.setAmount(partial.getAmount() + moved);
                    toAdd -= moved;
                    continue;
                }
                slot = firstEmpty();
                if (slot < 0) {
                    ItemStack left = item.clone();
                    left.setAmount(toAdd);
                    leftover.put(i, left);
                    break;
                }
                ItemStack placed = item.clone();
                placed.setAmount(Math.min(toAdd, max));
                items[slot] = placed;
                toAdd -= placed.getAmount();
            }
        }
        return leftover;
    }
    private int firstPartial(ItemStack item, int max) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack s = items[i];
            if (!empty(s) && s.getAmount() < max && s.isSimilar(item)) return i;
        }
        return -1;
    }

    @Override public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            int toDelete = item.getAmount();
            for (int slot = 0; slot < storageSize() && toDelete > 0; slot++) {
                ItemStack s = items[slot];
                if (empty(s) || !s.isSimilar(item)) continue;
                int take = Math.min(toDelete, s.getAmount());
                s.setAmount(s.getAmount() - take);
                if (s.getAmount() <= 0) items[slot] = null;
                toDelete -= take;
            }
            if (toDelete > 0) {
                ItemStack left = item.clone();
                left.setAmount(toDelete);
                leftover.put(i, left);
            }
        }
        return leftover;
    }

    @Override public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) out[i] = getItem(i);
        return out;
    }
    @Override public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), storageSize()); }
    @Override public void setStorageContents(ItemStack[] contents) {
        if (contents.length > storageSize()) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + storageSize() + " or less");
        for (int i = 0; i < storageSize(); i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override public boolean contains(Material material) { return first(material) >= 0; }
    @Override public boolean contains(ItemStack item) { return first(item) >= 0; }
    @Override public boolean contains(Material material, int amount) {
        if (amount <= 0) return true;
        for (int i = 0; i < storageSize(); i++) if (!empty(items[i]) && items[i].getType() == material && (amount -= items[i].getAmount()) <= 0) return true;
        return false;
    }
    @Override public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) return false;
        if (amount <= 0) return true;
        for (int i = 0; i < storageSize(); i++) if (item.isSimilar(items[i]) && (amount -= items[i].getAmount()) <= 0) return true;
        return false;
    }
    @Override public int first(Material material) {
        for (int i = 0; i < storageSize(); i++) if (!empty(items[i]) && items[i].getType() == material) return i;
        return -1;
    }
    /** First slot whose stack equals the item exactly (amount included). */
    @Override public int first(ItemStack item) {
        if (item == null) return -1;
        for (int i = 0; i < storageSize(); i++) if (!empty(items[i]) && item.equals(items[i])) return i;
        return -1;
    }
    @Override public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (empty(items[i])) return i;
        return -1;
    }
    @Override public boolean isEmpty() {
        for (ItemStack s : items) if (!empty(s)) return false;
        return true;
    }
    @Override public void remove(Material material) {
        for (int i = 0; i < storageSize(); i++) if (!empty(items[i]) && items[i].getType() == material) items[i] = null;
    }
    @Override public void remove(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) if (!empty(items[i]) && items[i].equals(item)) items[i] = null;
    }
    @Override public void clear(int index) { items[index] = null; }
    @Override public void clear() { Arrays.fill(items, null); }
    /** The live list of players looking at this inventory. */
    @Override public List<HumanEntity> getViewers() { return viewers; }
    @Override public InventoryType getType() { return type; }
    @Override public InventoryHolder getHolder() { return holder; }
    /**
     * Walks a snapshot array of the slots taken when the call is made, and remove() is not
     * supported. CraftBukkit's iterator reads the live slots as it goes and can set them.
     */
    @Override public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }
    @Override public String toString() { return "CraftInventory{" + type + ", " + items.length + " slots, \"" + title + "\"}"; }
}
