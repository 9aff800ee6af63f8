/*
 * Keeps an invisible armor stand wearing a configured helmet item at each casino table block, so
 * the table shows a custom model. createModelCasino spawns one stand when a table is placed,
 * turned from the placing player's facing. removeBlockTable deletes the barrier-helmeted stands at
 * one block. setModelToAllTables replaces the stands at every stored table, and the constructor
 * runs it when textures are set to update after restart. All three methods read the same table
 * entry from ConfigData, and the two spawning paths build the helmet through the shared
 * createItemUtil.
 */
package org.dorrenor.vegas.services

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.block.Block
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import kotlin.math.round

class CustomModelBlock {

    private val createItemUtil = CreateItemUtil()

    /**
     * The rebuild is itself scheduled, so constructing this class never touches entities straight
     * away.
     */
    init {
        if (ConfigData.UPDATE_TEXTURES_AFTER_RESTART()) {
            this.setModelToAllTables()
        }
    }

    fun createModelCasino(player: Player, name: String, block: Block) {
        val vegasTableModel = ConfigData.CASINO_TABLES(name) ?: return

        // A second value of 0 means the table has no model, so no stand is spawned.
        if (vegasTableModel[1] == 0) return

        // With centering, the player's facing is snapped to a multiple of 90, e.g. yaw 37 gives
        // round(217 / 90) = 2, so 180; without it the stand faces the player, e.g. 37 - 180 =
        // -143.
        val loc = block.location.also {
            if (ConfigData.CASINO_CENTER_THE_MODEL())
                it.yaw = round((player.location.yaw + 180) / 90) * 90
            else it.yaw = player.location.yaw - 180
        }

        // add shifts loc in place to the block's horizontal centre, where the removal searches
        // look for stands.
        val entity = loc.world!!.spawnEntity(
            loc.add(0.5, 0.0, 0.5),
            EntityType.ARMOR_STAND
        ) as ArmorStand
        entity.customName = "vegas_cmd"
        entity.isCustomNameVisible = false
        entity.setGravity(false)
        entity.setBasePlate(false)
        entity.setInvulnerable(true)
        entity.isVisible = false
        entity.setHelmet(createItemUtil.create(
            vegasTableModel[0] as String,
            " ",
            emptyList(),
            false,
            vegasTableModel[1] as Int,
            true
        ))
    }

    /**
     * Looks only in a small box (0.2 by 0.5 by 0.2) around the block centre, so stands on
     * neighbouring blocks stay.
     */
    fun removeBlockTable(name: String, loc: Location) {
        val vegasTableModel = ConfigData.CASINO_TABLES(name) ?: return

        // When the table's second value is 0, existing stands are left in place.
        if (vegasTableModel[1] == 0 || loc.world == null) return
        // model stands are recognised by a barrier item worn as helmet
        loc.world!!.getNearbyEntities(loc.clone().add(0.5, 0.0, 0.5), 0.2, 0.5, 0.2).onEach { entity ->
            if (entity is ArmorStand
            ) {
                if (entity.equipment != null && entity.equipment!!.helmet != null) {
                    if (entity.equipment!!.helmet!!.type == Material.BARRIER) {
                        entity.remove()
                    }
                }
            }
        }
    }

    /**
     * The scheduled task runs on the main server thread 20 ticks later.
     */
    fun setModelToAllTables() {
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            Vegas.vegasTableConfig.tablesWithName.onEach modelTable@{ tablesName ->
                val location = tablesName.value.clone()
                // Each location is cloned first, so the yaw change and the centring offset do not
                // alter the stored table locations.
                val vegasTableModel = ConfigData.CASINO_TABLES(tablesName.key)

                if (vegasTableModel != null && tablesName.value.world != null) {
                    tablesName.value.world!!.getNearbyEntities(location.clone().add(0.5, 0.0, 0.5), 0.2, 0.5, 0.2).onEach { entity ->
                        if (entity is ArmorStand
                        ) {
                            if (entity.equipment != null && entity.equipment!!.helmet != null) {
                                if (entity.equipment!!.helmet!!.type == Material.BARRIER) {
                                    // Old stands are removed even when the entry's model value is
                                    // 0; in that case no replacement is spawned.
                                    entity.damage(entity.health)
                                    entity.remove()
                                }
                            }
                        }
                    }
                }

                // Unlike createModelCasino, this snaps the stored yaw itself, e.g. 100 / 90 rounds
                // to 1, giving 90.
                if (ConfigData.CASINO_CENTER_THE_MODEL())
                    location.yaw = (round((location.yaw / 90).toDouble()) * 90).toFloat()

                if (vegasTableModel == null || vegasTableModel[1] == 0 || location.world == null) return@modelTable

                val entity = location.world!!.spawnEntity(
                    location.add(0.5, 0.0, 0.5),
                    EntityType.ARMOR_STAND
                ) as ArmorStand
                entity.customName = "vegas_cmd"
                entity.isCustomNameVisible = false
                entity.setGravity(false)
                entity.setBasePlate(false)
                entity.setInvulnerable(true)
                entity.isVisible = false
                entity.setHelmet(createItemUtil.create(
                    vegasTableModel[0] as String, " ", emptyList(), false, vegasTableModel[1] as Int, true
                ))
            }
        }, 20)
    }

}
