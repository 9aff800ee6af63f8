/*
 * Runs a five-by-five slot-machine game inside a 54-slot chest view, with separate spin state for
 * each player. openInventory draws a random board, and a left click places a bet. A lever click
 * moves the bet into PLAYER_BET and calls start, which schedules a repeating task that scrolls
 * each column 40 times and then scores the board. The scorers CUBE, HORIZONTAL_LINE,
 * VERTICAL_LINE, OBLIQUELY_LINE and FULL run in that order on the final view, re-create matched
 * cells and return coefficients whose sum decides between victory and loss. clearData empties the
 * per-player maps when a spin ends or the view closes, and reload rebuilds the item pool and
 * cancels every running task.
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
import org.dorrenor.vegas.Vegas.Companion.instance
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_2_OBLIQUELY_LINES_COEFFICIENT
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_AMOUNT_OF_DRAGON_HEADS
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_CUBE_COEFFICIENT
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_DRAGON_DROP_COEFFICIENT
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_DRAGON_MODEL_DATA
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_EMPTY_SLOTS
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_FULL_COEFFICIENT
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_HORIZONTAL_LINE_CENTER_COEFFICIENT
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_HORIZONTAL_LINE_COEFFICIENT
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_ITEMS_MATERIALS
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_OBLIQUELY_LINE_COEFFICIENT
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_SPEED
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.DRUMS_VERTICAL_LINE_COEFFICIENT
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.GAME_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.LEVER_SLOTS
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.PLACE_FOR_BET_SLOT
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.REFUND_CHIPS_IF_INV_CLOSED
import org.dorrenor.vegas.controlls.TableBlockListener
import org.dorrenor.vegas.economy.CasinoBusiness
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

class Drums : Listener, IGameMode {

    /**
     * Simple class name, used as the key for the per-game config lookups such as GAME_TITLE,
     * LEVER_SLOTS and PLACE_FOR_BET_SLOT.
     */
    private val GAME: String = this::class.java.simpleName

    private val colorUtil = ColorUtil()
    private val multiItems = MultiItems()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val casinoBusiness = CasinoBusiness()
    private val victoryUtil = VictoryUtil()

    /**
     * Shared pool of drum symbols: DRUMS_AMOUNT_OF_DRAGON_HEADS dragon heads plus 35 clones per
     * configured material. It is reshuffled in place for every column drawn, so anything that
     * keeps a column must copy it first.
     */
    private val ITEMS = ArrayList<ItemStack>()

    /**
     * Scheduler task id of the running spin; a key here means a spin task is active for that
     * player.
     */
    private val IDS = HashMap<Player, Int>()
    /**
     * Number of scroll steps done in the current spin, counting from 0 up to 40.
     */
    private val POS_INTERVAL = HashMap<Player, Int>()
    /**
     * Bet item taken off the bet slot when the lever was pulled; it is paid or lost when the spin
     * ends.
     */
    private val PLAYER_BET = HashMap<Player, org.bukkit.inventory.ItemStack>()
    /**
     * Scroll offset that movePos adds to every column index.
     */
    private val FIRST_POS = HashMap<Player, Int>()
    /**
     * Five column lists per player, indexed first by board column and then by position within that
     * column.
     */
    private val ROLL_LISTS = HashMap<Player, List<List<org.bukkit.inventory.ItemStack>>>()

    /**
     * Registers the listener at construction, so each extra instance would handle every click and
     * close again.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, instance)
        addItems()
    }

    /**
     * Cancels and forgets the player's spin task; does nothing when no task is stored.
     */
    private fun removeId(player: Player){
        if (IDS.containsKey(player)) {
            Bukkit.getScheduler().cancelTask(IDS[player]!!)
            IDS.remove(player)
        }
    }

    override fun openInventory(player: Player) {
        // 54 slots gives six rows of nine, matching the 6 passed to checkIfClickInventory in both
        // handlers.
        val inventory = Bukkit.createInventory(null, 54, colorUtil.colorText(GAME_TITLE(GAME)))

        // Each entry is read as [slot, material name, model data]; entries of other types make the
        // casts throw here.
        DRUMS_EMPTY_SLOTS().forEach {
            inventory.setItem(
                it[0] as Int,
                createItemUtil.create(
                    it[1] as String,
                    " ",
                    listOf(),
                    false,
                    it[2] as Int,
                    true
                )
            )
        }

        setItemsOnBoard(player, inventory)
        refreshInventory(inventory)

        player.openInventory(inventory)
    }

    /**
     * Resets the control items: every lever slot gets the inactive lever and the bet slot gets the
     * empty bet marker. This also keeps the bet slot filled, which closeInventory relies on with
     * !!.
     */
    private fun refreshInventory(inv: Inventory) {
        LEVER_SLOTS(GAME).forEach {
            inv.setItem(it, customItems.LEVER_INACTIVE(GAME))
        }
        inv.setItem(PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))
    }

    /**
     * The cell for column pos1 and row pos2 is slot (38 + pos1) - 9 * pos2, so row 0 is slots 38
     * to 42 and row 4 is slots 2 to 6. For example, column 2, row 2 is 38 + 2 - 18 = 22, the
     * centre.
     */
    private fun setItemsOnBoard(player: Player, inv: Inventory) {
        val list = ArrayList<List<org.bukkit.inventory.ItemStack>>()
        // Copying after each shuffle keeps the five columns independent; storing ITEMS itself
        // would leave all five pointing at one list.
        repeat(5) {
            shuffle()
            list.add(ArrayList(ITEMS))
        }

        // Replacing the stored lists also resets what movePos scrolls through, which is why start
        // calls this before scheduling the task.
        ROLL_LISTS[player] = list

        for (pos1 in 0..4) {
            for (pos2 in 0..4) {
                inv.setItem((38 + pos1) - (9 * pos2), list[pos1][pos2])
            }
        }
    }

    /**
     * Each dragon head is added once, while every other material gets 35 copies, so the configured
     * dragon count sets how rare dragons are compared with each material.
     */
    private fun addItems() {
        repeat(DRUMS_AMOUNT_OF_DRAGON_HEADS()) {
            ITEMS.add(
                createItemUtil.create(
                    multiItems.DRAGON_HEAD(),
                    " ",
                    listOf(),
                    true,
                    DRUMS_DRAGON_MODEL_DATA(),
                    true
                )
            )
        }
        DRUMS_ITEMS_MATERIALS().forEach {
            val item =
                createItemUtil.create(
                    it[0] as String,
                    " ",
                    listOf(),
                    false,
                    it[1] as Int,
                    true
                )
            // Clones so every pool entry is its own ItemStack rather than 35 references to one
            // object.
            repeat(35) {
                ITEMS.add(item.clone())
            }
        }
    }

    /**
     * Swaps each position with a random index from numberUtil.random(0, ITEMS.size); the upper
     * bound has to be exclusive for newPos to stay a valid index.
     */
    private fun shuffle() {
        for (pos in 0 until ITEMS.size) {
            val newPos = numberUtil.random(0, ITEMS.size)
            val temp = ITEMS[pos]
            ITEMS[pos] = ITEMS[newPos]
            ITEMS[newPos] = temp
        }
    }

    /**
     * Handles closing any view that checkIfClickInventory accepts for this game's title; slot 0 is
     * passed because a close has no click slot.
     */
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val inventory = e.view
        if (inventoryUtil.checkIfClickInventory(inventory, GAME_TITLE(GAME), 0, 6)) {
            val player = e.player as Player
            val inv = e.view.topInventory

            // The chip in the bet slot is handed back only when refunds are enabled and no spin is
            // in progress. During a spin the bet already sits in PLAYER_BET and the slot holds
            // only the placeholder.
            if (REFUND_CHIPS_IF_INV_CLOSED()) {
                if (!IDS.containsKey(player)) {
                    if (!POS_INTERVAL.containsKey(player)) {
                        if (chipUtil.isChip(inv.getItem(PLACE_FOR_BET_SLOT(GAME))!!)) {
                            inventoryUtil.getItemToInventory(player, inv.getItem(PLACE_FOR_BET_SLOT(GAME))!!)
                        }
                    }
                }
            }

            // Clearing also cancels a running spin, so a view closed mid-spin ends with neither
            // victory nor lose for that bet.
            clearData(player)
        }
    }

    /**
     * Drops the step count, bet and offset and cancels the task; ROLL_LISTS stays in place until
     * the next setItemsOnBoard overwrites it.
     */
    private fun clearData(player: Player) {
        POS_INTERVAL.remove(player)
        PLAYER_BET.remove(player)
        FIRST_POS.remove(player)
        removeId(player)
    }

    /**
     * Every click in this view is cancelled at the end, so items only move through inventoryUtil
     * and the lever logic.
     */
    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val inventory = e.view
        if (inventoryUtil.checkIfClickInventory(inventory, GAME_TITLE(GAME), e.rawSlot, 6)) {
            val player = e.whoClicked as Player
            val inv = e.view.topInventory
            val cursor = e.cursor
            val clickSlot = e.rawSlot

            // When casinoBusiness finds the owner of the player's table short of money, the click
            // is blocked before any bet handling.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.isCancelled = true
                return
            }

            if (e.isLeftClick) {
                if (inventoryUtil.isPlaceNewBet(player, inv, clickSlot, cursor, GAME)) {
                    inventoryUtil.setNewBet(player, inv, cursor!!, GAME)
                }
            }

            // Read after the left-click step, so a bet placed by this same click is already seen
            // by the lever check below.
            val placedBet = inv.getItem(PLACE_FOR_BET_SLOT(GAME))

            if (e.isRightClick) {
                if (placedBet != null) {
                    if (inventoryUtil.isRefundNewBet(player, inv, clickSlot, GAME)) {
                        inventoryUtil.resetBet(player, e, placedBet, GAME)
                    }
                }
            }

            if (placedBet != null) {
                // A lever click starts a spin only while a bet is placed and the exact active
                // lever item is somewhere in the view.
                if (LEVER_SLOTS(GAME).any { it == clickSlot }) {
                    if (inv.contains(customItems.LEVER_ACTIVE(GAME))) {
                        // The bet leaves the board here and is held in PLAYER_BET until the spin
                        // result is known.
                        PLAYER_BET[player] = placedBet
                        inv.setItem(PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))
                        LEVER_SLOTS(GAME).forEach {
                            inv.setItem(
                                it,
                                customItems.LEVER_ROLLING(GAME)
                            )
                        }
                        musicService.ACTIVATE(player)
                        start(player, inv)
                        e.isCancelled = true
                    }
                }
            }

            e.isCancelled = true
        }
    }

    /**
     * Draws a fresh board, resets the counters and schedules a repeating task with no start delay
     * and a period of DRUMS_SPEED() times 20 ticks. Each run advances the reels one step. On the
     * run after POS_INTERVAL reaches 40, it scores instead, so a spin shows 40 moves and then
     * pays.
     */
    private fun start(player: Player, inv: Inventory) {
        setItemsOnBoard(player, inv)
        POS_INTERVAL[player] = 0
        FIRST_POS[player] = 0
        val id = Bukkit.getScheduler().scheduleSyncRepeatingTask(instance, {

            // Steps 0 to 39 move the reels; the 41st run takes the else branch.
            if (POS_INTERVAL[player] == null || POS_INTERVAL[player] != 40) {
                movePos(player, inv)
                musicService.STEP(player)
                POS_INTERVAL[player] = POS_INTERVAL[player]!!.plus(1)
            } else {
                // Scorers run in this order, and each re-creates the cells it matched, so later
                // scorers read those rebuilt items. They compare by type only, except the
                // two-diagonal gate in OBLIQUELY_LINE.
                val win =
                    0.0 + CUBE(player, inv) + HORIZONTAL_LINE(player, inv) + VERTICAL_LINE(player, inv) + OBLIQUELY_LINE(
                        player,
                        inv
                    ) + FULL(player, inv)
                // Any positive sum counts as a win and is passed as the coefficient to victoryUtil
                // together with the stored bet.
                if (win > 0) victoryUtil.victory(player, PLAYER_BET[player]!!, win, true, false)
                else victoryUtil.lose(player, PLAYER_BET[player]!!)
                // clearData cancels this very task through IDS, and refreshInventory puts the
                // levers and bet slot back for the next spin.
                clearData(player)
                refreshInventory(inv)
            }

        }, 0L, DRUMS_SPEED().times(20).toLong())

        IDS[player] = id
    }

    /**
     * Shifts the window over every column by one, so cell (pos1, pos2) shows ROLL_LISTS[pos1][pos2
     * + FIRST_POS]. After step 40 the top row reads index 44, so each column list needs at least
     * 45 items.
     */
    private fun movePos(player: Player, inv: Inventory) {
        FIRST_POS[player] = FIRST_POS[player]!!.plus(1)
        for (pos1 in 0..4) {
            for (pos2 in 0..4) {
                inv.setItem(
                    (38 + pos1) - (9 * pos2),
                    ROLL_LISTS[player]!![pos1][pos2 + FIRST_POS[player]!!]
                )
            }
        }
    }

    /**
     * Checks every 2 by 2 square of one type, using all 16 possible lower-left corners. Squares
     * overlap, so a 3 by 3 block of one type scores 4 cubes and a 2 by 3 block scores 2. Each cube
     * adds DRUMS_CUBE_COEFFICIENT, multiplied by the dragon coefficient when the type is the
     * dragon head's.
     */
    private fun CUBE(player: Player, inv: Inventory): Double {
        var win = 0.0
        for (pos1 in 0..3) {
            for (pos2 in 0..3) {
                // one, two, three and four walk the square from its lower-left cell: then right,
                // up-right and up, since subtracting 9 moves one row up.
                val one = 38 + pos1 - 9 * pos2
                val two = 38 + (pos1 + 1) - 9 * pos2
                val three = 38 + (pos1 + 1) - 9 * (pos2 + 1)
                val four = 38 + pos1 - 9 * (pos2 + 1)
                if (inv.getItem(one)!!.type == inv.getItem(two)!!.type) {
                    if (inv.getItem(one)!!.type == inv.getItem(three)!!.type) {
                        if (inv.getItem(one)!!.type == inv.getItem(four)!!.type) {
                            listOf(one, two, three, four).forEach {
                                inv.setItem(it, createItemUtil.create(inv.getItem((it))!!, " ", listOf(), true, true))
                            }
                            musicService.DRUM_FIGURE(player)
                            win += if (inv.getItem(one)!!.type == multiItems.DRAGON_HEAD().type) {
                                DRUMS_CUBE_COEFFICIENT().times(DRUMS_DRAGON_DROP_COEFFICIENT())
                            } else {
                                DRUMS_CUBE_COEFFICIENT()
                            }
                        }
                    }
                }
            }
        }
        return win
    }

    /**
     * Checks each of the five rows by comparing cells 1 to 4 with the row's first cell, slot 38 -
     * 9 * pos2. Row pos2 == 2, slots 20 to 24, is the middle row and pays the centre coefficient.
     * The other rows pay the plain line coefficient, and either is scaled by the dragon
     * coefficient for dragon heads.
     */
    private fun HORIZONTAL_LINE(player: Player, inv: Inventory): Double {
        var win = 0.0
        for (pos2 in 0..4) {
            if (
                listOf(1, 2, 3, 4).count { i ->
                    inv.getItem(38 - 9 * pos2)!!.type != inv.getItem(38 + i - 9 * pos2)!!.type
                } == 0
            ) {
                listOf(0, 1, 2, 3, 4).forEach {
                    inv.setItem(
                        38 + it - 9 * pos2,
                        createItemUtil.create(
                            inv.getItem(38 - 9 * pos2)!!,
                            " ",
                            listOf(),
                            true,
                            true
                        )
                    )
                }
                musicService.DRUM_FIGURE(player)
                win += if (pos2 == 2) if (inv.getItem(38 - 9 * pos2)!!.type == multiItems.DRAGON_HEAD().type) {
                    DRUMS_HORIZONTAL_LINE_CENTER_COEFFICIENT().times(DRUMS_DRAGON_DROP_COEFFICIENT())
                } else {
                    DRUMS_HORIZONTAL_LINE_CENTER_COEFFICIENT()
                }
                else if (inv.getItem(38 - 9 * pos2)!!.type == multiItems.DRAGON_HEAD().type) {
                    DRUMS_HORIZONTAL_LINE_COEFFICIENT().times(DRUMS_DRAGON_DROP_COEFFICIENT())
                } else {
                    DRUMS_HORIZONTAL_LINE_COEFFICIENT()
                }
            }
        }
        return win
    }

    /**
     * Does the same check per column, with the bottom cell 38 + pos1 as the reference and cells 9
     * slots apart going up. Each matching column adds DRUMS_VERTICAL_LINE_COEFFICIENT, scaled for
     * dragon heads.
     */
    private fun VERTICAL_LINE(player: Player, inv: Inventory): Double {
        var win = 0.0
        for (pos1 in 0..4) {
            if (
                listOf(1, 2, 3, 4).count { i ->
                    inv.getItem(38 + pos1)!!.type != inv.getItem(38 + pos1 - 9 * i)!!.type
                } == 0
            ) {
                listOf(0, 1, 2, 3, 4).forEach {
                    inv.setItem(
                        38 + pos1 - 9 * it,
                        createItemUtil.create(
                            inv.getItem(38 + pos1)!!,
                            " ",
                            listOf(),
                            true,
                            true
                        )
                    )
                }
                musicService.DRUM_FIGURE(player)
                win += if (inv.getItem(38 + pos1)!!.type == multiItems.DRAGON_HEAD().type) {
                    DRUMS_VERTICAL_LINE_COEFFICIENT().times(DRUMS_DRAGON_DROP_COEFFICIENT())
                } else {
                    DRUMS_VERTICAL_LINE_COEFFICIENT()
                }
            }
        }
        return win
    }

    /**
     * Checks the two diagonals through centre slot 22: left-to-right runs 38, 30, 22, 14, 6 and
     * right-to-left runs 42, 32, 22, 12, 2. When both match, the two-line coefficient is paid once
     * and the method returns. Otherwise at most one diagonal pays the single-line coefficient.
     */
    private fun OBLIQUELY_LINE(player: Player, inv: Inventory): Double {
        var win = 0.0
        // left-to-right
        val ltr = 38
        // right-to-left
        val rtl = 42
        val ltrItem = inv.getItem(ltr)!!
        val rtlItem = inv.getItem(rtl)!!
        // This gate compares the corner stacks with equals, not only their types. When it fails
        // but both diagonals still match by type, only the left-to-right line is paid, because the
        // right-to-left check sits in the else branch.
        if (ltrItem == rtlItem) {
            if (listOf(1, 2, 3, 4).count { i ->
                    inv.getItem(ltr)!!.type != inv.getItem(ltr + i - 9 * i)!!.type
                } == 0) {
                if (listOf(1, 2, 3, 4).count { i ->
                        inv.getItem(rtl)!!.type != inv.getItem(rtl - i - 9 * i)!!.type
                    } == 0) {
                    // Both diagonals are rebuilt from ltrItem, since matching diagonals share slot
                    // 22 and therefore one type.
                    repeat(5) {
                        inv.setItem(
                            38 + it - (9 * it),
                            createItemUtil.create(
                                ltrItem,
                                " ",
                                listOf(),
                                true,
                                true
                            )
                        )
                        inv.setItem(
                            42 - it - (9 * it),
                            createItemUtil.create(
                                ltrItem,
                                " ",
                                listOf(),
                                true,
                                true
                            )
                        )
                    }
                    musicService.DRUM_FIGURE(player)
                    win += if (ltrItem.type == multiItems.DRAGON_HEAD().type) {
                        DRUMS_2_OBLIQUELY_LINES_COEFFICIENT().times(DRUMS_DRAGON_DROP_COEFFICIENT())
                    } else {
                        DRUMS_2_OBLIQUELY_LINES_COEFFICIENT()
                    }
                    return win
                }
            }
        }
        if (listOf(1, 2, 3, 4).count { i ->
                inv.getItem(ltr)!!.type != inv.getItem(ltr + i - 9 * i)!!.type
            } == 0) {
            repeat(5) {
                inv.setItem(
                    38 + it - 9 * it,
                    createItemUtil.create(
                        ltrItem,
                        " ",
                        listOf(),
                        true,
                        true
                    )
                )
            }
            musicService.DRUM_FIGURE(player)
            win += if (ltrItem.type == multiItems.DRAGON_HEAD().type) {
                DRUMS_OBLIQUELY_LINE_COEFFICIENT().times(DRUMS_DRAGON_DROP_COEFFICIENT())
            } else {
                DRUMS_OBLIQUELY_LINE_COEFFICIENT()
            }
        } else {
            if (listOf(1, 2, 3, 4).count { i ->
                    inv.getItem(rtl)!!.type != inv.getItem(rtl - i - 9 * i)!!.type
                } == 0) {
                repeat(5) {
                    inv.setItem(
                        42 - it - 9 * it,
                        createItemUtil.create(
                            rtlItem,
                            " ",
                            listOf(),
                            true,
                            true
                        )
                    )
                }
                musicService.DRUM_FIGURE(player)
                win += if (rtlItem.type == multiItems.DRAGON_HEAD().type) {
                    DRUMS_OBLIQUELY_LINE_COEFFICIENT().times(DRUMS_DRAGON_DROP_COEFFICIENT())
                } else {
                    DRUMS_OBLIQUELY_LINE_COEFFICIENT()
                }
            }
        }
        return win
    }

    /**
     * Counts the cells whose type differs from slot 38; zero means all 25 cells match, and
     * DRUMS_FULL_COEFFICIENT is added on top of the other scorers. Unlike them, it re-creates no
     * cells. A full board of one type has also already scored 16 cubes, five rows, five columns
     * and a diagonal payout.
     */
    private fun FULL(player: Player, inv: Inventory): Double {
        var win = 0.0
        val base = inv.getItem(38)!!
        var x = 0
        for (pos1 in 0..4) {
            for (pos2 in 0..4) {
                if (base.type != inv.getItem(38 + pos1 - (9 * pos2))!!.type) x++
            }
        }
        if (x == 0) {
            musicService.DRUM_FIGURE(player)
            win += if (base.type == multiItems.DRAGON_HEAD().type) {
                DRUMS_FULL_COEFFICIENT().times(DRUMS_DRAGON_DROP_COEFFICIENT())
            } else {
                DRUMS_FULL_COEFFICIENT()
            }
        }
        return win
    }

    /**
     * Rebuilds the pool from the current config and cancels every running spin task. Bets held in
     * PLAYER_BET are dropped without a result, and boards already open keep their items.
     */
    fun reload() {
        ITEMS.clear()
        addItems()
        for (id in IDS.values) Bukkit.getScheduler().cancelTask(id)
        IDS.clear()
        POS_INTERVAL.clear()
        PLAYER_BET.clear()
        FIRST_POS.clear()
        ROLL_LISTS.clear()
    }
}
