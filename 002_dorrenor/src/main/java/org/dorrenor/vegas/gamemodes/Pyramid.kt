/*
 * Runs a ball-drop chip game in a 54-slot chest inventory. A player drops a chip on one of three
 * top slots, and a repeating scheduler task moves the ball one row down per second, diagonally
 * left or right at random, until it reaches a bomb, a losing hopper, the winning hopper or an
 * optional star. Per-player state lives in four maps keyed by Player: the click handler fills
 * them, the task reads them and clearData empties them. Every ending goes through reloadTimer,
 * which cancels the task and redraws the board one second later.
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

class Pyramid: Listener, IGameMode {
    init {
        // Registering in the constructor makes the handlers below receive every click and close;
        // each one filters with inventoryUtil.checkIfClickInventory against the configured game
        // title.
        Bukkit.getPluginManager().registerEvents(this,Vegas.instance)
    }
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
     * The class simple name is the key for every ConfigData lookup and for the bet placeholder
     * item.
     */
    private var GAME:String = this.javaClass.simpleName

    /**
     * Scheduler task id of the player's running drop.
     */
    private val IDS = HashMap<Player,Int>()
    /**
     * Slot the ball currently occupies; the task reads and advances it on each run.
     */
    private val POS_INTERVAL = HashMap<Player,Int>()
    /**
     * Copy of the chip stack taken from the cursor, passed to lose or victory when the drop ends.
     */
    private val PLAYER_BET = HashMap<Player,ItemStack>()
    /**
     * Slot of the star, present only when the spawn chance succeeded.
     */
    private val RARE_ITEM_POS = HashMap<Player,Int>()



    private fun removeId(player: Player){
        if (IDS.containsKey(player)){
            Bukkit.getScheduler().cancelTask(IDS[player]!!)
            IDS.remove(player)
        }
    }


    override fun openInventory(player: Player) {
        val inventory = Bukkit.createInventory(null,54,colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
        refreshInventory(inventory)
        player.openInventory(inventory)
    }
    private fun refreshInventory(inv:Inventory){
        // Wipes all 54 slots so balls and stars left from the last drop disappear.
        for (int in 0..53){
            inv.setItem(int, null)
        }
        // Odd slots become walls, leaving the even slots as the checkerboard the ball moves along,
        // since each step adds 8 or 10.
        listOf(1,3,5,7,9,11,13,15,17,19,21,23,25,27,29,31,33,35,37,39,41,43,45,47,49,51,53).forEach{
            inv.setItem(it, createItemUtil.create(ConfigData.PYRAMID_MAIN_BLOCK_MATERIAL(), " ", listOf(), false, ConfigData.PYRAMID_MAIN_BLOCK_MODEL_DATA(), true))
        }
        ConfigData.PYRAMID_EMPTY_SLOTS().forEach{
            // Each config entry is read as [slot, material, model data] and may overwrite a wall
            // placed above.
            inv.setItem(it[0] as Int, createItemUtil.create(it[1] as String, " ", listOf(),false, it[2] as Int,true))
        }
        // clickInventory compares the clicked item against this same placeholder item.
        listOf(2,4,6).forEach{
            inv.setItem(it, customItems.PLACE_FOR_BET(GAME))
        }

        listOf(20,24).forEach{
            inv.setItem(it, createItemUtil.create(ConfigData.PYRAMID_TNT_MATERIAL(), ConfigData.PYRAMID_TNT_NAME(), listOf(),false, ConfigData.PYRAMID_TNT_MODEL_DATA(),false))
        }

        listOf(46,48,52).forEach{
            inv.setItem(it, createItemUtil.create(ConfigData.PYRAMID_HOPPER_MATERIAL(), ConfigData.PYRAMID_LOSE_TITLE(), listOf(),false, ConfigData.PYRAMID_HOPPER_MODEL_DATA(),false))
        }
        inv.setItem(50, createItemUtil.create(ConfigData.PYRAMID_HOPPER_MATERIAL(), ConfigData.PYRAMID_WIN_TITLE(), listOf(),false, ConfigData.PYRAMID_HOPPER_MODEL_DATA(),false))
    }
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view,ConfigData.GAME_TITLE(GAME),0,6)){
            val player = e.player as Player
            val inventory = e.view.topInventory
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED()){
                // Refund only when no drop is running; once a bet starts, the chip is already held
                // in PLAYER_BET.
                if (!IDS.containsKey(player) && !POS_INTERVAL.containsKey(player)){
                    if (inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME)) != null && chipUtil.isChip(inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)){
                        inventoryUtil.getItemToInventory(player, inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)
                    }
                }
            }
            // This also cancels a running drop, so closing mid-fall ends the game without lose or
            // victory being called.
            clearData(player)
        }
    }
    /**
     * removeId cancels the task before its id is forgotten.
     */
    private fun clearData(player: Player){
        POS_INTERVAL.remove(player)
        removeId(player)
        PLAYER_BET.remove(player)
        RARE_ITEM_POS.remove(player)
    }

    private fun ball(pos: Int, inv: Inventory){

        inv.setItem(pos,createItemUtil.create(ConfigData.PYRAMID_BALL_MATERIAL(), " ", listOf(), false, ConfigData.PYRAMID_BALL_MODEL_DATA(),true))
    }


    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view,ConfigData.GAME_TITLE(GAME),e.rawSlot,6)){
            val player = e.whoClicked as Player
            val inventory = e.view.topInventory
            val cursor = e.cursor
            val rawSlot = e.rawSlot

            // Any click in the game inventory is cancelled when the owner check for the table at
            // the player's location fails or there is no cursor item.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player)) || cursor == null){
                e.isCancelled = true
                return
            }
            // A price of -1.0 marks a cursor item that is not a chip; such clicks fall through to
            // the cancel at the end.
            val chipPrice = chipUtil.getChipPrice(cursor)
            if (e.isLeftClick){
                if (rawSlot in listOf<Int>(2,4,6)){
                    // Equality with the placeholder also blocks a second bet during a drop,
                    // because 2, 4 and 6 stay empty until refreshInventory runs after the game.
                    if (inventory.getItem(rawSlot) != null && inventory.getItem(rawSlot) == customItems.PLACE_FOR_BET(GAME) && chipPrice != -1.0){
                        if (chipPrice != -1.0){
                            if (ConfigData.MIN_CHIP_VALUE_TO_START(GAME) > chipPrice){
                                player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                                e.isCancelled = true
                                return
                            }
                        }
                        // The clone is stored before the cursor stack is emptied, so the stake
                        // survives for the payout.
                        PLAYER_BET[player] = cursor.clone()
                        e.cursor!!.amount = 0

                        listOf(2,4,6).forEach {
                            inventory.setItem(it, null)
                        }
                        POS_INTERVAL[player] = rawSlot
                        ball(rawSlot, inventory)
                        musicService.BET(player)
                        // The star is placed on one of the 16 even slots of rows 1 to 4, where the
                        // ball can pass before the bottom row.
                        if (numberUtil.getChancePercent(ConfigData.PYRAMID_HEAD_SPAWN_CHANCE())) {
                            val positions = listOf<Int>(10, 12, 14, 16, 18, 22, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44)
                            val randointPos = numberUtil.random(0, positions.size)
                            RARE_ITEM_POS[player] = positions[randointPos]
                            inventory.setItem(positions[randointPos], createItemUtil.create(ConfigData.PYRAMID_RARE_STAR_MATERIAL(), ConfigData.PYRAMID_RARE_STAR_TITLE(), listOf(),false,ConfigData.PYRAMID_RARE_STAR_MODEL_DATA(),false))
                        }
                        start(player,inventory)
                        e.isCancelled
                    }
                }
            }
            // Cancelled in every case, so the chip never lands in the grid as an ordinary item.
            e.isCancelled = true

        }
    }

    /**
     * The task first runs after 10 ticks and then every 20; its id is stored so removeId can
     * cancel it.
     */
    private fun start(player: Player,inv: Inventory){
        val id = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            musicService.STEP(player)
            // Slots from which the ball keeps falling
            val skippings = listOf<Int>(2,4,6,  10, 12, 14, 16, 28, 30, 32, 34,  20,22,24, 18,26,38,40,42, 36, 44)
            // Once clearData has removed the position, later runs do nothing; 20 and 24 are
            // listed, but reaching them ends the task first.
            if (POS_INTERVAL[player] != null && POS_INTERVAL[player] in skippings){
                inv.setItem(POS_INTERVAL[player] as Int,null)

                // One row down, diagonally left (+8) or right (+10); edge slots force the direction
                val nextPos = when(POS_INTERVAL[player]){
                    // Slots 18 and 36 are in the left column and 26 and 44 in the right, so only
                    // one diagonal stays on the board. Example: from 4, steps of 8, 10, 8, 10, 10
                    // give 12, 22, 30, 40, 50, the winning hopper.
                    18,36-> POS_INTERVAL[player]!! + 10
                    26,44-> POS_INTERVAL[player]!! + 8
                    else-> POS_INTERVAL[player]!! + if (numberUtil.getChancePercent(50.0)) 8 else 10
                }
                POS_INTERVAL[player] = nextPos
                ball(nextPos, inv)
                // Each ending branch calls reloadTimer, which cancels this repeating task through
                // clearData.
                when(nextPos){
                    20,24-> {
                        musicService.EXPLODE(player)
                        victoryUtil.lose(player, PLAYER_BET[player]!!)
                        reloadTimer(player,inv)
                    }
                    46,48,52->{
                        victoryUtil.lose(player, PLAYER_BET[player]!!)
                        reloadTimer(player,inv)
                    }
                    50->{
                        victoryUtil.victory(player, PLAYER_BET[player]!!, ConfigData.PYRAMID_DROP_COEFFICIENT(),true, false)
                        reloadTimer(player,inv)
                    }
                    else->{
                        // Only slots that are not endings are checked, where the ball may have
                        // reached the star.
                        checkStar(player, inv)
                    }
                }
            }
        },10L,20L)
        IDS[player] = id
    }
    private fun checkStar(player: Player, inv: Inventory){
        // The ball item has already replaced the star in this slot, so only the stored positions
        // are compared.
        if (RARE_ITEM_POS.containsKey(player) && RARE_ITEM_POS[player] == POS_INTERVAL[player]){
            // clearData inside reloadTimer calls removeId again, and that second call finds no id
            // and does nothing.
            removeId(player)
            victoryUtil.victory(player, PLAYER_BET[player]!!, ConfigData.PYRAMID_STAR_DROP_COEFFICIENT(),true, true)
            reloadTimer(player,inv)
        }
    }



    private fun reloadTimer(player: Player, inv: Inventory){
        clearData(player)
        // The one-second delay leaves the final ball visible before the board is redrawn, and the
        // redraw targets this same Inventory even if the player has closed it.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {
            refreshInventory(inv)
        }, 20L)
    }
}
