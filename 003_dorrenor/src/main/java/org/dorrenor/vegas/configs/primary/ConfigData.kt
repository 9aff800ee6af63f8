/*
 * Wraps two Bukkit FileConfiguration objects, one for settings and one for player-facing text,
 * behind static getters, and also holds a prebuilt table of card items. init copies both
 * configurations from Vegas.vegasConfig and then builds the card deck, so it must run before any
 * getter: every getter dereferences its configuration with !! and throws while it is still null.
 * Except for the card deck, no value is cached, so each getter reads its key again on every call
 * and reflects whatever is loaded at that moment. Parameterized getters insert a game, mode,
 * colour or index into the key text. reload refreshes the source and then reruns init.
 */
package org.dorrenor.vegas.configs.primary

import java.util.HashMap
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.bukkit.configuration.MemorySection
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.NumberUtil

/**
 * Class for getting data from the config files.
 *
 * The getters return values read from `config` and `messages`.
 *
 * `loadCardDeck()` is the only method that *processes* the config rather than returning a
 * single value from it. It reads `Card deck` from `config`, builds an `ItemStack` for every card
 * and stores the result in the `cardDeck` field.
 */
class ConfigData {
    /**
     * All state lives in the companion, so every caller shares one copy of config, messages and
     * the card deck; no instance of ConfigData carries data of its own.
     */
    companion object {
        /**
         * Settings configuration. It is null until init assigns it, and every settings getter
         * asserts it with !!.
         */
        private var config: FileConfiguration? = null
        /**
         * Text configuration for names, descriptions and chat lines. It follows the same rule as
         * config: null until init, asserted by each getter.
         */
        private var messages: FileConfiguration? = null
        /**
         * Card items keyed first by the type entries under Card deck and then by card name. The
         * map starts empty and only loadCardDeck writes to it.
         */
        private var cardDeck: HashMap<String,HashMap<String,ItemStack>> = HashMap()

        /**
         * Both configurations must be assigned before loadCardDeck runs, because the deck builder
         * reads settings through config and card titles through messages, via CARD_NAME and
         * CARD_PERSON_NAME.
         */
        fun init() {
            // Read into a local once, so config and messages both come from the same holder
            // object.
            val vegasConfig = Vegas.vegasConfig
            config = vegasConfig.config
            messages = vegasConfig.messages
            // Rebuilding here replaces the deck of every type still listed. The map is never
            // cleared, so a type that is no longer listed keeps its earlier entry.
            loadCardDeck()
        }
        /**
         * Refreshes Vegas.vegasConfig first and then reruns init, so the stored configurations and
         * the card deck come from the refreshed source.
         */
        fun reload() {
            Vegas.vegasConfig.reload()
            init()
        }
        /**
         * When there is no Version key and no default, getString gives null, and the fixed
         * fallback text is returned.
         */
        fun VERSION(): String = config!!.getString("Version") ?: "Gargantua v.1"
        /**
         * Flags read through getBoolean come back false when the key is absent and has no default,
         * so an unset flag reads as off.
         */
        fun SEND_MESSAGE_TO_OP(): Boolean = config!!.getBoolean("Send message to op (discord support)")
        fun USE_VEGAS_ECONOMY(): Boolean = config!!.getBoolean("Use vegas economy")
        /**
         * Reads no key and returns false on every call.
         */
        fun TRANSFER_ALL_WINNING_MONEY_TO_BALANCE(): Boolean = false
        /**
         * No return type is declared; Kotlin infers Boolean from getBoolean.
         */
        fun SELL_CHIPS_BY_RIGHT_CLICK() = config!!.getBoolean("Sell chips with a right click")
        /**
         * This flag and the four Discord message flags below are read independently. Nothing here
         * ties them together, so callers decide how they combine.
         */
        fun SEND_VICTORY_LOSS_MESSAGE_DISCORD(): Boolean = config!!.getBoolean("Use DiscordSRV")
        fun SEND_DISCORD_VICTORY_MESSAGE(): Boolean = config!!.getBoolean("Send a victory message to discord")
        fun SEND_DISCORD_DEFEAT_MESSAGE(): Boolean = config!!.getBoolean("Send a defeat message to discord")
        fun SEND_DISCORD_LITTLE_VICTORY_MESSAGE(): Boolean = config!!.getBoolean("Send a little victory message to discord")
        fun SEND_DISCORD_JACKPOT_MESSAGE(): Boolean = config!!.getBoolean("Send a jackpot message to discord")
        fun USE_PAPI(): Boolean = config!!.getBoolean("Use PAPI")
        fun USE_STATISTICS(): Boolean = config!!.getBoolean("Use statistics")
        fun UPDATE_TEXTURES_AFTER_RESTART(): Boolean = config!!.getBoolean("Update textures after restart (custom model data)")
        fun FORCE_LOAD_WORLDS(): Boolean = config!!.getBoolean("Forced loading of worlds")
        /**
         * getStringList gives an empty list, not null, when the key is missing, so callers can
         * iterate the result without a null check.
         */
        fun WORLDS_TO_FORCE_LOAD(): List<String> = config!!.getStringList("Worlds to force load")
        fun CLEAR_ALL_DROP_NEAR_TABLES(): Boolean = config!!.getBoolean("Clear all drop near tables (when starting the server)")

        /**
         * Game text is a key prefix. For example, game Roulette reads Roulette command name, and
         * when that key is unset the game text itself is returned.
         */
        fun COMMAND_GAME_NAME(game: String):String {
            return config!!.getString("$game command name") ?: game
        }
        /**
         * Message getters written with ?: "" return blank text instead of throwing when their key
         * is missing.
         */
        fun DONT_HAVE_PERMISSION(): String = messages!!.getString("You dont have the permission") ?: ""
        fun NOT_PLAYER(): String = messages!!.getString("You are not the player") ?: ""
        fun PLAYER_IS_NOT_EXISTS(): String = messages!!.getString("Player isnt exists") ?: ""
        fun PLUGIN_RELOADED(): String = messages!!.getString("Plugin reloaded") ?: ""
        fun GAME_INSTALLED(): String = messages!!.getString("Game installed") ?: ""
        /**
         * Returned as raw text. Any placeholders in it are filled by the caller, not here.
         */
        fun NOT_ENOUGH_MONEY(): String = messages!!.getString("Havent enough money") ?: ""
        fun BUYING_COINS(): String = messages!!.getString("Buying coins message") ?: ""
        fun GAVE_COINS(): String = messages!!.getString("Give coins message") ?: ""
        fun RECEIVED_COINS(): String = messages!!.getString("Coins received message") ?: ""
        fun COINS_SOLD(): String = messages!!.getString("Coins sold") ?: ""
        fun COINS_SOLD_VEGAS_ECONOMY(): String = messages!!.getString("Coins sold vegas economy") ?: ""
        fun OWNER_CANT_PLAY_AT_OWN_TABLE(): String = messages!!.getString("The owner cannot play at his table") ?: ""
        fun OWNER_HASNT_MONEY(): String = messages!!.getString("The owner hasnt enough money") ?: ""
        /**
         * A multi-line message returned one entry per line. It is empty when the key is missing.
         */
        fun JACKPOT_MESSAGE(): List<String> = messages!!.getStringList("Jackpot message")
        fun BANK_HAVENT_MONEY(): String = messages!!.getString("Bank havent money") ?: ""
        fun WRONG_COMMAND(): String = messages!!.getString("Wrong command") ?: ""
        /**
         * The help title is a single string, while the help body is split into numbered pages
         * below.
         */
        fun HELP_TITLE(): String = messages!!.getString("Help title") ?: ""
        fun HELP_LORE(page: Int): List<String> = messages!!.getStringList("Help lines $page")
        /**
         * getDouble returns 0.0 for a missing key. No range is enforced on the coefficient here.
         */
        fun MAX_BET_DIFF_FOR_SOME_GAMES(): Double = config!!.getDouble("Maximum difference coefficient between bets to start the game (for some modes)")
        /**
         * These chip messages fall back to an empty string like the other message getters.
         */
        fun YOU_HAVE_NO_CHIPS(): String = messages!!.getString("You have no chips") ?: ""
        fun MIN_CHIP_VALUE_LIMIT(): String = messages!!.getString("Minimum chip value limit") ?: ""

        /**
         * Materials come back as raw text, with DIAMOND_BLOCK as the fallback. Converting the text
         * into a material is up to the caller.
         */
        fun STATISTICS_ICON_MATERIAL() = config!!.getString("Statistics icon material") ?: "DIAMOND_BLOCK"
        /**
         * getInt returns 0 for a missing custom model data key.
         */
        fun STATISTICS_ICON_MODEL_DATA() = config!!.getInt("Statistics icon custom model data")
        fun STATISTICS_TITLE() = messages!!.getString("Statistics game title") ?: ""
        fun STATISTICS_MENU_TITLE() = messages!!.getString("Statistics menu title") ?: ""
        /**
         * Statistics menu lore is a list of lines and is empty when unset.
         */
        fun STATISTICS_MENU_LORE(): List<String> = messages!!.getStringList("Statistics menu description")
        /**
         * The param text is a key prefix: param Wins reads Wins name. The same prefix drives the
         * lore, material, model data and slot getters that follow.
         */
        fun STATISTICS_PARAM_NAME(param: String) = messages!!.getString("$param name") ?: ""
        fun STATISTICS_PARAM_LORE(param: String): List<String> = messages!!.getStringList("$param description")
        /**
         * Parameter materials fall back to DIAMOND_SWORD, which differs from the DIAMOND_BLOCK
         * fallback of the statistics icon.
         */
        fun STATISTICS_PARAM_MATERIAL(param: String) = config!!.getString("$param material") ?: "DIAMOND_SWORD"
        fun STATISTICS_PARAM_MODEL_DATA(param: String) = config!!.getInt("$param custom model data")
        /**
         * A slot index read as an int, 0 when unset.
         */
        fun STATISTICS_PARAM_SLOT(param: String) = config!!.getInt("$param slot")
        /**
         * The key must exist, because a null from getList fails the non-null cast. The cast does
         * not check inner element types, so a malformed row only fails where a caller reads it.
         */
        fun STATISTICS_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Statistics menu empty slots") as List<List<Any>>

        fun SHOP_ICON_MATERIAL() = config!!.getString("Shop icon material") ?: "CHEST"
        /**
         * Model data for the shop icon, 0 when unset.
         */
        fun SHOP_ICON_MODEL_DATA() = config!!.getInt("Shop icon custom model data")
        fun SHOP_TITLE() = messages!!.getString("Shop title") ?: ""
        fun SHOP_MENU_TITLE() = messages!!.getString("Shop menu title") ?: ""
        fun SHOP_MENU_LORE(): List<String> = messages!!.getStringList("Shop menu description")
        /**
         * The shop balance material also falls back to DIAMOND_BLOCK.
         */
        fun SHOP_BALANCE_MATERIAL() = config!!.getString("Shop balance material") ?: "DIAMOND_BLOCK"
        fun SHOP_BALANCE_MODEL_DATA() = config!!.getInt("Shop balance custom model data")
        /**
         * The balance slot is a plain int, 0 when unset.
         */
        fun SHOP_BALANCE_SLOT() = config!!.getInt("Shop balance slot")
        fun SHOP_BALANCE_NAME() = messages!!.getString("Shop balance name") ?: ""
        fun SHOP_BALANCE_LORE(): List<String> = messages!!.getStringList("Shop balance description")
        /**
         * Item lore shown in the shop. It is empty when the key is missing.
         */
        fun SHOP_ITEM_LORE(): List<String> = messages!!.getStringList("Shop item description")
        fun SHOP_ITEM_ADDED(): String = messages!!.getString("Shop item added") ?: ""
        fun SHOP_ITEM_REMOVED(): String = messages!!.getString("Shop item removed") ?: ""
        /**
         * Same rule as the other slot layouts: the key must be present for the cast to succeed.
         */
        fun SHOP_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Shop menu empty slots") as List<List<Any>>

        /**
         * Returns every casino block as a raw positional list. Callers read the entries by index.
         */
        fun CASINO_TABLES(): List<List<Any>> = config!!.getList("Casino blocks") as List<List<Any>>
        // The table name is the third entry of each casino block
        fun CASINO_TABLES(name: String): List<Any>? = (config!!.getList("Casino blocks") as List<List<Any>>).firstOrNull { it[2] == name }
        /**
         * Casino table placement flags, each false when unset.
         */
        fun CASINO_CENTER_THE_MODEL(): Boolean = config!!.getBoolean("Casino center the custom model")
        /**
         * Vertical offset as a double, 0.0 when unset.
         */
        fun CASINO_TABLE_Y_MOVE(): Double = config!!.getDouble("Casino block armor stand move Y")
        fun CASINO_TABLE_SPAWN_GLASS(): Boolean = config!!.getBoolean("Spawn glass on the casino table")
        fun CASINO_TABLE_SPAWN_CARPET(): Boolean = config!!.getBoolean("Spawn carpet on the casino table")
        /**
         * This getter reads the Spawn color cells key, not a key with concrete in its name.
         */
        fun CASINO_TABLE_SPAWN_CONCRETE(): Boolean = config!!.getBoolean("Spawn color cells on the casino table")
        fun CASINO_TABLE_SPAWN_PARTICLES(): Boolean = config!!.getBoolean("Spawn particles on the casino table")



        fun CASINO_TABLE_SPAWN_DROP() = config!!.getBoolean("Spawn drop on the casino table")
        /**
         * The drop chance is a raw double. Its scale is not fixed or checked here.
         */
        fun CASINO_TABLE_DROP_CHANCE() = config!!.getDouble("Casino table drop chance")
        /**
         * Item count as an int, 0 when unset.
         */
        fun CASINO_TABLE_NUMBER_DROPPED_ITEMS() = config!!.getInt("Number of dropped items on the casino table")

        /**
         * Table messages fall back to an empty string.
         */
        fun TABLE_CREATED() = messages!!.getString("Table created") ?: ""
        fun TABLE_PLACED() = messages!!.getString("Table placed") ?: ""
        fun TABLE_REMOVED() = messages!!.getString("Table removed") ?: ""

        // The names entry is either a configuration section or a plain map
        fun CASINO_TABLE_NAMES(name: String): String {
            // Uses get instead of getString because the value is nested, and its concrete type
            // depends on how the configuration was built.
            val names = messages!!.get("Casino table names")
            // Section case: only direct child keys are scanned (getKeys(false)). A match returns
            // its string, asserted non-null, and no match falls through to the empty-string
            // return.
            if(names is MemorySection) {
                for (key in names.getKeys(false)) {
                    if (key == name) {
                        return names.getString(key)!!
                    }
                }
            }else {
                // Map case: the name must be present, because !! throws on a missing entry, and a
                // value that is not a map fails the cast. For example, names {gold: Golden table}
                // with name gold returns Golden table.
                return (names as Map<String, String>)[name]!!
            }
            // Reached only from the section branch, when no child key equals the name.
            return ""
        }

        /**
         * Shared lore for casino table items, empty when unset.
         */
        fun CASINO_TABLE_LORE(): List<String> = messages!!.getStringList("Casino table description")

        /**
         * Lever text comes in three states, inactive, active and rolling, each with its own name
         * and description keys.
         */
        fun LEVER_INACTIVE_NAME(): String = messages!!.getString("Lever inactive name") ?: ""
        fun LEVER_INACTIVE_LORE(): List<String> = messages!!.getStringList("Lever inactive description")

        fun LEVER_ACTIVE_NAME(): String = messages!!.getString("Lever active name") ?: ""
        /**
         * Lore for the active lever, read the same way as the inactive one.
         */
        fun LEVER_ACTIVE_LORE(): List<String> = messages!!.getStringList("Lever active description")

        fun LEVER_ROLLING_NAME(): String = messages!!.getString("Lever rolling name") ?: ""
        fun LEVER_ROLLING_LORE(): List<String> = messages!!.getStringList("Lever rolling description")

        fun PLACE_FOR_BET_NAME(): String = messages!!.getString("Place for bet name") ?: ""
        /**
         * Lore for the bet slot item, empty when unset.
         */
        fun PLACE_FOR_BET_LORE(): List<String> = messages!!.getStringList("Place for bet description")

        /**
         * Jackpot settings. The min and max coefficients are read independently, and their order
         * is not checked here.
         */
        fun JACKPOT_ENABLE() = config!!.getBoolean("Jackpot enable")
        fun JACKPOT_CHANCE() = config!!.getDouble("Jackpot chance")
        fun JACKPOT_MIN_COEFF() = config!!.getDouble("Jackpot min coefficient")
        fun JACKPOT_MAX_COEFF() = config!!.getDouble("Jackpot max coefficient")

        fun SEND_VICTORY_MESSAGE() = config!!.getBoolean("Send victory message")
        fun SPAWN_FIREWORKS() = config!!.getBoolean("Spawn fireworks (victory)")
        /**
         * Victory text falls back to empty, while the two flags above fall back to false.
         */
        fun VICTORY_MESSAGE() = messages!!.getString("Victory message") ?: ""

        /**
         * Boolean flag, false when unset.
         */
        fun MYSQL_ENABLE() = config!!.getBoolean("MySQL enable")
        /**
         * Returned untyped through get, so the caller decides how to read it. It is null when the
         * key is absent.
         */
        fun VAULT_DATABASE(): Any? = config!!.get("Vault database")

        /**
         * No return type is declared; the cast fixes it as a list of lists, and the key must
         * exist.
         */
        fun CHIPS_MATERIALS() = config!!.getList("Chips materials") as List<List<Any>>
        /**
         * Chip display name, blank when unset.
         */
        fun CHIP_NAME() = messages!!.getString("Chip name") ?: ""
        fun CHIP_LORE(): List<String> = messages!!.getStringList("Chip description")

        fun CHIP_SHOP_NAME() = messages!!.getString("Chip shop name") ?: ""
        fun CHIP_SHOP_LORE(): List<String> = messages!!.getStringList("Chip shop description")

        /**
         * Chip behaviour flags, each false when its key is missing.
         */
        fun DISABLE_COPY_CHIPS_CREATIVE() = config!!.getBoolean("Disable copy chips in creative")
        fun REFUND_CHIPS_IF_INV_CLOSED() = config!!.getBoolean("Refund chips when inventory is closed")
        fun CHEST_CHIPS_ENABLED(): Boolean = config!!.getBoolean("Chips can be put in chests")
        /**
         * The enable flag and the denomination list are separate keys, so the list can still be
         * read while the flag is off.
         */
        fun CHIP_DENOMINATIONS_ENABLE(): Boolean = config!!.getBoolean("Chip denominations enable")
        /**
         * getDoubleList gives an empty list for a missing key.
         */
        fun CHIP_DENOMINATIONS(): List<Double> = config!!.getDoubleList("Chip denominations")
        fun CHIP_DENOMINATIONS_ADD_MONEY_TO_THE_BALANCE(): Boolean = config!!.getBoolean("Chip denominations add money to the balance")
        /**
         * Command lists for winning and losing. Each one is read on its own and is empty when its
         * key is missing.
         */
        fun PROCESS_COMMANDS_WINNING(): List<String> = config!!.getStringList("Process commands (winning)")
        fun PROCESS_COMMANDS_LOSING(): List<String> = config!!.getStringList("Process commands (losing)")
        /**
         * Boolean switch, false when unset.
         */
        fun USE_COMMANDS_INSTEAD_OF_CHIPS(): Boolean = config!!.getBoolean("Use commands instead of chips")

        /**
         * For example, game Crash reads Crash minimum amount to start, and an unset value yields
         * 0.0.
         */
        fun MIN_CHIP_VALUE_TO_START(game: String) = config!!.getDouble("$game minimum amount to start")

        /**
         * Main menu filler layout. The key must be present for the cast to succeed.
         */
        fun COLOR_PANES_MAIN_GUI() = config!!.getList("Main gui empty slots") as List<List<Any>>
        fun GUI_TITLE() = messages!!.getString("Main menu casino title") ?: ""

        /**
         * Flag read from a long key; false when unset.
         */
        fun HIDE_NOT_ACCESSIBLE_GAMES() = config!!.getBoolean("Hide the game icon in the menu when no access rights are available")

        fun CHIPS_GUI_MAIN(): List<List<Any>>? = config!!.getList("Chips slots") as List<List<Any>>
        /**
         * The colour-change flags default to false.
         */
        fun CHANGE_TEXT_COLOR_GUI() = config!!.getBoolean("Change text color in menus")
        fun CHANGE_GLASS_COLOR_GUI_MAIN() = config!!.getBoolean("Change glass color in menus")
        /**
         * Speed is an int read as is, 0 when unset.
         */
        fun CHANGE_COLOR_GUI_SPEED() = config!!.getInt("Change color speed")
        /**
         * For example, game Dice reads Dice position; the result is 0 when unset.
         */
        fun GAME_ICON_POS(game: String) = config!!.getInt("$game position")

        /**
         * Main menu slots for the statistics and shop icons, each 0 when unset.
         */
        fun STATISTICS_POS_MAIN() = config!!.getInt("Statistics slot")
        fun SHOP_POS_MAIN() = config!!.getInt("Shop slot")

        /**
         * The one-game layout getters below mirror the main menu ones but read their own keys.
         */
        fun OPEN_GAME_IMMEDIATELY() = config!!.getBoolean("Open game immediately")
        /**
         * The one-game filler layout must be present, like the main menu layout.
         */
        fun COLOR_PANES_ONE_GAME() = config!!.getList("Main gui for one game empty slots") as List<List<Any>>
        fun CHIPS_GUI_ONE_GAME() = config!!.getList("Chips slots one game") as List<List<Any>>

        /**
         * One-game slot indices, each 0 when unset.
         */
        fun STATISTICS_POS_ONE_GAME() = config!!.getInt("Statistics slot one game")
        fun SHOP_POS_ONE_GAME() = config!!.getInt("Shop slot one game")
        fun GAME_SLOT_ONE_GAME() = config!!.getInt("Game slot one game")

        /**
         * Game titles and menu text use the game name as a key prefix. A missing title becomes an
         * empty string.
         */
        fun GAME_TITLE(game: String) = messages!!.getString("$game game title") ?: ""
        fun MENU_GAME_TITLE(game: String) = messages!!.getString("$game menu title") ?: ""
        /**
         * Menu lore per game, empty when unset.
         */
        fun MENU_GAME_LORE(game: String): List<String> = messages!!.getStringList("$game menu description")

        /**
         * The icon material falls back to DIAMOND.
         */
        fun MENU_GAME_ICON(game: String) = config!!.getString("$game icon material") ?: "DIAMOND"
        /**
         * Icon model data per game, 0 when unset.
         */
        fun MENU_GAME_MODEL_DATA(game: String) = config!!.getInt("$game icon custom model data")

        /**
         * Each lever state has its own material key with LEVER as the fallback. The bet place
         * falls back to BARRIER instead.
         */
        fun LEVER_INACTIVE_MATERIAL(game: String)= config!!.getString("$game lever inactive material") ?: "LEVER"
        fun LEVER_ACTIVE_MATERIAL(game: String) = config!!.getString("$game lever active material") ?: "LEVER"
        fun LEVER_ROLLING_MATERIAL(game: String) = config!!.getString("$game lever rolling material") ?: "LEVER"
        fun PLACE_FOR_BET_MATERIAL(game: String) = config!!.getString("$game place for bet material") ?: "BARRIER"

        /**
         * Model data per lever state and game, 0 when unset.
         */
        fun LEVER_INACTIVE_MODEL_DATA(game: String)= config!!.getInt("$game lever inactive custom model data")
        fun LEVER_ACTIVE_MODEL_DATA(game: String) = config!!.getInt("$game lever active custom model data")
        fun LEVER_ROLLING_MODEL_DATA(game: String) = config!!.getInt("$game lever rolling custom model data")
        fun PLACE_FOR_BET_MODEL_DATA(game: String) = config!!.getInt("$game place for bet custom model data")

        /**
         * A single bet slot, as opposed to the slot list read by the next getter.
         */
        fun PLACE_FOR_BET_SLOT(game: String)= config!!.getInt("$game place for bet slot")

        /**
         * Casts the raw list to MutableList<Int> without checking elements, so a non-integer entry
         * fails only when a caller reads it as Int. The key must exist.
         */
        fun PLACE_FOR_BET_SLOTS(game: String) = config!!.getList("$game place for bet slots") as MutableList<Int>
        /**
         * Lever slots follow the same cast rule as the bet slots.
         */
        fun LEVER_SLOTS(game: String) = config!!.getList("$game lever slots") as MutableList<Int>

        /**
         * Mode text goes after Roulette in the key; for example, mode fast reads Roulette fast
         * mode button slot.
         */
        fun ROULETTE_MODE_SLOT(mode: String) = config!!.getInt("Roulette $mode mode button slot")
        fun ROULETTE_MODE_MATERIAL(mode: String) = config!!.getString("Roulette $mode mode material") ?: "LEVER"
        fun ROULETTE_MODE_MODEL_DATA(mode: String) = config!!.getInt("Roulette $mode mode button custom model data")



        /**
         * The active variant appends (active) to the key, so the inactive and active looks use
         * separate entries.
         */
        fun ROULETTE_MODE_MATERIAL_ACTIVE(mode: String): String = config!!.getString("Roulette $mode mode material (active)") ?: "LEVER"
        fun ROULETTE_MODE_MODEL_DATA_ACTIVE(mode: String): Int = config!!.getInt("Roulette $mode mode button custom model data (active)")
        /**
         * Win chance per mode as a raw double. No bound is enforced here.
         */
        fun ROULETTE_MODE_CHANCE(mode: String): Double = config!!.getDouble("Roulette $mode mode win chance")
        fun ROULETTE_MODE_DROP_COEFFICIENT(mode: String): Double = config!!.getDouble("Roulette $mode mode drop coefficient")
        /**
         * Takes an int level; level 3 reads Roulette bonus prise 3 drop coefficient.
         */
        fun ROULETTE_BONUS_DROP(mode: Int): Double = config!!.getDouble("Roulette bonus prise $mode drop coefficient")
        fun ROULETTE_BONUS_MATERIAL(): String = config!!.getString("Roulette bonus material") ?: "LEVER"
        fun ROULETTE_BONUS_MODEL_DATA(): Int = config!!.getInt("Roulette bonus custom model data")
        /**
         * Cell type 1 reads Roulette block 1 cell material, falling back to SAND.
         */
        fun ROULETTE_CELL(type: Int): String = config!!.getString("Roulette block $type cell material") ?: "SAND"
        fun ROULETTE_CELL_MODEL_DATA(type: Int): Int = config!!.getInt("Roulette block $type cell custom model data")
        /**
         * Mode names and lore come from messages and follow the same key pattern as the settings.
         */
        fun ROULETTE_MODE_NAME(mode: String): String = messages!!.getString("Roulette $mode mode name") ?: ""
        fun ROULETTE_MODE_LORE(mode: String): List<String> = messages!!.getStringList("Roulette $mode mode description")
        fun ROULETTE_MODE_ACTIVATED(): String = messages!!.getString("Roulette mode activated") ?: ""
        fun ROULETTE_BONUS_NAME(): String = messages!!.getString("Roulette bonus name") ?: ""
        /**
         * Roulette filler layout; the key must exist.
         */
        fun ROULETTE_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Roulette empty slots") as List<List<Any>>

        /**
         * Moving items are returned as raw lists, and the key must be present.
         */
        fun DARTS_ITEMS_MATERIALS(): List<List<Any>> = config!!.getList("Darts moving items") as List<List<Any>>
        fun DARTS_DRAGON_MODEL_DATA(): Int = config!!.getInt("Darts dragon custom model data")
        /**
         * The dragon head count is an int, 0 when unset.
         */
        fun DARTS_AMOUNT_OF_DRAGON_HEADS(): Int = config!!.getInt("Darts number of dragon heads in the list")
        /**
         * Speed as a double, 0.0 when unset.
         */
        fun DARTS_SPEED(): Double = config!!.getDouble("Darts speed")
        fun DARTS_DROP_COEFFICIENT(): Double = config!!.getDouble("Darts drop coefficient")
        fun DARTS_DRAGON_DROP_COEFFICIENT(): Double = config!!.getDouble("Darts dragon drop coefficient")
        fun DARTS_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Darts empty slots") as List<List<Any>>
        fun DARTS_CONCRETE_MODEL_DATA(): Int = config!!.getInt("Darts concrete custom model data")
        /**
         * Game length is the int read here, 0 when unset.
         */
        fun DARTS_GAME_DURATION(): Int = config!!.getInt("Darts game duration (changes of figures)")

        /**
         * Drums moving items must exist, like the darts list.
         */
        fun DRUMS_ITEMS_MATERIALS(): List<List<Any>> = config!!.getList("Drums moving items") as List<List<Any>>
        fun DRUMS_DRAGON_MODEL_DATA(): Int = config!!.getInt("Drums dragon custom model data")
        fun DRUMS_AMOUNT_OF_DRAGON_HEADS(): Int = config!!.getInt("Drums number of dragon heads in the list")
        /**
         * Drums speed, 0.0 when unset.
         */
        fun DRUMS_SPEED(): Double = config!!.getDouble("Drums speed")
        fun DRUMS_DRAGON_DROP_COEFFICIENT(): Double = config!!.getDouble("Drums dragon drop coefficient")
        fun DRUMS_CUBE_COEFFICIENT(): Double = config!!.getDouble("Drums cube drop coefficient")
        fun DRUMS_HORIZONTAL_LINE_COEFFICIENT(): Double = config!!.getDouble("Drums horizontal line drop coefficient")
        fun DRUMS_HORIZONTAL_LINE_CENTER_COEFFICIENT(): Double = config!!.getDouble("Drums horizontal center line drop coefficient")
        fun DRUMS_VERTICAL_LINE_COEFFICIENT(): Double = config!!.getDouble("Drums vertical line drop coefficient")
        fun DRUMS_OBLIQUELY_LINE_COEFFICIENT(): Double = config!!.getDouble("Drums obliquely line drop coefficient")
        fun DRUMS_2_OBLIQUELY_LINES_COEFFICIENT(): Double = config!!.getDouble("Drums 2 obliquely lines (cross) drop coefficient")
        /**
         * Each winning pattern has its own coefficient key, and an unset pattern yields 0.0.
         */
        fun DRUMS_FULL_COEFFICIENT(): Double = config!!.getDouble("Drums full 25 drop coefficient")
        fun DRUMS_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Drums empty slots") as List<List<Any>>

        /**
         * Races speed and drop coefficient default to 0.0.
         */
        fun RACES_SPEED(): Double = config!!.getDouble("Races speed")
        fun RACES_DROP_COEFFICIENT(): Double = config!!.getDouble("Races drop coefficient")
        /**
         * The horse index goes into the key; for example, horse 4 reads Races horse 4 material,
         * with APPLE as the fallback.
         */
        fun RACES_HORSE_MATERIAL(pos: Int): String = config!!.getString("Races horse $pos material") ?: "APPLE"
        fun RACES_HORSE_MODEL_DATA(pos: Int): Int = config!!.getInt("Races horse $pos custom model data")
        fun RACES_HORSE_NAME(pos: Int): String = messages!!.getString("Horse $pos name") ?: ""
        fun RACES_HORSE_LORE(pos: Int): List<String> = messages!!.getStringList("Horse $pos description")
        /**
         * Horse chat messages are blank when unset.
         */
        fun RACES_HORSE_SELECTED(): String = messages!!.getString("Horse selected") ?: ""
        fun RACES_HORSE_ACTIVE(): String = messages!!.getString("Horse active") ?: ""
        fun RACES_CHOOSE_HORSE(): String = messages!!.getString("Horse choose horse") ?: ""
        /**
         * Unlike the horse material, head numbers use !!, so a missing key throws a
         * NullPointerException instead of falling back.
         */
        fun RACES_HEAD_NUMBER(num: Int): String = config!!.getString("Races head number $num material")!!
        fun RACES_HEAD_NUMBER_MODEL_DATA(num: Int): Int = config!!.getInt("Races head number $num custom model data")
        /**
         * The finish block material per position is also required.
         */
        fun RACES_FINISH_BLOCK_MATERIAL(pos: Int): String = config!!.getString("Races finish block $pos material")!!
        fun RACES_FINISH_BLOCK_MODEL_DATA(pos: Int): Int = config!!.getInt("Races finish block $pos custom model data")
        /**
         * Races filler layout; the key must exist.
         */
        fun RACES_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Races empty slots") as List<List<Any>>

        /**
         * The first pyramid materials fall back to APPLE.
         */
        fun PYRAMID_BALL_MATERIAL(): String = config!!.getString("Pyramid ball material") ?: "APPLE"
        fun PYRAMID_BALL_MODEL_DATA(): Int = config!!.getInt("Pyramid ball custom model data")
        fun PYRAMID_MAIN_BLOCK_MATERIAL(): String = config!!.getString("Pyramid main blocks material") ?: "APPLE"
        fun PYRAMID_MAIN_BLOCK_MODEL_DATA(): Int = config!!.getInt("Pyramid main blocks custom model data")
        fun PYRAMID_HOPPER_MATERIAL(): String = config!!.getString("Pyramid hopper material") ?: "APPLE"
        fun PYRAMID_HOPPER_MODEL_DATA(): Int = config!!.getInt("Pyramid hopper custom model data")
        /**
         * Pyramid drop coefficients default to 0.0.
         */
        fun PYRAMID_DROP_COEFFICIENT(): Double = config!!.getDouble("Pyramid drop coefficient")
        fun PYRAMID_STAR_DROP_COEFFICIENT(): Double = config!!.getDouble("Pyramid star drop coefficient")
        /**
         * From here on, the pyramid string getters assert with !!, so the TNT, rare star and title
         * keys must all be set.
         */
        fun PYRAMID_TNT_MATERIAL(): String = config!!.getString("Pyramid tnt material")!!
        fun PYRAMID_TNT_MODEL_DATA(): Int = config!!.getInt("Pyramid tnt custom model data")
        fun PYRAMID_TNT_NAME(): String = messages!!.getString("Pyramid tnt title")!!
        fun PYRAMID_WIN_TITLE(): String = messages!!.getString("Pyramid hopper win title")!!
        fun PYRAMID_LOSE_TITLE(): String = messages!!.getString("Pyramid hopper lose title")!!
        /**
         * Spawn chance as a raw double, unchecked.
         */
        fun PYRAMID_HEAD_SPAWN_CHANCE(): Double = config!!.getDouble("Pyramid chance to spawn rare head")
        fun PYRAMID_RARE_STAR_MATERIAL(): String = config!!.getString("Pyramid rare star material")!!
        fun PYRAMID_RARE_STAR_MODEL_DATA(): Int = config!!.getInt("Pyramid rare star custom model data")
        fun PYRAMID_RARE_STAR_TITLE(): String = messages!!.getString("Pyramid rare star title")!!
        fun PYRAMID_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Pyramid empty slots") as List<List<Any>>

        /**
         * The stairs block materials fall back to APPLE.
         */
        fun STAIRS_OPENED_BLOCK_MATERIAL(): String = config!!.getString("Stairs opened block material") ?: "APPLE"
        fun STAIRS_CLOSED_BLOCK_MATERIAL(): String = config!!.getString("Stairs closed block material") ?: "APPLE"
        fun STAIRS_TNT_BLOCK_MATERIAL(): String = config!!.getString("Stairs tnt block material") ?: "APPLE"
        /**
         * Booster level 2 reads Stairs booster 2 material.
         */
        fun STAIRS_BOOSTER_BLOCK_MATERIAL(pos: Int): String = config!!.getString("Stairs booster $pos material") ?: "APPLE"
        /**
         * Booster titles come from messages keyed by level, such as Booster 2 lvl, and must exist.
         */
        fun STAIRS_BOOSTER_BLOCK_TITLE(pos: Int): String = messages!!.getString("Booster $pos lvl")!!
        fun STAIRS_OPENED_BLOCK_MODEL_DATA(): Int = config!!.getInt("Stairs opened block custom model data")



		/**
		 * Model data getters return 0 when the key is unset.
		 */
		fun STAIRS_CLOSED_BLOCK_MODEL_DATA(): Int = config!!.getInt("Stairs closed block custom model data")

		/**
		 * The tnt model data key leaves out the word block, unlike the material key above.
		 */
		fun STAIRS_TNT_BLOCK_MODEL_DATA(): Int = config!!.getInt("Stairs tnt custom model data")

		fun STAIRS_BOOSTER_BLOCK_MODEL_DATA(pos: Int): Int = config!!.getInt("Stairs booster $pos custom model data")
		/**
		 * Level 2 reads Stairs drop 2 level coefficient.
		 */
		fun STAIRS_BOOSTER_COEFFICIENT(pos: Int): Double = config!!.getDouble("Stairs drop $pos level coefficient")

		/**
		 * The clicked block material is required.
		 */
		fun STAIRS_CLICKED_BLOCK_MATERIAL(): String = config!!.getString("Stairs clicked block material")!!
		fun STAIRS_CLICKED_BLOCK_MODEL_DATA(): Int = config!!.getInt("Stairs clicked block custom model data")
		/**
		 * Stairs filler layout; the key must exist.
		 */
		fun STAIRS_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Stairs empty slots") as List<List<Any>>

		fun LOTTERY_CLOSED_BLOCK_MATERIAL(): String = config!!.getString("Lottery closed block material")!!
		/**
		 * Returned as an untyped list and asserted non-null. The shape of its elements is left to
		 * callers.
		 */
		fun LOTTERY_OPENED_BLOCK_MATERIALS(): List<*> = config!!.getList("Lottery opened block materials")!!

		/**
		 * Lottery model data, 0 when unset.
		 */
		fun LOTTERY_CLOSED_BLOCK_MODEL_DATA(): Int = config!!.getInt("Lottery closed block custom model data")
		fun LOTTERY_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Lottery empty slots") as List<List<Any>>

		/**
		 * Crash drop coefficients, moving materials and colours are raw lists that must be
		 * present.
		 */
		fun CRASH_DROP_COEFFICIENTS(): List<*> = config!!.getList("Crash drop")!!
		fun CRASH_MOVING_MATERIALS(): List<*> = config!!.getList("Crash moving materials")!!
		fun CRASH_SPEED(): Double = config!!.getDouble("Crash speed")
		/**
		 * Interval as a double, 0.0 when unset.
		 */
		fun CRASH_MOVEMENT_INTERVAL(): Double = config!!.getDouble("Crash movement interval")
		/**
		 * Waiting time as an int, 0 when unset.
		 */
		fun CRASH_WAITING_TIME(): Int = config!!.getInt("Crash waiting time")
		fun CRASH_MOVING_LEVER_MATERIAL(): String = config!!.getString("Crash moving lever material")!!
		fun CRASH_MOVING_LEVER_MODEL_DATA(): Int = config!!.getInt("Crash moving lever custom model data")
		/**
		 * Crash titles are required, while the lore lists fall back to empty.
		 */
		fun CRASH_WAITING_TITLE(): String = messages!!.getString("Crash waiting title")!!
		fun CRASH_WAITING_LORE(): List<String> = messages!!.getStringList("Crash waiting description")
		fun CRASH_SPINNING_TITLE(): String = messages!!.getString("Crash spinning title")!!
		fun CRASH_SPINNING_LORE(): List<String> = messages!!.getStringList("Crash spinning description")
		fun CRASH_GAME_OVER(): String = messages!!.getString("Crash game over")!!
		/**
		 * Colour entries are returned untyped for the caller to read.
		 */
		fun CRASH_MOVING_COLORS(): List<*> = config!!.getList("Crash moving text colors")!!

		/**
		 * Crash filler layout; the key must exist.
		 */
		fun CRASH_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Crash empty slots") as List<List<Any>>

		/**
		 * Animation flag, false when unset.
		 */
		fun CLASSIC_ANIMATION_ENABLE(): Boolean = config!!.getBoolean("Classic animation enable")

		/**
		 * Classic speed, 0.0 when unset.
		 */
		fun CLASSIC_SPEED(): Double = config!!.getDouble("Classic speed")


		/**
		 * Classic string keys all use !!, so each one must be present before the game reads it.
		 */
		fun CLASSIC_INACTIVE_BLOCK_MATERIAL(): String = config!!.getString("Classic inactive block material")!!

		/**
		 * Model data, 0 when unset.
		 */
		fun CLASSIC_INACTIVE_BLOCK_MODEL_DATA(): Int = config!!.getInt("Classic inactive block custom model data")

		fun CLASSIC_INFO_LEVER_MATERIAL(): String = config!!.getString("Classic info lever material")!!

		fun CLASSIC_INFO_LEVER_MODEL_DATA(): Int = config!!.getInt("Classic info lever custom model data")

		/**
		 * A single line template read from messages.
		 */
		fun CLASSIC_CHANCES_DESCRIPTION_LINE(): String = messages!!.getString("Classic chances description line")!!

		/**
		 * Waiting title is required; its lore is optional.
		 */
		fun CLASSIC_WAITING_TITLE(): String = messages!!.getString("Classic waiting title")!!

		fun CLASSIC_WAITING_LORE(): List<String> = messages!!.getStringList("Classic waiting description")

		fun CLASSIC_SPINNING_TITLE(): String = messages!!.getString("Classic spinning title")!!

		fun CLASSIC_SPINNING_LORE(): List<String> = messages!!.getStringList("Classic spinning description")

		/**
		 * Game over title is required; its lore is empty when unset.
		 */
		fun CLASSIC_GAME_OVER_TITLE(): String = messages!!.getString("Classic game over title")!!

		fun CLASSIC_GAME_OVER_LORE(): List<String> = messages!!.getStringList("Classic game over description")

		/**
		 * Icon title is required.
		 */
		fun CLASSIC_ICON_TITLE(): String = messages!!.getString("Classic icon title")!!

		fun CLASSIC_ICON_LORE(): List<String> = messages!!.getStringList("Classic icon description")

		/**
		 * Classic filler layout; the key must exist.
		 */
		fun CLASSIC_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Classic empty slots") as List<List<Any>>

		/**
		 * BlackJack items come in material and model data pairs, and every material key is
		 * required.
		 */
		fun BLACKJACK_DEALER_MATERIAL(): String = config!!.getString("BlackJack dealer material")!!

		/**
		 * Model data defaults to 0.
		 */
		fun BLACKJACK_DEALER_MODEL_DATA(): Int = config!!.getInt("BlackJack dealer custom model data")

		fun BLACKJACK_HIT_BUTTON_MATERIAL(): String = config!!.getString("BlackJack hit button material")!!

		fun BLACKJACK_HIT_BUTTON_MODEL_DATA(): Int = config!!.getInt("BlackJack hit button custom model data")

		fun BLACKJACK_STAY_BUTTON_MATERIAL(): String = config!!.getString("BlackJack stay button material")!!

		fun BLACKJACK_STAY_BUTTON_MODEL_DATA(): Int = config!!.getInt("BlackJack stay button custom model data")

		fun BLACKJACK_STOP_BUTTON_MATERIAL(): String = config!!.getString("BlackJack stop button material")!!

		fun BLACKJACK_STOP_BUTTON_MODEL_DATA(): Int = config!!.getInt("BlackJack stop button custom model data")

		fun BLACKJACK_DOUBLE_BUTTON_MATERIAL(): String = config!!.getString("BlackJack double button material")!!

		fun BLACKJACK_DOUBLE_BUTTON_MODEL_DATA(): Int = config!!.getInt("BlackJack double button custom model data")

		fun BLACKJACK_TIMER_BUTTON_MATERIAL(): String = config!!.getString("BlackJack timer material")!!

		fun BLACKJACK_TIMER_BUTTON_MODEL_DATA(): Int = config!!.getInt("BlackJack timer custom model data")

		fun BLACKJACK_TNT_MATERIAL(): String = config!!.getString("BlackJack tnt material")!!

		fun BLACKJACK_TNT_MODEL_DATA(): Int = config!!.getInt("BlackJack tnt custom model data")

		fun BLACKJACK_DRAW_MATERIAL(): String = config!!.getString("BlackJack draw material")!!

		fun BLACKJACK_DRAW_MODEL_DATA(): Int = config!!.getInt("BlackJack draw custom model data")

		/**
		 * BlackJack filler layout; the key must exist.
		 */
		fun BLACKJACK_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("BlackJack empty slots") as List<List<Any>>

		/**
		 * The dealer chance is read as a raw double with no range check.
		 */
		fun BLACKJACK_DEALER_CHANCE_TO_HIT(): Double = config!!.getDouble("BlackJack dealer chance to hit 19 - 21 points")

		/**
		 * Bet coefficient, 0.0 when unset.
		 */
		fun BLACKJACK_DEALER_COEFFICIENT(): Double = config!!.getDouble("BlackJack dealer bet coefficient")

		/**
		 * The two victory coefficients are separate keys, one per winning case.
		 */
		fun BLACKJACK_VICTORY_COEFF_PLAYER_HAS_BLACKJACK(): Double = config!!.getDouble("BlackJack victory coefficient (player has blackjack)")

		fun BLACKJACK_VICTORY_COEFF_PLAYER_HAS_MORE_THAN_DEALER(): Double = config!!.getDouble("BlackJack victory coefficient (player has more than dealer)")

		/**
		 * Closed card material is required.
		 */
		fun BLACKJACK_CLOSED_CARD_MATERIAL(): String = config!!.getString("BlackJack closed card material")!!

		fun BLACKJACK_CLOSED_CARD_MODEL_DATA(): Int = config!!.getInt("BlackJack closed card custom model data")

		/**
		 * Leave percent is a raw double; its scale is not fixed here.
		 */
		fun BLACKJACK_LEAVE_PERCENT(): Double = config!!.getDouble("BlackJack leave percent")

		/**
		 * The stop count is an int, 0 when unset.
		 */
		fun BLACKJACK_DEALER_STOP_COUNT(): Int = config!!.getInt("BlackJack dealer stops on count")

		/**
		 * Button titles are required, and lore lists are empty when unset.
		 */
		fun BLACKJACK_HIT_BUTTON_TITLE(): String = messages!!.getString("BlackJack hit button title")!!

		fun BLACKJACK_HIT_BUTTON_LORE(): List<String> = messages!!.getStringList("BlackJack hit button description")

		fun BLACKJACK_STAY_BUTTON_TITLE(): String = messages!!.getString("BlackJack stay button title")!!

		fun BLACKJACK_STAY_BUTTON_LORE(): List<String> = messages!!.getStringList("BlackJack stay button description")

		fun BLACKJACK_STOP_BUTTON_TITLE(): String = messages!!.getString("BlackJack stop button title")!!

		fun BLACKJACK_STOP_BUTTON_LORE(): List<String> = messages!!.getStringList("BlackJack stop button description")

		fun BLACKJACK_DOUBLE_BUTTON_TITLE(): String = messages!!.getString("BlackJack double button title")!!

		fun BLACKJACK_DOUBLE_BUTTON_LORE(): List<String> = messages!!.getStringList("BlackJack double button description")

		/**
		 * Timer title is required.
		 */
		fun BLACKJACK_TIMER_BUTTON_TITLE(): String = messages!!.getString("BlackJack timer title")!!


        fun BLACKJACK_TIMER_BUTTON_LORE(): List<String> =           messages!!.getStringList("BlackJack timer description")

        /**
         * Timer status titles are keyed by part number; part 1 reads BlackJack timer status 1.
         */
        fun BLACKJACK_TIMER_STATUS_TITLE(part: Int) =               messages!!.getString("BlackJack timer status $part")!!

        /**
         * Dealer title is required.
         */
        fun BLACKJACK_DEALER_TITLE() =                              messages!!.getString("BlackJack dealer title")!!

        fun BLACKJACK_DEALER_LORE(): List<String> =                 messages!!.getStringList("BlackJack dealer description")

        /**
         * Draw text is required.
         */
        fun BLACKJACK_DRAW() =                                      messages!!.getString("BlackJack draw")!!

        /**
         * Return types are inferred: String from the asserted getString and Int from getInt.
         */
        fun ROCKPAPERSCISSORS_ROCK_MATERIAL() =                     config!!.getString("RockPaperScissors rock material")!!

        fun ROCKPAPERSCISSORS_ROCK_MODEL_DATA() =                   config!!.getInt("RockPaperScissors rock custom model data")

        /**
         * Each figure has a required material key.
         */
        fun ROCKPAPERSCISSORS_PAPER_MATERIAL() =                    config!!.getString("RockPaperScissors paper material")!!

        fun ROCKPAPERSCISSORS_PAPER_MODEL_DATA() =                  config!!.getInt("RockPaperScissors paper custom model data")

        fun ROCKPAPERSCISSORS_SCISSORS_MATERIAL() =                 config!!.getString("RockPaperScissors scissors material")!!

        fun ROCKPAPERSCISSORS_SCISSORS_MODEL_DATA() =               config!!.getInt("RockPaperScissors scissors custom model data")

        /**
         * The extra figures well, fire and tree have their own keys.
         */
        fun ROCKPAPERSCISSORS_WELL_MATERIAL() =                     config!!.getString("RockPaperScissors well material")!!

        fun ROCKPAPERSCISSORS_WELL_MODEL_DATA() =                   config!!.getInt("RockPaperScissors well custom model data")

        fun ROCKPAPERSCISSORS_FIRE_MATERIAL() =                     config!!.getString("RockPaperScissors fire material")!!

        fun ROCKPAPERSCISSORS_FIRE_MODEL_DATA() =                   config!!.getInt("RockPaperScissors fire custom model data")

        fun ROCKPAPERSCISSORS_TREE_MATERIAL() =                     config!!.getString("RockPaperScissors tree material")!!

        fun ROCKPAPERSCISSORS_TREE_MODEL_DATA() =                   config!!.getInt("RockPaperScissors tree custom model data")

        fun ROCKPAPERSCISSORS_TIMER_MATERIAL() =                    config!!.getString("RockPaperScissors timer material")!!

        fun ROCKPAPERSCISSORS_TIMER_MODEL_DATA() =                  config!!.getInt("RockPaperScissors timer custom model data")

        fun ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL() =               config!!.getString("RockPaperScissors empty head material")!!

        fun ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA() =             config!!.getInt("RockPaperScissors empty head custom model data")

        fun ROCKPAPERSCISSORS_TNT_MATERIAL() =                      config!!.getString("RockPaperScissors tnt material")!!

        fun ROCKPAPERSCISSORS_TNT_MODEL_DATA() =                    config!!.getInt("RockPaperScissors tnt custom model data")

        fun ROCKPAPERSCISSORS_DRAW_MATERIAL() =                     config!!.getString("RockPaperScissors draw material")!!

        fun ROCKPAPERSCISSORS_DRAW_MODEL_DATA() =                   config!!.getInt("RockPaperScissors draw custom model data")

        fun ROCKPAPERSCISSORS_HIT_MATERIAL() =                      config!!.getString("RockPaperScissors hit material")!!

        fun ROCKPAPERSCISSORS_HIT_MODEL_DATA() =                    config!!.getInt("RockPaperScissors hit custom model data")

        /**
         * Score number items are raw lists, and the key must exist.
         */
        fun ROCKPAPERSCISSORS_SCORE_NUMBERS():
                List<List<Any>> =                                   config!!.getList("RockPaperScissors score numbers items") as List<List<Any>>

        /**
         * Round count as an int, 0 when unset.
         */
        fun ROCKPAPERSCISSORS_AMOUNT_ROUNDS() =                     config!!.getInt("RockPaperScissors number of rounds")

        /**
         * Flag, false when unset.
         */
        fun ROCKPAPERSCISSORS_3_FIGURES() =                         config!!.getBoolean("RockPaperScissors only 3 figures")

        /**
         * Figure titles are required; figure lore is empty when unset.
         */
        fun ROCKPAPERSCISSORS_ROCK_TITLE() =                        messages!!.getString("RockPaperScissors rock title")!!

        fun ROCKPAPERSCISSORS_ROCK_LORE(): List<String> =           messages!!.getStringList("RockPaperScissors rock description")

        fun ROCKPAPERSCISSORS_PAPER_TITLE() =                       messages!!.getString("RockPaperScissors paper title")!!

        fun ROCKPAPERSCISSORS_PAPER_LORE(): List<String> =          messages!!.getStringList("RockPaperScissors paper description")

        fun ROCKPAPERSCISSORS_SCISSORS_TITLE() =                    messages!!.getString("RockPaperScissors scissors title")!!

        fun ROCKPAPERSCISSORS_SCISSORS_LORE(): List<String> =       messages!!.getStringList("RockPaperScissors scissors description")

        fun ROCKPAPERSCISSORS_WELL_TITLE() =                        messages!!.getString("RockPaperScissors well title")!!

        fun ROCKPAPERSCISSORS_WELL_LORE(): List<String> =           messages!!.getStringList("RockPaperScissors well description")

        fun ROCKPAPERSCISSORS_FIRE_TITLE() =                        messages!!.getString("RockPaperScissors fire title")!!

        fun ROCKPAPERSCISSORS_FIRE_LORE(): List<String> =           messages!!.getStringList("RockPaperScissors fire description")

        fun ROCKPAPERSCISSORS_TREE_TITLE() =                        messages!!.getString("RockPaperScissors tree title")!!

        fun ROCKPAPERSCISSORS_TREE_LORE(): List<String> =           messages!!.getStringList("RockPaperScissors tree description")

        /**
         * Score number title is required.
         */
        fun ROCKPAPERSCISSORS_SCORE_NUMBER_TITLE() =                messages!!.getString("RockPaperScissors score number title")!!

        fun ROCKPAPERSCISSORS_SCORE_NUMBER_LORE(): List<String> =   messages!!.getStringList("RockPaperScissors score number description")

        fun ROCKPAPERSCISSORS_TIMER_TITLE() =                       messages!!.getString("RockPaperScissors timer title")!!

        /**
         * Timer lore has one key per part, such as RockPaperScissors timer description 2.
         */
        fun ROCKPAPERSCISSORS_TIMER_LORE(part: Int): List<String> = messages!!.getStringList("RockPaperScissors timer description $part")

        /**
         * RockPaperScissors filler layout; the key must exist.
         */
        fun ROCKPAPERSCISSORS_EMPTY_SLOTS():
                List<List<Any>> =                                   config!!.getList("RockPaperScissors empty slots") as List<List<Any>>

        /**
         * TicTacToe material keys are required.
         */
        fun TICTACTOE_CROSS_MATERIAL() =                            config!!.getString("TicTacToe cross material")!!

        fun TICTACTOE_CROSS_MODEL_DATA() =                          config!!.getInt("TicTacToe cross custom model data")

        /**
         * The final cross and final zero use their own material and model data keys, separate from
         * the plain marks.
         */
        fun TICTACTOE_FINAL_CROSS_MATERIAL() =                      config!!.getString("TicTacToe final cross material")!!

        fun TICTACTOE_FINAL_CROSS_MODEL_DATA() =                    config!!.getInt("TicTacToe final cross custom model data")

        fun TICTACTOE_ZERO_MATERIAL() =                             config!!.getString("TicTacToe zero material")!!

        fun TICTACTOE_ZERO_MODEL_DATA() =                           config!!.getInt("TicTacToe zero custom model data")

        fun TICTACTOE_FINAL_ZERO_MATERIAL() =                       config!!.getString("TicTacToe final zero material")!!

        fun TICTACTOE_FINAL_ZERO_MODEL_DATA() =                     config!!.getInt("TicTacToe final zero custom model data")

        /**
         * Black and white cells are read separately.
         */
        fun TICTACTOE_BLACK_CELL_MATERIAL() =                       config!!.getString("TicTacToe black cell material")!!

        fun TICTACTOE_BLACK_CELL_MODEL_DATA() =                     config!!.getInt("TicTacToe black cell custom model data")

        fun TICTACTOE_WHITE_CELL_MATERIAL() =                       config!!.getString("TicTacToe white cell material")!!

        fun TICTACTOE_WHITE_CELL_MODEL_DATA() =                     config!!.getInt("TicTacToe white cell custom model data")

        /**
         * Empty head material is required.
         */
        fun TICTACTOE_EMPTY_HEAD_MATERIAL() =                       config!!.getString("TicTacToe empty head material")!!

        fun TICTACTOE_EMPTY_HEAD_MODEL_DATA() =                     config!!.getInt("TicTacToe empty head custom model data")

        /**
         * TNT material is required.
         */
        fun TICTACTOE_TNT_MATERIAL() =                              config!!.getString("TicTacToe tnt material")!!

        fun TICTACTOE_TNT_MODEL_DATA() =                            config!!.getInt("TicTacToe tnt custom model data")

        /**
         * TicTacToe filler layout; the key must exist.
         */
        fun TICTACTOE_EMPTY_SLOTS():
                List<List<Any>> =                                   config!!.getList("TicTacToe empty slots") as List<List<Any>>

        /**
         * DeadMansChest material keys are required.
         */
        fun DEADMANSCHEST_CHEST_MATERIAL() =                        config!!.getString("DeadMansChest chest material")!!

        fun DEADMANSCHEST_CHEST_MODEL_DATA() =                      config!!.getInt("DeadMansChest chest custom model data")

        /**
         * The closed chest has its own material and model data keys.
         */
        fun DEADMANSCHEST_CLOSED_CHEST_MATERIAL() =                 config!!.getString("DeadMansChest closed chest material")!!

        fun DEADMANSCHEST_CLOSED_CHEST_MODEL_DATA() =               config!!.getInt("DeadMansChest closed chest custom model data")



// Get data from configs

        fun DEADMANSCHEST_MODE_MATERIAL(mode: String, active:Boolean): String {
            // For example, mode hard with active true reads DeadMansChest hard mode material
            // (active), and with active false the suffix is empty. The result is asserted, so both
            // variants must exist for every mode used.
            return config!!.getString(
                "DeadMansChest $mode mode material"
                        + (if (active) " (active)" else "")
            )!!
        }

        fun DEADMANSCHEST_MODE_MODEL_DATA(mode: String, active: Boolean): Int {
            // Uses the same suffix rule as the material, but a missing key gives 0 instead of
            // throwing.
            return config!!.getInt(
                "DeadMansChest $mode mode custom model data"
                        + (if (active) " (active)" else "")
            )
        }

        /**
         * The arrow materials are required.
         */
        fun DEADMANSCHEST_LEFT_ARROW_MATERIAL(): String {
            return config!!.getString("DeadMansChest left arrow material")!!
        }

        fun DEADMANSCHEST_LEFT_ARROW_MODEL_DATA(): Int {
            return config!!.getInt("DeadMansChest left arrow custom model data")
        }

        fun DEADMANSCHEST_RIGHT_ARROW_MATERIAL(): String {
            return config!!.getString("DeadMansChest right arrow material")!!
        }

        fun DEADMANSCHEST_RIGHT_ARROW_MODEL_DATA(): Int {
            return config!!.getInt("DeadMansChest right arrow custom model data")
        }

        /**
         * The balance prize material is required.
         */
        fun DEADMANSCHEST_BALANCE_PRIZE_MATERIAL(): String {
            return config!!.getString("DeadMansChest balance prize material")!!
        }

        fun DEADMANSCHEST_BALANCE_PRIZE_MODEL_DATA(): Int {
            return config!!.getInt("DeadMansChest balance prize custom model data")
        }

        /**
         * The coefficient prize material is required.
         */
        fun DEADMANSCHEST_COEFF_PRIZE_MATERIAL(): String {
            return config!!.getString("DeadMansChest coefficient prize material")!!
        }

        fun DEADMANSCHEST_COEFF_PRIZE_MODEL_DATA(): Int {
            return config!!.getInt("DeadMansChest coefficient prize custom model data")
        }

        /**
         * Minimal bet as a double, 0.0 when unset.
         */
        fun DEADMANSCHEST_MINIMAL_BET_PRICE_FOR_START():Double {
            return config!!.getDouble("DeadMansChest minimal price of bet for start game")
        }

        /**
         * Minimal balance, 0.0 when unset.
         */
        fun DEADMANSCHEST_MINIMAL_BALANCE_FOR_START():Double {
            return config!!.getDouble("DeadMansChest minimal balance for start game")
        }

        fun DEADMANSCHEST_CHANCES_MAP(level:Int): Any {
            // Returns the raw value under the level key and asserts it exists; level 2 reads
            // DeadMansChest level 2 chances. Whether it is a section or a map is left to the
            // caller.
            return config!!.get("DeadMansChest level "+level+" chances")!!
        }

        /**
         * TNT material is required.
         */
        fun DEADMANSCHEST_TNT_MATERIAL():String {
            return config!!.getString("DeadMansChest tnt material")!!
        }

        fun DEADMANSCHEST_TNT_MODEL_DATA(): Int {
            return config!!.getInt("DeadMansChest tnt custom model data")
        }

        /**
         * Chest title is required; chest lore is empty when unset.
         */
        fun DEADMANSCHEST_CHEST_TITLE(): String {
            return messages!!.getString("DeadMansChest chest title")!!
        }

        fun DEADMANSCHEST_CHEST_LORE(): List<String> {
            return messages!!.getStringList("DeadMansChest chest description")
        }

        /**
         * Mode text goes into the title key, and the title must exist.
         */
        fun DEADMANSCHEST_MODE_BUTTON_TITLE(mode:String): String {
            return messages!!.getString("DeadMansChest $mode mode title")!!
        }

        fun DEADMANSCHEST_MODE_BUTTON_LORE(mode:String): List<String> {
            return messages!!.getStringList("DeadMansChest $mode mode description")
        }

        /**
         * Activation text is required.
         */
        fun DEADMANSCHEST_MODE_ACTIVATED(): String {
            return messages!!.getString("DeadMansChest mode activated")!!
        }

        fun DEADMANSCHEST_YOUR_PRISES(): String {
            return messages!!.getString("DeadMansChest your prises")!!
        }

        fun DEADMANSCHEST_MINIMAL_PRISE_OF_BET(): String {
            return messages!!.getString("DeadMansChest minimal prise of bet")!!
        }

        fun DEADMANSCHEST_MINIMAL_BALANCE_OF_PLAYER(): String {
            return messages!!.getString("DeadMansChest minimal prise of balance")!!
        }

        /**
         * DeadMansChest filler layout; the key must exist.
         */
        fun DEADMANSCHEST_EMPTY_SLOTS(): List<List<Any>> {
            return config!!.getList("DeadMansChest empty slots") as List<List<Any>>
        }

        // POKER SECTION

        fun POKER_RAISE_BUTTON_MATERIAL(): String {
            // Poker button materials are required, and model data defaults to 0.
            return config!!.getString("Poker raise button material")!!
        }

        fun POKER_RAISE_BUTTON_MODEL_DATA(): Int {
            return config!!.getInt("Poker raise button custom model data")
        }

        fun POKER_CALL_BUTTON_MATERIAL(): String {
            return config!!.getString("Poker call button material")!!
        }

        fun POKER_CALL_BUTTON_MODEL_DATA(): Int {
            return config!!.getInt("Poker call button custom model data")
        }

        fun POKER_FOLD_BUTTON_MATERIAL(): String {
            return config!!.getString("Poker fold button material")!!
        }

        fun POKER_FOLD_BUTTON_MODEL_DATA(): Int {
            return config!!.getInt("Poker fold button custom model data")
        }

        /**
         * Balance material is required.
         */
        fun POKER_BALANCE_MATERIAL(): String {
            return config!!.getString("Poker balance material")!!
        }

        fun POKER_BALANCE_MODEL_DATA(): Int {
            return config!!.getInt("Poker balance custom model data")
        }

        /**
         * Closed card material is required.
         */
        fun POKER_CLOSED_CARD_MATERIAL(): String {
            return config!!.getString("Poker closed card material")!!
        }

        fun POKER_CLOSED_CARD_MODEL_DATA(): Int {
            return config!!.getInt("Poker closed card custom model data")
        }

        /**
         * The three output channels are separate flags, so any combination of them, including
         * none, can be on.
         */
        fun POKER_USE_BOSSBAR(): Boolean {
            return config!!.getBoolean("Poker use bossbar")
        }

        fun POKER_USE_CHAT(): Boolean {
            return config!!.getBoolean("Poker use chat")
        }

        fun POKER_USE_ACTION_BAR(): Boolean {
            return config!!.getBoolean("Poker use action bar")
        }
        /**
         * Minimum amount to start, 0.0 when unset.
         */
        fun POKER_MIN_AMOUNT_TO_START(): Double {
            return config!!.getDouble("Poker minimum amount to start")
        }
        /**
         * Minimal bet, 0.0 when unset.
         */
        fun POKER_MIN_BET(): Double {
            return config!!.getDouble("Poker minimal bet")
        }
        /**
         * Reads the fold material key, which is separate from the fold button material above.
         */
        fun POKER_FOLD_MATERIAL(): String {
            return config!!.getString("Poker fold material")!!
        }
        fun POKER_FOLD_MODEL_DATA(): Int {
            return config!!.getInt("Poker fold custom model data")
        }
        /**
         * Raise balance material is required.
         */
        fun POKER_RAISE_BALANCE_MATERIAL(): String {
            return config!!.getString("Poker raise balance material")!!
        }
        fun POKER_RAISE_BALANCE_MODEL_DATA(): Int {
            return config!!.getInt("Poker raise balance custom model data")
        }
        /**
         * Waiting number items are raw lists, and the key must exist.
         */
        fun POKER_WAIT_NUMBES(): List<List<Any>> {
            return config!!.getList("Poker waiting numbers items")  as List<List<Any>>
        }

        /**
         * Players bet material is required.
         */
        fun POKER_PLAYERS_BET_MATERIAL(): String {
            return config!!.getString("Poker players bet material")!!
        }
        fun POKER_PLAYERS_BET_MODEL_DATA(): Int {
            return config!!.getInt("Poker players bet custom model data")
        }
        /**
         * Game bet material is required.
         */
        fun POKER_GAME_BET_MATERIAL(): String {
            return config!!.getString("Poker game bet material")!!
        }
        fun POKER_GAME_BET_MODEL_DATA(): Int {
            return config!!.getInt("Poker game bet custom model data")
        }

        /**
         * Reads the Poker empty slot title key, not a key with place for bet in its name.
         */
        fun POKER_PLACE_FOR_BET_TITLE(): String {
            return messages!!.getString("Poker empty slot title")!!
        }

        /**
         * Empty slot lore, empty when unset.
         */
        fun POKER_PLACE_FOR_BET_LORE(): List<String> {
            return messages!!.getStringList("Poker empty slot description")
        }

        /**
         * The player name title has a separate fold variant below.
         */
        fun POKER_PLAYER_NAME_TITLE(): String {
            return messages!!.getString("Poker player name title")!!
        }

        fun POKER_PLAYER_NAME_LORE(): List<String> {
            return messages!!.getStringList("Poker player name description")
        }

        /**
         * The fold variant title is required.
         */
        fun POKER_PLAYER_NAME_FOLD_TITLE(): String {
            return messages!!.getString("Poker player name fold title")!!
        }

        fun POKER_PLAYER_NAME_FOLD_LORE(): List<String> {
            return messages!!.getStringList("Poker player name fold description")
        }

        /**
         * Raise title is required.
         */
        fun POKER_RAISE_BUTTON_TITLE(): String {
            return messages!!.getString("Poker raise title")!!
        }

        fun POKER_RAISE_BUTTON_LORE(): List<String> {
            return messages!!.getStringList("Poker raise description")
        }

        fun POKER_CALL_BUTTON_TITLE(): String {
            return messages!!.getString("Poker call title")!!
        }

        fun POKER_CALL_BUTTON_LORE(): List<String> {
            return messages!!.getStringList("Poker call description")
        }

        fun POKER_FOLD_BUTTON_TITLE(): String {
            return messages!!.getString("Poker fold title")!!
        }

        fun POKER_FOLD_BUTTON_LORE(): List<String> {
            return messages!!.getStringList("Poker fold description")
        }
// Players bet
        fun POKER_PLAYERS_BET_TITLE(): String {
            return messages!!.getString("Poker players bet title")!!
        }
        fun POKER_PLAYERS_BET_LORE(): List<String> {
            return messages!!.getStringList("Poker players bet description")
        }
// Game bet
        fun POKER_GAME_BET_TITLE(): String {
            // Game bet title is required.
            return messages!!.getString("Poker game bet title")!!
        }
        fun POKER_GAME_BET_LORE(): List<String> {
            return messages!!.getStringList("Poker game bet description")
        }
// Bet
        fun POKER_BET_TITLE(): String {
            // Bet title is required.
            return messages!!.getString("Poker bet title")!!
        }

        // Next turn


        fun POKER_NEXT_TURN_TITLE_FOR_ALL_TITLE(): String {
            return messages!!.getString("Poker next turn title (for all)")!!
        }
        /**
         * The active player and everyone else get separate next turn titles.
         */
        fun POKER_NEXT_TURN_TITLE_FOR_ACTIVE_TITLE(): String {
            return messages!!.getString("Poker next turn title (for active)")!!
        }
        /**
         * Raise announcement title is required.
         */
        fun POKER_PLAYER_RAISE_TITLE(): String {
            return messages!!.getString("Poker player raise title")!!
        }
        fun POKER_PLAYER_CALL_TITLE(): String {
            return messages!!.getString("Poker player call title")!!
        }


        /**
         * Fold announcement title is required.
         */
        fun POKER_PLAYER_FOLD_TITLE(): String { return messages!!.getString("Poker player fold title")!! }
        /**
         * The combination number goes into the key, so 5 reads Poker win 5 title. Each index that
         * is used needs a message.
         */
        fun POKER_WIN_TITLE(combination: Int): String { return messages!!.getString("Poker win $combination title")!! }
        /**
         * Default win title, required.
         */
        fun POKER_WIN_DEFAULT_TITLE(): String { return messages!!.getString("Poker win default title")!! }
        fun POKER_WINNER_TITLE(): String { return messages!!.getString("Poker winner title")!! }
        /**
         * Required text for a player short of money.
         */
        fun POKER_PLAYER_DONT_HAVE_MONEY_TITLE(): String { return messages!!.getString("Poker player dont have enough money")!! }
        /**
         * Poker filler layout; the key must exist.
         */
        fun POKER_EMPTY_SLOTS(): List<List<Any>> { return config!!.getList("Poker empty slots") as List<List<Any>> }

        // ── Dice ──────────────────────────────────────────────────────────────────
        fun DICE_TIMER_MATERIAL(): String        { return config!!.getString("Dice timer material")!! }
        /**
         * Dice model data defaults to 0.
         */
        fun DICE_TIMER_MODEL_DATA(): Int         { return config!!.getInt("Dice timer custom model data") }
        fun DICE_EMPTY_HEAD_MATERIAL(): String   { return config!!.getString("Dice empty head material")!! }
        /**
         * Empty head model data, 0 when unset.
         */
        fun DICE_EMPTY_HEAD_MODEL_DATA(): Int    { return config!!.getInt("Dice empty head custom model data") }
        fun DICE_TNT_MATERIAL(): String          { return config!!.getString("Dice tnt material")!! }
        fun DICE_TNT_MODEL_DATA(): Int           { return config!!.getInt("Dice tnt custom model data") }
        fun DICE_DRAW_MATERIAL(): String         { return config!!.getString("Dice draw material")!! }
        fun DICE_DRAW_MODEL_DATA(): Int          { return config!!.getInt("Dice draw custom model data") }
        fun DICE_HIT_MATERIAL(): String          { return config!!.getString("Dice hit material")!! }
        fun DICE_HIT_MODEL_DATA(): Int           { return config!!.getInt("Dice hit custom model data") }
        /**
         * Each direct child key must parse with toInt, or a NumberFormatException is thrown; for
         * example, keys 1 to 6 map to the lists under them. The section must exist, and each child
         * must be a list.
         */
        fun DICE_CUBE_NUMBER_MATERIALS(): HashMap<Int, List<Any>> {
            // Bracket access uses get, so a missing key gives null and the MemorySection cast
            // fails.
            val section = config!!["Dice cube items"] as MemorySection
            val result = HashMap<Int, List<Any>>()
            for (key in section.getKeys(false)) {
                // Keys such as 01 and 1 both parse to 1, so one entry overwrites the other.
                result[key.toInt()] = section[key] as List<Any>
            }
            return result
        }
        /**
         * Same parsing as the cube items, applied to the Dice score items section.
         */
        fun DICE_SCORE_NUMBER_MATERIALS(): HashMap<Int, List<Any>> {
            val section = config!!["Dice score items"] as MemorySection
            val result = HashMap<Int, List<Any>>()
            for (key in section.getKeys(false)) {
                result[key.toInt()] = section[key] as List<Any>
            }
            return result
        }
        /**
         * Timer title is required.
         */
        fun DICE_TIMER_TITLE(): String           { return messages!!.getString("Dice timer title")!! }
        /**
         * Timer lore has one key per part.
         */
        fun DICE_TIMER_LORE(part: Int): List<String> { return messages!!.getStringList("Dice timer description $part") }
        /**
         * Dice filler layout; the key must exist.
         */
        fun DICE_EMPTY_SLOTS(): List<List<Any>>  { return config!!.getList("Dice empty slots") as List<List<Any>> }

        // ── Minesweeper ───────────────────────────────────────────────────────────
        fun MINESWEEPER_CLOSED_BLOCK_MATERIAL(): String           { return config!!.getString("Minesweeper closed block material")!! }
        /**
         * Minesweeper model data defaults to 0.
         */
        fun MINESWEEPER_CLOSED_BLOCK_MODEL_DATA(): Int            { return config!!.getInt("Minesweeper closed block custom model data") }
        fun MINESWEEPER_OPENED_BLOCK_MATERIAL(): String           { return config!!.getString("Minesweeper opened block material")!! }
        fun MINESWEEPER_OPENED_BLOCK_MODEL_DATA(): Int            { return config!!.getInt("Minesweeper opened block custom model data") }
        /**
         * Mine material is required.
         */
        fun MINESWEEPER_MINE_BLOCK_MATERIAL(): String             { return config!!.getString("Minesweeper mine block material")!! }
        fun MINESWEEPER_MINE_BLOCK_MODEL_DATA(): Int              { return config!!.getInt("Minesweeper mine block custom model data") }
        /**
         * Mode slot, 0 when unset.
         */
        fun MINESWEEPER_MODE_SLOT(mode: String): Int              { return config!!.getInt("Minesweeper $mode mode slot") }
        /**
         * For example, mode easy with active false reads Minesweeper easy mode material, and
         * active true appends (active).
         */
        fun MINESWEEPER_MODE_MATERIAL(mode: String, active: Boolean): String {
            val suffix = if (active) " (active)" else ""
            return config!!.getString("Minesweeper $mode mode material$suffix")!!
        }
        fun MINESWEEPER_MODE_MODEL_DATA(mode: String, active: Boolean): Int {
            val suffix = if (active) " (active)" else ""
            return config!!.getInt("Minesweeper $mode mode custom model data$suffix")
        }
        /**
         * Withdraw button material is required.
         */
        fun MINESWEEPER_WITHDRAW_BUTTON_MATERIAL(): String        { return config!!.getString("Minesweeper withdraw button material")!! }
        fun MINESWEEPER_WITHDRAW_BUTTON_MODEL_DATA(): Int         { return config!!.getInt("Minesweeper withdraw button custom model data") }
        /**
         * Withdraw button title is required.
         */
        fun MINESWEEPER_WITHDRAW_BUTTON_TITLE(): String           { return messages!!.getString("Minesweeper withdraw button title")!! }
        fun MINESWEEPER_WITHDRAW_BUTTON_LORE(): List<String>      { return messages!!.getStringList("Minesweeper withdraw button description")!! }
        /**
         * Activation text is required.
         */
        fun MINESWEEPER_MODE_ACTIVATED(): String                  { return messages!!.getString("Minesweeper mode activated")!! }
        /**
         * Mode title is required.
         */
        fun MINESWEEPER_MODE_TITLE(mode: String): String          { return messages!!.getString("Minesweeper $mode mode title")!! }
        fun MINESWEEPER_MODE_LORE(mode: String): List<String>     { return messages!!.getStringList("Minesweeper $mode mode description")!! }
        /**
         * Loss chance per click as a raw double, unchecked.
         */
        fun MINESWEEPER_CHANCE_TO_LOSE_ON_CLICK(mode: String): Double  { return config!!.getDouble("Minesweeper $mode mode chance to lose on click") }
        /**
         * Per-click coefficient, 0.0 when unset.
         */
        fun MINESWEEPER_COEFFICIENT_ON_EACH_CLICK(mode: String): Double { return config!!.getDouble("Minesweeper $mode mode coefficient on each click") }
        /**
         * Mine count per mode, 0 when unset.
         */
        fun MINESWEEPER_MINES_AMOUNT(mode: String): Int           { return config!!.getInt("Minesweeper $mode mode mines amount") }
        fun MINESWEEPER_EMPTY_SLOTS(): List<List<Any>>            { return config!!.getList("Minesweeper empty slots") as List<List<Any>> }

        // ── DoubleRoulette ────────────────────────────────────────────────────────
        fun DOUBLE_TIME_FOR_START(): Int                          { return config!!.getInt("DoubleRoulette time for start") }
        /**
         * DoubleRoulette filler layout; the key must exist.
         */
        fun DOUBLE_EMPTY_SLOTS(): List<List<Any>>                 { return config!!.getList("DoubleRoulette empty slots") as List<List<Any>> }
        /**
         * Colour text goes after DoubleRoulette; red reads DoubleRoulette red place for bet slot.
         */
        fun DOUBLE_PLACE_FOR_BET_SLOT(color: String): Int         { return config!!.getInt("DoubleRoulette $color place for bet slot") }
        fun DOUBLE_BLOCK_SLOT(color: String): Int                 { return config!!.getInt("DoubleRoulette $color block slot") }
        /**
         * Block material per colour is required.
         */
        fun DOUBLE_BLOCK_MATERIAL(color: String): String          { return config!!.getString("DoubleRoulette $color block material")!! }
        fun DOUBLE_BLOCK_MODEL_DATA(color: String): Int           { return config!!.getInt("DoubleRoulette $color block custom model data") }
        /**
         * Coefficient per colour, 0.0 when unset.
         */
        fun DOUBLE_BLOCK_COEFFICIENT(color: String): Double       { return config!!.getDouble("DoubleRoulette $color block coefficient") }
        /**
         * The rolling variant puts the colour after the word rolling, as in DoubleRoulette rolling
         * red block material.
         */
        fun DOUBLE_ROLLING_BLOCK_MATERIAL(color: String): String  { return config!!.getString("DoubleRoulette rolling $color block material")!! }
        fun DOUBLE_ROLLING_BLOCK_MODEL_DATA(color: String): Int   { return config!!.getInt("DoubleRoulette rolling $color block custom model data") }
        /**
         * Lever slot, 0 when unset.
         */
        fun DOUBLE_LEVER_SLOT(): Int                              { return config!!.getInt("DoubleRoulette lever slot") }
        fun DOUBLE_MIN_AMOUNT_TO_START(): Double                  { return config!!.getDouble("DoubleRoulette minimum amount to start") }
        /**
         * The maximum bet per colour is a raw double and is not checked against the minimum.
         */
        fun DOUBLE_MAX_BET_ON_ONE_COLOR(): Double                 { return config!!.getDouble("DoubleRoulette maximum bet on one color") }
        /**
         * Flag, false when unset.
         */
        fun DOUBLE_CAN_BACK_BET_BACK(): Boolean                   { return config!!.getBoolean("DoubleRoulette can take the bet back") }
        /**
         * Block name per colour is required.
         */
        fun DOUBLE_BLOCK_NAME(color: String): String              { return messages!!.getString("DoubleRoulette $color block name")!! }
        fun DOUBLE_BLOCK_LORE(color: String): List<String>        { return messages!!.getStringList("DoubleRoulette $color block description") }
        /**
         * Format template for the players list, required.
         */
        fun DOUBLE_PLAYERS_LIST_FORMAT(): String                  { return messages!!.getString("DoubleRoulette players list format")!! }
        /**
         * These lever texts use their own keys, separate from the general lever texts above.
         */
        fun DOUBLE_LEVER_INACTIVE_NAME(): String                  { return messages!!.getString("DoubleRoulette lever inactive name")!! }
        fun DOUBLE_LEVER_INACTIVE_LORE(): List<String>            { return messages!!.getStringList("DoubleRoulette lever inactive description") }
        fun DOUBLE_LEVER_ACTIVE_NAME(): String                    { return messages!!.getString("DoubleRoulette lever active name")!! }
        fun DOUBLE_LEVER_ACTIVE_LORE(): List<String>              { return messages!!.getStringList("DoubleRoulette lever active description") }
        fun DOUBLE_LEVER_ROLLING_NAME(): String                   { return messages!!.getString("DoubleRoulette lever rolling name")!! }
        fun DOUBLE_LEVER_ROLLING_LORE(): List<String>             { return messages!!.getStringList("DoubleRoulette lever rolling description") }
        /**
         * Refusal text is required.
         */
        fun DOUBLE_YOU_CANT_PLACE_A_BET(): String                 { return messages!!.getString("DoubleRoulette you cant place a bet")!! }

        // ── Cards ─────────────────────────────────────────────────────────────────

        fun CARD_DECK(): HashMap<String, HashMap<String, ItemStack>> { return cardDeck }

        /**
         * The type text chooses the title template, and loadCardDeck replaces %card name% inside
         * it.
         */
        fun CARD_NAME(color: String): String { return messages!!.getString("Cards $color title")!! }
        /**
         * Uses the same Cards ... title key pattern as CARD_NAME, so deck types and person card
         * names share one key space in messages.
         */
        fun CARD_PERSON_NAME(type: String): String { return messages!!.getString("Cards $type title")!! }

        // ── Bank account ──────────────────────────────────────────────────────────
        fun BANK_ACCOUNT_NAME(): String                 { return config!!.getString("Bank account nickname") ?: "" }

        // ── Business ──────────────────────────────────────────────────────────────
        fun BUSINESS_LOSS_MONEY_TO_OWNER(): Boolean { return config!!.getBoolean("Loss money goes to whoever set the table") }
        /**
         * Owner minimal balance, 0.0 when unset.
         */
        fun BUSINESS_MIN_BALANCE(): Double          { return config!!.getDouble("Minimal balance of owner to start play") }


        /**
         * Discord message lists are empty when their keys are missing.
         */
        fun DISCORD_VICTORY_MESSAGES(): List<String>        { return messages!!.getStringList("Discord victory message") }
        /**
         * Channel id text, blank when unset.
         */
        fun DISCORD_CHANNEL(): String                       { return config!!.getString("DiscordSRV channel") ?: "" }
        fun DISCORD_DEFEAT_MESSAGES(): List<String>         { return messages!!.getStringList("Discord defeat message") }
        fun DISCORD_LITTLE_VICTORY_MESSAGES(): List<String> { return messages!!.getStringList("Discord little victory message") }
        fun DISCORD_JACKPOT_MESSAGES(): List<String>        { return messages!!.getStringList("Discord jackpot message") }

        fun loadCardDeck(){
            // The key must exist, because the !! throws on a missing Card deck. Since init calls
            // this method, init fails too in that case.
            var cardDeckList = config!!["Card deck"]!!
            // A section read from the file is converted to plain nested maps first
            if (cardDeckList is MemorySection) {
                // Keeps the original section so its keys can still be walked after the variable is
                // reassigned.
                val old = cardDeckList
                cardDeckList = HashMap<String, HashMap<String, List<Any>>>()
                // Only direct children are read at each of the two levels; deeper nesting is not
                // flattened.
                for (key in old.getKeys(false)) {
                    val value = HashMap<String, List<Any>>()
                    // Every type entry must itself be a section, and every card value a list, or
                    // the casts throw.
                    val memSection = old[key] as MemorySection
                    for (key2 in memSection.getKeys(false)) {
                        value[key2] = memSection[key2] as List<Any>
                    }
                    (cardDeckList as HashMap<String, HashMap<String, List<Any>>>)[key] = value
                }
            }

            // After the branch, both section-loaded data and plain-map data share one shape. A
            // non-section value that is not a map of this form fails this cast.
            for ((type, data) in cardDeckList as HashMap<String, HashMap<String, List<Any>>>) {
                // A fresh map per type, so a rebuilt type drops cards no longer listed under it.
                val deck = HashMap<String, ItemStack>()

                for ((name, data2) in data) {
                    // Position 0 must be a String and position 1 an Int; for example, [PAPER,
                    // 1001] gives material PAPER and model data 1001.
                    val material     = data2[0] as String
                    val customModelData = data2[1] as Int
                    // The display name is CARD_NAME(type) with %card name% replaced. For example,
                    // with type hearts and template %card name% of hearts, card 7 gives 7 of
                    // hearts when NumberUtil accepts it as a number, while card king reads Cards
                    // king title instead. Lore is passed empty, and both boolean arguments are
                    // passed as false.
                    deck[name] = CreateItemUtil().create(
                        material,
                        CARD_NAME(type).replace("%card name%", if(NumberUtil().isNumber(name)) name else CARD_PERSON_NAME(name)),
                        emptyList(),
                        false,
                        customModelData,
                        false
                    )
                }

                // Replaces any deck already stored under this type. Types missing from the current
                // data keep their old entries.
                cardDeck[type] = deck
            }
        }
    }
}
