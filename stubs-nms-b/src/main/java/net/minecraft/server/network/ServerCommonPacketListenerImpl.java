// Stand-in for net.minecraft.server.network.ServerCommonPacketListenerImpl (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), only what the VersionUtils call (send: a(Packet, PacketSendListener) in v1_20_R3, b(Packet) later); compile-only.
package net.minecraft.server.network;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;

public abstract class ServerCommonPacketListenerImpl {
    public void a(Packet<?> packet, PacketSendListener listener) { throw new UnsupportedOperationException(); }
    public void b(Packet<?> packet) { throw new UnsupportedOperationException(); }
}
