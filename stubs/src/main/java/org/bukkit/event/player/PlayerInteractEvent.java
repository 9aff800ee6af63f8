// Stand-in for org.bukkit.event.player.PlayerInteractEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    protected ItemStack item;
    protected Action action;
    protected Block blockClicked;
    protected BlockFace blockFace;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace, EquipmentSlot hand) {
        super(who);
        this.action = action; this.item = item; this.blockClicked = clickedBlock; this.blockFace = clickedFace; this.hand = hand;
    }
    public Action getAction() { return action; }
    /**
     * Plain flag, false until set; Bukkit reads the clicked-block result, which starts denied with
     * no block, so an air click already reports cancelled.
     */
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public ItemStack getItem() { return item; }
    public Material getMaterial() { return item == null ? Material.AIR : item.getType(); }
    public boolean hasBlock() { return blockClicked != null; }
    public boolean hasItem() { return item != null; }
    public Block getClickedBlock() { return blockClicked; }
    public BlockFace getBlockFace() { return blockFace; }
    public EquipmentSlot getHand() { return hand; }
}
