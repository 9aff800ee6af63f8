package org.dorrenor.vegas.configs.primary

import org.bukkit.configuration.file.FileConfiguration

class ConfigData {

    companion object {

        private var config: FileConfiguration? = null
        private var messages: FileConfiguration? = null

        fun ROULETTE_MODE_MATERIAL_ACTIVE(mode: String): String = config!!.getString("Roulette $mode mode material (active)") ?: "LEVER"
        fun ROULETTE_MODE_MODEL_DATA_ACTIVE(mode: String): Int = config!!.getInt("Roulette $mode mode button custom model data (active)")
        fun ROULETTE_MODE_CHANCE(mode: String): Double = config!!.getDouble("Roulette $mode mode win chance")
        fun ROULETTE_MODE_DROP_COEFFICIENT(mode: String): Double = config!!.getDouble("Roulette $mode mode drop coefficient")
        fun ROULETTE_BONUS_DROP(mode: Int): Double = config!!.getDouble("Roulette bonus prise $mode drop coefficient")
        fun ROULETTE_BONUS_MATERIAL(): String = config!!.getString("Roulette bonus material") ?: "LEVER"
        fun ROULETTE_BONUS_MODEL_DATA(): Int = config!!.getInt("Roulette bonus custom model data")
        fun ROULETTE_CELL(type: Int): String = config!!.getString("Roulette block $type cell material") ?: "SAND"
        fun ROULETTE_CELL_MODEL_DATA(type: Int): Int = config!!.getInt("Roulette block $type cell custom model data")
        fun ROULETTE_MODE_NAME(mode: String): String = messages!!.getString("Roulette $mode mode name") ?: ""
        fun ROULETTE_MODE_LORE(mode: String): List<String> = messages!!.getStringList("Roulette $mode mode description")
        fun ROULETTE_MODE_ACTIVATED(): String = messages!!.getString("Roulette mode activated") ?: ""
        fun ROULETTE_BONUS_NAME(): String = messages!!.getString("Roulette bonus name") ?: ""
        fun ROULETTE_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Roulette empty slots") as List<List<Any>>

        fun DARTS_ITEMS_MATERIALS(): List<List<Any>> = config!!.getList("Darts moving items") as List<List<Any>>
        fun DARTS_DRAGON_MODEL_DATA(): Int = config!!.getInt("Darts dragon custom model data")
        fun DARTS_AMOUNT_OF_DRAGON_HEADS(): Int = config!!.getInt("Darts number of dragon heads in the list")
        fun DARTS_SPEED(): Double = config!!.getDouble("Darts speed")
        fun DARTS_DROP_COEFFICIENT(): Double = config!!.getDouble("Darts drop coefficient")
        fun DARTS_DRAGON_DROP_COEFFICIENT(): Double = config!!.getDouble("Darts dragon drop coefficient")
        fun DARTS_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Darts empty slots") as List<List<Any>>
        fun DARTS_CONCRETE_MODEL_DATA(): Int = config!!.getInt("Darts concrete custom model data")
        fun DARTS_GAME_DURATION(): Int = config!!.getInt("Darts game duration (changes of figures)")

        fun DRUMS_ITEMS_MATERIALS(): List<List<Any>> = config!!.getList("Drums moving items") as List<List<Any>>
        fun DRUMS_DRAGON_MODEL_DATA(): Int = config!!.getInt("Drums dragon custom model data")
        fun DRUMS_AMOUNT_OF_DRAGON_HEADS(): Int = config!!.getInt("Drums number of dragon heads in the list")
        fun DRUMS_SPEED(): Double = config!!.getDouble("Drums speed")
        fun DRUMS_DRAGON_DROP_COEFFICIENT(): Double = config!!.getDouble("Drums dragon drop coefficient")
        fun DRUMS_CUBE_COEFFICIENT(): Double = config!!.getDouble("Drums cube drop coefficient")
        fun DRUMS_HORIZONTAL_LINE_COEFFICIENT(): Double = config!!.getDouble("Drums horizontal line drop coefficient")
        fun DRUMS_HORIZONTAL_LINE_CENTER_COEFFICIENT(): Double = config!!.getDouble("Drums horizontal center line drop coefficient")
        fun DRUMS_VERTICAL_LINE_COEFFICIENT(): Double = config!!.getDouble("Drums vertical line drop coefficient")
        fun DRUMS_OBLIQUELY_LINE_COEFFICIENT(): Double = config!!.getDouble("Drums obliquely line drop coefficient")
        fun DRUMS_2_OBLIQUELY_LINES_COEFFICIENT(): Double = config!!.getDouble("Drums 2 obliquely lines (cross) drop coefficient")
        fun DRUMS_FULL_COEFFICIENT(): Double = config!!.getDouble("Drums full 25 drop coefficient")
        fun DRUMS_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Drums empty slots") as List<List<Any>>

        fun RACES_SPEED(): Double = config!!.getDouble("Races speed")
        fun RACES_DROP_COEFFICIENT(): Double = config!!.getDouble("Races drop coefficient")
        fun RACES_HORSE_MATERIAL(pos: Int): String = config!!.getString("Races horse $pos material") ?: "APPLE"
        fun RACES_HORSE_MODEL_DATA(pos: Int): Int = config!!.getInt("Races horse $pos custom model data")
        fun RACES_HORSE_NAME(pos: Int): String = messages!!.getString("Horse $pos name") ?: ""
        fun RACES_HORSE_LORE(pos: Int): List<String> = messages!!.getStringList("Horse $pos description")
        fun RACES_HORSE_SELECTED(): String = messages!!.getString("Horse selected") ?: ""
        fun RACES_HORSE_ACTIVE(): String = messages!!.getString("Horse active") ?: ""
        fun RACES_CHOOSE_HORSE(): String = messages!!.getString("Horse choose horse") ?: ""
        fun RACES_HEAD_NUMBER(num: Int): String = config!!.getString("Races head number $num material")!!
        fun RACES_HEAD_NUMBER_MODEL_DATA(num: Int): Int = config!!.getInt("Races head number $num custom model data")
        fun RACES_FINISH_BLOCK_MATERIAL(pos: Int): String = config!!.getString("Races finish block $pos material")!!
        fun RACES_FINISH_BLOCK_MODEL_DATA(pos: Int): Int = config!!.getInt("Races finish block $pos custom model data")
        fun RACES_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Races empty slots") as List<List<Any>>

        fun PYRAMID_BALL_MATERIAL(): String = config!!.getString("Pyramid ball material") ?: "APPLE"
        fun PYRAMID_BALL_MODEL_DATA(): Int = config!!.getInt("Pyramid ball custom model data")
        fun PYRAMID_MAIN_BLOCK_MATERIAL(): String = config!!.getString("Pyramid main blocks material") ?: "APPLE"
        fun PYRAMID_MAIN_BLOCK_MODEL_DATA(): Int = config!!.getInt("Pyramid main blocks custom model data")
        fun PYRAMID_HOPPER_MATERIAL(): String = config!!.getString("Pyramid hopper material") ?: "APPLE"
        fun PYRAMID_HOPPER_MODEL_DATA(): Int = config!!.getInt("Pyramid hopper custom model data")
        fun PYRAMID_DROP_COEFFICIENT(): Double = config!!.getDouble("Pyramid drop coefficient")
        fun PYRAMID_STAR_DROP_COEFFICIENT(): Double = config!!.getDouble("Pyramid star drop coefficient")
        fun PYRAMID_TNT_MATERIAL(): String = config!!.getString("Pyramid tnt material")!!
        fun PYRAMID_TNT_MODEL_DATA(): Int = config!!.getInt("Pyramid tnt custom model data")
        fun PYRAMID_TNT_NAME(): String = messages!!.getString("Pyramid tnt title")!!
        fun PYRAMID_WIN_TITLE(): String = messages!!.getString("Pyramid hopper win title")!!
        fun PYRAMID_LOSE_TITLE(): String = messages!!.getString("Pyramid hopper lose title")!!
        fun PYRAMID_HEAD_SPAWN_CHANCE(): Double = config!!.getDouble("Pyramid chance to spawn rare head")
        fun PYRAMID_RARE_STAR_MATERIAL(): String = config!!.getString("Pyramid rare star material")!!
        fun PYRAMID_RARE_STAR_MODEL_DATA(): Int = config!!.getInt("Pyramid rare star custom model data")
        fun PYRAMID_RARE_STAR_TITLE(): String = messages!!.getString("Pyramid rare star title")!!
        fun PYRAMID_EMPTY_SLOTS(): List<List<Any>> = config!!.getList("Pyramid empty slots") as List<List<Any>>

        fun STAIRS_OPENED_BLOCK_MATERIAL(): String = config!!.getString("Stairs opened block material") ?: "APPLE"
        fun STAIRS_CLOSED_BLOCK_MATERIAL(): String = config!!.getString("Stairs closed block material") ?: "APPLE"
        fun STAIRS_TNT_BLOCK_MATERIAL(): String = config!!.getString("Stairs tnt block material") ?: "APPLE"
        fun STAIRS_BOOSTER_BLOCK_MATERIAL(pos: Int): String = config!!.getString("Stairs booster $pos material") ?: "APPLE"
        fun STAIRS_BOOSTER_BLOCK_TITLE(pos: Int): String = messages!!.getString("Booster $pos lvl")!!
        fun STAIRS_OPENED_BLOCK_MODEL_DATA(): Int = config!!.getInt("Stairs opened block custom model data")

    }

}
