// Stand-in for net.minecraft.server.level.WorldServer (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only what the VersionUtils call.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;

public class WorldServer extends World {
    // the entities added to each Bukkit world (CraftWorld.getHandle() makes a new WorldServer on each call)
    private static final Map<org.bukkit.World, List<Entity>> ENTITIES = new WeakHashMap<>();

    // stand-in wiring: CraftWorld.getHandle()
    public WorldServer(org.bukkit.World world) {
        super(world);
    }

    // addFreshEntity: addEntity (v1_17_R1), b (v1_18_R1+)
    public boolean addEntity(Entity entity) {
        synchronized (ENTITIES) {
            ENTITIES.computeIfAbsent(world, w -> new ArrayList<>()).add(entity);
        }
        // Always true; the real add can refuse an entity.
        return true;
    }

    public boolean b(Entity entity) {
        return addEntity(entity);
    }
}
