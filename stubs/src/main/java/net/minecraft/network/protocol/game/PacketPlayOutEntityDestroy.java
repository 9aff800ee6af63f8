// Stand-in for net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only the constructor the VersionUtils call.
package net.minecraft.network.protocol.game;

import java.util.Arrays;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutEntityDestroy implements Packet<Object> {
    private final int[] ids;

    public PacketPlayOutEntityDestroy(int... ids) {
        this.ids = ids.clone();
    }

    @Override
    public String toString() {
        return "PacketPlayOutEntityDestroy ids=" + Arrays.toString(ids);
    }
}
