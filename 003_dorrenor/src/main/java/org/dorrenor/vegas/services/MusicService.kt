/*
 * Gives each casino event its own method, and every method plays one fixed sound to that player at
 * their location. Several events share one sound and differ only by pitch. For example,
 * ENTITY_EXPERIENCE_ORB_PICKUP plays at 0.5 for BLACKJACK_DOUBLE, 1.0 for CALL, 1.5 for
 * LITTLE_VICTORY and 2.0 for RAISE.
 */
package org.dorrenor.vegas.services

import org.bukkit.Sound
import org.bukkit.entity.Player

// The sounds of the casino; every Sound named here exists from 1.12 to 1.21
class MusicService {
    /**
     * Volume is always 1.0 and only pitch varies. Bukkit's player.playSound is heard by this
     * player alone, and pitches run from 0.5 to 2.0.
     */
    private fun play(player: Player, sound: Sound, pitch: Float) {
        player.playSound(player.location, sound, 1.0f, pitch)
    }

    /**
     * Each event is a one-line call to play, so a new sound is one more line of the same shape,
     * with a Sound constant that every supported server version has.
     */
    fun ACTIVATE(player: Player) = play(player, Sound.BLOCK_LEVER_CLICK, 1.0f)
    fun BET(player: Player) = play(player, Sound.ENTITY_ITEM_PICKUP, 1.0f)
    fun BLACKJACK_CARD_GIVE(player: Player) = play(player, Sound.BLOCK_WOOD_PLACE, 1.5f)
    fun BLACKJACK_DOUBLE(player: Player) = play(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f)
    fun BLACKJACK_HIT_BUTTON(player: Player) = play(player, Sound.UI_BUTTON_CLICK, 1.0f)
    fun BLACKJACK_LEAVE(player: Player) = play(player, Sound.BLOCK_CHEST_CLOSE, 1.0f)
    fun BLACKJACK_TIMER_SOUND(player: Player) = play(player, Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1.5f)
    fun BLOCK_CHEST(player: Player) = play(player, Sound.BLOCK_CHEST_LOCKED, 1.0f)
    fun CALL(player: Player) = play(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f)
    /**
     * CANT_TOUCH, LOST and NOT_GAME_SLOT share the villager refusal sound at pitches 1.0, 0.5 and
     * 1.5, so only the pitch tells them apart.
     */
    fun CANT_TOUCH(player: Player) = play(player, Sound.ENTITY_VILLAGER_NO, 1.0f)
    fun CHANGE_MODE(player: Player) = play(player, Sound.UI_BUTTON_CLICK, 1.5f)
    fun CRASH_STOP(player: Player) = play(player, Sound.BLOCK_ANVIL_LAND, 1.0f)
    fun DICE_SHAKE(player: Player) = play(player, Sound.BLOCK_DISPENSER_DISPENSE, 1.5f)
    fun DRUM_FIGURE(player: Player) = play(player, Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1.0f)
    fun EXPLODE(player: Player) = play(player, Sound.ENTITY_GENERIC_EXPLODE, 1.0f)
    fun FOLD(player: Player) = play(player, Sound.ENTITY_ITEM_BREAK, 1.0f)
    fun GIVE_BET(player: Player) = play(player, Sound.ENTITY_ITEM_PICKUP, 0.5f)
    fun GIVE_CARDS(player: Player) = play(player, Sound.BLOCK_WOOD_PLACE, 1.0f)
    fun HIT(player: Player) = play(player, Sound.ENTITY_ARROW_HIT_PLAYER, 1.0f)
    fun HORSE_MOVE(player: Player) = play(player, Sound.ENTITY_HORSE_GALLOP, 1.0f)
    fun JACKPOT(player: Player) = play(player, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f)
    fun LAUGH(player: Player) = play(player, Sound.ENTITY_WITCH_AMBIENT, 1.0f)
    fun LITTLE_VICTORY(player: Player) = play(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.5f)
    fun LOST(player: Player) = play(player, Sound.ENTITY_VILLAGER_NO, 0.5f)
    fun NOT_GAME_SLOT(player: Player) = play(player, Sound.ENTITY_VILLAGER_NO, 1.5f)
    fun OPEN_CHEST(player: Player) = play(player, Sound.BLOCK_CHEST_OPEN, 1.0f)
    fun OPEN_MODE(player: Player) = play(player, Sound.BLOCK_CHEST_OPEN, 1.5f)
    fun RAISE(player: Player) = play(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 2.0f)
    fun ROCK_PAPER_SCISSORS_ROUND_DRAW(player: Player) = play(player, Sound.BLOCK_PISTON_EXTEND, 1.0f)
    fun STEP(player: Player) = play(player, Sound.UI_BUTTON_CLICK, 1.0f)
    fun TIMER_PRE_START(player: Player) = play(player, Sound.BLOCK_STONE_BUTTON_CLICK_ON, 0.5f)
    fun TIMER_START_RACES(player: Player) = play(player, Sound.ENTITY_PLAYER_LEVELUP, 2.0f)
    fun VICTORY(player: Player) = play(player, Sound.ENTITY_PLAYER_LEVELUP, 1.0f)
}
