// Stand-in for net.minecraft.server.v1_13_R1.PlayerConnection (CraftBukkit v1_13_R1), only what org.dorrenor.v1_13_R1.VersionUtils calls; compile-only.
package net.minecraft.server.v1_13_R1;

public class PlayerConnection {
    public void sendPacket(Packet<?> packet) { throw new UnsupportedOperationException(); }
}
