/*
 * Runs a roulette table in a 45-slot chest view, where a bet chip is carried around a 16-slot ring
 * of cells and the cell it lands on decides the payout. Pulling the lever moves the bet onto the
 * ring and starts a chain of scheduler timers that advance the chip, each stage slower than the
 * last, until a step count chosen in advance is reached. Per-player maps hold the chosen mode, the
 * live task id and the current ring step. Closing the view clears all three and cancels any timer.
 * A settled spin goes to victory or lose, and the board resets two seconds later.
 */
package org.dorrenor.vegas.gamemodes

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.controlls.TableBlockListener
import org.dorrenor.vegas.economy.CasinoBusiness
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil
import kotlin.math.floor

/**
 * Registers itself for inventory events on construction, so this one instance handles clicks and
 * closes in every view that carries its title.
 */
class Roulette : Listener, IGameMode {
    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val casinoBusiness = CasinoBusiness()
    private val victoryUtil = VictoryUtil()

    /**
     * Resolves to the class name and is the key for the title, lever, bet-slot and item lookups.
     */
    private val GAME = javaClass.simpleName
    private val MODES: List<String> = listOf("easy", "medium", "hard")
    /**
     * Holds the last mode chosen by any player and is shared across players. It is read only as a
     * fallback when a player has no entry in PLAYER_MODES.
     */
    private var MODE: String = "easy"
    /**
     * Holds the scheduler id of the timer now moving each player's chip. Each slowdown stage
     * overwrites it, so removeId cancels whichever stage is live.
     */
    private val IDS: HashMap<Player, Int> = HashMap()
    private val PLAYER_MODES: HashMap<Player, String> = HashMap()
    /**
     * Counts the steps the chip has taken in the current spin, starting at 0. Having an entry here
     * also marks a spin as running.
     */
    private val POS_INTERVAL: HashMap<Player, Int> = HashMap()
    /**
     * Index 0 is slot 2, where the bet lands when the lever is pulled. Indices 4, 8 and 12 are
     * slots 18, 38 and 22, which sit beside the bonus items at 19, 29 and 21. The step count
     * modulo 16 picks the index.
     */
    private val blocks: List<Int> = listOf(2, 1, 0, 9, 18, 27, 36, 37, 38, 39, 40, 31, 22, 13, 4, 3)

    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    /**
     * Cancels the player's running timer and forgets its id. Does nothing when the player has no
     * timer.
     */
    private fun removeId(player: Player) {
        if (IDS.containsKey(player)) {
            Bukkit.getScheduler().cancelTask(IDS[player]!!)
            IDS.remove(player)
        }
    }

    /**
     * Builds a fresh board and resets this player's mode, and the shared MODE, to easy.
     */
    override fun openInventory(player: Player) {
        val inventory: Inventory =
            Bukkit.createInventory(null, 45, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))

        inventoryUtil.setEmptySlots(inventory, ConfigData.ROULETTE_EMPTY_SLOTS())
        setConcrete(inventory, 1)
        setChangeModeButtons(player, inventory, "easy", false)

        for (number in ConfigData.LEVER_SLOTS(GAME)) {
            inventory.setItem(number, customItems.LEVER_INACTIVE(GAME))
        }
        inventory.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))
        // Each label takes its bonus index from the slot's position in 19, 29, 21 plus one, not
        // from the loop order. So slot 19 shows drop 1, 29 shows drop 2 and 21 shows drop 3,
        // matching the index checkEnd uses for the adjacent ring cells.
        for (slot in listOf(21, 19, 29)) {
            inventory.setItem(
                slot, createItemUtil.create(
                    ConfigData.ROULETTE_BONUS_MATERIAL(),
                    ConfigData.ROULETTE_BONUS_NAME().replace(
                        "%number%",
                        numberUtil.getNumberWithoutPoint(
                            ConfigData.ROULETTE_BONUS_DROP(
                                listOf(
                                    19,
                                    29,
                                    21
                                ).indexOf(slot) + 1
                            )
                        )
                    ), listOf(),
                    false, ConfigData.ROULETTE_BONUS_MODEL_DATA(), false
                )
            )
        }

        player.openInventory(inventory)
    }

    /**
     * Fills all 16 ring slots with two alternating cell items. Type 1 puts cell 2 on the first
     * group and cell 1 on the second; any other type swaps them. Overwriting the ring also erases
     * the chip from its previous cell.
     */
    private fun setConcrete(inv: Inventory, type: Int) {
        val stack = createItemUtil.create(
            ConfigData.ROULETTE_CELL(1), " ", listOf(), false,
            ConfigData.ROULETTE_CELL_MODEL_DATA(1), true
        )
        val stack1 = createItemUtil.create(
            ConfigData.ROULETTE_CELL(2), " ", listOf(), false,
            ConfigData.ROULETTE_CELL_MODEL_DATA(2), true
        )

        for (slot in listOf(0, 2, 4, 18, 22, 36, 38, 40)) {
            inv.setItem(slot, if (type == 1) stack1 else stack)
        }
        for (slot in listOf(1, 3, 9, 13, 27, 31, 37, 39)) {
            inv.setItem(slot, if (type == 1) stack else stack1)
        }
    }

    /**
     * Sets both the shared MODE and this player's mode, then redraws every mode button, giving
     * only the selected one its active material, activated lore line and active model data.
     */
    private fun setChangeModeButtons(player: Player, inv: Inventory, mode: String, playSound: Boolean) {
        MODE = mode
        PLAYER_MODES[player] = mode
        for (s in MODES) {
            inv.setItem(
                ConfigData.ROULETTE_MODE_SLOT(s), createItemUtil.create(
                    if (mode == s) ConfigData.ROULETTE_MODE_MATERIAL_ACTIVE(s)
                    else ConfigData.ROULETTE_MODE_MATERIAL(s),
                    ConfigData.ROULETTE_MODE_NAME(s),
                    if (mode == s) listOf(ConfigData.ROULETTE_MODE_ACTIVATED()).plus(ConfigData.ROULETTE_MODE_LORE(s))
                    else ConfigData.ROULETTE_MODE_LORE(s),
                    mode == s,
                    if (mode == s) ConfigData.ROULETTE_MODE_MODEL_DATA_ACTIVE(s)
                    else ConfigData.ROULETTE_MODE_MODEL_DATA(s),
                    false
                )
            )
        }
        if (playSound) musicService.CHANGE_MODE(player)
    }

    /**
     * Restores the ring, levers and empty bet slot after 40 ticks, which is two seconds at 20
     * ticks per second, so the result stays visible until then.
     */
    private fun refreshInventory(inv: Inventory) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            setConcrete(inv, 1)
            for (number in ConfigData.LEVER_SLOTS(GAME)) {
                inv.setItem(number, customItems.LEVER_INACTIVE(GAME))
            }
            inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))
        }, 40L)
    }

    /**
     * The refund applies only when no spin is running, because once the lever is pulled the bet
     * has already left the bet slot. The cleanup that follows cancels a spin in progress, so that
     * spin never reaches checkEnd.
     */
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), 0, 5)) {
            val player = e.player as Player
            val inventory = e.view.topInventory
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && !IDS.containsKey(player) && !POS_INTERVAL.containsKey(player)) {
                if (chipUtil.isChip(inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)) {
                    inventoryUtil.getItemToInventory(player, inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)
                }
            }
            POS_INTERVAL.remove(player)
            removeId(player)
            PLAYER_MODES.remove(player)
        }
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 5)) {
            val player = e.whoClicked as Player
            val inventory = e.view.topInventory
            val cursor: ItemStack? = e.cursor
            val rawSlot = e.rawSlot

            // If the table owner lacks funds, the click is blocked before any mode, bet or lever
            // handling.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.isCancelled = true; return
            }

            // A rolling lever means a spin is running, so mode buttons stay locked until
            // refreshInventory puts back the inactive lever.
            if (!inventory.contains(customItems.LEVER_ROLLING(GAME))) {
                for (s2 in MODES) {
                    if (rawSlot == ConfigData.ROULETTE_MODE_SLOT(s2)) {
                        setChangeModeButtons(player, inventory, s2, true)
                    }
                }
            }

            if (e.isLeftClick) {
                if (inventoryUtil.isPlaceNewBet(player, inventory, rawSlot, cursor, GAME)) {
                    setConcrete(inventory, 1)
                    inventoryUtil.setNewBet(player, inventory, cursor!!, GAME)
                    e.isCancelled
                }
            }

            val item: ItemStack? = inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))
            if (e.isRightClick && item != null) {
                if (inventoryUtil.isRefundNewBet(player, inventory, rawSlot, GAME)) {
                    inventoryUtil.resetBet(player, e, item, GAME)
                    e.isCancelled
                }
            }

            // The lever starts a spin only while an active lever is present. The bet is moved to
            // slot 2, ring index 0, as the start point, and the rolling lever then blocks further
            // mode changes.
            if (item != null) {
                if (ConfigData.LEVER_SLOTS(GAME).contains(rawSlot)) {
                    if (inventory.contains(customItems.LEVER_ACTIVE(GAME))) {
                        inventory.setItem(2, item)
                        inventory.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))
                        for (number in ConfigData.LEVER_SLOTS(GAME)) {
                            inventory.setItem(number, customItems.LEVER_ROLLING(GAME))
                        }
                        musicService.ACTIVATE(player)
                        start(player, item, inventory)
                        e.isCancelled = true
                    }
                }
            }

            // Every click inside the table view ends cancelled, so items move only through the bet
            // and refund helpers above.
            e.isCancelled = true
        }
    }

    /**
     * Chooses how many steps the chip travels, which fixes the landing index as steps mod 16.
     */
    private fun start(player: Player, item: ItemStack, inv: Inventory) {
        POS_INTERVAL[player] = 0
        // The outcome is decided here, in advance. A win roll always gets exactly 64 steps, which
        // is four full laps ending on index 0.
        val chance = numberUtil.getChancePercent(ConfigData.ROULETTE_MODE_CHANCE(PLAYER_MODES[player] ?: MODE))
        var steps: Int = 64 + (if (chance) {
            0
        } else {
            numberUtil.random(-6, 15)
        })
        // A loss must not stop on index 0, so a multiple of 16 is pushed one step further: 64
        // becomes 65, which is index 1 and a plain loss. Other loss counts can still land on 4, 8
        // or 12 and pay a bonus; for example, 72 gives index 8 and bonus drop 2.
        if (!chance && steps % 16 == 0) steps++

        // The chip slows down in stages: each stage replaces the timer with one of a longer period
        val id = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            // Only this first stage checks that the player is online and that the spin still
            // exists. It never calls checkEnd, so no spin is settled within its 10 steps.
            if (player.isOnline && POS_INTERVAL[player] != null) {
                runMoveTimer(player, item, inv)
                // The timer period is 2 ticks up to step 10, 3 ticks up to step 30, 4 ticks up to
                // step 60, then 5 ticks until the end. Each switch cancels the current timer
                // before the next id is stored in IDS.
                if (POS_INTERVAL[player] == 10) {
                    removeId(player)
                    val id1 = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                        runMoveTimer(player, item, inv)
                        checkEnd(player, inv, steps, item, chance)
                        if (POS_INTERVAL[player] == 30) {
                            removeId(player)
                            val id2 = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                                runMoveTimer(player, item, inv)
                                checkEnd(player, inv, steps, item, chance)
                                // When steps is exactly 60, checkEnd has just settled the spin on
                                // this tick, so no 5-tick stage is started.
                                if (POS_INTERVAL[player] == 60 && steps != 60) {
                                    removeId(player)
                                    val id3 = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                                        runMoveTimer(player, item, inv)
                                        checkEnd(player, inv, steps, item, chance)
                                    }, 4L, 5L)
                                    IDS[player] = id3
                                }
                            }, 3L, 4L)
                            IDS[player] = id2
                        }
                    }, 2L, 3L)
                    IDS[player] = id1
                }
            } else removeId(player)
        }, 20L, 2L)
        IDS[player] = id
    }

    /**
     * Increments the player's step counter, plays the step sound and redraws the chip. It expects
     * POS_INTERVAL to hold an entry for the player.
     */
    private fun runMoveTimer(player: Player, item: ItemStack, inv: Inventory) {
        POS_INTERVAL[player] = POS_INTERVAL[player]!! + 1
        musicService.STEP(player)
        moveChip(inv, item, POS_INTERVAL[player]!!)
    }

    /**
     * Alternating the cell pattern by step parity makes the ring flash as the chip moves.
     */
    private fun moveChip(inv: Inventory, item: ItemStack, pos: Int) {
        setConcrete(inv, if (pos % 2 == 0) 1 else 2)
        // Equals pos mod 16 for non-negative pos; for example, pos 17 gives 17 - 16 = 1, which is
        // slot 1.
        val i = pos - floor(pos.toDouble() / 16).toInt() * 16
        inv.setItem(blocks[i], item)
    }

    /**
     * Settles the spin once the step count reaches the target. Index 0 pays the mode's drop
     * coefficient, but only on a win roll. Indices 4, 8 and 12 pay bonus drops 1, 2 and 3, but
     * only on a loss roll. Any other index loses.
     */
    private fun checkEnd(player: Player, inv: Inventory, steps: Int, item: ItemStack, chance: Boolean) {
        if (POS_INTERVAL[player]!! >= steps) {
            val i = POS_INTERVAL[player]!! - floor(POS_INTERVAL[player]!!.toDouble() / 16).toInt() * 16
            if (chance && i == 0) {
                victoryUtil.victory(player, item, ConfigData.ROULETTE_MODE_DROP_COEFFICIENT(PLAYER_MODES[player] ?: MODE), true, false)
            } else if (!chance && (i == 4 || i == 8 || i == 12)) {
                victoryUtil.victory(player, item, ConfigData.ROULETTE_BONUS_DROP(i / 4), false, false)
            } else {
                victoryUtil.lose(player, item)
            }
            // Removing the step entry lets the close handler treat the table as idle again. The
            // delayed reset then brings back the inactive lever, which unlocks the mode buttons.
            removeId(player)
            POS_INTERVAL.remove(player)
            refreshInventory(inv)
        }
    }
}
