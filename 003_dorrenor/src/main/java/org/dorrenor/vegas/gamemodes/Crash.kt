/*
 * Runs a crash-style betting game on one shared 54-slot chest screen that all players open
 * together. Players each drop one chip into a bet slot during a countdown that ticks once a
 * second. When the countdown ends, randomize picks a hidden crash point. A repeating task then
 * raises the multiplier in hundredths, slides a lever, recolors slots 10 to 16 and updates the
 * lever lore. Clicking the lever cashes out at the current value; at the crash every remaining
 * bettor loses, otkat moves the lever back and a new countdown begins. WAIT_ID and RUN_ID hold
 * scheduler task ids, -1 meaning none, and checkLeave stops both whenever nobody is viewing.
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
import org.dorrenor.vegas.Vegas.Companion.instance
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.controlls.TableBlockListener.Companion.getLocation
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

class Crash: Listener, IGameMode {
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
     * Simple class name, used as the key for this game's title, bet slots and lever slots in
     * ConfigData.
     */
    private var GAME = this.javaClass.simpleName
    private var inv: Inventory? = null
    private var WAIT_ID = -1
    /**
     * Seconds left in the countdown; waitTimer lowers it once per second and starts the round when
     * it reaches 0.
     */
    private var WAIT_TIME = ConfigData.CRASH_WAITING_TIME()
    // Crash point and remaining run, both in hundredths of the multiplier
    private var BET = 0
    /**
     * True from start until the last otkat step; bets can be placed, withdrawn or refunded only
     * while it is false.
     */
    private var ACTIVE = false
    private var RUN_ID = -1
    private var RUN_TIME = -1

    /**
     * Last block and color picked by colorBlock and colorCoefficient; they persist between ticks,
     * so a value that matches no configured threshold keeps the previous one.
     */
    private var MOVING_BLOCK: ItemStack? = null
    private var MOVING_COLOR = "&c"

    /**
     * Maps each player to the slot holding their single chip; a player who already has an entry
     * cannot place a second bet.
     */
    private val PLAYER_BET = HashMap<Player, Int>()
    /**
     * Keyed by multiplier from config, 1.5 meaning 1.50; refreshInventory needs a 0.0 entry in
     * both maps or its !! throws.
     */
    private val MOVING_ITEMS = HashMap<Double, ItemStack>()
    private val MOVING_COLORS = HashMap<Double, String>()

    init {
        Bukkit.getPluginManager().registerEvents(this, instance)
        addItems()
        firstLaunch(true)
    }

    /**
     * Reads each material entry as [multiplier, material, model data] and each color entry as
     * [multiplier, color code]; the first entry of each list becomes the starting block and color.
     */
    private fun addItems(){
        val materials = ConfigData.CRASH_MOVING_MATERIALS()
        for (i in materials.indices) {
            val list = materials[i] as MutableList<*>
            val d = list[0] as Double
            val s = list[1] as String
            MOVING_ITEMS[d] = createItemUtil.create(s, " ", listOf(), false, list[2] as Int, true)
            if (i == 0) MOVING_BLOCK = MOVING_ITEMS[list[0] as Double]
        }
        val colors = ConfigData.CRASH_MOVING_COLORS()
        for (i in colors.indices) {
            val list = colors[i] as MutableList<*>
            val d = list[0] as Double
            val s = list[1] as String
            MOVING_COLORS[d] = s
            if (i == 0) MOVING_COLOR = MOVING_COLORS[list[0] as Double]!!
        }
    }

    /**
     * Resets round state and redraws. With createNewOne true it also builds a new screen with the
     * filler items; otherwise the existing screen and its viewers are kept. It cancels the run
     * task but not the countdown task, so callers that restart the countdown check or cancel
     * WAIT_ID themselves.
     */
    private fun firstLaunch(createNewOne: Boolean) {
        if (createNewOne) {
            inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
            for (slot in ConfigData.CRASH_EMPTY_SLOTS()) {
                inv!!.setItem(slot[0] as Int, createItemUtil.create(slot[1] as String, " ", listOf(), false, slot[2] as Int, true))
            }
        }
        ACTIVE = false
        if (RUN_ID != -1) Bukkit.getScheduler().cancelTask(RUN_ID)
        RUN_ID = -1
        WAIT_TIME = ConfigData.CRASH_WAITING_TIME()
        BET = 0
        RUN_TIME = -1
        PLAYER_BET.clear()

        refreshInventory(inv!!)
    }

    /**
     * Rebuilds the screen and starts a countdown only when nobody is viewing and no countdown is
     * running; otherwise the player joins the round already in progress.
     */
    override fun openInventory(player: Player) {
        if (inv != null) {
            if (inv!!.viewers.size == 0 && WAIT_ID == -1) {
                firstLaunch(true)
                waitTimer()
            }
        } else {
            firstLaunch(true)
            waitTimer()
        }
        player.openInventory(inv!!)
    }

    /**
     * Overwrites every bet slot with the empty placeholder, so any chip still lying there is
     * removed, clears the lever tracks and fills slots 10 to 16 with the 0.0 block.
     */
    private fun refreshInventory(inv: Inventory) {
        for (slot in (ConfigData.PLACE_FOR_BET_SLOTS(GAME))) {
            inv.setItem(slot, customItems.PLACE_FOR_BET(GAME))
        }

        for (slot in listOf(1, 2, 3, 4, 5, 6, 7, 8, 19, 20, 21, 22, 23, 24, 25, 26)) {
            inv.setItem(slot, null)
        }

        for (i in 0..6) {
            MOVING_BLOCK = MOVING_ITEMS[0.0]!!
            MOVING_COLOR = MOVING_COLORS[0.0]!!
            inv.setItem(10 + i, MOVING_BLOCK)
        }
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            val player = e.player as Player
            val item = if (PLAYER_BET.containsKey(player)) inv!!.getItem(
                PLAYER_BET[player]!!
            ) else null
            // A chip is given back only when refunds are enabled and no round is running; during a
            // run it stays in its slot and is settled at the crash.
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && inv != null && item != null) {
                if (chipUtil.isChip(item) && !ACTIVE && RUN_ID == -1) {
                    if (PLAYER_BET.containsKey(player)) {
                        val betSlot = PLAYER_BET[player]!!
                        val item = inv!!.getItem(betSlot)
                        inventoryUtil.getItemToInventory(player, item!!)
                        inv!!.setItem(betSlot, customItems.PLACE_FOR_BET(GAME))
                        PLAYER_BET.remove(player)
                    }
                }
            }
        }
    }

    /**
     * Runs after a one-tick delay, then every 20 ticks. Example: with a waiting time of 10 the
     * lore first shows 9, and start runs on the tenth tick, about ten seconds later. The round
     * starts even if nobody has bet.
     */
    private fun waitTimer() {
        WAIT_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(instance, Runnable {
            // If nobody is viewing, checkLeave cancels this task and restores the full waiting
            // time.
            checkLeave()
            WAIT_TIME--
            if (inv!!.viewers.size == 0) {
                checkLeave()
                return@Runnable
            }
            for (slot in ConfigData.LEVER_SLOTS(GAME)) {
                inv!!.setItem(
                    slot, createItemUtil.create(ConfigData.CRASH_MOVING_LEVER_MATERIAL(), ConfigData.CRASH_WAITING_TITLE(),
                    ConfigData.CRASH_WAITING_LORE().map { text -> text.replace("%time%", WAIT_TIME.toString()) },
                    true, ConfigData.CRASH_MOVING_LEVER_MODEL_DATA(), false
                ))

            }
            for (entity in inv!!.viewers) {
                val player = entity as Player
                musicService.TIMER_PRE_START(player)
            }
            if (WAIT_TIME == 0) {
                Bukkit.getScheduler().cancelTask(WAIT_ID)
                WAIT_ID = -1
                start()
            }
        }, 1L, 20L)
    }

    /**
     * RUN_TIME starts at the crash point and drops each tick by the movement interval in
     * hundredths, so BET minus RUN_TIME is the current multiplier in hundredths. Example: crash
     * point 250 and interval 0.1 give steps of 10, showing 0.10, then 0.20 and so on, with the
     * crash on the 25th tick.
     */
    private fun start() {
        randomize()
        RUN_TIME = BET
        ACTIVE = true
        checkLeave()
        RUN_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(instance, Runnable {
            val i = (ConfigData.CRASH_MOVEMENT_INTERVAL() * 100).toInt()
            RUN_TIME -= i
            if (inv!!.viewers.size == 0) {
                checkLeave()
                return@Runnable
            }
            if (BET <= 0 && RUN_TIME != 0) {
                BET = RUN_TIME
            }

            // Slide the lever along during the first steps of the run
            if (RUN_TIME + 4 * i > BET) {
                for (slot in listOf(1, 2, 3, 4, 5, 6, 7, 8, 19, 20, 21, 22, 23, 24, 25, 26)) {
                    inv!!.setItem(slot, null)
                }

                for (slot in ConfigData.LEVER_SLOTS(GAME)) {
                    // On the first three ticks the lever moves to offsets 1, 2 and 3, ending at
                    // slot + 3, which clickInventory treats as the cash-out lever. From the fourth
                    // tick on, BET - RUN_TIME reaches 4 * i and the condition above fails.
                    inv!!.setItem(
                        slot + (BET - RUN_TIME) / i, createItemUtil.create(
                            ConfigData.CRASH_MOVING_LEVER_MATERIAL(),
                            ConfigData.CRASH_SPINNING_TITLE(),
                            colorCoefficient(BET - RUN_TIME),
                            true,
                            ConfigData.CRASH_MOVING_LEVER_MODEL_DATA(),
                            false
                        )
                    )
                    inv!!.setItem(slot, null)
                }
            }
            val index = BET - RUN_TIME

            // The row is redrawn only when the block for the current value differs from slot 16;
            // slot 10 + k gets the block for the current value minus k hundredths. colorBlock
            // switches only on an exact match with a configured multiplier, and the value moves in
            // steps of i, so a threshold counts only if it is a multiple of the step.
            if (MOVING_BLOCK == null || colorBlock(index) != inv!!.getItem(16)) {
                for (i in 0..6) {
                    inv!!.setItem(10 + i, colorBlock(BET - (RUN_TIME + i)))
                }
            }


            // Rewrites the lore of the lever at its final slot on every tick, so the shown
            // multiplier follows the run.
            val list = colorUtil.colorList(colorCoefficient(BET - RUN_TIME))
            for (slot in ConfigData.LEVER_SLOTS(GAME)) {
                val item = inv!!.getItem(slot + 3)
                val meta = item?.itemMeta
                meta?.lore = list
                if (item == null) {
                    continue
                }
                item.itemMeta = meta
            }

            // The run ends once RUN_TIME reaches 0 or below; if BET is not a multiple of the step,
            // the last step overshoots, e.g. 255 with steps of 10 ends at -5.
            if (RUN_TIME <= 0) {
                Bukkit.getScheduler().cancelTask(RUN_ID)
                RUN_ID = -1
                // a bettor who closed the screen during the run loses too
                for (entity in (inv!!.viewers + PLAYER_BET.keys).distinct()) {
                    val player = entity as Player
                    musicService.CRASH_STOP(player)
                    if (PLAYER_BET.containsKey(player)) {
                        val item = inv!!.getItem(PLAYER_BET[player]!!)
                        victoryUtil.lose(player, item!!)
                    }
                }
                // otkat runs 40 ticks, about two seconds, after the crash.
                Bukkit.getScheduler().scheduleSyncDelayedTask(instance, Runnable { otkat() }, 40L)
            }
        }, 10L, (ConfigData.CRASH_SPEED() * 20).toLong())
    }


    /**
     * Formats the multiplier with two decimals into the spinning lore, e.g. 150 becomes 1.50, in
     * the color of the last threshold reached.
     */
    private fun colorCoefficient(coefficient: Int): List<String>{
        if (MOVING_COLORS.containsKey(coefficient / 100.0)) {
            MOVING_COLOR = MOVING_COLORS[coefficient / 100.0]!!
        }
        return ConfigData.CRASH_SPINNING_LORE().map { s -> s.replace("%bet text%", MOVING_COLOR + String.format("%.2f", coefficient * 0.01)) }
    }

    /**
     * Returns the block for the latest threshold reached, or the previous block if this value
     * matches none.
     */
    private fun colorBlock(coefficient: Int): ItemStack {
        if (MOVING_ITEMS.containsKey(coefficient / 100.0)) {
            MOVING_BLOCK = MOVING_ITEMS[coefficient / 100.0]
        }
        return MOVING_BLOCK!!
    }

    // Moves the lever back step by step, then starts a new round
    private fun otkat() {
        // Four steps run 10, 12, 14 and 16 ticks after the call and put the lever at offsets 3, 2,
        // 1 and 0; only the last step resets the round and restarts the countdown.
        for (delay in mutableListOf(0, 1, 2, 3)) {
            Bukkit.getScheduler().scheduleSyncDelayedTask(instance, {
                for (slot in listOf(1, 2, 3, 4, 5, 6, 7, 8, 19, 20, 21, 22, 23, 24, 25, 26)) {
                    inv!!.setItem(slot, null)
                }
                for (slot in ConfigData.LEVER_SLOTS(GAME)) {
                    inv!!.setItem(
                        slot + 3 - delay, createItemUtil.create(
                            ConfigData.CRASH_MOVING_LEVER_MATERIAL(),
                            ConfigData.CRASH_GAME_OVER(),
                            listOf(),
                            false,
                            ConfigData.CRASH_MOVING_LEVER_MODEL_DATA(),
                            false
                        )
                    )
                }
                if (delay == 3) {
                    ACTIVE = false
                    firstLaunch(false)
                    if (WAIT_ID != -1) Bukkit.getScheduler().cancelTask(WAIT_ID)
                    waitTimer()
                }
            }, (10 + 2 * delay).toLong())
        }
    }

    // Each entry is [chance, min, max]; the last one is used if no chance hits
    private fun randomize() {
        val list = ConfigData.CRASH_DROP_COEFFICIENTS()
        for (i in list.indices) {
            val list = list[i] as List<Number>
            if (numberUtil.getChancePercent(list[0].toDouble())) {
                // Bounds are scaled to hundredths, e.g. an entry [30, 1.0, 2.0] gives BET from 100
                // to 200 when its chance passes.
                BET = numberUtil.random(list[1].toDouble() * 100, list[2].toDouble() * 100).roundToInt()
                return
            }
        }
        // Requires at least one configured entry; with an empty list this index is -1.
        val last = list[list.size - 1] as List<Number>
        val x = last[1].toDouble() * 100
        BET = numberUtil.random(x, last[2].toDouble() * 100).roundToInt()
    }

    /**
     * Does nothing while anyone views the screen; otherwise it stops both tasks and resets the
     * round values. PLAYER_BET is not cleared here.
     */
    private fun checkLeave() {
        if (inv != null) {
            if (inv!!.viewers.size != 0) {
                return
            }
        }
        if (WAIT_ID != -1) {
            Bukkit.getScheduler().cancelTask(WAIT_ID)
            WAIT_ID = -1
        }
        if (RUN_ID != -1) {
            Bukkit.getScheduler().cancelTask(RUN_ID)
            RUN_ID = -1
        }
        RUN_TIME = -1
        WAIT_TIME = ConfigData.CRASH_WAITING_TIME()
        BET = 0
        ACTIVE = false
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        // Every click on this screen ends cancelled at the bottom, so chips move only through the
        // InventoryUtil calls below.
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
            val player = e.whoClicked as Player
            val cursor = e.cursor
            val rawSlot = e.rawSlot
            // Clicks are refused when the casino owner check fails for the player's table location
            // or nothing is on the cursor.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, getLocation(player)) || cursor == null) {
                e.isCancelled = true
                return
            }
            // A value of -1.0 means the cursor item is not a chip.
            val i = chipUtil.getChipPrice(cursor)
            if (e.isLeftClick) {
                if ((ConfigData.PLACE_FOR_BET_SLOTS(GAME)).any { s -> s == rawSlot }) {
                    if (inv!!.getItem(rawSlot) != null) {
                        val item = inv!!.getItem(rawSlot)
                        // A bet needs the untouched placeholder, a chip on the cursor and no
                        // running round.
                        if (item == customItems.PLACE_FOR_BET(GAME) && i != -1.0 && !ACTIVE) {
                            if (!PLAYER_BET.containsKey(player)) {
                                if (ConfigData.MIN_CHIP_VALUE_TO_START(GAME) > i) {
                                    player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                                    e.isCancelled = true
                                    return
                                }

                                inventoryUtil.setNewBetMorePlacements(player, inv!!, cursor, rawSlot)
                                PLAYER_BET[player] = rawSlot

                                e.isCancelled
                            }
                        }
                    }
                }
            }
            val integer = PLAYER_BET[player]
            val item = if (integer != null) inv!!.getItem(integer) else null
            if (e.isRightClick) {
                if (item != null) {
                    if ((ConfigData.PLACE_FOR_BET_SLOTS(GAME)).any { s -> s == rawSlot }) {
                        if (chipUtil.isChip(item)) {
                            // A player can withdraw only from their own slot, and only between
                            // rounds.
                            if (rawSlot == PLAYER_BET[player] && !ACTIVE && RUN_ID == -1) {

                                inventoryUtil.resetBetMorePlacements(player, e, item, GAME, rawSlot)
                                PLAYER_BET.remove(player)

                                e.isCancelled
                            }
                        }
                    }
                }
            }
            // Clicking the lever while running cashes out at the current multiplier
            if ((ConfigData.LEVER_SLOTS(GAME)).any { s -> s + 3 == rawSlot }) {
                if (item != null) {
                    if (inv!!.getItem(rawSlot) != null) {
                        if (chipUtil.isChip(item)) {

                            // Cash-out needs a free slot for the chip, as
                            // checkIfPlayerHaveFreeSlot reports.
                            if (inventoryUtil.checkIfPlayerHaveFreeSlot(player, item)) {
                                if (ACTIVE && RUN_ID != -1) {

                                    // Example: BET 300 with RUN_TIME 180 pays at 1.20 and passes
                                    // true because the multiplier exceeds 1.0. The bet slot then
                                    // returns to the placeholder and the player's entry is
                                    // removed, so a second click finds no chip.
                                    val d = (BET - RUN_TIME) * 0.01
                                    victoryUtil.victory(player, item, (BET - RUN_TIME) * 0.01, d > 1.0, false)
                                    val intValue = PLAYER_BET[player]!!
                                    inv!!.setItem(intValue, customItems.PLACE_FOR_BET(GAME))
                                    PLAYER_BET.remove(player)
                                    e.isCancelled = true
                                }
                            }
                        }
                    }
                }
            }
            e.isCancelled = true
        }
    }

    /**
     * Stops both tasks, rebuilds the multiplier maps from config and builds a new screen; a
     * countdown starts again only when a player next opens it while nobody is viewing.
     */
    fun reload() {
        if (WAIT_ID != -1) Bukkit.getScheduler().cancelTask(WAIT_ID)
        if (RUN_ID != -1) Bukkit.getScheduler().cancelTask(RUN_ID)
        WAIT_ID = -1
        MOVING_ITEMS.clear()
        MOVING_COLORS.clear()
        addItems()
        firstLaunch(true)
    }
}
