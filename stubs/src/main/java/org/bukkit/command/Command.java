// Stand-in for org.bukkit.command.Command (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String label, description = "", usageMessage, permission, permissionMessage;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) { this.name = name; this.label = name; this.usageMessage = "/" + name; }
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Spigot returns an empty list when args is empty and, for a player sender, skips players
        // that sender cannot see; this stub treats no args as an empty prefix and lists every
        // online player.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        List<String> names = new ArrayList<>();
        for (org.bukkit.entity.Player p : sender.getServer().getOnlinePlayers())
            if (p.getName().toLowerCase().startsWith(last)) names.add(p.getName());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }
    public String getName() { return name; }
    public String getLabel() { return label; }
    public boolean setLabel(String label) { this.label = label; return true; }
    public String getDescription() { return description; }
    public Command setDescription(String d) { description = d == null ? "" : d; return this; }
    public String getUsage() { return usageMessage; }
    public Command setUsage(String u) { usageMessage = u == null ? "" : u; return this; }
    public String getPermission() { return permission; }
    public void setPermission(String p) { permission = p; }
    public String getPermissionMessage() { return permissionMessage; }
    public Command setPermissionMessage(String m) { permissionMessage = m; return this; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> a) { aliases = new ArrayList<>(a); return this; }

    /** True if the sender may run it; otherwise tells the sender so. */
    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        if (permissionMessage == null) {
            target.sendMessage("\u00a7cI'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is a mistake.");
        } else if (!permissionMessage.isEmpty()) {
            for (String line : permissionMessage.replace("<permission>", permission).split("\n")) target.sendMessage(line);
        }
        return false;
    }
    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) if (target.hasPermission(p)) return true;
        return false;
    }
    @Override public String toString() { return getClass().getName() + "(" + name + ")"; }
}
