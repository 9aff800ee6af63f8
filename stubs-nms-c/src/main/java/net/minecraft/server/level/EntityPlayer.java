// Stand-in for net.minecraft.server.level.EntityPlayer (Spigot mappings of v1_21_R4), only the fields the VersionUtils read; compile-only.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.Entity;

public abstract class EntityPlayer extends Entity {
    public PlayerConnection f;
}
