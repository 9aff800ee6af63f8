// Stand-in for org.bukkit.enchantments.Enchantment (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.bukkit.NamespacedKey;

/** The enchantments (static fields, as in 1.21), looked up by key. */
public class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment PROTECTION = of("protection", 4), FIRE_PROTECTION = of("fire_protection", 4), FEATHER_FALLING = of("feather_falling", 4),
            BLAST_PROTECTION = of("blast_protection", 4), PROJECTILE_PROTECTION = of("projectile_protection", 4), RESPIRATION = of("respiration", 3),
            AQUA_AFFINITY = of("aqua_affinity", 1), THORNS = of("thorns", 3), DEPTH_STRIDER = of("depth_strider", 3), FROST_WALKER = of("frost_walker", 2),
            BINDING_CURSE = of("binding_curse", 1), SOUL_SPEED = of("soul_speed", 3), SWIFT_SNEAK = of("swift_sneak", 3), SHARPNESS = of("sharpness", 5),
            SMITE = of("smite", 5), BANE_OF_ARTHROPODS = of("bane_of_arthropods", 5), KNOCKBACK = of("knockback", 2), FIRE_ASPECT = of("fire_aspect", 2),
            LOOTING = of("looting", 3), SWEEPING_EDGE = of("sweeping_edge", 3), EFFICIENCY = of("efficiency", 5), SILK_TOUCH = of("silk_touch", 1),
            UNBREAKING = of("unbreaking", 3), FORTUNE = of("fortune", 3), POWER = of("power", 5), PUNCH = of("punch", 2), FLAME = of("flame", 1),
            INFINITY = of("infinity", 1), LUCK_OF_THE_SEA = of("luck_of_the_sea", 3), LURE = of("lure", 3), LOYALTY = of("loyalty", 3),
            IMPALING = of("impaling", 5), RIPTIDE = of("riptide", 3), CHANNELING = of("channeling", 1), MULTISHOT = of("multishot", 1),
            QUICK_CHARGE = of("quick_charge", 3), PIERCING = of("piercing", 4), DENSITY = of("density", 5), BREACH = of("breach", 4),
            WIND_BURST = of("wind_burst", 3), MENDING = of("mending", 1), VANISHING_CURSE = of("vanishing_curse", 1);

    private final NamespacedKey key;
    private final int maxLevel;

    protected Enchantment(NamespacedKey key, int maxLevel) { this.key = key; this.maxLevel = maxLevel; }
    private static Enchantment of(String name, int max) {
        Enchantment e = new Enchantment(NamespacedKey.minecraft(name), max);
        BY_KEY.put(e.key, e);
        return e;
    }
    public NamespacedKey getKey() { return key; }
    /**
     * Returns the key in upper case, e.g. SHARPNESS; CraftBukkit's deprecated getName returns the
     * legacy names instead, such as DAMAGE_ALL for sharpness.
     */
    @Deprecated public String getName() { return key.getKey().toUpperCase(Locale.ROOT); }
    public int getMaxLevel() { return maxLevel; }
    public int getStartLevel() { return 1; }
    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }
    public static Enchantment[] values() { return new ArrayList<>(BY_KEY.values()).toArray(new Enchantment[0]); }
    @Override public String toString() { return "Enchantment[" + key + ", " + getName() + "]"; }
}
