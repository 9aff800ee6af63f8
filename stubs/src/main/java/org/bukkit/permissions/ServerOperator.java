// Stand-in for org.bukkit.permissions.ServerOperator (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();
    void setOp(boolean value);
}
