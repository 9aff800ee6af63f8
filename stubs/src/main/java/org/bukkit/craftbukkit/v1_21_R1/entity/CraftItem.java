// Stand-in for org.bukkit.craftbukkit.v1_21_R1.entity.CraftItem (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped item entity. */
public class CraftItem extends CraftEntity implements Item {
    private ItemStack stack;
    private int pickupDelay = 10;

    public CraftItem(CraftServer server, Location location, ItemStack stack) { super(server, EntityType.ITEM, location, null); this.stack = stack.clone(); }
    @Override public ItemStack getItemStack() { return stack; }
    @Override public void setItemStack(ItemStack s) { stack = s == null ? new ItemStack(org.bukkit.Material.AIR) : s.clone(); }
    @Override public int getPickupDelay() { return pickupDelay; }
    @Override public void setPickupDelay(int delay) { pickupDelay = Math.min(delay, Short.MAX_VALUE); }
    @Override public String getName() { return getCustomName() != null ? getCustomName() : stack.getType().name(); }
}
