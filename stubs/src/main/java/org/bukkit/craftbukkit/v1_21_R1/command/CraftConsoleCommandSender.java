// Stand-in for org.bukkit.craftbukkit.v1_21_R1.command.CraftConsoleCommandSender (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.command;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_21_R1.CraftServer;

/** The console: an operator with every permission; messages print as "[console] ...". */
public class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final CraftServer server;
    public CraftConsoleCommandSender(CraftServer server) { this.server = server; }
    @Override public void sendMessage(String message) {
        if (message == null) return;
        for (String line : message.split("\n", -1)) server.out("[console] " + line);
    }
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public Server getServer() { return server; }
    @Override public Spigot spigot() {
        return new Spigot() {
            @Override public void sendMessage(BaseComponent component) { CraftConsoleCommandSender.this.sendMessage(component.toLegacyText()); }
            @Override public void sendMessage(BaseComponent... components) { CraftConsoleCommandSender.this.sendMessage(BaseComponent.toLegacyText(components)); }
        };
    }
    /**
     * Grants every node, whereas the CraftBukkit console, though an operator, still lacks
     * permissions whose default is false.
     */
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isPermissionSet(String name) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
}
