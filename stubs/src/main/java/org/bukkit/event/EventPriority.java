// Stand-in for org.bukkit.event.EventPriority (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event;

/** Handlers run from LOWEST to MONITOR. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
