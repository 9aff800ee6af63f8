// Stand-in for org.bukkit.craftbukkit.v1_21_R1.CraftServer (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_21_R1.boss.CraftBossBar;
import org.bukkit.craftbukkit.v1_21_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftInventoryCrafting;
import org.bukkit.craftbukkit.v1_21_R1.profile.CraftPlayerProfile;
import org.bukkit.craftbukkit.v1_21_R1.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.profile.PlayerProfile;

/**
 * The running server. Everything that touches the game runs on one "Server thread": console lines, and the
 * scheduler's ticks (20 a second when realTime, else only through "wait N"). Plain API for tests and Main:
 * start(folder, pluginSources, realTime), run(consoleLine) -> printed text, stop().
 */
public final class CraftServer implements Server {
    /**
     * A fixed string here, where real CraftBukkit builds its version text from its own build.
     */
    public static final String VERSION = "4226-Spigot-146439e-2889b3a (MC: 1.21.1)";
    public static final String BUKKIT_VERSION = "1.21.1-R0.1-SNAPSHOT";
    private static final long TICK_NANOS = 50_000_000L;
    private static final Runnable STOP = () -> { };

    private final File folder;
    private final boolean realTime;
    private final Logger logger = Logger.getAnonymousLogger();
    private final SimplePluginManager pluginManager = new SimplePluginManager(this);
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final CraftScheduler scheduler;
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final Map<String, Command> knownCommands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final Thread mainThread;
    private final ConsoleLines console_lines = new ConsoleLines(this);
    private final Object runLock = new Object(), outLock = new Object();
    private StringBuilder capture;
    private volatile boolean stopped;

    private CraftServer(File folder, boolean realTime) {
        this.folder = folder;
        this.realTime = realTime;
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            private final SimpleFormatter f = new SimpleFormatter();
            @Override public void publish(LogRecord r) {
                if (!isLoggable(r)) return;
                StringBuilder sb = new StringBuilder("[" + r.getLevel().getName() + "] " + f.formatMessage(r));
                if (r.getThrown() != null) {
                    StringWriter w = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(w));
                    sb.append('\n').append(w.toString().stripTrailing());
                }
                out(sb.toString());
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        scheduler = new CraftScheduler(logger);
        mainThread = new Thread(this::loop, "Server thread");
    }

    // ------------------------------------------------------------------ plain API

    /** Starts a server in folder (created if needed) with the plug-ins from pluginSources (jars or classes dirs) and folder/plugins/*.jar. */
    public static CraftServer start(File folder, List<File> pluginSources, boolean realTime) {
        CraftServer server = new CraftServer(folder.getAbsoluteFile(), realTime);
        Bukkit.setServer(server);
        server.mainThread.start();
        server.onMain(() -> server.boot(pluginSources));
        return server;
    }

    /** Runs one console line on the main thread; returns everything printed meanwhile (it is printed too). */
    public String run(String consoleLine) {
        synchronized (runLock) { return runLocked(consoleLine); }
    }
    private String runLocked(String consoleLine) {
        if (stopped) throw new IllegalStateException("Server stopped");
        synchronized (outLock) { capture = new StringBuilder(); }
        try {
            String t = consoleLine.strip();
            if (t.equals("stop")) {
                stop();
            } else if (realTime && t.matches("wait\\s+\\d+")) {
                Thread.sleep(Long.parseLong(t.substring(4).strip()) * 50);
                scheduler.awaitAsync(10_000);
            } else {
                onMain(() -> console_lines.handle(consoleLine));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (outLock) {
                String s = capture.toString();
                capture = null;
                return s;
            }
        }
    }

    /** Disables the plug-ins (reverse order), removes the players, stops the scheduler and the main thread. */
    public void stop() {
        if (stopped) return;
        onMain(() -> {
            List<JavaPlugin> reverse = new ArrayList<>(plugins);
            java.util.Collections.reverse(reverse);
            for (JavaPlugin p : reverse) pluginManager.disablePlugin(p);
            for (CraftPlayer p : new ArrayList<>(players.values())) quit(p, null);
            scheduler.shutdown();
            logger.info("Stopping server");
        });
        stopped = true;
        queue.add(STOP);
        if (Thread.currentThread() != mainThread) {
            try { mainThread.join(10_000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    public boolean isStopped() { return stopped; }
    public File getFolder() { return folder; }
    public CraftScheduler getCraftScheduler() { return scheduler; }

    /** Prints a line (and records it for run()). */
    public void out(String line) {
        synchronized (outLock) {
            System.out.println(line);
            System.out.flush();
            if (capture != null) capture.append(line).append('\n');
        }
    }

    /** Offline-mode UUID of a player name, as the server derives it. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ main thread

    /** Runs the job on the main thread and waits for it (directly when already there). */
    void onMain(Runnable job) {
        if (Thread.currentThread() == mainThread) { job.run(); return; }
        FutureTask<Void> task = new FutureTask<>(job, null);
        queue.add(task);
        try {
            task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private void loop() {
        long next = System.nanoTime() + TICK_NANOS;
        while (true) {
            Runnable job;
            try {
                if (realTime) {
                    long wait = next - System.nanoTime();
                    job = wait > 0 ? queue.poll(wait, TimeUnit.NANOSECONDS) : queue.poll();
                } else {
                    // With realTime off, this loop never ticks on its own, whereas a real server
                    // runs its scheduler twenty times a second without pause; any tick here must
                    // come from a call to tick().
                    job = queue.take();
                }
            } catch (InterruptedException e) {
                break;
            }
            if (job == STOP) break;
            if (job != null) job.run();
            if (realTime && !stopped && System.nanoTime() >= next) {
                tick();
                next += TICK_NANOS;
                if (System.nanoTime() - next > 1_000_000_000L) next = System.nanoTime() + TICK_NANOS;
            }
        }
    }

    void tick() {
        try {
            scheduler.heartbeat();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in tick", t);
        }
    }

    /** n ticks back to back (not real time); async tasks are let finish before each tick and at the end. */
    void waitTicks(int n) {
        for (int i = 0; i < n; i++) {
            if (!scheduler.awaitAsync(5_000)) logger.warning("Async tasks still running after 5 s");
            tick();
        }
        scheduler.awaitAsync(5_000);
    }

    private void boot(List<File> pluginSources) {
        createWorld(new WorldCreator("world"));
        File pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        List<File> sources = new ArrayList<>();
        TreeSet<String> seen = new TreeSet<>();
        List<File> all = new ArrayList<>(pluginSources == null ? List.of() : pluginSources);
        // the setting: stand-in plug-ins (Vault, PlaceholderAPI, DiscordSRV) named one a line in <folder>/stand-in-plugins.txt
        File standIns = new File(folder, "stand-in-plugins.txt");
        if (standIns.isFile()) {
            try {
                for (String name : java.nio.file.Files.readAllLines(standIns.toPath())) if (!name.isBlank()) all.add(standInPlugin(name.strip()));
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Could not read " + standIns, e);
            }
        }
        File[] jars = pluginsFolder.listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) { java.util.Arrays.sort(jars); all.addAll(List.of(jars)); }
        for (File f : all) {
            try {
                if (seen.add(f.getCanonicalPath())) sources.add(f);
            } catch (IOException e) {
                sources.add(f);
            }
        }
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        Map<String, File> files = new HashMap<>();
        for (File f : sources) {
            try {
                PluginDescriptionFile d = JavaPluginLoader.readDescription(f);
                if (descriptions.containsKey(d.getName())) { logger.severe("Ambiguous plugin name `" + d.getName() + "' in " + f); continue; }
                descriptions.put(d.getName(), d);
                files.put(d.getName(), f);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load '" + f + "'", e);
            }
        }
        // dependencies (hard and soft) first
        List<String> order = new ArrayList<>();
        List<String> pending = new ArrayList<>(descriptions.keySet());
        while (!pending.isEmpty()) {
            boolean progress = false;
            for (String name : new ArrayList<>(pending)) {
                PluginDescriptionFile d = descriptions.get(name);
                List<String> deps = new ArrayList<>(d.getDepend());
                deps.addAll(d.getSoftDepend());
                boolean missingHard = false, ready = true;
                for (String dep : deps) {
                    if (!descriptions.containsKey(dep)) { if (d.getDepend().contains(dep)) missingHard = true; continue; }
                    if (!order.contains(dep)) ready = false;
                }
                if (missingHard) {
                    logger.severe("Could not load '" + files.get(name) + "': Unknown dependency " + d.getDepend());
                    pending.remove(name);
                    descriptions.remove(name);
                    progress = true;
                } else if (ready) {
                    order.add(name);
                    pending.remove(name);
                    progress = true;
                }
            }
            // When nothing can go next, every remaining plug-in is loaded in its current order;
            // Bukkit instead first drops soft dependencies to break a loop, and reports a circular
            // dependency error for plug-ins whose hard dependencies still cannot be met.
            if (!progress) { order.addAll(pending); pending.clear(); }
        }
        for (String name : order) {
            PluginDescriptionFile d = descriptions.get(name);
            if (d == null) continue;
            try {
                logger.info("[" + name + "] Loading " + d.getFullName());
                JavaPlugin plugin = JavaPluginLoader.load(this, files.get(name), d, pluginsFolder);
                plugins.add(plugin);
                pluginManager.addPlugin(plugin);
                registerCommands(plugin);
                plugin.onLoad();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Could not load '" + files.get(name) + "' in folder '" + pluginsFolder + "'", e);
            }
        }
        // All plug-ins are enabled together after the world exists, whatever their load: STARTUP
        // setting, which real CraftBukkit would enable before the worlds are loaded.
        for (JavaPlugin p : plugins) pluginManager.enablePlugin(p);
        logger.info("Done! " + plugins.size() + " plugin(s) enabled");
    }

    /** The folder of a stand-in plug-in shipped with the server: its plugin.yml, its classes on the server's class path. */
    File standInPlugin(String name) throws IOException {
        File dir = new File(folder, "stand-in/" + name);
        try (java.io.InputStream in = CraftServer.class.getResourceAsStream("/stand-in/" + name + ".yml")) {
            if (in == null) throw new IOException("No stand-in plug-in " + name + " (Vault, PlaceholderAPI, DiscordSRV)");
            dir.mkdirs();
            java.nio.file.Files.copy(in, new File(dir, "plugin.yml").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }

    /** Loads and enables one more plug-in while the server runs (console line "load NAME"). */
    void loadStandIn(String name) throws Exception {
        File source = standInPlugin(name);
        JavaPlugin plugin = JavaPluginLoader.load(this, source, JavaPluginLoader.readDescription(source), new File(folder, "plugins"));
        plugins.add(plugin);
        pluginManager.addPlugin(plugin);
        registerCommands(plugin);
        plugin.onLoad();
        pluginManager.enablePlugin(plugin);
    }

    private void registerCommands(JavaPlugin plugin) {
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand cmd = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> m = e.getValue();
            if (m.get("description") != null) cmd.setDescription(m.get("description").toString());
            if (m.get("usage") != null) cmd.setUsage(m.get("usage").toString());
            if (m.get("permission") != null) cmd.setPermission(m.get("permission").toString());
            if (m.get("permission-message") != null) cmd.setPermissionMessage(m.get("permission-message").toString());
            List<String> aliases = new ArrayList<>();
            if (m.get("aliases") instanceof List<?> l) for (Object o : l) aliases.add(o.toString());
            else if (m.get("aliases") != null) aliases.add(m.get("aliases").toString());
            cmd.setAliases(aliases);
            String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
            String label = e.getKey().toLowerCase(Locale.ROOT);
            knownCommands.put(prefix + label, cmd);
            knownCommands.putIfAbsent(label, cmd);
            for (String a : aliases) {
                knownCommands.put(prefix + a.toLowerCase(Locale.ROOT), cmd);
                knownCommands.putIfAbsent(a.toLowerCase(Locale.ROOT), cmd);
            }
        }
    }

    Command getCommand(String label) { return knownCommands.get(label.toLowerCase(Locale.ROOT)); }
    List<String> commandLabels() { return new ArrayList<>(knownCommands.keySet()); }

    // ------------------------------------------------------------------ players

    CraftPlayer join(String name, boolean op, java.util.Set<String> permissions) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        CraftPlayer p = new CraftPlayer(this, name, getWorlds().get(0).getSpawnLocation(), op, permissions);
        players.put(name.toLowerCase(Locale.ROOT), p);
        knownNames.put(p.getUniqueId(), name);
        PlayerJoinEvent event = new PlayerJoinEvent(p, "\u00a7e" + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) out(event.getJoinMessage());
        return p;
    }

    /** Closes the open inventory, fires PlayerQuitEvent and removes the player. */
    public void quit(CraftPlayer p, String kickMessage) {
        if (!p.isOnline()) return;
        p.closeInventory();
        if (kickMessage != null) out("[" + p.getName() + "] kicked: " + kickMessage);
        PlayerQuitEvent event = new PlayerQuitEvent(p, "\u00a7e" + p.getName() + " left the game");
        pluginManager.callEvent(event);
        players.remove(p.getName().toLowerCase(Locale.ROOT));
        p.setOnline(false);
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) out(event.getQuitMessage());
    }

    // ------------------------------------------------------------------ org.bukkit.Server

    @Override public String getName() { return "CraftBukkit"; }
    @Override public String getVersion() { return VERSION; }
    @Override public String getBukkitVersion() { return BUKKIT_VERSION; }
    @Override public Logger getLogger() { return logger; }
    /**
     * A snapshot copy; real CraftBukkit returns an unmodifiable live view of its player list.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    /**
     * A null name gives null here, while real CraftBukkit rejects it with an
     * IllegalArgumentException.
     */
    @Override public Player getPlayerExact(String name) { return name == null ? null : players.get(name.toLowerCase(Locale.ROOT)); }
    /** Exact name (any case), else the online player whose name starts with it most closely. */
    @Override public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String lower = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (CraftPlayer p : players.values()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int d = p.getName().length() - lower.length();
                if (d < delta) { found = p; delta = d; }
            }
        }
        return found;
    }
    @Override public Player getPlayer(UUID id) {
        for (CraftPlayer p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }
    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        // A new offline-player object is built on every call, where real CraftBukkit caches one
        // per UUID; the name is known only for players who joined since this server started.
        return p != null ? p : new CraftOfflinePlayer(this, id, knownNames.get(id));
    }
    @Override public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        // Always the offline-mode UUID for the name; real CraftBukkit in online mode looks the
        // name up in its profile cache or the game's profile service instead.
        return p != null ? p : new CraftOfflinePlayer(this, offlineUuid(name), name);
    }
    @Override public World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    /** Loads (or creates, with a level.dat) the world folder under the server folder. */
    @Override public World createWorld(WorldCreator creator) {
        // Only a folder and an empty level.dat are made, and no terrain is generated, where real
        // CraftBukkit creates, generates and saves a full world; every WorldCreator option except
        // the name is ignored.
        World w = getWorld(creator.name());
        if (w != null) return w;
        File dir = new File(getWorldContainer(), creator.name());
        try {
            dir.mkdirs();
            File level = new File(dir, "level.dat");
            if (!level.exists()) level.createNewFile();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Cannot create world folder " + dir, e);
        }
        CraftWorld world = new CraftWorld(this, creator.name());
        worlds.put(creator.name().toLowerCase(Locale.ROOT), world);
        logger.info("Preparing level \"" + creator.name() + "\"");
        return world;
    }
    @Override public File getWorldContainer() { return folder; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public CraftScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return servicesManager; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    /** Runs "label args..." for the sender; unknown labels get Spigot's "Unknown command" line. */
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return false; }
        Command cmd = getCommand(parts[0]);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            cmd.execute(sender, parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
        } catch (CommandException ex) {
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Command exception: /" + commandLine, ex.getCause() != null ? ex.getCause() : ex);
        }
        return true;
    }
    @Override public PluginCommand getPluginCommand(String name) { return getCommand(name) instanceof PluginCommand pc ? pc : null; }

    @Override public Inventory createInventory(InventoryHolder owner, int size) { return createInventory(owner, size, InventoryType.CHEST.getDefaultTitle()); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        return new CraftInventory(InventoryType.CHEST, size, title, owner);
    }
    @Override public Inventory createInventory(InventoryHolder owner, InventoryType type) { return createInventory(owner, type, type.getDefaultTitle()); }
    @Override public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        if (type == InventoryType.WORKBENCH || type == InventoryType.CRAFTING) return new CraftInventoryCrafting(type, owner);
        return new CraftInventory(type, type.getDefaultSize(), title, owner);
    }
    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) { return new CraftBossBar(this, title, color, style, flags); }
    @Override public PlayerProfile createPlayerProfile(UUID uniqueId, String name) { return new CraftPlayerProfile(uniqueId, name); }
    @Override public PlayerProfile createPlayerProfile(UUID uniqueId) { return new CraftPlayerProfile(uniqueId, null); }
    @Override public PlayerProfile createPlayerProfile(String name) { return new CraftPlayerProfile(null, name); }
    @Override public int broadcastMessage(String message) {
        int n = 0;
        // Every online player gets the message and is counted, plus one for the console; real
        // CraftBukkit sends only to those holding the bukkit.broadcast.user permission.
        for (CraftPlayer p : players.values()) { p.sendMessage(message); n++; }
        console.sendMessage(message);
        return n + 1;
    }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    public List<Plugin> getLoadedPlugins() { return new ArrayList<>(plugins); }
    @Override public String toString() { return "CraftServer{serverName=CraftBukkit,serverVersion=" + VERSION + ",minecraftVersion=1.21.1}"; }
}
