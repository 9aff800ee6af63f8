// Stand-in for org.bukkit.event.inventory.DragType (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.inventory;

public enum DragType { SINGLE, EVEN }
