package org.dorrenor.vegas.configs.primary

import org.bukkit.configuration.MemorySection
import org.bukkit.configuration.file.FileConfiguration

// Holds the companion's accessors that read game settings and messages
// from the loaded configuration files.
class ConfigData {

    companion object {

        private var config: FileConfiguration? = null
        private var messages: FileConfiguration? = null

        fun CASINO_TABLE_SPAWN_DROP() = config!!.getBoolean("Spawn drop on the casino table")
        fun CASINO_TABLE_DROP_CHANCE() = config!!.getDouble("Casino table drop chance")
        fun CASINO_TABLE_NUMBER_DROPPED_ITEMS() = config!!.getInt("Number of dropped items on the casino table")

        fun TABLE_CREATED() = messages!!.getString("Table created") ?: ""
        fun TABLE_PLACED() = messages!!.getString("Table placed") ?: ""
        fun TABLE_REMOVED() = messages!!.getString("Table removed") ?: ""

        // The names entry is either a configuration section or a plain map
        fun CASINO_TABLE_NAMES(name: String): String {
            val names = messages!!.get("Casino table names")
            if(names is MemorySection) {
                for (key in names.getKeys(false)) {
                    if (key == name) {
                        return names.getString(key)!!
                    }
                }
            }else {
                return (names as Map<String, String>)[name]!!
            }
            return ""
        }

        fun CASINO_TABLE_LORE(): List<String> = messages!!.getStringList("Casino table description")

        fun LEVER_INACTIVE_NAME(): String = messages!!.getString("Lever inactive name") ?: ""
        fun LEVER_INACTIVE_LORE(): List<String> = messages!!.getStringList("Lever inactive description")

        fun LEVER_ACTIVE_NAME(): String = messages!!.getString("Lever active name") ?: ""
        fun LEVER_ACTIVE_LORE(): List<String> = messages!!.getStringList("Lever active description")

        fun LEVER_ROLLING_NAME(): String = messages!!.getString("Lever rolling name") ?: ""
        fun LEVER_ROLLING_LORE(): List<String> = messages!!.getStringList("Lever rolling description")

        fun PLACE_FOR_BET_NAME(): String = messages!!.getString("Place for bet name") ?: ""
        fun PLACE_FOR_BET_LORE(): List<String> = messages!!.getStringList("Place for bet description")

        fun JACKPOT_ENABLE() = config!!.getBoolean("Jackpot enable")
        fun JACKPOT_CHANCE() = config!!.getDouble("Jackpot chance")
        fun JACKPOT_MIN_COEFF() = config!!.getDouble("Jackpot min coefficient")
        fun JACKPOT_MAX_COEFF() = config!!.getDouble("Jackpot max coefficient")

        fun SEND_VICTORY_MESSAGE() = config!!.getBoolean("Send victory message")
        fun SPAWN_FIREWORKS() = config!!.getBoolean("Spawn fireworks (victory)")
        fun VICTORY_MESSAGE() = messages!!.getString("Victory message") ?: ""

        fun MYSQL_ENABLE() = config!!.getBoolean("MySQL enable")
        fun VAULT_DATABASE(): Any? = config!!.get("Vault database")

        fun CHIPS_MATERIALS() = config!!.getList("Chips materials") as List<List<Any>>
        fun CHIP_NAME() = messages!!.getString("Chip name") ?: ""
        fun CHIP_LORE(): List<String> = messages!!.getStringList("Chip description")

        fun CHIP_SHOP_NAME() = messages!!.getString("Chip shop name") ?: ""
        fun CHIP_SHOP_LORE(): List<String> = messages!!.getStringList("Chip shop description")

        fun DISABLE_COPY_CHIPS_CREATIVE() = config!!.getBoolean("Disable copy chips in creative")
        fun REFUND_CHIPS_IF_INV_CLOSED() = config!!.getBoolean("Refund chips when inventory is closed")

        fun MIN_CHIP_VALUE_TO_START(game: String) = config!!.getDouble("$game minimum amount to start")

        fun COLOR_PANES_MAIN_GUI() = config!!.getList("Main gui empty slots") as List<List<Any>>
        fun GUI_TITLE() = messages!!.getString("Main menu casino title") ?: ""

        fun HIDE_NOT_ACCESSIBLE_GAMES() = config!!.getBoolean("Hide the game icon in the menu when no access rights are available")

        fun CHIPS_GUI_MAIN(): List<List<Any>>? = config!!.getList("Chips slots") as List<List<Any>>
        fun CHANGE_TEXT_COLOR_GUI() = config!!.getBoolean("Change text color in menus")
        fun CHANGE_GLASS_COLOR_GUI_MAIN() = config!!.getBoolean("Change glass color in menus")
        fun CHANGE_COLOR_GUI_SPEED() = config!!.getInt("Change color speed")
        fun GAME_ICON_POS(game: String) = config!!.getInt("$game position")

        fun STATISTICS_POS_MAIN() = config!!.getInt("Statistics slot")
        fun SHOP_POS_MAIN() = config!!.getInt("Shop slot")

        fun OPEN_GAME_IMMEDIATELY() = config!!.getBoolean("Open game immediately")
        fun COLOR_PANES_ONE_GAME() = config!!.getList("Main gui for one game empty slots") as List<List<Any>>
        fun CHIPS_GUI_ONE_GAME() = config!!.getList("Chips slots one game") as List<List<Any>>

        fun STATISTICS_POS_ONE_GAME() = config!!.getInt("Statistics slot one game")
        fun SHOP_POS_ONE_GAME() = config!!.getInt("Shop slot one game")
        fun GAME_SLOT_ONE_GAME() = config!!.getInt("Game slot one game")

        fun GAME_TITLE(game: String) = messages!!.getString("$game game title") ?: ""
        fun MENU_GAME_TITLE(game: String) = messages!!.getString("$game menu title") ?: ""
        fun MENU_GAME_LORE(game: String): List<String> = messages!!.getStringList("$game menu description")

        fun MENU_GAME_ICON(game: String) = config!!.getString("$game icon material") ?: "DIAMOND"
        fun MENU_GAME_MODEL_DATA(game: String) = config!!.getInt("$game icon custom model data")

        fun LEVER_INACTIVE_MATERIAL(game: String)= config!!.getString("$game lever inactive material") ?: "LEVER"
        fun LEVER_ACTIVE_MATERIAL(game: String) = config!!.getString("$game lever active material") ?: "LEVER"
        fun LEVER_ROLLING_MATERIAL(game: String) = config!!.getString("$game lever rolling material") ?: "LEVER"
        fun PLACE_FOR_BET_MATERIAL(game: String) = config!!.getString("$game place for bet material") ?: "BARRIER"

        fun LEVER_INACTIVE_MODEL_DATA(game: String)= config!!.getInt("$game lever inactive custom model data")
        fun LEVER_ACTIVE_MODEL_DATA(game: String) = config!!.getInt("$game lever active custom model data")
        fun LEVER_ROLLING_MODEL_DATA(game: String) = config!!.getInt("$game lever rolling custom model data")
        fun PLACE_FOR_BET_MODEL_DATA(game: String) = config!!.getInt("$game place for bet custom model data")

        fun PLACE_FOR_BET_SLOT(game: String)= config!!.getInt("$game place for bet slot")

        fun PLACE_FOR_BET_SLOTS(game: String) = config!!.getList("$game place for bet slots") as MutableList<Int>
        fun LEVER_SLOTS(game: String) = config!!.getList("$game lever slots") as MutableList<Int>

        fun ROULETTE_MODE_SLOT(mode: String) = config!!.getInt("Roulette $mode mode button slot")
        fun ROULETTE_MODE_MATERIAL(mode: String) = config!!.getString("Roulette $mode mode material") ?: "LEVER"
        fun ROULETTE_MODE_MODEL_DATA(mode: String) = config!!.getInt("Roulette $mode mode button custom model data")

    }
}
