// Stand-in for org.bukkit.configuration.file.FileConfiguration (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

/**
 * Saves and loads a whole file as UTF-8 text through saveToString and loadFromString; unlike
 * Bukkit, it has no options() for header, comments or indent.
 */
public abstract class FileConfiguration extends MemorySection {
    public FileConfiguration() { super(); }

    public void save(File file) throws IOException {
        File parent = file.getCanonicalFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
    public void save(String file) throws IOException { save(new File(file)); }
    public abstract String saveToString();

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) { load(r); }
    }
    public void load(String file) throws IOException, InvalidConfigurationException { load(new File(file)); }
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        while ((n = reader.read(buf)) > 0) sb.append(buf, 0, n);
        loadFromString(sb.toString());
    }
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
