// Stand-in for net.minecraft.server.v1_16_R2.PacketPlayOutEntityStatus (CraftBukkit v1_16_R2), only the constructor org.dorrenor.v1_16_R2.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R2;

public class PacketPlayOutEntityStatus implements Packet<Object> {
    /**
     * Always throws; the real constructor builds a packet with the status byte.
     */
    public PacketPlayOutEntityStatus(Entity entity, byte status) { throw new UnsupportedOperationException(); }
}
