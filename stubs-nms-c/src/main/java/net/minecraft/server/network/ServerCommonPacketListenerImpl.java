// Stand-in for net.minecraft.server.network.ServerCommonPacketListenerImpl (Spigot mappings of v1_21_R4), only what the VersionUtils call; compile-only.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public abstract class ServerCommonPacketListenerImpl {
    public void b(Packet<?> packet) { throw new UnsupportedOperationException(); }
}
