// Stand-in for org.bukkit.event.Event (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;
    public Event() { this(false); }
    public Event(boolean isAsync) { async = isAsync; }
    public String getEventName() { return getClass().getSimpleName(); }
    public final boolean isAsynchronous() { return async; }
    public enum Result { DENY, DEFAULT, ALLOW }
}
