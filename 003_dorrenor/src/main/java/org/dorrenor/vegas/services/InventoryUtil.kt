/*
 * Builds the plugin's 54-slot chest menus (main, single-game, statistics, shop) and moves chips
 * between a player's inventory and a game's bet slot. Slots, materials, titles and lore come from
 * ConfigData getters, and a slot of -1 means "leave empty" wherever setItemPos is used. The bet
 * helpers keep the bet slot and the lever slots in step: placing a bet turns the levers active,
 * and a reset returns the chip and turns them inactive. isPlaceNewBet and isRefundNewBet read
 * which lever is present to decide which move is allowed. Cached config and economy references and
 * the title list are taken at construction and are refreshed only by reload.
 */
package org.dorrenor.vegas.services

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.enums.EGameMode
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.runnable.VegasRunnable

class InventoryUtil {

    private val createItemUtil = CreateItemUtil()
    private val colorUtil = ColorUtil()
    private val chipUtil = ChipUtil()
    private val multiItems = MultiItems()
    private val invHandler = Vegas.multiversionService.invHandler
    private val permissionService = PermissionService()
    private val customItems = CustomItems()
    private val musicService = MusicService()
    /**
     * These three are var because reload re-reads them from Vegas; without that call the
     * statistics, shop and balance views keep reading the objects captured at construction.
     */
    private var userTableConfig = Vegas.userTableConfig
    private var shopConfig = Vegas.shopConfig
    private val numberUtil = NumberUtil()
    private var vegasEconomy = Vegas.vegasEconomy

    /**
     * Colored titles of the main, statistics and shop menus plus one title per EGameMode, exposed
     * through getDisabledTitles; a title changed in config is not seen here until reload rebuilds
     * the list.
     */
    private var DISABLED_TITLES = listOf(colorUtil.colorText(ConfigData.GUI_TITLE()), colorUtil.colorText(ConfigData.STATISTICS_TITLE()), colorUtil.colorText(ConfigData.SHOP_TITLE())) + EGameMode.values().map { colorUtil.colorText(ConfigData.GAME_TITLE(it.toString())) }
    /**
     * Each entry is both a branch key in openInvForStatistic and the key passed to the
     * STATISTICS_PARAM_* config getters, so a string changed here must match both.
     */
    private val STATICTICS_PARAM = listOf("Total games", "Victories", "Little victories", "Defeats", "Won money", "Lost money")

    fun getDisabledTitles() = DISABLED_TITLES

    /**
     * -1 is the only value skipped; any other position goes straight to setItem unchecked.
     */
    fun setItemPos(inv: Inventory, pos: Int, item: ItemStack?) {
        if (pos != -1)
            inv.setItem(pos, item)
    }

    /**
     * Each entry is [slot Int, material name String, model data Int], and a config value of
     * another type throws ClassCastException. The name goes to create as is, while the menu
     * openers first resolve it through multiItems.getItemByName.
     */
    fun setEmptySlots(inv: Inventory, list: List<List<Any>>) {
        list.forEach {
            inv.setItem(it[0] as Int, createItemUtil.create(it[1] as String, " ", listOf(), false, it[2] as Int, true))
        }
    }

    /**
     * gameType is 1-based in EGameMode.values() order, so gameType 3 matches the constant at index
     * 2.
     */
    fun setGamePos(player: Player, inv: Inventory, pos: Int, item: ItemStack?, gameType: Int) {
        if (pos == -1) return
        if (ConfigData.HIDE_NOT_ACCESSIBLE_GAMES()) {
            // With hiding on, the method returns before placing the icon when the matching mode
            // has neither casino.<mode lowercase> nor casino.all granted; with hiding off, every
            // icon is placed.
            EGameMode.values().forEachIndexed { index, eGameMode ->
                if (!player.hasPermission("casino.${eGameMode.toString().lowercase()}") && !player.hasPermission("casino.all") && gameType == index + 1) return
            }
        }
        inv.setItem(pos, item)
    }

    fun setChips(inv: Inventory, isForOneGame: Boolean) {
        (if (isForOneGame) ConfigData.CHIPS_GUI_ONE_GAME() else ConfigData.CHIPS_GUI_MAIN())?.forEach {
            // The slot may be stored as an Int or as a numeric String, and a non-numeric string
            // throws NumberFormatException. A null list from config places no chips, and the whole
            // entry is passed to getChipShop.
            setItemPos(inv, if (it[0] is Int) it[0] as Int else (it[0] as String).toInt(), chipUtil.getChipShop(it))
        }
    }

    fun openMainInv(player: Player, closeInv: Boolean) {
        // The permission check runs before anything is closed, so a denied player keeps whatever
        // inventory is open.
        if (!permissionService.hasAccess(player, "casino.menu")) return
        if (closeInv) invHandler.closePlayerInv(player)
        val inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GUI_TITLE()))
        // Pane entries are [slot, item name, model data], and the name is resolved through
        // multiItems before being built.
        ConfigData.COLOR_PANES_MAIN_GUI().forEach { inv.setItem(it[0] as Int, createItemUtil.create(multiItems.getItemByName(it[1] as String), " ", listOf(), false, it[2] as Int, true)) }

        // indexOf(eGameMode) + 1 produces the 1-based gameType that setGamePos compares against.
        EGameMode.values().forEach { eGameMode -> setGamePos(player, inv, ConfigData.GAME_ICON_POS(eGameMode.toString()), createItemUtil.create(ConfigData.MENU_GAME_ICON(eGameMode.toString()), ConfigData.MENU_GAME_TITLE(eGameMode.toString()), ConfigData.MENU_GAME_LORE(eGameMode.toString()), false, ConfigData.MENU_GAME_MODEL_DATA(eGameMode.toString()), false), EGameMode.values().indexOf(eGameMode) + 1) }
        setChips(inv, false)
        setItemPos(inv, ConfigData.STATISTICS_POS_MAIN(), createItemUtil.create(ConfigData.STATISTICS_ICON_MATERIAL(), ConfigData.STATISTICS_MENU_TITLE(), ConfigData.STATISTICS_MENU_LORE(), false, ConfigData.STATISTICS_ICON_MODEL_DATA(), false))
        setItemPos(inv, ConfigData.SHOP_POS_MAIN(), createItemUtil.create(ConfigData.SHOP_ICON_MATERIAL(), ConfigData.SHOP_MENU_TITLE(), ConfigData.SHOP_MENU_LORE(), false, ConfigData.SHOP_ICON_MODEL_DATA(), false))

        // Registers the animation with a null game, while openInvForOneGame passes the game name;
        // this happens before the inventory is opened.
        VegasRunnable.addPlayerAnimation(player, null)
        player.openInventory(inv)
    }

    fun openInvForOneGame(player: Player, game: String, closeInv: Boolean) {
        if (!permissionService.hasAccessGame(player, game)) return
        if (closeInv) invHandler.closePlayerInv(player)
        // When this option is on, the menu is skipped and the game's own inventory opens. The game
        // string must equal one of the labels exactly; an unknown name plays the open sound and
        // opens nothing, because the when has no else branch.
        if (ConfigData.OPEN_GAME_IMMEDIATELY()) {
            musicService.OPEN_MODE(player)

            when (game) {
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
                "DoubleRoulette" -> Vegas.doubleRoulette.openInventory(player)
            }

            return
        }
        // Uses the same GUI_TITLE as the main menu, so the title alone does not tell the two menus
        // apart.
        val inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GUI_TITLE()))
        (ConfigData.COLOR_PANES_ONE_GAME()).forEach { inv.setItem(it[0] as Int, createItemUtil.create(multiItems.getItemByName(it[1] as String), " ", listOf(), false, it[2] as Int, true)) }
        // Plain setItem rather than setItemPos, so -1 is not treated as "skip" for this slot.
        inv.setItem(ConfigData.GAME_SLOT_ONE_GAME(), createItemUtil.create(ConfigData.MENU_GAME_ICON(game), ConfigData.MENU_GAME_TITLE(game), ConfigData.MENU_GAME_LORE(game), false, ConfigData.MENU_GAME_MODEL_DATA(game), false))
        setChips(inv, true)
        setItemPos(inv, ConfigData.STATISTICS_POS_ONE_GAME(), createItemUtil.create(ConfigData.STATISTICS_ICON_MATERIAL(), ConfigData.STATISTICS_MENU_TITLE(), ConfigData.STATISTICS_MENU_LORE(), false, ConfigData.STATISTICS_ICON_MODEL_DATA(), false))
        setItemPos(inv, ConfigData.SHOP_POS_ONE_GAME(), createItemUtil.create(ConfigData.SHOP_ICON_MATERIAL(), ConfigData.SHOP_MENU_TITLE(), ConfigData.SHOP_MENU_LORE(), false, ConfigData.SHOP_ICON_MODEL_DATA(), false))

        VegasRunnable.addPlayerAnimation(player, game)
        player.openInventory(inv)
    }

    /**
     * For each of the six statistics, works out the viewer's own value, the highest value in the
     * user table and that user's name. These replace %score%, %max_score% and %player%.
     */
    fun openInvForStatistic(player: Player) {
        val inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.STATISTICS_TITLE()))
        (ConfigData.STATISTICS_EMPTY_SLOTS()).forEach { inv.setItem(it[0] as Int, createItemUtil.create(multiItems.getItemByName(it[1] as String), " ", listOf(), false, it[2] as Int, true)) }

        val usersData = userTableConfig.users

        STATICTICS_PARAM.forEach { field ->
            var score = "0"
            var max_score = "0"
            var playerName = player.name

            if (ConfigData.USE_STATISTICS() && usersData.isNotEmpty()) {
                when (field) {
                    "Total games" -> {

                        // maxByOrNull returns the first of several users sharing the top value. It
                        // cannot return null here because emptiness was ruled out above, so the ?:
                        // fallbacks do not fire in this path.
                        val user = usersData.values.maxByOrNull { it.totalGames }

                        max_score = user?.totalGames?.toString() ?: "0"
                        // The table is keyed by player name; a player with no entry shows "0"
                        // rather than failing in getValue.
                        score = if (usersData.containsKey(player.name)) usersData.getValue(player.name).totalGames.toString() else "0"
                        playerName = user?.name ?: ""
                    }
                    "Victories" -> {
                        val user = usersData.values.maxByOrNull { it.victories }

                        max_score = user?.victories?.toString() ?: "0"
                        score = if (usersData.containsKey(player.name)) usersData.getValue(player.name).victories.toString() else "0"
                        playerName = user?.name ?: ""
                    }
                    "Little victories" -> {
                        val user = usersData.values.maxByOrNull { it.littleVictories }

                        max_score = user?.littleVictories?.toString() ?: "0"
                        score = if (usersData.containsKey(player.name)) usersData.getValue(player.name).littleVictories.toString() else "0"
                        playerName = user?.name ?: ""
                    }
                    "Defeats" -> {
                        val user = usersData.values.maxByOrNull { it.defeats }

                        max_score = user?.defeats?.toString() ?: "0"
                        score = if (usersData.containsKey(player.name)) usersData.getValue(player.name).defeats.toString() else "0"
                        playerName = user?.name ?: ""
                    }
                    "Won money" -> {
                        val user = usersData.values.maxByOrNull { it.victoryBalance }

                        // The money fields are Doubles formatted with getNumberWithoutPoint, while
                        // the count fields above use plain toString.
                        max_score = numberUtil.getNumberWithoutPoint(user?.victoryBalance ?: 0.0)
                        score = numberUtil.getNumberWithoutPoint(if (usersData.containsKey(player.name)) usersData.getValue(player.name).victoryBalance else 0.0)
                        playerName = user?.name ?: ""
                    }
                    "Lost money" -> {
                        val user = usersData.values.maxByOrNull { it.lostBalance }

                        max_score = numberUtil.getNumberWithoutPoint(user?.lostBalance ?: 0.0)
                        score = numberUtil.getNumberWithoutPoint(if (usersData.containsKey(player.name)) usersData.getValue(player.name).lostBalance else 0.0)
                        playerName = user?.name ?: ""
                    }
                }
            }

            // The same three placeholders are replaced in the name and in every lore line, and a
            // configured slot of -1 leaves the statistic out.
            setItemPos(inv, ConfigData.STATISTICS_PARAM_SLOT(field), createItemUtil.create(ConfigData.STATISTICS_PARAM_MATERIAL(field), ConfigData.STATISTICS_PARAM_NAME(field).replace("%score%", score).replace("%max_score%", max_score).replace("%player%", playerName), ConfigData.STATISTICS_PARAM_LORE(field).map { it.replace("%score%", score).replace("%max_score%", max_score).replace("%player%", playerName) }, false, ConfigData.STATISTICS_PARAM_MODEL_DATA(field), false))
        }

        player.openInventory(inv)
    }

    fun openInvForShop(player: Player) {
        val inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.SHOP_TITLE()))
        // Shop filler entries have the same [slot, item name, model data] shape as the menu panes.
        ConfigData.SHOP_EMPTY_SLOTS().forEach { inv.setItem(it[0] as Int, createItemUtil.create(multiItems.getItemByName(it[1] as String), " ", listOf(), false, it[2] as Int, true)) }

        setBalanceIcon(inv, player)

        // Each entry maps a slot to a stats map whose "Item" is an ItemStack and whose "Price" is
        // a Double; another type there throws ClassCastException.
        shopConfig.shopItemsData.forEach { (slot, stats) ->

            val item = (stats["Item"] as ItemStack).clone()
            // Edits go to the clone made above, so the ItemStack stored in shopConfig keeps its
            // original lore across openings.
            val meta = item.itemMeta
            // If the item has no meta, the price lore is built but never attached, because the
            // meta?.lore assignment is skipped.
            val lore = meta?.lore ?: mutableListOf()

            // The price lines are appended after the item's own lore. %price% is replaced before
            // coloring, and each config line becomes one lore line.
            lore.addAll(ConfigData.SHOP_ITEM_LORE().map { colorUtil.colorText(it.replace("%price%", numberUtil.getNumberWithoutPoint(stats["Price"] as Double))) })

            meta?.lore = lore
            item.itemMeta = meta

            inv.setItem(slot, item)
        }

        player.openInventory(inv)
    }

    fun setBalanceIcon(inv: Inventory, player: Player) {
        // getBalance is called by player name once for the display name and again for each lore
        // line.
        setItemPos(inv, ConfigData.SHOP_BALANCE_SLOT(), createItemUtil.create(ConfigData.SHOP_BALANCE_MATERIAL(), ConfigData.SHOP_BALANCE_NAME().replace("%balance%", numberUtil.getNumberWithoutPoint(vegasEconomy.getBalance(player.name))), ConfigData.SHOP_BALANCE_LORE().map { it.replace("%balance%", numberUtil.getNumberWithoutPoint(vegasEconomy.getBalance(player.name))) }, false, ConfigData.SHOP_BALANCE_MODEL_DATA(), false))
    }

    /**
     * Returns true at the first storage slot that is empty, or that holds a stack equal to the
     * coin by getClone and can take the coin's whole amount. For example, a 5-coin stack against a
     * matching stack of 60 with a max of 64 gives 65 > 64, so that slot does not count.
     */
    fun checkIfPlayerHaveFreeSlot(player: Player, coin: ItemStack): Boolean {

        val coinCloneWithoutAmount = createItemUtil.getClone(coin)

        player.inventory.storageContents.forEach {
            if (it != null) {
                if (createItemUtil.getClone(it) == coinCloneWithoutAmount && it.amount + coin.amount <= it.maxStackSize) {
                    return true
                }
            } else return true
        }

        return false
    }

    /**
     * Delegates to the version-specific handler, which decides how title, slot and line count are
     * matched.
     */
    fun checkIfClickInventory(invView: InventoryView, titleToCheck: String, slot: Int, lines: Int): Boolean = invHandler.checkIfClickInventory(invView, titleToCheck, slot, lines)

    fun getItemToInventory(player: Player, item: ItemStack) {
        // Before the 1.20.5 rework, addItem is trusted to merge stacks, and anything it returns as
        // excess is dropped at the player's feet.
        if (!Vegas.multiversionService.is1_20_5_rework) {
            val excess = player.inventory.addItem(item)
            excess.values.forEach { player.world.dropItemNaturally(player.location, it) }
        } else {
            // Top up matching stacks first, then fill empty slots, drop whatever is left
            val totalAmount = item.amount
            val inventoryContents = player.inventory.storageContents
            // Taken from a snapshot before anything is added; only the number of entries matters
            // in the second fold.
            val emptySlot = inventoryContents.filter { it == null || it.type == Material.AIR }
            val itemClone = item.clone().apply { amount = 1 }
            // Similarity is tested on amount-1 clones so stack sizes do not affect the match; full
            // stacks are left out.
            val filteredStacks = inventoryContents.filterNotNull().filter {
                it.clone().apply { amount = 1 }.run { isSimilar(itemClone) && it.maxStackSize > it.amount }
            }
            val maxStackSize = item.maxStackSize
            // Tops up each partial stack in turn. When the rest fits, it is added and the
            // non-local return leaves the whole method. For example, 20 items against stacks at
            // 60/64 and 50/64: the first takes 4, leaving 16; the second has 14 space, so 2 carry
            // over to empty slots.
            val remainingAmount = filteredStacks.fold(totalAmount) { remaining, stack ->
                val spaceLeft = stack.maxStackSize - stack.amount
                when {
                    remaining > spaceLeft -> {
                        stack.amount = stack.maxStackSize
                        remaining - spaceLeft
                    }

                    else -> {
                        stack.amount += remaining
                        return
                    }
                }
            }
            // Each empty slot receives at most one full stack through addItem, and the method
            // returns once the remainder fits in a single slot.
            val leftoverAmount = emptySlot.fold(remainingAmount) { remaining, _ ->
                when {
                    remaining >= maxStackSize -> {
                        player.inventory.addItem(item.clone().apply { amount = maxStackSize })
                        remaining - maxStackSize
                    }

                    else -> {
                        player.inventory.addItem(item.clone().apply { amount = remaining })
                        return
                    }
                }
            }

            // Reached only when empty slots run out; the caller's own item is set to the leftover
            // count and dropped.
            item.amount = leftoverAmount
            player.world.dropItemNaturally(player.location, item)
        }
    }

    fun setNewBet(player: Player, inv: Inventory, item: ItemStack, game: String) {
        // The clone is taken before the amount is zeroed below; otherwise the bet slot would
        // receive an empty stack.
        inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(game), item.clone())
        ConfigData.LEVER_SLOTS(game).forEach { inv.setItem(it, customItems.LEVER_ACTIVE(game)) }
        // Zeroing the amount empties the stack the player moved, so the chip exists only in the
        // bet slot.
        item.amount = 0
        musicService.BET(player)
    }

    fun setNewBetMorePlacements(player: Player, inv: Inventory, item: ItemStack, slot: Int) {
        // Like setNewBet, but for a slot the caller chooses and without touching the levers.
        inv.setItem(slot, item.clone())
        item.amount = 0
        musicService.BET(player)
    }

    /**
     * Reverses setNewBet: returns the bet, restores the placeholder and turns every lever slot
     * back to inactive. isRefundNewBet checks for free space before this is meant to run.
     */
    fun resetBet(player: Player, e: InventoryClickEvent, bet: ItemStack?, game: String) {
        player.inventory.addItem(bet)
        invHandler.getTopInventory(e).setItem(ConfigData.PLACE_FOR_BET_SLOT(game), customItems.PLACE_FOR_BET(game))
        ConfigData.LEVER_SLOTS(game).forEach { invHandler.getTopInventory(e).setItem(it, customItems.LEVER_INACTIVE(game)) }
        musicService.GIVE_BET(player)
    }

    fun resetBetMorePlacements(player: Player, e: InventoryClickEvent, bet: ItemStack?, game: String, slot: Int) {
        // Only the given slot is restored; the lever slots are left as they are.
        player.inventory.addItem(bet)
        invHandler.getTopInventory(e).setItem(slot, customItems.PLACE_FOR_BET(game))
        musicService.GIVE_BET(player)
    }

    fun isPlaceNewBet(player: Player, inv: Inventory, slot: Int, item: ItemStack?, game: String): Boolean {
        val betSlot = ConfigData.PLACE_FOR_BET_SLOT(game)

        if (item == null) return false

        // A price of -1.0 is treated as "not a chip", which skips both the minimum check and the
        // placement test.
        val chipValue = chipUtil.getChipPrice(item)

        // For example, a minimum of 10 and a chip worth 5 sends the limit message and refuses the
        // bet.
        if (chipValue != -1.0 && ConfigData.MIN_CHIP_VALUE_TO_START(game) > chipValue) {
            player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
            return false
        }

        // Allowed only when the click is on the bet slot, that slot still holds an item of the
        // placeholder's material, and an inactive lever shows that no bet is placed yet.
        return if (chipValue != -1.0 && slot == betSlot && inv.getItem(betSlot) != null && inv.getItem(slot)?.type == customItems.PLACE_FOR_BET(game)?.type && inv.contains(customItems.LEVER_INACTIVE(game))) {
            return true
        } else false
    }

    fun isRefundNewBet(player: Player, inv: Inventory, slot: Int, game: String): Boolean {
        val betSlot = ConfigData.PLACE_FOR_BET_SLOT(game)
        val item = inv.getItem(betSlot)
        // Allowed only when the bet slot holds a chip, the click is on it, an active lever shows
        // that a bet is placed, and the player has room to take the chip back.
        return item != null && slot == betSlot && chipUtil.isChip(item) && inv.contains(customItems.LEVER_ACTIVE(game)) && checkIfPlayerHaveFreeSlot(player, item)
    }

    /**
     * Must run after Vegas reloads its configs; the val fields such as invHandler keep the
     * instances captured at construction.
     */
    fun reload() {
        userTableConfig = Vegas.userTableConfig
        shopConfig = Vegas.shopConfig
        vegasEconomy = Vegas.vegasEconomy
        DISABLED_TITLES = listOf(colorUtil.colorText(ConfigData.GUI_TITLE()), colorUtil.colorText(ConfigData.STATISTICS_TITLE()), colorUtil.colorText(ConfigData.SHOP_TITLE())) + EGameMode.values().map { colorUtil.colorText(ConfigData.GAME_TITLE(it.toString())) }
    }
}
