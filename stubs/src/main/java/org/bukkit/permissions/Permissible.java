// Stand-in for org.bukkit.permissions.Permissible (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
    boolean isPermissionSet(String name);
}
