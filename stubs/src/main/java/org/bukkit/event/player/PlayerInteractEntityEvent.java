// Stand-in for org.bukkit.event.player.PlayerInteractEntityEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    protected Entity clickedEntity;
    boolean cancelled;
    private final EquipmentSlot hand;
    public PlayerInteractEntityEvent(Player who, Entity clickedEntity, EquipmentSlot hand) { super(who); this.clickedEntity = clickedEntity; this.hand = hand; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public Entity getRightClicked() { return clickedEntity; }
    public EquipmentSlot getHand() { return hand; }
}
