/*
 * Builds the casino's GUI items and table blocks by reading each item's material, name, lore and
 * model data from ConfigData, most of them per game, and passing them to CreateItemUtil.
 * getCasinoBlock also writes the style name into an NBT tag through the server-version service.
 */
package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.NumberUtil

class CustomItems {
    private val createItemUtil = CreateItemUtil()
    private val numberUtil = NumberUtil()
    private val nms = Vegas.multiversionService.versionInstance

    /**
     * The configured material name goes through Material.getMaterial, and the !! throws if it
     * names no material; the lever items pass their config value straight to create.
     */
    fun PLACE_FOR_BET(game: String) = createItemUtil.create(Material.getMaterial(ConfigData.PLACE_FOR_BET_MATERIAL(game))!!, ConfigData.PLACE_FOR_BET_NAME(), ConfigData.PLACE_FOR_BET_LORE(), false, ConfigData.PLACE_FOR_BET_MODEL_DATA(game))
    fun LEVER_INACTIVE(game: String) = createItemUtil.create(ConfigData.LEVER_INACTIVE_MATERIAL(game), ConfigData.LEVER_INACTIVE_NAME(), ConfigData.LEVER_INACTIVE_LORE(), false, ConfigData.LEVER_INACTIVE_MODEL_DATA(game))
    fun LEVER_ACTIVE(game: String) = createItemUtil.create(ConfigData.LEVER_ACTIVE_MATERIAL(game), ConfigData.LEVER_ACTIVE_NAME(), ConfigData.LEVER_ACTIVE_LORE(), false, ConfigData.LEVER_ACTIVE_MODEL_DATA(game))
    /**
     * Reuses the active lever's material and model data, but with the horse-choice name and no
     * lore.
     */
    fun LEVER_CHOOSE_HORSE(game: String) = createItemUtil.create(ConfigData.LEVER_ACTIVE_MATERIAL(game), ConfigData.RACES_CHOOSE_HORSE(), emptyList(), false, ConfigData.LEVER_ACTIVE_MODEL_DATA(game))
    fun LEVER_ROLLING(game: String) = createItemUtil.create(ConfigData.LEVER_ROLLING_MATERIAL(game), ConfigData.LEVER_ROLLING_NAME(), ConfigData.LEVER_ROLLING_LORE(), false, ConfigData.LEVER_ROLLING_MODEL_DATA(game))
    fun getCasinoBlock(name: String): ItemStack? {
        val tables = ConfigData.CASINO_TABLES()
        var table = tables.find { table -> table[2] as String == name }
        // Unknown table style falls back to a random one
        if(table == null) table = tables[numberUtil.random(0, tables.size)]
        // Each table entry is read as material at index 0, model data at 1 and style name at 2;
        // the NBT tag stores the requested name even when a random table was used.
        return nms.setNBTTag(createItemUtil.create(table[0] as String, ConfigData.CASINO_TABLE_NAMES(name), ConfigData.CASINO_TABLE_LORE(), false, table[1] as Int), "TableStyle", name)
    }
}
