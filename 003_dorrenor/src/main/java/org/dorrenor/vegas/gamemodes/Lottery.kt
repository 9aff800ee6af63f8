/*
 * Runs a lottery table in a 54-slot chest menu. A player places a chip as a bet and pulls the
 * lever, then clicks up to five hidden squares, and each click reveals a random prize block whose
 * coefficient is stored in a "Value" NBT tag. openInventory builds the menu and refreshInventory
 * resets it; clickInventory handles placing, refunding and locking the bet, then passes clicks on
 * the grid to checkClick. Per-player round state lives in CLICKS, PLAYER_BET and COEFFICIENTS,
 * which clearData empties; reload rebuilds the shared prize pool ITEMS.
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

class Lottery : Listener, IGameMode {
    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val casinoBusiness = CasinoBusiness()
    private val victoryUtil = VictoryUtil()
    private val nms = Vegas.multiversionService.versionInstance
    private val invHandler = Vegas.multiversionService.invHandler

    /**
     * Key passed to every ConfigData and CustomItems lookup for this game, taken from the runtime
     * class name.
     */
    private var GAME = this.javaClass.getSimpleName()
    /**
     * Shared prize pool filled by addItems. Each copy of a block is one candidate for a pick, so
     * an entry's count works as its weight.
     */
    private val ITEMS: ArrayList<ItemStack> = ArrayList()
    /**
     * The 28 hidden squares: columns 1 to 7 of rows 1 to 4 in the 9-wide grid. Only clicks on
     * these slots can reveal a prize.
     */
    private val SLOTS: List<Int> =
        listOf(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43)
    /**
     * Slots the player has already revealed this round; a list exists only while a round is in
     * progress.
     */
    private val CLICKS: HashMap<Player, MutableList<Int>> = HashMap<Player, MutableList<Int>>()
    private val PLAYER_BET: HashMap<Player, ItemStack> = HashMap<Player, ItemStack>()
    /**
     * Highest coefficient revealed so far this round, starting at 0.0 on the first pick.
     */
    private val COEFFICIENTS: HashMap<Player, Double> = HashMap<Player, Double>()

    init {
        // Registration is what routes close and click events to the handlers below; reload then
        // fills the prize pool before any round can draw from it.
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        this.reload()
    }

    override fun openInventory(player: Player) {
        val inventory = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(this.GAME)))
        // Each entry is [slot, material, model data] for fixed filler items that never change
        // during play.
        for (list in ConfigData.LOTTERY_EMPTY_SLOTS()) {
            val intValue = list[0] as Int
            inventory.setItem(
                intValue,
                createItemUtil.create(
                    list[1] as String,
                    " ",
                    emptyList(),
                    false,
                    list[2] as Int,
                    true
                )
            )
        }
        this.refreshInventory(inventory)
        player.openInventory(inventory)
    }

    private fun refreshInventory(inv: Inventory) {
        // Putting every lever back to inactive ends a round, because checkClick only accepts picks
        // while a rolling lever is present.
        for (number in ConfigData.LEVER_SLOTS(this.GAME)) {
            val intValue = number
            inv.setItem(intValue, customItems.LEVER_INACTIVE(this.GAME))
        }
        val betSlot = ConfigData.PLACE_FOR_BET_SLOT(this.GAME)
        inv.setItem(betSlot, customItems.PLACE_FOR_BET(this.GAME))
        for (number in SLOTS) {
            val intValue = number
            inv.setItem(
                intValue,
                createItemUtil.create(
                    ConfigData.LOTTERY_CLOSED_BLOCK_MATERIAL(), " ",
                    emptyList(), false, ConfigData.LOTTERY_CLOSED_BLOCK_MODEL_DATA(), true
                )
            )
        }
    }

    // Each entry: [count, material, coefficient, name, model data]; the item is added "count" times
    private fun addItems() {
        for (entry in ConfigData.LOTTERY_OPENED_BLOCK_MATERIALS()) {
            val list = entry as List<Any>
            val intValue = list[0] as Int
            repeat(intValue) {
                // An empty configured name is replaced by a single space.
                val name = if ((list[3] as String).isEmpty()) " " else list[3] as String
                val stack = createItemUtil.create(
                    list[1] as String,
                    name,
                    emptyList(),
                    false,
                    list[4] as Int,
                    false
                )
                // The coefficient is written as a string tag so checkClick can read it back from
                // whichever copy is drawn.
                this.ITEMS.add(nms.setNBTTag(stack, "Value", (list[2] as Double).toString()))
            }
        }
    }

    private fun clearData(player: Player) {
        this.CLICKS.remove(player)
        this.PLAYER_BET.remove(player)
        this.COEFFICIENTS.remove(player)
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val view = e.getView()
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(this.GAME), 0, 6)) {
            val player = e.getPlayer() as Player
            val topInventory = invHandler.getTopInventory(e)
            // Chips are refunded only before the lever is pulled. After the pull the bet has moved
            // into PLAYER_BET and the bet slot holds the placeholder, so the chip is not returned
            // twice.
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && !this.PLAYER_BET.containsKey(player) && topInventory != null) {
                val item = topInventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(this.GAME))
                if (chipUtil.isChip(item!!)) {
                    val chip = topInventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(this.GAME))
                    inventoryUtil.getItemToInventory(player, chip!!)
                }
            }
            // Closing the menu drops all round state, so a round closed before its fifth pick
            // never reaches victoryUtil.
            this.clearData(player)
        }
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val view = e.getView()
        if (inventoryUtil.checkIfClickInventory(
                view,
                ConfigData.GAME_TITLE(this.GAME),
                e.getRawSlot(),
                6
            )
        ) {
            val player = e.getWhoClicked() as Player
            val topInventory = invHandler.getTopInventory(e)
            val cursor = e.getCursor()
            val rawSlot = e.getRawSlot()
            // If the table owner lacks funds, the whole click is rejected before any bet logic
            // runs.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.setCancelled(true)
                return
            }
            if (e.isLeftClick()) {
                if (inventoryUtil.isPlaceNewBet(player, topInventory, rawSlot, cursor, this.GAME)) {
                    inventoryUtil.setNewBet(player, topInventory, cursor!!, this.GAME)
                    e.isCancelled
                }
            }
            // The bet slot is read after placement and refund, so it reflects what those steps
            // just changed.
            val item = topInventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(this.GAME))
            if (e.isRightClick() && item != null) {
                if (inventoryUtil.isRefundNewBet(player, topInventory, rawSlot, this.GAME)) {
                    inventoryUtil.resetBet(player, e, item, this.GAME)
                    e.isCancelled
                }
            }
            if (item != null) {
                // A lever click locks the bet only while an active lever is shown. It stores the
                // chip in PLAYER_BET, clears the bet slot and switches all levers to rolling,
                // which opens the grid to checkClick.
                if (ConfigData.LEVER_SLOTS(this.GAME).any { it == rawSlot}) {
                    if (topInventory.contains(customItems.LEVER_ACTIVE(this.GAME))) {
                        this.PLAYER_BET.put(player, item)
                        topInventory.setItem(
                            ConfigData.PLACE_FOR_BET_SLOT(this.GAME),
                            customItems.PLACE_FOR_BET(this.GAME)
                        )
                        var leverSlots =
                            ConfigData.LEVER_SLOTS(this.GAME)
                        for (i in leverSlots.indices) {
                            val leverSlot = leverSlots[i]
                            topInventory.setItem(leverSlot, customItems.LEVER_ROLLING(this.GAME))
                        }
                        musicService.ACTIVATE(player)
                        e.setCancelled(true)
                    }
                }
            }
            this.checkClick(player, topInventory, rawSlot, e)
            // Every click inside this menu ends up cancelled, so players cannot take items out of
            // it.
            e.setCancelled(true)
        }
    }

    // Reveals a random block per click; after five picks the highest revealed coefficient decides the payout
    private fun checkClick(player: Player, inv: Inventory, slot: Int, e: InventoryClickEvent) {
        if (inv.contains(this.customItems.LEVER_ROLLING(this.GAME))) {
            if (SLOTS.any { it == slot}) {
                if (this.CLICKS.containsKey(player)) {
                    // Clicking an already revealed square does nothing and does not count as a
                    // pick.
                    if (this.CLICKS.get(player)!!.contains(slot)) {
                        return
                    }
                }
                if (!this.CLICKS.containsKey(player)) {
                    this.CLICKS.put(player, ArrayList<Int>())
                    this.COEFFICIENTS.put(player, 0.0)
                }
                val list = this.CLICKS.get(player)
                // A size of up to 4 accepts picks one through five. After the fifth pick, further
                // grid clicks are ignored until the delayed reset.
                if (list!!.size <= 4) {
                    list.add(slot)
                    this.CLICKS.put(player, list)
                    val stack = ITEMS.get(numberUtil.random(0, ITEMS.size))
                    inv.setItem(slot, stack)
                    // A block without a tag counts as 0.0.
                    val value = nms.getNBTValueByTag(stack, "Value") ?: "0.0"
                    val blockValue = value.toDouble()
                    // Only the best reveal counts. For picks showing 0.5, 2.0, 0.0, 1.5 and 0.0,
                    // the round settles at 2.0.
                    if ((this.COEFFICIENTS.get(player)!! < blockValue)) {
                        this.COEFFICIENTS.put(
                            player,
                            blockValue
                        )
                    }
                    if (list.size == 5) {
                        val coefficient = this.COEFFICIENTS.get(player)!!
                        val bet = this.PLAYER_BET.get(player)!!
                        // A coefficient of 0.0 means no pick revealed a positive value, so the bet
                        // is lost. Any positive value pays out, and the fourth argument is true
                        // only when the coefficient is above 1.0.
                        if (coefficient == 0.0) {
                            this.victoryUtil.lose(player, bet)
                        } else {
                            victoryUtil.victory(player, bet, coefficient, coefficient > 1.0, true)
                        }
                        // The 30-tick delay (1.5 seconds at 20 ticks per second) leaves the
                        // reveals visible before the grid is covered and the player's state is
                        // cleared.
                        Bukkit.getScheduler()
                            .scheduleSyncDelayedTask(Vegas.instance, Runnable {
                                this.refreshInventory(
                                    inv
                                )
                                this.clearData(player)
                            }, 30L)
                    }
                }
                e.setCancelled(true)
            }
        }
    }

    /**
     * Rebuilds the prize pool from the current config and discards the round state of every
     * player, including rounds in progress.
     */
    fun reload() {
        this.ITEMS.clear()
        this.addItems()
        this.CLICKS.clear()
        this.PLAYER_BET.clear()
        this.COEFFICIENTS.clear()
    }
}
