// Stand-in for org.bukkit.event.entity.EntityEvent (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event {
    protected Entity entity;
    public EntityEvent(Entity what) { entity = what; }
    public Entity getEntity() { return entity; }
    public EntityType getEntityType() { return entity.getType(); }
}
