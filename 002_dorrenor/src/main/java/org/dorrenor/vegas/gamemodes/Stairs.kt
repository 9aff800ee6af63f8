/*
 * Runs a stairs-climbing bet game in a six-row chest menu. A player places a chip in the bet slot
 * and pulls a lever; clickInventory then moves the stake into PLAYER_BET, switches the levers to
 * rolling and lets checkStopLines handle picks on the glowing row of four closed blocks, starting
 * at the bottom. Each pick either opens that row and lights the one above, or ends the round
 * through victoryUtil and restartGame, which redraws the board a second later. Progress lives in
 * the inventory itself: rolling lever items mark a round in play, and glowing blocks mark the row
 * that may be picked.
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
import org.dorrenor.vegas.services.MultiversionService
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

class Stairs : IGameMode, Listener {
    private val colorUtil: ColorUtil = ColorUtil()
    private val createItemUtil: CreateItemUtil = CreateItemUtil()
    private val musicService: MusicService = MusicService()
    private val customItems: CustomItems = CustomItems()
    private val numberUtil: NumberUtil = NumberUtil()
    private val inventoryUtil: InventoryUtil = InventoryUtil()
    private val chipUtil: ChipUtil = ChipUtil()
    private val casinoBusiness: CasinoBusiness = CasinoBusiness()
    private val victoryUtil: VictoryUtil = VictoryUtil()
    private val multiversionService: MultiversionService =  Vegas.multiversionService
    /**
     * Simple class name, used as the key for every ConfigData and CustomItems lookup, so the
     * game's config entries are found under it.
     */
    private var GAME = this::class.java.simpleName

    /**
     * Stake per player, stored when the lever starts a round and read when a pick ends it; removed
     * on restart and whenever the menu closes.
     */
    private val PLAYER_BET: HashMap<Player, ItemStack> = HashMap()

    init {
        // Registering in init means every constructed instance adds its own listener.
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    override fun openInventory(player: Player) {
        // Each call builds a fresh 54-slot inventory; the handlers recognize it by the configured
        // title, not by the object.
        val inv: Inventory = Bukkit.createInventory(null, 6 * 9, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
        refreshInventory(inv)
        player.openInventory(inv)
    }

    /**
     * Draws the idle board: filler items, inactive levers, an empty bet placeholder, six booster
     * blocks down column 0 and closed blocks in columns 1 to 4. Only the bottom row 46 to 49 is
     * created with the flag setNewLine uses, so it starts as the one row checkStopLines accepts.
     */
    private fun refreshInventory(inv: Inventory) {
        for (slot1 in ConfigData.STAIRS_EMPTY_SLOTS()) {
            inv.setItem(slot1[0] as Int, createItemUtil.create(slot1[1] as String, " ", listOf(), false, slot1[2] as Int, true))
        }
        for (slot in ConfigData.LEVER_SLOTS(GAME)) {
            inv.setItem(slot.toInt(), customItems.LEVER_INACTIVE(GAME))
        }
        inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))

        for (i in 0..5) {
            // Slot 45 - 9 * i walks up column 0: i = 0 puts booster 1 at 45 beside the bottom row,
            // i = 5 puts booster 6 at 0 beside the top row.
            inv.setItem(45 - 9 * i , createItemUtil.create(ConfigData.STAIRS_BOOSTER_BLOCK_MATERIAL(i + 1), ConfigData.STAIRS_BOOSTER_BLOCK_TITLE(i + 1), listOf(), false, ConfigData.STAIRS_BOOSTER_BLOCK_MODEL_DATA(i + 1), false))
            for (slot in listOf(1,2,3,4,10,11,12,13,19,20,21,22,28,29,30,31,37,38,39,40)) {
                inv.setItem(slot, createItemUtil.create(ConfigData.STAIRS_CLOSED_BLOCK_MATERIAL(), " ", listOf(), false, ConfigData.STAIRS_CLOSED_BLOCK_MODEL_DATA(), true))
            }
            for (slot in listOf(46,47,48,49)) {
                inv.setItem(slot, createItemUtil.create(ConfigData.STAIRS_CLOSED_BLOCK_MATERIAL(), " ", listOf(), true, ConfigData.STAIRS_CLOSED_BLOCK_MODEL_DATA(), true))
            }
        }
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            val player: Player = e.player as Player
            val inventory = e.view.topInventory
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && !PLAYER_BET.containsKey(player)) {
                if (chipUtil.isChip(inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)) {
                    inventoryUtil.getItemToInventory(player, inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)
                }           }
            PLAYER_BET.remove(player)
        }
    }
    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
            val player: Player = e.whoClicked as Player
            val inventory = e.view.topInventory
            val clickedItem = e.cursor
            val slot = e.rawSlot

            // Every click in the menu is blocked while the owner of the table tied to this player
            // lacks funds.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.isCancelled = true
                return
            }

            if (e.isLeftClick) {
                if (inventoryUtil.isPlaceNewBet(player, inventory, slot, clickedItem, GAME)) {
                    inventoryUtil.setNewBet(player, inventory, clickedItem!!, GAME)
                    e.isCancelled
                }
            }

            // Read after the left and right click handling, so a bet placed by this same click is
            // seen.
            val bet = inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))
            if (e.isRightClick && bet != null) {
                if (inventoryUtil.isRefundNewBet(player, inventory, slot, GAME)) {
                    inventoryUtil.resetBet(player, e, bet, GAME)
                    e.isCancelled
                }
            }

            if (bet != null) {
                if (ConfigData.LEVER_SLOTS(GAME).any { it.toInt() == slot }) {
                    // A round starts only when some slot holds the active lever item; the stake is
                    // copied into PLAYER_BET and the bet slot shows the placeholder again.
                    if (inventory.contains(customItems.LEVER_ACTIVE(GAME))) {
                        PLAYER_BET[player] = bet
                        inventory.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))

                        for (lever in ConfigData.LEVER_SLOTS(GAME)) {
                            // Rolling levers are the state checkStopLines requires before it
                            // accepts any block pick.
                            inventory.setItem(lever.toInt(), customItems.LEVER_ROLLING(GAME))
                        }
                        musicService.ACTIVATE(player)
                        e.isCancelled = true

                    }
                }
            }
            
            // Rows from bottom to top: pos is how many TNT blocks are revealed, booster goes to
            // victory on a miss, win marks the top row, and next is both the roll bound and the
            // line setNewLine lights. A miss on the bottom row passes 0.0; a miss on row 37 to 40
            // passes coefficient 1, the one beside the bottom row.
            checkStopLines(listOf(46, 47, 48, 49), e, inventory, player, 1, 0.0, false, 2)
            checkStopLines(listOf(37, 38, 39, 40), e, inventory, player, 1, ConfigData.STAIRS_BOOSTER_COEFFICIENT(1), false, 3)
            checkStopLines(listOf(28, 29, 30, 31), e, inventory, player,1, ConfigData.STAIRS_BOOSTER_COEFFICIENT(2), false, 4)
            checkStopLines(listOf(19, 20, 21, 22), e, inventory, player, 1, ConfigData.STAIRS_BOOSTER_COEFFICIENT(3), false, 5)
            checkStopLines(listOf(10, 11, 12, 13), e, inventory, player, 2, ConfigData.STAIRS_BOOSTER_COEFFICIENT(4), false, 6)
            checkStopLines(listOf(1, 2, 3, 4), e, inventory, player, 3, ConfigData.STAIRS_BOOSTER_COEFFICIENT(5), true, 6)

            // Every click inside the menu is cancelled, so no item can be taken out by hand.
            e.isCancelled = true
        }
    }

    /**
     * Returns at once unless the clicked slot belongs to this row, a round is rolling and all four
     * slots glow, so only the single lit row reacts to a pick.
     */
    private fun checkStopLines(array: List<Int>, e: InventoryClickEvent, inv: Inventory, player: Player, pos: Int, booster: Double, win: Boolean, next: Int) {
        if (array.any { it == e.rawSlot }) {
            if (inv.contains(customItems.LEVER_ROLLING(GAME))) {
                // Only the currently active (glowing) row can be clicked
                if (multiversionService.is1_20_5_rework()) {
                    if (!array.all { inv.getItem(it)?.itemMeta?.enchantmentGlintOverride == true }) return
                } else {
                    if (!array.all { inv.getItem(it)?.itemMeta?.hasEnchants() == true }) return
                }

                // Safe step when the roll lands on 0 or 1
                if (numberUtil.random(0, next) <= 1) {
                    // On the top row a safe pick passes coefficient 6 to victory and restarts; on
                    // other rows it lights line next, for example next = 2 lights 37 to 40 after a
                    // safe pick on the bottom row.
                    if (win) {
                        victoryUtil.victory(player, PLAYER_BET[player]!!, ConfigData.STAIRS_BOOSTER_COEFFICIENT(6), true, false)
                        restartGame(player, inv)
                    } else {
                        setNewLine(inv, next)
                    }

                    // setNewLine only touched another row, so opening this one moves the lit row
                    // upward instead of leaving two lit.
                    for (slot2 in array) {
                        inv.setItem(slot2, createItemUtil.create(ConfigData.STAIRS_OPENED_BLOCK_MATERIAL(), " ", listOf(), false, ConfigData.STAIRS_OPENED_BLOCK_MODEL_DATA(), true))
                    }

                    // The clicked slot is left out, so TNT lands only on the other three slots;
                    // pos is at most 3, which fits.
                    var tempArray = array.filter { it != e.rawSlot }.toMutableList()
                    tempArray.shuffle()
                    for (i in 0 until pos) {
                        inv.setItem(tempArray[i], createItemUtil.create(ConfigData.STAIRS_TNT_BLOCK_MATERIAL(), " ", listOf(), false, ConfigData.STAIRS_TNT_BLOCK_MODEL_DATA(), true))
                    }
                    // Set last so the picked block replaces the opened block placed on it just
                    // above.
                    inv.setItem(e.rawSlot, createItemUtil.create(ConfigData.STAIRS_CLICKED_BLOCK_MATERIAL(), " ", listOf(), true, ConfigData.STAIRS_CLICKED_BLOCK_MODEL_DATA(), true))
                } else {
                    // A miss plays the explosion, passes this row's booster to victory and
                    // restarts the board.
                    musicService.EXPLODE(player)
                    victoryUtil.victory(player, PLAYER_BET[player]!!, booster, false, false)

                    for (slot2 in array) {
                        inv.setItem(slot2, createItemUtil.create(ConfigData.STAIRS_OPENED_BLOCK_MATERIAL(), " ", listOf(), false, ConfigData.STAIRS_OPENED_BLOCK_MODEL_DATA(), true))
                    }

                    var tempArray = array.filter { it != e.rawSlot }.toMutableList()
                    tempArray.shuffle()

                    // The clicked slot always becomes one of the TNT blocks
                    tempArray = mutableListOf<Int>(e.rawSlot).apply { addAll(tempArray) }
                    // With the clicked slot first, pos = 1 turns only it into TNT, while pos = 3
                    // on the top row adds two shuffled neighbours.
                    for (i in 0 until pos) {
                        inv.setItem(tempArray[i], createItemUtil.create(ConfigData.STAIRS_TNT_BLOCK_MATERIAL(), " ", listOf(), false, ConfigData.STAIRS_TNT_BLOCK_MODEL_DATA(), true))
                    }
                    restartGame(player, inv)
                }
                e.isCancelled = true
            }
        }
    }

    /**
     * Waits 20 server ticks, about one second, so the revealed row stays visible, then redraws the
     * same inventory and drops the stake.
     */
    private fun restartGame(player: Player, inv: Inventory) {
        Bukkit.getScheduler()
            .scheduleSyncDelayedTask(Vegas.instance, ({
                refreshInventory(inv)
                PLAYER_BET.remove(player)
            }), 20)
    }

    /**
     * Lines are numbered 1 at the bottom to 6 at the top; any other number lights nothing.
     */
    private fun setNewLine(inv: Inventory, line: Int) {
        val slots = when (line) {
            1 -> listOf(46, 47, 48, 49)
            2 -> listOf(37, 38, 39, 40)
            3 -> listOf(28, 29, 30, 31)
            4 -> listOf(19, 20, 21, 22)
            5 -> listOf(10, 11, 12, 13)
            6 -> listOf(1, 2, 3, 4)
            else -> listOf()
        }
        for (slot in slots) {
            inv.setItem(slot, createItemUtil.create(ConfigData.STAIRS_CLOSED_BLOCK_MATERIAL(), " ", listOf(), true, ConfigData.STAIRS_CLOSED_BLOCK_MODEL_DATA(), true))
        }
    }
}
