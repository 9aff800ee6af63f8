// Stand-in for net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only the constructors the VersionUtils call.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.DataWatcher;

public class PacketPlayOutEntityMetadata implements Packet<Object> {
    private final int id;
    private final List<?> values;

    // v1_17_R1 … v1_19_R1
    public PacketPlayOutEntityMetadata(int id, DataWatcher watcher, boolean all) {
        // Ignores all: always every value, not only changed ones.
        this(id, watcher.b());
    }

    // v1_19_R2 … v1_21_R1 (DataWatcher.b() packs the values)
    public PacketPlayOutEntityMetadata(int id, List<?> values) {
        this.id = id;
        this.values = values;
    }

    @Override
    public String toString() {
        return "PacketPlayOutEntityMetadata id=" + id + " " + values;
    }
}
