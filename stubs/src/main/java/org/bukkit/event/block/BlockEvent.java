// Stand-in for org.bukkit.event.block.BlockEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {
    protected Block block;
    public BlockEvent(Block block) { this.block = block; }
    public final Block getBlock() { return block; }
}
