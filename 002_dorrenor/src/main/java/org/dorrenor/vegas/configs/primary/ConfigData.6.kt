package org.dorrenor.vegas.configs.primary

import org.bukkit.configuration.file.FileConfiguration

class ConfigData {
    companion object {

        private var config: FileConfiguration? = null
        private var messages: FileConfiguration? = null

// Get data from configs

        fun DEADMANSCHEST_MODE_MATERIAL(mode: String, active:Boolean): String {
            return config!!.getString(
                "DeadMansChest $mode mode material"
                        + (if (active) " (active)" else "")
            )!!
        }

        fun DEADMANSCHEST_MODE_MODEL_DATA(mode: String, active: Boolean): Int {
            return config!!.getInt(
                "DeadMansChest $mode mode custom model data"
                        + (if (active) " (active)" else "")
            )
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

        fun DEADMANSCHEST_MINIMAL_BET_PRICE_FOR_START():Double {
            return config!!.getDouble("DeadMansChest minimal price of bet for start game")
        }

        fun DEADMANSCHEST_MINIMAL_BALANCE_FOR_START():Double {
            return config!!.getDouble("DeadMansChest minimal balance for start game")
        }

        fun DEADMANSCHEST_CHANCES_MAP(level:Int): Any {
            return config!!.get("DeadMansChest level "+level+" chances")!!
        }

        fun DEADMANSCHEST_TNT_MATERIAL():String {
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

        fun DEADMANSCHEST_MODE_BUTTON_TITLE(mode:String): String {
            return messages!!.getString("DeadMansChest $mode mode title")!!
        }

        fun DEADMANSCHEST_MODE_BUTTON_LORE(mode:String): List<String> {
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

        fun DEADMANSCHEST_EMPTY_SLOTS(): List<List<Any>> {
            return config!!.getList("DeadMansChest empty slots") as List<List<Any>>
        }

        // POKER SECTION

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

        fun POKER_USE_BOSSBAR(): Boolean {
            return config!!.getBoolean("Poker use bossbar")
        }

        fun POKER_USE_CHAT(): Boolean {
            return config!!.getBoolean("Poker use chat")
        }

        fun POKER_USE_ACTION_BAR(): Boolean {
            return config!!.getBoolean("Poker use action bar")
        }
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
        fun POKER_WAIT_NUMBES(): List<List<Any>> {
            return config!!.getList("Poker waiting numbers items")  as List<List<Any>>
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
// Players bet
        fun POKER_PLAYERS_BET_TITLE(): String {
            return messages!!.getString("Poker players bet title")!!
        }
        fun POKER_PLAYERS_BET_LORE(): List<String> {
            return messages!!.getStringList("Poker players bet description")
        }
// Game bet
        fun POKER_GAME_BET_TITLE(): String {
            return messages!!.getString("Poker game bet title")!!
        }
        fun POKER_GAME_BET_LORE(): List<String> {
            return messages!!.getStringList("Poker game bet description")
        }
// Bet
        fun POKER_BET_TITLE(): String {
            return messages!!.getString("Poker bet title")!!
        }

        // Next turn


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
    }
}
