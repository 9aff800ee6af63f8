// Stand-in for org.bukkit.craftbukkit.v1_21_R1.scheduler.CraftScheduler (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks keyed by id. heartbeat() (one tick, on the main thread) runs the due sync tasks in (due tick, id) order and
 * hands the due async ones to a thread pool, as CraftBukkit does. A delay of 0 or 1 means the next tick.
 */
public final class CraftScheduler implements BukkitScheduler {
    private final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final boolean sync;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
            this.id = ids.getAndIncrement(); this.plugin = plugin; this.runnable = runnable; this.sync = sync; this.period = period;
            this.nextRun = currentTick + Math.max(delay, 1);
        }
        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return plugin; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelTask(id); }
        void execute() {
            running.put(id, this);
            try {
                runnable.run();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName() + " generated an exception", t);
            } finally {
                running.remove(id);
            }
        }
    }

    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final Map<Integer, Task> running = new ConcurrentHashMap<>();
    private final AtomicInteger asyncInFlight = new AtomicInteger();
    private final ExecutorService pool;
    private final Logger logger;
    private volatile long currentTick;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
        AtomicInteger n = new AtomicInteger();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "Craft Scheduler Thread - " + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public long getCurrentTick() { return currentTick; }

    /** One tick: runs the due sync tasks here and starts the due async ones. */
    public void heartbeat() {
        long tick = ++currentTick;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks.values()) if (t.nextRun <= tick) due.add(t);
        due.sort(Comparator.<Task>comparingLong(t -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) { tasks.remove(t.id); continue; }
            if (t.period > 0) t.nextRun = tick + t.period; else tasks.remove(t.id);
            if (t.sync) {
                t.execute();
            } else {
                asyncInFlight.incrementAndGet();
                pool.execute(() -> {
                    try {
                        t.execute();
                    } finally {
                        synchronized (asyncInFlight) { asyncInFlight.decrementAndGet(); asyncInFlight.notifyAll(); }
                    }
                });
            }
        }
    }

    /** Waits until no async task is running (at most timeoutMillis); true if idle. */
    public boolean awaitAsync(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (asyncInFlight) {
            while (asyncInFlight.get() > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                try { asyncInFlight.wait(left); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
            }
        }
        return true;
    }
    public void shutdown() {
        for (Task t : tasks.values()) t.cancelled = true;
        tasks.clear();
        pool.shutdown();
        try { pool.awaitTermination(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, runnable, sync, Math.max(delay, 0), period);
        tasks.put(t.id, t);
        return t;
    }
    /**
     * Any period of zero or below becomes 1 here, so a negative period repeats every tick;
     * CraftBukkit turns only 0 into 1 and treats a negative period as run once.
     */
    private static long repeat(long period) { return period <= 0 ? 1 : period; }

    @Override public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, true, delay, -1).id; }
    @Override public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) { return scheduleSyncDelayedTask(plugin, task, 0); }
    @Override public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, true, delay, repeat(period)).id; }
    @Override public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, false, delay, -1).id; }
    @Override public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task) { return scheduleAsyncDelayedTask(plugin, task, 0); }
    @Override public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, false, delay, repeat(period)).id; }
    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 0, -1); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, false, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, true, delay, -1); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, false, delay, -1); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, true, delay, repeat(period)); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, false, delay, repeat(period)); }

    @Override public void cancelTask(int taskId) {
        Task t = tasks.remove(taskId);
        if (t == null) t = running.get(taskId);
        if (t != null) t.cancelled = true;
    }
    @Override public void cancelTasks(Plugin plugin) {
        for (Task t : tasks.values()) if (t.plugin == plugin) cancelTask(t.id);
    }
    @Override public boolean isCurrentlyRunning(int taskId) { return running.containsKey(taskId); }
    @Override public boolean isQueued(int taskId) { Task t = tasks.get(taskId); return t != null && !t.cancelled; }
}
