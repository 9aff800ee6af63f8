// Stand-in for net.minecraft.network.protocol.game.PacketPlayOutEntityStatus (Spigot mappings of v1_21_R4), only the constructor the VersionUtils call; compile-only.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutEntityStatus implements Packet<Object> {
    public PacketPlayOutEntityStatus(Entity entity, byte status) { throw new UnsupportedOperationException(); }
}
