// Stand-in for org.bukkit.craftbukkit.v1_21_R1.block.CraftBlock (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.bukkit.inventory.ItemStack;

/** A position in a world; its type is read from and written to the world. */
public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x, y, z;

    public CraftBlock(CraftWorld world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    @Override public Material getType() { return world.getType(x, y, z); }
    @Override public void setType(Material type) { world.setType(x, y, z, type); }
    @Override public World getWorld() { return world; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    @Override public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    @Override public boolean isEmpty() { return getType() == Material.AIR; }
    @Override public boolean breakNaturally() {
        Material type = getType();
        if (type == Material.AIR) return false;
        setType(Material.AIR);
        // Drops one item of the block's own type, whereas CraftBukkit drops what the block's loot
        // gives, which can differ from the block or be nothing.
        world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        return true;
    }
    @Override public boolean equals(Object o) { return o instanceof CraftBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return ((y << 24) ^ x ^ (z << 12)) ^ world.hashCode(); }
    @Override public String toString() { return "CraftBlock{" + world.getName() + " " + x + "," + y + "," + z + " " + getType() + "}"; }
}
