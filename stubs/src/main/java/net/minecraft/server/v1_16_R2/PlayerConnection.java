// Stand-in for net.minecraft.server.v1_16_R2.PlayerConnection (CraftBukkit v1_16_R2), only what org.dorrenor.v1_16_R2.VersionUtils calls; compile-only.
package net.minecraft.server.v1_16_R2;

public class PlayerConnection {
    /**
     * Always throws; the real method sends the packet to the player.
     */
    public void sendPacket(Packet<?> packet) { throw new UnsupportedOperationException(); }
}
