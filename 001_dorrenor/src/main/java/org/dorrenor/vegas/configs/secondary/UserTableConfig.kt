/*
 * Keeps per-player statistics in a YAML file in the plugin's data folder, each player name mapping
 * to a section of named numeric counters. The constructor loads or creates the file, so the other
 * methods can assume the config field is set. Reads go through getUserData, which turns the stored
 * value into a mutable map. Writes fetch that map, first creating a default entry for an unknown
 * player, then change one key, put the whole map back under the player and save the file at once.
 * The public getters and adders are thin wrappers that each name one of the seven keys.
 */
package org.dorrenor.vegas.configs.secondary

import java.io.File
import org.bukkit.configuration.MemorySection
import org.bukkit.configuration.file.YamlConfiguration
import org.dorrenor.vegas.Vegas

class UserTableConfig {
    private var config: YamlConfiguration? = null
    private fun createConfig() {
        val configFile: File = File(Vegas.instance.dataFolder, "userinfo.yml")
        if (!configFile.exists()) {
            configFile.createNewFile()
            config = YamlConfiguration()
            save()
        }
        config = YamlConfiguration.loadConfiguration(configFile)
    }

    private fun save() {
        config!!.save(File(Vegas.instance.dataFolder, "userinfo.yml"))
    }

    fun getUsersData(): Map<String, MutableMap<String, Double>> {
        val map: MutableMap<String, MutableMap<String, Double>> = LinkedHashMap()
        for (key in config!!.getKeys(false)) {
            map[key] = getUserData(key)!!
        }
        return map
    }

    fun getUserData(player: String): MutableMap<String, Double>? {
        val data: Any = config!![player] ?: return null
        if (data is MemorySection) {
            val section: MemorySection = data
            val map: MutableMap<String, Double> = LinkedHashMap()
            for (key in section.getKeys(false)) {
                map[key] = section[key] as Double
            }
            return map
        }
        return data as MutableMap<String, Double>
    }

    // Returns [player name, value] of the player with the highest value for the key
    fun getMaxValueByKey(key_value: String): Array<Any> {
        val all: Map<String, MutableMap<String, Double>> = getUsersData()
        var vplayer: String = ""
        var vsum: Double = 0.0
        for (entry in all) {
            // The comparison uses >=, so a tie goes to the player iterated later in file order;
            // with A=5.0 and then B=5.0, B is returned.
            if (entry.value[key_value]!! >= vsum) {
                vsum = entry.value[key_value] as Double
                vplayer = entry.key
            }
        }
        return arrayOf<Any>(vplayer, vsum)
    }

    fun addNewOne(player: String) {
        // An existing player is left untouched, so their counters are never reset to zero here.
        if (config!!.getKeys(false).contains(player)) {
            return
        }

        // The LinkedHashMap keeps these keys in insertion order when they are written to the file.
        val defaults: MutableMap<String, Double> = LinkedHashMap()
        defaults["Balance"] = 0.0
        defaults["Total games"] = 0.0
        defaults["Victories"] = 0.0
        defaults["Little victories"] = 0.0
        defaults["Defeats"] = 0.0
        defaults["Won money"] = 0.0
        defaults["Lost money"] = 0.0
        config!!.set(player, defaults)
        save()
    }

    fun getDataByKey(player: String, key: String): Double? {
        // Reading a stat for an unknown player creates and saves a default entry as a side effect.
        var data: MutableMap<String, Double>? = getUserData(player)
        if (data == null) {
            addNewOne(player)
            data = getUserData(player)
        }
        return data!![key]
    }

    private fun setDataByKey(player: String, key: String, value: Double) {
        var data: MutableMap<String, Double>? = getUserData(player)
        if (data == null) {
            addNewOne(player)
            data = getUserData(player)
        }
        data!![key] = value
        // The map is stored back because, for a loaded section, getUserData builds a new map, so
        // edits to it alone would not reach the configuration.
        config!![player] = data
        save()
    }

    private fun addDataByKey(player: String, key: String, value: Double): Unit {
        var data: MutableMap<String, Double>? = getUserData(player)
        if (data == null) {
            addNewOne(player)
            data = getUserData(player)
        }
        // The value is added to the current one, so a negative sum subtracts: a Balance of 10.0
        // plus -2.5 becomes 7.5.
        val current: Double = getDataByKey(player, key)!!
        data!![key] = current + value
        config!![player] = data
        save()
    }

    fun getBalance(player: String): Double {
        // Unlike the other getters, which cast the result, this one returns 0.0 when the key is
        // absent from the player's map.
        return getDataByKey(player, "Balance") ?: 0.0
    }


    fun setBalance(player: String, sum: Double): Unit {
        setDataByKey(player, "Balance", sum)
    }


    fun addBalance(player: String, sum: Double) {
        addDataByKey(player, "Balance", sum)
    }


    fun getTotalGames(player: String): Double {
        return getDataByKey(player, "Total games") as Double
    }


    fun addTotalGame(player: String) {
        addDataByKey(player, "Total games", 1.0)
    }


    fun getVictories(player: String): Double {
        return getDataByKey(player, "Victories") as Double
    }


    fun addVictory(player: String) {
        addDataByKey(player, "Victories", 1.0)
    }


    fun getLittleVictories(player: String): Double {
        return getDataByKey(player, "Little victories") as Double
    }


    fun addLittleVictory(player: String) {
        addDataByKey(player, "Little victories", 1.0)
    }


    fun getDefeats(player: String): Double {
        return getDataByKey(player, "Defeats") as Double
    }


    fun addDefeat(player: String) {
        addDataByKey(player, "Defeats", 1.0)
    }


    fun getWonBalance(player: String): Double {
        return getDataByKey(player, "Won money") as Double
    }


    fun addWonBalance(player: String, sum: Double) {
        addDataByKey(player, "Won money", sum)
    }


    fun getLostBalance(player: String): Double {
        return getDataByKey(player, "Lost money") as Double
    }


    fun addLostBalance(player: String, sum: Double) {
        addDataByKey(player, "Lost money", sum)
    }

    /**
     * The property initializer above runs before this block, so config is set before createConfig
     * assigns it.
     */
    init {
        createConfig()
    }
}
