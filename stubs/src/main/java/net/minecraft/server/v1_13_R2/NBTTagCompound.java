// Stand-in for net.minecraft.server.v1_13_R2.NBTTagCompound (CraftBukkit v1_13_R2), only what org.dorrenor.v1_13_R2.VersionUtils calls; compile-only.
package net.minecraft.server.v1_13_R2;

public class NBTTagCompound {
    public void setString(String key, String value) { throw new UnsupportedOperationException(); }
    public String getString(String key) { throw new UnsupportedOperationException(); }
}
