// Stand-in for net.minecraft.nbt.NBTTagCompound (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), only what the VersionUtils call; compile-only.
package net.minecraft.nbt;

public class NBTTagCompound {
    public void a(String key, String value) { throw new UnsupportedOperationException(); }
    public String l(String key) { throw new UnsupportedOperationException(); }
}
