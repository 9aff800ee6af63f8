/*
 * Loads Bukkit worlds from folders in the server's world container and removes dropped items near
 * the configured tables. A folder counts as a loadable world only if it is a directory containing
 * level.dat and is not one of the three default world names. loadWorlds loads every configured
 * world, and only when the force-load option is on. checkIfWorldExistsAndLoad loads a single named
 * world on demand.
 */
package org.dorrenor.vegas.services

import java.io.File

import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.WorldCreator
import org.bukkit.entity.Item
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData

class WorldUtil {

    companion object {
        fun loadWorlds() {
            if (ConfigData.FORCE_LOAD_WORLDS()) {
                val worldFolders = Bukkit.getServer().worldContainer.listFiles()
                for (worldFolder in worldFolders) {
                    // The server's default worlds are skipped
                    if (ConfigData.WORLDS_TO_FORCE_LOAD().contains(worldFolder.name) && worldFolder.name !in listOf("world", "world_nether", "world_the_end")) {
                        if (worldFolder.isDirectory && File(worldFolder, "level.dat").exists()) {
                            // Because level.dat was found, createWorld loads the saved world from
                            // this folder instead of generating a new one.
                            Bukkit.getServer().createWorld(WorldCreator(worldFolder.name))
                        }
                    }
                }
            }
        }

        fun clearDrop(){
            if (ConfigData.CLEAR_ALL_DROP_NEAR_TABLES()) {
                val tables = Vegas.vegasTableConfig.tables
                for (table in tables) {
                    if(table.world != null) {
                        val world = table.world
                        // Half-sizes of 3.0 give a 6-block cube centred on the table's location.
                        val entities = world!!.getNearbyEntities(table, 3.0, 3.0, 3.0)
                        for (entity in entities) {
                            // Only dropped items are removed; players and other entities near the
                            // table are left alone.
                            if (entity is Item) {
                                entity.remove()
                            }
                        }
                        entities.clear()
                    }
                }
            }
        }

        fun checkIfWorldExistsAndLoad(worldName: String) : World? {
            var worldToCheck = Bukkit.getWorld(worldName)
            if(worldToCheck == null){ //if the world is not loaded
                val worldExists = Bukkit.getServer().worldContainer.listFiles().any {
                    it.name == worldName && it.name !in listOf("world", "world_nether", "world_the_end") &&
                            it.isDirectory && File(it, "level.dat").exists()
                }
                if (worldExists){ //if the world exists and isn't loaded, load it
                    worldToCheck = Bukkit.getServer().createWorld(WorldCreator(worldName))

                }
            }
            // The result is the already loaded world, the newly loaded one, or null when no
            // qualifying folder exists.
            return worldToCheck
        }
    }
}
