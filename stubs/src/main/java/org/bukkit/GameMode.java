// Stand-in for org.bukkit.GameMode (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit;

public enum GameMode { CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR }
