/*
 * Runs a shared crash-betting table in a 54-slot chest inventory. Players put chips on the
 * configured bet slots, a repeating wait task counts down, then a run task raises a multiplier by
 * 0.01 per step until a randomly drawn crash point. Both tasks run on the Bukkit scheduler's main
 * thread and share the mutable fields below; WAIT_ID and RUN_ID hold -1 when no task is scheduled.
 * The cycle is waitTimer, then start, the crash, otkat, firstLaunch(false) and waitTimer again,
 * and checkLeave stops it whenever the inventory has no viewers. Viewers cash out by clicking slot
 * 4 or 22 during a run, and every viewer still holding a bet at the crash loses it.
 */
package org.dorrenor.vegas.gamemodes

import kotlin.math.roundToInt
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

class Crash : Listener, IGameMode {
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
     * Simple class name, used as the config key for this table's title, bet slots and placeholder
     * item.
     */
    private val GAME = this::class.java.simpleName
    private var inv: Inventory? = null
    /**
     * Task id of the countdown; openInventory uses -1 here to decide whether to build a fresh
     * table.
     */
    private var WAIT_ID = -1
    /**
     * Seconds left before the next run; firstLaunch and checkLeave reset it from config.
     */
    private var WAIT_TIME = ConfigData.CRASH_WAITING_TIME()
    /**
     * Crash point in hundredths of the multiplier, drawn by randomize; 250 means the round crashes
     * at 2.50x.
     */
    private var BET = 0
    /**
     * True from start until the round is reset; while true, bets cannot be placed or withdrawn and
     * the close refund is off, and cashing out requires it.
     */
    private var ACTIVE = false
    /**
     * Task id of the run; -1 outside a run.
     */
    private var RUN_ID = -1
    /**
     * Steps left before the crash; BET - RUN_TIME is the current multiplier in hundredths.
     */
    private var RUN_TIME = -1
    /**
     * Current row block and lore colour; they change only when the multiplier hits a configured
     * threshold, so they carry over between steps and between rounds.
     */
    private var MOVING_BLOCK: ItemStack? = null
    private var MOVING_COLOR = "&c"
    /**
     * Maps each player with a bet to the slot holding their chip; a player can have only one bet.
     */
    private val PLAYER_BET = HashMap<Player?, Int?>()
    /**
     * Threshold multipliers such as 1.5, mapped to the row block and lore colour that take effect
     * at that value.
     */
    private val MOVING_ITEMS = HashMap<Double?, ItemStack>()
    private val MOVING_COLORS = HashMap<Double?, String>()

    /**
     * firstLaunch(true) builds the inventory here, but the countdown starts only from
     * openInventory.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        addItems()
        firstLaunch(true)
    }

    /**
     * Each config entry is a list: element 0 is the Double threshold, elements 1 and 2 go to
     * createItemUtil.create for the block, and for colours element 1 is the colour code. The first
     * entry of each list becomes the starting block and colour.
     */
    private fun addItems() {
        for ((i, el) in ConfigData.CRASH_MOVING_MATERIALS().withIndex()) {
            el as MutableList<*>
            MOVING_ITEMS[el[0] as Double] = createItemUtil.create(
                el[1] as String, " ", emptyList(), false, el[2] as Int,
            )
            if (i == 0) MOVING_BLOCK = MOVING_ITEMS[el[0] as Double]
        }
        for ((i, el) in ConfigData.CRASH_MOVING_COLORS().withIndex()) {
            el as MutableList<*>
            MOVING_COLORS[el[0] as Double] = el[1] as String
            if (i == 0) MOVING_COLOR = MOVING_COLORS[el[0] as Double]!!
        }
    }

    /**
     * Returns the table to idle: cancels both tasks, restores the countdown, clears the crash
     * point and all bets, and redraws the fixed slots. With createNewOne it first swaps in a new
     * empty inventory.
     */
    private fun firstLaunch(createNewOne: Boolean) {
        if (createNewOne) inv = Bukkit.createInventory(
            null,
            6 * 9,
            colorUtil.colorText(ConfigData.GAME_TITLE(GAME)),
        )
        ACTIVE = false
        if (RUN_ID != -1) Bukkit.getScheduler().cancelTask(RUN_ID)
        RUN_ID = -1
        if (WAIT_ID != -1) {
            Bukkit.getScheduler().cancelTask(WAIT_ID);WAIT_ID = -1
        }
        WAIT_TIME = ConfigData.CRASH_WAITING_TIME()
        BET = 0
        PLAYER_BET.clear()
        refreshInventory(inv!!)
    }

    /**
     * A new table is built and its countdown started only when none exists, or when the current
     * one has no viewers and no countdown; otherwise the player joins the round in progress, even
     * mid-run.
     */
    override fun openInventory(player: Player) {
        when (inv) {
            null -> {
                firstLaunch(true);waitTimer()
            }
            else -> {
                if (inv!!.viewers.size == 0 && WAIT_ID == -1) {
                    firstLaunch(true)
                    waitTimer()
                }
            }
        }
        player.openInventory(inv!!)
    }

    /**
     * Puts the placeholder into every bet slot and clears lever slots 1–4 and 19–22. It fills the
     * row 10–16 with the current MOVING_BLOCK, which keeps the block reached in the previous
     * round.
     */
    private fun refreshInventory(inv: Inventory) {
        for (number in ConfigData.PLACE_FOR_BET_SLOTS(GAME)) inv.setItem(
            number.toInt(),
            customItems.PLACE_FOR_BET(GAME),
        )

        for (slot in listOf(1, 2, 3, 4, 19, 20, 21, 22)) inv.setItem(slot.toInt(), null)

        for (i in 0..6) inv.setItem(10 + i, MOVING_BLOCK)
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            val player = e.player as Player
            val inventory = e.view.topInventory
            // Looks up the item in the slot this player bet on, if they have a bet.
            val stack = when (PLAYER_BET.containsKey(player)) {
                true -> e.view.topInventory.getItem(PLAYER_BET[player]!!)
                else -> null
            }
            // Chips are refunded on close only outside a run; closing during a run leaves the chip
            // and the PLAYER_BET entry in place.
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED()
                && stack != null
                && chipUtil.isChip(stack)
                && !ACTIVE
                && RUN_ID == -1
                && PLAYER_BET.containsKey(player)
            ) {
                val item = inventory.getItem(PLAYER_BET[player]!!)!!
                inventoryUtil.getItemToInventory(player, item)
                inventory.setItem(PLAYER_BET[player]!!, customItems.PLACE_FOR_BET(GAME))
                PLAYER_BET.remove(player)
            }
        }
    }

    /**
     * Runs once per second, after a 1-tick delay. Each pass decrements WAIT_TIME, shows it in the
     * lever lore at slots 1 and 19 and plays the pre-start sound. With a wait of 10 the lore reads
     * 9 down to 0, and at 0 the task cancels itself and calls start.
     */
    private fun waitTimer() {
        WAIT_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            // Called first so that an empty table cancels this task and resets before anything is
            // drawn.
            checkLeave()
            WAIT_TIME--
            if (inv!!.viewers.size == 0) {
                checkLeave(); return@scheduleSyncRepeatingTask
            }
            for (slot in listOf(1, 19)) {
                val lore = ConfigData.CRASH_WAITING_LORE().map {
                    it.replace("%time%", WAIT_TIME.toString())
                }
                inv!!.setItem(
                    slot,
                    createItemUtil.create(
                        ConfigData.CRASH_MOVING_LEVER_MATERIAL(),
                        ConfigData.CRASH_WAITING_TITLE(),
                        lore,
                        true,
                        ConfigData.CRASH_MOVING_LEVER_MODEL_DATA(),
                    ),
                )
            }
            for (player in inv!!.viewers) {
                musicService.TIMER_PRE_START(player as Player)
            }
            if (WAIT_TIME == 0) {
                Bukkit.getScheduler().cancelTask(WAIT_ID);WAIT_ID = -1;start()
            }
        }, 1, 20.toLong())
    }

    /**
     * Draws the crash point, then waits 10 ticks and counts RUN_TIME down from BET every
     * CRASH_SPEED*20 ticks, so the multiplier BET - RUN_TIME grows by one hundredth per step.
     */
    private fun start() {
        randomize()
        RUN_TIME = BET
        ACTIVE = true
        // Stops the round at once if every viewer left during the countdown.
        checkLeave()
        RUN_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            RUN_TIME--
            if (inv!!.viewers.size == 0) {
                checkLeave(); return@scheduleSyncRepeatingTask
            }
            // True only for the first three steps: elapsed values 1, 2 and 3 put the lever in
            // slots 2, 3, 4 and 20, 21, 22.
            if (RUN_TIME + 4 > BET) {
                for (i in listOf(1, 2, 3, 4, 19, 20, 21, 22)) inv!!.setItem(i, null)

                for (slot in listOf(1 + (BET - RUN_TIME), 19 + (BET - RUN_TIME))) inv!!.setItem(
                    slot,
                    createItemUtil.create(
                        ConfigData.CRASH_MOVING_LEVER_MATERIAL(),
                        ConfigData.CRASH_SPINNING_TITLE(),
                        colorCoefficient(BET - RUN_TIME),
                        true,
                        ConfigData.CRASH_MOVING_LEVER_MODEL_DATA(),
                    ),
                )
            }
            // Slot 10+i gets elapsed minus i. colorBlock switches MOVING_BLOCK when that value is
            // a threshold, and every slot filled after that call gets the switched block.
            for (i in 0..6) inv!!.setItem(10 + i, colorBlock(BET - (RUN_TIME + i)))

            for (slot in listOf(4, 22)) inv!!.setItem(
                slot,
                createItemUtil.create(
                    ConfigData.CRASH_MOVING_LEVER_MATERIAL(),
                    ConfigData.CRASH_SPINNING_TITLE(),
                    colorCoefficient(BET - RUN_TIME),
                    true,
                    ConfigData.CRASH_MOVING_LEVER_MODEL_DATA(),
                ),
            )
            // At the crash every viewer hears the stop sound, and any bet still placed goes to
            // victoryUtil.lose; 40 ticks later otkat rewinds the lever.
            if (RUN_TIME <= 0) {
                Bukkit.getScheduler().cancelTask(RUN_ID);RUN_ID = -1
                for (player in inv!!.viewers) {
                    musicService.CRASH_STOP(player as Player)
                    if (PLAYER_BET.containsKey(player)) {
                        val item = inv!!.getItem(PLAYER_BET[player]!!)!!
                        victoryUtil.lose(player, item)
                    }
                }
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                    otkat()
                }, 40)
            }
        }, 10, (ConfigData.CRASH_SPEED() * 20).toLong(),
        )
    }

    /**
     * Keys are compared as coefficient / 100.0, so a config threshold of 1.5 matches coefficient
     * 150, and the colour then stays until the next threshold. Coefficient 150 is written as 1.50
     * after the colour code.
     */
    private fun colorCoefficient(coefficient: Int): List<String> {
        if (MOVING_COLORS.containsKey(coefficient / 100.0)) {
            val color = MOVING_COLORS[coefficient / 100.0]!!;MOVING_COLOR = color
        }
        return ConfigData.CRASH_SPINNING_LORE().map {
            it.replace("%bet text%", "$MOVING_COLOR${String.format("%.2f", (coefficient * 0.01))}")
        }
    }

    /**
     * Same threshold lookup as colorCoefficient, for the row block; with no match it returns the
     * current block.
     */
    private fun colorBlock(coefficient: Int): ItemStack {
        if (MOVING_ITEMS.containsKey(coefficient / 100.0)) MOVING_BLOCK = MOVING_ITEMS[coefficient / 100.0]
        return MOVING_BLOCK!!
    }

    // анимация отката рычага после краша, затем новый раунд
    private fun otkat() {
        // Tasks at 10, 12, 14 and 16 ticks move the game-over lever from slots 4 and 22 back to 1
        // and 19. The last one resets the table in place, keeping its viewers, and restarts the
        // countdown.
        for (i in listOf(0, 1, 2, 3)) {
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                for (slot in listOf(1, 2, 3, 4, 19, 20, 21, 22)) inv!!.setItem(slot, null)

                for (slot in listOf(4 - i, 22 - i)) inv!!.setItem(
                    slot,
                    createItemUtil.create(
                        ConfigData.CRASH_MOVING_LEVER_MATERIAL(),
                        ConfigData.CRASH_GAME_OVER(),
                        emptyList(),
                        false,
                        ConfigData.CRASH_MOVING_LEVER_MODEL_DATA(),
                    ),
                )
                if (i == 3) {
                    ACTIVE = false
                    firstLaunch(false)
                    waitTimer()
                }
            }, (10 + 2 * i).toLong(),
            )
        }
    }

    /**
     * Each config entry is [chance, min, max], tried in order. The first entry whose chance check
     * passes sets BET to a random value between min*100 and max*100, rounded. If none passes, the
     * last entry's range is used; for example [30.0, 1.0, 2.0] gives a BET from 100 to 200.
     */
    private fun randomize() {
        val list = ConfigData.CRASH_DROP_COEFFICIENTS()
        for (i in list.indices) {
            val el = list[i] as List<Double>
            if (numberUtil.getChancePercent(el[0])) {
                BET = numberUtil.random(el[1] * 100, el[2] * 100).roundToInt()
                return
            }
        }
        val last = list[list.size - 1] as List<Double>
        val min = last[1] * 100
        BET = numberUtil.random(min, last[2] * 100).roundToInt()
    }

    /**
     * Stops and resets the round when the table is gone or nobody views it; bets in PLAYER_BET are
     * left as they are.
     */
    private fun checkLeave() {
        if (inv == null || inv!!.viewers.size == 0) {
            if (WAIT_ID != -1) {
                Bukkit.getScheduler().cancelTask(WAIT_ID);WAIT_ID = -1
            }
            if (RUN_ID != -1) {
                Bukkit.getScheduler().cancelTask(RUN_ID);RUN_ID = -1
            }
            RUN_TIME = -1
            WAIT_TIME = ConfigData.CRASH_WAITING_TIME()
            BET = 0
            ACTIVE = false
        }
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
            val player = e.whoClicked as Player
            val inventory = e.view.topInventory
            val cursor = e.cursor //взятый предмет
            val rawSlot = e.rawSlot

            // All clicks on this table are blocked when checkIfOwnerHasMoney fails for the
            // player's table location.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.isCancelled = true;return
            }

            // Left-clicking a chip onto a free placeholder places a bet, only while idle and only
            // if the player has no bet yet. The slot is remembered for payout and refunds.
            if (e.isLeftClick && cursor != null && ConfigData.PLACE_FOR_BET_SLOTS(GAME).contains(rawSlot) && inventory.getItem(
                    rawSlot,
                ) != null
            ) {
                val item = inventory.getItem(rawSlot)
                if (item == customItems.PLACE_FOR_BET(GAME) && chipUtil.isChip(cursor) && !ACTIVE) {
                    if (!PLAYER_BET.containsKey(player)) {
                        inventoryUtil.setNewBetMorePlacements(player, inventory, cursor, rawSlot)
                        PLAYER_BET[player] = rawSlot
                        e.isCancelled
                    }
                }
            }

            // The player's current chip, used by the withdraw and cash-out branches below.
            val stack = if (PLAYER_BET[player] != null) inventory.getItem(PLAYER_BET[player]!!) else null
            // Right-clicking one's own chip between rounds takes the bet back.
            if (e.isRightClick && stack != null && ConfigData.PLACE_FOR_BET_SLOTS(GAME).contains(rawSlot) && chipUtil.isChip(
                    stack,
                ) && rawSlot == PLAYER_BET[player]!!
            ) {
                if (!ACTIVE && RUN_ID == -1) {
                    inventoryUtil.resetBetMorePlacements(player, e, stack, GAME, rawSlot)
                    PLAYER_BET.remove(player)
                    e.isCancelled
                }
            }

            // Cashing out needs a run in progress, a lever in the clicked slot and free inventory
            // space. For example, BET 250 and RUN_TIME 130 give 120, paid at 1.20x; the flag
            // passed to victory is true only above 1.00x.
            if (listOf(4, 22).contains(rawSlot) && stack != null && inventory.getItem(rawSlot) != null && chipUtil.isChip(
                    stack,
                ) && inventoryUtil.checkIfPlayerHaveFreeSlot(
                    player,
                    stack,
                ) && ACTIVE && RUN_ID != -1
            ) {
                val multiplier = (BET - RUN_TIME) * 0.01
                victoryUtil.victory(player, stack, (BET - RUN_TIME) * 0.01, multiplier > 1, false)
                inventory.setItem(PLAYER_BET[player]!!, customItems.PLACE_FOR_BET(GAME)) //убираем фишки и возвращаем место для ставки
                PLAYER_BET.remove(player)
                e.isCancelled = true
            }
            // Every click on this table is cancelled, so items move only through the branches
            // above.
            e.isCancelled = true
        }
    }
}
