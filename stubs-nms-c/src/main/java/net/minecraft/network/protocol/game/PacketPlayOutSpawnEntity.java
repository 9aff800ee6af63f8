// Stand-in for net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity (Spigot mappings of v1_21_R4), only the constructors the VersionUtils call; compile-only.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

public class PacketPlayOutSpawnEntity implements Packet<Object> {
    // id, UUID, x, y, z, pitch, yaw, type, data, velocity, head yaw
    public PacketPlayOutSpawnEntity(int id, UUID uuid, double x, double y, double z, float pitch, float yaw,
                                    EntityTypes<?> type, int data, Vec3D velocity, double headYaw) { throw new UnsupportedOperationException(); }
}
