/*
 * Runs a six-row chest-menu casino game in which the player climbs rows of four hidden blocks,
 * starting from the bottom row. openInventory builds the table through refreshInventory.
 * clickInventory handles bet and lever clicks, then passes each block click to checkStopLines,
 * which uses a random draw to decide whether the clicked row is passed, redraws the row, and
 * either lights the next row or ends the round. Pulling the lever moves the bet chip from the bet
 * slot into PLAYER_BET, where it is read when the round ends; restartGame and closeInventory
 * remove it again.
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

class Stairs : Listener, IGameMode {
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
     * invHandler resolves the top inventory of a view, and multiversionService.is1_20_5_rework
     * selects a branch in checkStopLines.
     */
    private val multiversionService = Vegas.multiversionService
    private val invHandler = Vegas.multiversionService.invHandler
    /**
     * Used as the key for every per-game ConfigData lookup and item, so its value, the simple
     * class name, must match the config section.
     */
    private var GAME = this.javaClass.simpleName
    /**
     * Holds the chip each player staked when pulling the lever, from the pull until the round
     * ends, the menu closes or reload runs.
     */
    private val PLAYER_BET = HashMap<Player, ItemStack>()

    /**
     * The listener registers itself, so creating a second instance would handle every click twice.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        this.reload()
    }


    override fun openInventory(player: Player) {
        // A fresh 54-slot inventory is made on each open; the handlers later recognise it only by
        // this title and its 6 rows.
        val inv = Bukkit.createInventory(
            null,
            54,
            this.colorUtil.colorText(ConfigData.GAME_TITLE(this.GAME))
        )

        refreshInventory(inv)
        player.openInventory(inv)
    }

    private fun refreshInventory(inv: Inventory) {
        // Each entry is a positional list of slot, material text and model data; the casts throw
        // if the config holds other types.
        for (l in ConfigData.STAIRS_EMPTY_SLOTS()) {
            val i = l[0] as Int
            val slotInfo = l[1] as String
            inv.setItem(i, this.createItemUtil.create(slotInfo, " ", emptyList(), false, l[2] as Int, true))
        }

        for (i in ConfigData.LEVER_SLOTS(this.GAME)) {
            inv.setItem(i, this.customItems.LEVER_INACTIVE(this.GAME))
        }

        inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(this.GAME), this.customItems.PLACE_FOR_BET(this.GAME))

        // 45 - 9 * i walks the left column upwards: i = 0 gives slot 45 with booster 1, and i = 5
        // gives slot 0 with booster 6.
        for (i in 0..5) {
            // Booster blocks in the left column, from the bottom row upwards
            inv.setItem(
                45 - (9 * i),
                this.createItemUtil.create(
                    ConfigData.STAIRS_BOOSTER_BLOCK_MATERIAL(i + 1),
                    ConfigData.STAIRS_BOOSTER_BLOCK_TITLE(i + 1),
                    emptyList(),
                    false,
                    ConfigData.STAIRS_BOOSTER_BLOCK_MODEL_DATA(i + 1),
                    false
                )
            )

            // The five upper rows start closed without glow, so checkStopLines rejects clicks on
            // them until setNewLine lights them.
            for (j in listOf(1, 2, 3, 4, 10, 11, 12, 13, 19, 20, 21, 22, 28, 29, 30, 31, 37, 38, 39, 40)) {
                inv.setItem(
                    j,
                    this.createItemUtil.create(
                        ConfigData.STAIRS_CLOSED_BLOCK_MATERIAL(),
                        " ",
                        emptyList(),
                        false,
                        ConfigData.STAIRS_CLOSED_BLOCK_MODEL_DATA(),
                        true
                    )
                )
            }

            // The bottom row starts as the active (glowing) one
            for (j in listOf(46, 47, 48, 49)) {
                inv.setItem(
                    j,
                    this.createItemUtil.create(
                        ConfigData.STAIRS_CLOSED_BLOCK_MATERIAL(),
                        " ",
                        emptyList(),
                        true,
                        ConfigData.STAIRS_CLOSED_BLOCK_MODEL_DATA(),
                        true
                    )
                )
            }
        }
    }


    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        // A close event passes slot 0 so that only the title and row count decide the match.
        if (this.inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(this.GAME), 0, 6)) {
            val p = e.player as Player
            val inv = this.invHandler.getTopInventory(e)
            // The chip is returned only while no round is running; once the lever is pulled, the
            // bet slot holds the placeholder and the chip is kept in PLAYER_BET.
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && !this.PLAYER_BET.containsKey(p) && inv != null && this.chipUtil.isChip(
                    inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(this.GAME))!!
                )
            ) {
                this.inventoryUtil.getItemToInventory(p, inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(this.GAME))!!)
            }

            // Removes any running round's stake without giving it back here.
            this.PLAYER_BET.remove(p)
        }
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (this.inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(this.GAME), e.rawSlot, 6)) {
            val p = e.whoClicked as Player
            val inv = this.invHandler.getTopInventory(e)
            val item = e.cursor
            val rawSlot = e.rawSlot

            // Every click is refused while the table owner at the player's table location fails
            // the money check, so nothing below runs.
            if (!this.casinoBusiness.checkIfOwnerHasMoney(p, TableBlockListener.getLocation(p))) {
                e.isCancelled = true
                return
            }

            if (e.isLeftClick && inventoryUtil.isPlaceNewBet(p, inv, rawSlot, item, this.GAME)) {
                inventoryUtil.setNewBet(p, inv, item!!, GAME)
                e.isCancelled
            }

            // Read after a possible new bet, so a chip placed by this same click is already seen
            // here.
            val chip = inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(this.GAME))


            if (e.isRightClick && chip != null && inventoryUtil.isRefundNewBet(p, inv, rawSlot, this.GAME)) {
                inventoryUtil.resetBet(p, e, chip, this.GAME)
                e.isCancelled
            }

            // A lever pull only starts a round when the lever shows the active item, so it is
            // ignored before a bet is set and while a round is rolling.
            if (chip != null && ConfigData.LEVER_SLOTS(this.GAME).any { it == rawSlot }) {
                if (inv.contains(this.customItems.LEVER_ACTIVE(this.GAME))) {
                    // The chip leaves the inventory and lives only in the map from here on;
                    // checkStopLines needs it there for the payout.
                    PLAYER_BET[p] = chip
                    inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(this.GAME), this.customItems.PLACE_FOR_BET(this.GAME))
                    for (i in ConfigData.LEVER_SLOTS(this.GAME)) {
                        inv.setItem(i, this.customItems.LEVER_ROLLING(this.GAME))
                    }

                    this.musicService.ACTIVATE(p)
                    e.isCancelled = true
                }
            }

            // The slot lists of the six calls do not overlap, so each click matches at most one
            // row. The row argument is both the draw's bound and the next row to light; the bottom
            // row uses a coefficient of 0.0.
            this.checkStopLines(listOf(46, 47, 48, 49), e, inv, p, 1, 0.0, false, 2)

            this.checkStopLines(
                listOf(37, 38, 39, 40),
                e,
                inv,
                p,
                1,
                ConfigData.STAIRS_BOOSTER_COEFFICIENT(1),
                false,
                3
            )

            this.checkStopLines(
                listOf(28, 29, 30, 31),
                e,
                inv,
                p,
                1,
                ConfigData.STAIRS_BOOSTER_COEFFICIENT(2),
                false,
                4
            )

            this.checkStopLines(
                listOf(19, 20, 21, 22),
                e,
                inv,
                p,
                1,
                ConfigData.STAIRS_BOOSTER_COEFFICIENT(3),
                false,
                5
            )

            // The two top rows place 2 and 3 TNT blocks instead of 1, so fewer of the unclicked
            // blocks stay safe.
            this.checkStopLines(
                listOf(10, 11, 12, 13),
                e,
                inv,
                p,
                2,
                ConfigData.STAIRS_BOOSTER_COEFFICIENT(4),
                false,
                6
            )

            // In the last row, success goes straight to a payout with booster 6 instead of
            // lighting a new row.
            this.checkStopLines(
                listOf(1, 2, 3, 4),
                e,
                inv,
                p,
                3,
                ConfigData.STAIRS_BOOSTER_COEFFICIENT(5),
                true,
                6
            )

            // Every click inside the table is cancelled, so items never move through normal
            // inventory handling.
            e.isCancelled = true
        }
    }

    /**
     * Plays one click on one row: it checks that a round is rolling and that the row is lit, draws
     * the outcome, redraws the row and either lights the next row or ends the round.
     */
    private fun checkStopLines(
        array: List<Int>,
        e: InventoryClickEvent,
        inv: Inventory,
        p: Player,
        tnt_count: Int,
        coefficient: Double,
        last_row: Boolean,
        row: Int
    ) {
        if (array.any { it == e.rawSlot }) {
            // Levers stay in the rolling state from the pull until refreshInventory resets them,
            // so this gate rejects block clicks before a round starts.
            if (inv.contains(this.customItems.LEVER_ROLLING(this.GAME))) {
                // Only the currently active (glowing) row can be played
                if (!this.multiversionService.is1_20_5_rework) {
                    // After a row is drawn, its blocks lose their glow, so each row can be played
                    // only once per round. During the delay before a restart, no row glows, so
                    // clicks do nothing.
                    if (!array.all { inv.getItem(it)?.itemMeta?.hasEnchants() == true }) return
                } else {
                    if (!array.all { inv.getItem(it)?.itemMeta?.hasEnchants() == true }) return
                }

                // The threshold stays at 1 while the upper bound grows from 2 to 6, so higher rows
                // draw from a wider range.
                if (numberUtil.random(0, row) <= 1) {
                    if (last_row) {
                        victoryUtil.victory(p, PLAYER_BET[p]!!, ConfigData.STAIRS_BOOSTER_COEFFICIENT(6), true, true)
                        restartGame(p, inv)
                    } else {
                        // row already names the next row up: the bottom-row call passes 2, which
                        // setNewLine maps to 37..40.
                        setNewLine(inv, row)
                    }

                    for (i in array) {
                        inv.setItem(
                            i, this.createItemUtil.create(
                                ConfigData.STAIRS_OPENED_BLOCK_MATERIAL(),
                                " ",
                                emptyList(),
                                false,
                                ConfigData.STAIRS_OPENED_BLOCK_MODEL_DATA(),
                                true
                            )
                        )
                    }

                    // TNT is placed only among the blocks that were not clicked
                    val newArray = array.filter { it != e.rawSlot }.toMutableList()
                    // With 3 TNT in the top row, all three unclicked blocks are taken; with 1, a
                    // random one of the three is taken.
                    newArray.shuffle()
                    for (i in 0..<tnt_count) {
                        inv.setItem(
                            newArray[i], this.createItemUtil.create(
                                ConfigData.STAIRS_TNT_BLOCK_MATERIAL(),
                                " ",
                                emptyList(),
                                false,
                                ConfigData.STAIRS_TNT_BLOCK_MODEL_DATA(),
                                true
                            )
                        )
                    }

                    // The clicked block is set last and with glow, so it overrides the opened
                    // material placed just above.
                    inv.setItem(
                        e.rawSlot,
                        this.createItemUtil.create(
                            ConfigData.STAIRS_CLICKED_BLOCK_MATERIAL(),
                            " ",
                            emptyList(),
                            true,
                            ConfigData.STAIRS_CLICKED_BLOCK_MODEL_DATA(),
                            true
                        )
                    )
                } else {
                    musicService.EXPLODE(p)
                    // The stored stake and this row's coefficient are passed to
                    // victoryUtil.victory before the table is reset.
                    victoryUtil.victory(p, PLAYER_BET[p]!!, coefficient, false, false)
                    for (i in array) {
                        inv.setItem(
                            i, this.createItemUtil.create(
                                ConfigData.STAIRS_OPENED_BLOCK_MATERIAL(),
                                " ",
                                emptyList(),
                                false,
                                ConfigData.STAIRS_OPENED_BLOCK_MODEL_DATA(),
                                true
                            )
                        )
                    }

                    // The clicked block always gets TNT, the rest are random
                    val newArray = array.filter { it != e.rawSlot }.toMutableList()
                    newArray.shuffle()
                    // Putting the clicked slot first makes it take the first TNT; the other
                    // tnt_count - 1 go to shuffled neighbours, for example 2 of 3 in the top row.
                    newArray.add(0, e.rawSlot)
                    for (i in 0..<tnt_count) {
                        inv.setItem(
                            newArray[i], this.createItemUtil.create(
                                ConfigData.STAIRS_TNT_BLOCK_MATERIAL(),
                                " ",
                                emptyList(),
                                false,
                                ConfigData.STAIRS_TNT_BLOCK_MODEL_DATA(),
                                true
                            )
                        )
                    }

                    restartGame(p, inv)
                }
                // Reached only for a valid click in a lit row during a rolling round.
                e.isCancelled = true
            }
        }
    }

    /**
     * The reset waits 20 ticks, about one second, so the revealed row stays visible. It then
     * rebuilds the same inventory, resets the levers to inactive and removes the player's stake
     * entry.
     */
    private fun restartGame(p: Player, inv: Inventory) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            refreshInventory(inv)
            PLAYER_BET.remove(p)
        }, 20L)
    }

    /**
     * Lights the four blocks of the given row by making them closed and glowing, which makes that
     * row the only one checkStopLines accepts.
     */
    private fun setNewLine(inv: Inventory, row: Int) {
        var array: List<Int> = emptyList()
        // A row number outside 1..6 leaves the list empty, so nothing changes.
        when (row) {
            1 -> array = listOf(46, 47, 48, 49)
            2 -> array = listOf(37, 38, 39, 40)
            3 -> array = listOf(28, 29, 30, 31)
            4 -> array = listOf(19, 20, 21, 22)
            5 -> array = listOf(10, 11, 12, 13)
            6 -> array = listOf(1, 2, 3, 4)
        }

        for (i in array) {
            inv.setItem(
                i, this.createItemUtil.create(
                    ConfigData.STAIRS_CLOSED_BLOCK_MATERIAL(),
                    " ",
                    emptyList(),
                    true,
                    ConfigData.STAIRS_CLOSED_BLOCK_MODEL_DATA(),
                    true
                )
            )
        }
    }

    /**
     * Drops every stored stake at once, for all players.
     */
    fun reload() {
        this.PLAYER_BET.clear()
    }
}
