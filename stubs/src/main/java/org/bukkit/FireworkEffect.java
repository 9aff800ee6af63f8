// Stand-in for org.bukkit.FireworkEffect (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final boolean flicker, trail;
    private final List<Color> colors, fadeColors;
    private final Type type;

    private FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        this.flicker = flicker; this.trail = trail; this.colors = List.copyOf(colors); this.fadeColors = List.copyOf(fadeColors); this.type = type;
    }
    public static Builder builder() { return new Builder(); }
    public boolean hasFlicker() { return flicker; }
    public boolean hasTrail() { return trail; }
    public List<Color> getColors() { return colors; }
    public List<Color> getFadeColors() { return fadeColors; }
    public Type getType() { return type; }
    @Override public boolean equals(Object o) {
        return o instanceof FireworkEffect f && f.flicker == flicker && f.trail == trail && f.type == type && f.colors.equals(colors) && f.fadeColors.equals(fadeColors);
    }
    @Override public int hashCode() { return java.util.Objects.hash(flicker, trail, colors, fadeColors, type); }
    @Override public String toString() { return "FireworkEffect{" + type + ", colors=" + colors + ", flicker=" + flicker + "}"; }

    public static final class Builder {
        private boolean flicker, trail;
        private final List<Color> colors = new ArrayList<>(), fades = new ArrayList<>();
        private Type type = Type.BALL;
        Builder() { }
        public Builder with(Type type) { this.type = java.util.Objects.requireNonNull(type); return this; }
        public Builder withFlicker() { flicker = true; return this; }
        public Builder flicker(boolean flicker) { this.flicker = flicker; return this; }
        public Builder withTrail() { trail = true; return this; }
        public Builder trail(boolean trail) { this.trail = trail; return this; }
        public Builder withColor(Color... cs) { for (Color c : cs) colors.add(java.util.Objects.requireNonNull(c)); return this; }
        /**
         * Spigot checks each element and rejects a null or non-Color value with
         * IllegalArgumentException; this stub adds a null unchecked and fails on any other type
         * with ClassCastException.
         */
        public Builder withColor(Iterable<?> cs) { for (Object c : cs) colors.add((Color) c); return this; }
        public Builder withFade(Color... cs) { for (Color c : cs) fades.add(java.util.Objects.requireNonNull(c)); return this; }
        public FireworkEffect build() {
            if (colors.isEmpty()) throw new IllegalStateException("Must have at least one color");
            return new FireworkEffect(flicker, trail, colors, fades, type);
        }
    }
}
