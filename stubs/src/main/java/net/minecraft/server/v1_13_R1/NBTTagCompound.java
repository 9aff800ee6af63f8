// Stand-in for net.minecraft.server.v1_13_R1.NBTTagCompound (CraftBukkit v1_13_R1), only what org.dorrenor.v1_13_R1.VersionUtils calls; compile-only.
package net.minecraft.server.v1_13_R1;

public class NBTTagCompound {
    public void setString(String key, String value) { throw new UnsupportedOperationException(); }
    public String getString(String key) { throw new UnsupportedOperationException(); }
}
