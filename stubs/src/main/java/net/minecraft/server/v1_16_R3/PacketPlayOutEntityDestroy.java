// Stand-in for net.minecraft.server.v1_16_R3.PacketPlayOutEntityDestroy (CraftBukkit v1_16_R3), only the constructor org.dorrenor.v1_16_R3.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R3;

public class PacketPlayOutEntityDestroy implements Packet<Object> {
    /**
     * Always throws; the real constructor builds a destroy packet for the ids.
     */
    public PacketPlayOutEntityDestroy(int... ids) { throw new UnsupportedOperationException(); }
}
