// Stand-in for org.bukkit.event.Listener (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event;

public interface Listener { }
