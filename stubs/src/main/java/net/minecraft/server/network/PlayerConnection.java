// Stand-in for net.minecraft.server.network.PlayerConnection (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only what the VersionUtils call.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class PlayerConnection extends ServerCommonPacketListenerImpl {
    // stand-in wiring: made by EntityPlayer
    public PlayerConnection(org.bukkit.entity.Player player) {
        super(player);
    }

    // send: sendPacket (v1_17_R1), a (v1_18_R1 … v1_20_R1)
    public void sendPacket(Packet<?> packet) {
        b(packet);
    }

    public void a(Packet<?> packet) {
        b(packet);
    }
}
