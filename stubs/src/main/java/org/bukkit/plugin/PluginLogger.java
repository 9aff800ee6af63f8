// Stand-in for org.bukkit.plugin.PluginLogger (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** A plug-in's logger: prefixes "[Name] " and hands the record to the server's logger. */
public class PluginLogger extends Logger {
    private final String prefix;
    public PluginLogger(Plugin plugin) {
        super(plugin.getClass().getCanonicalName(), null);
        // Always uses the name; Spigot uses the plugin.yml prefix when set.
        prefix = "[" + plugin.getDescription().getName() + "] ";
        setParent(plugin.getServer().getLogger());
        setLevel(Level.ALL);
    }
    @Override public void log(LogRecord record) {
        record.setMessage(prefix + record.getMessage());
        super.log(record);
    }
}
