// Stand-in for net.minecraft.network.protocol.Packet (Spigot mappings of v1_21_R4), only the type the VersionUtils use; compile-only.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
