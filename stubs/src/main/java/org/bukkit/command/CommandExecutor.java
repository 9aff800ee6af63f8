// Stand-in for org.bukkit.command.CommandExecutor (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
