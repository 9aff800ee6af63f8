// Stand-in for org.bukkit.boss.BarStyle (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.boss;

public enum BarStyle { SOLID, SEGMENTED_6, SEGMENTED_10, SEGMENTED_12, SEGMENTED_20 }
