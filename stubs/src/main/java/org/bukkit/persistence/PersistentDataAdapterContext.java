// Stand-in for org.bukkit.persistence.PersistentDataAdapterContext (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
