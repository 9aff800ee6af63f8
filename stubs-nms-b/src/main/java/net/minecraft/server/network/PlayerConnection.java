// Stand-in for net.minecraft.server.network.PlayerConnection (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), the type of EntityPlayer's connection field; compile-only.
package net.minecraft.server.network;

public class PlayerConnection extends ServerCommonPacketListenerImpl {
}
