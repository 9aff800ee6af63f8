/*
 * Builds the chest menus (main menu, single-game menu, statistics, shop) from ConfigData values,
 * and moves bet chips between a player's inventory and a game inventory. Each open method creates
 * a 54-slot inventory, fills configured filler panes, places icons through setItemPos (where slot
 * -1 means "not shown"), then opens the inventory for the player. The bet helpers work in pairs:
 * isPlaceNewBet gates setNewBet, and isRefundNewBet gates resetBet. Those checks read the lever
 * items in the game inventory as the shared "bet placed" flag: inactive levers mean no bet, active
 * levers mean a bet is down. getItemToInventory and checkIfPlayerHaveFreeSlot deal with returning
 * items when the player's storage may be full.
 */
package org.dorrenor.vegas.services

import java.util.Locale
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.configs.secondary.ShopConfig
import org.dorrenor.vegas.configs.secondary.UserTableConfig
import org.dorrenor.vegas.economy.VegasEconomy
import org.dorrenor.vegas.enums.EGameMode
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.runnable.VegasRunnable

class InventoryUtil {
    private val createItemUtil = CreateItemUtil()
    private val colorUtil = ColorUtil()
    private val chipUtil = ChipUtil()
    private val multiItems = MultiItems()
    private val permissionService = PermissionService()
    private val customItems = CustomItems()
    private val musicService = MusicService()
    private val userTableConfig: UserTableConfig = Vegas.userTableConfig
    private val shopConfig: ShopConfig = Vegas.shopConfig
    private val numberUtil = NumberUtil()
    private val vegasEconomy : VegasEconomy = Vegas.vegasEconomy

    /**
     * Colored titles of every menu this class opens, plus one game title per EGameMode. They are
     * read from ConfigData once, when the instance is built, so later config changes do not reach
     * this list.
     */
    private val DISABLED_TITLES = listOf(
        colorUtil.colorText(ConfigData.GUI_TITLE()),
        colorUtil.colorText(ConfigData.STATISTICS_TITLE()),
        colorUtil.colorText(ConfigData.SHOP_TITLE()),
    ) + EGameMode.values().map { colorUtil.colorText(ConfigData.GAME_TITLE(it.toString())) }

    /**
     * These keys serve two lookups: per-player and top values in userTableConfig, and the slot,
     * material, name, lore and model data of each statistic icon in ConfigData.
     */
    private val STATICTICS_PARAM = listOf(
        "Total games",
        "Victories",
        "Little victories",
        "Defeats",
        "Won money",
        "Lost money",
    )

    fun getDisabledTitles(): List<String> {
        return DISABLED_TITLES
    }

    /**
     * A position of -1 is the config's way of hiding an icon, so nothing is written and the slot
     * keeps whatever it held.
     */
    fun setItemPos(inv : Inventory, pos : Int, item : ItemStack?){
        if (pos != -1){
            inv.setItem(pos, item)
        }
    }

    /**
     * Each entry is [slot as Int, material name as String, model data as Int]. A config value of
     * another type makes the casts throw ClassCastException.
     */
    fun setEmptySlots(inv : Inventory, list : List<List<Any>>){
        list.forEach {
            inv.setItem(
                (it[0] as Int),
                createItemUtil.create(
                    it[1] as String,
                    " ",
                    listOf(),
                    false,
                    it[2] as Int,
                    true
                )
            )
        }
    }

    fun setGamePos(
        player: Player,
        inv : Inventory,
        pos : Int,
        item : ItemStack?,
        gameType : Int
    ){
        // The game is hidden both when its position is -1 and when the permission check below
        // fails.
        if (pos == -1){
            return
        }

        // gameType is a 1-based index into EGameMode.values(). For example, gameType 3 matches
        // only the third mode, so only that mode's permissions can cause the early return. The
        // player needs either casino.<mode in lowercase> or casino.all.
        if (ConfigData.HIDE_NOT_ACCESSIBLE_GAMES()){
            EGameMode.values().forEach {
                val perm = it.toString().lowercase()
                if (!player.hasPermission("casino.$perm") && !player.hasPermission("casino.all")
                    && gameType == EGameMode.values().indexOf(it) + 1
                ){
                    return
                }
            }
        }

        inv.setItem(pos, item)
    }

    fun setChips(inv :Inventory, isForOneGame: Boolean){
        // A null list places no chips. Each entry is a list of strings whose first element is the
        // slot, and that element must parse as an Int or toInt throws NumberFormatException.
        val chips = if (isForOneGame) ConfigData.CHIPS_GUI_ONE_GAME() else ConfigData.CHIPS_GUI_MAIN()
        chips?.map { it as List<String> }?.forEach {
            setItemPos(inv, it[0].toInt(), chipUtil.getChipShop(it))
        }
    }

    /**
     * Stops silently unless permissionService grants casino.menu.
     */
    fun openMainInv(player : Player, closeInv : Boolean){
        if (!permissionService.hasAccess(player, "casino.menu")){
            return
        }

        if (closeInv){
            player.openInventory.close()
        }

        val inventory : Inventory = Bukkit.createInventory(
            null,
            54,
            colorUtil.colorText(ConfigData.GUI_TITLE())
        )

        // Pane entries are [slot, item name resolved by multiItems, model data], filled before the
        // icons so that an icon configured on a pane slot overwrites the pane.
        ConfigData.COLOR_PANES_MAIN_GUI().forEach {
            val item = multiItems.getItemByName(it[1] as String)
            inventory.setItem((it[0] as Int), createItemUtil.create(
                item,
                " ",
                listOf(),
                false,
                (it[2] as Int),
                true
            ))
        }

        // The 1-based index passed here is the same value setGamePos compares against when hiding
        // games the player may not play.
        EGameMode.values().forEach {
            setGamePos(
                player, inventory,
                ConfigData.GAME_ICON_POS(it.toString()),
                createItemUtil.create(
                    ConfigData.MENU_GAME_ICON(it.toString()),
                    ConfigData.MENU_GAME_TITLE(it.toString()),
                    ConfigData.MENU_GAME_LORE(it.toString()),
                    false,
                    ConfigData.MENU_GAME_MODEL_DATA(it.toString()),
                    false
                ),
                EGameMode.values().indexOf(it) + 1
            )
        }

        setChips(inventory, false)

        setItemPos(
            inventory,
            ConfigData.STATISTICS_POS_MAIN(),
            createItemUtil.create(
                ConfigData.STATISTICS_ICON_MATERIAL(),
                ConfigData.STATISTICS_MENU_TITLE(),
                ConfigData.STATISTICS_MENU_LORE(),
                false,
                ConfigData.STATISTICS_ICON_MODEL_DATA(),
                false
            )
        )

        setItemPos(
            inventory,
            ConfigData.SHOP_POS_MAIN(),
            createItemUtil.create(
                ConfigData.SHOP_ICON_MATERIAL(),
                ConfigData.SHOP_MENU_TITLE(),
                ConfigData.SHOP_MENU_LORE(),
                false,
                ConfigData.SHOP_ICON_MODEL_DATA(),
                false
            )
        )

        // A null game registers the main-menu animation, while openInvForOneGame passes the game
        // name.
        VegasRunnable.addPlayerAnimation(player, null)

        player.openInventory(inventory)
    }

    /**
     * game must be an EGameMode name as used by ConfigData. The when below lists the accepted
     * names, and any other name plays the open sound but opens nothing.
     */
    fun openInvForOneGame(player: Player, game : String, closeInv : Boolean){
        if (!permissionService.hasAccessGame(player, game)){
            return
        }

        if (closeInv){
            player.openInventory.close()
        }

        // In this mode the chip menu is skipped and the game's own inventory opens straight away.
        if (ConfigData.OPEN_GAME_IMMEDIATELY()){
            musicService.OPEN_MODE(player)
            when(game){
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
                "Minesweeper" -> Vegas.minesweeper.openInventory(player)
                "TicTacToe" -> Vegas.ticTacToe.openInventory(player)
                "Pyramid" -> Vegas.pyramid.openInventory(player)
                "Lottery" -> Vegas.lottery.openInventory(player)
            }
            return
        }


        // This menu uses the same GUI_TITLE as the main menu, so the title alone does not tell the
        // two apart.
        val inventory : Inventory = Bukkit.createInventory(
            null,
            54,
            colorUtil.colorText(ConfigData.GUI_TITLE())
        )

        ConfigData.COLOR_PANES_ONE_GAME().forEach {
            val item = multiItems.getItemByName(it[1] as String)
            inventory.setItem((it[0] as Int), createItemUtil.create(
                item,
                " ",
                listOf(),
                false,
                (it[2] as Int),
                true
            ))
        }

        // This slot is written directly, without setItemPos, so -1 is not treated as hidden here.
        // The !! throws NullPointerException when the game has no icon configured.
        inventory.setItem(
            ConfigData.GAME_SLOT_ONE_GAME(),
            createItemUtil.create(
                ConfigData.MENU_GAME_ICON(game)!!,
                ConfigData.MENU_GAME_TITLE(game),
                ConfigData.MENU_GAME_LORE(game),
                false,
                ConfigData.MENU_GAME_MODEL_DATA(game),
                false
            )
        )

        setChips(inventory, true)

        setItemPos(
            inventory,
            ConfigData.STATISTICS_POS_ONE_GAME(),
            createItemUtil.create(
                ConfigData.STATISTICS_ICON_MATERIAL(),
                ConfigData.STATISTICS_MENU_TITLE(),
                ConfigData.STATISTICS_MENU_LORE(),
                false,
                ConfigData.STATISTICS_ICON_MODEL_DATA(),
                false
            )
        )

        setItemPos(
            inventory,
            ConfigData.SHOP_POS_ONE_GAME(),
            createItemUtil.create(
                ConfigData.SHOP_ICON_MATERIAL(),
                ConfigData.SHOP_MENU_TITLE(),
                ConfigData.SHOP_MENU_LORE(),
                false,
                ConfigData.SHOP_ICON_MODEL_DATA(),
                false
            )
        )

        VegasRunnable.addPlayerAnimation(player, game)

        player.openInventory(inventory)
    }

    fun openInvForStatistic(player: Player){
        val inventory : Inventory = Bukkit.createInventory(
            null,
            54,
            colorUtil.colorText(ConfigData.STATISTICS_TITLE())
        )

        ConfigData.STATISTICS_EMPTY_SLOTS().forEach {
            val item = multiItems.getItemByName(it[1] as String)
            inventory.setItem((it[0] as Int), createItemUtil.create(
                item,
                " ",
                listOf(),
                false,
                (it[2] as Int),
                true
            ))
        }

        STATICTICS_PARAM.forEach {
            // maxScores is read as [top player name as String, top value as Double], as the casts
            // below show.
            val maxScores = userTableConfig.getMaxValueByKey(it)
            // The !! throws NullPointerException when the player has no stored row for this key.
            val scores = userTableConfig.getDataByKey(player.name, it)!!
            val scoresNumberFormat = numberUtil.getNumberWithoutPoint(scores)

            // %score% becomes the player's value and %max_score% the top value, both formatted
            // with getNumberWithoutPoint. %player% in the lore becomes the top player's name.
            setItemPos(inventory, ConfigData.STATISTICS_PARAM_SLOT(it),
                createItemUtil.create(
                    ConfigData.STATISTICS_PARAM_MATERIAL(it)!!,
                    ConfigData.STATISTICS_PARAM_NAME(it)
                        .replace("%score%", scoresNumberFormat)
                        .replace("%max_score%", numberUtil.getNumberWithoutPoint(maxScores[1] as Double)),
                    ConfigData.STATISTICS_PARAM_LORE(it).map {lore ->
                        lore.replace("%score%", scoresNumberFormat)
                            .replace("%max_score%", numberUtil.getNumberWithoutPoint(maxScores[1] as Double))
                            .replace("%player%", maxScores[0] as String)
                    },
                    false,
                    ConfigData.STATISTICS_PARAM_MODEL_DATA(it),
                    false
                ))
        }

        player.openInventory(inventory)
    }

    fun openInvForShop(player: Player){
        val inventory : Inventory = Bukkit.createInventory(
            null,
            54,
            colorUtil.colorText(ConfigData.SHOP_TITLE())
        )

        ConfigData.SHOP_EMPTY_SLOTS().forEach {
            val item = multiItems.getItemByName(it[1] as String)
            inventory.setItem((it[0] as Int), createItemUtil.create(
                item,
                " ",
                listOf(),
                false,
                (it[2] as Int),
                true
            ))
        }

        setBalanceIcon(inventory, player)

        // Each entry maps a slot (the key, cast to Int) to a map holding "Item" as an ItemStack
        // and "Price" as a Double.
        shopConfig.getShopItemsData().forEach {
            // The clone receives the appended price lore, so the ItemStack kept in shopConfig is
            // not changed.
            val item = (it.value["Item"] as ItemStack).clone()
            val meta = item.itemMeta
            // The item's own lore comes first, followed by the SHOP_ITEM_LORE lines with %price%
            // filled in. An item with no lore shows only the price lines.
            val loreTemplate = meta?.lore ?: mutableListOf()
            val lore = ConfigData.SHOP_ITEM_LORE().map {lore ->
                colorUtil.colorText(
                    lore.replace("%price%",
                        numberUtil.getNumberWithoutPoint((it.value["Price"] as Double))))
            }
            loreTemplate.addAll(lore)

            meta?.lore = loreTemplate

            item.itemMeta = meta

            inventory.setItem((it.key as Int), item)
        }

        player.openInventory(inventory)
    }

    /**
     * The balance is read from vegasEconomy by player name for the name and again for each lore
     * line, so every line shows the balance at the time this is built.
     */
    fun setBalanceIcon(inv : Inventory, player: Player){
        val pos = ConfigData.SHOP_BALANCE_SLOT()
        val material = ConfigData.SHOP_BALANCE_MATERIAL()
        val name = ConfigData.SHOP_BALANCE_NAME()
        val lore = ConfigData.SHOP_BALANCE_LORE()
        val modelData = ConfigData.SHOP_BALANCE_MODEL_DATA()

        setItemPos(
            inv,
            pos,
            createItemUtil.create(
                material,
                name
                    .replace("%balance%", numberUtil.getNumberWithoutPoint(vegasEconomy.getBalance(player.name))),
                lore.map{
                    it.replace("%balance%", numberUtil.getNumberWithoutPoint(vegasEconomy.getBalance(player.name)))
                },
                false,
                modelData,
                false
            )
        )
    }

    //SPECIAL

    fun checkIfPlayerHaveFreeSlot(player: Player, coin : ItemStack): Boolean{
        // Matching is done on createItemUtil.getClone copies of both stacks rather than on the raw
        // items.
        val cloneCoin = createItemUtil.getClone(coin)

        // The first empty slot found returns true at once, even if a partially filled matching
        // stack appears later.
        for (item in player.inventory.contents){
            //item == free slot
            if (item == null){
                return true
            }

            //item not null
            val cloneItem = createItemUtil.getClone(item)

            if (cloneItem != cloneCoin){
                continue
            }

            //equals, check if item amount < 64
            if (item.amount >= 64){
                continue
            }

            // if amount < 64 -> check if we can put coin to item
            if (coin.amount + item.amount <= 64){
                return true
            }
        }

        return false
    }

    /**
     * Returns true only when the view's title equals the colored titleToCheck, the top inventory
     * has exactly lines * 9 slots, and slot lies in 0 until lines * 9. For example, with lines = 6
     * there are 54 slots: slot 53 gives true and slot 54 gives false.
     */
    fun checkIfClickInventory(invView: InventoryView, titleToCheck : String, slot : Int, lines : Int): Boolean {
        if (invView.title == null || invView.title != colorUtil.colorText(titleToCheck)){
            return false
        }

        val topInv = invView.topInventory

        if (topInv == null || topInv.size != lines * 9){
            return false
        }

        val listSlots = List(lines * 9){it}

        return listSlots.contains(slot)
    }

    fun getItemToInventory(player: Player, item : ItemStack){
        // Without the 1.20.5 rework, Bukkit's addItem does the stacking, and every leftover stack
        // it returns is dropped at the player's feet.
        if (!Vegas.multiversionService.is1_20_5_rework()){
            val notGivenItems = player.inventory.addItem(item)
            notGivenItems.forEach {
                player.world.dropItemNaturally(player.location, it.value)
            }
        }else{
            // storageContents covers the main storage slots, so armor and off-hand slots are
            // neither topped up nor counted as free.
            val inventory = player.inventory.storageContents
            val oneItem = item.clone()
            oneItem.amount = 1

            // first top up matching stacks that still have room
            var amount = item.amount
            inventory.filterNotNull()
                .filter {
                    // Both stacks are compared at amount 1 through checkIfEqualsPrice, so stacks
                    // of different sizes still count as the same chip.
                    chipUtil.checkIfEqualsPrice(it.clone().apply { this.amount = 1 }, oneItem) &&
                            it.maxStackSize > it.amount
                }
                .forEach {
                    val maxAmount = it.maxStackSize
                    val itemAmount = it.amount

                    // Example: 100 chips and a matching stack at 50 of 64 means 100 > 14, so the
                    // stack goes to 64 and 86 remain. If the remainder fits into a stack, that
                    // stack absorbs it and the method returns.
                    if (amount > maxAmount - itemAmount){
                        it.amount = maxAmount
                        amount -= maxAmount - itemAmount
                    } else if (amount <= maxAmount - itemAmount){
                        it.amount = it.amount + amount
                        return
                    }
                }

            // then fill empty slots, dropping whatever is left
            val maxAmount = item.maxStackSize
            // This pass only counts free slots in the snapshot taken above. addItem decides where
            // each stack actually lands. Continuing the example, 86 becomes one stack of 64 and
            // then a final addItem of 22, which returns.
            inventory.filter { it == null || it.type == Material.AIR }
                .forEach {
                    if (amount >= maxAmount){
                        val clone = item.clone()
                        clone.amount = maxAmount
                        player.inventory.addItem(clone)
                        amount -= maxAmount
                    } else if(amount < maxAmount) {
                        val clone = item.clone()
                        clone.amount = amount
                        player.inventory.addItem(clone)
                        return
                    }
                }

            // This point is reached only when free slots ran out before the amount did, and the
            // remainder is dropped at the player's location.
            item.amount = amount

            player.world.dropItemNaturally(player.location, item)
        }
    }

    fun setNewBet(player : Player, inv : Inventory, item:ItemStack, game: String){
        // The clone is written before the amount is zeroed. Reversing the two steps would put an
        // empty stack in the bet slot.
        inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(game), item.clone())
        // Switching the levers to their active item is what later lets isRefundNewBet succeed and
        // makes isPlaceNewBet refuse a second bet.
        ConfigData.LEVER_SLOTS(game).forEach {
            inv.setItem(
                it.toInt(),
                customItems.LEVER_ACTIVE(game)
            )
        }
        // Zeroing the passed stack clears it wherever the caller holds it, so the chip now exists
        // only in the bet slot.
        item.amount = 0

        musicService.BET(player)
    }

    /**
     * This works like setNewBet for games with several bet slots: the caller chooses the slot, and
     * no levers are switched.
     */
    fun setNewBetMorePlacements(player: Player, inv: Inventory, item: ItemStack, slot: Int){
        inv.setItem(slot, item.clone())
        item.amount = 0

        musicService.BET(player)
    }

    fun resetBet(player : Player, e : InventoryClickEvent, bet:ItemStack?, game: String){
        // Any part of the bet that does not fit is not dropped here. isRefundNewBet checks
        // beforehand that the player has room for it.
        player.inventory.addItem(bet)
        // The bet slot goes back to its placeholder and the levers back to inactive, which is the
        // state isPlaceNewBet expects before a new bet.
        e.view.topInventory
            .setItem(ConfigData.PLACE_FOR_BET_SLOT(game), customItems.PLACE_FOR_BET(game))
        ConfigData.LEVER_SLOTS(game).forEach {
            e.view.topInventory.setItem(
                it.toInt(),
                customItems.LEVER_INACTIVE(game)
            )
        }

        musicService.GIVE_BET(player)
    }

    fun resetBetMorePlacements(player : Player, e : InventoryClickEvent, bet : ItemStack?, game : String, slot : Int){
        player.inventory.addItem(bet)
        e.view.topInventory.setItem(slot, customItems.PLACE_FOR_BET(game))

        musicService.GIVE_BET(player)
    }

    fun isPlaceNewBet(player: Player, inv:Inventory, slot:Int, item:ItemStack?, game: String):Boolean{
        val place = ConfigData.PLACE_FOR_BET_SLOT(game)

        if (item == null){
           return false
        }

        // A price of -1.0 marks an item that is not a chip. Such items skip the minimum check and
        // fail the check below.
        val price = chipUtil.getChipPrice(item)
        if (price != -1.0){
            // Example: with a minimum of 100, a chip priced 50 sends the limit message and returns
            // false.
            if (ConfigData.MIN_CHIP_VALUE_TO_START(game) > price){
                player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                return false
            }
        }

        // A bet is accepted only when the click is on the bet slot, that slot still holds
        // something of the placeholder's material, and an inactive lever is present, meaning no
        // bet is down yet.
        if (price != -1.0 &&
            slot == place &&
            inv.getItem(place) != null &&
            inv.getItem(slot)?.type == customItems.PLACE_FOR_BET(game)?.type){
            if (inv.contains(customItems.LEVER_INACTIVE(game))){
                return true
            }
        }

        return false
    }

    fun isRefundNewBet(player: Player, inv:Inventory, slot:Int, game: String):Boolean{
        val place = ConfigData.PLACE_FOR_BET_SLOT(game)
        val bet = inv.getItem(place)

        // A refund needs a chip in the bet slot, a click on that slot, an active lever showing the
        // bet is down, and room in the player's inventory to take the chip back.
        return bet != null &&
                    slot == place &&
                    chipUtil.isChip(bet) &&
                    inv.contains(customItems.LEVER_ACTIVE(game)) &&
                    checkIfPlayerHaveFreeSlot(player, bet)
    }
}
