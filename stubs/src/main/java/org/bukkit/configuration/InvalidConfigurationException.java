// Stand-in for org.bukkit.configuration.InvalidConfigurationException (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg) { super(msg); }
    public InvalidConfigurationException(Throwable cause) { super(cause); }
}
