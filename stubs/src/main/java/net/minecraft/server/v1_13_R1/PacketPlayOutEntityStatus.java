// Stand-in for net.minecraft.server.v1_13_R1.PacketPlayOutEntityStatus (CraftBukkit v1_13_R1), only the constructor org.dorrenor.v1_13_R1.VersionUtils calls; compile-only.
package net.minecraft.server.v1_13_R1;

public class PacketPlayOutEntityStatus implements Packet<Object> {
    public PacketPlayOutEntityStatus(Entity entity, byte status) { throw new UnsupportedOperationException(); }
}
