// Stand-in for org.bukkit.craftbukkit.v1_21_R1.inventory.CraftItemFactory (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Chooses the meta class for a material and converts metas between classes. */
public final class CraftItemFactory {
    private CraftItemFactory() { }

    private static boolean isSkull(Material m) {
        return switch (m) {
            case PLAYER_HEAD, PLAYER_WALL_HEAD, ZOMBIE_HEAD, SKELETON_SKULL, WITHER_SKELETON_SKULL, CREEPER_HEAD, DRAGON_HEAD, PIGLIN_HEAD -> true;
            default -> false;
        };
    }
    public static ItemMeta getItemMeta(Material m) {
        if (m == Material.AIR) return null;
        if (isSkull(m)) return new CraftMetaSkull(null);
        if (m == Material.FIREWORK_ROCKET) return new CraftMetaFirework(null);
        // All other materials get plain meta here; CraftBukkit gives potions, books, banners and
        // others their own classes.
        return new CraftMetaItem(null);
    }
    public static boolean isApplicable(ItemMeta meta, Material m) {
        if (m == Material.AIR) return false;
        if (meta instanceof CraftMetaSkull) return isSkull(m);
        if (meta instanceof CraftMetaFirework) return m == Material.FIREWORK_ROCKET;
        return meta instanceof CraftMetaItem;
    }
    /** A copy of the meta in the class the material uses (keeping the common fields). */
    public static ItemMeta asMetaFor(ItemMeta meta, Material m) {
        CraftMetaItem from = (CraftMetaItem) meta;
        if (m == Material.AIR) return null;
        if (isSkull(m)) return new CraftMetaSkull(from);
        if (m == Material.FIREWORK_ROCKET) return new CraftMetaFirework(from);
        return from.getClass() == CraftMetaItem.class ? from.clone() : new CraftMetaItem(from);
    }
    public static boolean isEmpty(ItemMeta meta) { return ((CraftMetaItem) meta).isEmpty(); }
}
