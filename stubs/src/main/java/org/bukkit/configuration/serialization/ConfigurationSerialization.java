// Stand-in for org.bukkit.configuration.serialization.ConfigurationSerialization (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** Maps the "==" alias in saved maps to a class and calls its static deserialize(Map). */
public final class ConfigurationSerialization {
    /**
     * Resolves the "==" alias to a class and invokes its static deserialize(Map). Unlike Bukkit,
     * only three classes are preregistered, and an unknown alias falls back to Class.forName. A
     * failed deserialize throws IllegalArgumentException instead of being logged and giving null.
     */
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> ALIASES = new HashMap<>();
    static {
        registerClass(org.bukkit.inventory.ItemStack.class, "org.bukkit.inventory.ItemStack");
        registerClass(org.bukkit.craftbukkit.v1_21_R1.inventory.CraftMetaItem.class, "ItemMeta");
        registerClass(org.bukkit.craftbukkit.v1_21_R1.profile.CraftPlayerProfile.class, "PlayerProfile");
    }
    private ConfigurationSerialization() { }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) { ALIASES.put(alias, clazz); }
    public static String getAlias(Class<?> clazz) {
        for (Map.Entry<String, Class<? extends ConfigurationSerializable>> e : ALIASES.entrySet()) if (e.getValue() == clazz) return e.getKey();
        if (org.bukkit.craftbukkit.v1_21_R1.inventory.CraftMetaItem.class.isAssignableFrom(clazz)) return "ItemMeta";
        return clazz.getName();
    }
    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        Class<? extends ConfigurationSerializable> c = ALIASES.get(alias);
        if (c != null) return c;
        try {
            return Class.forName(alias).asSubclass(ConfigurationSerializable.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias.toString());
        if (clazz == null) throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        try {
            Method m = clazz.getMethod("deserialize", Map.class);
            if (!Modifier.isStatic(m.getModifiers())) throw new IllegalArgumentException("deserialize of " + clazz + " is not static");
            return (ConfigurationSerializable) m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not call method '" + clazz.getName() + ".deserialize' for deserialization", e);
        }
    }
}
