// Stand-in for net.minecraft.network.protocol.game.PacketPlayOutEntityStatus (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only the constructor the VersionUtils call.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutEntityStatus implements Packet<Object> {
    private final int id;
    private final byte status;

    public PacketPlayOutEntityStatus(Entity entity, byte status) {
        this.id = entity.getId();
        this.status = status;
    }

    @Override
    public String toString() {
        return "PacketPlayOutEntityStatus id=" + id + " status=" + status;
    }
}
