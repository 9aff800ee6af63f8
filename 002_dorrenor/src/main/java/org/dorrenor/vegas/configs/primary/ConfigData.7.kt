package org.dorrenor.vegas.configs.primary

import org.bukkit.configuration.MemorySection
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.inventory.ItemStack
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
    companion object {

        private var config: FileConfiguration? = null
        private var messages: FileConfiguration? = null

        fun POKER_PLAYER_FOLD_TITLE(): String { return messages!!.getString("Poker player fold title")!! }
        fun POKER_WIN_TITLE(combination: Int): String { return messages!!.getString("Poker win $combination title")!! }
        fun POKER_WIN_DEFAULT_TITLE(): String { return messages!!.getString("Poker win default title")!! }
        fun POKER_WINNER_TITLE(): String { return messages!!.getString("Poker winner title")!! }
        fun POKER_PLAYER_DONT_HAVE_MONEY_TITLE(): String { return messages!!.getString("Poker player dont have enough money")!! }
        fun POKER_EMPTY_SLOTS(): List<List<Any>> { return config!!.getList("Poker empty slots") as List<List<Any>> }

        // ── Dice ──────────────────────────────────────────────────────────────────
        fun DICE_TIMER_MATERIAL(): String        { return config!!.getString("Dice timer material")!! }
        fun DICE_TIMER_MODEL_DATA(): Int         { return config!!.getInt("Dice timer custom model data") }
        fun DICE_EMPTY_HEAD_MATERIAL(): String   { return config!!.getString("Dice empty head material")!! }
        fun DICE_EMPTY_HEAD_MODEL_DATA(): Int    { return config!!.getInt("Dice empty head custom model data") }
        fun DICE_TNT_MATERIAL(): String          { return config!!.getString("Dice tnt material")!! }
        fun DICE_TNT_MODEL_DATA(): Int           { return config!!.getInt("Dice tnt custom model data") }
        fun DICE_DRAW_MATERIAL(): String         { return config!!.getString("Dice draw material")!! }
        fun DICE_DRAW_MODEL_DATA(): Int          { return config!!.getInt("Dice draw custom model data") }
        fun DICE_HIT_MATERIAL(): String          { return config!!.getString("Dice hit material")!! }
        fun DICE_HIT_MODEL_DATA(): Int           { return config!!.getInt("Dice hit custom model data") }
        fun DICE_CUBE_NUMBER_MATERIALS(): HashMap<Int, List<Any>> {
            val section = config!!["Dice cube items"] as MemorySection
            val result = HashMap<Int, List<Any>>()
            for (key in section.getKeys(false)) {
                result[key.toInt()] = section[key] as List<Any>
            }
            return result
        }
        fun DICE_SCORE_NUMBER_MATERIALS(): HashMap<Int, List<Any>> {
            val section = config!!["Dice score items"] as MemorySection
            val result = HashMap<Int, List<Any>>()
            for (key in section.getKeys(false)) {
                result[key.toInt()] = section[key] as List<Any>
            }
            return result
        }
        fun DICE_TIMER_TITLE(): String           { return messages!!.getString("Dice timer title")!! }
        fun DICE_TIMER_LORE(part: Int): List<String> { return messages!!.getStringList("Dice timer description $part") }
        fun DICE_EMPTY_SLOTS(): List<List<Any>>  { return config!!.getList("Dice empty slots") as List<List<Any>> }

        // ── Minesweeper ───────────────────────────────────────────────────────────
        fun MINESWEEPER_CLOSED_BLOCK_MATERIAL(): String           { return config!!.getString("Minesweeper closed block material")!! }
        fun MINESWEEPER_CLOSED_BLOCK_MODEL_DATA(): Int            { return config!!.getInt("Minesweeper closed block custom model data") }
        fun MINESWEEPER_OPENED_BLOCK_MATERIAL(): String           { return config!!.getString("Minesweeper opened block material")!! }
        fun MINESWEEPER_OPENED_BLOCK_MODEL_DATA(): Int            { return config!!.getInt("Minesweeper opened block custom model data") }
        fun MINESWEEPER_MINE_BLOCK_MATERIAL(): String             { return config!!.getString("Minesweeper mine block material")!! }
        fun MINESWEEPER_MINE_BLOCK_MODEL_DATA(): Int              { return config!!.getInt("Minesweeper mine block custom model data") }
        fun MINESWEEPER_MODE_SLOT(mode: String): Int              { return config!!.getInt("Minesweeper $mode mode slot") }
        fun MINESWEEPER_MODE_MATERIAL(mode: String, active: Boolean): String {
            val suffix = if (active) " (active)" else ""
            return config!!.getString("Minesweeper $mode mode material$suffix")!!
        }
        fun MINESWEEPER_MODE_MODEL_DATA(mode: String, active: Boolean): Int {
            val suffix = if (active) " (active)" else ""
            return config!!.getInt("Minesweeper $mode mode custom model data$suffix")
        }
        fun MINESWEEPER_WITHDRAW_BUTTON_MATERIAL(): String        { return config!!.getString("Minesweeper withdraw button material")!! }
        fun MINESWEEPER_WITHDRAW_BUTTON_MODEL_DATA(): Int         { return config!!.getInt("Minesweeper withdraw button custom model data") }
        fun MINESWEEPER_WITHDRAW_BUTTON_TITLE(): String           { return messages!!.getString("Minesweeper withdraw button title")!! }
        fun MINESWEEPER_WITHDRAW_BUTTON_LORE(): List<String>      { return messages!!.getStringList("Minesweeper withdraw button description")!! }
        fun MINESWEEPER_MODE_ACTIVATED(): String                  { return messages!!.getString("Minesweeper mode activated")!! }
        fun MINESWEEPER_MODE_TITLE(mode: String): String          { return messages!!.getString("Minesweeper $mode mode title")!! }
        fun MINESWEEPER_MODE_LORE(mode: String): List<String>     { return messages!!.getStringList("Minesweeper $mode mode description")!! }
        fun MINESWEEPER_CHANCE_TO_LOSE_ON_CLICK(mode: String): Double  { return config!!.getDouble("Minesweeper $mode mode chance to lose on click") }
        fun MINESWEEPER_COEFFICIENT_ON_EACH_CLICK(mode: String): Double { return config!!.getDouble("Minesweeper $mode mode coefficient on each click") }
        fun MINESWEEPER_MINES_AMOUNT(mode: String): Int           { return config!!.getInt("Minesweeper $mode mode mines amount") }
        fun MINESWEEPER_EMPTY_SLOTS(): List<List<Any>>            { return config!!.getList("Minesweeper empty slots") as List<List<Any>> }

        // ── Cards ─────────────────────────────────────────────────────────────────
        private var cardDeck = HashMap<String, HashMap<String, ItemStack>>()

        fun CARD_DECK(): HashMap<String, HashMap<String, ItemStack>> { return cardDeck }

        fun CARD_NAME(color: String): String { return messages!!.getString("Cards $color title")!! }
        fun CARD_PERSON_NAME(type: String): String { return messages!!.getString("Cards $type title")!! }

        // ── Bank account ──────────────────────────────────────────────────────────
        fun BANK_ACCOUNT_NAME(): String                 { return config!!.getString("Bank account nickname") ?: "" }

        // ── Business ──────────────────────────────────────────────────────────────
        fun BUSINESS_LOSS_MONEY_TO_OWNER(): Boolean { return config!!.getBoolean("Loss money goes to whoever set the table") }
        fun BUSINESS_MIN_BALANCE(): Double          { return config!!.getDouble("Minimal balance of owner to start play") }


        fun DISCORD_VICTORY_MESSAGES(): List<String>        { return messages!!.getStringList("Discord victory message") }
        fun DISCORD_CHANNEL(): String                       { return config!!.getString("DiscordSRV channel") ?: "" }
        fun DISCORD_DEFEAT_MESSAGES(): List<String>         { return messages!!.getStringList("Discord defeat message") }
        fun DISCORD_LITTLE_VICTORY_MESSAGES(): List<String> { return messages!!.getStringList("Discord little victory message") }
        fun DISCORD_JACKPOT_MESSAGES(): List<String>        { return messages!!.getStringList("Discord jackpot message") }

        fun loadCardDeck(){
            var cardDeckList = config!!["Card deck"]!!
            // A section read from the file is converted to plain nested maps first
            if (cardDeckList is MemorySection) {
                val old = cardDeckList
                cardDeckList = HashMap<String, HashMap<String, List<Any>>>()
                for (key in old.getKeys(false)) {
                    val value = HashMap<String, List<Any>>()
                    val memSection = old[key] as MemorySection
                    for (key2 in memSection.getKeys(false)) {
                        value[key2] = memSection[key2] as List<Any>
                    }
                    (cardDeckList as HashMap<String, HashMap<String, List<Any>>>)[key] = value
                }
            }

            for ((type, data) in cardDeckList as HashMap<String, HashMap<String, List<Any>>>) {
                val deck = HashMap<String, ItemStack>()

                for ((name, data2) in data) {
                    val material     = data2[0] as String
                    val customModelData = data2[1] as Int
                    deck[name] = CreateItemUtil().create(
                        material,
                        CARD_NAME(type).replace("%card name%", if(NumberUtil().isNumber(name)) name else CARD_PERSON_NAME(name)),
                        emptyList(),
                        false,
                        customModelData,
                        false
                    )
                }

                cardDeck[type] = deck
            }
        }
    }
}
