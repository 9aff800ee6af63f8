// Stand-in for net.minecraft.server.network.ServerCommonPacketListenerImpl (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only what the VersionUtils call.
package net.minecraft.server.network;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_21_R1.CraftServer;

public abstract class ServerCommonPacketListenerImpl {
    private final org.bukkit.entity.Player player;

    protected ServerCommonPacketListenerImpl(org.bukkit.entity.Player player) {
        this.player = player;
    }

    // send: a(Packet, PacketSendListener) (v1_20_R2), b(Packet) (v1_21_R1); the stand-in server prints it for that player
    public void a(Packet<?> packet, PacketSendListener listener) {
        // Ignores listener; the real one reports sends to it.
        b(packet);
    }

    public void b(Packet<?> packet) {
        String line = "[" + player.getName() + "] packet " + packet;
        if (Bukkit.getServer() instanceof CraftServer server) server.out(line); else System.out.println(line);
    }
}
