// Stand-in for net.minecraft.world.level.World (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server): the type EntityFireworks takes.
package net.minecraft.world.level;

public abstract class World {
    protected final org.bukkit.World world;

    protected World(org.bukkit.World world) {
        this.world = world;
    }
}
