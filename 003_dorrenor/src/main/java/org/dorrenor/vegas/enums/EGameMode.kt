/*
 * Defines the game modes, each paired with a display name that is fetched from
 * ConfigData.COMMAND_GAME_NAME by passing the mode's own key. The companion object converts
 * between modes and those display names, either for lookup or for listing.
 */
package org.dorrenor.vegas.enums

import org.dorrenor.vegas.configs.primary.ConfigData

/**
 * customName is read once, when the enum is initialized, and stays fixed afterwards.
 */
enum class EGameMode(val customName: String) {
    Roulette(ConfigData.COMMAND_GAME_NAME("Roulette")),
    Darts(ConfigData.COMMAND_GAME_NAME("Darts")),
    Drums(ConfigData.COMMAND_GAME_NAME("Drums")),
    Races(ConfigData.COMMAND_GAME_NAME("Races")),
    Pyramid(ConfigData.COMMAND_GAME_NAME("Pyramid")),
    Stairs(ConfigData.COMMAND_GAME_NAME("Stairs")),
    Lottery(ConfigData.COMMAND_GAME_NAME("Lottery")),
    Crash(ConfigData.COMMAND_GAME_NAME("Crash")),
    Classic(ConfigData.COMMAND_GAME_NAME("Classic")),
    BlackJack(ConfigData.COMMAND_GAME_NAME("BlackJack")),
    RockPaperScissors(ConfigData.COMMAND_GAME_NAME("RockPaperScissors")),
    TicTacToe(ConfigData.COMMAND_GAME_NAME("TicTacToe")),
    DeadMansChest(ConfigData.COMMAND_GAME_NAME("DeadMansChest")),
    Poker(ConfigData.COMMAND_GAME_NAME("Poker")),
    Dice(ConfigData.COMMAND_GAME_NAME("Dice")),
    Minesweeper(ConfigData.COMMAND_GAME_NAME("Minesweeper")),
    DoubleRoulette(ConfigData.COMMAND_GAME_NAME("DoubleRoulette"));

    companion object{
        fun getCustomName(type: EGameMode): String {
            return type.customName
        }
        /**
         * Rebuilt on each access, in declaration order.
         */
        val allNames: List<String> get() {
            return values().map {
                getCustomName(it)
            }
        }
        /**
         * Returns the constant's name, such as "Darts", not the display name. It throws
         * NoSuchElementException if no mode matches, and if names repeat the first declared match
         * wins.
         */
        fun findGameByCustomName(customName: String): String {
            return values().first { it.customName==customName }.name
        }
        /**
         * Returns null instead of throwing when nothing matches.
         */
        fun findGameByCustomNameIgnoreCase(customName: String): EGameMode? {
            return values().find { it.customName.equals(customName, ignoreCase = true) }
        }

    }






}
