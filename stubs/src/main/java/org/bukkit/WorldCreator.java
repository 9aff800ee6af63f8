// Stand-in for org.bukkit.WorldCreator (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit;

public class WorldCreator {
    private final String name;
    /**
     * A null name throws NullPointerException here; Bukkit throws IllegalArgumentException.
     */
    public WorldCreator(String name) { this.name = java.util.Objects.requireNonNull(name); }
    public static WorldCreator name(String name) { return new WorldCreator(name); }
    public String name() { return name; }
    public World createWorld() { return Bukkit.createWorld(this); }
}
