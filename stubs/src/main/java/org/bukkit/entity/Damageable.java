// Stand-in for org.bukkit.entity.Damageable (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.entity;

public interface Damageable extends Entity {
    void damage(double amount);
    void damage(double amount, Entity source);
    double getHealth();
    void setHealth(double health);
}
