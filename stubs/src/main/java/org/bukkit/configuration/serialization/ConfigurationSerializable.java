// Stand-in for org.bukkit.configuration.serialization.ConfigurationSerializable (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.configuration.serialization;

import java.util.Map;

/** Objects a configuration can save: serialize() to a map; the class also has static deserialize(Map). */
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
