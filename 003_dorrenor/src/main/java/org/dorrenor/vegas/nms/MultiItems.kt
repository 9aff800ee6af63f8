/*
 * Builds Bukkit ItemStacks from item names so they work both on the server version reported as
 * "v1_12_R1" and on other versions. On "v1_12_R1" it uses legacy material names with a data value;
 * elsewhere it uses per-color or per-kind material names. getItemByName parses a name by
 * substring, pulls out a color or kind prefix, and passes it to one of the per-item builders, each
 * of which checks the version cached at construction. The colors list gives both the accepted
 * color names and, by position, the data value for colored legacy items.
 */
package org.dorrenor.vegas.nms

import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas

class MultiItems {
    /**
     * Read once when the object is built, so the multiversion service must already be available;
     * every version check below compares against this cached string.
     */
    private val version = Vegas.multiversionService.getVersion()
    /**
     * Order matters: on "v1_12_R1" a color's position here becomes the item's data value, e.g.
     * "LIGHT_BLUE" is index 3.
     */
    private val colors = listOf("WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME", "PINK",
            "GRAY", "LIGHT_GRAY", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK")

    fun getColors(): List<String> {
        return colors
    }

    /**
     * Checks run in order, ignore case, and the first substring match wins; an unmatched name is
     * looked up as a material name and falls back to APPLE when none exists.
     */
    fun getItemByName(name: String): ItemStack {
        if (name.contains("_CONCRETE", true)) {
            // Everything before the suffix is the color, e.g. "light_blue_concrete" gives
            // "LIGHT_BLUE".
            val color = name.split("_CONCRETE", ignoreCase = true)[0].uppercase()
            return CONCRETE(color)
        } else if (name.contains("_WOOL", true)) {
            val color = name.split("_WOOL", ignoreCase = true)[0].uppercase()
            return WOOL(color)
        } else if (name.contains("SUNFLOWER", true)) {
            return SUNFLOWER()
        } else if (name.contains("CLOCK", true) && version == "v1_12_R1") {
            return ItemStack(Material.getMaterial("WATCH")!!)
        } else if (name.contains("_SAPLING", true) && version == "v1_12_R1") {
            return ItemStack(Material.getMaterial("SAPLING")!!)
        } else if (name.contains("GOLDEN_SWORD", true) && version == "v1_12_R1") {
            return ItemStack(Material.getMaterial("GOLD_SWORD")!!)
        } else if (name.contains("IRON_BARS", true) && version == "v1_12_R1") {
            return ItemStack(Material.getMaterial("IRON_FENCE")!!)
        } else if (name.contains("_CARPET", true)) {
            val color = name.split("_CARPET", ignoreCase = true)[0].uppercase()
            return CARPET(color)
        } else if (name.contains("_STAINED_GLASS_PANE", true)) {
            val color = name.split("_STAINED_GLASS_PANE", ignoreCase = true)[0].uppercase()
            return GLASS_PANE(color)
        } else if (name.contains("_HORSE_ARMOR", true)) {
            val color = name.split("_HORSE_ARMOR", ignoreCase = true)[0].uppercase()

            // Only the three listed prefixes are told apart; any other prefix, "LEATHER" included,
            // takes the else branch.
            return when (color) {
                "DIAMOND" -> DIAMOND_HORSE_ARMOR()
                "IRON" -> IRON_HORSE_ARMOR()
                "GOLDEN" -> GOLDEN_HORSE_ARMOR()
                else -> LEATHER_HORSE_ARMOR()
            }
        } else if (name.contains("_HEAD", true)) {
            val color = name.split("_HEAD", ignoreCase = true)[0].uppercase()

            // A prefix not listed, such as "SKELETON" from "SKELETON_HEAD", ends in the else
            // branch.
            return when (color) {
                "PLAYER" -> PLAYER_HEAD()
                "ZOMBIE" -> ZOMBIE_HEAD()
                "CREEPER" -> CREEPER_HEAD()
                "DRAGON" -> DRAGON_HEAD()
                else -> SKELETON_HEAD()
            }
        } else if (name.contains("_SKULL", true)) {
            // Reached only when the name has no "_HEAD" part, e.g. "SKELETON_SKULL".
            return SKELETON_HEAD()
        }
        // getMaterial needs the exact enum name, hence uppercase; a null result becomes APPLE
        // instead of an error.
        return ItemStack(Material.getMaterial(name.uppercase()) ?: Material.APPLE)
    }

    /**
     * Two heads match when their material types agree; on "v1_12_R1" their data must agree as
     * well.
     */
    fun checkHeadsEquals(head1: ItemStack, head2: ItemStack): Boolean {
        if (head1.type != head2.type) {
            return false
        }
        // On 1.12 all heads share one material and differ only by data value
        if (version == "v1_12_R1" && head1.data != head2.data) return false;
        return true
    }

    /**
     * Each builder uses a legacy material with a fixed data value on "v1_12_R1" and its own
     * material elsewhere; the !! throws NullPointerException if that name is missing on the
     * running server.
     */
    fun PLAYER_HEAD(): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("SKULL_ITEM")!!, 1, 3)
        } else {
            ItemStack(Material.getMaterial("PLAYER_HEAD")!!)
        }
    }

    fun ZOMBIE_HEAD(): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("SKULL_ITEM")!!, 1, 2)
        } else {
            ItemStack(Material.getMaterial("ZOMBIE_HEAD")!!)
        }
    }

    fun SKELETON_HEAD(): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("SKULL_ITEM")!!, 1, 0)
        } else {
            ItemStack(Material.getMaterial("SKELETON_SKULL")!!)
        }
    }

    fun CREEPER_HEAD(): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("SKULL_ITEM")!!, 1, 4)
        } else {
            ItemStack(Material.getMaterial("CREEPER_HEAD")!!)
        }
    }

    fun DRAGON_HEAD(): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("SKULL_ITEM")!!, 1, 5)
        } else {
            ItemStack(Material.getMaterial("DRAGON_HEAD")!!)
        }
    }

    fun CONCRETE(color: String): ItemStack {
        return if (version == "v1_12_R1") {
            // A color not in the colors list gives indexOf -1, which is passed on as the data
            // value; other versions build the name from the color instead, e.g. "RED" becomes
            // "RED_CONCRETE".
            ItemStack(Material.getMaterial("CONCRETE")!!, 1, colors.indexOf(color).toShort())
        } else {
            ItemStack(Material.getMaterial("${color}_CONCRETE")!!)
        }
    }

    fun WOOL(color: String): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("WOOL")!!, 1, colors.indexOf(color).toShort())
        } else {
            ItemStack(Material.getMaterial("${color}_WOOL")!!)
        }
    }

    fun CARPET(color: String): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("CARPET")!!, 1, colors.indexOf(color).toShort())
        } else {
            ItemStack(Material.getMaterial("${color}_CARPET")!!)
        }
    }

    fun GLASS_PANE(color: String): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("STAINED_GLASS_PANE")!!, 1, colors.indexOf(color).toShort())
        } else {
            ItemStack(Material.getMaterial("${color}_STAINED_GLASS_PANE")!!)
        }
    }

    fun LEATHER_HORSE_ARMOR(): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("DIAMOND_BARDING")!!)
        } else {
            ItemStack(Material.getMaterial("LEATHER_HORSE_ARMOR")!!)
        }
    }

    fun IRON_HORSE_ARMOR(): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("IRON_BARDING")!!)
        } else {
            ItemStack(Material.getMaterial("IRON_HORSE_ARMOR")!!)
        }
    }

    fun GOLDEN_HORSE_ARMOR(): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("GOLD_BARDING")!!)
        } else {
            ItemStack(Material.getMaterial("GOLDEN_HORSE_ARMOR")!!)
        }
    }

    fun DIAMOND_HORSE_ARMOR(): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("DIAMOND_BARDING")!!)
        } else {
            ItemStack(Material.getMaterial("DIAMOND_HORSE_ARMOR")!!)
        }
    }

    fun SUNFLOWER(): ItemStack {
        return if (version == "v1_12_R1") {
            ItemStack(Material.getMaterial("DOUBLE_PLANT")!!)
        } else {
            ItemStack(Material.getMaterial("SUNFLOWER")!!)
        }
    }

    /**
     * On a legacy server this returns true without comparing; otherwise it returns true only when
     * material1 is one of the names in material2.
     */
    fun isSameMaterials(material1: String, material2: List<String>): Boolean {
        if (Vegas.multiversionService.isLegacy) return true
        return material2.contains(material1)
    }
}
