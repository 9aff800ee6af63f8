// Stand-in for org.bukkit.event.player.PlayerEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
    protected Player player;
    public PlayerEvent(Player who) { player = who; }
    public final Player getPlayer() { return player; }
}
