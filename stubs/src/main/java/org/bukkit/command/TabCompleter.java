// Stand-in for org.bukkit.command.TabCompleter (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
