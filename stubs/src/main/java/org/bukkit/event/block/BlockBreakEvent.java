// Stand-in for org.bukkit.event.block.BlockBreakEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * BlockPlaceEvent here takes no replaced block state, unlike Bukkit's, whose constructor also
 * records the state the placed block replaced.
 */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean dropItems = true, cancel;
    public BlockBreakEvent(Block theBlock, Player player) { super(theBlock); this.player = player; }
    public Player getPlayer() { return player; }
    public boolean isDropItems() { return dropItems; }
    public void setDropItems(boolean dropItems) { this.dropItems = dropItems; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
