// Stand-in for org.bukkit.boss.BarColor (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.boss;

public enum BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
