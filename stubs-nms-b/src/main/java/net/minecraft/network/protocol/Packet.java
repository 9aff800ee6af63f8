// Stand-in for net.minecraft.network.protocol.Packet (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), only the type the VersionUtils use; compile-only.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
