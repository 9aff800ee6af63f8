// Stand-in for org.bukkit.plugin.IllegalPluginAccessException (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String msg) { super(msg); }
}
