// Stand-in for net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy (Spigot mappings of v1_21_R4), only the constructor the VersionUtils call; compile-only.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutEntityDestroy implements Packet<Object> {
    public PacketPlayOutEntityDestroy(int... ids) { throw new UnsupportedOperationException(); }
}
