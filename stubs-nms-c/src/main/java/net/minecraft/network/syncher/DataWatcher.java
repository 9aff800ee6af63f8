// Stand-in for net.minecraft.network.syncher.DataWatcher (Spigot mappings of v1_21_R4), only what the VersionUtils call; compile-only.
package net.minecraft.network.syncher;

public class DataWatcher {
    public java.util.List<?> b() { throw new UnsupportedOperationException(); }
}
