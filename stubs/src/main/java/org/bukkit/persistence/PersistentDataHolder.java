// Stand-in for org.bukkit.persistence.PersistentDataHolder (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
