// Stand-in for org.bukkit.configuration.file.YamlConfiguration (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** YAML file configuration on snakeyaml; nested maps become MemorySections, "==" maps become serializable objects. */
public class YamlConfiguration extends FileConfiguration {
    /**
     * Converts between the section tree and YAML text with snakeyaml. Saving turns sections and
     * serializable objects into plain maps, and each serializable object gets an "==" alias key.
     * Loading rebuilds sections and deserializes maps that carry that key. Unlike Bukkit, no
     * comments or header survive a load or save.
     */
    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setWidth(Integer.MAX_VALUE);
        dump.setAllowUnicode(true);
        LoaderOptions load = new LoaderOptions();
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        load.setCodePointLimit(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override public String saveToString() {
        Map<String, Object> tree = toYaml(this);
        if (tree.isEmpty()) return "";
        return yaml().dump(tree);
    }
    private static Map<String, Object> toYaml(MemorySection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : section.getValues(false).entrySet()) out.put(e.getKey(), toYamlValue(e.getValue()));
        return out;
    }
    private static Object toYamlValue(Object v) {
        if (v instanceof MemorySection s) return toYaml(s);
        if (v instanceof ConfigurationSerializable cs) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(cs.getClass()));
            for (Map.Entry<String, Object> e : cs.serialize().entrySet()) out.put(e.getKey(), toYamlValue(e.getValue()));
            return out;
        }
        if (v instanceof Map<?, ?> m) {
            Map<Object, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) out.put(e.getKey(), toYamlValue(e.getValue()));
            return out;
        }
        if (v instanceof Iterable<?> it && !(v instanceof Map)) {
            List<Object> out = new ArrayList<>();
            for (Object o : it) out.add(toYamlValue(o));
            return out;
        }
        if (v instanceof Enum<?> en) return en.name();
        return v;
    }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        } catch (ClassCastException e) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (input == null) return;
        if (!(input instanceof Map<?, ?> m)) throw new InvalidConfigurationException("Top level is not a Map.");
        try {
            fill(this, m);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
    }
    private static void fill(MemorySection section, Map<?, ?> input) {
        for (Map.Entry<?, ?> e : input.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object v = fromYaml(e.getValue());
            if (v instanceof Map<?, ?> sub) fill((MemorySection) section.createSection(key), sub);
            else section.set(key, v);
        }
    }
    /** Deserializes "==" maps (inside out) and copies lists and maps. */
    private static Object fromYaml(Object v) {
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) out.put(String.valueOf(e.getKey()), fromYaml(e.getValue()));
            if (out.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
                try {
                    return ConfigurationSerialization.deserializeObject(out);
                } catch (IllegalArgumentException ex) {
                    throw new YAMLException("Could not deserialize object", ex);
                }
            }
            return out;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object o : l) out.add(fromYaml(o));
            return out;
        }
        return v;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (Exception ex) {
            log("Cannot load " + file, ex);
        }
        return config;
    }
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (Exception ex) {
            log("Cannot load configuration from stream", ex);
        }
        return config;
    }
    private static void log(String msg, Exception ex) {
        // Bukkit logs through Bukkit.getLogger() unconditionally; this stub falls back to a plain
        // JDK logger when no server is set.
        if (Bukkit.getServer() != null) Bukkit.getLogger().log(Level.SEVERE, msg, ex);
        else java.util.logging.Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, msg, ex);
    }
}
