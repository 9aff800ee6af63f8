// Stand-in for net.minecraft.server.level.WorldServer (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), only what the VersionUtils call; compile-only.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;

public abstract class WorldServer extends World {
    public boolean b(Entity entity) { throw new UnsupportedOperationException(); }
}
