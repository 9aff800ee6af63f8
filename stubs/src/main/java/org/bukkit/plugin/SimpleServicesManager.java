// Stand-in for org.bukkit.plugin.SimpleServicesManager (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

    @Override public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new ArrayList<>());
        // Bukkit fires a ServiceRegisterEvent for each registration; this stub fires none.
        list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        Collections.sort(list);
    }
    @Override public synchronized void unregisterAll(Plugin plugin) {
        for (List<RegisteredServiceProvider<?>> list : providers.values()) list.removeIf(r -> r.getPlugin() == plugin);
        // No ServiceUnregisterEvent is fired for the removed providers either, unlike Bukkit.
        providers.values().removeIf(List::isEmpty);
    }
    @Override public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> r = getRegistration(service);
        return r == null ? null : r.getProvider();
    }
    @SuppressWarnings("unchecked")
    @Override public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
    }
    @SuppressWarnings("unchecked")
    @Override public synchronized <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        // Returns a mutable list; Bukkit returns an immutable one.
        List<RegisteredServiceProvider<T>> out = new ArrayList<>();
        for (RegisteredServiceProvider<?> r : providers.getOrDefault(service, List.of())) out.add((RegisteredServiceProvider<T>) r);
        return out;
    }
    @Override public <T> boolean isProvidedFor(Class<T> service) { return getRegistration(service) != null; }
}
