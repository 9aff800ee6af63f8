/*
 * Drives the casino's chest menus: the table menu, the statistics and shop menus opened from it,
 * and the launch of each game. A click in the table menu looks up the game bound to the player's
 * stored table location. It then opens statistics or the shop and records the current menu in
 * PREVIOUS_INV, or it starts a game, and it always hands the click on to coin buying. Closing
 * statistics or the shop uses PREVIOUS_INV to reopen the earlier menu one tick later. Closing any
 * other disabled-title menu clears the player's location and animation. In the shop, a left click
 * buys an item with balance and a right click sells the cursor stack for balance.
 */
package org.dorrenor.vegas.controlls

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.enums.EGameMode
import org.dorrenor.vegas.runnable.VegasRunnable
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.PermissionService

class InventoryListener : Listener {

    private val colorUtil: ColorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val vegasTableConfig = Vegas.vegasTableConfig
    private val inventoryUtil: InventoryUtil = InventoryUtil()
    private val permissionService = PermissionService()
    private val vegasEconomy = Vegas.vegasEconomy
    private val shopConfig = Vegas.shopConfig
    private val numberUtil = NumberUtil()
    private val musicService = MusicService()

    // Game menu to reopen once the statistics or shop menu is closed
    private var PREVIOUS_INV = HashMap<Player, String?>()

    init {
        // Each construction registers its own instance, so creating two listeners would handle
        // every event twice.
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)

    }

    @EventHandler
    fun checkTableClose(e: InventoryCloseEvent) {
        val player = e.player as Player
        if (e.view?.title != null) {
            val disabledTitles: MutableList<String> = inventoryUtil.getDisabledTitles()
            // Only menus whose titles are in the disabled list are handled here; all other closes
            // are ignored.
            if (disabledTitles.contains(e.view?.title)) {
                // This branch runs only for a statistics or shop close that was opened from a
                // table menu, so PREVIOUS_INV holds "ALL" or a game name.
                if ((e.view.title == colorUtil.colorText(ConfigData.STATISTICS_TITLE())
                            || e.view.title == colorUtil.colorText(ConfigData.SHOP_TITLE()))
                    && PREVIOUS_INV.containsKey(player)
                ) {
                    val s = PREVIOUS_INV[player]
                    if (s == "ALL") {
                        // The reopen is deferred one tick so the new menu opens after this close
                        // event has finished.
                        Bukkit.getScheduler()
                            .scheduleSyncDelayedTask(Vegas.instance, { inventoryUtil.openMainInv(player, false) }, 1)
                    } else {
                        Bukkit.getScheduler().scheduleSyncDelayedTask(
                            Vegas.instance,
                            { inventoryUtil.openInvForOneGame(player, s!!, false) },
                            1
                        )
                    }
                    // The entry is removed so a later close of the same menu does not reopen
                    // anything.
                    PREVIOUS_INV.remove(player)
                    val location = player.location
                    TableBlockListener.addLocation(player, location)
                    VegasRunnable.addPlayerAnimation(player, s)
                } else {
                    // Any other tracked menu closing ends the table session, and the client's
                    // inventory is resynchronized two ticks later.
                    Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, { player.updateInventory() }, 2)
                    VegasRunnable.removePlayerAnimation(player)
                    // Without a stored location, the next click in the table menu closes it at the
                    // null check below.
                    TableBlockListener.removeLocation(player)
                }
            }
        }
    }

    @EventHandler
    fun checkTableClick(e: InventoryClickEvent) {
        val player = e.whoClicked as Player
        val slot = e.rawSlot

        if (ConfigData.SELL_CHIPS_BY_RIGHT_CLICK()) {
            // Raw slots 0–53 belong to the 54-slot top menu, so slot ≥ 54 means a right click in
            // the player's own inventory while the table menu is open.
            if (e.isRightClick && slot >= 54 && e.view.title != null && e.view.title == colorUtil.colorText(ConfigData.GUI_TITLE()) &&
                e.view.topInventory.size == 54 && e.view.topInventory != null
            ) {
                vegasEconomy.sellAllChipsInInventory(player)
            }
        }

        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GUI_TITLE(), slot, 6)) {
            val location = TableBlockListener.getLocation(player)

            // A click with no registered table cannot be resolved to a game, so the menu is
            // closed.
            if (location == null) {
                e.isCancelled = true
                player.closeInventory()
                return
            }

            // "ALL" marks the main menu listing every game; any other value names the single game
            // bound to this table.
            var data: String? = vegasTableConfig.getGame(location)

            // The statistics slot differs between the main menu and the single-game menu, and data
            // is what the close handler later uses to reopen the right one.
            if ((data == "ALL" && slot == ConfigData.STATISTICS_POS_MAIN()) ||
                (data != "ALL" && slot == ConfigData.STATISTICS_POS_ONE_GAME())
            ) {
                inventoryUtil.openInvForStatistic(player)
                PREVIOUS_INV[player] = data
                e.isCancelled = true
                return
            }

            if ((data == "ALL" && slot == ConfigData.SHOP_POS_MAIN()) ||
                (data != "ALL" && slot == ConfigData.SHOP_POS_ONE_GAME())
            ) {
                // Without the shop permission, the click falls through to the game and coin
                // handling below.
                if (permissionService.hasAccess(player, "casino.shop.use")) {
                    inventoryUtil.openInvForShop(player)
                    PREVIOUS_INV[player] = data
                    e.isCancelled = true
                    return
                }
            }

            // Each game whose icon slot does not match sets data to null, and a match sets it and
            // stops. For example, a hit on the third game leaves that game's name; no hit leaves
            // null.
            if (data == "ALL") {
                for (game in EGameMode.values()) {
                    if (ConfigData.GAME_ICON_POS(game.toString()) == slot) {
                        data = game.toString()
                        break
                    } else {
                        data = null
                    }
                }
            } else if (slot != ConfigData.GAME_SLOT_ONE_GAME()) {
                data = null
            }
            if (data != null) {
                if (permissionService.hasAccessGame(player, data)) {
                    // Opening the game's inventory closes this menu, which can clear the location
                    // through checkTableClose, so it is stored again two ticks later.
                    Bukkit.getScheduler().scheduleSyncDelayedTask(
                        Vegas.instance,
                        { TableBlockListener.addLocation(player, location) },
                        2
                    )

                    musicService.OPEN_MODE(player)
                    // A name with no branch here opens nothing, although the sound has already
                    // played.
                    when (data) {
                        "Stairs" -> Vegas.stairs.openInventory(player)
                        "Classic" -> Vegas.classic.openInventory(player)
                        "RockPaperScissors" -> Vegas.rockPaperScissors.openInventory(player)
                        "DeadMansChest" -> Vegas.deadMansChest.openInventory(player)
                        "BlackJack" -> Vegas.blackJack.openInventory(player)
                        "Dice" -> Vegas.dice.openInventory(player)
                        "Roulette" -> Vegas.roulette.openInventory(player)
                        "Crash" -> Vegas.crash.openInventory(player)
                        "Darts" -> Vegas.darts.openInventory(player)
                        "Drums" -> Vegas.drums.openInventory(player)
                        "Poker" -> Vegas.poker.openInventory(player)
                        "Races" -> Vegas.races.openInventory(player)
                        "TicTacToe" -> Vegas.ticTacToe.openInventory(player)
                        "Pyramid" -> Vegas.pyramid.openInventory(player)
                        "Lottery" -> Vegas.lottery.openInventory(player)

                    }
                }
            }
            // Every click in the table menu also reaches buyCoin, including clicks that just
            // launched a game. A left click passes the clicked top item and a right click passes
            // the cursor item.
            if (e.isLeftClick) {
                vegasEconomy.buyCoin(player, e.view.topInventory.getItem(e.rawSlot), e)
            } else if (e.isRightClick) {
                vegasEconomy.buyCoin(player, e.cursor, e)
            }
            // Cancelling keeps the menu's items from being taken or moved.
            e.isCancelled = true
        }

        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.SHOP_TITLE(), slot, 6)) {
            // Null means the slot has no shop entry, so the click is only cancelled.
            val slotData: Map<String, Any>? = shopConfig.getShopItemData(slot)

            if (slotData != null) {
                // The entry must hold a Double under "Price" and an ItemStack under "Item", or the
                // cast throws.
                val price = slotData["Price"] as Double
                val item = slotData["Item"] as ItemStack
                if (e.isLeftClick) {
                    // With no free slot, nothing is charged and no message is sent.
                    if (inventoryUtil.checkIfPlayerHaveFreeSlot(player, item.clone())) {
                        if (vegasEconomy.getBalance(player) >= price) {
                            vegasEconomy.removeBalance(player, price)

                            player.inventory.addItem(item)
                            inventoryUtil.setBalanceIcon(e.view.topInventory, player)
                            player.sendMessage(colorUtil.colorText(ConfigData.COINS_SOLD_VEGAS_ECONOMY()))
                        } else {
                            player.sendMessage(colorUtil.colorText(ConfigData.NOT_ENOUGH_MONEY()))
                            e.isCancelled = true
                            return
                        }
                    }
                }
                // One lot is sold per right click: a matching cursor of 10 against an item amount
                // of 4 leaves 6 on the cursor and adds price to the balance.
                if (e.isRightClick) {
                    if (e.cursor != null && e.cursor!!.type != Material.AIR) {
                        val sItem = e.cursor!!
                        if (createItemUtil.same(item, sItem, null) && sItem.amount >= item.amount) {
                            e.cursor!!.amount = sItem.amount - item.amount
                            vegasEconomy.addBalance(player.name, price)
                            inventoryUtil.setBalanceIcon(e.view.topInventory, player)
                            player.sendMessage(
                                colorUtil.colorText(
                                    ConfigData.BUYING_COINS().replace("%price%",
                                        numberUtil.getNumberWithoutPoint(price))
                                )
                            )
                        }
                    }
                }
            }
            // Every click in the shop menu is cancelled, whatever its outcome.
            e.isCancelled = true
        }
    }
}
