// Stand-in for org.bukkit.event.Cancellable (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
