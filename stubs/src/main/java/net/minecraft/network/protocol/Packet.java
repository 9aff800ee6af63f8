// Stand-in for net.minecraft.network.protocol.Packet (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only what the VersionUtils use.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
