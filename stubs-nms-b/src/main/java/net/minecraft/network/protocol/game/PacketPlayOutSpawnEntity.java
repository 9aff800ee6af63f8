// Stand-in for net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), only the constructors the VersionUtils call; compile-only.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

public class PacketPlayOutSpawnEntity implements Packet<Object> {
    public PacketPlayOutSpawnEntity(Entity entity) { throw new UnsupportedOperationException(); }   // v1_20_R3, v1_20_R4

    // id, UUID, x, y, z, pitch, yaw, type, data, velocity, head yaw
    public PacketPlayOutSpawnEntity(int id, UUID uuid, double x, double y, double z, float pitch, float yaw,
                                    EntityTypes<?> type, int data, Vec3D velocity, double headYaw) { throw new UnsupportedOperationException(); }
}
