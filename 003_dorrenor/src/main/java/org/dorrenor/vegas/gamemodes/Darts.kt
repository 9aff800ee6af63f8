/*
 * Runs a darts-style chest game in a 45-slot inventory that holds a 5x5 concrete board, a bet slot
 * and lever slots. Opening the inventory draws the board, and clicks place or refund a bet through
 * InventoryUtil. Clicking an active lever stores the bet and starts a repeating scheduler task,
 * and each step of that task repaints the board and puts one random pool item on a random board
 * slot. Board clicks during the round decide the outcome: a dragon head wins at once, five player,
 * zombie or skeleton head hits win, and anything else loses. All round state lives in maps keyed
 * by Player; clearData wipes it after each outcome or when the inventory closes, and reload
 * rebuilds the item pool.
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
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.controlls.TableBlockListener
import org.dorrenor.vegas.economy.CasinoBusiness
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

/**
 * Registers itself as a Bukkit listener when constructed, so each instance receives every
 * inventory event.
 */
class Darts: Listener, IGameMode  {

    private val colorUtil: ColorUtil =  ColorUtil()
    private val multiItems: MultiItems =  MultiItems()
    private val createItemUtil: CreateItemUtil =  CreateItemUtil()
    private val musicService: MusicService =  MusicService()
    private val customItems: CustomItems =  CustomItems()
    private val numberUtil: NumberUtil =  NumberUtil()
    private val inventoryUtil: InventoryUtil =  InventoryUtil()
    private val chipUtil: ChipUtil =  ChipUtil()
    private val casinoBusiness: CasinoBusiness =  CasinoBusiness()
    private val victoryUtil: VictoryUtil =  VictoryUtil()
    private val invHandler: IInvHandler = Vegas.multiversionService.invHandler
    /**
     * The simple class name is the key for every per-game ConfigData and CustomItems lookup.
     */
    private var GAME = this::class.java.simpleName
    /**
     * Weighted draw pool built by addItems. With 2 configured dragon heads and 3 materials it
     * holds 2 + 3×5 = 17 entries, so each step shows a dragon head with chance 2/17.
     */
    private val ITEMS  = ArrayList<ItemStack>()
    // Board slots: outer ring, inner ring, bullseye
    private val DARTS_SLOTS = listOf(1, 2, 3, 4, 5,  14, 23, 32, 41, 40, 39, 38, 37,  28, 19, 10,  11, 13, 29, 31,  12, 30, 20, 22,  21)
    /**
     * Id of the player's repeating task; its presence, together with POS_INTERVAL, marks a round
     * in progress.
     */
    private val IDS = HashMap<Player, Int>()
    /**
     * Slot of the item drawn most recently. It is 0 before the first step and -1 after a head hit,
     * so the same head cannot be counted twice.
     */
    private val POS_INTERVAL = HashMap<Player, Int>()
    /**
     * The bet taken at lever pull, because the bet slot itself is reset to the placeholder.
     */
    private val PLAYER_BET = HashMap<Player, ItemStack>()
    private val HEADS_COUNT = HashMap<Player, Int>()
    /**
     * Remaining steps; the round is lost when this reaches 0.
     */
    private val DURATION = HashMap<Player, Int>()

    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        reload()
    }

    private fun removeId(player: Player){
        if(IDS.containsKey(player)){
            Bukkit.getScheduler().cancelTask(IDS[player]!!)
            IDS.remove(player)
        }
    }

    override fun openInventory(player: Player){
        // 45 slots gives five rows of nine.
        val inv = Bukkit.createInventory(null, 45, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
        refreshInventory(inv)
        player.openInventory(inv)
    }

    private fun refreshInventory(inv: Inventory){
        // Each entry is read positionally as slot, material name and model data; an entry with
        // other types throws ClassCastException.
        for(slots in ConfigData.DARTS_EMPTY_SLOTS()){
            inv.setItem(slots[0] as Int, createItemUtil.create(slots[1] as String, " ", emptyList(), false, slots[2] as Int, true))
        }
        // The concrete is painted after the empty slots, so it overwrites any board slot that an
        // empty-slot entry also names.
        setConcrete(inv)
        for(slot in ConfigData.LEVER_SLOTS(GAME)){
            inv.setItem(slot, customItems.LEVER_INACTIVE(GAME))
        }
        inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))
    }

    private fun setConcrete(inv: Inventory){
        // Outer ring: row 0 and row 4 at columns 1–5, plus columns 1 and 5 of rows 1–3. It matches
        // the first 16 entries of DARTS_SLOTS.
        for(gray in listOf(1, 2, 3, 4, 5,  14, 23, 32, 41, 40, 39, 38, 37,  28, 19, 10)) {
            inv.setItem(gray, createItemUtil.create(multiItems.CONCRETE("GRAY"), " ", emptyList(), false, ConfigData.DARTS_CONCRETE_MODEL_DATA(), true))
        }
        // Inner ring around slot 21. Slot 21 is row 2, column 3, the center of the 5x5 square, and
        // it is painted red.
        for(white in listOf(11, 13, 29, 31,  12, 30, 20, 22)) {
            inv.setItem(white, createItemUtil.create(multiItems.CONCRETE("WHITE"), " ", emptyList(), false, ConfigData.DARTS_CONCRETE_MODEL_DATA(), true))
        }
        inv.setItem(21, createItemUtil.create(multiItems.CONCRETE("RED"), " ", emptyList(), false, ConfigData.DARTS_CONCRETE_MODEL_DATA(), true))
    }

    private fun addItems(){
        for(i in 0 until ConfigData.DARTS_AMOUNT_OF_DRAGON_HEADS()) {
            ITEMS.add(createItemUtil.create(multiItems.DRAGON_HEAD(), " ", emptyList(), true, ConfigData.DARTS_DRAGON_MODEL_DATA(), true))
        }
        for(materials in ConfigData.DARTS_ITEMS_MATERIALS()){
            val item = createItemUtil.create(materials[0] as String, " ", emptyList(), false, materials[1] as Int, true)
            // The same ItemStack is added five times, which gives each material a draw weight of
            // five.
            for(a in 0..4) ITEMS.add(item)
        }
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val view: InventoryView = e.view
        // A close event has no slot, so slot 0 is passed to the view check.
        if(inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), 0, 5)) {
            val player: Player = e.player as Player
            val inv = invHandler.getTopInventory(e)
            // Refunds happen only when no round is running, because during a round the bet sits in
            // PLAYER_BET, not in the slot.
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && !IDS.containsKey(player) && !POS_INTERVAL.containsKey(player)) {
                if (inv != null) {
                    if (chipUtil.isChip(inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)) {
                        inventoryUtil.getItemToInventory(player, inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)
                    }
                }
            }
            // Runs on every close of this view. It cancels a running round's task and drops its
            // stored bet and counters.
            clearData(player, inv)
        }
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent){
        val view: InventoryView = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 5)) {
            val player: Player = e.whoClicked as Player
            val inv = invHandler.getTopInventory(e)
            val cursor = e.cursor
            val slot = e.rawSlot

            // If the table owner cannot cover the game, the click is cancelled before any bet or
            // lever handling.
            if(!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))){
                e.isCancelled = true
                return
            }

            if (e.isLeftClick) {
                if (inventoryUtil.isPlaceNewBet(player, inv, slot, cursor, GAME)) {
                    inventoryUtil.setNewBet(player, inv, cursor!!, GAME)
                    e.isCancelled
                }
            }

            // Read after the bet and refund steps, so a bet placed by this same click is already
            // seen by the lever check.
            val item = inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))

            if (e.isRightClick && item != null) {
                if (inventoryUtil.isRefundNewBet(player, inv, slot, GAME)) {
                    inventoryUtil.resetBet(player, e, item, GAME)
                    e.isCancelled
                }
            }

            if(item != null) {
                if (ConfigData.LEVER_SLOTS(GAME).any { it == slot }) {
                    // A round starts only while some slot holds LEVER_ACTIVE. The levers then
                    // switch to LEVER_ROLLING, so a second pull does not restart the round.
                    if (inv.contains(customItems.LEVER_ACTIVE(GAME))) {
                        PLAYER_BET[player] = item
                        inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))
                        for (slt in ConfigData.LEVER_SLOTS(GAME)) {
                            inv.setItem(slt, customItems.LEVER_ROLLING(GAME))
                        }
                        musicService.ACTIVATE(player)
                        start(player, inv)
                        e.isCancelled = true
                    }
                }
            }

            if(DARTS_SLOTS.contains(slot)){
                // Board clicks count only while the levers show the rolling state.
                if(inv.contains(customItems.LEVER_ROLLING(GAME))){
                    // Every board slot is always filled by setConcrete, so the slot is never empty
                    // here.
                    val item = inv.getItem(slot)!!
                    // A dragon head wins on any click, with no check against the drawn position.
                    if(multiItems.checkHeadsEquals(item, multiItems.DRAGON_HEAD())){
                        victoryUtil.victory(player, PLAYER_BET[player]!!, ConfigData.DARTS_DRAGON_DROP_COEFFICIENT(), true, true)
                        clearData(player, inv)
                        e.isCancelled = true
                    }else if(multiItems.checkHeadsEquals(item, multiItems.PLAYER_HEAD()) || multiItems.checkHeadsEquals(item, multiItems.ZOMBIE_HEAD()) || multiItems.checkHeadsEquals(item, multiItems.SKELETON_HEAD())){
                        // Five head hits win the round
                        if(POS_INTERVAL[player] != slot) {
                            e.isCancelled = true
                            return
                        }
                        // Example: heads drawn at slot 12 set POS_INTERVAL to 12. Clicking 12
                        // counts one hit and sets -1, so a second click on 12 fails the position
                        // check and is ignored.
                        POS_INTERVAL[player] = -1
                        HEADS_COUNT[player] = HEADS_COUNT[player]!! + 1
                        // Hits one to four play a sound; the fifth pays out at
                        // DARTS_DROP_COEFFICIENT.
                        if(HEADS_COUNT[player]!! < 5) {
                            musicService.HIT(player)
                        }else{
                            victoryUtil.victory(player, PLAYER_BET[player]!!, ConfigData.DARTS_DROP_COEFFICIENT(), true, true)
                            clearData(player, inv)
                        }
                        e.isCancelled = true
                    }else if(multiItems.checkHeadsEquals(item, multiItems.CREEPER_HEAD()) || item.type == Material.TNT) {
                        victoryUtil.lose(player, PLAYER_BET[player]!!)
                        clearData(player, inv)
                        musicService.EXPLODE(player)
                        e.isCancelled = true
                    }else{
                        // Any other board item loses, plain concrete included.
                        victoryUtil.lose(player, PLAYER_BET[player]!!)
                        clearData(player, inv)
                        e.isCancelled = true
                    }
                }
            }

            // Every click in this view ends cancelled, so vanilla handling never moves items; all
            // item changes go through the code above.
            e.isCancelled = true
        }
    }

    private fun start(player: Player, inv: Inventory){
        // Slot 0 is not a board slot, so no head click can match before the first step.
        HEADS_COUNT[player] = 0
        POS_INTERVAL[player] = 0
        DURATION[player] =  ConfigData.DARTS_GAME_DURATION()
        // The period is 20 ticks times DARTS_SPEED. For example, 0.5 gives 10 ticks, two steps per
        // second; a fractional product is cut by toLong.
        val id = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            val duration = DURATION[player]!!
            // When the steps run out the round is lost; clearData then cancels this same task.
            if(duration != 0){
                movePos(player, inv)
                musicService.STEP(player)
                DURATION[player] = duration - 1
            }else{
                victoryUtil.lose(player, PLAYER_BET[player]!!)
                clearData(player, inv)
                musicService.EXPLODE(player)
            }
        }, 0L, (20L * ConfigData.DARTS_SPEED()).toLong())
        IDS[player] = id
    }

    private fun movePos(player: Player, inv: Inventory){
        // Repainting first removes the previous item, so at most one pool item shows on the board
        // at a time.
        setConcrete(inv)
        val pos = DARTS_SLOTS[numberUtil.random(0, DARTS_SLOTS.size)]
        inv.setItem(pos, ITEMS[numberUtil.random(0, ITEMS.size)])
        POS_INTERVAL[player] = pos
    }

    private fun clearData(player: Player, inv: Inventory){
        // Redraws the board, resets the levers to inactive and puts the placeholder back in the
        // bet slot.
        refreshInventory(inv)
        POS_INTERVAL.remove(player)
        PLAYER_BET.remove(player)
        HEADS_COUNT.remove(player)
        DURATION.remove(player)
        removeId(player)
    }

    fun reload() {
        // The pool is rebuilt from the current config, and every stored task is cancelled before
        // the maps are emptied.
        ITEMS.clear()
        addItems()
        for(id in IDS) if(id.value != -1) Bukkit.getScheduler().cancelTask(id.value)
        IDS.clear()
        POS_INTERVAL.clear()
        PLAYER_BET.clear()
        HEADS_COUNT.clear()
        DURATION.clear()
    }

}
