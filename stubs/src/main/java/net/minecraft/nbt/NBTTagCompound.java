// Stand-in for net.minecraft.nbt.NBTTagCompound (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only what the VersionUtils call.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class NBTTagCompound {
    /**
     * Holds only string tags, unlike the real compound.
     */
    private final Map<String, String> strings = new HashMap<>();

    // putString: setString (v1_17_R1), a (v1_18_R1+)
    public void setString(String key, String value) {
        strings.put(key, value);
    }

    public void a(String key, String value) {
        setString(key, value);
    }

    // getString: getString (v1_17_R1), l (v1_18_R1+)
    public String getString(String key) {
        return strings.getOrDefault(key, "");
    }

    public String l(String key) {
        return getString(key);
    }
}
