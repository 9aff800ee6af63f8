// Stand-in for net.minecraft.world.item.ItemStack (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), only what the VersionUtils call (v1_20_R3; getOrCreateTag w, getTag v, setTag c); compile-only.
package net.minecraft.world.item;

import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    public NBTTagCompound w() { throw new UnsupportedOperationException(); }
    public NBTTagCompound v() { throw new UnsupportedOperationException(); }
    public void c(NBTTagCompound tag) { throw new UnsupportedOperationException(); }
}
