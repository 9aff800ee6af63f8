// Stand-in for org.bukkit.plugin.java.JavaPlugin (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

/** Base class of a plug-in's main class. The loader hands the server, description and folders over through INIT. */
public abstract class JavaPlugin implements Plugin {
    record Init(Server server, PluginDescriptionFile description, File dataFolder, File file, URLClassLoader classLoader) { }
    static final ThreadLocal<Init> INIT = new ThreadLocal<>();

    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder, file;
    private final URLClassLoader classLoader;
    private boolean enabled;
    private Logger logger;

    /**
     * Takes its fields from the thread-local that JavaPluginLoader.load sets around construction,
     * unlike Bukkit, which requires the class to be loaded by its PluginClassLoader and throws
     * otherwise.
     */
    public JavaPlugin() {
        Init init = INIT.get();
        if (init == null) throw new IllegalStateException("JavaPlugin requires to be created by the plugin loader");
        server = init.server(); description = init.description(); dataFolder = init.dataFolder(); file = init.file(); classLoader = init.classLoader();
    }

    @Override public final Server getServer() { return server; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final File getDataFolder() { return dataFolder; }
    protected File getFile() { return file; }
    protected final ClassLoader getClassLoader() { return classLoader; }
    @Override public final String getName() { return description.getName(); }
    @Override public final boolean isEnabled() { return enabled; }
    @Override public Logger getLogger() { if (logger == null) logger = new PluginLogger(this); return logger; }

    /** Reads a file from the plug-in's own jar or classes directory (not from the parent class path). */
    @Override public InputStream getResource(String filename) {
        if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
        try {
            // Bukkit's JavaPlugin instead calls getResource on its loader, which consults the
            // parent loader first.
            URL url = classLoader.findResource(filename);
            if (url == null) return null;
            URLConnection c = url.openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(java.util.Locale.ENGLISH);
        PluginCommand command = server.getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) command = server.getPluginCommand(description.getName().toLowerCase(java.util.Locale.ENGLISH) + ":" + alias);
        return command != null && command.getPlugin() == this ? command : null;
    }

    final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }
    @Override public void onLoad() { }
    @Override public void onEnable() { }
    @Override public void onDisable() { }
    @Override public String toString() { return description.getFullName(); }
}
