// Stand-in for org.bukkit.event.inventory.InventoryDragEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final DragType type;
    private final Map<Integer, ItemStack> addedItems;
    private final Set<Integer> containerSlots = new HashSet<>();
    private final ItemStack oldCursor;
    private ItemStack newCursor;

    /**
     * A null old cursor is accepted here and fails only when getOldCursor clones it; Bukkit's
     * constructor rejects it at once.
     */
    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
        super(what);
        this.type = right ? DragType.SINGLE : DragType.EVEN; this.newCursor = newCursor; this.oldCursor = oldCursor; this.addedItems = slots;
        for (Integer slot : slots.keySet()) containerSlots.add(what.convertSlot(slot));
    }
    public Map<Integer, ItemStack> getNewItems() { return Collections.unmodifiableMap(addedItems); }
    public Set<Integer> getRawSlots() { return Collections.unmodifiableSet(addedItems.keySet()); }
    public Set<Integer> getInventorySlots() { return Collections.unmodifiableSet(containerSlots); }
    public ItemStack getCursor() { return newCursor; }
    public void setCursor(ItemStack newCursor) { this.newCursor = newCursor; }
    public ItemStack getOldCursor() { return oldCursor.clone(); }
    public DragType getType() { return type; }
}
