// Stand-in for org.bukkit.block.Block (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();
    void setType(Material type);
    World getWorld();
    Location getLocation();
    int getX();
    int getY();
    int getZ();
    Block getRelative(int dx, int dy, int dz);
    Block getRelative(BlockFace face);
    boolean isEmpty();
    boolean breakNaturally();
}
