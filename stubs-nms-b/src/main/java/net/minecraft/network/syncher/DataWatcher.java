// Stand-in for net.minecraft.network.syncher.DataWatcher (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), only what the VersionUtils call; compile-only.
package net.minecraft.network.syncher;

public class DataWatcher {
    public java.util.List<?> b() { throw new UnsupportedOperationException(); }
}
