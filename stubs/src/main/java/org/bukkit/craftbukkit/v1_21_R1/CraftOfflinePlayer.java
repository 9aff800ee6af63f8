// Stand-in for org.bukkit.craftbukkit.v1_21_R1.CraftOfflinePlayer (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1;

import java.util.Objects;
import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player known by id (and name if they were ever seen), online or not. */
public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final UUID uuid;
    private final String name;

    CraftOfflinePlayer(CraftServer server, UUID uuid, String name) { this.server = server; this.uuid = uuid; this.name = name; }
    @Override public boolean isOnline() { return getPlayer() != null; }
    @Override public String getName() { Player p = getPlayer(); return p != null ? p.getName() : name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Player getPlayer() { return server.getPlayer(uuid); }
    /**
     * Any known name counts; real CraftBukkit checks for saved player data.
     */
    @Override public boolean hasPlayedBefore() { return name != null; }
    /**
     * Offline gives false and setOp does nothing; real CraftBukkit uses the ops list either way.
     */
    @Override public boolean isOp() { Player p = getPlayer(); return p != null && p.isOp(); }
    @Override public void setOp(boolean value) { Player p = getPlayer(); if (p != null) p.setOp(value); }
    @Override public boolean equals(Object o) { return o instanceof OfflinePlayer p && Objects.equals(uuid, p.getUniqueId()); }
    @Override public int hashCode() { return uuid.hashCode(); }
    @Override public String toString() { return "CraftOfflinePlayer[UUID=" + uuid + "]"; }
}
