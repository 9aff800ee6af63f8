// Stand-in for net.minecraft.network.PacketSendListener (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server); v1_20_R2 passes null for it.
package net.minecraft.network;

public interface PacketSendListener {
}
