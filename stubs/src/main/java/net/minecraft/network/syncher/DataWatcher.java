// Stand-in for net.minecraft.network.syncher.DataWatcher (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only what the VersionUtils call.
package net.minecraft.network.syncher;

import java.util.List;

public class DataWatcher {
    private final List<?> values;

    // stand-in wiring: the entity's synced values
    public DataWatcher(List<?> values) {
        this.values = List.copyOf(values);
    }

    // packs the values for PacketPlayOutEntityMetadata (v1_19_R2+)
    public List<?> b() {
        return values;
    }
}
