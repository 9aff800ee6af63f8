// Stand-in for org.bukkit.NamespacedKey (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private final String namespace, key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = check(namespace, "[a-z0-9._-]+", "namespace");
        this.key = check(key, "[a-z0-9/._-]+", "key");
    }
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }
    private static String check(String s, String re, String what) {
        if (s == null || !s.matches(re)) throw new IllegalArgumentException("Invalid " + what + ". Must be " + re + ": " + s);
        return s;
    }
    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }
    /**
     * Spigot's fromString returns null for an invalid key such as "Bad:Key", but this stub throws
     * IllegalArgumentException instead.
     */
    public static NamespacedKey fromString(String s) {
        int i = s.indexOf(':');
        return i < 0 ? minecraft(s) : new NamespacedKey(i == 0 ? MINECRAFT : s.substring(0, i), s.substring(i + 1));
    }
    public String getNamespace() { return namespace; }
    public String getKey() { return key; }
    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
