/*
 * Runs a darts casino game inside a 45-slot chest inventory. The player places a chip bet and
 * clicks the active lever, and a repeating scheduler task then drops one random item from ITEMS
 * onto a random board slot at each step. Clicking a board slot while the levers show the rolling
 * state settles the round: a dragon head wins at once, and five hits on player, zombie or skeleton
 * heads win at the regular coefficient. Creeper heads, TNT or any other board item lose, and so
 * does running out of steps. Per-player round state lives in five Player-keyed maps, and clearData
 * empties them and cancels the task however the round ends.
 */
package org.dorrenor.vegas.gamemodes

import org.bukkit.Bukkit
import org.bukkit.Material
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
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

class Darts : Listener, IGameMode {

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
     * Key passed to every per-game ConfigData and CustomItems lookup, so config entries for this
     * game are read under the class's simple name.
     */
    private var GAME = javaClass.simpleName

    /**
     * Weighted draw pool for movePos. Dragon heads appear DARTS_AMOUNT_OF_DRAGON_HEADS times and
     * each configured material five times, so with 2 dragon heads and 3 materials the pool holds
     * 17 entries and a dragon head comes up 2 times in 17.
     */
    private val ITEMS = ArrayList<ItemStack>()
    // Board slots: outer ring, inner ring, then the bullseye
    private val DARTS_SLOTS = listOf(1,2,3,4,5,14,23,32,41,40,39,38,37,28,19,10,11,13,29,31,12,30,20,22,21)


    /**
     * Scheduler task id of the player's running round, which removeId uses to cancel it.
     */
    private val IDS = HashMap<Player, Int>()
    /**
     * Slot of the item placed by the latest step. It is 0 before the first step and -1 once that
     * item has been hit, so a head counts at most once per step.
     */
    private val POS_INTERVAL = HashMap<Player, Int>()
    /**
     * Bet taken out of the bet slot when the round starts, and later handed to victory or lose.
     */
    private val PLAYER_BET = HashMap<Player, ItemStack>()
    /**
     * Number of heads hit so far this round.
     */
    private val HEADS_COUNT = HashMap<Player, Int>()
    /**
     * Steps left before the round is lost on timeout.
     */
    private val DURATION = HashMap<Player, Int>()

    /**
     * Registers the listener and fills ITEMS once, which is the only place the pool is built.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        addItems()
    }

    /**
     * Both cancels the task and forgets its id, so a later clearData call finds nothing left to
     * cancel.
     */
    private fun removeId(player: Player) {
        if(IDS.contains(player)) {
            Bukkit.getScheduler().cancelTask(IDS[player]!!)
            IDS.remove(player)
        }
    }

    override fun openInventory(player: Player) {
        val inv = Bukkit.createInventory(null, 45, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
        refreshInventory(inv)
        player.openInventory(inv)
    }

    /**
     * Order matters: configured empty slots first, then concrete over the board slots, so the
     * board wins on any overlap; then inactive levers and the empty bet placeholder.
     */
    private fun refreshInventory(inv: Inventory) {
        ConfigData.DARTS_EMPTY_SLOTS().forEach {
            // Each config entry is read as slot, material name and model data.
            inv.setItem(it[0] as Int, createItemUtil.create(it[1] as String, " ", listOf(), false, it[2] as Int, true))
        }
        setConcrete(inv)
        ConfigData.LEVER_SLOTS(GAME).forEach { inv.setItem(it, customItems.LEVER_INACTIVE(GAME)) }
        inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))
    }

    /**
     * Draws the board with a gray outer ring of 16 slots, a white inner ring of 8 and a red centre
     * at 21. Each step calls it to wipe the previous item.
     */
    private fun setConcrete(inv: Inventory) {
        listOf(1,2,3,4,5,14,23,32,41,40,39,38,37,28,19,10).forEach {
            inv.setItem(
                it,
                createItemUtil.create(multiItems.CONCRETE("GRAY"),
                    " ",
                    listOf(),
                    false,
                    ConfigData.DARTS_CONCRETE_MODEL_DATA(),
                    true))
        }
        listOf(11,13,29,31,12,30,20,22).forEach {
            inv.setItem(
                it,
                createItemUtil.create(multiItems.CONCRETE("WHITE"),
                    " ",
                    listOf(),
                    false,
                    ConfigData.DARTS_CONCRETE_MODEL_DATA(),
                    true))
        }
        inv.setItem(21, createItemUtil.create(multiItems.CONCRETE("RED"),
            " ",
            listOf(),
            false,
            ConfigData.DARTS_CONCRETE_MODEL_DATA(),
            true))
    }

    private fun addItems() {
        (0 until ConfigData.DARTS_AMOUNT_OF_DRAGON_HEADS()).forEach { _ ->
            ITEMS.add(createItemUtil.create(multiItems.DRAGON_HEAD(), " ", listOf(), true, ConfigData.DARTS_DRAGON_MODEL_DATA(), true))
        }
        ConfigData.DARTS_ITEMS_MATERIALS().forEach {
            val item = createItemUtil.create(it[0] as String, " ", listOf(), false, it[1] as Int, true)
            (0 until 5).forEach { _ -> ITEMS.add(item) }
        }
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        // Only views whose title matches this game are handled.
        if (!inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 5)) return

        val player = e.player as Player
        val inventory = e.view.topInventory

        if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED()) {
            // A refund happens only when no round is running. During a round the bet already sits
            // in PLAYER_BET and the slot holds the placeholder, which isChip filters out.
            if (!IDS.containsKey(player) && !POS_INTERVAL.containsKey(player)) {
                if(chipUtil.isChip(inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!))
                    inventoryUtil.getItemToInventory(player, inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)
            }
        }
        // Runs on every close, so a round in progress has its task cancelled and its state
        // discarded.
        clearData(player, inventory)
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (!inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 5)) return

        val player = e.whoClicked as Player
        val inventory = e.view.topInventory
        val cursorItem = e.cursor
        val slot = e.rawSlot

        // If the table owner cannot cover the game, every click is cancelled and nothing else
        // runs.
        if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
            e.isCancelled = true
            return
        }

        //Place bet
        if (e.isLeftClick) {
            if (inventoryUtil.isPlaceNewBet(player, inventory, slot, cursorItem, GAME)) {
                inventoryUtil.setNewBet(player, inventory, cursorItem!!, GAME)
                e.isCancelled
            }
        }
        //Refund bet
        val placedItem = inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))
        if (e.isRightClick && placedItem != null) {
            if (inventoryUtil.isRefundNewBet(player, inventory, slot, GAME)) {
                inventoryUtil.resetBet(player, e, placedItem, GAME)
                e.isCancelled
            }
        }
        //Start animation
        if(placedItem != null && ConfigData.LEVER_SLOTS(GAME).contains(slot)) {
            // A round starts only from the active lever state. Switching the levers to rolling is
            // what the board-click branch below checks to know a round is live.
            if(inventory.contains(customItems.LEVER_ACTIVE(GAME))) {
                PLAYER_BET[player] = placedItem
                inventory.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME));
                ConfigData.LEVER_SLOTS(GAME).forEach { inventory.setItem(it, customItems.LEVER_ROLLING(GAME)) }
                musicService.ACTIVATE(player)
                start(player, inventory)
                e.isCancelled = true
            }
        }
        //Game
        if(DARTS_SLOTS.contains(slot)) {
            // Board clicks count only while a lever shows the rolling state.
            if(inventory.contains(customItems.LEVER_ROLLING(GAME))) {
                val item = inventory.getItem(slot)!!
                when {
                    // A dragon head wins wherever it sits, without the POS_INTERVAL check that
                    // heads need.
                    multiItems.checkHeadsEquals(item, multiItems.DRAGON_HEAD()) -> {
                        victoryUtil.victory(
                            player,
                            PLAYER_BET[player]!!,
                            ConfigData.DARTS_DRAGON_DROP_COEFFICIENT(),
                            alreadyHasDouble = true,
                            isCustomDrop = true)
                        clearData(player, inventory)
                        e.isCancelled = true
                    }
                    multiItems.checkHeadsEquals(item, multiItems.PLAYER_HEAD()) ||
                    multiItems.checkHeadsEquals(item, multiItems.ZOMBIE_HEAD()) ||
                    multiItems.checkHeadsEquals(item, multiItems.SKELETON_HEAD()) -> {
                        // The click must hit the slot placed by the latest step. After a hit the
                        // value is -1, so clicking the same head again is ignored until the next
                        // step.
                        if (POS_INTERVAL[player] != slot) {
                            e.isCancelled = true
                            return
                        }
                        POS_INTERVAL[player] = -1
                        HEADS_COUNT[player] = HEADS_COUNT[player]!! + 1
                        // Hits one to four only play a sound, and the fifth pays out and ends the
                        // round.
                        if (HEADS_COUNT[player]!! < 5) {
                            musicService.HIT(player)
                        }
                        else {
                            victoryUtil.victory(
                                player,
                                PLAYER_BET[player]!!,
                                ConfigData.DARTS_DROP_COEFFICIENT(),
                                alreadyHasDouble = true,
                                isCustomDrop = false)
                            clearData(player, inventory)
                        }
                        e.isCancelled = true
                    }
                    multiItems.checkHeadsEquals(item, multiItems.CREEPER_HEAD()) ||
                    item.type == Material.TNT -> {
                        victoryUtil.lose(player, PLAYER_BET[player]!!)
                        clearData(player, inventory)
                        musicService.EXPLODE(player)
                        e.isCancelled = true
                    } else -> {
                        victoryUtil.lose(player, PLAYER_BET[player]!!)
                        clearData(player, inventory)
                        e.isCancelled = true
                    }
                }
            }
        }
        // Every click in this view is cancelled, so no item can be taken or moved.
        e.isCancelled = true
    }

    private fun start(player: Player, inv: Inventory) {
        HEADS_COUNT[player] = 0
        POS_INTERVAL[player] = 0
        DURATION[player] = ConfigData.DARTS_GAME_DURATION()

        // The first run happens with no delay, and the period is 20 * DARTS_SPEED ticks, so a
        // speed of 1 gives one step per 20 ticks. With a duration of 30, runs 30 down to 1 each
        // make a move, and the next run, at zero, loses.
        val id: Int = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            val duration = DURATION[player]!!
            if(duration == 0) {
                victoryUtil.lose(player, PLAYER_BET[player]!!)
                clearData(player, inv)
                musicService.EXPLODE(player)
                return@Runnable
            }
            movePos(player, inv)
            musicService.STEP(player)
            DURATION[player] = duration - 1
        }, 0L, (20*ConfigData.DARTS_SPEED()).toLong())
        IDS[player] = id
    }

    private fun movePos(player: Player, inv: Inventory) {
        setConcrete(inv)
        // Picks a random board slot and a random pool entry, and records the slot for the hit
        // check.
        val slot = DARTS_SLOTS[numberUtil.random(0, DARTS_SLOTS.size)]
        inv.setItem(slot,ITEMS[numberUtil.random(0, ITEMS.size)])
        POS_INTERVAL[player] = slot
    }

    /**
     * Resets the inventory to its idle layout before dropping state, so the board and levers no
     * longer show a rolling round.
     */
    private fun clearData(player: Player, inv: Inventory) {
        refreshInventory(inv)
        POS_INTERVAL.remove(player)
        PLAYER_BET.remove(player)
        HEADS_COUNT.remove(player)
        DURATION.remove(player)
        removeId(player)
    }

}
