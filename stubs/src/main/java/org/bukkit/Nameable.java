// Stand-in for org.bukkit.Nameable (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit;

public interface Nameable {
    String getCustomName();
    void setCustomName(String name);
}
