// Stand-in for org.bukkit.command.CommandException (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException(String msg) { super(msg); }
    public CommandException(String msg, Throwable cause) { super(msg, cause); }
}
