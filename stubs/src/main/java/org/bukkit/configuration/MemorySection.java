// Stand-in for org.bukkit.configuration.MemorySection (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section of a configuration: an ordered map whose nested sections are MemorySections; paths are dotted. */
public class MemorySection implements ConfigurationSection {
    /**
     * Keeps a tree of values in an insertion-ordered map, with nested sections stored as
     * MemorySection values and paths always split on '.'; Bukkit instead reads the separator from
     * the root's options. There are no default values and no comments, so contains and isSet give
     * the same answer here.
     */
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root, parent;
    private final String path, fullPath;

    /** Root section (a configuration). */
    protected MemorySection() { root = this; parent = null; path = ""; fullPath = ""; }
    protected MemorySection(ConfigurationSection parent, String path) {
        this.parent = parent; this.path = path; this.root = parent.getRoot();
        this.fullPath = parent.getCurrentPath().isEmpty() ? path : parent.getCurrentPath() + "." + path;
    }

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        collect(this, "", deep, result, null);
        return result;
    }
    @Override public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        collect(this, "", deep, null, result);
        return result;
    }
    private static void collect(MemorySection s, String prefix, boolean deep, Set<String> keys, Map<String, Object> values) {
        for (Map.Entry<String, Object> e : s.map.entrySet()) {
            String k = prefix + e.getKey();
            if (keys != null) keys.add(k);
            if (values != null) values.put(k, e.getValue());
            if (deep && e.getValue() instanceof MemorySection sub) collect(sub, k + ".", true, keys, values);
        }
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isSet(String path) { return get(path) != null; }
    @Override public String getCurrentPath() { return fullPath; }
    @Override public String getName() { return path; }
    @Override public ConfigurationSection getRoot() { return root; }
    @Override public ConfigurationSection getParent() { return parent; }

    @Override public Object get(String path) { return get(path, null); }
    @Override public Object get(String path, Object def) {
        if (path == null) throw new IllegalArgumentException("Path cannot be null");
        if (path.isEmpty()) return this;
        MemorySection section = this;
        int start = 0, dot;
        // Walks one map level per dot, so for "a.b.c" it looks up "a", then "b", and reads "c"
        // from the last section.
        while ((dot = path.indexOf('.', start)) != -1) {
            Object next = section.map.get(path.substring(start, dot));
            if (!(next instanceof MemorySection ms)) return def;
            section = ms;
            start = dot + 1;
        }
        Object v = section.map.get(path.substring(start));
        return v == null ? def : v;
    }

    /** null removes the value; missing parent sections are created. */
    @Override public void set(String path, Object value) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Cannot set to an empty path");
        MemorySection section = this;
        int start = 0, dot;
        while ((dot = path.indexOf('.', start)) != -1) {
            String node = path.substring(start, dot);
            Object next = section.map.get(node);
            if (!(next instanceof MemorySection ms)) {
                if (value == null) return;
                section = (MemorySection) section.createSection(node);
            } else {
                section = ms;
            }
            start = dot + 1;
        }
        String key = path.substring(start);
        if (value == null) section.map.remove(key); else section.map.put(key, value);
    }

    @Override public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        MemorySection owner = this;
        if (dot >= 0) {
            Object o = get(path.substring(0, dot));
            owner = o instanceof MemorySection ms ? ms : (MemorySection) createSection(path.substring(0, dot));
        }
        String key = path.substring(dot + 1);
        MemorySection result = new MemorySection(owner, key);
        owner.map.put(key, result);
        return result;
    }
    @Override public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> m) section.createSection(e.getKey().toString(), m);
            else section.set(e.getKey().toString(), e.getValue());
        }
        return section;
    }

    @Override public String getString(String path) { return getString(path, null); }
    @Override public String getString(String path, String def) { Object v = get(path, def); return v != null ? v.toString() : def; }
    @Override public boolean isString(String path) { return get(path) instanceof String; }
    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public boolean isInt(String path) { return get(path) instanceof Integer; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0); }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    @Override public long getLong(String path) { return getLong(path, 0); }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    @Override public List<?> getList(String path) { return getList(path, null); }
    @Override public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> l ? l : def; }
    @Override public boolean isList(String path) { return get(path) instanceof List; }

    /** Strings and primitive wrappers of the list as strings; empty list when missing. */
    @Override public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
        return result;
    }
    @Override public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        // Unlike Bukkit, which turns a Character element into its char code, this loop drops
        // Character elements.
        for (Object o : list) {
            if (o instanceof Number n) result.add(n.intValue());
            else if (o instanceof String s) try { result.add(Integer.valueOf(s)); } catch (NumberFormatException ignored) { }
        }
        return result;
    }
    @Override public List<Double> getDoubleList(String path) {
        List<Double> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        // Character elements are dropped here too, whereas Bukkit converts them to the double of
        // their char code.
        for (Object o : list) {
            if (o instanceof Number n) result.add(n.doubleValue());
            else if (o instanceof String s) try { result.add(Double.valueOf(s)); } catch (NumberFormatException ignored) { }
        }
        return result;
    }
    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }
    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
