// Stand-in for org.bukkit.block.BlockFace (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.block;

public enum BlockFace {
    NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0), SELF(0, 0, 0);
    private final int modX, modY, modZ;
    BlockFace(int x, int y, int z) { modX = x; modY = y; modZ = z; }
    public int getModX() { return modX; }
    public int getModY() { return modY; }
    public int getModZ() { return modZ; }
    public BlockFace getOppositeFace() {
        switch (this) {
            case NORTH: return SOUTH; case SOUTH: return NORTH; case EAST: return WEST; case WEST: return EAST;
            case UP: return DOWN; case DOWN: return UP; default: return SELF;
        }
    }
}
