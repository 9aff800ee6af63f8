// Stand-in for org.bukkit.Particle (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit;

/** Particles with their 1.20.5+ names (REDSTONE, VILLAGER_HAPPY, DRIP_WATER no longer exist). */
public enum Particle {
    POOF, EXPLOSION, EXPLOSION_EMITTER, FIREWORK, BUBBLE, SPLASH, FISHING, UNDERWATER, CRIT, ENCHANTED_HIT, SMOKE, LARGE_SMOKE,
    EFFECT, INSTANT_EFFECT, ENTITY_EFFECT, WITCH, DRIPPING_WATER, DRIPPING_LAVA, ANGRY_VILLAGER, HAPPY_VILLAGER, MYCELIUM, NOTE,
    PORTAL, ENCHANT, FLAME, LAVA, CLOUD, DUST, ITEM_SNOWBALL, ITEM_SLIME, HEART, ITEM, BLOCK, RAIN, ELDER_GUARDIAN, DRAGON_BREATH,
    END_ROD, DAMAGE_INDICATOR, SWEEP_ATTACK, FALLING_DUST, TOTEM_OF_UNDYING, SPIT, SQUID_INK, BUBBLE_POP, CURRENT_DOWN,
    BUBBLE_COLUMN_UP, NAUTILUS, DOLPHIN, SNEEZE, CAMPFIRE_COSY_SMOKE, COMPOSTER, FLASH, FALLING_LAVA, FALLING_WATER,
    SOUL_FIRE_FLAME, ASH, SOUL, DUST_COLOR_TRANSITION, GLOW, WAX_ON, WAX_OFF, ELECTRIC_SPARK, SCRAPE, SONIC_BOOM, CHERRY_LEAVES,
    TRIAL_SPAWNER_DETECTION, GUST;

    /** Type of the data argument spawnParticle needs (Void = none). */
    public Class<?> getDataType() {
        switch (this) {
            case DUST: return DustOptions.class;
            case DUST_COLOR_TRANSITION: return DustTransition.class;
            case ITEM: return org.bukkit.inventory.ItemStack.class;
            // Spigot 1.21.1 gives BlockData for BLOCK and FALLING_DUST, and Color for
            // ENTITY_EFFECT, but this stub answers Material and Void.
            case BLOCK: case FALLING_DUST: return Material.class;
            default: return Void.class;
        }
    }

    public static class DustOptions {
        private final Color color;
        private final float size;
        public DustOptions(Color color, float size) { this.color = java.util.Objects.requireNonNull(color, "color"); this.size = size; }
        public Color getColor() { return color; }
        public float getSize() { return size; }
    }

    public static class DustTransition extends DustOptions {
        private final Color to;
        public DustTransition(Color from, Color to, float size) { super(from, size); this.to = to; }
        public Color getToColor() { return to; }
    }
}
