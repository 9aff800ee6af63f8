// Stand-in for net.minecraft.server.v1_16_R3.NBTTagCompound (CraftBukkit v1_16_R3), only what org.dorrenor.v1_16_R3.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R3;

public class NBTTagCompound {
    /**
     * Both throw; the real methods store and read string entries.
     */
    public void setString(String key, String value) { throw new UnsupportedOperationException(); }
    public String getString(String key) { throw new UnsupportedOperationException(); }
}
