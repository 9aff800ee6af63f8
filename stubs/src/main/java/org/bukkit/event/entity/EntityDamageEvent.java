// Stand-in for org.bukkit.event.entity.EntityDamageEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    public enum DamageCause { CONTACT, ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, FALL, FIRE, LAVA, ENTITY_EXPLOSION, BLOCK_EXPLOSION, VOID, MAGIC, CUSTOM }
    private double damage;
    private boolean cancelled;
    private final DamageCause cause;
    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) { super(damagee); this.cause = cause; this.damage = damage; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    /**
     * Returns the raw damage here; Bukkit's version sums all damage modifiers, so armour
     * reductions can lower it.
     */
    public double getFinalDamage() { return damage; }
    public DamageCause getCause() { return cause; }
}
