/*
 * Runs a betting minesweeper game in a six-row chest menu, keeping each player's state in hash
 * maps keyed by Player. openInventory draws the board and applies the easy mode. clickInventory
 * then tries each action in a fixed order: it checks the owner's funds, handles a mode switch
 * before a round, places or refunds a bet, starts a round by pulling the lever, and pays out a
 * withdrawal; anything left goes to checkClick to reveal a cell. A loss reveals the field and
 * resets the board after a delay. clearData ends a round but keeps the mode settings, while reload
 * wipes everything.
 */
package org.dorrenor.vegas.gamemodes

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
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

class Minesweeper : Listener, IGameMode {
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
     * Resolves to "Minesweeper" and is the key for every per-game ConfigData lookup: title, lever
     * slots and bet slot.
     */
    private val GAME = this.javaClass.simpleName

    /**
     * These strings are used both as ConfigData keys and to draw the three mode buttons.
     */
    private val MODES = arrayListOf("easy", "medium", "hard")
    /**
     * The round state, removed by clearData. A GAME_STATUS entry means a round exists: true while
     * it is running, false after a loss until the delayed reset.
     */
    private val PLAYER_BET = hashMapOf<Player, ItemStack>()
    private val BET_PRICE = hashMapOf<Player, Double>()
    private val GAME_STATUS = hashMapOf<Player, Boolean>()
    /**
     * Slots opened in the current round. After a loss, the mine slot is added too.
     */
    private val CLICKS = hashMapOf<Player, MutableList<Int>>()

    /**
     * Mode settings are written on open and on every mode switch. clearData does not touch them,
     * so they carry over between rounds.
     */
    private val CHANCE_TO_MINE = hashMapOf<Player, Double>()
    private val COEFF_BY_CLICK = hashMapOf<Player, Double>()
    private val MINES_AMOUNT = hashMapOf<Player, Int>()

    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    override fun openInventory(player: Player) {
        // 6 * 9 = 54 slots. The click and close handlers find this menu again by this title.
        val inventory: Inventory = Bukkit.createInventory(null, 6 * 9, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))

        // Each config entry is read as a triple: slot, material name, model data.
        ConfigData.MINESWEEPER_EMPTY_SLOTS().forEach {
            inventory.setItem(
                it[0] as Int,
                createItemUtil.create(it[1] as String, "&f", emptyList(), false, it[2] as Int, true)
            )
        }

        // Easy is the default mode, and it is set silently when the menu opens.
        setChangeModeButtons(player, inventory, "easy", false)

        CHANCE_TO_MINE[player] = ConfigData.MINESWEEPER_CHANCE_TO_LOSE_ON_CLICK("easy")
        COEFF_BY_CLICK[player] = ConfigData.MINESWEEPER_COEFFICIENT_ON_EACH_CLICK("easy")
        MINES_AMOUNT[player] = ConfigData.MINESWEEPER_MINES_AMOUNT("easy")

        refreshInventory(inventory)
        player.openInventory(inventory)
    }

    /**
     * Puts back the inactive lever, the bet placeholder (which replaces any withdraw button) and
     * all 28 closed cells. Mode buttons are left as they are.
     */
    private fun refreshInventory(inv: Inventory) {
        ConfigData.LEVER_SLOTS(GAME).forEach {
            inv.setItem(it, customItems.LEVER_INACTIVE(GAME))
        }

        val i = ConfigData.PLACE_FOR_BET_SLOT(GAME)
        inv.setItem(i, customItems.PLACE_FOR_BET(GAME))


        SLOTS.forEach {
            inv.setItem(it, closedBlock())
        }
    }

    private fun setChangeModeButtons(player: Player, inv: Inventory, mode: String, playSound: Boolean) {
        MODES.forEach {
            val i = ConfigData.MINESWEEPER_MODE_SLOT(it)
            // The selected mode gets its own material, model data and glow flag, and its lore
            // starts with the activated line.
            val material = ConfigData.MINESWEEPER_MODE_MATERIAL(it, mode == it)
            val title = ConfigData.MINESWEEPER_MODE_TITLE(it)
            val activated = if (mode == it) listOf(ConfigData.MINESWEEPER_MODE_ACTIVATED()) else emptyList()
            val lore = ConfigData.MINESWEEPER_MODE_LORE(it).map { line ->
                line.replace("%mines_amount%", ConfigData.MINESWEEPER_MINES_AMOUNT(it).toString())
                    .replace("%coeff_by_click%", ConfigData.MINESWEEPER_COEFFICIENT_ON_EACH_CLICK(it).toString())
            }

            inv.setItem(
                i, createItemUtil.create(material, title, activated + lore, (mode == it), ConfigData.MINESWEEPER_MODE_MODEL_DATA(it, mode == it), false))
        }

        if (playSound) musicService.CHANGE_MODE(player)
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val view: InventoryView = e.view
        // Clicks that inventoryUtil does not match to this menu are left alone and not cancelled.
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {

            val player = e.whoClicked as Player
            val inventory = e.view.topInventory
            val cursor = e.cursor
            val rawSlot = e.rawSlot

            // Every matching click is blocked while the casino owner at the player's table cannot
            // cover payouts.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.isCancelled = true
                return
            }

            // Modes can only change when no round entry exists. This includes the two-second wait
            // after a loss, since status false is still stored.
            if (!GAME_STATUS.containsKey(player)) {
                var mode = ""
                if (ConfigData.MINESWEEPER_MODE_SLOT("easy") == rawSlot) mode = "easy"
                if (ConfigData.MINESWEEPER_MODE_SLOT("medium") == rawSlot) mode = "medium"
                if (ConfigData.MINESWEEPER_MODE_SLOT("hard") == rawSlot) mode = "hard"
                // An empty mode means the click was not on a mode button, so handling goes on.
                if (mode.isNotEmpty()) {
                    setChangeModeButtons(player, inventory, mode, true)
                    CHANCE_TO_MINE[player] = ConfigData.MINESWEEPER_CHANCE_TO_LOSE_ON_CLICK(mode)
                    COEFF_BY_CLICK[player] = ConfigData.MINESWEEPER_COEFFICIENT_ON_EACH_CLICK(mode)
                    MINES_AMOUNT[player] = ConfigData.MINESWEEPER_MINES_AMOUNT(mode)

                    e.isCancelled = true
                    return
                }
            }

            if (e.isLeftClick) {
                // A left click that places a chip from the cursor into the bet slot.
                if (inventoryUtil.isPlaceNewBet(player, inventory, rawSlot, cursor, GAME)) {
                    inventoryUtil.setNewBet(player, inventory, cursor!!, GAME)
                    e.isCancelled = true
                    return
                }
            }

            val item = inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))
            // A right click on the bet slot gives the chip back. This only applies when a bet item
            // is present.
            if (e.isRightClick && item != null) {
                if (inventoryUtil.isRefundNewBet(player, inventory, rawSlot, GAME)) {
                    inventoryUtil.resetBet(player, e, item, GAME)
                    e.isCancelled
                    return
                }
            }

            if (item != null) {
                if (!GAME_STATUS.containsKey(player)) {
                    // A round starts only when no round exists, a bet sits in the bet slot and the
                    // lever is in its active form.
                    val isLever = ConfigData.LEVER_SLOTS(GAME).any { it == rawSlot }

                    if (isLever) {
                        if (inventory.contains(customItems.LEVER_ACTIVE(GAME))) {
                            // The bet item and its chip price are stored here because the bet slot
                            // is about to be overwritten by the withdraw button.
                            PLAYER_BET[player] = item
                            BET_PRICE[player] = chipUtil.getChipPrice(item)
                            GAME_STATUS[player] = true
                            // Removing the levers stops the round from being started again while
                            // it runs.
                            ConfigData.LEVER_SLOTS(GAME).forEach {
                                inventory.setItem(it, null)
                            }

                            val i = ConfigData.PLACE_FOR_BET_SLOT(GAME)
                            val material = ConfigData.MINESWEEPER_WITHDRAW_BUTTON_MATERIAL()
                            val title = ConfigData.MINESWEEPER_WITHDRAW_BUTTON_TITLE().replace("%amount%", "0")
                            val lore = ConfigData.MINESWEEPER_WITHDRAW_BUTTON_LORE().map { it.replace("%amount%", "0") }
                            val modelData = ConfigData.MINESWEEPER_WITHDRAW_BUTTON_MODEL_DATA()

                            inventory.setItem(i, createItemUtil.create(material, title, lore, false, modelData, false))

                            musicService.ACTIVATE(player)

                            e.isCancelled = true
                            return
                        }
                    }
                }
            }

            // Clicking the withdraw button cashes out a running round that has at least one opened
            // cell. With no clicks, or after a loss, the click falls through to checkClick, which
            // ignores it because the bet slot is not a board cell.
            if (ConfigData.PLACE_FOR_BET_SLOT(GAME) == rawSlot && GAME_STATUS.containsKey(player)) {
                if (GAME_STATUS[player] == true && CLICKS.containsKey(player)) {
                    // The multiplier is opened cells times the per-click percentage. For example,
                    // 8 cells at 25 gives 8 * 0.25 = 2.0, which counts as a big win.
                    val coeff = CLICKS[player]!!.size.toDouble() * (COEFF_BY_CLICK[player]!! / 100)

                    val big = coeff >= 2
                    victoryUtil.victory(player, PLAYER_BET[player]!!, coeff, big, false)

                    if (big) musicService.VICTORY(player)
                    else musicService.LITTLE_VICTORY(player)

                    clearData(player)
                    refreshInventory(inventory)
                    e.isCancelled = true
                    return
                }
            }

            checkClick(player, inventory, rawSlot, e)
            e.isCancelled = true
        }
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val view: InventoryView = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), 0, 6)) {

            val player = e.player as Player
            val inventory = e.view.topInventory

            // A chip is refunded on close only if no round started. Once the lever is pulled, the
            // bet is already committed.
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED()) {
                val bet = inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))
                if (bet != null && chipUtil.isChip(bet)) {
                    if (!GAME_STATUS.containsKey(player)) {
                        inventoryUtil.getItemToInventory(player, bet)
                    }
                }
            }

            // This runs whether or not a refund happened, so closing always ends the round. Mode
            // settings stay.
            clearData(player)
        }
    }

    private fun clearData(player: Player) {
        PLAYER_BET.remove(player)
        GAME_STATUS.remove(player)
        CLICKS.remove(player)
        BET_PRICE.remove(player)
    }

    /**
     * Acts only during a running round, on one of the 28 board cells, and only when the cell still
     * shows the closed material. Opened cells and mines are ignored.
     */
    private fun checkClick(player: Player, inv: Inventory, slot: Int, e: InventoryClickEvent) {
        if (GAME_STATUS.containsKey(player)) {
            if (GAME_STATUS[player] == true) {

                if (SLOTS.contains(slot)) {

                    val item = inv.getItem(slot)
                    if (item?.type.toString() == ConfigData.MINESWEEPER_CLOSED_BLOCK_MATERIAL()) {
                        val minesAmount = MINES_AMOUNT[player]!!
                        // The first click is always safe; later clicks hit a mine by chance,
                        // or once only the mines (plus one cell) are left closed
                        val isItMine = if (!CLICKS.containsKey(player)) false else {
                            // It is a mine if getChancePercent returns true, or if the closed
                            // cells left (28 minus clicks) are no more than mines + 1. For
                            // example, with 5 mines and 22 clicks, 28 - 22 = 6 ≤ 6, so the click
                            // is forced to be a mine.
                            if (!(!numberUtil.getChancePercent(CHANCE_TO_MINE[player]!!) &&
                                        (28 - CLICKS[player]!!.size) > minesAmount + 1)) true
                            else false
                        }

                        if (isItMine) {
                            // The mine slot is recorded so that the reveal below skips it.
                            val clicks = CLICKS.getOrDefault(player, arrayListOf<Int>())
                            clicks.add(slot)
                            CLICKS[player] = clicks
                            inv.setItem(slot, mineBlock())

                            // Place the remaining mines at random among the unclicked cells
                            val allCells = SLOTS.filter { !CLICKS[player]!!.contains(it) }
                            val shuffled = allCells.shuffled()
                            // The clicked mine counts as one, so minesAmount - 1 more are placed
                            // and the rest show as opened. For example, 5 mines after 3 clicks: 25
                            // free cells get 4 mines and 21 opened cells.
                            for (i in 0 until minesAmount - 1) {
                                inv.setItem(shuffled[i], mineBlock())
                            }
                            for (i in (minesAmount - 1) until shuffled.size) {
                                inv.setItem(shuffled[i], openedBlock())
                            }

                            musicService.LOST(player)

                            // The loss is settled here, and the withdraw button then shows 0.
                            victoryUtil.lose(player, PLAYER_BET[player]!!)
                            updateWithdrawButton(inv, 0.0)

                            // False blocks further cell clicks and withdrawals. Because the entry
                            // is kept, mode switching and the lever stay blocked until the reset.
                            GAME_STATUS[player] = false

                            // The task resets only if CLICKS still holds this exact list. If the
                            // player closed the menu or started again in the meantime, the list is
                            // gone or replaced, and the old task does nothing. 40 ticks is two
                            // seconds at the standard 20 ticks per second.
                            val lostClicks = CLICKS[player]
                            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                                if (CLICKS[player] === lostClicks) {
                                    clearData(player)
                                    refreshInventory(inv)
                                }
                            }, 40)
                        } else {

                            inv.setItem(slot, openedBlock())
                            musicService.HIT(player)

                            val clicks = CLICKS.getOrDefault(player, arrayListOf<Int>())
                            clicks.add(slot)
                            CLICKS[player] = clicks

                            // Shows the current cash-out value cut down to two decimals. For
                            // example, bet 3.33 × 0.75 = 2.4975 → 249 → 2.49.
                            val coeff = clicks.size.toDouble() * (COEFF_BY_CLICK[player]!! / 100)
                            updateWithdrawButton(inv, (coeff*BET_PRICE[player]!!*100).toInt() / 100.0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Edits the item already in the bet slot, so it expects the withdraw button (with meta) to be
     * placed there first, as happens at round start.
     */
    private fun updateWithdrawButton(inv: Inventory, amount: Double) {
        inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!.let { item ->
            val meta = item.itemMeta!!
            meta.setDisplayName(
                colorUtil.colorText(
                    ConfigData.MINESWEEPER_WITHDRAW_BUTTON_TITLE()
                        .replace("%amount%", numberUtil.getNumberWithoutPoint(amount))
                )
            )
            meta.lore = colorUtil.colorList(
                ConfigData.MINESWEEPER_WITHDRAW_BUTTON_LORE().map {
                    it.replace("%amount%", numberUtil.getNumberWithoutPoint(amount))
                }
            )
            item.itemMeta = meta
        }
    }


    /**
     * The 28 cells are rows 1–4, columns 1–7 of the 9-wide grid, leaving the border free. The 28
     * used in checkClick's forced-mine rule matches this count.
     */
    private val SLOTS = arrayListOf(
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
    )


    /**
     * checkClick tells closed cells apart by material name alone, so the closed material must
     * differ from the opened and mine materials.
     */
    private fun closedBlock(): ItemStack = createItemUtil.create(
        ConfigData.MINESWEEPER_CLOSED_BLOCK_MATERIAL(),
        " ", emptyList(), false, ConfigData.MINESWEEPER_CLOSED_BLOCK_MODEL_DATA(), false
    )

    private fun openedBlock(): ItemStack = createItemUtil.create(
        ConfigData.MINESWEEPER_OPENED_BLOCK_MATERIAL(),
        " ", emptyList(), false, ConfigData.MINESWEEPER_OPENED_BLOCK_MODEL_DATA(), false
    )

    private fun mineBlock(): ItemStack = createItemUtil.create(
        ConfigData.MINESWEEPER_MINE_BLOCK_MATERIAL(),
        " ", emptyList(), false, ConfigData.MINESWEEPER_MINE_BLOCK_MODEL_DATA(), false
    )

    /**
     * Unlike clearData, this also wipes the mode settings. Those are written again only by
     * openInventory or a mode click.
     */
    fun reload() {
        PLAYER_BET.clear()
        BET_PRICE.clear()
        GAME_STATUS.clear()
        CLICKS.clear()
        CHANCE_TO_MINE.clear()
        COEFF_BY_CLICK.clear()
        MINES_AMOUNT.clear()
    }
}
