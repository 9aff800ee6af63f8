// Stand-in for net.minecraft.server.v1_16_R3.PacketPlayOutEntityMetadata (CraftBukkit v1_16_R3), only the constructor org.dorrenor.v1_16_R3.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R3;

public class PacketPlayOutEntityMetadata implements Packet<Object> {
    /**
     * Always throws; the real constructor builds a packet of the watcher's values.
     */
    public PacketPlayOutEntityMetadata(int id, DataWatcher watcher, boolean all) { throw new UnsupportedOperationException(); }
}
