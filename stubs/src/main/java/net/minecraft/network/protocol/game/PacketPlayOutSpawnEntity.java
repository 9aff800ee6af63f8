// Stand-in for net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only the constructors the VersionUtils call.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

public class PacketPlayOutSpawnEntity implements Packet<Object> {
    private final String text;

    // v1_17_R1 … v1_20_R2
    public PacketPlayOutSpawnEntity(Entity entity) {
        text = "PacketPlayOutSpawnEntity " + entity;
    }

    // v1_21_R1: id, UUID, x, y, z, pitch, yaw, type, data, velocity, head yaw
    public PacketPlayOutSpawnEntity(int id, UUID uuid, double x, double y, double z, float pitch, float yaw,
                                    EntityTypes<?> type, int data, Vec3D velocity, double headYaw) {
        text = "PacketPlayOutSpawnEntity " + type + " id=" + id + " uuid=" + uuid + " at " + x + "," + y + "," + z
                + " pitch=" + pitch + " yaw=" + yaw + " data=" + data + " velocity=" + velocity + " headYaw=" + headYaw;
    }

    @Override
    public String toString() {
        return text;
    }
}
