// Stand-in for net.minecraft.server.level.EntityPlayer (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server), only what the VersionUtils use.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;

public class EntityPlayer extends Entity {
    private static final EntityTypes<EntityPlayer> TYPE = new EntityTypes<>("player");

    // the connection: field b (v1_17_R1 … v1_19_R3), field c (v1_20_R1+)
    public PlayerConnection b;
    public PlayerConnection c;

    // stand-in wiring: CraftPlayer.getHandle()
    public EntityPlayer(org.bukkit.entity.Player player) {
        super(TYPE, player);
        // Fills both fields; a real version has only one.
        b = c = new PlayerConnection(player);
    }
}
