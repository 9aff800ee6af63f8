/*
 * Runs a chip roulette in a 45-slot chest menu: the player places a chip as a bet, pulls a lever,
 * and the chip steps around a ring of 16 cells until a step count chosen at the start is reached.
 * clickInventory handles mode choice, betting, refunds and the lever. start chains scheduler tasks
 * that call runMoveTimer and checkEnd at slower and slower speeds. checkEnd pays out or takes the
 * bet, and refreshInventory then resets the board. Per-player state lives in three maps keyed by
 * Player (mode, step count and current task id), which closeInventory and reload clear.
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
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil
import kotlin.math.floor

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
    private val invHandler: IInvHandler = Vegas.multiversionService.invHandler

    /**
     * The simple class name, passed as the game key to every ConfigData, CustomItems and
     * InventoryUtil lookup.
     */
    private val GAME = javaClass.simpleName
    private val MODES = listOf("easy", "medium", "hard")
    /**
     * One value shared by all players; it holds the mode last chosen by anyone and is only a
     * fallback when PLAYER_MODES has no entry.
     */
    private var MODE = "easy"
    private val PLAYER_MODES = HashMap<Player, String>()
    /**
     * Id of the scheduler task now driving a player's spin; closeInventory treats a present key as
     * a spin in progress.
     */
    private val IDS = HashMap<Player, Int>()
    /**
     * Number of steps the chip has taken in the current spin; its value modulo 16 indexes blocks.
     */
    private val POS_INTERVAL = HashMap<Player, Int>()
    // slots of the 16 cells, in the order the chip moves around the board
    private val blocks = listOf(2, 1, 0, 9, 18, 27, 36, 37, 38, 39, 40, 31, 22, 13, 4, 3)

    /**
     * Building an instance registers it as a listener, so each extra instance would handle every
     * click and close again.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        reload()
    }

    /**
     * Cancels the stored task before dropping the id, so a stage that calls this stops itself and
     * any other stage still running for the player.
     */
    private fun removeId(player: Player) {
        if (IDS.containsKey(player)) {
            Bukkit.getScheduler().cancelTask(IDS[player]!!)
            IDS.remove(player)
        }
    }

    override fun openInventory(player: Player) {
        val inventory = Bukkit.createInventory(
            null, 45, colorUtil.colorText(ConfigData.GAME_TITLE(GAME))
        )

        inventoryUtil.setEmptySlots(inventory, ConfigData.ROULETTE_EMPTY_SLOTS())

        setConcrete(inventory, 1)

        // Every opening resets the player to easy, overwriting both their earlier choice and the
        // shared MODE.
        setChangeModeButtons(player, inventory, "easy", false)

        for (slot in ConfigData.LEVER_SLOTS(GAME)) {
            inventory.setItem(slot, customItems.LEVER_INACTIVE(GAME))
        }

        inventory.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))

        // Each label's number is looked up by its position in the second list: slot 19 shows bonus
        // 1, 29 shows bonus 2 and 21 shows bonus 3. These sit beside cells 18, 38 and 22, which
        // are blocks[4], blocks[8] and blocks[12].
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
                    ),
                    emptyList(), false,
                    ConfigData.ROULETTE_BONUS_MODEL_DATA(), false
                )
            )
        }

        player.openInventory(inventory)
    }

    /**
     * Repaints all 16 ring cells with two alternating materials; type 1 and type 2 swap which
     * group gets which, so alternating the type makes the ring blink.
     */
    private fun setConcrete(inv: Inventory, type: Int) {
        val stack = createItemUtil.create(
            ConfigData.ROULETTE_CELL(1), " ", emptyList(), false, ConfigData.ROULETTE_CELL_MODEL_DATA(1), true
        )
        val stack1 = createItemUtil.create(
            ConfigData.ROULETTE_CELL(2), " ", emptyList(), false, ConfigData.ROULETTE_CELL_MODEL_DATA(2), true
        )
        for (slot in listOf(0, 2, 4, 18, 22, 36, 38, 40)) {
            inv.setItem(slot, if (type == 1) stack1 else stack)
        }
        for (slot in listOf(1, 3, 9, 13, 27, 31, 37, 39)) {
            inv.setItem(slot, if (type == 1) stack else stack1)
        }
    }

    /**
     * Writes both the per-player mode and the shared MODE, then redraws all three buttons so only
     * the chosen one uses its active material, model data and the activated lore line.
     */
    private fun setChangeModeButtons(player: Player, inv: Inventory, mode: String, playSound: Boolean) {
        MODE = mode
        PLAYER_MODES[player] = mode
        for (s in MODES) {
            inv.setItem(
                ConfigData.ROULETTE_MODE_SLOT(s), createItemUtil.create(
                    if (mode == s) ConfigData.ROULETTE_MODE_MATERIAL_ACTIVE(s) else ConfigData.ROULETTE_MODE_MATERIAL(s),
                    ConfigData.ROULETTE_MODE_NAME(s),
                    if (mode == s) listOf(ConfigData.ROULETTE_MODE_ACTIVATED()) + ConfigData.ROULETTE_MODE_LORE(s)
                    else ConfigData.ROULETTE_MODE_LORE(s), mode == s,
                    if (mode == s) ConfigData.ROULETTE_MODE_MODEL_DATA_ACTIVE(s) else ConfigData.ROULETTE_MODE_MODEL_DATA(
                        s
                    ), false
                )
            )
        }
        if (playSound) {
            musicService.CHANGE_MODE(player)
        }
    }

    /**
     * Waits 40 ticks (two seconds at the normal 20 ticks per second) so the final chip position
     * stays visible, then repaints the ring, which also erases the chip, and restores the levers
     * and bet slot.
     */
    private fun refreshInventory(inv: Inventory) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            setConcrete(inv, 1)
            for (slot in ConfigData.LEVER_SLOTS(GAME)) {
                inv.setItem(slot, customItems.LEVER_INACTIVE(GAME))
            }
            inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))
        }, 40L)
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), 0, 5)) {
            val player = e.player as Player
            val topInventory = invHandler.getTopInventory(e)

            // return chip, if inventory is closed
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED()) {
                // Refunds only when no spin task is stored, because a running spin has already
                // moved the chip from the bet slot onto the board.
                if (!IDS.containsKey(player) && topInventory != null) {
                    val item = topInventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))
                    if (chipUtil.isChip(item!!)) {
                        inventoryUtil.getItemToInventory(player, item)
                    }
                }
            }
            // Clearing POS_INTERVAL also makes the first-stage task stop itself on its next run.
            POS_INTERVAL.remove(player)
            PLAYER_MODES.remove(player)
            removeId(player)
        }
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 5)) {
            val player = e.whoClicked as Player
            val topInventory = invHandler.getTopInventory(e)
            val cursor = e.cursor
            val rawSlot = e.rawSlot

            // check owner money
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.isCancelled = true
                return
            }

            // choose mode
            if (!topInventory.contains(customItems.LEVER_ROLLING(GAME))) {
                for (s in MODES) {
                    if (rawSlot == ConfigData.ROULETTE_MODE_SLOT(s)) {
                        setChangeModeButtons(player, topInventory, s, true)
                    }
                }
            }

            // place bet
            if (e.isLeftClick) {
                if (inventoryUtil.isPlaceNewBet(player, topInventory, rawSlot, cursor, GAME)) {
                    // Repaints the ring first, so a chip image left from the previous spin is gone
                    // before the new bet.
                    setConcrete(topInventory, 1)
                    inventoryUtil.setNewBet(player, topInventory, cursor!!, GAME)
                    e.isCancelled
                }
            }

            // remove bet
            val item = topInventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))
            if (e.isRightClick && item != null) {
                if (inventoryUtil.isRefundNewBet(player, topInventory, rawSlot, GAME)) {
                    inventoryUtil.resetBet(player, e, item, GAME)
                    e.isCancelled
                }
            }

            if (item != null) {
                // activate spin
                if (ConfigData.LEVER_SLOTS(GAME).any { it == rawSlot }) {
                    if (topInventory.contains(customItems.LEVER_ACTIVE(GAME))) {
                        // Slot 2 is blocks[0], so the chip starts at the cell index 0 refers to,
                        // and the bet slot goes back to its placeholder.
                        topInventory.setItem(2, item)
                        topInventory.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))

                        for (slot in ConfigData.LEVER_SLOTS(GAME)) {
                            topInventory.setItem(slot, customItems.LEVER_ROLLING(GAME))
                        }

                        musicService.ACTIVATE(player)
                        start(player, item, topInventory)

                        e.isCancelled = true
                    }
                }
            }
            // Every click in this menu ends cancelled, whichever branches ran above.
            e.isCancelled = true
        }
    }

    private fun start(player: Player, item: ItemStack, inv: Inventory) {
        POS_INTERVAL[player] = 0

        val mode = PLAYER_MODES[player] ?: MODE
        PLAYER_MODES[player] = mode
        val chancePercent = numberUtil.getChancePercent(ConfigData.ROULETTE_MODE_CHANCE(mode))
        // A won chance check fixes 64 steps, and 64 modulo 16 is 0, the jackpot cell. Otherwise
        // the count is spread around 64: for example, random returning 5 gives 69, which stops at
        // index 5.
        var steps = if (chancePercent) 64 else 64 + numberUtil.random(-6, 15)

        // Only a multiple of 16 lands on index 0, so a lost check that hits one (64 + 0 = 64)
        // moves on to 65.
        if (!chancePercent && steps % 16 == 0) {
            steps += 1 // don't stop on the jackpot cell without a jackpot win
        }

        var taskId = -1
        // The spin slows down in stages: a move every 2 ticks until step 10, then every 3 until
        // step 30, every 4 until step 60, and every 5 after that. Each stage cancels its
        // predecessor through removeId and stores its own id in IDS.
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            // Only the first stage checks this, and it stops when the player leaves or when
            // closeInventory or reload has cleared the step count.
            if (player.isOnline && POS_INTERVAL[player] != null) {
                runMoveTimer(player, item, inv)

                if (POS_INTERVAL[player]!! == 10) {
                    removeId(player)
                    taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                        runMoveTimer(player, item, inv)
                        checkEnd(player, inv, steps, item, chancePercent)

                        if (POS_INTERVAL[player]!! == 30) {
                            removeId(player)
                            taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                                runMoveTimer(player, item, inv)
                                checkEnd(player, inv, steps, item, chancePercent)

                                // When steps is exactly 60, checkEnd has just finished the spin on
                                // this run, and the guard keeps a fifth stage from being scheduled
                                // after it.
                                if (POS_INTERVAL[player]!! == 60 && steps != 60) {
                                    removeId(player)
                                    taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                                        runMoveTimer(player, item, inv)
                                        checkEnd(player, inv, steps, item, chancePercent)
                                    }, 4, 5)
                                    IDS[player] = taskId
                                }
                            }, 3, 4)
                            IDS[player] = taskId
                        }
                    }, 2, 3)
                    IDS[player] = taskId
                }
            } else {
                removeId(player)
            }
        }, 20, 2)
        IDS[player] = taskId
    }

    private fun runMoveTimer(player: Player, item: ItemStack, inv: Inventory) {
        // Increments before moving, so the first move reaches index 1 and the chip leaves the
        // start cell.
        val pos = POS_INTERVAL[player]!! + 1
        POS_INTERVAL[player] = pos
        musicService.STEP(player)
        moveChip(inv, item, pos)
    }

    private fun moveChip(inv: Inventory, item: ItemStack, pos: Int) {
        // The repaint must come first, since it overwrites the cell where the chip was on the
        // previous step.
        setConcrete(inv, if (pos % 2 == 0) 1 else 2)
        // Equals pos modulo 16 for the positive counts used here; for example, pos 17 gives 17 -
        // 16 = 1, which is slot 1.
        val index = pos - (floor((pos.toDouble() / 16)).toInt()) * 16
        inv.setItem(blocks[index], item)
    }

    private fun checkEnd(player: Player, inv: Inventory, steps: Int, item: ItemStack, chance: Boolean) {
        // Fires on the first step at or past the target. The spin cannot end before step 10,
        // because only the later stages call this.
        if (POS_INTERVAL[player]!! >= steps) {
            val i =
                POS_INTERVAL[player]!! - (floor((POS_INTERVAL[player]!!.toDouble() / 16)).toInt()) * 16
            if (chance && i == 0) {
                victoryUtil.victory(player, item, ConfigData.ROULETTE_MODE_DROP_COEFFICIENT(PLAYER_MODES[player] ?: MODE), true, true)
            } else if (!chance && (i == 4 || i == 8 || i == 12)) {
                // Index 4, 8 or 12 pays bonus 1, 2 or 3, matching the labels beside cells 18, 38
                // and 22.
                victoryUtil.victory(player, item, ConfigData.ROULETTE_BONUS_DROP(i / 4), false, false)
            } else {
                victoryUtil.lose(player, item)
            }
            removeId(player)
            refreshInventory(inv)
        }
    }

    /**
     * Cancels every stored spin task (skipping the -1 placeholder) and forgets all per-player
     * state; the first-stage task also stops itself once its step count is gone.
     */
    fun reload() {
        for (id in IDS.entries) {
            if (id.value != -1) {
                Bukkit.getScheduler().cancelTask(id.value)
            }
        }
        IDS.clear()
        POS_INTERVAL.clear()
        PLAYER_MODES.clear()
    }
}
