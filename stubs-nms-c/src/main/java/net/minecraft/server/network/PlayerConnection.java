// Stand-in for net.minecraft.server.network.PlayerConnection (Spigot mappings of v1_21_R4), the type of EntityPlayer's connection field; compile-only.
package net.minecraft.server.network;

public class PlayerConnection extends ServerCommonPacketListenerImpl {
}
