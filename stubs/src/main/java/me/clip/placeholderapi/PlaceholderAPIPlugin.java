// Stand-in for the PlaceholderAPI plug-in's main class (me.clip.placeholderapi.PlaceholderAPIPlugin); expansions register through PlaceholderAPI.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
