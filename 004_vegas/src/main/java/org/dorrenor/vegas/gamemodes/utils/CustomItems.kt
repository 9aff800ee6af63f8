/*
 * Builds the item stacks for game controls and casino table blocks. Each lever and bet-slot method
 * reads a material and custom model data for the given game key, plus a shared name and lore, from
 * ConfigData. It passes them to CreateItemUtil.create with the flag false. getCasinoBlock instead
 * picks an entry from the configured table list and then writes an NBT tag through NMS onto the
 * built stack.
 */
package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.nms.NMS
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.NumberUtil

class CustomItems {
    private val createItemUtil = CreateItemUtil()
    private val numberUtil = NumberUtil()
    private val nms = NMS()

    fun PLACE_FOR_BET(game: String): ItemStack? {
        // Bukkit returns null for an unknown material name, so a bad configured name makes the !!
        // throw a NullPointerException here.
        val material = Material.getMaterial(ConfigData.PLACE_FOR_BET_MATERIAL(game))!!

        return createItemUtil.create(
            material,
            ConfigData.PLACE_FOR_BET_NAME(),
            ConfigData.PLACE_FOR_BET_LORE(),
            false,
            ConfigData.PLACE_FOR_BET_MODEL_DATA(game)
        )
    }

    fun LEVER_INACTIVE(game: String): ItemStack? {
        return createItemUtil.create(
            ConfigData.LEVER_INACTIVE_MATERIAL(game),
            ConfigData.LEVER_INACTIVE_NAME(),
            ConfigData.LEVER_INACTIVE_LORE(),
            false,
            ConfigData.LEVER_INACTIVE_MODEL_DATA(game)
        )
    }

    fun LEVER_ACTIVE(game: String): ItemStack? {
        return createItemUtil.create(
            ConfigData.LEVER_ACTIVE_MATERIAL(game),
            ConfigData.LEVER_ACTIVE_NAME(),
            ConfigData.LEVER_ACTIVE_LORE(),
            false,
            ConfigData.LEVER_ACTIVE_MODEL_DATA(game)
        )
    }

    /**
     * Reuses the active lever's material and model data; only the name differs, taken from the
     * races setting, and the lore is empty.
     */
    fun LEVER_CHOOSE_HORSE(game: String): ItemStack? {
        return createItemUtil.create(
            ConfigData.LEVER_ACTIVE_MATERIAL(game),
            ConfigData.RACES_CHOOSE_HORSE(),
            listOf(),
            false,
            ConfigData.LEVER_ACTIVE_MODEL_DATA(game)
        )
    }

    fun LEVER_ROLLING(game: String): ItemStack? {
        return createItemUtil.create(
            ConfigData.LEVER_ROLLING_MATERIAL(game),
            ConfigData.LEVER_ROLLING_NAME(),
            ConfigData.LEVER_ROLLING_LORE(),
            false,
            ConfigData.LEVER_ROLLING_MODEL_DATA(game)
        )
    }

    fun getCasinoBlock(name: String): ItemStack? {
        val casinoList = ConfigData.CASINO_TABLES()

        // Each table entry: [material, model data, style name]; unknown styles fall back to a random table
        val item = casinoList.find { it[2] as String == name } ?: casinoList[numberUtil.random(0, casinoList.size)]

        val material = item[0] as String
        // The display name is looked up by the requested name even when the random fallback entry
        // was chosen.
        val itemName = ConfigData.CASINO_TABLE_NAMES(name)
        val itemLore = ConfigData.CASINO_TABLE_LORE()
        // The casts throw ClassCastException if a configured entry does not hold a String material
        // at index 0 and an Int model data at index 1.
        val modelData = item[1] as Int

        val itemStack = createItemUtil.create(
            material,
            itemName,
            itemLore,
            false,
            modelData)
        // The tag stores the requested name, which can differ from the chosen entry's style when
        // the fallback was taken.
        return nms.setNBTTag(itemStack, "TableStyle", name)
    }
}
