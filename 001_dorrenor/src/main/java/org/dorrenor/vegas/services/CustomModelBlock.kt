/*
 * Places invisible armor stands that wear a config-defined item on casino table blocks, so each
 * table shows a custom model. CASINO_TABLES(name) returns a list whose index 0 is the helmet
 * material and whose index 1 is the custom model data. A model data value of 0 means the table
 * gets no model. createModelCasino spawns one stand when a table is placed. removeBlockQuarry
 * removes barrier-helmet stands at a spot. When the config flag is on, the constructor calls
 * setModelToAllQuarries, which rebuilds the stands for every stored table 20 ticks later.
 */
package org.dorrenor.vegas.services

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData

class CustomModelBlock {

    private val createItemUtil = CreateItemUtil()
    init {
        if (ConfigData.UPDATE_TEXTURES_AFTER_RESTART())
            setModelToAllQuarries()
    }
    fun createModelCasino(player: Player, name: String, block: Block){

        val list = ConfigData.CASINO_TABLES(name) ?: return
        if (list[1] == 0) return
        val blockLoc = block.location

        if(ConfigData.CASINO_CENTER_THE_MODEL()){
            val rotation = player.location.yaw
            // Snaps the stand to face away from the player in 90-degree steps, e.g. yaw 100 gives
            // 280/90 = 3.11, which rounds to 3, so the yaw is 270.
            blockLoc.yaw = (Math.rint(((rotation + 180) / 90).toDouble()).toFloat()) * 90
        }
        else{
            // Without centering, the stand faces exactly opposite the player, with no snapping.
            blockLoc.yaw = player.location.yaw - 180
        }

        // The half-block offset puts the stand in the middle of the block, and add changes
        // blockLoc itself.
        val stand = blockLoc.world!!.spawnEntity(blockLoc.add(0.5,0.0,0.5), EntityType.ARMOR_STAND) as ArmorStand
        // This fixed name tags the stand as a plugin model stand.
        stand.customName = "vegas_cmd"
        stand.isCustomNameVisible = false
        stand.setGravity(false)
        stand.setBasePlate(false)
        stand.isInvulnerable = true
        stand.isVisible = false
        // Builds the helmet with a blank name, no lore and no glint, with list[1] as the custom
        // model data that picks the model.
        stand.setHelmet(createItemUtil.create(list[0] as String, " ", listOf(), false, list[1]as Int))

    }

    fun removeBlockQuarry(name: String, loc: Location){
        val list = ConfigData.CASINO_TABLES(name) ?: return
        if (list[1] == 0) return

        // Searches a half-block box around loc and removes only armor stands whose helmet is a
        // BARRIER.
        for (entity in loc.world!!.getNearbyEntities(loc,0.5, 0.5, 0.5)){
            if(entity !is ArmorStand) continue
            if(entity.equipment == null) continue
            if(entity.equipment!!.helmet == null) continue
            if(entity.equipment!!.helmet!!.type != Material.BARRIER) continue

            entity.remove()
        }
    }

    fun setModelToAllQuarries(){

        // Runs on the main thread 20 ticks after scheduling, so tables are rebuilt once the server
        // has loaded.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {

            // Keys are table names and values are their stored locations.
            for (entry in Vegas.vegasTableConfig.tablesWithName.entries){
                val name = entry.key
                val loc = entry.value
                val list = ConfigData.CASINO_TABLES(name)
                if(list != null) {
                    // Clears existing barrier-helmet stands at the spot before spawning, so
                    // repeated runs do not stack stands.
                    for (entity in loc.world!!.getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                        if (entity !is ArmorStand) continue
                        if (entity.equipment == null) continue
                        if (entity.equipment!!.helmet == null) continue
                        if (entity.equipment!!.helmet!!.type != Material.BARRIER) continue

                        entity.damage(entity.health)
                        entity.remove()
                    }
                }

                val blockLoc = loc.clone()
                val rotation = blockLoc.yaw

                if(ConfigData.CASINO_CENTER_THE_MODEL()){
                    // Snaps the stored yaw to a multiple of 90 and negates it, e.g. 100 gives
                    // 1.11, which rounds to 1, so the yaw is -90. Otherwise the stored yaw is
                    // kept.
                    blockLoc.yaw = -((Math.rint((rotation / 90).toDouble())).toFloat()) * 90
                }

                if (list != null) {
                    // A table with model data 0 gets no stand, and the loop moves on to the next
                    // table.
                    if (list[1] == 0) continue
                    // Uses a clone so the location in the table map is not moved by add.
                    val stand = loc.world!!.spawnEntity(
                        blockLoc.clone().add(0.5, 0.0, 0.5),
                        EntityType.ARMOR_STAND
                    ) as ArmorStand

                    stand.customName = "vegas_cmd"
                    stand.isCustomNameVisible = false
                    stand.setGravity(false)
                    stand.setBasePlate(false)
                    stand.isInvulnerable = true
                    stand.isVisible = false
                    stand.setHelmet(
                        createItemUtil.create(
                            list[0] as String,
                            " ",
                            listOf(),
                            false,
                            list[1] as Int
                        )
                    )
                }
            }
        },20)
    }
}
