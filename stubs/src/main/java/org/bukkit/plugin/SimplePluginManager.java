// Stand-in for org.bukkit.plugin.SimplePluginManager (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/** Knows the loaded plug-ins, enables/disables them and dispatches events to @EventHandler methods. */
public final class SimplePluginManager implements PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventPriority priority, boolean ignoreCancelled) { }

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public SimplePluginManager(Server server) { this.server = server; }

    public synchronized void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }
    @Override public synchronized Plugin getPlugin(String name) { return plugins.get(name.replace(' ', '_')); }
    @Override public synchronized Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }
    @Override public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }
    @Override public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled(); }

    @Override public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            // Here a Throwable from enabling disables the plug-in again, while in Bukkit it is
            // only logged and the plug-in stays enabled. Bukkit also fires PluginEnableEvent and
            // PluginDisableEvent, which this stub never does.
            JavaPluginLoader.setEnabled((JavaPlugin) plugin, true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            disablePlugin(plugin);
        }
    }
    @Override public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            JavaPluginLoader.setEnabled((JavaPlugin) plugin, false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        synchronized (this) { handlers.removeIf(h -> h.plugin == plugin); }
    }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) methods.add(m);
        for (Method m : listener.getClass().getDeclaredMethods()) methods.add(m);
        List<Handler> found = new ArrayList<>();
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + m.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            m.setAccessible(true);
            found.add(new Handler(plugin, listener, m, m.getParameterTypes()[0], eh.priority(), eh.ignoreCancelled()));
        }
        synchronized (this) { handlers.addAll(found); }
    }

    @Override public void callEvent(Event event) {
        if (event.isAsynchronous() && server.isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        if (!event.isAsynchronous() && !server.isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        List<Handler> list;
        synchronized (this) {
            list = new ArrayList<>();
            // Handlers match by isInstance, so a handler taking an abstract supertype receives
            // every subtype. Bukkit dispatches through the HandlerList of the declared event class
            // and refuses to register a handler whose class has none.
            for (Handler h : handlers) if (h.type.isInstance(event)) list.add(h);
        }
        list.sort(Comparator.comparingInt(h -> h.priority.ordinal())); // stable: registration order within a priority
        for (Handler h : list) {
            if (!h.plugin.isEnabled()) continue;
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin.getDescription().getFullName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
