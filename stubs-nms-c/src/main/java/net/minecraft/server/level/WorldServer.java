// Stand-in for net.minecraft.server.level.WorldServer (Spigot mappings of v1_21_R4), only what the VersionUtils call; compile-only.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;

public abstract class WorldServer extends World {
    public boolean b(Entity entity) { throw new UnsupportedOperationException(); }
}
