/*
 * Runs a shared poker table for up to four seated players inside a 54-slot chest menu, with each
 * viewer holding their own Inventory copy in INVENTORY. Clicking a seat adds the player to DATA.
 * Once two or more are seated, a five-second countdown runs, then the code builds and shuffles a
 * deck, deals two hole cards to each player and collects five board cards. Betting turns rotate
 * through DATA: PLAYER_STEP marks whose turn it is, PLAYER_PRESSED locks the buttons between
 * turns, and a repeating turn timer folds players who wait too long. When a betting round closes,
 * board cards are revealed three, then one, then one; after the last, hands are compared, the pot
 * is paid out and clearData resets the table for the next countdown.
 */
package org.dorrenor.vegas.gamemodes

import net.md_5.bungee.api.ChatMessageType
import net.md_5.bungee.api.chat.TextComponent
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarStyle
import org.bukkit.boss.BossBar
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.Vegas.Companion.instance
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.economy.VegasEconomy
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.gamemodes.utils.PokerCombinations
import org.dorrenor.vegas.nms.NMS
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import java.util.Collections

class Poker : Listener, IGameMode {
	init {
		Bukkit.getPluginManager().registerEvents(this, instance)
	}
	
	private val colorUtil = ColorUtil()
	private val createItemUtil = CreateItemUtil()
	private val musicService = MusicService()
	private val numberUtil = NumberUtil()
	private val inventoryUtil = InventoryUtil()
	private val economy: VegasEconomy = Vegas.vegasEconomy
	private val nms = NMS()
	private val pokerCombinations = PokerCombinations()
	/**
	 * Game key passed to ConfigData lookups such as GAME_TITLE and PLACE_FOR_BET_MATERIAL; it
	 * holds the class's simple name.
	 */
	private var GAME = this::class.java.simpleName
	
	/**
	 * Each viewer's own copy of the table, so cards can be shown face up only to their owner; any
	 * change meant for everyone has to loop over all values.
	 */
	private val INVENTORY = HashMap<Player, Inventory>()
	/**
	 * Chips each player has put in during the current hand. The total builds up across betting
	 * rounds and is only cleared by clearData. Folding or leaving removes the entry, so checkReady
	 * compares the players still in.
	 */
	private val PLAYER_BET = HashMap<Player, Double>()
	/**
	 * Five board cards, revealed in order into slots 29 to 33.
	 */
	private val CARDS_5 = mutableListOf<ItemStack>()
	private val CARDS_LIST = mutableListOf<ItemStack>()
	/**
	 * Per seated player: "Slot" (seat slot 9, 17, 36 or 44), "Balance", "Cards" (hole cards),
	 * "Active" (dealt into the current hand and not folded) and "Bossbar". Its key order sets the
	 * turn order.
	 */
	private var DATA = HashMap<Player, MutableMap<String, Any?>>()
	/**
	 * The pot. givePrize pays all of it to the winner.
	 */
	private var TOTAL_BET = 0.0
	/**
	 * Raise amount built up by left or right clicks on the raise button and not yet paid; a shift
	 * right click commits it, and swapPlayer resets it.
	 */
	private var RAISE_BALANCE = 0.0
	/**
	 * Committed raises in the hand; once it reaches 8, no more raises can be built and a commit
	 * falls back to call.
	 */
	private var TOTAL_RAISES = 0
	/**
	 * The player who paid the opening bet. A betting round can only close when the turn gets back
	 * to this player.
	 */
	private var FIRST_PLAYER: Player? = null
	private var PLAYER_STEP: Player? = null
	/**
	 * Scheduler id of the per-turn timeout task, or -1 when none is running; changePlayerTimer and
	 * clearData cancel it through this id.
	 */
	private var WAIT_STEP_ID = -1
	/**
	 * Seconds counted by timer10 for the current turn.
	 */
	private var WAIT_STEP_TIME = 0
	/**
	 * Button lock: true after an action or between turns, false only while PLAYER_STEP may act.
	 */
	private var PLAYER_PRESSED = true
	/**
	 * Scheduler id of the pre-start countdown, or -1; checkInit starts it only while this is -1
	 * and WAIT_TIMER is 5.
	 */
	private var PRESTART_ID = -1
	private var WAIT_TIMER = 5
	
	/**
	 * Index into the doubled player list in givesCards. Each delayed dealing task reads it and
	 * then increments it, so the tasks deal in order.
	 */
	private var checkId = 0
	
	override fun openInventory(player: Player) {
		// The first open builds an inventory for this viewer; later opens reuse the stored one.
		if (!INVENTORY.containsKey(player)) {
			val inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
			
			// With people already seated, the table is copied from a seated player's view. Slot 22
			// is cleared and hole cards held by active players are overwritten with blank paper,
			// so a newcomer cannot see them.
			if (DATA.size > 0) {
				val slots = DATA.keys.filter { DATA[it]!!["Active"] as Boolean && (DATA[it]!!["Cards"] as List<ItemStack>).size > 0 }
					.map { DATA[it]!!["Slot"] as Int }.toSet()
				
				for ((player1, oldInv) in INVENTORY) {
					if (!DATA.containsKey(player1)) {
						continue
					}
					inv.storageContents = oldInv.storageContents
					inv.setItem(22, null)
					for (slot in slots) {
						// Second hole card slot: seats 9 and 36 put it at slot+10, seats 17 and 44
						// at slot+8. For example, seat 17 covers 26 and 25.
						val slot2 = when (slot) {
							9, 36 -> slot + 10
							else -> slot + 8
						}
						for (slot3 in listOf(slot + 9, slot2)) {
							inv.setItem(
								slot3,
								createItemUtil.create(Material.PAPER, " ", emptyList(), false)
							)
						}
					}
				}
				
			} else {
				// An empty table gets the raise, call and fold buttons at 48 to 50, plus seat
				// placeholders at 9, 17, 36 and 44.
				inv.setItem(48, createItemUtil.create(ConfigData.POKER_RAISE_BUTTON_MATERIAL(), ConfigData.POKER_RAISE_BUTTON_TITLE(), ConfigData.POKER_RAISE_BUTTON_LORE(), false, ConfigData.POKER_RAISE_BUTTON_MODEL_DATA()))
				inv.setItem(49, createItemUtil.create(ConfigData.POKER_CALL_BUTTON_MATERIAL(), ConfigData.POKER_CALL_BUTTON_TITLE(), ConfigData.POKER_CALL_BUTTON_LORE(), false, ConfigData.POKER_CALL_BUTTON_MODEL_DATA()))
				inv.setItem(50, createItemUtil.create(ConfigData.POKER_FOLD_BUTTON_MATERIAL(), ConfigData.POKER_FOLD_BUTTON_TITLE(), ConfigData.POKER_FOLD_BUTTON_LORE(), false, ConfigData.POKER_FOLD_BUTTON_MODEL_DATA()))
				for (slot in listOf<Int>(9, 9 + 8, 36, 36 + 8)) {
					inv.setItem(slot, createItemUtil.create(ConfigData.PLACE_FOR_BET_MATERIAL(GAME), ConfigData.POKER_PLACE_FOR_BET_TITLE(), ConfigData.POKER_PLACE_FOR_BET_LORE(), false, ConfigData.PLACE_FOR_BET_MODEL_DATA(GAME)))
				}
			}
			INVENTORY[player] = inv
		}
		player.openInventory(INVENTORY[player]!!)
	}
	
	/**
	 * The card list starts empty and Active starts false, so a newcomer sits out any hand in
	 * progress until the next one is dealt.
	 */
	private fun addNewPlayer(player: Player, slot: Int) {
		val map = HashMap<String, Any?>()
		map["Slot"] = slot
		map["Balance"] = economy.getBalance(player)
		map["Cards"] = mutableListOf<ItemStack>()
		map["Active"] = false
		map["Bossbar"] = null
		DATA[player] = map
	}
	
	/**
	 * Swaps the boss bar stored for a player. Passing null hides the current bar and clears it;
	 * passing a bar detaches the old one first, so a player never keeps two.
	 */
	private fun editBossbar(player: Player, bar: BossBar?) {
		if (!DATA.containsKey(player))
			return
		// Edits go to a copy of the player's map, so each branch writes it back to DATA.
		val map = DATA[player]!!.toMutableMap()
		val bossbar = map["Bossbar"] as BossBar?
		
		
		
		if (bossbar != null && bar == null) {
			bossbar.removePlayer(player)
			map["Bossbar"] = null
			DATA[player] = map
			return
		}
		
		if (bar != null) {
			if (bossbar != null) {
				bossbar.removePlayer(player)
			}
			map["Bossbar"] = bar
			DATA[player] = map
		}
	}
	
	/**
	 * Sets Active for every seated player at once. This is called with true when cards are dealt
	 * and with false by clearData.
	 */
	private fun editActivePlayer(active: Boolean) {
		for (player in DATA.keys) {
			val map = DATA[player]!!.toMutableMap()
			map["Active"] = active
			DATA[player] = map
		}
	}
	
	@EventHandler
	override fun closeInventory(e: InventoryCloseEvent) {
		val view = e.view
		// A viewer who never sat down only loses their stored inventory. A seated player is taken
		// off the table in every view and in all state maps.
		if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
			val player = e.player as Player
			val map = DATA[player]
			if (map == null) {
				INVENTORY.remove(player)
				return
			}
			val indexSlot = map["Slot"] as Int
			for (inv in INVENTORY.values) {
				inv.setItem(indexSlot, createItemUtil.create(ConfigData.PLACE_FOR_BET_MATERIAL(GAME), ConfigData.POKER_PLACE_FOR_BET_TITLE(), ConfigData.POKER_PLACE_FOR_BET_LORE(), false, ConfigData.PLACE_FOR_BET_MODEL_DATA(GAME)))
				
				// Clears the chip slot and both card slots next to the seat, mirrored by side. For
				// example, seat 36 clears 37, 45 and 46, and seat 44 clears 43, 53 and 52.
				val slotsRemove = when (indexSlot) {
					9, 36 -> {
						listOf(indexSlot + 1, indexSlot + 9, indexSlot + 10)
					}
					
					else -> {
						listOf(indexSlot - 1, indexSlot + 9, indexSlot + 8)
					}
				}
				for (it in slotsRemove) {
					inv.setItem(it, null)
				}
			}
			editBossbar(player, null)
			DATA.remove(player)
			PLAYER_BET.remove(player)
			INVENTORY.remove(player)
			// Leaving can end the hand: with one active player left, that player wins the pot, and
			// with none left the table resets. checkLeaveLastPlayer then resets the table once
			// nobody is seated.
			checkEndOfGame(false)
			checkLeaveLastPlayer()
		}
	}
	
	@EventHandler
	override fun clickInventory(e: InventoryClickEvent) {
		val view = e.view
		// Every click inside this game's view is cancelled at the end, so no items can be taken
		// out.
		if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
			val player = e.whoClicked as Player
			val inv = INVENTORY[player]
			val slot = e.rawSlot
			if (inv != null && inv.getItem(slot) != null) {
				val item = inv.getItem(slot)!!
				val material = item.type
				// A seat placeholder was clicked. Only a player not yet seated can take it, and
				// only with a balance of at least POKER_MIN_AMOUNT_TO_START.
				if (material == Material.getMaterial(ConfigData.PLACE_FOR_BET_MATERIAL(GAME))!!) {
					if (!DATA.containsKey(player)) {
						if (economy.getBalance(player) < ConfigData.POKER_MIN_AMOUNT_TO_START()) {
							player.sendMessage(colorUtil.colorText(ConfigData.POKER_PLAYER_DONT_HAVE_MONEY_TITLE()))
							e.isCancelled = true
							return
						}
						addNewPlayer(player, slot)
						musicService.BET(player)
						for (inv2 in INVENTORY.values) {
							inv2.setItem(
								slot, createItemUtil.headOfPlayerOnServer(
									player, ConfigData.POKER_PLAYER_NAME_TITLE().replace(
										"%player%", player.name
									), ConfigData.POKER_PLAYER_NAME_LORE().map {
										it.replace("%balance%", numberUtil.getNumberWithoutPoint(economy.getBalance(player)))
									}
								)
							)
						}
						// Each new seat may be the second one, which starts the pre-game
						// countdown.
						checkInit()
						e.isCancelled = true
						return
					}
				}
			}
			if (inv != null && PLAYER_STEP != null && PLAYER_STEP == player) {
				val btnSlots = listOf<Int>(48, 49, 50)
				// Buttons work only for the player whose turn it is, and only while PLAYER_PRESSED
				// is false; each action sets it back to true until the next turn begins.
				if (slot in btnSlots && DATA.containsKey(player) && !PLAYER_PRESSED) {
					musicService.CHANGE_MODE(player)
					if (slot == 48) {
						// Raise modes: a left click with or without shift adds one minimum bet
						// (type 1), a right click resets the pending raise to one minimum bet
						// (type 3), and a shift right click commits it (type 4).
						var type = 1
						if (e.isLeftClick && !e.isShiftClick) {
							type = 1
						} else if (e.isLeftClick && e.isShiftClick) {
							type = 1
						} else if (e.isRightClick && !e.isShiftClick) {
							type = 3
						} else if (e.isRightClick && e.isShiftClick) {
							type = 4
						}
						raise(player, type)
					}
					if (slot == 49)
						call(player)
					
					if (slot == 50)
						fold(player)
					
					e.isCancelled = true
				}
			}
			e.isCancelled = true
		}
	}
	
	/**
	 * The action bar is used if enabled; otherwise, if boss bars are enabled, the seated player's
	 * previous bar is replaced with a new red one carrying the message.
	 */
	fun sendActionBar(player: Player, message: String) {
		if (ConfigData.POKER_USE_ACTION_BAR()) {
			player.spigot().sendMessage(ChatMessageType.ACTION_BAR, *TextComponent.fromLegacyText(message))
		} else if (ConfigData.POKER_USE_BOSSBAR()) {
			if (!DATA.containsKey(player)) return
			editBossbar(player, null)
			
			val bossBar = Bukkit.createBossBar(colorUtil.colorText(message), BarColor.RED, BarStyle.SOLID)
			bossBar.addPlayer(player)
			editBossbar(player, bossBar)
		}
	}
	
	/**
	 * Marks the player inactive, not removed, so they stay seated for the next hand. Their seat
	 * shows the fold item and their chip and card slots are cleared in every view.
	 */
	private fun fold(player: Player) {
		if (!DATA.containsKey(player)) return
		val slot = DATA[player]!!["Slot"] as Int
		
		for (pl in INVENTORY.keys) {
			musicService.FOLD(pl)
			sendActionBar(pl, ConfigData.POKER_PLAYER_FOLD_TITLE().replace("&", "§").replace("%player%", player.name))
		}
		
		
		for (inv in INVENTORY.values) {
			inv.setItem(
				slot, createItemUtil.create(
					ConfigData.POKER_FOLD_MATERIAL(), ConfigData.POKER_PLAYER_NAME_FOLD_TITLE().replace("%player%", player.name), ConfigData.POKER_PLAYER_NAME_FOLD_LORE().map {
						it.replace("%balance%", numberUtil.getNumberWithoutPoint(economy.getBalance(player))).replace("%player%", player.name)
					}, false, ConfigData.POKER_FOLD_MODEL_DATA()
				)
			)
			
			
			val slotsRemove = when (slot) {
				9, 36 -> listOf(slot + 1, slot + 9, slot + 10)
				else -> listOf(slot - 1, slot + 9, slot + 8)
			}
			
			for (it in slotsRemove) {
				inv.setItem(it, null)
			}
			
		}
		
		
		val mapData = DATA[player]!!.toMutableMap()
		mapData["Active"] = false
		DATA[player] = mapData
		PLAYER_BET.remove(player)
		// Locks the buttons and, unless the hand has just ended, hands the turn on after the usual
		// delay.
		PLAYER_PRESSED = true
		editBossbar(player, null)
		if (!checkEndOfGame(false))
			changePlayerTimer()
		
		
	}
	
	/**
	 * Pays the difference up to the highest bet. For example, with a highest bet of 30 and an own
	 * bet of 10, the player pays 20, their bet becomes 30 and the pot grows by 20.
	 */
	private fun call(player: Player) {
		if (!DATA.containsKey(player)) return
		for (pl in INVENTORY.keys) {
			musicService.CALL(pl)
			sendActionBar(pl, ConfigData.POKER_PLAYER_CALL_TITLE().replace("&", "§").replace("%player%", player.name))
		}
		
		val currentBet = PLAYER_BET.getOrDefault(player, 0.0)
		val lastBet = PLAYER_BET.values.max()
		val needAdd = lastBet - currentBet
		PLAYER_BET[player] = lastBet
		economy.removeBalance(player, needAdd)
		TOTAL_BET += needAdd
		
		for (inv in INVENTORY.values) {
			setChipsUpdatedBet(inv, lastBet)
		}
		PLAYER_PRESSED = true
		editBossbar(player, null)
		changePlayerTimer()
	}
	
	/**
	 * Types below 4 only build RAISE_BALANCE and show it at slot 22 of the raiser's view; type 4
	 * pays it.
	 */
	private fun raise(player: Player, type: Int) {
		
		if (!DATA.containsKey(player)) return
		val lastBet = PLAYER_BET.values.max()
		val currentBet = PLAYER_BET.getOrDefault(player, 0.0)
		val needAddMoney = lastBet - currentBet
		// Cost of committing now: the call difference plus the pending raise.
		val needChange = needAddMoney + RAISE_BALANCE
		
		// The smallest balance among active players caps the raise, so every active player could
		// still match it.
		val lowestPlayerBalance = DATA.filter { it.value["Active"] as Boolean }.map { economy.getBalance(it.key) }
			.min()
		if (type < 4) {
			val defaultBet = ConfigData.POKER_MIN_BET()
			var add = 0.0
			if (type == 1)
				add += defaultBet
			else if (type == 2)
				add = defaultBet * 5
			else if (type == 3) {
				add = defaultBet
				RAISE_BALANCE = 0.0
			}
			
			// Example with a minimum bet of 10: the highest bet is 20, the player's bet is 10 and
			// nothing is pending. A type 1 click needs a balance of at least 10+10=20 for the
			// player, and at least 20+0+10=30 for the poorest active player.
			val checkBalancePlayer = economy.getBalance(player) < needChange + add
			
			
			val checkBalanceOtherPlayer = lowestPlayerBalance < (lastBet + RAISE_BALANCE + add)
			
			// A refused step plays error sounds and leaves RAISE_BALANCE unchanged.
			if (checkBalancePlayer || checkBalanceOtherPlayer || TOTAL_RAISES == 8) {
				musicService.NOT_GAME_SLOT(player)
				musicService.CANT_TOUCH(player)
				return
			}
			
			musicService.BLACKJACK_HIT_BUTTON(player)
			
			RAISE_BALANCE += add
			INVENTORY[player]!!.setItem(
				22, createItemUtil.create(
					ConfigData.POKER_RAISE_BALANCE_MATERIAL(), "&6${RAISE_BALANCE}\$", emptyList(), false, ConfigData.POKER_RAISE_BALANCE_MODEL_DATA()
				)
			)
		} else if (type == 4) {
			// With nothing pending, or with the raise cap reached, committing acts as a call.
			if (RAISE_BALANCE == 0.0 || TOTAL_RAISES == 8) {
				call(player)
				return
			}
			for (pl in INVENTORY.keys) {
				musicService.RAISE(pl)
				sendActionBar(pl, ConfigData.POKER_PLAYER_RAISE_TITLE().replace("&", "§").replace("%player%", player.name))
			}
			
			// Continuing the example with 10 pending: the new bet is 20+10=30, the player pays
			// 10+10=20 and TOTAL_RAISES goes up by one.
			PLAYER_BET[player] = lastBet + RAISE_BALANCE
			economy.removeBalance(player, needChange)
			TOTAL_BET += needChange
			TOTAL_RAISES++
			for (inv in INVENTORY.values) {
				setChipsUpdatedBet(inv, lastBet + RAISE_BALANCE)
			}
			PLAYER_PRESSED = true
			editBossbar(player, null)
			INVENTORY[player]!!.setItem(22, null)
			changePlayerTimer()
		}
	}
	
	/**
	 * Stops the current turn timer, then after 40 ticks (2 seconds) moves to the next player. If
	 * that closes the betting round, checkReady has already started the board reveal; otherwise
	 * the buttons unlock and a new timer starts.
	 */
	private fun changePlayerTimer() {
		if (WAIT_STEP_ID != -1) {
			Bukkit.getScheduler().cancelTask(WAIT_STEP_ID)
			WAIT_STEP_ID = -1
			WAIT_STEP_TIME = 0
		}
		Bukkit.getScheduler().scheduleSyncDelayedTask(instance, {
			swapPlayer()
			if (checkReady()) return@scheduleSyncDelayedTask
			PLAYER_PRESSED = false
			timer10()
		}, 40L)
	}
	
	/**
	 * Called after a seated player leaves; with the table empty, clearData also resets the
	 * countdown state.
	 */
	private fun checkLeaveLastPlayer() {
		if (DATA.size == 0) {
			clearData()
		}
	}
	
	/**
	 * Starts the countdown only with at least two seated, no countdown running and nobody active,
	 * meaning no hand is in progress.
	 */
	private fun checkInit() {
		if (DATA.size > 1 && PRESTART_ID == -1 && WAIT_TIMER == 5) {
			val countActive = DATA.count { it.value["Active"] as Boolean }
			if (countActive == 0) {
				// Runs every 20 ticks, showing the numbers 5 down to 1 at slot 22. On the sixth
				// run WAIT_TIMER is 0, so the task cancels itself, everyone seated becomes active
				// and the deal begins.
				PRESTART_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(instance, {
					
					if (WAIT_TIMER == 0) {
						Bukkit.getScheduler().cancelTask(PRESTART_ID)
						PRESTART_ID = -1
						WAIT_TIMER = 5
						for (player in INVENTORY.keys) {
							val inventory = INVENTORY[player]!!
							inventory.setItem(22, null)
							INVENTORY[player] = inventory
							musicService.TIMER_START_RACES(player)
						}
						editActivePlayer(true)
						fillCards()
						givesCards()
						return@scheduleSyncRepeatingTask
					}
					
					for (player in INVENTORY.keys) {
						val inventory = INVENTORY[player]!!
						inventory.setItem(22, createItemUtil.create(ConfigData.POKER_WAIT_NUMBER_MATERIAL(WAIT_TIMER), " ", emptyList(), false, ConfigData.POKER_WAIT_NUMBER_MODEL_DATA(WAIT_TIMER)))
						INVENTORY[player] = inventory
						musicService.TIMER_START_RACES(player)
					}
					WAIT_TIMER--
					
				}, 0L, 20L)
			}
		}
	}
	
	/**
	 * Builds 52 cards, four suits each with 2 to 10 plus jack, queen, king and ace. Each card gets
	 * the NBT key "Card" with the value "suit/rank", and the deck is then shuffled.
	 */
	private fun fillCards() {
		for (i in 1..4) {
			
			val suit = when (i) {
				1 -> "clubs"
				2 -> "diamonds"
				3 -> "hearts"
				4 -> "spades"
				else -> ""
			}
			
			for (i in 2..10) {
				CARDS_LIST.add(
					nms.setNBTTag(
						createItemUtil.create(
							ConfigData.CARD_MATERIAL(suit, "$i"),
							ConfigData.CARD_NAME(suit).replace("%card name%", "$i"),
							emptyList(),
							false,
							ConfigData.CARD_MODEL_DATA(suit, "$i")
						), "Card", "$suit/$i"
					)
				)
			}
			for (i in listOf("jack", "queen", "king", "ace")) {
				CARDS_LIST.add(
					nms.setNBTTag(
						createItemUtil.create(
							ConfigData.CARD_MATERIAL(suit, i),
							ConfigData.CARD_NAME(suit).replace(
								"%card name%",
								ConfigData.CARD_PERSON_NAME(i)
							),
							emptyList(),
							false,
							ConfigData.CARD_MODEL_DATA(suit, i)
						), "Card", "$suit/$i"
					)
				)
			}
		}
		Collections.shuffle(CARDS_LIST)
	}
	
	/**
	 * Takes two cards off the top of the deck for each active player, then schedules their reveal
	 * one card every 10 ticks.
	 */
	private fun givesCards() {
		for (player in DATA.keys) {
			val map = DATA[player]!!.toMutableMap()
			if (!(map["Active"] as Boolean)) continue
			// This list is the same object as the one in the copied map, so adding to it also
			// fills the card list stored in DATA.
			val list = DATA[player]!!["Cards"] as MutableList<ItemStack>
			for (i in 0..1) {
				list.add(CARDS_LIST[0])
				CARDS_LIST.removeAt(0)
			}
			map["Cards"] = list
			DATA[player] = map
		}
		
		// each active player appears twice: one entry per dealt card
		val listPlayer = mutableListOf<Player>()
		
		val playersList = DATA.keys.filter { DATA[it]!!["Active"] as Boolean }
		listPlayer.addAll(playersList)
		listPlayer.addAll(playersList)
		
		for (num in listPlayer.indices) {
			Bukkit.getScheduler().scheduleSyncDelayedTask(instance, {
				// The first half of the doubled list shows card 0 and the second half shows card
				// 1. With three players there are six tasks at 0 to 50 ticks: checkId 0 to 2 show
				// card 0 and 3 to 5 show card 1.
				val indexStacks = if (listPlayer.size / 2 > checkId) 0 else 1
				
				if (listPlayer.size - 1 >= checkId && DATA.containsKey(listPlayer[checkId])) {
					val data = DATA[listPlayer[checkId]]!!
					val active = data["Active"] as Boolean
					if (active) {
						for (pl in INVENTORY.keys) {
							musicService.GIVE_CARDS(pl)
						}
						val slot = DATA[listPlayer[checkId]]!!["Slot"] as Int
						
						for ((player, inv) in INVENTORY) {
							if (player == listPlayer[checkId]) {
								// If slot+9 is empty, the first card goes there; otherwise the
								// card goes next to it. The owner's view shows the real card and
								// every other view a face-down item.
								var add = if (inv.getItem(slot + 9) == null) 9 else if (slot == 9 || slot == 36) 10 else 8
								val list = DATA[listPlayer[checkId]]!!["Cards"] as List<ItemStack>
								inv.setItem(slot + add, list[indexStacks])
							} else {
								var add = if (inv.getItem(slot + 9) == null) 9 else if (slot == 9 || slot == 36) 10 else 8
								inv.setItem(slot + add, createItemUtil.create(ConfigData.POKER_CLOSED_CARD_MATERIAL(), " ", emptyList(), false, ConfigData.POKER_CLOSED_CARD_MODEL_DATA()))
							}
						}
					}
				}
				
				checkId++
			}, 10L * num)
		}
		
		
		// Moves five cards from the shuffled deck into CARDS_5 for the board.
		for (i in 0..4) {
			CARDS_5.add(CARDS_LIST[i])
			CARDS_LIST.removeAt(i)
		}
		
		// Betting starts 20 ticks after the last dealing task, at 10 times the list size plus 20
		// ticks. With three players that is 80 ticks.
		Bukkit.getScheduler().scheduleSyncDelayedTask(instance, {
			timeForBet()
		}, 10L * listPlayer.size + 20)
		
	}
	
	/**
	 * Runs once per hand: once any bet exists, it returns at once.
	 */
	private fun timeForBet() {
		if (PLAYER_BET.size != 0) return
		val map = HashMap<Player, MutableMap<String, Any?>>()
		// DATA is rebuilt from a shuffled key list, which gives the HashMap a new set of
		// insertions for this hand; swapPlayer follows the resulting key order.
		val list = ArrayList<Player>(DATA.keys)
		Collections.shuffle(list)
		for (player in list) {
			map[player] = DATA[player]!!
		}
		DATA = map
		
		// The first active player pays one minimum bet as the opening bet and becomes both the
		// current and the first player, which sets where the betting round ends.
		val firstPlayer = getFirstActivePlayer()
		val bet = ConfigData.POKER_MIN_BET()
		economy.removeBalance(firstPlayer, bet)
		PLAYER_BET[firstPlayer] = bet
		TOTAL_BET += bet
		
		PLAYER_STEP = firstPlayer
		FIRST_PLAYER = firstPlayer
		
		for (player in INVENTORY.keys) {
			musicService.BET(player)
			sendActionBar(player, ConfigData.POKER_BET_TITLE().replace("&", "§").replace("%player%", PLAYER_STEP!!.name).replace("%total bet%", numberUtil.getNumberWithoutPoint(bet)))
		}
		
		
		for (inv in INVENTORY.values) {
			val slotPlayer = DATA[PLAYER_STEP!!]!!["Slot"] as Int
			
			val add = when (slotPlayer) {
				9, 36 -> slotPlayer + 1
				else -> slotPlayer - 1
			}
			
			inv.setItem(add, createItemUtil.create(ConfigData.POKER_PLAYERS_BET_MATERIAL(), ConfigData.POKER_PLAYERS_BET_TITLE(), ConfigData.POKER_PLAYERS_BET_LORE().map {
				it.replace("%bet%", numberUtil.getNumberWithoutPoint(bet)).replace("%game bet%", numberUtil.getNumberWithoutPoint(bet))
			}, false, ConfigData.POKER_PLAYERS_BET_MODEL_DATA()))
			inv.setItem(40, createItemUtil.create(ConfigData.POKER_GAME_BET_MATERIAL(), ConfigData.POKER_GAME_BET_TITLE(), ConfigData.POKER_GAME_BET_LORE().map {
				it.replace("%current bet%", numberUtil.getNumberWithoutPoint(bet)).replace("%full bet%", numberUtil.getNumberWithoutPoint(bet))
			}, false, ConfigData.POKER_GAME_BET_MODEL_DATA()))
		}
		
		// After 30 ticks the turn passes to the next player and the timeout starts.
		Bukkit.getScheduler().scheduleSyncDelayedTask(instance, {
			swapPlayer()
			PLAYER_PRESSED = false
			timer10()
			
		}, 30L)
	}
	
	/**
	 * Ticks once a second for PLAYER_STEP. From the 18th second a warning sound plays each second,
	 * and at 20 the task stops and the player is folded.
	 */
	private fun timer10() {
		WAIT_STEP_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(instance, {
			WAIT_STEP_TIME++
			if (WAIT_STEP_TIME > 17) {
				musicService.TIMER_PRE_START(PLAYER_STEP!!)
			}
			if (WAIT_STEP_TIME >= 20) {
				Bukkit.getScheduler().cancelTask(WAIT_STEP_ID)
				WAIT_STEP_ID = -1
				WAIT_STEP_TIME = 0
				fold(PLAYER_STEP!!)
				// fold already hands the turn on unless the hand ended; this extra step runs only
				// when the timed-out player is no longer in DATA.
				if (!DATA.containsKey(PLAYER_STEP!!) && !checkEndOfGame(false)) {
					swapPlayer()
					if (checkReady()) return@scheduleSyncRepeatingTask
				}
				
			}
		}, 0L, 20L)
	}
	
	/**
	 * Clears any pending raise and its display, then moves PLAYER_STEP to the next key in DATA
	 * order. It wraps to the first key after the last, or when the current player is gone, and
	 * skips inactive players by calling itself again.
	 */
	private fun swapPlayer() {
		RAISE_BALANCE = 0.0
		for (inv in INVENTORY.values) {
			inv.setItem(22, null)
		}
		
		val list = ArrayList<Player>(DATA.keys)
		
		if (list.size == 0)
			return
		
		PLAYER_STEP = if (list.contains(PLAYER_STEP) && (list.indexOf(PLAYER_STEP) + 1) != list.size) {
			list[(list.indexOf(PLAYER_STEP!!) + 1)]
		} else {
			list[0]
		}
		
		val active = DATA[PLAYER_STEP!!]!!["Active"] as Boolean
		if (!active) {
			swapPlayer()
			return
		}
		
		for (player in INVENTORY.keys) {
			musicService.TIMER_PRE_START(player)
			sendActionBar(
				player, (if (player == PLAYER_STEP) ConfigData.POKER_NEXT_TURN_TITLE_FOR_ACTIVE_TITLE() else ConfigData.POKER_NEXT_TURN_TITLE_FOR_ALL_TITLE()).replace("&", "§")
					.replace("%player%", PLAYER_STEP!!.name)
			)
		}
		
	}
	
	/**
	 * Returns the first active player in DATA key order, checking up to four entries, which
	 * matches the four seats; if none of those is active it returns the first key.
	 */
	private fun getFirstActivePlayer(): Player {
		val list = ArrayList<Player>(DATA.keys)
		var player = list[0]
		for (i in 0..3) {
			val activePlayer = (DATA[list[i]]!!["Active"] as Boolean)
			if (activePlayer) {
				player = list[i]
				break
			}
		}
		return player
	}
	
	/**
	 * Called right after the turn moves. The betting round closes only when the turn is back at
	 * FIRST_PLAYER and every remaining bet is equal; true means the board reveal has been started.
	 */
	private fun checkReady(): Boolean {
		// If the first player has folded, the turn jumps to the first active player and the check
		// runs again.
		if (FIRST_PLAYER == PLAYER_STEP) {
			val activePlayer = DATA[PLAYER_STEP!!]!!["Active"] as Boolean
			if (!activePlayer) {
				PLAYER_STEP = getFirstActivePlayer()
				checkReady()
				return false
			}
		}
		
		
		if (FIRST_PLAYER == PLAYER_STEP) {
			val activePlayer = DATA[PLAYER_STEP!!]!!["Active"] as Boolean
			if (activePlayer) {
				// Every remaining bet is the same. For example, {A: 20, B: 20} gives one distinct
				// value and the round closes; {A: 20, B: 30} gives two values and does not.
				if (PLAYER_BET.values.distinct().size == 1) {
					PLAYER_PRESSED = true
					for (player in DATA.keys) {
						editBossbar(player, null)
					}
					setCardToBoardMech()
					return true
				}
			}
		}
		return false
	}
	
	/**
	 * Each view's board decides the next stage: an empty slot 29 reveals the first three cards, an
	 * empty 32 the fourth, an empty 33 the fifth, and a full board goes to the showdown.
	 */
	private fun setCardToBoardMech() {
		for (player in DATA.keys) {
			editBossbar(player, null)
		}
		
		for ((player, inv) in INVENTORY) {
			if (inv.getItem(29) == null) {
				setCardMech(player, inv, 0, 3)
				continue
			}
			if (inv.getItem(32) == null) {
				setCardMech(player, inv, 3, 4)
				continue
			}
			if (inv.getItem(33) == null) {
				setCardMech(player, inv, 4, 5)
				continue
			}
			if (inv.getItem(29) != null && inv.getItem(33) != null) {
				checkEndOfGame(true)
			}
		}
	}
	
	/**
	 * Places board cards start to end-1 into slots 29+num, one every 10 ticks. For example, start
	 * 3 and end 4 puts CARDS_5[3] into slot 32 after 10 ticks.
	 */
	private fun setCardMech(player: Player, inv: Inventory, start: Int, end: Int) {
		// Only the view of the first INVENTORY key starts the next turn after its last card, so
		// the turn advances once and not once per viewer.
		val leader = player == INVENTORY.keys.first()
		for (num in start until end) {
			Bukkit.getScheduler().scheduleSyncDelayedTask(instance, {
				inv.setItem(29 + num, CARDS_5[num])
				musicService.GIVE_CARDS(player)
				if (num + 1 == end && leader) {
					swapPlayer()
					PLAYER_PRESSED = false
					timer10()
				}
			}, 10L * (num + 1 - start))
		}
	}
	
	/**
	 * Redraws, in one view, the chip item beside each active seat (that player's bet and the
	 * highest bet) and the pot item at slot 40 (lastBet and TOTAL_BET).
	 */
	private fun setChipsUpdatedBet(inv: Inventory, lastBet: Double) {
		for (player in DATA.keys) {
			val slot = DATA[player]!!["Slot"] as Int
			
			val add = when (slot) {
				9, 36 -> slot + 1
				else -> slot - 1
			}
			
			val maxBet = PLAYER_BET.values.max()
			val active = (DATA[player]!!["Active"] as Boolean)
			if (active) {
				val currentBet = PLAYER_BET.getOrDefault(player, 0.0)
				inv.setItem(add, createItemUtil.create(ConfigData.POKER_PLAYERS_BET_MATERIAL(), ConfigData.POKER_PLAYERS_BET_TITLE(), ConfigData.POKER_PLAYERS_BET_LORE().map {
					it.replace("%bet%", numberUtil.getNumberWithoutPoint(currentBet)).replace("%game bet%", numberUtil.getNumberWithoutPoint(maxBet))
				}, true, ConfigData.POKER_PLAYERS_BET_MODEL_DATA()))
				inv.setItem(40, createItemUtil.create(ConfigData.POKER_GAME_BET_MATERIAL(), ConfigData.POKER_GAME_BET_TITLE(), ConfigData.POKER_GAME_BET_LORE().map {
					it.replace("%current bet%", numberUtil.getNumberWithoutPoint(lastBet)).replace("%full bet%", numberUtil.getNumberWithoutPoint(TOTAL_BET))
				}, false, ConfigData.POKER_GAME_BET_MODEL_DATA()))
			}
		}
	}
	
	/**
	 * Returns true when the hand is over. With fewer than two active players, the last one wins by
	 * default, or the table resets if none are left. With full set, all active hands are compared
	 * against the board.
	 */
	private fun checkEndOfGame(full: Boolean): Boolean {
		
		val players = DATA.filter { it.value["Active"] as Boolean }.map { it.key }
		
		
		if (players.size < 2) {
			if (players.isEmpty()) {
				clearData()
				return true
			}
			val player = players[0]
			givePrize(player, -1)
			return true
		}
		
		if (full) {
			var combination: IntArray? = null
			var winner: Player? = null
			for (playerForEach in players) {
				val priority = pokerCombinations.getPriority(DATA[playerForEach]!!["Cards"] as List<ItemStack>, CARDS_5)
				if (winner == null) {
					winner = playerForEach
					combination = priority
					continue
				}
				if (winner == playerForEach) {
					continue
				}
				// A smaller first element of the priority array is treated as the stronger hand
				// and replaces the current winner.
				if (combination!![0] > priority[0]) {
					winner = playerForEach
					combination = priority
					continue
				}
				// With equal first elements, a larger second element wins. If both are equal,
				// checkWinIfEquals compares the two sets of hole cards.
				if (combination[0] == priority[0]) {
					if (combination[1] < priority[1]) {
						winner = playerForEach
						combination = priority
						continue
					}
					
					if (combination[1] == priority[1]) {
						val stacksPlayer = DATA[playerForEach]!!["Cards"] as List<ItemStack>
						val stacksPlayer2 = DATA[winner]!!["Cards"] as List<ItemStack>
						if (pokerCombinations.checkWinIfEquals(stacksPlayer, stacksPlayer2)) {
							winner = playerForEach
							combination = priority
						}
					}
				}
			}
			// Pays the winner with the winning first element as the title key; in the default-win
			// branch -1 selects POKER_WIN_DEFAULT_TITLE instead.
			givePrize(winner!!, combination!![0])
			return true
		}
		return false
	}
	
	/**
	 * Pays the whole pot at once and announces the win; after 40 ticks the winner message follows,
	 * and after 80 ticks the table resets.
	 */
	private fun givePrize(player: Player, type: Int) {
		for (pl in INVENTORY.keys) {
			sendActionBar(pl, (if (type == -1) ConfigData.POKER_WIN_DEFAULT_TITLE() else ConfigData.POKER_WIN_TITLE(type)).replace("&", "§").replace("%player%", player.name))
		}
		
		economy.addBalance(player, TOTAL_BET)
		TOTAL_BET = 0.0
		
		Bukkit.getScheduler().scheduleSyncDelayedTask(instance, {
			for (pl in INVENTORY.keys) {
				sendActionBar(pl, ConfigData.POKER_WINNER_TITLE().replace("&", "§").replace("%player%", player.name))
			}
		}, 40)
		
		Bukkit.getScheduler().scheduleSyncDelayedTask(instance, {
			clearData()
		}, 80)
	}
	
	/**
	 * Ends a hand while keeping everyone seated. It clears the board, hole card, chip, countdown
	 * and pot slots, cancels both scheduled tasks, marks everyone inactive and redraws each seat
	 * head with the current balance.
	 */
	private fun clearData() {
		for (inv in INVENTORY.values) {
			// Chip slots 10, 16, 37 and 43, the hole card slots, board slots 29 to 33, countdown
			// slot 22 and pot slot 40.
			for (slot in listOf(10, 16, 37, 43, 18, 19, 25, 26, 45, 46, 52, 53, 29, 30, 31, 32, 33, 22, 40)) {
				inv.setItem(slot, null)
			}
		}
		
		for (player in DATA.keys) {
			editBossbar(player, null)
			val map = DATA[player]!!.toMutableMap()
			map["Cards"] = mutableListOf<ItemStack>()
			DATA[player] = map
		}
		editActivePlayer(false)
		
		CARDS_5.clear()
		RAISE_BALANCE = 0.0
		
		if (PRESTART_ID != -1) {
			Bukkit.getScheduler().cancelTask(PRESTART_ID)
			PRESTART_ID = -1
			WAIT_TIMER = 5
		}
		
		CARDS_LIST.clear()
		
		if (WAIT_STEP_ID != -1) {
			Bukkit.getScheduler().cancelTask(WAIT_STEP_ID)
			WAIT_STEP_ID = -1
			WAIT_STEP_TIME = 5
		}
		
		for ((player, data) in DATA) {
			for (inv in INVENTORY.values) {
				val slot = data["Slot"] as Int
				inv.setItem(
					slot, createItemUtil.headOfPlayerOnServer(
						player, ConfigData.POKER_PLAYER_NAME_TITLE().replace("%player%", player.name), ConfigData.POKER_PLAYER_NAME_LORE().map {
							it.replace("%balance%", numberUtil.getNumberWithoutPoint(economy.getBalance(player)))
						}
					)
				)
				
			}
		}
		PLAYER_BET.clear()
		
		TOTAL_RAISES = 0
		FIRST_PLAYER = null
		PLAYER_STEP = null
		PLAYER_PRESSED = true
		checkId = 0
		
		TOTAL_BET = 0.0
		
		// With two or more players still seated, this starts the countdown for the next hand
		// straight away.
		checkInit()
	}
	
}
