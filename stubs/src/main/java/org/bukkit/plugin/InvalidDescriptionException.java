// Stand-in for org.bukkit.plugin.InvalidDescriptionException (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) { super(message); }
    public InvalidDescriptionException(String message, Throwable cause) { super(message, cause); }
}
