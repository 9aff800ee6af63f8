// Stand-in for org.bukkit.craftbukkit.v1_21_R1.persistence.CraftPersistentDataContainer (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.persistence;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Key -> primitive value (String, numbers, arrays). */
public final class CraftPersistentDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Null key or value throws NullPointerException here and a null type fails only at
        // type.toPrimitive, whereas CraftBukkit checks all three and throws
        // IllegalArgumentException.
        Objects.requireNonNull(key, "The NamespacedKey key cannot be null");
        Objects.requireNonNull(value, "The provided value cannot be null");
        values.put(key, type.toPrimitive(value, this));
    }
    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return v != null && type.getPrimitiveType().isInstance(v);
    }
    @Override public boolean has(NamespacedKey key) { return values.containsKey(key); }
    /**
     * A null key just gives null here, since the map lookup allows it; CraftBukkit rejects a null
     * key or type with IllegalArgumentException.
     */
    @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v))
            throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName() + ") cannot store " + type.getPrimitiveType().getSimpleName());
        return type.fromPrimitive(type.getPrimitiveType().cast(v), this);
    }
    @Override public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C v = get(key, type);
        return v != null ? v : defaultValue;
    }
    @Override public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(values.keySet()); }
    @Override public void remove(NamespacedKey key) { values.remove(key); }
    @Override public boolean isEmpty() { return values.isEmpty(); }
    @Override public PersistentDataAdapterContext getAdapterContext() { return this; }
    @Override public PersistentDataContainer newPersistentDataContainer() { return new CraftPersistentDataContainer(); }

    public CraftPersistentDataContainer copy() {
        CraftPersistentDataContainer c = new CraftPersistentDataContainer();
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) c.values.put(e.getKey(), copyValue(e.getValue()));
        return c;
    }
    private static Object copyValue(Object v) {
        if (v instanceof byte[] b) return b.clone();
        if (v instanceof int[] i) return i.clone();
        if (v instanceof long[] l) return l.clone();
        return v;
    }
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) m.put(e.getKey().toString(), e.getValue());
        return m;
    }
    public void read(Map<?, ?> m) {
        for (Map.Entry<?, ?> e : m.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List<?> l) v = l.stream().mapToInt(o -> ((Number) o).intValue()).toArray();
            values.put(NamespacedKey.fromString(e.getKey().toString()), v);
        }
    }
    @Override public boolean equals(Object o) {
        if (!(o instanceof CraftPersistentDataContainer c) || c.values.size() != values.size()) return false;
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) if (!Objects.deepEquals(e.getValue(), c.values.get(e.getKey()))) return false;
        return true;
    }
    @Override public int hashCode() {
        int h = 0;
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) h += e.getKey().hashCode() ^ Arrays.deepHashCode(new Object[] { e.getValue() });
        return h;
    }
}
