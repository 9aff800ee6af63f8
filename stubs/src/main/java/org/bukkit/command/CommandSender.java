// Stand-in for org.bukkit.command.CommandSender (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);
    void sendMessage(String... messages);
    String getName();
    Server getServer();
    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent component) { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
