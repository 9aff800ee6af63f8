// Stand-in for net.minecraft.world.item.ItemStack (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only what the VersionUtils call.
package net.minecraft.world.item;

import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    private final org.bukkit.inventory.ItemStack item;
    private NBTTagCompound tag;

    // stand-in wiring: CraftItemStack.asNMSCopy
    public ItemStack(org.bukkit.inventory.ItemStack item) {
        this.item = item == null ? null : item.clone();
    }

    // v1_17_R1: getTag / setTag / getOrCreateTag
    public NBTTagCompound getTag() { return tag; }
    public void setTag(NBTTagCompound tag) { this.tag = tag; }
    public NBTTagCompound getOrCreateTag() { return tag == null ? tag = new NBTTagCompound() : tag; }

    // v1_18_R1 … v1_20_R1 (the 1.21 adapters use the PersistentDataContainer instead):
    // getTag = s (18R1), t (18R2), u (19R1-19R3), v (20R1, 20R2); getOrCreateTag = t (18R1), u (18R2), v (19R1-19R3), w (20R1, 20R2);
    // both read the same tag here (t/u/v create it); setTag = c
    public NBTTagCompound s() { return getTag(); }
    public NBTTagCompound t() { return getOrCreateTag(); }
    public NBTTagCompound u() { return getOrCreateTag(); }
    public NBTTagCompound v() { return getOrCreateTag(); }
    public NBTTagCompound w() { return getOrCreateTag(); }
    public void c(NBTTagCompound tag) { setTag(tag); }

    @Override
    public String toString() {
        return item == null ? "AIR" : item.getAmount() + " " + item.getType();
    }
}
