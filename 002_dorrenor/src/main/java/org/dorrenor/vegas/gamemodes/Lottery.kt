/*
 * Runs a lottery game inside a 54-slot chest inventory. Opening the game lays out filler items,
 * levers, a bet slot and 28 closed blocks. The player places chips and pulls an active lever,
 * which locks the bet and sets the levers to rolling. Each later click on a closed block shows a
 * random prize from a weighted pool, up to five per round. The fifth reveal pays out on the
 * highest value seen, and 30 ticks later the board resets and the per-player maps are cleared,
 * which also happens when the inventory is closed.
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
import org.jetbrains.annotations.NotNull
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.controlls.TableBlockListener
import org.dorrenor.vegas.economy.CasinoBusiness
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.nms.IVersion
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

    /**
     * Version-specific helper used to write and read the "Value" NBT tag on prize items.
     */
    private val nms: IVersion = Vegas.multiversionService.getVersionInstance()

    /**
     * Resolves to "Lottery", the key passed to every per-game ConfigData and CustomItems lookup.
     */
    private var GAME = this.javaClass.simpleName

    /**
     * Prize pool built once by addItems; an entry appears as many times as its configured count,
     * so with counts 3 and 1 the two prizes are drawn with odds 3/4 and 1/4.
     */
    private val ITEMS = ArrayList<ItemStack>()
    /**
     * The 28 clickable cells, columns 2 to 8 of rows 2 to 5 in the 6x9 grid, framed by the filler
     * slots.
     */
    private val SLOTS = listOf(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43)
    /**
     * Reveals made so far this round, from 1 to 5.
     */
    private val CLICKS = HashMap<Player, Int>()
    /**
     * Chip stack locked in when the lever is pulled, and used for the payout on the fifth reveal.
     */
    private val PLAYER_BET = HashMap<Player, ItemStack>()
    /**
     * Highest prize value revealed so far this round, starting at 0.0.
     */
    private val COEFFICIENTS = HashMap<Player, Double>()


    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.getInstance())
        addItems()
    }

    override fun openInventory(@NotNull player: Player) {
        val inventory = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))

        // Each configured entry is read as slot, material name and model data.
        ConfigData.LOTTERY_EMPTY_SLOTS().forEach {
            inventory.setItem(
                it[0] as Int,
                createItemUtil.create(it[1] as String, " ", emptyList(), false, it[2] as Int, true)
            )
        }

        // Runs after the filler so the levers, the bet slot and the closed blocks replace any
        // filler placed in the same slots.
        refreshInventory(inventory)

        player.openInventory(inventory)
    }

    private fun refreshInventory(inv: Inventory) {
        ConfigData.LEVER_SLOTS(GAME).forEach {
            inv.setItem(it.toInt(), customItems.LEVER_INACTIVE(GAME))
        }

        inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))

        SLOTS.forEach { inv.setItem(it, createItemUtil.create(ConfigData.LOTTERY_CLOSED_BLOCK_MATERIAL(), " ", emptyList(), false, ConfigData.LOTTERY_CLOSED_BLOCK_MODEL_DATA(), true)) }
    }

    private fun addItems() {
        ConfigData.LOTTERY_OPENED_BLOCK_MATERIALS().forEach {
            // Entry layout from the casts: [0] copy count, [1] material, [2] coefficient as
            // Double, [3] display name with blank turned into " ", [4] model data.
            val material = it as List<Any>
            for (i in 0 until material[0] as Int) {
                val item = createItemUtil.create(
                    material[1] as String,
                    if ((material[3] as String).isEmpty()) " " else material[3] as String,
                    emptyList(),
                    false,
                    material[4] as Int,
                    false)
                // The coefficient is kept as a string tag and parsed back in checkClick.
                ITEMS.add(nms.setNBTTag(item, "Value", (material[2] as Double).toString()))
            }
        }
    }

    private fun clearData(player: Player) {
        CLICKS.remove(player)
        PLAYER_BET.remove(player)
        COEFFICIENTS.remove(player)
    }

    @EventHandler
    override fun closeInventory(@NotNull e: InventoryCloseEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            val player = e.player as Player
            val inventory = e.view.topInventory

            // After a lever pull the bet is held in PLAYER_BET and the slot shows the placeholder
            // again, so only chips that were never played are returned.
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && !PLAYER_BET.containsKey(player)) {
                val item = inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!
                if (chipUtil.isChip(item)) {
                    inventoryUtil.getItemToInventory(player, inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)
                }
            }

            clearData(player)
        }
    }

    @EventHandler
    override fun clickInventory(@NotNull e: InventoryClickEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
            val player: Player = e.whoClicked as Player
            val inventory: Inventory = e.view.topInventory
            val cursor: ItemStack? = e.cursor
            val slot = e.rawSlot

            // While the table owner cannot cover the game, every click is cancelled and nothing
            // else is processed.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.isCancelled = true
                return
            }

            if (e.isLeftClick && inventoryUtil.isPlaceNewBet(player, inventory, slot, cursor, GAME))
                inventoryUtil.setNewBet(player, inventory, cursor!!, GAME)
                    .apply { e.isCancelled }

            val item : ItemStack? = inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))
            if (e.isRightClick && item != null && inventoryUtil.isRefundNewBet(player, inventory, slot, GAME))
                inventoryUtil.resetBet(player, e, item, GAME)
                    .apply { e.isCancelled }

            // The lever does something only while an active lever item is somewhere in the
            // inventory; otherwise the click falls through.
            if (item != null && ConfigData.LEVER_SLOTS(GAME).any { it.toInt() == slot }) { // Если нажали на рычаг
                if (inventory.contains(customItems.LEVER_ACTIVE(GAME))) { // Если рычаг активен
                    PLAYER_BET[player] = item // Устанавливаем игроку ставку
                    inventory.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME)) // Чистим слот, куда игроки кладут фишки
                    ConfigData.LEVER_SLOTS(GAME).forEach { inventory.setItem(it.toInt(), customItems.LEVER_ROLLING(GAME)) } // Активируем рычаг

                    musicService.ACTIVATE(player) // Включаем музыку

                    e.isCancelled = true
                }
            }

            // Called on every click; it returns at once unless a round is rolling.
            checkClick(player, inventory, slot, e)

            // Every click in this inventory is cancelled so the displayed items cannot be taken
            // out.
            e.isCancelled = true
        }
    }

    private fun checkClick(player: Player, inv: Inventory, slot: Int, e: InventoryClickEvent) {
        if (!inv.contains(customItems.LEVER_ROLLING(GAME))) // Если лотерея не в процессе
            return
        if (SLOTS.none {it == slot}) // Если кликнули не в тот слот
            return
        val item = inv.getItem(slot)
        // Compares the material name with the configured closed-block material, so only unrevealed
        // cells can be opened.
        if (item?.type.toString() != ConfigData.LOTTERY_CLOSED_BLOCK_MATERIAL()) // Если кликнули не в закрытый блок
            return

        if (!CLICKS.containsKey(player)) { // Если у игрока ещё нет кликов
            CLICKS[player] = 0
            COEFFICIENTS[player] = 0.0
        }
        var clicks = CLICKS[player]!!
        // A round allows five reveals; during the 30-tick reset delay the count stays at 5, so
        // extra clicks stop here.
        if (clicks > 4) // Если клики больше чем должны быть
            return

        clicks++
        CLICKS[player] = clicks

        val newItem = ITEMS[numberUtil.random(0, ITEMS.size)]

        inv.setItem(slot, newItem)

        // A prize without the tag counts as 0.0.
        val value = (nms.getNBTValueByTag(newItem, "Value") ?: "0.0").toDouble()
        // Keeps the maximum: reveals of 0.0, 1.5, 0.5, 2.0 and 0.0 give a coefficient of 2.0.
        if (COEFFICIENTS[player]!! < value)
            COEFFICIENTS[player] = value

        // The fifth reveal settles the round: 0.0 is a loss, and any positive value pays out, with
        // the fourth argument true only above 1, so 0.5 pays with false and 2.0 with true.
        if (clicks == 5) {
            val coefficient = COEFFICIENTS[player]!!
            val bet = PLAYER_BET[player]!!
            if (coefficient == 0.0)
                victoryUtil.lose(player, bet)
            else
                victoryUtil.victory(player, bet, coefficient, coefficient > 1 , false)

            // The delay keeps the revealed board in view for 30 ticks; then the closed blocks,
            // levers and bet slot are restored and the player's maps are emptied for the next
            // round.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.getInstance(), {
                refreshInventory(inv)
                clearData(player)
            }, 30L)
        }

        e.isCancelled = true
    }
}
