// Stand-in for net.minecraft.network.PacketSendListener (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), the type v1_20_R3 passes null for; compile-only.
package net.minecraft.network;

public interface PacketSendListener {
}
