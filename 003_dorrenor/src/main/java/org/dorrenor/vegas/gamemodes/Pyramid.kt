/*
 * Runs a single-player chip-drop game in a 54-slot chest GUI. The player drops a chip onto one of
 * three top slots, and a ball then falls one row per second through a peg pattern until it hits a
 * bomb, a losing hopper, the winning hopper or an optional rare star. openInventory draws the
 * board through refreshInventory. clickInventory takes the bet, fills the per-player maps and
 * calls start, whose repeating task moves the ball and settles the outcome through victoryUtil.
 * reloadTimer then clears that player's state and redraws the board; closing the GUI refunds an
 * unplayed chip if configured and clears the state.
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

class Pyramid : Listener, IGameMode {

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
     * Used as the config key for this game's title, bet slot, bet item and minimum chip value.
     */
    private var GAME = this.javaClass.simpleName

    /**
     * Scheduler task id of the running drop per player; its presence means a ball is falling.
     */
    private val IDS = HashMap<Player, Int>()
    /**
     * Slot the player's ball occupies now, set when the bet is placed.
     */
    private val POS_INTERVAL = HashMap<Player, Int>()
    /**
     * Copy of the chip stack bet, handed to victoryUtil when the drop ends.
     */
    private val PLAYER_BET = HashMap<Player, ItemStack>()
    /**
     * Slot of the rare star, present only when one spawned for this drop.
     */
    private val RARE_ITEM_POS = HashMap<Player, Int>()

    /**
     * reload here only empties the freshly created maps, so construction starts with no running
     * drops.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        reload()
    }

    private fun removeId(player: Player) {
        if (IDS.containsKey(player)) {
            Bukkit.getScheduler().cancelTask(IDS[player]!!)
            IDS.remove(player)
        }
    }

    override fun openInventory(player: Player) {
        val inventory = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
        refreshInventory(inventory)
        player.openInventory(inventory)
    }

    /**
     * Layers are drawn in order, so later ones overwrite earlier ones: every slot is cleared, then
     * pegs, configured filler slots, bet places, bombs and hoppers.
     */
    private fun refreshInventory(inv: Inventory) {
        for (slot in 0..53) inv.setItem(slot, null)

        // Odd slots are pegs and the ball only travels on even slots. With rows of 9, a ball at 4
        // moves +8 to 12 (down-left) or +10 to 14 (down-right).
        val mainSlots = listOf(1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37, 39, 41, 43, 45, 47, 49, 51, 53)
        mainSlots.forEach {
            inv.setItem(
                it,
                createItemUtil.create(
                    ConfigData.PYRAMID_MAIN_BLOCK_MATERIAL(),
                    " ",
                    listOf(),
                    false,
                    ConfigData.PYRAMID_MAIN_BLOCK_MODEL_DATA(),
                    true
                )
            )
        }

        // Each entry is read as [slot, material name, model data] with unchecked casts, so a
        // malformed config entry throws here.
        ConfigData.PYRAMID_EMPTY_SLOTS().forEach {
            inv.setItem(
                it[0] as Int, createItemUtil.create(
                    it[1] as String,
                    " ",
                    listOf(),
                    false,
                    it[2] as Int,
                    true
                )
            )
        }

        listOf(2, 4, 6).forEach { inv.setItem(it, customItems.PLACE_FOR_BET(GAME)) }
        listOf(20, 24).forEach {
            inv.setItem(it, createItemUtil.create(
                ConfigData.PYRAMID_TNT_MATERIAL(),
                ConfigData.PYRAMID_TNT_NAME(),
                listOf(),
                false,
                ConfigData.PYRAMID_TNT_MODEL_DATA(),
                false
            ))
        }

        listOf(46, 48, 52).forEach {
            inv.setItem(it, createItemUtil.create(
                ConfigData.PYRAMID_HOPPER_MATERIAL(),
                ConfigData.PYRAMID_LOSE_TITLE(),
                listOf(),
                false,
                ConfigData.PYRAMID_HOPPER_MODEL_DATA(),
                false
            ))
        }
        // Slot 50, in the centre of the bottom row, is the only winning hopper; 46, 48 and 52
        // lose.
        inv.setItem(50, createItemUtil.create(
            ConfigData.PYRAMID_HOPPER_MATERIAL(),
            ConfigData.PYRAMID_WIN_TITLE(),
            listOf(),
            false,
            ConfigData.PYRAMID_HOPPER_MODEL_DATA(),
            false
        ))
    }


    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        if (!inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)) return

        val player = e.player as Player
        val topInventory = invHandler.getTopInventory(e)

        // A chip is refunded only when no drop is running; once a bet is taken, the bet slots are
        // emptied and the chip is held in PLAYER_BET instead.
        if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && !IDS.containsKey(player) && !POS_INTERVAL.containsKey(player)) {
            if (topInventory != null) {
                if (topInventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME)) != null && chipUtil.isChip(topInventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)) {
                    inventoryUtil.getItemToInventory(player, topInventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)
                }
            }
        }

        // Cancels any running drop, so closing mid-fall ends it with no lose or victory call.
        clearData(player)
    }

    private fun clearData(player: Player) {
        POS_INTERVAL.remove(player)
        removeId(player)
        PLAYER_BET.remove(player)
        RARE_ITEM_POS.remove(player)
    }

    private fun ball(pos: Int, inv: Inventory) {
        inv.setItem(pos, createItemUtil.create(
            ConfigData.PYRAMID_BALL_MATERIAL(),
            " ",
            listOf(),
            false,
            ConfigData.PYRAMID_BALL_MODEL_DATA(),
            true
        ))
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (!inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) return

        val player = e.whoClicked as Player
        val topInventory = invHandler.getTopInventory(e)
        val item = e.cursor
        val pos = e.rawSlot

        // Any click is blocked when the table owner cannot cover payouts or nothing is on the
        // cursor.
        if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player)) || item == null) {
            e.isCancelled = true
            return
        }

        // -1.0 marks a cursor item that is not a chip, and such items are never accepted as a bet.
        val chipPrice = chipUtil.getChipPrice(item)

        if (e.isLeftClick) {
            // A bet is accepted only on a left click onto 2, 4 or 6 while it still shows the bet
            // item; those slots are emptied after a bet, so a second bet cannot start during a
            // drop.
            if (listOf(2, 4, 6).contains(pos) && topInventory.getItem(pos) != null) {
                if (topInventory.getItem(pos) == customItems.PLACE_FOR_BET(GAME) &&  chipPrice != -1.0) {

                    if (chipPrice != -1.0) {
                        if (ConfigData.MIN_CHIP_VALUE_TO_START(GAME) > chipPrice) {
                            player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                            e.isCancelled = true
                            return
                        }
                    }

                    // The stack is cloned before the cursor amount is zeroed, so the chip leaves
                    // the player and survives only in PLAYER_BET.
                    PLAYER_BET[player] = item.clone()
                    e.cursor!!.amount = 0

                    listOf(2, 4, 6).forEach { topInventory.setItem(it, null) }
                    POS_INTERVAL[player] = pos
                    ball(pos, topInventory)
                    musicService.BET(player)

                    if (numberUtil.getChancePercent(ConfigData.PYRAMID_HEAD_SPAWN_CHANCE())) {
                        // Candidate star slots are even ball-path slots below the entry row,
                        // excluding the bombs at 20 and 24.
                        val posList = listOf(10, 12, 14, 16, 18, 22, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44)
                        val randomPos = numberUtil.random(0, posList.size)
                        RARE_ITEM_POS[player] = posList[randomPos]
                        topInventory.setItem(posList[randomPos], createItemUtil.create(
                            ConfigData.PYRAMID_RARE_STAR_MATERIAL(),
                            ConfigData.PYRAMID_RARE_STAR_TITLE(),
                            listOf(),
                            false,
                            ConfigData.PYRAMID_RARE_STAR_MODEL_DATA(),
                            false
                        ))
                    }

                    start(player, topInventory)
                    e.isCancelled
                }
            }
        }
        // Every click inside the game view ends cancelled, so no item can be moved in or out by
        // hand.
        e.isCancelled = true
    }

    private fun start(player: Player, inv: Inventory) {
        // First step after 10 ticks, then one step every 20 ticks.
        val id = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            musicService.STEP(player)

            // Slots the ball may move on from; the bombs and bottom hoppers are absent, so a ball
            // that has landed never moves again.
            val list = listOf(2, 4, 6, 10, 12, 14, 16, 28, 30, 32, 34, 20, 22, 24, 18, 26, 38, 40, 42, 36, 44)
            if (POS_INTERVAL[player] != null && list.contains(POS_INTERVAL[player])) {
                inv.setItem(POS_INTERVAL[player]!!, null)
                // Drop the ball one row down; edge slots can only move inwards
                POS_INTERVAL[player] = when (POS_INTERVAL[player]!!) {
                    // 18 and 36 sit in the left column, so the ball can only go down-right: 36
                    // becomes 46, a losing hopper.
                    18, 36 -> {
                        POS_INTERVAL[player]!! + 10
                    }

                    // 26 and 44 sit in the right column, so the ball can only go down-left: 44
                    // becomes 52.
                    26, 44 -> {
                        POS_INTERVAL[player]!! + 8
                    }

                    else -> {
                        // Interior slots pick down-left or down-right with even odds.
                        if (numberUtil.getChancePercent(50.0)) POS_INTERVAL[player]!! + 8
                        else POS_INTERVAL[player]!! + 10
                    }
                }
                ball(POS_INTERVAL[player]!!, inv)
                // The slot the ball just entered decides the outcome; only non-terminal slots go
                // on to the star check.
                when (POS_INTERVAL[player]!!) {
                    20, 24 -> {
                        musicService.EXPLODE(player)
                        // Hitting a bomb at 20 or 24 loses the bet with an explosion sound.
                        victoryUtil.lose(player, PLAYER_BET[player]!!)
                        reloadTimer(player, inv)
                    }
                    46, 48, 52 -> {
                        victoryUtil.lose(player, PLAYER_BET[player]!!)
                        reloadTimer(player, inv)
                    }
                    50 -> {
                        victoryUtil.victory(player, PLAYER_BET[player]!!, ConfigData.PYRAMID_DROP_COEFFICIENT(), true, true)
                        reloadTimer(player, inv)
                    }
                    else -> {
                        checkStar(player, inv)
                    }
                }
            }
        }, 10, 20)
        IDS[player] = id
    }

    /**
     * The star pays only if the ball lands exactly on its slot, using the star coefficient instead
     * of the normal drop coefficient.
     */
    private fun checkStar(player: Player, inv: Inventory) {
        if (RARE_ITEM_POS.containsKey(player) && RARE_ITEM_POS[player] == POS_INTERVAL[player]) {
            removeId(player)
            victoryUtil.victory(player, PLAYER_BET[player]!!, ConfigData.PYRAMID_STAR_DROP_COEFFICIENT(), true, true)
            reloadTimer(player, inv)
        }
    }

    private fun reloadTimer(player: Player, inv: Inventory) {
        // clearData cancels the repeating task, so the finished drop stops stepping before the
        // board is redrawn.
        clearData(player)
        // The redraw waits 20 ticks, leaving the final ball position visible for about a second.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            refreshInventory(inv)
        }, 20)
    }

    fun reload() {
        for (entry in IDS.entries) {
            // Entries equal to -1, the id Bukkit returns when scheduling fails, are skipped before
            // cancelling.
            if (entry.value != -1) Bukkit.getScheduler().cancelTask(entry.value)
        }
        IDS.clear()
        POS_INTERVAL.clear()
        PLAYER_BET.clear()
        RARE_ITEM_POS.clear()
    }

}
