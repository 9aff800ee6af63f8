// Stand-in for org.bukkit.plugin.ServicePriority (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
