/*
 * Serves the plugin's settings and player-facing text through static getters on a companion
 * object, each reading one key from one of two Bukkit FileConfiguration objects: config for
 * settings and messages for text. init copies both references from Vegas.getVegasConfig() into
 * private fields, and reload asks that holder to reload before calling init again. init or reload
 * must run once before any getter, because every getter dereferences its field with !! and throws
 * NullPointerException while the field is still null. Values are never cached here, so each call
 * reads its key anew and a reload shows on the next call. A missing key ends one of three ways: a
 * literal fallback, a Bukkit type default such as false, 0, 0.0 or an empty list, or an exception
 * from !! or a cast.
 */
package org.dorrenor.vegas.configs.primary

import org.bukkit.configuration.MemorySection
import org.bukkit.configuration.file.FileConfiguration
import org.dorrenor.vegas.Vegas

/**
 * Carries no instance state; everything sits in the companion, so callers use ConfigData.NAME()
 * without creating an object.
 */
class ConfigData {
    companion object {
        /**
         * Settings source, null until init runs; every settings getter reads it through config!!,
         * so a call before init throws NullPointerException.
         */
        private var config: FileConfiguration? = null
        /**
         * Text source, filled by the same init call and read through messages!!, which gives the
         * message getters the same precondition as the settings getters.
         */
        private var messages: FileConfiguration? = null

        /**
         * Stores references to the holder's current objects rather than copies of values, so each
         * later getter call sees whatever those objects hold at that moment.
         */
        fun init() {
            val vegasConfig = Vegas.getVegasConfig()
            // Settings and messages are fetched from the same holder instance in one call, so both
            // fields always come from the same state of the holder.
            config = vegasConfig.config
            messages = vegasConfig.messages
        }

        /**
         * Reloading alone is not enough: the second step re-fetches the holder's two references,
         * so the cached fields follow any objects the reload puts in place; without init the
         * getters would keep reading the references taken at the previous init.
         */
        fun reload() {
            Vegas.getVegasConfig().reload()
            init()
        }

        /**
         * Returns the configured Version text; when the key is absent from both the file and its
         * defaults, the literal below comes back instead of null.
         */
        fun VERSION(): String {
            return config!!.getString("Version") ?: "Gargantua v.1"
        }

        /**
         * As with every Boolean getter in this companion, getBoolean returns false when the key is
         * missing from the file and its defaults or holds a non-boolean value, so each such switch
         * stays off unless it is set.
         */
        fun SEND_MESSAGE_TO_OP(): Boolean {
            return config!!.getBoolean("Send message to op (discord support)")
        }

        fun USE_VEGAS_ECONOMY(): Boolean {
            return config!!.getBoolean("Use vegas economy")
        }

        fun SELL_CHIPS_BY_RIGHT_CLICK(): Boolean {
            return config!!.getBoolean("Sell chips with a right click")
        }

        /**
         * This switch and the four message switches after it are read from separate keys; no
         * getter here combines them, so any dependency between them is up to the caller.
         */
        fun SEND_VICTORY_LOSS_MESSAGE_DISCORD(): Boolean {
            return config!!.getBoolean("Use DiscordSRV")
        }

        fun SEND_DISCORD_VICTORY_MESSAGE(): Boolean {
            return config!!.getBoolean("Send a victory message to discord")
        }

        fun SEND_DISCORD_DEFEAT_MESSAGE(): Boolean {
            return config!!.getBoolean("Send a defeat message to discord")
        }

        fun SEND_DISCORD_LITTLE_VICTORY_MESSAGE(): Boolean {
            return config!!.getBoolean("Send a little victory message to discord")
        }

        fun SEND_DISCORD_JACKPOT_MESSAGE(): Boolean {
            return config!!.getBoolean("Send a jackpot message to discord")
        }

        fun USE_PAPI(): Boolean {
            return config!!.getBoolean("Use PAPI")
        }

        fun UPDATE_TEXTURES_AFTER_RESTART(): Boolean {
            return config!!.getBoolean("Update textures after restart (custom model data)")
        }

        fun FORCE_LOAD_WORLDS(): Boolean {
            return config!!.getBoolean("Forced loading of worlds")
        }

        /**
         * getStringList never returns null: a missing key gives an empty list, and scalar entries
         * such as numbers or booleans come back as their text form.
         */
        fun WORLDS_TO_FORCE_LOAD(): List<String> {
            return config!!.getStringList("Worlds to force load")
        }

        /**
         * Read from config like the other switches; the key text names the server start, but this
         * getter itself only returns the flag whenever it is called.
         */
        fun CLEAR_ALL_DROP_NEAR_TABLES(): Boolean {
            return config!!.getBoolean("Clear all drop near tables (when starting the server)")
        }

        /**
         * The key is built from the argument: game "Crash" reads "Crash command name". When that
         * key is absent the game string itself is returned, so every game still gets a command
         * name without configuration.
         */
        fun COMMAND_GAME_NAME(game: String): String {
            return config!!.getString("$game command name") ?: game
        }

        /**
         * Message getters ending in ?: "" return an empty string for a missing key, so callers
         * always receive a String even when the text is not configured.
         */
        fun DONT_HAVE_PERMISSION(): String {
            return messages!!.getString("You dont have the permission") ?: ""
        }

        fun NOT_PLAYER(): String {
            return messages!!.getString("You are not the player") ?: ""
        }

        fun PLAYER_IS_NOT_EXISTS(): String {
            return messages!!.getString("Player isnt exists") ?: ""
        }

        fun PLUGIN_RELOADED(): String {
            return messages!!.getString("Plugin reloaded") ?: ""
        }

        fun GAME_INSTALLED(): String {
            return messages!!.getString("Game installed") ?: ""
        }

        /**
         * Like the other text getters, this returns the raw configured string; any placeholders or
         * colour codes in it are left for the caller to process.
         */
        fun NOT_ENOUGH_MONEY(): String {
            return messages!!.getString("Havent enough money") ?: ""
        }

        fun BUYING_COINS(): String {
            return messages!!.getString("Buying coins message") ?: ""
        }

        fun GAVE_COINS(): String {
            return messages!!.getString("Give coins message") ?: ""
        }

        fun RECEIVED_COINS(): String {
            return messages!!.getString("Coins received message") ?: ""
        }

        fun COINS_SOLD(): String {
            return messages!!.getString("Coins sold") ?: ""
        }

        fun COINS_SOLD_VEGAS_ECONOMY(): String {
            return messages!!.getString("Coins sold vegas economy") ?: ""
        }

        fun OWNER_CANT_PLAY_AT_OWN_TABLE(): String {
            return messages!!.getString("The owner cannot play at his table") ?: ""
        }

        fun OWNER_HASNT_MONEY(): String {
            return messages!!.getString("The owner hasnt enough money") ?: ""
        }

        /**
         * Multi-line text comes from getStringList, so an unset key yields an empty list rather
         * than null.
         */
        fun JACKPOT_MESSAGE(): List<String> {
            return messages!!.getStringList("Jackpot message")
        }

        fun BANK_HAVENT_MONEY(): String {
            return messages!!.getString("Bank havent money") ?: ""
        }

        fun WRONG_COMMAND(): String {
            return messages!!.getString("Wrong command") ?: ""
        }

        fun HELP_TITLE(): String {
            return messages!!.getString("Help title") ?: ""
        }

        fun HELP_LORE(page: Int): List<String> {
            return messages!!.getStringList("Help lines $page")
        }

        /**
         * getDouble returns 0.0 when the key is absent or not numeric; whole numbers in the file
         * are accepted and widened to Double.
         */
        fun MAX_BET_DIFF_FOR_SOME_GAMES(): Double {
            return config!!.getDouble("Maximum difference coefficient between bets to start the game (for some modes)")
        }

        fun YOU_HAVE_NO_CHIPS(): String {
            return messages!!.getString("You have no chips") ?: ""
        }

        /**
         * Material names are returned as plain text with a literal fallback; turning the text into
         * a material happens in callers, so a misspelt value passes through here unchanged.
         */
        fun STATISTICS_ICON_MATERIAL(): String {
            return config!!.getString("Statistics icon material") ?: "DIAMOND_BLOCK"
        }

        /**
         * getInt returns 0 when the key is absent or not numeric, so an unset custom model data
         * value reads as 0.
         */
        fun STATISTICS_ICON_MODEL_DATA(): Int {
            return config!!.getInt("Statistics icon custom model data")
        }

        fun STATISTICS_TITLE(): String {
            return messages!!.getString("Statistics game title") ?: ""
        }

        fun STATISTICS_MENU_TITLE(): String {
            return messages!!.getString("Statistics menu title") ?: ""
        }

        fun STATISTICS_MENU_LORE(): List<String> {
            return messages!!.getStringList("Statistics menu description")
        }

        /**
         * The key is just the argument plus " name" in the shared messages key space, so a param
         * equal to another prefix reads that other key: param "Chip" reads "Chip name", the same
         * key as CHIP_NAME.
         */
        fun STATISTICS_PARAM_NAME(param: String): String {
            return messages!!.getString("$param name") ?: ""
        }

        /**
         * Same key scheme with " description"; an unknown param yields an empty list.
         */
        fun STATISTICS_PARAM_LORE(param: String): List<String> {
            return messages!!.getStringList("$param description")
        }

        /**
         * Colour names come back as text with "RED" as fallback; mapping the name to a pane item
         * is the caller's job.
         */
        fun STATISTICS_PANE_COLOR(): String {
            return config!!.getString("Pane color statistics menu") ?: "RED"
        }

        fun STATISTICS_PANE_MODEL_DATA(): Int {
            return config!!.getInt("Pane statistics menu custom model data")
        }

        /**
         * Returned as one comma-separated string, not parsed here. The fallback names 26 slot
         * indexes running from 0 to 53.
         */
        fun STATISTICS_PANE_SLOTS(): String {
            return config!!.getString("Pane slots statistics menu") ?: "0,1,2,3,4,5,6,7,8,9,17,18,26,27,35,36,44,45,46,47,48,49,50,51,52,53"
        }

        /**
         * Settings-side counterpart of the param keys: param "Kills" would read "Kills material",
         * falling back to "DIAMOND_SWORD" when unset.
         */
        fun STATISTICS_PARAM_MATERIAL(param: String): String {
            return config!!.getString("$param material") ?: "DIAMOND_SWORD"
        }

        fun STATISTICS_PARAM_MODEL_DATA(param: String): Int {
            return config!!.getInt("$param custom model data")
        }

        /**
         * A missing key yields 0, which is also a valid slot index, so an unset slot cannot be
         * told apart from slot 0. Param "Shop" reads "Shop slot", the same key as SHOP_POS_MAIN.
         */
        fun STATISTICS_PARAM_SLOT(param: String): Int {
            return config!!.getInt("$param slot")
        }

        fun SHOP_ICON_MATERIAL(): String {
            return config!!.getString("Shop icon material") ?: "CHEST"
        }

        /**
         * An unset value reads as 0 through getInt, like the other model data getters.
         */
        fun SHOP_ICON_MODEL_DATA(): Int {
            return config!!.getInt("Shop icon custom model data")
        }

        fun SHOP_TITLE(): String {
            return messages!!.getString("Shop title") ?: ""
        }

        fun SHOP_MENU_TITLE(): String {
            return messages!!.getString("Shop menu title") ?: ""
        }

        fun SHOP_MENU_LORE(): List<String> {
            return messages!!.getStringList("Shop menu description")
        }

        fun SHOP_PANE_COLOR(): String {
            return config!!.getString("Pane color shop menu") ?: "RED"
        }

        fun SHOP_PANE_MODEL_DATA(): Int {
            return config!!.getInt("Pane shop menu custom model data")
        }

        /**
         * The fallback holds 25 indexes; next to the statistics fallback it leaves out 49, which
         * keeps that slot free of panes.
         */
        fun SHOP_PANE_SLOTS(): String {
            return config!!.getString("Pane shop statistics menu") ?: "0,1,2,3,4,5,6,7,8,9,17,18,26,27,35,36,44,45,46,47,48,50,51,52,53"
        }

        fun SHOP_BALANCE_MATERIAL(): String {
            return config!!.getString("Shop balance material") ?: "DIAMOND_BLOCK"
        }

        fun SHOP_BALANCE_MODEL_DATA(): Int {
            return config!!.getInt("Shop balance custom model data")
        }

        /**
         * Returns 0 when unset, which then coincides with the first slot of an inventory.
         */
        fun SHOP_BALANCE_SLOT(): Int {
            return config!!.getInt("Shop balance slot")
        }

        fun SHOP_BALANCE_NAME(): String {
            return messages!!.getString("Shop balance name") ?: ""
        }

        fun SHOP_BALANCE_LORE(): List<String> {
            return messages!!.getStringList("Shop balance description")
        }

        /**
         * Shared description lines for shop entries; an empty list comes back when the key is
         * missing.
         */
        fun SHOP_ITEM_LORE(): List<String> {
            return messages!!.getStringList("Shop item description")
        }

        fun SHOP_ITEM_ADDED(): String {
            return messages!!.getString("Shop item added") ?: ""
        }

        fun SHOP_ITEM_REMOVED(): String {
            return messages!!.getString("Shop item removed") ?: ""
        }

        /**
         * getList returns null when the key is missing or not a list, and the cast then throws, so
         * this key must exist. The generic cast does not check the elements; a non-list entry only
         * fails when a caller uses it as a list.
         */
        fun CASINO_TABLES(): List<List<Any>> {
            return config!!.getList("Casino blocks") as List<List<Any>>
        }

        /**
         * Scans the same list from the start with firstOrNull: the first entry whose element at
         * index 2 equals name wins, later duplicates are never reached, and null comes back when
         * nothing matches. An entry shorter than three elements throws IndexOutOfBoundsException
         * when the scan reaches it. Example: entries [p, q, "a"] and [r, s, "b"] with name "b"
         * return the second.
         */
        fun CASINO_TABLES(name: String): List<Any>? {
            val list = config!!.getList("Casino blocks") as List<List<Any>>
            // the third element of each entry is the table name
            return list.firstOrNull { t: List<Any> -> t[2] == name }
        }

        /**
         * Plain switch read on every call; false when unset.
         */
        fun CASINO_CENTER_THE_MODEL(): Boolean {
            return config!!.getBoolean("Casino center the custom model")
        }

        /**
         * An offset read as Double; 0.0 when the key is missing.
         */
        fun CASINO_TABLE_Y_MOVE(): Double {
            return config!!.getDouble("Casino block armor stand move Y")
        }

        fun CASINO_TABLE_SPAWN_GLASS(): Boolean {
            return config!!.getBoolean("Spawn glass on the casino table")
        }

        fun CASINO_TABLE_SPAWN_CARPET(): Boolean {
            return config!!.getBoolean("Spawn carpet on the casino table")
        }

        fun CASINO_TABLE_SPAWN_CONCRETE(): Boolean {
            return config!!.getBoolean("Spawn color cells on the casino table")
        }

        fun CASINO_TABLE_SPAWN_PARTICLES(): Boolean {
            return config!!.getBoolean("Spawn particles on the casino table")
        }

        fun CASINO_TABLE_SPAWN_DROP(): Boolean {
            return config!!.getBoolean("Spawn drop on the casino table")
        }

        /**
         * Read as Double with 0.0 for a missing key; this getter does not check that the value
         * lies in any range.
         */
        fun CASINO_TABLE_DROP_CHANCE(): Double {
            return config!!.getDouble("Casino table drop chance")
        }

        /**
         * Count read with getInt; an unset key yields 0.
         */
        fun CASINO_TABLE_NUMBER_DROPPED_ITEMS(): Int {
            return config!!.getInt("Number of dropped items on the casino table")
        }

        fun TABLE_CREATED(): String {
            return messages!!.getString("Table created") ?: ""
        }

        fun TABLE_PLACED(): String {
            return messages!!.getString("Table placed") ?: ""
        }

        fun TABLE_REMOVED(): String {
            return messages!!.getString("Table removed") ?: ""
        }

        /**
         * Looks up one display name by key and accepts two shapes of the stored value. Outcomes: a
         * matching entry gives its text, a section without the entry gives "", and a map without
         * the entry or a missing key throws.
         */
        fun CASINO_TABLE_NAMES(name: String): String {
            // Reads the raw value instead of a typed getter so that both shapes can be told apart;
            // it is null when the key is absent.
            val names = messages!!["Casino table names"]

            // A section, as built when the file is loaded: only its top-level keys are scanned,
            // because getKeys(false) does not descend into nested sections.
            if (names is MemorySection) {
                for (n in names.getKeys(false)) {
                    // The comparison is exact and case-sensitive: name "Big" does not match a key
                    // "big".
                    if (n == name) {
                        return names.getString(n)!!
                    }
                }
                // No matching key inside the section yields an empty string rather than an
                // exception.
                return ""
            }

            // Any other value is treated as a map. A missing key makes this cast throw on null, a
            // value of another type throws ClassCastException, and a name missing from the map
            // makes the !! below throw.
            val map = names as Map<String, String>
            return map[name]!!
        }

        /**
         * Lore for the table item; an empty list when unset.
         */
        fun CASINO_TABLE_LORE(): List<String> {
            return messages!!.getStringList("Casino table description")
        }

        /**
         * The three lever states each read their own name and lore keys; an unset name comes back
         * as "".
         */
        fun LEVER_INACTIVE_NAME(): String {
            return messages!!.getString("Lever inactive name") ?: ""
        }

        fun LEVER_INACTIVE_LORE(): List<String> {
            return messages!!.getStringList("Lever inactive description")
        }

        fun LEVER_ACTIVE_NAME(): String {
            return messages!!.getString("Lever active name") ?: ""
        }

        fun LEVER_ACTIVE_LORE(): List<String> {
            return messages!!.getStringList("Lever active description")
        }

        fun LEVER_ROLLING_NAME(): String {
            return messages!!.getString("Lever rolling name") ?: ""
        }

        fun LEVER_ROLLING_LORE(): List<String> {
            return messages!!.getStringList("Lever rolling description")
        }

        /**
         * Name of the bet slot item; an empty string when unset.
         */
        fun PLACE_FOR_BET_NAME(): String {
            return messages!!.getString("Place for bet name") ?: ""
        }

        fun PLACE_FOR_BET_LORE(): List<String> {
            return messages!!.getStringList("Place for bet description")
        }

        /**
         * This switch and the three numbers after it are read from independent keys; nothing here
         * checks that the minimum is not above the maximum or that the chance lies in a range.
         */
        fun JACKPOT_ENABLE(): Boolean {
            return config!!.getBoolean("Jackpot enable")
        }

        fun JACKPOT_CHANCE(): Double {
            return config!!.getDouble("Jackpot chance")
        }

        fun JACKPOT_MIN_COEFF(): Double {
            return config!!.getDouble("Jackpot min coefficient")
        }

        fun JACKPOT_MAX_COEFF(): Double {
            return config!!.getDouble("Jackpot max coefficient")
        }

        fun SEND_VICTORY_MESSAGE(): Boolean {
            return config!!.getBoolean("Send victory message")
        }

        fun SPAWN_FIREWORKS(): Boolean {
            return config!!.getBoolean("Spawn fireworks (victory)")
        }

        fun VICTORY_MESSAGE(): String {
            return messages!!.getString("Victory message") ?: ""
        }

        /**
         * A switch read like the others, false unless set.
         */
        fun MYSQL_ENABLE(): Boolean {
            return config!!.getBoolean("MySQL enable")
        }

        /**
         * Returns whatever object is stored under the key, which can be a section, a scalar or
         * null when it is missing, so callers must check its type before use.
         */
        fun VAULT_DATABASE(): Any? {
            return config!!["Vault database"]
        }

        /**
         * Chip appearance comes from three settings: this material with its fallback, a model data
         * number that is 0 when unset, and an enchant switch that is false when unset.
         */
        fun CHIP_MATERIAL(): String {
            return config!!.getString("Chip material") ?: "SUNFLOWER"
        }

        fun CHIP_MODEL_DATA(): Int {
            return config!!.getInt("Chip custom model data")
        }

        fun CHIP_ENCHANT(): Boolean {
            return config!!.getBoolean("Chip enchantment")
        }

        fun CHIP_NAME(): String {
            return messages!!.getString("Chip name") ?: ""
        }

        fun CHIP_LORE(): List<String> {
            return messages!!.getStringList("Chip description")
        }

        /**
         * Name and lore of the chip in the shop use keys of their own, separate from the plain
         * chip's name and lore.
         */
        fun CHIP_SHOP_NAME(): String {
            return messages!!.getString("Chip shop name") ?: ""
        }

        fun CHIP_SHOP_LORE(): List<String> {
            return messages!!.getStringList("Chip shop description")
        }

        fun DISABLE_COPY_CHIPS_CREATIVE(): Boolean {
            return config!!.getBoolean("Disable copy chips in creative")
        }

        fun REFUND_CHIPS_IF_INV_CLOSED(): Boolean {
            return config!!.getBoolean("Refund chips when inventory is closed")
        }

        fun GUI_TITLE(): String {
            return messages!!.getString("Main menu casino title") ?: ""
        }

        fun HIDE_NOT_ACCESSIBLE_GAMES(): Boolean {
            return config!!.getBoolean("Hide the game icon in the menu when no access rights are available")
        }

        /**
         * getList yields null when the key is missing or not a list, so this return is nullable
         * and its element types are unchecked.
         */
        fun CHIPS_GUI_MAIN(): List<*>? {
            return config!!.getList("Chip slots")
        }

        fun CHANGE_TEXT_COLOR_GUI(): Boolean {
            return config!!.getBoolean("Change text color in menus")
        }

        fun CHANGE_GLASS_COLOR_GUI_MAIN(): Boolean {
            return config!!.getBoolean("Change glass color in menus")
        }

        /**
         * An integer read on every call; an unset key gives 0, and no lower bound is enforced
         * here.
         */
        fun CHANGE_COLOR_GUI_SPEED(): Int {
            return config!!.getInt("Change color speed")
        }

        fun PANE_1_COLOR_MAIN(): String {
            return config!!.getString("Pane 1 color") ?: "BLUE"
        }

        fun PANE_1_MODEL_DATA_MAIN(): Int {
            return config!!.getInt("Pane 1 custom model data")
        }

        /**
         * Returned unparsed; the fallback lists 24 indexes from 0 to 44.
         */
        fun PANE_1_SLOTS_MAIN(): String {
            return config!!.getString("Pane 1 slots") ?: "0,1,2,3,4,5,6,7,8,9,17,18,26,27,35,36,37,38,39,40,41,42,43,44"
        }

        fun PANE_2_COLOR_MAIN(): String {
            return config!!.getString("Pane 2 color") ?: "RED"
        }

        fun PANE_2_MODEL_DATA_MAIN(): Int {
            return config!!.getInt("Pane 2 custom model data")
        }

        /**
         * The key is the game plus " position": game "Dice" reads "Dice position". A missing key
         * gives 0.
         */
        fun GAME_ICON_POS(game: String): Int {
            return config!!.getInt("$game position")
        }

        fun STATISTICS_POS_MAIN(): Int {
            return config!!.getInt("Statistics slot")
        }

        fun SHOP_POS_MAIN(): Int {
            return config!!.getInt("Shop slot")
        }

        /**
         * Same null contract as the main-menu chip list, read from the one-game key.
         */
        fun CHIPS_GUI_ONE_GAME(): List<*>? {
            return config!!.getList("Chip slots one game")
        }

        fun PANE_1_COLOR_ONE_GAME(): String {
            return config!!.getString("Pane 1 color one game") ?: "BLUE"
        }

        fun PANE_1_MODEL_DATA_ONE_GAME(): Int {
            return config!!.getInt("Pane 1 custom model data one game")
        }

        /**
         * Same fallback text as the main-menu pane slots, read from its own key, so the two menus
         * can differ only when both keys are set.
         */
        fun PANE_1_SLOTS_ONE_GAME(): String {
            return config!!.getString("Pane 1 slots one game") ?: "0,1,2,3,4,5,6,7,8,9,17,18,26,27,35,36,37,38,39,40,41,42,43,44"
        }

        fun PANE_2_COLOR_ONE_GAME(): String {
            return config!!.getString("Pane 2 color one game") ?: "RED"
        }

        fun PANE_2_MODEL_DATA_ONE_GAME(): Int {
            return config!!.getInt("Pane 2 custom model data one game")
        }

        fun STATISTICS_POS_ONE_GAME(): Int {
            return config!!.getInt("Statistics slot one game")
        }

        fun SHOP_POS_ONE_GAME(): Int {
            return config!!.getInt("Shop slot one game")
        }

        fun GAME_SLOT_ONE_GAME(): Int {
            return config!!.getInt("Game slot one game")
        }

        /**
         * The game name is the key prefix: game "Poker" reads "Poker game title", and "" comes
         * back when unset.
         */
        fun GAME_TITLE(game: String): String {
            return messages!!.getString("$game game title") ?: ""
        }

        fun MENU_GAME_TITLE(game: String): String {
            return messages!!.getString("$game menu title") ?: ""
        }

        fun MENU_GAME_LORE(game: String): List<String> {
            return messages!!.getStringList("$game menu description")
        }

        /**
         * Game icons fall back to "DIAMOND" when the game has no material key.
         */
        fun MENU_GAME_ICON(game: String): String {
            return config!!.getString("$game icon material") ?: "DIAMOND"
        }

        fun MENU_GAME_MODEL_DATA(game: String): Int {
            return config!!.getInt("$game icon custom model data")
        }

        /**
         * Each lever state has its own per-game key, and all three fall back to "LEVER".
         */
        fun LEVER_INACTIVE_MATERIAL(game: String): String {
            return config!!.getString("$game lever inactive material") ?: "LEVER"
        }

        fun LEVER_ACTIVE_MATERIAL(game: String): String {
            return config!!.getString("$game lever active material") ?: "LEVER"
        }

        fun LEVER_ROLLING_MATERIAL(game: String): String {
            return config!!.getString("$game lever rolling material") ?: "LEVER"
        }

        /**
         * The bet slot material falls back to "BARRIER" when the game sets none.
         */
        fun PLACE_FOR_BET_MATERIAL(game: String): String {
            return config!!.getString("$game place for bet material") ?: "BARRIER"
        }

        fun LEVER_INACTIVE_MODEL_DATA(game: String): Int {
            return config!!.getInt("$game lever inactive custom model data")
        }

        fun LEVER_ACTIVE_MODEL_DATA(game: String): Int {
            return config!!.getInt("$game lever active custom model data")
        }

        fun LEVER_ROLLING_MODEL_DATA(game: String): Int {
            return config!!.getInt("$game lever rolling custom model data")
        }

        fun PLACE_FOR_BET_MODEL_DATA(game: String): Int {
            return config!!.getInt("$game place for bet custom model data")
        }

        /**
         * Single-slot variant read with getInt, 0 when unset; the plural getter below reads a
         * different key holding a list.
         */
        fun PLACE_FOR_BET_SLOT(game: String): Int {
            return config!!.getInt("$game place for bet slot")
        }

        /**
         * Unchecked cast of getList: it throws when the key is missing or not a list. Elements are
         * not verified to be Int, so a non-integer entry surfaces only when a caller reads it as
         * Int.
         */
        fun PLACE_FOR_BET_SLOTS(game: String): MutableList<Int> {
            return config!!.getList("$game place for bet slots") as MutableList<Int>
        }

        /**
         * Built the same way from the game name: game "Classic" reads "Classic lever slots", with
         * the same requirement that the key exist.
         */
        fun LEVER_SLOTS(game: String): MutableList<Int> {
            return config!!.getList("$game lever slots") as MutableList<Int>
        }

        /**
         * The mode string sits in the middle of the key: mode "red" reads "Roulette red mode
         * button slot".
         */
        fun ROULETTE_MODE_SLOT(mode: String): Int {
            return config!!.getInt("Roulette $mode mode button slot")
        }

        fun ROULETTE_MODE_MATERIAL(mode: String): String {
            return config!!.getString("Roulette $mode mode material") ?: "LEVER"
        }

        fun ROULETTE_MODE_MODEL_DATA(mode: String): Int {
            return config!!.getInt("Roulette $mode mode button custom model data")
        }

        /**
         * Chance and drop coefficient are read per mode as Double, each 0.0 when unset.
         */
        fun ROULETTE_MODE_CHANCE(mode: String): Double {
            return config!!.getDouble("Roulette $mode mode win chance")
        }

        fun ROULETTE_MODE_DROP_COEFFICIENT(mode: String): Double {
            return config!!.getDouble("Roulette $mode mode drop coefficient")
        }

        /**
         * Takes an Int: bonus 3 reads "Roulette bonus prise 3 drop coefficient"; 0.0 when that key
         * is absent.
         */
        fun ROULETTE_BONUS_DROP(mode: Int): Double {
            return config!!.getDouble("Roulette bonus prise $mode drop coefficient")
        }

        fun ROULETTE_BONUS_MATERIAL(): String {
            return config!!.getString("Roulette bonus material") ?: "LEVER"
        }

        fun ROULETTE_BONUS_MODEL_DATA(): Int {
            return config!!.getInt("Roulette bonus custom model data")
        }

        /**
         * Cell type is an Int inside the key; any unset type falls back to "SAND".
         */
        fun ROULETTE_CELL(type: Int): String {
            return config!!.getString("Roulette block $type cell material") ?: "SAND"
        }

        fun ROULETTE_CELL_MODEL_DATA(type: Int): Int {
            return config!!.getInt("Roulette block $type cell custom model data")
        }

        fun ROULETTE_MODE_NAME(mode: String): String {
            return messages!!.getString("Roulette $mode mode name") ?: ""
        }

        fun ROULETTE_MODE_LORE(mode: String): List<String> {
            return messages!!.getStringList("Roulette $mode mode description")
        }

        /**
         * One activation message shared by all modes; "" when unset.
         */
        fun ROULETTE_MODE_ACTIVATED(): String {
            return messages!!.getString("Roulette mode activated") ?: ""
        }

        fun ROULETTE_BONUS_NAME(): String {
            return messages!!.getString("Roulette bonus name") ?: ""
        }

        /**
         * Material list returned as text; an unset key gives an empty list.
         */
        fun DARTS_ITEMS_MATERIALS(): List<String> {
            return config!!.getStringList("Darts items materials")
        }

        fun DARTS_ITEMS_MODEL_DATA(): Int {
            return config!!.getInt("Darts items custom model data")
        }

        /**
         * A count read with getInt; it is 0 when the key is missing.
         */
        fun DARTS_AMOUNT_OF_DRAGON_HEADS(): Int {
            return config!!.getInt("Darts number of dragon heads in the list")
        }

        /**
         * Speed as Double, 0.0 when unset; the unit is whatever the caller applies.
         */
        fun DARTS_SPEED(): Double {
            return config!!.getDouble("Darts speed")
        }

        fun DARTS_DROP_COEFFICIENT(): Double {
            return config!!.getDouble("Darts drop coefficient")
        }

        fun DARTS_DRAGON_DROP_COEFFICIENT(): Double {
            return config!!.getDouble("Darts dragon drop coefficient")
        }

        /**
         * Same list contract as the darts materials, read from the drums key.
         */
        fun DRUMS_ITEMS_MATERIALS(): List<String> {
            return config!!.getStringList("Drums items materials")
        }

        fun DRUMS_ITEMS_MODEL_DATA(): Int {
            return config!!.getInt("Drums items custom model data")
        }

        fun DRUMS_AMOUNT_OF_DRAGON_HEADS(): Int {
            return config!!.getInt("Drums number of dragon heads in the list")
        }

        fun DRUMS_SPEED(): Double {
            return config!!.getDouble("Drums speed")
        }

        fun DRUMS_DRAGON_DROP_COEFFICIENT(): Double {
            return config!!.getDouble("Drums dragon drop coefficient")
        }

        /**
         * Each payout pattern of this game reads its own Double coefficient, every one 0.0 when
         * unset, and no ordering between them is checked.
         */
        fun DRUMS_CUBE_COEFFICIENT(): Double {
            return config!!.getDouble("Drums cube drop coefficient")
        }

        fun DRUMS_HORIZONTAL_LINE_COEFFICIENT(): Double {
            return config!!.getDouble("Drums horizontal line drop coefficient")
        }

        fun DRUMS_HORIZONTAL_LINE_CENTER_COEFFICIENT(): Double {
            return config!!.getDouble("Drums horizontal center line drop coefficient")
        }

        fun DRUMS_VERTICAL_LINE_COEFFICIENT(): Double {
            return config!!.getDouble("Drums vertical line drop coefficient")
        }

        fun DRUMS_OBLIQUELY_LINE_COEFFICIENT(): Double {
            return config!!.getDouble("Drums obliquely line drop coefficient")
        }

        fun DRUMS_2_OBLIQUELY_LINES_COEFFICIENT(): Double {
            return config!!.getDouble("Drums 2 obliquely lines (cross) drop coefficient")
        }

        fun DRUMS_FULL_COEFFICIENT(): Double {
            return config!!.getDouble("Drums full 25 drop coefficient")
        }

        /**
         * Race speed is a Double, 0.0 when the key is missing.
         */
        fun RACES_SPEED(): Double {
            return config!!.getDouble("Races speed")
        }

        fun RACES_DROP_COEFFICIENT(): Double {
            return config!!.getDouble("Races drop coefficient")
        }

        /**
         * Unlike the other pane colour getters, the fallback here is an empty string, so an unset
         * key hands callers an empty colour name.
         */
        fun RACES_PANES_COLOR(): String {
            return config!!.getString("Races panes color") ?: ""
        }

        fun RACES_PANES_MODEL_DATA(): Int {
            return config!!.getInt("Races panes custom model data")
        }

        /**
         * Horse keys take the position number: pos 2 reads "Races horse 2 material", falling back
         * to "APPLE".
         */
        fun RACES_HORSE_MATERIAL(pos: Int): String {
            return config!!.getString("Races horse $pos material") ?: "APPLE"
        }

        fun RACES_HORSE_MODEL_DATA(pos: Int): Int {
            return config!!.getInt("Races horse $pos custom model data")
        }

        /**
         * Names and lore of horses come from messages, under keys that drop the "Races" prefix:
         * pos 2 reads "Horse 2 name".
         */
        fun RACES_HORSE_NAME(pos: Int): String {
            return messages!!.getString("Horse $pos name") ?: ""
        }

        fun RACES_HORSE_LORE(pos: Int): List<String> {
            return messages!!.getStringList("Horse $pos description")
        }

        fun RACES_HORSE_SELECTED(): String {
            return messages!!.getString("Horse selected") ?: ""
        }

        fun RACES_HORSE_ACTIVE(): String {
            return messages!!.getString("Horse active") ?: ""
        }

        fun RACES_CHOOSE_HORSE(): String {
            return messages!!.getString("Horse choose horse") ?: ""
        }

        /**
         * getString followed by !! has no fallback: when the key is missing from both the file and
         * its defaults this throws NullPointerException, so every getter written this way needs
         * its key present.
         */
        fun RACES_HEAD_NUMBER(num: Int): String {
            return config!!.getString("Races head number $num material")!!
        }

        fun RACES_HEAD_NUMBER_MODEL_DATA(num: Int): Int {
            return config!!.getInt("Races head number $num custom model data")
        }

        /**
         * Finish blocks are numbered: pos 1 reads "Races finish block 1 material", and a missing
         * number throws.
         */
        fun RACES_FINISH_BLOCK_MATERIAL(pos: Int): String {
            return config!!.getString("Races finish block $pos material")!!
        }

        fun RACES_FINISH_BLOCK_MODEL_DATA(pos: Int): Int {
            return config!!.getInt("Races finish block $pos custom model data")
        }

        /**
         * The pyramid's ball, main block and hopper materials fall back to "APPLE"; the TNT and
         * rare star materials further down have no fallback.
         */
        fun PYRAMID_BALL_MATERIAL(): String {
            return config!!.getString("Pyramid ball material") ?: "APPLE"
        }

        fun PYRAMID_BALL_MODEL_DATA(): Int {
            return config!!.getInt("Pyramid ball custom model data")
        }

        fun PYRAMID_MAIN_BLOCK_MATERIAL(): String {
            return config!!.getString("Pyramid main blocks material") ?: "APPLE"
        }

        fun PYRAMID_MAIN_BLOCK_MODEL_DATA(): Int {
            return config!!.getInt("Pyramid main blocks custom model data")
        }

        fun PYRAMID_HOPPER_MATERIAL(): String {
            return config!!.getString("Pyramid hopper material") ?: "APPLE"
        }

        fun PYRAMID_HOPPER_MODEL_DATA(): Int {
            return config!!.getInt("Pyramid hopper custom model data")
        }

        /**
         * Two separate Double coefficients, each 0.0 when unset.
         */
        fun PYRAMID_DROP_COEFFICIENT(): Double {
            return config!!.getDouble("Pyramid drop coefficient")
        }

        fun PYRAMID_STAR_DROP_COEFFICIENT(): Double {
            return config!!.getDouble("Pyramid star drop coefficient")
        }

        fun PYRAMID_TNT_MATERIAL(): String {
            return config!!.getString("Pyramid tnt material")!!
        }

        fun PYRAMID_TNT_MODEL_DATA(): Int {
            return config!!.getInt("Pyramid tnt custom model data")
        }

        /**
         * Required message key: the !! throws when it is missing.
         */
        fun PYRAMID_TNT_NAME(): String {
            return messages!!.getString("Pyramid tnt title")!!
        }

        fun PYRAMID_WIN_TITLE(): String {
            return messages!!.getString("Pyramid hopper win title")!!
        }

        fun PYRAMID_LOSE_TITLE(): String {
            return messages!!.getString("Pyramid hopper lose title")!!
        }

        /**
         * Chance read as Double, 0.0 when the key is absent.
         */
        fun PYRAMID_HEAD_SPAWN_CHANCE(): Double {
            return config!!.getDouble("Pyramid chance to spawn rare head")
        }

        fun PYRAMID_RARE_STAR_MATERIAL(): String {
            return config!!.getString("Pyramid rare star material")!!
        }

        fun PYRAMID_RARE_STAR_MODEL_DATA(): Int {
            return config!!.getInt("Pyramid rare star custom model data")
        }

        fun PYRAMID_RARE_STAR_TITLE(): String {
            return messages!!.getString("Pyramid rare star title")!!
        }

        fun STAIRS_OPENED_BLOCK_MATERIAL(): String {
            return config!!.getString("Stairs opened block material") ?: "APPLE"
        }

        fun STAIRS_CLOSED_BLOCK_MATERIAL(): String {
            return config!!.getString("Stairs closed block material") ?: "APPLE"
        }

        fun STAIRS_TNT_BLOCK_MATERIAL(): String {
            return config!!.getString("Stairs tnt block material") ?: "APPLE"
        }

        /**
         * Booster materials are numbered per level and fall back to "APPLE"; pos 2 reads "Stairs
         * booster 2 material".
         */
        fun STAIRS_BOOSTER_BLOCK_MATERIAL(pos: Int): String {
            return config!!.getString("Stairs booster $pos material") ?: "APPLE"
        }

        /**
         * The title key uses a different pattern from the material key: pos 2 reads "Booster 2
         * lvl" in messages, and a missing level throws.
         */
        fun STAIRS_BOOSTER_BLOCK_TITLE(pos: Int): String {
            return messages!!.getString("Booster $pos lvl")!!
        }

        fun STAIRS_OPENED_BLOCK_MODEL_DATA(): Int {
            return config!!.getInt("Stairs opened block custom model data")
        }

        fun STAIRS_CLOSED_BLOCK_MODEL_DATA(): Int {
            return config!!.getInt("Stairs closed block custom model data")
        }

        fun STAIRS_TNT_BLOCK_MODEL_DATA(): Int {
            return config!!.getInt("Stairs tnt block custom model data")
        }

        fun STAIRS_BOOSTER_BLOCK_MODEL_DATA(pos: Int): Int {
            return config!!.getInt("Stairs booster $pos custom model data")
        }

        /**
         * The coefficient key follows a third pattern: pos 2 reads "Stairs drop 2 level
         * coefficient", 0.0 when unset.
         */
        fun STAIRS_BOOSTER_COEFFICIENT(pos: Int): Double {
            return config!!.getDouble("Stairs drop $pos level coefficient")
        }

        /**
         * A required key: the !! throws when it is absent.
         */
        fun STAIRS_CLICKED_BLOCK_MATERIAL(): String {
            return config!!.getString("Stairs clicked block material")!!
        }

        fun STAIRS_CLICKED_BLOCK_MODEL_DATA(): Int {
            return config!!.getInt("Stairs clicked block custom model data")
        }

        fun LOTTERY_CLOSED_BLOCK_MATERIAL(): String {
            return config!!.getString("Lottery closed block material")!!
        }

        /**
         * getList followed by !! throws when the key is missing or is not a list; the element type
         * is left to the caller.
         */
        fun LOTTERY_OPENED_BLOCK_MATERIALS(): List<*> {
            return config!!.getList("Lottery opened block materials")!!
        }

        fun LOTTERY_CLOSED_BLOCK_MODEL_DATA(): Int {
            return config!!.getInt("Lottery closed block custom model data")
        }

        /**
         * Elements are untyped; in a YAML file whole numbers load as Integer and decimals as
         * Double, so a caller expecting Double must accept both.
         */
        fun CRASH_DROP_COEFFICIENTS(): List<*> {
            return config!!.getList("Crash drop")!!
        }

        fun CRASH_MOVING_MATERIALS(): List<*> {
            return config!!.getList("Crash moving materials")!!
        }

        fun CRASH_SPEED(): Double {
            return config!!.getDouble("Crash speed")
        }

        /**
         * A waiting time read as Int, 0 when unset.
         */
        fun CRASH_WAITING_TIME(): Int {
            return config!!.getInt("Crash waiting time")
        }

        fun CRASH_MOVING_LEVER_MATERIAL(): String {
            return config!!.getString("Crash moving lever material")!!
        }

        fun CRASH_MOVING_LEVER_MODEL_DATA(): Int {
            return config!!.getInt("Crash moving lever custom model data")
        }

        fun CRASH_WAITING_TITLE(): String {
            return messages!!.getString("Crash waiting title")!!
        }

        fun CRASH_WAITING_LORE(): List<String> {
            return messages!!.getStringList("Crash waiting description")
        }

        fun CRASH_SPINNING_TITLE(): String {
            return messages!!.getString("Crash spinning title")!!
        }

        fun CRASH_SPINNING_LORE(): List<String> {
            return messages!!.getStringList("Crash spinning description")
        }

        fun CRASH_GAME_OVER(): String {
            return messages!!.getString("Crash game over")!!
        }

        /**
         * Colours are returned as a raw list that must be present, since the !! throws otherwise.
         */
        fun CRASH_MOVING_COLORS(): List<*> {
            return config!!.getList("Crash moving text colors")!!
        }

        /**
         * A Double speed, 0.0 when the key is missing.
         */
        fun CLASSIC_SPEED(): Double {
            return config!!.getDouble("Classic speed")
        }

        fun CLASSIC_INACTIVE_BLOCK_MATERIAL(): String {
            return config!!.getString("Classic inactive block material")!!
        }

        fun CLASSIC_INACTIVE_BLOCK_MODEL_DATA(): Int {
            return config!!.getInt("Classic inactive block custom model data")
        }

        fun CLASSIC_INFO_LEVER_MATERIAL(): String {
            return config!!.getString("Classic info lever material")!!
        }

        fun CLASSIC_INFO_LEVER_MODEL_DATA(): Int {
            return config!!.getInt("Classic info lever custom model data")
        }

        /**
         * A single required line of text; it throws when missing.
         */
        fun CLASSIC_CHANCES_DESCRIPTION_LINE(): String {
            return messages!!.getString("Classic chances description line")!!
        }

        fun CLASSIC_WAITING_TITLE(): String {
            return messages!!.getString("Classic waiting title")!!
        }

        fun CLASSIC_WAITING_LORE(): List<String> {
            return messages!!.getStringList("Classic waiting description")
        }

        fun CLASSIC_SPINNING_TITLE(): String {
            return messages!!.getString("Classic spinning title")!!
        }

        fun CLASSIC_SPINNING_LORE(): List<String> {
            return messages!!.getStringList("Classic spinning description")
        }

        fun CLASSIC_GAME_OVER_TITLE(): String {
            return messages!!.getString("Classic game over title")!!
        }

        fun CLASSIC_GAME_OVER_LORE(): List<String> {
            return messages!!.getStringList("Classic game over description")
        }

        fun CLASSIC_ICON_TITLE(): String {
            return messages!!.getString("Classic icon title")!!
        }

        fun CLASSIC_ICON_LORE(): List<String> {
            return messages!!.getStringList("Classic icon description")
        }

        /**
         * Only the model data of the moving panes is set here; the getter returns 0 when unset.
         */
        fun CLASSIC_MOVING_PANES_MODEL_DATA(): Int {
            return config!!.getInt("Classic moving panes custom model data")
        }

        fun BLACKJACK_DEALER_MATERIAL(): String {
            return config!!.getString("BlackJack dealer material")!!
        }

        fun BLACKJACK_DEALER_MODEL_DATA(): Int {
            return config!!.getInt("BlackJack dealer custom model data")
        }

        fun BLACKJACK_HIT_BUTTON_MATERIAL(): String {
            return config!!.getString("BlackJack hit button material")!!
        }

        fun BLACKJACK_HIT_BUTTON_MODEL_DATA(): Int {
            return config!!.getInt("BlackJack hit button custom model data")
        }

        fun BLACKJACK_STAY_BUTTON_MATERIAL(): String {
            return config!!.getString("BlackJack stay button material")!!
        }

        fun BLACKJACK_STAY_BUTTON_MODEL_DATA(): Int {
            return config!!.getInt("BlackJack stay button custom model data")
        }

        fun BLACKJACK_STOP_BUTTON_MATERIAL(): String {
            return config!!.getString("BlackJack stop button material")!!
        }

        fun BLACKJACK_STOP_BUTTON_MODEL_DATA(): Int {
            return config!!.getInt("BlackJack stop button custom model data")
        }

        fun BLACKJACK_DOUBLE_BUTTON_MATERIAL(): String {
            return config!!.getString("BlackJack double button material")!!
        }

        fun BLACKJACK_DOUBLE_BUTTON_MODEL_DATA(): Int {
            return config!!.getInt("BlackJack double button custom model data")
        }

        fun BLACKJACK_TIMER_BUTTON_MATERIAL(): String {
            return config!!.getString("BlackJack timer material")!!
        }

        fun BLACKJACK_TIMER_BUTTON_MODEL_DATA(): Int {
            return config!!.getInt("BlackJack timer custom model data")
        }

        fun BLACKJACK_TNT_MATERIAL(): String {
            return config!!.getString("BlackJack tnt material")!!
        }

        fun BLACKJACK_TNT_MODEL_DATA(): Int {
            return config!!.getInt("BlackJack tnt custom model data")
        }

        fun BLACKJACK_DRAW_MATERIAL(): String {
            return config!!.getString("BlackJack draw material")!!
        }

        fun BLACKJACK_DRAW_MODEL_DATA(): Int {
            return config!!.getInt("BlackJack draw custom model data")
        }

        /**
         * Probability read as Double, 0.0 when unset; no range is enforced here.
         */
        fun BLACKJACK_DEALER_CHANCE_TO_HIT(): Double {
            return config!!.getDouble("BlackJack dealer chance to hit 19 - 21 points")
        }

        fun BLACKJACK_DEALER_COEFFICIENT(): Double {
            return config!!.getDouble("BlackJack dealer bet coefficient")
        }

        /**
         * A percentage read as Double with 0.0 for a missing key.
         */
        fun BLACKJACK_LEAVE_PERCENT(): Double {
            return config!!.getDouble("BlackJack leave percent")
        }

        fun BLACKJACK_HIT_BUTTON_TITLE(): String {
            return messages!!.getString("BlackJack hit button title")!!
        }

        fun BLACKJACK_HIT_BUTTON_LORE(): List<String> {
            return messages!!.getStringList("BlackJack hit button description")
        }

        fun BLACKJACK_STAY_BUTTON_TITLE(): String {
            return messages!!.getString("BlackJack stay button title")!!
        }

        fun BLACKJACK_STAY_BUTTON_LORE(): List<String> {
            return messages!!.getStringList("BlackJack stay button description")
        }

        fun BLACKJACK_STOP_BUTTON_TITLE(): String {
            return messages!!.getString("BlackJack stop button title")!!
        }

        fun BLACKJACK_STOP_BUTTON_LORE(): List<String> {
            return messages!!.getStringList("BlackJack stop button description")
        }

        fun BLACKJACK_DOUBLE_BUTTON_TITLE(): String {
            return messages!!.getString("BlackJack double button title")!!
        }

        fun BLACKJACK_DOUBLE_BUTTON_LORE(): List<String> {
            return messages!!.getStringList("BlackJack double button description")
        }

        fun BLACKJACK_TIMER_BUTTON_TITLE(): String {
            return messages!!.getString("BlackJack timer title")!!
        }

        fun BLACKJACK_TIMER_BUTTON_LORE(): List<String> {
            return messages!!.getStringList("BlackJack timer description")
        }

        /**
         * The part number is appended to the key: part 1 reads "BlackJack timer status 1", and a
         * missing part throws.
         */
        fun BLACKJACK_TIMER_STATUS_TITLE(part: Int): String {
            return messages!!.getString("BlackJack timer status $part")!!
        }

        fun BLACKJACK_DEALER_TITLE(): String {
            return messages!!.getString("BlackJack dealer title")!!
        }

        fun BLACKJACK_DEALER_LORE(): List<String> {
            return messages!!.getStringList("BlackJack dealer description")
        }

        fun BLACKJACK_DRAW(): String {
            return messages!!.getString("BlackJack draw")!!
        }

        /**
         * Cards are looked up by number: card 10 reads "BlackJack card 10 material"; any card
         * number without a key throws.
         */
        fun BLACKJACK_CARD_MATERIAL(card: Int): String {
            return config!!.getString("BlackJack card $card material")!!
        }

        fun BLACKJACK_CARD_MODEL_DATA(card: Int): Int {
            return config!!.getInt("BlackJack card $card custom model data")
        }

        fun BLACKJACK_CARD_TITLE(card: Int): String {
            return messages!!.getString("BlackJack card $card title")!!
        }

        fun ROCKPAPERSCISSORS_ROCK_MATERIAL(): String {
            return config!!.getString("RockPaperScissors rock material")!!
        }

        fun ROCKPAPERSCISSORS_ROCK_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors rock custom model data")
        }

        fun ROCKPAPERSCISSORS_PAPER_MATERIAL(): String {
            return config!!.getString("RockPaperScissors paper material")!!
        }

        fun ROCKPAPERSCISSORS_PAPER_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors paper custom model data")
        }

        fun ROCKPAPERSCISSORS_SCISSORS_MATERIAL(): String {
            return config!!.getString("RockPaperScissors scissors material")!!
        }

        fun ROCKPAPERSCISSORS_SCISSORS_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors scissors custom model data")
        }

        fun ROCKPAPERSCISSORS_WELL_MATERIAL(): String {
            return config!!.getString("RockPaperScissors well material")!!
        }

        fun ROCKPAPERSCISSORS_WELL_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors well custom model data")
        }

        fun ROCKPAPERSCISSORS_FIRE_MATERIAL(): String {
            return config!!.getString("RockPaperScissors fire material")!!
        }

        fun ROCKPAPERSCISSORS_FIRE_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors fire custom model data")
        }

        fun ROCKPAPERSCISSORS_TREE_MATERIAL(): String {
            return config!!.getString("RockPaperScissors tree material")!!
        }

        fun ROCKPAPERSCISSORS_TREE_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors tree custom model data")
        }

        fun ROCKPAPERSCISSORS_TIMER_MATERIAL(): String {
            return config!!.getString("RockPaperScissors timer material")!!
        }

        fun ROCKPAPERSCISSORS_TIMER_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors timer custom model data")
        }

        /**
         * getStringList already returns an empty list for a missing key, so this getter yields an
         * empty list rather than throwing.
         */
        fun ROCKPAPERSCISSORS_SCORE_NUMBER_MATERIALS(): List<String> {
            return config!!.getStringList("RockPaperScissors score numbers")!!
        }

        fun ROCKPAPERSCISSORS_SCORE_NUMBER_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors score number custom model data")
        }

        fun ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL(): String {
            return config!!.getString("RockPaperScissors empty head material")!!
        }

        fun ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors empty head custom model data")
        }

        fun ROCKPAPERSCISSORS_TNT_MATERIAL(): String {
            return config!!.getString("RockPaperScissors tnt material")!!
        }

        fun ROCKPAPERSCISSORS_TNT_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors tnt custom model data")
        }

        fun ROCKPAPERSCISSORS_DRAW_MATERIAL(): String {
            return config!!.getString("RockPaperScissors draw material")!!
        }

        fun ROCKPAPERSCISSORS_DRAW_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors draw custom model data")
        }

        fun ROCKPAPERSCISSORS_HIT_MATERIAL(): String {
            return config!!.getString("RockPaperScissors hit material")!!
        }

        fun ROCKPAPERSCISSORS_HIT_MODEL_DATA(): Int {
            return config!!.getInt("RockPaperScissors hit custom model data")
        }

        /**
         * Round count as Int; 0 when unset.
         */
        fun ROCKPAPERSCISSORS_AMOUNT_ROUNDS(): Int {
            return config!!.getInt("RockPaperScissors number of rounds")
        }

        /**
         * false when unset, like the other switches.
         */
        fun ROCKPAPERSCISSORS_3_FIGURES(): Boolean {
            return config!!.getBoolean("RockPaperScissors only 3 figures")
        }

        fun ROCKPAPERSCISSORS_ROCK_TITLE(): String {
            return messages!!.getString("RockPaperScissors rock title")!!
        }

        fun ROCKPAPERSCISSORS_ROCK_LORE(): List<String> {
            return messages!!.getStringList("RockPaperScissors rock description")
        }

        fun ROCKPAPERSCISSORS_PAPER_TITLE(): String {
            return messages!!.getString("RockPaperScissors paper title")!!
        }

        fun ROCKPAPERSCISSORS_PAPER_LORE(): List<String> {
            return messages!!.getStringList("RockPaperScissors paper description")
        }

        fun ROCKPAPERSCISSORS_SCISSORS_TITLE(): String {
            return messages!!.getString("RockPaperScissors scissors title")!!
        }

        fun ROCKPAPERSCISSORS_SCISSORS_LORE(): List<String> {
            return messages!!.getStringList("RockPaperScissors scissors description")
        }

        fun ROCKPAPERSCISSORS_WELL_TITLE(): String {
            return messages!!.getString("RockPaperScissors well title")!!
        }

        fun ROCKPAPERSCISSORS_WELL_LORE(): List<String> {
            return messages!!.getStringList("RockPaperScissors well description")
        }

        fun ROCKPAPERSCISSORS_FIRE_TITLE(): String {
            return messages!!.getString("RockPaperScissors fire title")!!
        }

        fun ROCKPAPERSCISSORS_FIRE_LORE(): List<String> {
            return messages!!.getStringList("RockPaperScissors fire description")
        }

        fun ROCKPAPERSCISSORS_TREE_TITLE(): String {
            return messages!!.getString("RockPaperScissors tree title")!!
        }

        fun ROCKPAPERSCISSORS_TREE_LORE(): List<String> {
            return messages!!.getStringList("RockPaperScissors tree description")
        }

        fun ROCKPAPERSCISSORS_SCORE_NUMBER_TITLE(): String {
            return messages!!.getString("RockPaperScissors score number title")!!
        }

        fun ROCKPAPERSCISSORS_SCORE_NUMBER_LORE(): List<String> {
            return messages!!.getStringList("RockPaperScissors score number description")
        }

        fun ROCKPAPERSCISSORS_TIMER_TITLE(): String {
            return messages!!.getString("RockPaperScissors timer title")!!
        }

        /**
         * Timer lore per part: part 2 reads "RockPaperScissors timer description 2", and an empty
         * list comes back for an unknown part.
         */
        fun ROCKPAPERSCISSORS_TIMER_LORE(part: Int): List<String> {
            return messages!!.getStringList("RockPaperScissors timer description $part")
        }

        /**
         * Every tic-tac-toe material below is a required key; a missing one throws through !!.
         */
        fun TICTACTOE_CROSS_MATERIAL(): String {
            return config!!.getString("TicTacToe cross material")!!
        }

        fun TICTACTOE_CROSS_MODEL_DATA(): Int {
            return config!!.getInt("TicTacToe cross custom model data")
        }

        fun TICTACTOE_FINAL_CROSS_MATERIAL(): String {
            return config!!.getString("TicTacToe final cross material")!!
        }

        fun TICTACTOE_FINAL_CROSS_MODEL_DATA(): Int {
            return config!!.getInt("TicTacToe final cross custom model data")
        }

        fun TICTACTOE_ZERO_MATERIAL(): String {
            return config!!.getString("TicTacToe zero material")!!
        }

        fun TICTACTOE_ZERO_MODEL_DATA(): Int {
            return config!!.getInt("TicTacToe zero custom model data")
        }

        fun TICTACTOE_FINAL_ZERO_MATERIAL(): String {
            return config!!.getString("TicTacToe final zero material")!!
        }

        fun TICTACTOE_FINAL_ZERO_MODEL_DATA(): Int {
            return config!!.getInt("TicTacToe final zero custom model data")
        }

        fun TICTACTOE_BLACK_CELL_MATERIAL(): String {
            return config!!.getString("TicTacToe black cell material")!!
        }

        fun TICTACTOE_BLACK_CELL_MODEL_DATA(): Int {
            return config!!.getInt("TicTacToe black cell custom model data")
        }

        fun TICTACTOE_WHITE_CELL_MATERIAL(): String {
            return config!!.getString("TicTacToe white cell material")!!
        }

        fun TICTACTOE_WHITE_CELL_MODEL_DATA(): Int {
            return config!!.getInt("TicTacToe white cell custom model data")
        }

        fun TICTACTOE_EMPTY_HEAD_MATERIAL(): String {
            return config!!.getString("TicTacToe empty head material")!!
        }

        fun TICTACTOE_EMPTY_HEAD_MODEL_DATA(): Int {
            return config!!.getInt("TicTacToe empty head custom model data")
        }

        fun TICTACTOE_TNT_MATERIAL(): String {
            return config!!.getString("TicTacToe tnt material")!!
        }

        fun TICTACTOE_TNT_MODEL_DATA(): Int {
            return config!!.getInt("TicTacToe tnt custom model data")
        }

        fun DEADMANSCHEST_CHEST_MATERIAL(): String {
            return config!!.getString("DeadMansChest chest material")!!
        }

        fun DEADMANSCHEST_CHEST_MODEL_DATA(): Int {
            return config!!.getInt("DeadMansChest chest custom model data")
        }

        fun DEADMANSCHEST_CLOSED_CHEST_MATERIAL(): String {
            return config!!.getString("DeadMansChest closed chest material")!!
        }

        fun DEADMANSCHEST_CLOSED_CHEST_MODEL_DATA(): Int {
            return config!!.getInt("DeadMansChest closed chest custom model data")
        }

        /**
         * The mode string is inserted into the key: mode "hard" reads "DeadMansChest hard mode
         * material", and an unknown mode throws.
         */
        fun DEADMANSCHEST_MODE_MATERIAL(mode: String): String {
            return config!!.getString("DeadMansChest $mode mode material")!!
        }

        fun DEADMANSCHEST_MODE_MODEL_DATA(mode: String): Int {
            return config!!.getInt("DeadMansChest $mode mode custom model data")
        }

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

        fun DEADMANSCHEST_BALANCE_PRIZE_MATERIAL(): String {
            return config!!.getString("DeadMansChest balance prize material")!!
        }

        fun DEADMANSCHEST_BALANCE_PRIZE_MODEL_DATA(): Int {
            return config!!.getInt("DeadMansChest balance prize custom model data")
        }

        fun DEADMANSCHEST_COEFF_PRIZE_MATERIAL(): String {
            return config!!.getString("DeadMansChest coefficient prize material")!!
        }

        fun DEADMANSCHEST_COEFF_PRIZE_MODEL_DATA(): Int {
            return config!!.getInt("DeadMansChest coefficient prize custom model data")
        }

        /**
         * Both entry thresholds are read as Double, 0.0 when unset.
         */
        fun DEADMANSCHEST_MINIMAL_BET_PRICE_FOR_START(): Double {
            return config!!.getDouble("DeadMansChest minimal price of bet for start game")
        }

        fun DEADMANSCHEST_MINIMAL_BALANCE_FOR_START(): Double {
            return config!!.getDouble("DeadMansChest minimal balance for start game")
        }

        /**
         * Returns the raw stored object for the level, with !! throwing when it is absent; level 2
         * reads "DeadMansChest level 2 chances", and callers must check whether it is a section or
         * another type.
         */
        fun DEADMANSCHEST_CHANCES_MAP(level: Int): Any {
            return config!!["DeadMansChest level $level chances"]!!
        }

        fun DEADMANSCHEST_TNT_MATERIAL(): String {
            return config!!.getString("DeadMansChest tnt material")!!
        }

        fun DEADMANSCHEST_TNT_MODEL_DATA(): Int {
            return config!!.getInt("DeadMansChest tnt custom model data")
        }

        fun DEADMANSCHEST_CHEST_TITLE(): String {
            return messages!!.getString("DeadMansChest chest title")!!
        }

        fun DEADMANSCHEST_CHEST_LORE(): List<String> {
            return messages!!.getStringList("DeadMansChest chest description")
        }

        /**
         * Per-mode button text; the title throws when missing, while the lore below gives an empty
         * list.
         */
        fun DEADMANSCHEST_MODE_BUTTON_TITLE(mode: String): String {
            return messages!!.getString("DeadMansChest $mode mode title")!!
        }

        fun DEADMANSCHEST_MODE_BUTTON_LORE(mode: String): List<String> {
            return messages!!.getStringList("DeadMansChest $mode mode description")
        }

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

        fun POKER_RAISE_BUTTON_MATERIAL(): String {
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

        fun POKER_BALANCE_MATERIAL(): String {
            return config!!.getString("Poker balance material")!!
        }

        fun POKER_BALANCE_MODEL_DATA(): Int {
            return config!!.getInt("Poker balance custom model data")
        }

        fun POKER_CLOSED_CARD_MATERIAL(): String {
            return config!!.getString("Poker closed card material")!!
        }

        fun POKER_CLOSED_CARD_MODEL_DATA(): Int {
            return config!!.getInt("Poker closed card custom model data")
        }

        /**
         * This switch and the next are independent; both can be true or false at the same time.
         */
        fun POKER_USE_BOSSBAR(): Boolean {
            return config!!.getBoolean("Poker use bossbar")
        }

        fun POKER_USE_ACTION_BAR(): Boolean {
            return config!!.getBoolean("Poker use action bar")
        }

        /**
         * Thresholds read as Double, each 0.0 when unset.
         */
        fun POKER_MIN_AMOUNT_TO_START(): Double {
            return config!!.getDouble("Poker minimum amount to start")
        }

        fun POKER_MIN_BET(): Double {
            return config!!.getDouble("Poker minimal bet")
        }

        fun POKER_FOLD_MATERIAL(): String {
            return config!!.getString("Poker fold material")!!
        }

        fun POKER_FOLD_MODEL_DATA(): Int {
            return config!!.getInt("Poker fold custom model data")
        }

        fun POKER_RAISE_BALANCE_MATERIAL(): String {
            return config!!.getString("Poker raise balance material")!!
        }

        fun POKER_RAISE_BALANCE_MODEL_DATA(): Int {
            return config!!.getInt("Poker raise balance custom model data")
        }

        /**
         * Numbered waiting indicator: num 3 reads "Poker wait number 3 material", and a missing
         * number throws.
         */
        fun POKER_WAIT_NUMBER_MATERIAL(num: Int): String {
            return config!!.getString("Poker wait number $num material")!!
        }

        fun POKER_WAIT_NUMBER_MODEL_DATA(num: Int): Int {
            return config!!.getInt("Poker wait number $num custom model data")
        }

        fun POKER_PLAYERS_BET_MATERIAL(): String {
            return config!!.getString("Poker players bet material")!!
        }

        fun POKER_PLAYERS_BET_MODEL_DATA(): Int {
            return config!!.getInt("Poker players bet custom model data")
        }

        fun POKER_GAME_BET_MATERIAL(): String {
            return config!!.getString("Poker game bet material")!!
        }

        fun POKER_GAME_BET_MODEL_DATA(): Int {
            return config!!.getInt("Poker game bet custom model data")
        }

        fun POKER_PLACE_FOR_BET_TITLE(): String {
            return messages!!.getString("Poker empty slot title")!!
        }

        fun POKER_PLACE_FOR_BET_LORE(): List<String> {
            return messages!!.getStringList("Poker empty slot description")
        }

        fun POKER_PLAYER_NAME_TITLE(): String {
            return messages!!.getString("Poker player name title")!!
        }

        fun POKER_PLAYER_NAME_LORE(): List<String> {
            return messages!!.getStringList("Poker player name description")
        }

        fun POKER_PLAYER_NAME_FOLD_TITLE(): String {
            return messages!!.getString("Poker player name fold title")!!
        }

        fun POKER_PLAYER_NAME_FOLD_LORE(): List<String> {
            return messages!!.getStringList("Poker player name fold description")
        }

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

        fun POKER_PLAYERS_BET_TITLE(): String {
            return messages!!.getString("Poker players bet title")!!
        }

        fun POKER_PLAYERS_BET_LORE(): List<String> {
            return messages!!.getStringList("Poker players bet description")
        }

        fun POKER_GAME_BET_TITLE(): String {
            return messages!!.getString("Poker game bet title")!!
        }

        fun POKER_GAME_BET_LORE(): List<String> {
            return messages!!.getStringList("Poker game bet description")
        }

        fun POKER_BET_TITLE(): String {
            return messages!!.getString("Poker bet title")!!
        }

        /**
         * Two separate required texts for the turn notice; a missing one throws.
         */
        fun POKER_NEXT_TURN_TITLE_FOR_ALL_TITLE(): String {
            return messages!!.getString("Poker next turn title (for all)")!!
        }

        fun POKER_NEXT_TURN_TITLE_FOR_ACTIVE_TITLE(): String {
            return messages!!.getString("Poker next turn title (for active)")!!
        }

        fun POKER_PLAYER_RAISE_TITLE(): String {
            return messages!!.getString("Poker player raise title")!!
        }

        fun POKER_PLAYER_CALL_TITLE(): String {
            return messages!!.getString("Poker player call title")!!
        }

        fun POKER_PLAYER_FOLD_TITLE(): String {
            return messages!!.getString("Poker player fold title")!!
        }

        /**
         * The combination number picks the key: 4 reads "Poker win 4 title". It throws when
         * missing, and the default title below has a key of its own.
         */
        fun POKER_WIN_TITLE(combination: Int): String {
            return messages!!.getString("Poker win $combination title")!!
        }

        fun POKER_WIN_DEFAULT_TITLE(): String {
            return messages!!.getString("Poker win default title")!!
        }

        fun POKER_WINNER_TITLE(): String {
            return messages!!.getString("Poker winner title")!!
        }

        fun POKER_PLAYER_DONT_HAVE_MONEY_TITLE(): String {
            return messages!!.getString("Poker player dont have enough money")!!
        }

        fun DICE_TIMER_MATERIAL(): String {
            return config!!.getString("Dice timer material")!!
        }

        fun DICE_TIMER_MODEL_DATA(): Int {
            return config!!.getInt("Dice timer custom model data")
        }

        fun DICE_EMPTY_HEAD_MATERIAL(): String {
            return config!!.getString("Dice empty head material")!!
        }

        fun DICE_EMPTY_HEAD_MODEL_DATA(): Int {
            return config!!.getInt("Dice empty head custom model data")
        }

        fun DICE_TNT_MATERIAL(): String {
            return config!!.getString("Dice tnt material")!!
        }

        fun DICE_TNT_MODEL_DATA(): Int {
            return config!!.getInt("Dice tnt custom model data")
        }

        fun DICE_DRAW_MATERIAL(): String {
            return config!!.getString("Dice draw material")!!
        }

        fun DICE_DRAW_MODEL_DATA(): Int {
            return config!!.getInt("Dice draw custom model data")
        }

        fun DICE_HIT_MATERIAL(): String {
            return config!!.getString("Dice hit material")!!
        }

        fun DICE_HIT_MODEL_DATA(): Int {
            return config!!.getInt("Dice hit custom model data")
        }

        /**
         * Builds an integer-keyed lookup from a nested section. Example: keys "1" and "2" holding
         * "A" and "B" give {1="A", 2="B"}.
         */
        fun DICE_CUBE_NUMBER_MATERIALS(): HashMap<Int, String> {
            // The cast throws when the key is missing or holds anything other than a section.
            val section: MemorySection = config!!["Dice cube number materials"] as MemorySection
            val map = HashMap<Int, String>()
            // Only the top-level keys of the section are read.
            for (key in section.getKeys(false)) {
                // toInt throws NumberFormatException for a non-numeric key, and the String cast
                // throws for a non-text value. Keys "1" and "01" both become 1, and the later one
                // in iteration order overwrites the earlier.
                map[key.toInt()] = section[key] as String
            }
            // The map is created on each call, so a caller that changes it does not change the
            // configuration.
            return map
        }

        fun DICE_CUBE_NUMBER_MODEL_DATA(): Int {
            return config!!.getInt("Dice cube number custom model data")
        }

        /**
         * Same construction and failure cases as the cube table, read from the score numbers key.
         */
        fun DICE_SCORE_NUMBER_MATERIALS(): HashMap<Int, String> {
            val section: MemorySection = config!!["Dice score number materials"] as MemorySection
            val map = HashMap<Int, String>()
            for (key in section.getKeys(false)) {
                map[key.toInt()] = section[key] as String
            }
            return map
        }

        fun DICE_SCORE_NUMBER_MODEL_DATA(): Int {
            return config!!.getInt("Dice score number custom model data")
        }

        fun DICE_TIMER_TITLE(): String {
            return messages!!.getString("Dice timer title")!!
        }

        /**
         * Part numbers select the lore key: part 1 reads "Dice timer description 1", and an empty
         * list comes back when it is unset.
         */
        fun DICE_TIMER_LORE(part: Int): List<String> {
            return messages!!.getStringList("Dice timer description $part")
        }

        /**
         * Both arguments go into the key: color "X" with number "7" reads "Card X 7 material", and
         * a missing pair throws.
         */
        fun CARD_MATERIAL(color: String, number: String): String {
            return config!!.getString("Card $color $number material")!!
        }

        fun CARD_MODEL_DATA(color: String, number: String): Int {
            return config!!.getInt("Card $color $number custom model data")
        }

        /**
         * This getter and CARD_PERSON_NAME build the same key pattern "Cards ... title", so the
         * same argument passed to either returns the same text.
         */
        fun CARD_NAME(color: String): String {
            return messages!!.getString("Cards $color title")!!
        }

        fun CARD_PERSON_NAME(type: String): String {
            return messages!!.getString("Cards $type title")!!
        }

        /**
         * Read from config rather than messages; it falls back to "" when unset.
         */
        fun BANK_ACCOUNT_NAME(): String {
            return config!!.getString("Bank account nickname") ?: ""
        }

        /**
         * Business settings: a switch that is false when unset and a minimum balance that is 0.0
         * when unset.
         */
        fun BUSINESS_LOSS_MONEY_TO_OWNER(): Boolean {
            return config!!.getBoolean("Loss money goes to whoever set the table")
        }

        fun BUSINESS_MIN_BALANCE(): Double {
            return config!!.getDouble("Minimal balance of owner to start play")
        }

        /**
         * Each of these four message lists is empty when its key is missing.
         */
        fun DISCORD_VICTORY_MESSAGES(): List<String> {
            return messages!!.getStringList("Discord victory message")
        }

        fun DISCORD_DEFEAT_MESSAGES(): List<String> {
            return messages!!.getStringList("Discord defeat message")
        }

        fun DISCORD_LITTLE_VICTORY_MESSAGES(): List<String> {
            return messages!!.getStringList("Discord little victory message")
        }

        /**
         * The last of the four lists; like the others it comes from messages and is never null.
         */
        fun DISCORD_JACKPOT_MESSAGES(): List<String> {
            return messages!!.getStringList("Discord jackpot message")
        }

    }
}
