// Stand-in for net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy (CraftBukkit v1_12_R1), only the constructor org.dorrenor.v1_12_R1.VersionUtils calls; compile-only.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutEntityDestroy implements Packet<Object> {
    public PacketPlayOutEntityDestroy(int... ids) { throw new UnsupportedOperationException(); }
}
