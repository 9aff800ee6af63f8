/*
 * Holds every player's casino statistics in the users map in memory. Each change is persisted
 * either to MySQL through Vegas.sqlConfig or to one YAML file per player under the Users folder,
 * chosen by ConfigData.MYSQL_ENABLE at each call. reload, run from init, fills users from
 * getAllUsers or from those files. Each add method skips numeric names, creates a zeroed record on
 * first use through addNewOne, then changes the in-memory value. It then writes only that column
 * to SQL, or rewrites the player's whole YAML entry.
 */
package org.dorrenor.vegas.configs.secondary

import java.io.File
import org.bukkit.configuration.MemorySection
import org.bukkit.configuration.file.YamlConfiguration
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.instances.UserData
import org.dorrenor.vegas.services.NumberUtil

class UserTableConfig {

    private val numberUtil = NumberUtil()
    private val folder = File(Vegas.instance.dataFolder, "Users")
    /**
     * Maps each player name to the YAML loaded from its file; save does nothing for players
     * missing here.
     */
    private var config = mutableMapOf<String, YamlConfiguration>()
    /**
     * Readable from outside but only set here; in MySQL mode reload replaces the whole map with
     * the one getAllUsers builds.
     */
    var users = mutableMapOf<String, UserData>()
        private set

    init {
        reload()
    }

    @Suppress("UNCHECKED_CAST")
    private fun createConfigForUser(player: String) {
        val file = File(folder, "$player.yml")
        if (!file.exists()) {
            file.createNewFile()
            config[player] = YamlConfiguration()
            save(player)
            return
        }
        val userConfig = YamlConfiguration.loadConfiguration(file)
        config[player] = userConfig
    }


    private fun save(player: String) {
        if (config.containsKey(player)) {
            config[player]!!.save(File(folder, "$player.yml"))
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getUsersData() {
        if (ConfigData.MYSQL_ENABLE()) {
            users = Vegas.sqlConfig.getAllUsers()
        } else {
            if (!this.folder.exists()) {
                this.folder.mkdir()
            }
            for (f in this.folder.listFiles()) {
                val name = f.name
                if (!name.endsWith(".yml")) {
                    continue
                }
                // Removes every ".yml" in the name, so "Steve.yml" becomes "Steve".
                val player = name.replace(".yml", "")
                createConfigForUser(player)
                val currConfig = config[player]!!
                val data = currConfig[player] ?: continue

                var map: MutableMap<String, Any>

                map = if (data is MemorySection) {
                    val lst = mutableMapOf<String, Any>()

                    data.getKeys(false).forEach {
                        // The !! throws if any stored value is null.
                        lst[it] = data[it]!!
                    }
                    lst
                } else {
                    data as MutableMap<String, Any>
                }


                // The casts expect the Double and Int types that saveUserData writes; a value of
                // another type, such as a whole number under Balance, throws ClassCastException.
                val useData = UserData(player, map["Balance"] as Double, map["Total games"] as Int, map["Victories"] as Int,
                        map["Little victories"] as Int, map["Defeats"] as Int, map["Won money"] as Double, map["Lost money"] as Double)
                users[player] = useData
            }
        }
    }

    // Numeric names are not tracked as players
    fun addNewOne(player: String) {
        if (numberUtil.isNumber(player)) {
            return
        }
        // Only a first sighting creates the record. The zeroed UserData is in memory at once,
        // while in MySQL mode the row is inserted asynchronously 2 ticks later.
        if (!users.containsKey(player)) {
            val data = UserData(player, 0.0, 0, 0, 0, 0, 0.0, 0.0)
            users[player] = data

            if (ConfigData.MYSQL_ENABLE()) {
                Vegas.sqlConfig.addNewUser(player)
            } else {
                createConfigForUser(player)
                saveUserData(player)
            }
        }
    }

    /**
     * Rewrites all seven fields under the player's key and saves the file. The !! needs a config
     * entry, which addNewOne or getUsersData creates first.
     */
    private fun saveUserData(player: String) {
        val data = users[player] ?: return

        val map = mutableMapOf<String, Any>()
        map["Balance"] = data.balance
        map["Total games"] = data.totalGames
        map["Victories"] = data.victories
        map["Little victories"] = data.littleVictories
        map["Defeats"] = data.defeats
        map["Won money"] = data.victoryBalance
        map["Lost money"] = data.lostBalance

        config[player]!!.set(player, map)
        save(player)
    }

    fun getBalance(player: String): Double {
        if (numberUtil.isNumber(player)) {
            return 0.0
        }
        // Both a numeric name and an unknown player give 0.0.
        return users[player]?.balance ?: return 0.0
    }

    fun addBalance(player: String, value: Double) {
        // A zero amount returns before a record is created, unlike the other add methods.
        if (numberUtil.isNumber(player) || value == 0.0) {
            return
        }
        if (!users.containsKey(player)) {
            addNewOne(player)
        }
        val data = users[player] ?: return
        // The value can be negative: a balance of 10.0 plus -2.5 becomes 7.5, and that new total,
        // not the change, is what setDoubleValue stores.
        data.balance += value
        if (ConfigData.MYSQL_ENABLE()) {
            Vegas.sqlConfig.setDoubleValue(player, "balance", data.balance)
        } else {
            saveUserData(player)
        }
    }

    fun addTotalGame(player: String) {
        if (numberUtil.isNumber(player)) {
            return
        }
        if (!users.containsKey(player)) {
            addNewOne(player)
        }
        // In MySQL mode the incremented count, for example 4 after 3, is written as the new column
        // value.
        val data = users[player] ?: return
        data.totalGames++
        if (ConfigData.MYSQL_ENABLE()) {
            Vegas.sqlConfig.setIntValue(player, "total_games", data.totalGames)
        } else {
            saveUserData(player)
        }

    }

    fun addVictory(player: String) {
        if (numberUtil.isNumber(player)) {
            return
        }
        if (!users.containsKey(player)) {
            addNewOne(player)
        }
        val data = users[player] ?: return
        data.victories++
        if (ConfigData.MYSQL_ENABLE()) {
            Vegas.sqlConfig.setIntValue(player, "number_victory", data.victories)
        } else {
            saveUserData(player)
        }

    }

    fun addLittleVictory(player: String) {
        if (numberUtil.isNumber(player)) {
            return
        }
        if (!users.containsKey(player)) {
            addNewOne(player)
        }
        val data = users[player] ?: return
        data.littleVictories++
        if (ConfigData.MYSQL_ENABLE()) {
            Vegas.sqlConfig.setIntValue(player, "number_little_victory", data.littleVictories)
        } else {
            saveUserData(player)
        }
    }

    fun addDefeat(player: String) {
        if (numberUtil.isNumber(player)) {
            return
        }
        if (!users.containsKey(player)) {
            addNewOne(player)
        }
        val data = users[player] ?: return
        data.defeats++
        if (ConfigData.MYSQL_ENABLE()) {
            Vegas.sqlConfig.setIntValue(player, "number_loss", data.defeats)
        } else {
            saveUserData(player)
        }

    }

    fun addWonBalance(player: String, value: Double) {
        if (numberUtil.isNumber(player)) {
            return
        }
        if (!users.containsKey(player)) {
            addNewOne(player)
        }
        val data = users[player] ?: return
        // Adds value even when it is zero, and in file mode the whole YAML entry is rewritten.
        data.victoryBalance += value
        if (ConfigData.MYSQL_ENABLE()) {
            Vegas.sqlConfig.setDoubleValue(player, "victory_balance", data.victoryBalance)
        } else {
            saveUserData(player)
        }

    }

    fun addLostBalance(player: String, value: Double) {
        if (numberUtil.isNumber(player)) {
            return
        }
        if (!users.containsKey(player)) {
            addNewOne(player)
        }
        val data = users[player] ?: return
        // The lost amount accumulates here, so in MySQL mode loss_balance always receives the
        // running total.
        data.lostBalance += value
        if (ConfigData.MYSQL_ENABLE()) {
            Vegas.sqlConfig.setDoubleValue(player, "loss_balance", data.lostBalance)
        } else {
            saveUserData(player)
        }

    }

    /**
     * Rereads from MySQL or from the Users folder, whichever the current config selects.
     */
    fun reload() {
        getUsersData()
    }
}
