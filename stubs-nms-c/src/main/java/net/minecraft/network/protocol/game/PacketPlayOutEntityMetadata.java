// Stand-in for net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata (Spigot mappings of v1_21_R4), only the constructor the VersionUtils call; compile-only.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutEntityMetadata implements Packet<Object> {
    public PacketPlayOutEntityMetadata(int id, java.util.List<?> values) { throw new UnsupportedOperationException(); }
}
