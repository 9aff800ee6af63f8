// Stand-in for org.bukkit.event.player.PlayerInteractAtEntityEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.Vector;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {
    private final Vector position;
    public PlayerInteractAtEntityEvent(Player who, Entity clickedEntity, Vector position, EquipmentSlot hand) { super(who, clickedEntity, hand); this.position = position; }
    public Vector getClickedPosition() { return position.clone(); }
}
