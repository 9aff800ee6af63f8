package org.dorrenor.vegas.configs.primary

import org.bukkit.configuration.file.FileConfiguration

// This file is part 4 of 7 of the ConfigData class. It holds the config and messages
// file references and the companion object's accessors for stairs, lottery, crash,
// classic and blackjack settings.
class ConfigData {

	companion object {

		private var config: FileConfiguration? = null
		private var messages: FileConfiguration? = null

		fun STAIRS_CLOSED_BLOCK_MODEL_DATA(): Int = config!!.getInt("Stairs closed block custom model data")

		fun STAIRS_TNT_BLOCK_MODEL_DATA(): Int = config!!.getInt("Stairs tnt custom model data")

		fun STAIRS_BOOSTER_BLOCK_MODEL_DATA(pos: Int): Int = config!!.getInt("Stairs booster $pos custom model data")
		fun STAIRS_BOOSTER_COEFFICIENT(pos: Int): Double = config!!.getDouble("Stairs drop $pos level coefficient")

		fun STAIRS_CLICKED_BLOCK_MATERIAL(): String = config!!.getString("Stairs clicked block material")!!
		fun STAIRS_CLICKED_BLOCK_MODEL_DATA(): Int = config!!.getInt("Stairs clicked block custom model data")
		fun STAIRS_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Stairs empty slots") as List<List<Any>>

		fun LOTTERY_CLOSED_BLOCK_MATERIAL(): String = config!!.getString("Lottery closed block material")!!
		fun LOTTERY_OPENED_BLOCK_MATERIALS(): List<*> = config!!.getList("Lottery opened block materials")!!

		fun LOTTERY_CLOSED_BLOCK_MODEL_DATA(): Int = config!!.getInt("Lottery closed block custom model data")
		fun LOTTERY_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Lottery empty slots") as List<List<Any>>

		fun CRASH_DROP_COEFFICIENTS(): List<*> = config!!.getList("Crash drop")!!
		fun CRASH_MOVING_MATERIALS(): List<*> = config!!.getList("Crash moving materials")!!
		fun CRASH_SPEED(): Double = config!!.getDouble("Crash speed")
		fun CRASH_MOVEMENT_INTERVAL(): Double = config!!.getDouble("Crash movement interval")
		fun CRASH_WAITING_TIME(): Int = config!!.getInt("Crash waiting time")
		fun CRASH_MOVING_LEVER_MATERIAL(): String = config!!.getString("Crash moving lever material")!!
		fun CRASH_MOVING_LEVER_MODEL_DATA(): Int = config!!.getInt("Crash moving lever custom model data")
		fun CRASH_WAITING_TITLE(): String = messages!!.getString("Crash waiting title")!!
		fun CRASH_WAITING_LORE(): List<String> = messages!!.getStringList("Crash waiting description")
		fun CRASH_SPINNING_TITLE(): String = messages!!.getString("Crash spinning title")!!
		fun CRASH_SPINNING_LORE(): List<String> = messages!!.getStringList("Crash spinning description")
		fun CRASH_GAME_OVER(): String = messages!!.getString("Crash game over")!!
		fun CRASH_MOVING_COLORS(): List<*> = config!!.getList("Crash moving text colors")!!

		fun CRASH_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Crash empty slots") as List<List<Any>>

		fun CLASSIC_ANIMATION_ENABLE(): Boolean = config!!.getBoolean("Classic animation enable")

		fun CLASSIC_SPEED(): Double = config!!.getDouble("Classic speed")


		fun CLASSIC_INACTIVE_BLOCK_MATERIAL(): String = config!!.getString("Classic inactive block material")!!

		fun CLASSIC_INACTIVE_BLOCK_MODEL_DATA(): Int = config!!.getInt("Classic inactive block custom model data")

		fun CLASSIC_INFO_LEVER_MATERIAL(): String = config!!.getString("Classic info lever material")!!

		fun CLASSIC_INFO_LEVER_MODEL_DATA(): Int = config!!.getInt("Classic info lever custom model data")

		fun CLASSIC_CHANCES_DESCRIPTION_LINE(): String = messages!!.getString("Classic chances description line")!!

		fun CLASSIC_WAITING_TITLE(): String = messages!!.getString("Classic waiting title")!!

		fun CLASSIC_WAITING_LORE(): List<String> = messages!!.getStringList("Classic waiting description")

		fun CLASSIC_SPINNING_TITLE(): String = messages!!.getString("Classic spinning title")!!

		fun CLASSIC_SPINNING_LORE(): List<String> = messages!!.getStringList("Classic spinning description")

		fun CLASSIC_GAME_OVER_TITLE(): String = messages!!.getString("Classic game over title")!!

		fun CLASSIC_GAME_OVER_LORE(): List<String> = messages!!.getStringList("Classic game over description")

		fun CLASSIC_ICON_TITLE(): String = messages!!.getString("Classic icon title")!!

		fun CLASSIC_ICON_LORE(): List<String> = messages!!.getStringList("Classic icon description")

		fun CLASSIC_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Classic empty slots") as List<List<Any>>

		fun BLACKJACK_DEALER_MATERIAL(): String = config!!.getString("BlackJack dealer material")!!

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

		fun BLACKJACK_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("BlackJack empty slots") as List<List<Any>>

		fun BLACKJACK_DEALER_CHANCE_TO_HIT(): Double = config!!.getDouble("BlackJack dealer chance to hit 19 - 21 points")

		fun BLACKJACK_DEALER_COEFFICIENT(): Double = config!!.getDouble("BlackJack dealer bet coefficient")

		fun BLACKJACK_LEAVE_PERCENT(): Double = config!!.getDouble("BlackJack leave percent")

		fun BLACKJACK_DEALER_STOP_COUNT(): Int = config!!.getInt("BlackJack dealer stops on count")

		fun BLACKJACK_HIT_BUTTON_TITLE(): String = messages!!.getString("BlackJack hit button title")!!

		fun BLACKJACK_HIT_BUTTON_LORE(): List<String> = messages!!.getStringList("BlackJack hit button description")

		fun BLACKJACK_STAY_BUTTON_TITLE(): String = messages!!.getString("BlackJack stay button title")!!

		fun BLACKJACK_STAY_BUTTON_LORE(): List<String> = messages!!.getStringList("BlackJack stay button description")

		fun BLACKJACK_STOP_BUTTON_TITLE(): String = messages!!.getString("BlackJack stop button title")!!

		fun BLACKJACK_STOP_BUTTON_LORE(): List<String> = messages!!.getStringList("BlackJack stop button description")

		fun BLACKJACK_DOUBLE_BUTTON_TITLE(): String = messages!!.getString("BlackJack double button title")!!

		fun BLACKJACK_DOUBLE_BUTTON_LORE(): List<String> = messages!!.getStringList("BlackJack double button description")

		fun BLACKJACK_TIMER_BUTTON_TITLE(): String = messages!!.getString("BlackJack timer title")!!
	}
}
