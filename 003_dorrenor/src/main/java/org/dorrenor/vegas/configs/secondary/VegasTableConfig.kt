/*
 * Keeps casino table placements in tableinfo.yml under a "Tables" key, one entry per numeric id
 * string holding world, X/Y/Z, Yaw, Pitch, Style, Game and the placing player's name. After a load
 * from disk "Tables" is a MemorySection, but once addNewOne, removeOne or setGameToTable puts a
 * LinkedHashMap back in its place, so every reader handles both shapes. Mutators copy the tables
 * through getTablesForSave, change the copy, store it and save the file. Lookups match a table by
 * rebuilding a Location from world and X/Y/Z and comparing it with the given one.
 */
package org.dorrenor.vegas.configs.secondary

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.configuration.MemorySection
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.WorldUtil

class VegasTableConfig {
    private val customItems: CustomItems = CustomItems()
    /**
     * Null only before init runs reload; every method dereferences it with !!, so it must not be
     * used before construction finishes.
     */
    private var config: YamlConfiguration? = null

    /**
     * Loading happens in the constructor, so Vegas.instance must already be set when this class is
     * built.
     */
    init {
        reload()
    }

    /**
     * When the file is missing it is created, seeded with an empty "Tables" map and saved. In
     * either case the configuration is then reread from disk, so config always reflects the file's
     * contents.
     */
    private fun createConfig() {
        val tablesDataFile = File(Vegas.instance.dataFolder, "tableinfo.yml")
        if (!tablesDataFile.exists()) {
            tablesDataFile.createNewFile()
            config = YamlConfiguration()
            config!!["Tables"] = HashMap<String, Any?>()
            save()
        }
        config = YamlConfiguration.loadConfiguration(tablesDataFile)
    }

    private fun save() {
        config!!.save(File(Vegas.instance.dataFolder, "tableinfo.yml"))
    }

    /**
     * Builds locations without rotation, and skips any entry whose world WorldUtil cannot return.
     */
    val tables: List<Location> get() {
        val tables = ArrayList<Location>()
        val tablesInfo = config!!["Tables"]

        if (tablesInfo != null) {
            // "Tables" is a section when read from the file, a plain map when set in memory
            if (tablesInfo is MemorySection) {
                for (key in tablesInfo.getKeys(false)) {
                    // Each child of "Tables" is cast to a section, so a non-section child would
                    // throw ClassCastException.
                    val table = tablesInfo.get(key) as MemorySection
                    val world = WorldUtil.checkIfWorldExistsAndLoad(table.getString("World")!!)
                    if (world != null) {
                        val loc = Location(
                            world,
                            table.getDouble("X"),
                            table.getDouble("Y"),
                            table.getDouble("Z")
                        )
                        tables.add(loc)
                    }
                }
            } else {
                // In-memory entries come from getTablesForSave, where X/Y/Z are Doubles taken from
                // Location, so these casts hold for entries written by addNewOne.
                with(tablesInfo as LinkedHashMap<*, *>) {
                    entries.forEach {
                        val value = it.value as Map<String, Any>
                        val world = WorldUtil.checkIfWorldExistsAndLoad(value["World"] as String)
                        if (world != null) {
                            val loc = Location(
                                world,
                                value["X"] as Double,
                                value["Y"] as Double,
                                value["Z"] as Double
                            )
                            tables.add(loc)
                        }
                    }
                }
            }
        }
        return tables
    }

    /**
     * Pairs each table's Style with its full Location, including rotation. The world comes from
     * Bukkit.getWorld, so an entry whose world is not loaded gets a null world instead of being
     * skipped as in tables.
     */
    val tablesWithName: List<Map.Entry<String, Location>> get() {
        val tables = ArrayList<Map.Entry<String, Location>>()
        val tablesInfo = config!!["Tables"]

        if (tablesInfo != null) {
            if (tablesInfo is MemorySection) {
                for (key in tablesInfo.getKeys(false)) {
                    val table = tablesInfo.get(key) as MemorySection
                    tables += java.util.AbstractMap.SimpleEntry(table.getString("Style")!!, Location(
                        Bukkit.getWorld(table.getString("World")!!),
                        table.getDouble("X"),
                        table.getDouble("Y"),
                        table.getDouble("Z"),
                        table.getDouble("Yaw").toFloat(),
                        table.getDouble("Pitch").toFloat()
                    ))
                }
            } else {
                with(tablesInfo as LinkedHashMap<*, *>) {
                    entries.forEach {
                        val value = it.value as Map<String, Any>
                        // In entries built by addNewOne, Yaw is a Double because yaw minus 180.0
                        // widens it, while Pitch stays a Float. The conditional conversions below
                        // accept either type, and 0.0 is the default when a value is absent.
                        val yaw = value["Yaw"] ?: 0.0
                        val pitch = value["Pitch"] ?: 0.0
                        tables += java.util.AbstractMap.SimpleEntry(value["Style"] as String, Location(
                            Bukkit.getWorld(value["World"] as String),
                            value["X"] as Double,
                            value["Y"] as Double,
                            value["Z"] as Double,
                            if (yaw is Double) yaw.toFloat() else yaw as Float,
                            if (pitch is Double) pitch.toFloat() else pitch as Float
                        ))
                    }
                }
            }
        }
        return tables
    }

    /**
     * Returns a mutable copy keyed by id. The section branch copies every key an entry has, while
     * the map branch copies nine fixed keys, defaults Yaw and Pitch to 0.0 and throws on any other
     * missing key.
     */
    fun getTablesForSave(): MutableMap<String, MutableMap<String, Any>> {
        val tables = LinkedHashMap<String, MutableMap<String, Any>>()
        val tablesInfo = config!!["Tables"]

        if (tablesInfo != null) {
            if (tablesInfo is MemorySection) {
                for (key in tablesInfo.getKeys(false)) {
                    val table = tablesInfo.get(key) as MemorySection
                    val tableInfo = LinkedHashMap<String, Any>()
                    for (keyA in table.getKeys(false)) {
                        // A key whose value is null throws NullPointerException here.
                        tableInfo[keyA] = table[keyA]!!
                    }
                    tables[key] = tableInfo
                }
            } else {
                with(tablesInfo as LinkedHashMap<*, *>) {
                    entries.forEach {
                        val value = it.value as Map<String, Any>
                        tables[it.key as String] = LinkedHashMap<String, Any>().also { info ->
                            info["World"] = value["World"]!!
                            info["X"] = value["X"]!!
                            info["Y"] = value["Y"]!!
                            info["Z"] = value["Z"]!!
                            info["Yaw"] = value["Yaw"] ?: 0.0
                            info["Pitch"] = value["Pitch"] ?: 0.0
                            info["Style"] = value["Style"]!!
                            info["Game"] = value["Game"]!!
                            info["Player"] = value["Player"]!!
                        }
                    }
                }
            }
        }
        return tables
    }

    fun addNewOne(loc: Location, style: String, game: String, player: Player) {
        var tablesInfo = getTablesForSave()
        // The new id is the highest existing numeric key plus one, or 1 when there are no tables;
        // for example keys "1", "2", "5" give "6". A non-numeric key makes toInt throw
        // NumberFormatException.
        var id = tablesInfo.keys.map { it.toInt() }.maxOrNull()?.plus(1)
        if (id == null) id = 1
        val tableInfo = LinkedHashMap<String, Any>()
        tableInfo["World"] = loc.world!!.name
        tableInfo["X"] = loc.x
        tableInfo["Y"] = loc.y
        tableInfo["Z"] = loc.z
        // For example, a player yaw of 30 is stored as -150.0.
        tableInfo["Yaw"] = player.location.yaw-180.0
        tableInfo["Pitch"] = player.location.pitch
        tableInfo["Style"] = style
        tableInfo["Game"] = game
        tableInfo["Player"] = player.name ?: ""
        tablesInfo[id.toString()] = tableInfo
        config!!["Tables"] = tablesInfo
        save()
    }

    /**
     * Location.equals also compares yaw and pitch, and the rebuilt locations have both at zero, so
     * loc must carry zero rotation to match. The loop does not stop at a match, so the last
     * matching entry wins.
     */
    fun removeOne(loc: Location, dropTable: Boolean) {
        var tablesInfo = getTablesForSave()
        var key: String? = null
        var style = ""

        tablesInfo.forEach { (k, info) ->
            val table = Location(
                Bukkit.getWorld(info["World"] as String),
                info["X"] as Double,
                info["Y"] as Double,
                info["Z"] as Double
            )
            if (table == loc) {
                key = k
                style = info["Style"] as String
            }
        }
        // When nothing matches, the map is still written back and saved below.
        if (key != null) {
            tablesInfo.remove(key)
            if (dropTable) {
                // The item drop and the block-model removal happen only when dropTable is true,
                // using the style read from the matched entry.
                loc.world!!.dropItemNaturally(loc, customItems.getCasinoBlock(style)!!)
                Vegas.customModelBlock.removeBlockTable(style, loc)
            }
        }
        config!!["Tables"] = tablesInfo
        save()
    }

    /**
     * Compares each table with the block the player is looking at within 10 blocks. Every matching
     * entry gets the game, and the message is sent once per match.
     */
    fun setGameToTable(player: Player, game: String) {
        var tablesInfo = getTablesForSave()
        tablesInfo.forEach { (_, info) ->
            val table = Location(
                Bukkit.getWorld(info["World"] as String),
                info["X"] as Double,
                info["Y"] as Double,
                info["Z"] as Double
            )
            // The target block is looked up again for every entry.
            if (table == player.getTargetBlock(null, 10).location) {
                info["Game"] = game
                player.sendMessage(ColorUtil().colorText(ConfigData.GAME_INSTALLED()))
            }
        }
        config!!["Tables"] = tablesInfo
        save()
    }

    /**
     * Returns the Game of the first entry matching loc, or "ALL" when none matches. Each call
     * copies the whole table map.
     */
    fun getGame(loc: Location): String {
        var tablesInfo = getTablesForSave()
        tablesInfo.forEach { (_, info) ->
            val table = Location(
                Bukkit.getWorld(info["World"] as String),
                info["X"] as Double,
                info["Y"] as Double,
                info["Z"] as Double
            )
            if (table == loc) {
                return info["Game"] as String
            }
        }
        return "ALL"
    }

    /**
     * Returns the placing player's name for the first matching entry, or an empty string when none
     * matches.
     */
    fun getOwner(loc: Location): String {
        var tablesInfo = getTablesForSave()
        tablesInfo.forEach { (_, info) ->
            val table = Location(
                Bukkit.getWorld(info["World"] as String),
                info["X"] as Double,
                info["Y"] as Double,
                info["Z"] as Double
            )
            if (table == loc) {
                return info["Player"] as String
            }
        }
        return ""
    }

    /**
     * Rereads the file from disk. Every mutator saves before returning, so a reload afterwards
     * keeps its changes.
     */
    fun reload() {
        createConfig()
    }
}
