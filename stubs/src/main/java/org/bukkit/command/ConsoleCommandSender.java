// Stand-in for org.bukkit.command.ConsoleCommandSender (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender { }
