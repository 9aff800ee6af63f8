package org.dorrenor.vegas.configs.primary

import java.util.HashMap
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas

class ConfigData {
    companion object {
        private var config: FileConfiguration? = null
        private var messages: FileConfiguration? = null
        private var cardDeck: HashMap<String,HashMap<String,ItemStack>> = HashMap()

        fun init() {
            val vegasConfig = Vegas.vegasConfig
            config = vegasConfig.getConfig()
            messages = vegasConfig.getMessages()
            loadCardDeck()
        }
        fun reload() {
            Vegas.vegasConfig.reload()
            init()
        }
        fun VERSION(): String = config!!.getString("Version") ?: "Gargantua v.1"
        fun SEND_MESSAGE_TO_OP(): Boolean = config!!.getBoolean("Send message to op (discord support)")
        fun USE_VEGAS_ECONOMY(): Boolean = config!!.getBoolean("Use vegas economy")
        fun TRANSFER_ALL_WINNING_MONEY_TO_BALANCE(): Boolean = false
        fun SELL_CHIPS_BY_RIGHT_CLICK() = config!!.getBoolean("Sell chips with a right click")
        fun SEND_VICTORY_LOSS_MESSAGE_DISCORD(): Boolean = config!!.getBoolean("Use DiscordSRV")
        fun SEND_DISCORD_VICTORY_MESSAGE(): Boolean = config!!.getBoolean("Send a victory message to discord")
        fun SEND_DISCORD_DEFEAT_MESSAGE(): Boolean = config!!.getBoolean("Send a defeat message to discord")
        fun SEND_DISCORD_LITTLE_VICTORY_MESSAGE(): Boolean = config!!.getBoolean("Send a little victory message to discord")
        fun SEND_DISCORD_JACKPOT_MESSAGE(): Boolean = config!!.getBoolean("Send a jackpot message to discord")
        fun USE_PAPI(): Boolean = config!!.getBoolean("Use PAPI")
        fun USE_STATISTICS(): Boolean = config!!.getBoolean("Use statistics")
        fun UPDATE_TEXTURES_AFTER_RESTART(): Boolean = config!!.getBoolean("Update textures after restart (custom model data)")
        fun FORCE_LOAD_WORLDS(): Boolean = config!!.getBoolean("Forced loading of worlds")
        fun WORLDS_TO_FORCE_LOAD(): List<String> = config!!.getStringList("Worlds to force load")
        fun CLEAR_ALL_DROP_NEAR_TABLES(): Boolean = config!!.getBoolean("Clear all drop near tables (when starting the server)")

        fun COMMAND_GAME_NAME(game: String):String {
            return config!!.getString("$game command name") ?: game
        }
        fun DONT_HAVE_PERMISSION(): String = messages!!.getString("You dont have the permission") ?: ""
        fun NOT_PLAYER(): String = messages!!.getString("You are not the player") ?: ""
        fun PLAYER_IS_NOT_EXISTS(): String = messages!!.getString("Player isnt exists") ?: ""
        fun PLUGIN_RELOADED(): String = messages!!.getString("Plugin reloaded") ?: ""
        fun GAME_INSTALLED(): String = messages!!.getString("Game installed") ?: ""
        fun NOT_ENOUGH_MONEY(): String = messages!!.getString("Havent enough money") ?: ""
        fun BUYING_COINS(): String = messages!!.getString("Buying coins message") ?: ""
        fun GAVE_COINS(): String = messages!!.getString("Give coins message") ?: ""
        fun RECEIVED_COINS(): String = messages!!.getString("Coins received message") ?: ""
        fun COINS_SOLD(): String = messages!!.getString("Coins sold") ?: ""
        fun COINS_SOLD_VEGAS_ECONOMY(): String = messages!!.getString("Coins sold vegas economy") ?: ""
        fun OWNER_CANT_PLAY_AT_OWN_TABLE(): String = messages!!.getString("The owner cannot play at his table") ?: ""
        fun OWNER_HASNT_MONEY(): String = messages!!.getString("The owner hasnt enough money") ?: ""
        fun JACKPOT_MESSAGE(): List<String> = messages!!.getStringList("Jackpot message")
        fun BANK_HAVENT_MONEY(): String = messages!!.getString("Bank havent money") ?: ""
        fun WRONG_COMMAND(): String = messages!!.getString("Wrong command") ?: ""
        fun HELP_TITLE(): String = messages!!.getString("Help title") ?: ""
        fun HELP_LORE(page: Int): List<String> = messages!!.getStringList("Help lines $page")
        fun MAX_BET_DIFF_FOR_SOME_GAMES(): Double = config!!.getDouble("Maximum difference coefficient between bets to start the game (for some modes)")
        fun YOU_HAVE_NO_CHIPS(): String = messages!!.getString("You have no chips") ?: ""
        fun MIN_CHIP_VALUE_LIMIT(): String = messages!!.getString("Minimum chip value limit") ?: ""

        fun STATISTICS_ICON_MATERIAL() = config!!.getString("Statistics icon material") ?: "DIAMOND_BLOCK"
        fun STATISTICS_ICON_MODEL_DATA() = config!!.getInt("Statistics icon custom model data")
        fun STATISTICS_TITLE() = messages!!.getString("Statistics game title") ?: ""
        fun STATISTICS_MENU_TITLE() = messages!!.getString("Statistics menu title") ?: ""
        fun STATISTICS_MENU_LORE(): List<String> = messages!!.getStringList("Statistics menu description")
        fun STATISTICS_PARAM_NAME(param: String) = messages!!.getString("$param name") ?: ""
        fun STATISTICS_PARAM_LORE(param: String): List<String> = messages!!.getStringList("$param description")
        fun STATISTICS_PARAM_MATERIAL(param: String) = config!!.getString("$param material") ?: "DIAMOND_SWORD"
        fun STATISTICS_PARAM_MODEL_DATA(param: String) = config!!.getInt("$param custom model data")
        fun STATISTICS_PARAM_SLOT(param: String) = config!!.getInt("$param slot")
        fun STATISTICS_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Statistics menu empty slots") as List<List<Any>>

        fun SHOP_ICON_MATERIAL() = config!!.getString("Shop icon material") ?: "CHEST"
        fun SHOP_ICON_MODEL_DATA() = config!!.getInt("Shop icon custom model data")
        fun SHOP_TITLE() = messages!!.getString("Shop title") ?: ""
        fun SHOP_MENU_TITLE() = messages!!.getString("Shop menu title") ?: ""
        fun SHOP_MENU_LORE(): List<String> = messages!!.getStringList("Shop menu description")
        fun SHOP_BALANCE_MATERIAL() = config!!.getString("Shop balance material") ?: "DIAMOND_BLOCK"
        fun SHOP_BALANCE_MODEL_DATA() = config!!.getInt("Shop balance custom model data")
        fun SHOP_BALANCE_SLOT() = config!!.getInt("Shop balance slot")
        fun SHOP_BALANCE_NAME() = messages!!.getString("Shop balance name") ?: ""
        fun SHOP_BALANCE_LORE(): List<String> = messages!!.getStringList("Shop balance description")
        fun SHOP_ITEM_LORE(): List<String> = messages!!.getStringList("Shop item description")
        fun SHOP_ITEM_ADDED(): String = messages!!.getString("Shop item added") ?: ""
        fun SHOP_ITEM_REMOVED(): String = messages!!.getString("Shop item removed") ?: ""
        fun SHOP_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Shop menu empty slots") as List<List<Any>>

        fun CASINO_TABLES(): List<List<Any>> = config!!.getList("Casino blocks") as List<List<Any>>
        // The table name is the third entry of each casino block
        fun CASINO_TABLES(name: String): List<Any>? = (config!!.getList("Casino blocks") as List<List<Any>>).firstOrNull { it[2] == name }
        fun CASINO_CENTER_THE_MODEL(): Boolean = config!!.getBoolean("Casino center the custom model")
        fun CASINO_TABLE_Y_MOVE(): Double = config!!.getDouble("Casino block armor stand move Y")
        fun CASINO_TABLE_SPAWN_GLASS(): Boolean = config!!.getBoolean("Spawn glass on the casino table")
        fun CASINO_TABLE_SPAWN_CARPET(): Boolean = config!!.getBoolean("Spawn carpet on the casino table")
        fun CASINO_TABLE_SPAWN_CONCRETE(): Boolean = config!!.getBoolean("Spawn color cells on the casino table")
        fun CASINO_TABLE_SPAWN_PARTICLES(): Boolean = config!!.getBoolean("Spawn particles on the casino table")

    }
}
