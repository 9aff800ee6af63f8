// Stand-in for org.bukkit.event.entity.EntityDamageByEntityEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;
    public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, double damage) { super(damagee, cause, damage); this.damager = damager; }
    public Entity getDamager() { return damager; }
}
