/*
 * Routes clicks and closes for the casino menus. A click in the main table menu, found by its
 * title, looks up the table location stored for the player and opens the statistics menu, the shop
 * or a game. It stores which table layout ("ALL" or one game name) to return to in PREVIOUS_INV.
 * When a menu whose title is in the disabled-title list closes, that record reopens the table menu
 * a tick later and is removed. Clicks in the shop menu buy or sell its items through the economy.
 * reload clears the records, closes affected menus and re-reads the shared config and economy
 * references.
 */
package org.dorrenor.vegas.controlls

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.configs.secondary.ShopConfig
import org.dorrenor.vegas.configs.secondary.VegasTableConfig
import org.dorrenor.vegas.enums.EGameMode
import org.dorrenor.vegas.runnable.VegasRunnable
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.PermissionService

class InventoryListener: Listener
{
    // Registering in the constructor means creating an instance is enough to start receiving
    // events. Property initializers have already run by this point, so reload can use invHandler.
    constructor()
    {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        reload()
    }

    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    // These three are vars because reload swaps in the current shared instances after a config
    // reload.
    private var vegasTableConfig: VegasTableConfig = Vegas.vegasTableConfig
    private val inventoryUtil = InventoryUtil()
    private val permissionService = PermissionService()
    private var vegasEconomy = Vegas.vegasEconomy
    private var shopConfig: ShopConfig = Vegas.shopConfig
    private val numberUtil = NumberUtil()
    private val musicService = MusicService()
    private val invHandler = Vegas.multiversionService.invHandler

    // Menu ("ALL" or a game name) to reopen once the player closes a sub-menu
    private var PREVIOUS_INV = HashMap<Player, String>()

    @EventHandler
    fun checkTableClose(e: InventoryCloseEvent)
    {
        val player: Player = e.player as Player

        // Only closes of a menu whose title is in the disabled-title list are handled; any other
        // inventory close is ignored.
        if(invHandler.getTitle(e) != null && inventoryUtil.getDisabledTitles().contains(invHandler.getTitle(e)))
        {
            if(PREVIOUS_INV.containsKey(player))
            {
                val s: String? = PREVIOUS_INV[player]
                // A stored "ALL" reopens the multi-game table menu, and any other stored name
                // reopens the menu for that single game.
                if(s != null && s == "ALL")
                {
                    // Reopening is scheduled one tick later, so the new menu opens after this
                    // close event has finished rather than from inside it.
                    Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {inventoryUtil.openMainInv(player, false)}, 1L)
                }
                else
                {
                    Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {inventoryUtil.openInvForOneGame(player, s!!, false)}, 1L)
                }
                // The record is consumed here, so the next close with no new record falls through
                // to the refresh branch below.
                PREVIOUS_INV.remove(player)
                VegasRunnable.addPlayerAnimation(player, s)
            }
            else
            {
                // With no record to return to, the player's inventory is refreshed two ticks later
                // and the animation for the player is dropped.
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {player.updateInventory()}, 2L)
                VegasRunnable.removePlayerAnimation(player)
            }
        }
    }

    @EventHandler
    fun checkTableClick(e: InventoryClickEvent)
    {
        var game: String? = null

        val player: Player = e.whoClicked as Player

        val rawSlot = e.rawSlot

        val view: InventoryView = e.view

        val topInventory = invHandler.getTopInventory(e)

        val title = invHandler.getTitle(e)

        // Raw slots 0–53 are the six rows of the 54-slot top menu, so rawSlot 54 and above is the
        // player's own inventory. A right-click there while the main menu is open sells every chip
        // the player carries.
        if(ConfigData.SELL_CHIPS_BY_RIGHT_CLICK() && e.isRightClick && rawSlot >= 54 && title == colorUtil.colorText(ConfigData.GUI_TITLE()))
        {
            if(topInventory != null && topInventory.size == 54)
            {
                vegasEconomy.sellAllChipsInInventory(player)
            }
        }

        // Everything below in this block applies only to clicks in the six-row main table menu.
        if(inventoryUtil.checkIfClickInventory(view, ConfigData.GUI_TITLE(), rawSlot, 6))
        {
            val location: Location? = TableBlockListener.getLocation(player)
            // Without a stored table location the menu cannot be resolved, so the click is
            // cancelled and the menu closed.
            if(location == null)
            {
                e.isCancelled = true
                player.closeInventory()
                return
            }
            val clonedLocation: Location = location.clone()

            // game is "ALL" for a table showing every game and otherwise one game name. The
            // statistics and shop buttons sit at different configured slots in the two layouts.
            game = vegasTableConfig.getGame(clonedLocation)
            val s = game

            if((game == "ALL" && rawSlot == ConfigData.STATISTICS_POS_MAIN())
                || (game != "ALL" && rawSlot == ConfigData.STATISTICS_POS_ONE_GAME()))
            {
                inventoryUtil.openInvForStatistic(player)

                // The table layout is remembered, so closing the statistics menu reopens this
                // table menu through checkTableClose.
                PREVIOUS_INV[player] = s

                e.isCancelled = true
                return
            }

            // Without the casino.shop.use permission the shop click is not consumed and falls
            // through to the game and coin handling below.
            if(((game == "ALL" && rawSlot == ConfigData.SHOP_POS_MAIN())
                || (game != "ALL" && rawSlot == ConfigData.SHOP_POS_ONE_GAME())) && permissionService.hasAccess(player, "casino.shop.use"))
            {
                inventoryUtil.openInvForShop(player)

                PREVIOUS_INV[player] = s

                e.isCancelled = true
                return
            }

            // For an "ALL" table, the first EGameMode whose configured icon slot equals rawSlot is
            // chosen. For example, if GAME_ICON_POS("Dice") is 12 and slot 12 was clicked, game
            // becomes "Dice". A single-game table only reacts to its one game slot; any other slot
            // gives null.
            game = if(game == "ALL")
            {
                EGameMode.values().firstOrNull{ConfigData.GAME_ICON_POS(it.toString()) == rawSlot}?.toString()
            }
            else
            {
                if(rawSlot == ConfigData.GAME_SLOT_ONE_GAME()) game else null
            }


            if(game != null && permissionService.hasAccessGame(player, game))
            {
                // The table location is stored again two ticks later, after the game menu has been
                // opened.
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {TableBlockListener.addLocation(player, location)}, 2L)

                musicService.OPEN_MODE(player)

                // A name with no matching branch opens nothing, but the sound still plays and the
                // record below is still stored.
                when(game)
                {
                    "Stairs" ->
                    {
                        Vegas.stairs.openInventory(player)
                    }
                    "Classic" ->
                    {
                        Vegas.classic.openInventory(player)
                    }
                    "RockPaperScissors" ->
                    {
                        Vegas.rockPaperScissors.openInventory(player)
                    }
                    "DeadMansChest" ->
                    {
                        Vegas.deadMansChest.openInventory(player)
                    }
                    "BlackJack" ->
                    {
                        Vegas.blackJack.openInventory(player)
                    }
                    "Dice" ->
                    {
                        Vegas.dice.openInventory(player)
                    }
                    "Roulette" ->
                    {
                        Vegas.roulette.openInventory(player)
                    }
                    "Crash" ->
                    {
                        Vegas.crash.openInventory(player)
                    }
                    "Darts" ->
                    {
                        Vegas.darts.openInventory(player)
                    }
                    "Drums" ->
                    {
                        Vegas.drums.openInventory(player)
                    }
                    "Poker" ->
                    {
                        Vegas.poker.openInventory(player)
                    }
                    "Races" ->
                    {
                        Vegas.races.openInventory(player)
                    }
                    "Minesweeper" ->
                    {
                        Vegas.minesweeper.openInventory(player)
                    }
                    "TicTacToe" ->
                    {
                        Vegas.ticTacToe.openInventory(player)
                    }
                    "Pyramid" ->
                    {
                        Vegas.pyramid.openInventory(player)
                    }
                    "Lottery" ->
                    {
                        Vegas.lottery.openInventory(player)
                    }
                    "DoubleRoulette" ->
                    {
                        Vegas.doubleRoulette.openInventory(player)
                    }
                }

                // s is the table layout, not the chosen game, so closing a game menu returns to
                // the table it was opened from.
                PREVIOUS_INV[player] = s
            }

            // Every main-menu click that did not return earlier reaches this point. A left-click
            // passes the clicked menu item to buyCoin and a right-click passes the cursor item.
            // The click is then always cancelled, so no item moves.
            if(e.isLeftClick)
            {
                vegasEconomy.buyCoin(player, topInventory.getItem(rawSlot), e)
            }
            else if(e.isRightClick)
            {
                vegasEconomy.buyCoin(player, e.cursor, e)
            }
            e.isCancelled = true
        }

        if(inventoryUtil.checkIfClickInventory(view, ConfigData.SHOP_TITLE(), rawSlot, 6))
        {
            // Shop entries are looked up by the clicked slot; the data map holds at least a
            // "Price" Double and an "Item" ItemStack.
            val shopItemData = shopConfig.getShopItemData(rawSlot)

            if(shopItemData != null)
            {
                val doubleValue: Double = shopItemData["Price"] as Double
                // The stack is cloned, so the item given to the player is separate from the one
                // held in the shop data.
                val stack: ItemStack = (shopItemData["Item"] as ItemStack).clone()

                // A left-click buys when the player has room. For example, with a balance of 40
                // and a price of 50 the player only gets the not-enough-money message.
                if(e.isLeftClick && inventoryUtil.checkIfPlayerHaveFreeSlot(player, stack))
                {
                    if(vegasEconomy.getBalance(player) < doubleValue)
                    {
                        player.sendMessage(colorUtil.colorText(ConfigData.NOT_ENOUGH_MONEY()))
                        e.isCancelled = true
                        return
                    }
                    vegasEconomy.removeBalance(player, doubleValue)
                    player.inventory.addItem(stack)
                    inventoryUtil.setBalanceIcon(topInventory, player)
                    player.sendMessage(colorUtil.colorText(ConfigData.COINS_SOLD_VEGAS_ECONOMY()))
                }
                else if(e.isRightClick && e.cursor != null && e.cursor!!.type != Material.AIR)
                {
                    val stack2: ItemStack = e.cursor!!
                    if(createItemUtil.same(stack, stack2, null) && stack2.amount >= stack.amount)
                    {
                        e.cursor!!.amount = stack2.amount - stack.amount
                        vegasEconomy.addBalance(player.name, doubleValue)
                        inventoryUtil.setBalanceIcon(topInventory, player)
                        player.sendMessage(colorUtil.colorText(ConfigData.BUYING_COINS().replace("%price%", numberUtil.getNumberWithoutPoint(doubleValue))))
                    }
                }
            }
            // Every click inside the shop menu is cancelled, whether or not a trade happened.
            e.isCancelled = true
        }
    }

    fun reload()
    {
        // The keys are copied before clearing, because clear would empty the live key view.
        // Clearing first means the closes below hit the no-record branch of checkTableClose
        // instead of reopening a menu.
        val arrayList: ArrayList<Player> = ArrayList()
        for(player in PREVIOUS_INV.keys)
        {
            arrayList.add(player)
        }
        PREVIOUS_INV.clear()
        for(player in arrayList)
        {
            player.closeInventory()
        }
        val disabledTitles = Vegas.inventoryUtil.getDisabledTitles()
        // This also closes disabled-title menus for players with no record, e.g. someone inside a
        // game menu.
        for(player in Bukkit.getOnlinePlayers())
        {
            if(disabledTitles.contains(invHandler.getOpenInventoryTitle(player)))
            {
                player.closeInventory()
            }
        }
        // The handler re-reads the shared instances, so later events use the objects created by
        // the latest load.
        vegasTableConfig = Vegas.vegasTableConfig
        vegasEconomy = Vegas.vegasEconomy
        shopConfig = Vegas.shopConfig
    }
}
