// Stand-in for org.bukkit.command.TabExecutor (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor { }
