// Stand-in for net.minecraft.server.level.EntityPlayer (Spigot mappings of v1_20_R3, v1_20_R4, v1_21_R2, v1_21_R3), only the fields the VersionUtils read; compile-only.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.Entity;

public abstract class EntityPlayer extends Entity {
    public PlayerConnection c;   // v1_20_R3, v1_20_R4
    public PlayerConnection f;   // v1_21_R2, v1_21_R3
}
