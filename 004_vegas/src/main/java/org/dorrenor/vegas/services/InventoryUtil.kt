/*
 * Builds the casino's chest GUIs and handles the chip bets placed in a game's bet slot. The GUIs
 * are the main menu, the single-game menu, statistics and the shop. Each open method creates a
 * 54-slot inventory with a colored config title, puts glass panes on configured slots and on the
 * bottom row, and places config-driven icons through setItemPos before opening the view. The bet
 * helpers move a chip into or out of a game's bet slot and switch that game's lever slots between
 * active and inactive items. isPlaceNewBet and isRefundNewBet read the same placeholder and lever
 * items to tell which of the two states the inventory is in.
 */
package org.dorrenor.vegas.services

import org.bukkit.Bukkit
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
    /**
     * These are read from Vegas when an InventoryUtil is constructed, so Vegas must have set them
     * before any instance is created.
     */
    private val userTableConfig: UserTableConfig = Vegas.userTableConfig
    private val shopConfig: ShopConfig = Vegas.shopConfig
    private val numberUtil = NumberUtil()
    private val vegasEconomy: VegasEconomy = Vegas.vegasEconomy

    /**
     * Computed once at construction: the main, statistics and shop titles plus one game title per
     * EGameMode, so the list holds 3 plus the number of modes entries.
     */
    val disabledTitles =
        listOf(
            colorUtil.colorText(ConfigData.GUI_TITLE()),
            colorUtil.colorText(ConfigData.STATISTICS_TITLE()),
            colorUtil.colorText(ConfigData.SHOP_TITLE()),
        ) + EGameMode.values().map { colorUtil.colorText(ConfigData.GAME_TITLE(it.toString())) }

    /**
     * Each key is used both to read the player's and the top value from userTableConfig and to
     * look up that stat's slot, material, name and lore in ConfigData.
     */
    private val statisticsParam =
        listOf(
            "Total games",
            "Victories",
            "Little victories",
            "Defeats",
            "Won money",
            "Lost money",
        )

    /**
     * A configured position of -1 means the icon is turned off, so nothing is written.
     */
    fun setItemPos(
        inv: Inventory,
        pos: Int,
        item: ItemStack?,
    ) {
        if (pos == -1) return
        inv.setItem(pos, item)
    }

    /**
     * Works like setItemPos but can also hide a game icon based on the player's permissions.
     */
    fun setGamePos(
        player: Player,
        inv: Inventory,
        pos: Int,
        item: ItemStack?,
        gameType: Int,
    ) {
        if (pos == -1) return

        // gameType is 1-based: hide the icon when the player may not play that game
        if (ConfigData.HIDE_NOT_ACCESSIBLE_GAMES()) {
            EGameMode.values().forEach {
                val s = it.toString().lowercase()
                if (!(
                        player.hasPermission("casino.$s") ||
                            player.hasPermission("casino.all")
                    )
                ) {
                    // Example: with three modes where the player lacks the second mode's
                    // permission and "casino.all", a call with gameType 2 returns before the icon
                    // is set.
                    if (gameType == EGameMode.values().indexOf(it) + 1) return
                }
            }
        }

        inv.setItem(pos, item)
    }

    /**
     * Each config entry is a list of a slot string and a chip value. For example, ["10","100"]
     * puts the shop chip for 100.0 at slot 10, and slot "-1" is skipped by setItemPos. A null
     * config list adds nothing.
     */
    fun setChips(
        inv: Inventory,
        isForOneGame: Boolean,
    ) {
        (if (isForOneGame) ConfigData.CHIPS_GUI_ONE_GAME() else ConfigData.CHIPS_GUI_MAIN())
            ?.map { it as MutableList<String> }
            ?.forEach {
                setItemPos(inv, it[0].toInt(), chipUtil.getChipShop(it[1].toDouble()))
            }
    }

    fun openMainInv(
        player: Player,
        closeInv: Boolean,
    ) {
        // Without the menu permission the method returns before anything is built or opened.
        if (!permissionService.hasAccess(player, "casino.menu")) return
        // Closing the current view first happens only when the caller asks for it.
        if (closeInv) player.openInventory.close()

        // 54 slots is six rows, and the title matches the GUI_TITLE entry in disabledTitles.
        val inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GUI_TITLE()))

        // Whitespace is removed before splitting, so "0, 1, 2" gives "0","1","2". An empty or
        // non-numeric part makes toInt throw NumberFormatException.
        ConfigData.PANE_1_SLOTS_MAIN().replace("\\s".toRegex(), "")
            .split(",")
            .forEach {
                inv.setItem(
                    it.toInt(),
                    createItemUtil.create(multiItems.GLASS_PANE(ConfigData.PANE_1_COLOR_MAIN()), " ", listOf(), false, ConfigData.PANE_1_MODEL_DATA_MAIN()),
                )
            }

        // Slots 45 to 53 are the bottom row. They are filled after the first panes, so they
        // overwrite any pane-1 slot listed in that row.
        for (i in 45..53) {
            inv.setItem(
                i,
                createItemUtil.create(multiItems.GLASS_PANE(ConfigData.PANE_2_COLOR_MAIN()), " ", listOf(), false, ConfigData.PANE_2_MODEL_DATA_MAIN()),
            )
        }

        EGameMode.values().forEach {
            // The 1-based index passed here is what setGamePos compares against its permission
            // loop.
            setGamePos(
                player,
                inv,
                ConfigData.GAME_ICON_POS(it.toString()),
                createItemUtil.create(
                    ConfigData.MENU_GAME_ICON(it.toString()),
                    ConfigData.MENU_GAME_TITLE(it.toString()),
                    ConfigData.MENU_GAME_LORE(it.toString()),
                    false,
                    ConfigData.MENU_GAME_MODEL_DATA(it.toString()),
                ),
                EGameMode.values().indexOf(it) + 1,
            )
        }

        setChips(inv, false)

        setItemPos(
            inv,
            ConfigData.STATISTICS_POS_MAIN(),
            createItemUtil.create(
                ConfigData.STATISTICS_ICON_MATERIAL(),
                ConfigData.STATISTICS_MENU_TITLE(),
                ConfigData.STATISTICS_MENU_LORE(),
                false,
                ConfigData.STATISTICS_ICON_MODEL_DATA(),
            ),
        )

        setItemPos(
            inv,
            ConfigData.SHOP_POS_MAIN(),
            createItemUtil.create(
                ConfigData.SHOP_ICON_MATERIAL(),
                ConfigData.SHOP_MENU_TITLE(),
                ConfigData.SHOP_MENU_LORE(),
                false,
                ConfigData.SHOP_ICON_MODEL_DATA(),
            ),
        )

        // The main menu registers the player with a null game, while the single-game menu passes
        // its game name.
        VegasRunnable.addPlayerAnimation(player, null)
        player.openInventory(inv)
    }

    /**
     * Uses the same GUI_TITLE as the main menu, so a title check alone cannot tell these two views
     * apart.
     */
    fun openInvForOneGame(
        player: Player,
        game: String,
        closeInv: Boolean,
    ) {
        if (!permissionService.hasAccessGame(player, game)) return
        if (closeInv) player.openInventory.close()

        val inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GUI_TITLE()))

        ConfigData.PANE_1_SLOTS_ONE_GAME().replace("\\s".toRegex(), "")
            .split(",")
            .forEach {
                inv.setItem(
                    it.toInt(),
                    createItemUtil.create(
                        multiItems.GLASS_PANE(ConfigData.PANE_1_COLOR_ONE_GAME()),
                        " ",
                        listOf(),
                        false,
                        ConfigData.PANE_1_MODEL_DATA_ONE_GAME(),
                    ),
                )
            }

        for (i in 45..53) {
            inv.setItem(
                i,
                createItemUtil.create(multiItems.GLASS_PANE(ConfigData.PANE_2_COLOR_ONE_GAME()), " ", listOf(), false, ConfigData.PANE_2_MODEL_DATA_ONE_GAME()),
            )
        }

        // The game icon is set directly rather than through setItemPos. The icon material is read
        // with !!, so a game without a configured icon throws NullPointerException.
        inv.setItem(
            ConfigData.GAME_SLOT_ONE_GAME(),
            createItemUtil.create(
                ConfigData.MENU_GAME_ICON(game)!!,
                ConfigData.MENU_GAME_TITLE(game),
                ConfigData.MENU_GAME_LORE(game),
                false,
                ConfigData.MENU_GAME_MODEL_DATA(game),
            ),
        )

        setChips(inv, true)

        setItemPos(
            inv,
            ConfigData.STATISTICS_POS_ONE_GAME(),
            createItemUtil.create(
                ConfigData.STATISTICS_ICON_MATERIAL(),
                ConfigData.STATISTICS_MENU_TITLE(),
                ConfigData.STATISTICS_MENU_LORE(),
                false,
                ConfigData.STATISTICS_ICON_MODEL_DATA(),
            ),
        )

        setItemPos(
            inv,
            ConfigData.SHOP_POS_ONE_GAME(),
            createItemUtil.create(
                ConfigData.SHOP_ICON_MATERIAL(),
                ConfigData.SHOP_MENU_TITLE(),
                ConfigData.SHOP_MENU_LORE(),
                false,
                ConfigData.SHOP_ICON_MODEL_DATA(),
            ),
        )

        VegasRunnable.addPlayerAnimation(player, game)
        player.openInventory(inv)
    }

    /**
     * Opens without a permission check and fills one icon per statisticsParam key.
     */
    fun openInvForStatistic(player: Player) {
        val inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.STATISTICS_TITLE()))

        ConfigData.STATISTICS_PANE_SLOTS().replace("\\s".toRegex(), "")
            .split(",")
            .forEach {
                inv.setItem(
                    it.toInt(),
                    createItemUtil.create(multiItems.GLASS_PANE(ConfigData.STATISTICS_PANE_COLOR()), " ", listOf(), false, ConfigData.STATISTICS_PANE_MODEL_DATA()),
                )
            }

        statisticsParam.forEach {
            // [0] is the leading player's name, [1] the top value
            val max = userTableConfig.getMaxValueByKey(it)
            // The player's stored value is read with !!, so a player missing from the user table
            // makes this throw.
            val numb = numberUtil.getNumberWithoutPoint(userTableConfig.getDataByKey(player.name, it)!!)
            setItemPos(
                inv,
                ConfigData.STATISTICS_PARAM_SLOT(it),
                createItemUtil.create(
                    ConfigData.STATISTICS_PARAM_MATERIAL(it)!!,
                    ConfigData.STATISTICS_PARAM_NAME(it)
                        .replace("%score%", numb)
                        .replace(
                            "%max_score%",
                            numberUtil.getNumberWithoutPoint(max[1] as Double),
                        ),
                    ConfigData.STATISTICS_PARAM_LORE(it).map { s ->
                        s
                            .replace("%score%", numb)
                            .replace(
                                "%max_score%",
                                numberUtil.getNumberWithoutPoint(max[1] as Double),
                            ).replace("%player%", max[0] as String)
                    },
                    false,
                    ConfigData.STATISTICS_PARAM_MODEL_DATA(it),
                ),
            )
        }

        player.openInventory(inv)
    }

    /**
     * Shop items come from shopConfig as a map from slot to a value map holding "Item" and
     * "Price".
     */
    fun openInvForShop(player: Player) {
        val inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.SHOP_TITLE()))

        ConfigData.SHOP_PANE_SLOTS().replace("\\s".toRegex(), "")
            .split(",")
            .forEach {
                inv.setItem(
                    it.toInt(),
                    createItemUtil.create(multiItems.GLASS_PANE(ConfigData.SHOP_PANE_COLOR()), " ", listOf(), false, ConfigData.SHOP_PANE_MODEL_DATA()),
                )
            }

        setBalanceIcon(inv, player)

        shopConfig.getShopItemsData().forEach {
            // The configured item is cloned, so setting the lore below does not change the stored
            // shop item.
            val clone = (it.value["Item"] as ItemStack).clone()
            val meta = clone.itemMeta

            // The lore is replaced entirely by SHOP_ITEM_LORE with %price% filled in. If the item
            // has no meta, no lore is set.
            meta?.lore =
                (ConfigData.SHOP_ITEM_LORE()).map { s ->
                    colorUtil.colorText(
                        s.replace(
                            "%price%",
                            numberUtil.getNumberWithoutPoint(it.value["Price"] as Double),
                        ),
                    )
                }

            clone.itemMeta = meta

            inv.setItem(it.key, clone)
        }

        player.openInventory(inv)
    }

    /**
     * The balance is fetched from vegasEconomy separately for the name and for each lore line,
     * each time with the player's name as the key.
     */
    fun setBalanceIcon(
        inv: Inventory,
        player: Player,
    ) {
        setItemPos(
            inv,
            ConfigData.SHOP_BALANCE_SLOT(),
            createItemUtil.create(
                ConfigData.SHOP_BALANCE_MATERIAL(),
                ConfigData.SHOP_BALANCE_NAME().replace("%balance%", numberUtil.getNumberWithoutPoint(vegasEconomy.getBalance(player.name))),
                ConfigData.SHOP_BALANCE_LORE().map {
                    it.replace("%balance%", numberUtil.getNumberWithoutPoint(vegasEconomy.getBalance(player.name)))
                },
                false,
                ConfigData.SHOP_BALANCE_MODEL_DATA(),
            ),
        )
    }

    /**
     * Returns true at the first empty storage slot, or at a stack that matches coin after getClone
     * on both and still has room. For example, 60 chips with a max stack of 64 plus a coin amount
     * of 5 gives 65, so that stack does not count.
     */
    fun checkIfPlayerHaveFreeSlot(
        player: Player,
        coin: ItemStack,
    ): Boolean {
        val itemClone = createItemUtil.getClone(coin)

        player.inventory.storageContents.forEach {
            if (it == null) return true
            if (createItemUtil.getClone(it) == itemClone && it.amount + coin.amount <= it.maxStackSize) return true
        }

        return false
    }

    /**
     * All three checks must pass. The view title must equal the colored titleToCheck, the top
     * inventory must have 9 times lines slots, and slot must lie in 0 until that size.
     */
    fun checkIfClickInventory(
        invView: InventoryView,
        titleToCheck: String,
        slot: Int,
        lines: Int,
    ): Boolean {
        if (invView.title == null ||
            invView.title!! != colorUtil.colorText(titleToCheck)
        ) {
            return false
        }

        // For lines = 6 the top inventory must hold exactly 54 slots, and slot must be 0 to 53.
        if (invView.topInventory == null || invView.topInventory!!.size != 9 * lines) return false
        if (slot !in 0..<9 * lines) return false

        return true
    }

    fun getItemToInventory(
        player: Player,
        item: ItemStack,
    ) {
        // addItem returns the stacks it could not store, keyed by argument index. Each leftover is
        // dropped at the player's feet, so nothing is lost when the inventory is full.
        val notStore =
            player.inventory.addItem(
                item,
            )
        notStore.forEach {
            player.world.dropItemNaturally(player.location, it.value)
        }
    }

    /**
     * Puts the bet in place and marks the game as armed by turning every lever slot active.
     */
    fun setNewBet(
        player: Player,
        inv: Inventory,
        item: ItemStack,
        game: String,
    ) {
        // The chip is cloned before its amount is set to 0. Doing it in the other order would
        // place an empty stack in the bet slot.
        inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(game), item.clone())
        for (lever in ConfigData.LEVER_SLOTS(game)) {
            inv.setItem(
                lever.toInt(),
                customItems.LEVER_ACTIVE(game),
            )
        }
        // Zeroing the amount clears the chip from wherever the caller's stack lives, such as the
        // cursor or the clicked slot.
        item.amount = 0
        musicService.BET(player)
    }

    /**
     * The multi-slot form writes to the given slot and leaves the levers alone.
     */
    fun setNewBetMorePlacements(
        player: Player,
        inv: Inventory,
        item: ItemStack,
        slot: Int,
    ) {
        inv.setItem(slot, item.clone())
        item.amount = 0
        musicService.BET(player)
    }

    fun resetBet(
        player: Player,
        e: InventoryClickEvent,
        bet: ItemStack?,
        game: String,
    ) {
        // The chip goes back through addItem, and its return value is not used here.
        player.inventory.addItem(bet)
        // Putting back the placeholder and the inactive levers returns the inventory to the state
        // that isPlaceNewBet checks for.
        e.view.topInventory.setItem(ConfigData.PLACE_FOR_BET_SLOT(game), customItems.PLACE_FOR_BET(game))
        for (lever in ConfigData.LEVER_SLOTS(game)) {
            e.view.topInventory.setItem(
                lever.toInt(),
                customItems.LEVER_INACTIVE(game),
            )
        }
        musicService.GIVE_BET(player)
    }

    fun resetBetMorePlacements(
        player: Player,
        e: InventoryClickEvent,
        bet: ItemStack?,
        game: String,
        slot: Int,
    ) {
        // Only the given slot is reset to the placeholder. The lever items are left as they are.
        player.inventory.addItem(bet)
        e.view.topInventory.setItem(slot, customItems.PLACE_FOR_BET(game))
        musicService.GIVE_BET(player)
    }

    fun isPlaceNewBet(
        inv: Inventory,
        slot: Int,
        item: ItemStack?,
        game: String,
    ): Boolean {
        val place = ConfigData.PLACE_FOR_BET_SLOT(game)
        // True only when the click is on the bet slot, that slot still holds the placeholder, the
        // item is a chip, and an inactive lever exists, meaning no bet is placed yet.
        return item != null &&
            slot == place &&
            inv.getItem(place) != null &&
            inv.getItem(place)!! == customItems.PLACE_FOR_BET(game) &&
            chipUtil.isChip(item) &&
            inv.contains(
                customItems.LEVER_INACTIVE(game),
            )
    }

    fun isRefundNewBet(
        player: Player,
        inv: Inventory,
        slot: Int,
        game: String,
    ): Boolean {
        val place = ConfigData.PLACE_FOR_BET_SLOT(game)
        val item = inv.getItem(place)
        // True only when the click is on the bet slot, that slot holds a chip, an active lever
        // shows the bet was placed, and the player has room to take the chip back.
        return item != null &&
            slot == place &&
            chipUtil.isChip(item) &&
            inv.contains(
                customItems.LEVER_ACTIVE(game),
            ) &&
            checkIfPlayerHaveFreeSlot(player, item)
    }
}
