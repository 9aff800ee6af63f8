// Stand-in for net.minecraft.server.v1_16_R2.ItemStack (CraftBukkit v1_16_R2), only what org.dorrenor.v1_16_R2.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R2;

public final class ItemStack {
    /**
     * All three throw; the real methods read, set or create the NBT tag.
     */
    public NBTTagCompound getTag() { throw new UnsupportedOperationException(); }
    public void setTag(NBTTagCompound tag) { throw new UnsupportedOperationException(); }
    public NBTTagCompound getOrCreateTag() { throw new UnsupportedOperationException(); }
}
