// Stand-in for org.bukkit.event.block.BlockPistonEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

public abstract class BlockPistonEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;
    private final BlockFace direction;
    public BlockPistonEvent(Block block, BlockFace direction) { super(block); this.direction = direction; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    public boolean isSticky() { return block.getType() == org.bukkit.Material.STICKY_PISTON; }
    public BlockFace getDirection() { return direction; }
}
