// Stand-in for org.bukkit.plugin.java.JavaPluginLoader (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import org.bukkit.Server;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.PluginDescriptionFile;

/** Loads a plug-in from a jar file or a classes directory. */
public final class JavaPluginLoader {
    private JavaPluginLoader() { }

    public static PluginDescriptionFile readDescription(File source) throws Exception {
        // A classes directory is accepted here, unlike Bukkit, which reads plugin.yml only from a
        // jar.
        if (source.isDirectory()) {
            File yml = new File(source, "plugin.yml");
            if (!yml.isFile()) throw new InvalidDescriptionException("Jar does not contain plugin.yml: " + source);
            try (InputStream in = new java.io.FileInputStream(yml)) { return new PluginDescriptionFile(in); }
        }
        try (JarFile jar = new JarFile(source)) {
            ZipEntry e = jar.getEntry("plugin.yml");
            if (e == null) throw new InvalidDescriptionException("Jar does not contain plugin.yml: " + source);
            try (InputStream in = jar.getInputStream(e)) { return new PluginDescriptionFile(in); }
        }
    }

    /** Creates the class loader (parent: the server's loader) and the main-class instance; does not enable it. */
    public static JavaPlugin load(Server server, File source, PluginDescriptionFile description, File pluginsFolder) throws Exception {
        File dataFolder = new File(pluginsFolder, description.getName());
        if (!dataFolder.exists() && !dataFolder.mkdirs()) throw new IllegalStateException("Cannot create " + dataFolder);
        // A plain URLClassLoader: unlike Bukkit's PluginClassLoader, it cannot find classes of
        // other plug-ins.
        URLClassLoader loader = new URLClassLoader(description.getName(), new URL[] { source.toURI().toURL() }, server.getClass().getClassLoader());
        Class<?> main = Class.forName(description.getMain(), true, loader);
        if (!JavaPlugin.class.isAssignableFrom(main)) throw new InvalidDescriptionException("main class `" + description.getMain() + "' does not extend JavaPlugin");
        JavaPlugin.INIT.set(new JavaPlugin.Init(server, description, dataFolder, source, loader));
        try {
            return (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } finally {
            JavaPlugin.INIT.remove();
        }
    }

    /** Calls onEnable/onDisable through the plug-in's (protected) enabled switch. */
    public static void setEnabled(JavaPlugin plugin, boolean enabled) { plugin.setEnabled(enabled); }
}
