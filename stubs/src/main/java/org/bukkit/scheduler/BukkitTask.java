// Stand-in for org.bukkit.scheduler.BukkitTask (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();
    Plugin getOwner();
    boolean isSync();
    boolean isCancelled();
    void cancel();
}
