/*
 * Animates an open 54-slot menu GUI for registered players by recoloring glass panes and game
 * title text on a repeating sync task. Players join through addPlayerAnimation with a game name or
 * null, and the first one to join starts the task. Removing the last player cancels the task,
 * whether removePlayerAnimation does it or the task notices it has no players left. Each run walks
 * the shared PLAYERS map, drops players whose open view no longer matches the menu, and advances
 * color indices shared by all viewers. reload cancels the task, resets the indices and closes
 * every tracked player's inventory.
 */
package org.dorrenor.vegas.runnable

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.enums.EGameMode
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil

class VegasRunnable {
	companion object {
		private val multiItems = MultiItems()
		private val inventoryUtil = InventoryUtil()
		private val createItemUtil = CreateItemUtil()
		private val colorUtil = ColorUtil()
		/**
		 * Color codes cycled into game titles; POS_TEXT indexes this list and wraps to 0 after the
		 * last entry.
		 */
		private val textColors = listOf("&1", "&2", "&3", "&4", "&5", "&6", "&7", "&9", "&a", "&b", "&c", "&d", "&e")
		/**
		 * Has 18 entries, with the first two repeated at the end, so three consecutive reads from
		 * any POS_GLASS between 0 and 15 stay in bounds.
		 */
		private val glassColors = listOf(
			"WHITE",
			"ORANGE",
			"MAGENTA",
			"LIGHT_BLUE",
			"YELLOW",
			"LIME",
			"PINK",
			"GRAY",
			"LIGHT_GRAY",
			"CYAN",
			"PURPLE",
			"BLUE",
			"BROWN",
			"GREEN",
			"RED",
			"BLACK",
			"WHITE",
			"ORANGE"
		)
		/**
		 * Maps each animated player to a game name, or to null for the main menu layout.
		 */
		private val PLAYERS = HashMap<Player, String?>()
		private var POS_TEXT = 0
		private var POS_GLASS = 0
		/**
		 * Scheduler task id, or -1 while no task is running.
		 */
		private var ID = -1
		fun addPlayerAnimation(player: Player, game: String?) {
			PLAYERS[player] = game
			// Only the first registration starts the task; later ones only join the map.
			if (PLAYERS.size == 1 && ID == -1) START()
		}

		fun removePlayerAnimation(player: Player) {
			PLAYERS.remove(player)
			if (PLAYERS.isEmpty() && ID != -1) {
				Bukkit.getScheduler().cancelTask(ID)
				ID = -1
			}
		}

		/**
		 * Returns without scheduling when both animations are disabled in config, which leaves ID
		 * at -1.
		 */
		private fun START() {
			if (!ConfigData.CHANGE_GLASS_COLOR_GUI_MAIN() && !ConfigData.CHANGE_TEXT_COLOR_GUI()) return
			// Runs every CHANGE_COLOR_GUI_SPEED ticks after a 3-tick delay.
			ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
				// Players to drop are collected here and removed after the loop, because removing
				// entries from the HashMap while iterating it would throw
				// ConcurrentModificationException.
				val list = ArrayList<Player>()
				for ((player, game) in PLAYERS) {
					if (player.isOnline && Vegas.multiversionService.invHandler.getOpenInventory(player) != null) {
						val inventory = Vegas.multiversionService.invHandler.getOpenInventory(player)
						if (Vegas.multiversionService.invHandler.getOpenInventoryTitle(player) == colorUtil.colorText(
								ConfigData.GUI_TITLE()
							) && inventory != null && inventory.size == 54) {
							// The indices are shared, so each matching player advances them once;
							// with two viewers the colors step twice per run.
							POS_TEXT++
							if (POS_TEXT >= textColors.size) {
								POS_TEXT = 0
							}
							POS_GLASS++
							// Two entries stay free for the reads at POS_GLASS + 1 and POS_GLASS + 2
							if (POS_GLASS >= glassColors.size - 2) {
								POS_GLASS = 0
							}
							if (ConfigData.CHANGE_GLASS_COLOR_GUI_MAIN()) {
								// For f from 0 to 2, slots 45, 46 and 47 and the mirrored slots
								// 53, 52 and 51 get the same colors; for example, POS_GLASS 15
								// reads entries 15, 16 and 17.
								for (f in 0..2) {
									inventory.setItem(
										45 + f, createItemUtil.create(
											multiItems.GLASS_PANE(
												glassColors[POS_GLASS + f]
											), " ",
											emptyList(), false, true
										)
									)
									inventory.setItem(
										53 - f, createItemUtil.create(
											multiItems.GLASS_PANE(
												glassColors[POS_GLASS + f]
											), " ",
											emptyList(), false, true
										)
									)
								}
								// A null game selects the main-menu positions, and any other value
								// selects the single-game positions.
								if (game == null) {
									inventoryUtil.setItemPos(
										inventory,
										ConfigData.STATISTICS_POS_MAIN(),
										createItemUtil.create(
											ConfigData.STATISTICS_ICON_MATERIAL(),
											ConfigData.STATISTICS_MENU_TITLE(),
											ConfigData.STATISTICS_MENU_LORE(), false,
											ConfigData.STATISTICS_ICON_MODEL_DATA(), false
										)
									)
									inventoryUtil.setItemPos(
										inventory,
										ConfigData.SHOP_POS_MAIN(),
										createItemUtil.create(
											ConfigData.SHOP_ICON_MATERIAL(),
											ConfigData.SHOP_MENU_TITLE(),
											ConfigData.SHOP_MENU_LORE(), false,
											ConfigData.SHOP_ICON_MODEL_DATA(), false
										)
									)
								} else {
									inventoryUtil.setItemPos(
										inventory,
										ConfigData.STATISTICS_POS_ONE_GAME(),
										createItemUtil.create(
											ConfigData.STATISTICS_ICON_MATERIAL(),
											ConfigData.STATISTICS_MENU_TITLE(),
											ConfigData.STATISTICS_MENU_LORE(), false,
											ConfigData.STATISTICS_ICON_MODEL_DATA(), false
										)
									)
									inventoryUtil.setItemPos(
										inventory,
										ConfigData.SHOP_POS_ONE_GAME(),
										createItemUtil.create(
											ConfigData.SHOP_ICON_MATERIAL(),
											ConfigData.SHOP_MENU_TITLE(),
											ConfigData.SHOP_MENU_LORE(), false,
											ConfigData.SHOP_ICON_MODEL_DATA(), false
										)
									)
								}
							}
							if (ConfigData.CHANGE_TEXT_COLOR_GUI()) {
								if (game == null) {
									for (gameMode in EGameMode.values()) {
										val slot = ConfigData.GAME_ICON_POS(gameMode.toString())
										// A slot of -1 marks a game mode with no configured icon
										// position, so it is skipped.
										if (slot != -1 && inventory.getItem(slot) != null) {
											val item =
												inventory.getItem(slot)!!
											val itemMeta =
												item.itemMeta
											itemMeta!!.setDisplayName(
												colorUtil.colorText(
													textColors[POS_TEXT] + ConfigData.MENU_GAME_TITLE(
														gameMode.toString()
													)
												)
											)
											item.setItemMeta(itemMeta)
										}
									}
								} else {
									val item = inventory.getItem(
										ConfigData.GAME_SLOT_ONE_GAME()
									)
									if (item != null) {
										val itemMeta = item.itemMeta
										itemMeta!!.setDisplayName(
											colorUtil.colorText(
												textColors[POS_TEXT] + ConfigData.MENU_GAME_TITLE(
													game
												)
											)
										)
										item.setItemMeta(itemMeta)
									}
								}
							}
						} else {
							// A title or size mismatch means the open view is not this menu, so
							// the player is dropped.
							list.add(player)
						}
					} else {
						list.add(player)
					}
				}
				for (player in list) {
					PLAYERS.remove(player)
				}
				list.clear()
				// The task cancels itself once no players are left.
				if (PLAYERS.isEmpty() && ID != -1) {
					Bukkit.getScheduler().cancelTask(ID)
					ID = -1
				}
			}, 3, ConfigData.CHANGE_COLOR_GUI_SPEED().toLong())
		}

		/**
		 * Stops the task and resets both indices, then closes each tracked inventory while looping
		 * over a copy of the keys so the loop does not walk the live map, and finally clears the
		 * map.
		 */
		fun reload() {
			if (ID != -1) {
				Bukkit.getScheduler().cancelTask(ID)
				ID = -1
			}
			POS_TEXT = 0
			POS_GLASS = 0
			for (key in PLAYERS.keys.toList()) {
				Vegas.multiversionService.invHandler.closePlayerInv(key)
			}
			PLAYERS.clear()
		}
	}
}
