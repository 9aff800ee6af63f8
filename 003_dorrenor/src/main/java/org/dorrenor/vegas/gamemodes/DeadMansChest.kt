/*
 * Runs a three-chest casino game in a 54-slot chest inventory. A player picks a difficulty with
 * the buttons in slots 39–41, places a chip in the bet slot, pulls a lever, and then opens chests
 * in slots 20, 22 and 24 up to three times in total. All per-player state lives in HashMaps keyed
 * by Player, and clickInventory is the one event path that moves a player from mode choice to bet,
 * lever and chest openings. Each opening rolls an outcome in getChanceType from per-mode chances
 * in ConfigData; wins appear in slots 3–5 after a short scheduled delay, and the third win pays
 * out through givePrize. A loss or the final payout schedules restart, which clears the round and
 * redraws the board unless the inventory was closed meanwhile.
 */
package org.dorrenor.vegas.gamemodes

import kotlin.math.roundToInt
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.configuration.MemorySection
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
import org.dorrenor.vegas.economy.VegasEconomy
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

/**
 * One instance registers itself as a listener and serves every player; players never share state
 * because every map below is keyed by Player.
 */
class DeadMansChest : Listener, IGameMode {
    private val colorUtil: ColorUtil = ColorUtil()
    private val createItemUtil: CreateItemUtil = CreateItemUtil()
    private val musicService: MusicService = MusicService()
    private val customItems: CustomItems = CustomItems()
    private val numberUtil: NumberUtil = NumberUtil()
    private val inventoryUtil: InventoryUtil = InventoryUtil()
    private val chipUtil: ChipUtil = ChipUtil()
    private val casinoBusiness: CasinoBusiness = CasinoBusiness()
    private val victoryUtil: VictoryUtil = VictoryUtil()
    private val vegasEconomy: VegasEconomy = Vegas.vegasEconomy
    private val invHandler: IInvHandler
    /**
     * The simple class name, used as the key for every per-game ConfigData lookup, including the
     * inventory title that the event handlers match against.
     */
    private var GAME: String
    /**
     * Difficulty 1 (easy), 2 (medium) or 3 (hard). An entry exists only while the game inventory
     * is open, and restart relies on that to skip redrawing for a player who has closed it.
     */
    private val MODE: HashMap<Player, Int>
    /**
     * A copy of the chip stack the player bet. Its presence means a bet is placed, and its chip
     * price is the base for winnings and for the payout bonus.
     */
    private val PLAYER_BET: HashMap<Player, ItemStack>
    /**
     * True from the lever pull until restart runs. While true, it blocks mode changes, new bets,
     * refunds and a second lever pull.
     */
    private val ACTIVE: HashMap<Player, Boolean>
    /**
     * True from a chest click until the delayed drop task shows the result, so only one chest
     * opening is resolved at a time.
     */
    private val PAUSE: HashMap<Player, Boolean>
    /**
     * Number of chests opened in the current round, from 0 to 3; the drop that follows the third
     * opening triggers the payout.
     */
    private val STATUS: HashMap<Player, Int>
    /**
     * For each chest index 1–3, how many times that chest has been opened in this round.
     */
    private val CASES: HashMap<Player, MutableMap<Int, Int>>
    /**
     * Under the keys WINNINGS, COEFF and ITEMS, the Double winnings, Double coefficients and
     * ItemStacks won this round; givePrize reads them back.
     */
    private val PRISES: HashMap<Player, MutableMap<String, MutableList<Any>>>
    /**
     * For each chest index, the drop codes recorded by getChanceType: 1 for winnings, 2 for
     * coefficient, 3 for item; the fallback branch appends the list size plus one instead.
     */
    private val CASE_CONTROL: HashMap<Player, MutableMap<Int, MutableList<Int>>>

    init {
        this.invHandler = Vegas.multiversionService.invHandler
        GAME = javaClass.simpleName
        MODE = HashMap()
        PLAYER_BET = HashMap()
        ACTIVE = HashMap()
        PAUSE = HashMap()
        STATUS = HashMap()
        CASES = HashMap()
        PRISES = HashMap()
        CASE_CONTROL = HashMap()
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        reload()
    }

    /**
     * Runs on each lever pull. It must run before any chest click, because those paths dereference
     * STATUS, CASES, PRISES, CASE_CONTROL and PAUSE with !!. CASES and CASE_CONTROL are pre-seeded
     * with chest indices 1, 2 and 3.
     */
    private fun initMaps(player: Player) {
        STATUS[player] = 0
        CASES[player] = mutableMapOf(1 to 0, 2 to 0, 3 to 0)
        PRISES[player] = mutableMapOf(
            "WINNINGS" to ArrayList(),
            "COEFF" to ArrayList(),
            "ITEMS" to ArrayList()
        )
        CASE_CONTROL[player] = mutableMapOf(
            1 to ArrayList(),
            2 to ArrayList(),
            3 to ArrayList()
        )
        PAUSE[player] = false
    }

    /**
     * Each configured decoration entry is read as a list of slot, material name and model data.
     * MODE and ACTIVE are set before drawing because refreshInventory and every later click read
     * them.
     */
    override fun openInventory(player: Player) {
        val inv = Bukkit.createInventory(null, 54, this.colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
        for (list in ConfigData.DEADMANSCHEST_EMPTY_SLOTS()) {
            inv.setItem(
                list[0] as Int,
                this.createItemUtil.create(list[1] as String, " ", listOf(), false, list[2] as Int, true)
            )
        }
        MODE[player] = 1
        ACTIVE[player] = false
        this.refreshInventory(player, inv)
        player.openInventory(inv)
    }

    /**
     * Redraws the idle board: inactive levers, an empty bet placeholder, one chest per chest slot,
     * the mode buttons and the arrows. It then clears slots 3–5 so drops from the previous round
     * disappear. It is used both on open and by restart.
     */
    private fun refreshInventory(player: Player, inv: Inventory) {
        for (number: Int in ConfigData.LEVER_SLOTS(
            GAME
        )) {
            inv.setItem(number, this.customItems.LEVER_INACTIVE(GAME))
        }
        val betSlot = ConfigData.PLACE_FOR_BET_SLOT(GAME)
        inv.setItem(betSlot, this.customItems.PLACE_FOR_BET(GAME))
        for (number: Int in listOf(20, 22, 24)) {
            val mode = MODE[player]
            inv.setItem(number, this.chest((if (mode != null) mode else 1), 1, 1))
        }
        this.setButtons(player, inv)
        this.itemPrises(inv)
        for (number: Int in listOf(3, 4, 5)) {
            inv.setItem(number, null)
        }
    }

    /**
     * The mode's chance config may arrive as a Bukkit MemorySection or as a plain map. In the
     * plain-map case the value must already be a Double, or the cast throws.
     */
    private fun getFromMap(mode: Int, parrams: String): Double {
        val chancesMap = ConfigData.DEADMANSCHEST_CHANCES_MAP(mode)
        return if (chancesMap is MemorySection) chancesMap.getDouble(parrams)
        else (chancesMap as Map<String, Any>).get(parrams) as Double
    }

    /**
     * Builds the item pool for a mode, mapping each parsed ItemStack to its chance weight. Both
     * config shapes are first reduced to a String-to-Double map.
     */
    private fun getResourcesMap(mode: Int): Map<ItemStack, Double> {
        val chancesMap = ConfigData.DEADMANSCHEST_CHANCES_MAP(mode)
        val map = if (chancesMap is MemorySection) {
            val section = chancesMap.get("List of things that can be obtained and their chance") as MemorySection
            val loaded = HashMap<String, Double>()
            for (key in section.getKeys(false)) {
                loaded.put(key, section.getDouble(key))
            }
            loaded
        } else {
            (chancesMap as Map<String, Any>).get("List of things that can be obtained and their chance") as HashMap<String, Double>
        }
        // Keys look like "MATERIAL(amount)"
        val result: HashMap<ItemStack, Double> = HashMap()
        for (entry in map.entries) {
            // Splitting on the parentheses turns "DIAMOND(3)" into material DIAMOND with amount 3.
            // A name that getMaterial cannot resolve returns null, and the !! then throws.
            val item = ItemStack(Material.getMaterial(entry.key.split("(")[0])!!)
            item.amount = entry.key.split("(")[1].split(")")[0].toInt()
            result.put(item, entry.value)
        }
        return result
    }

    /**
     * chestType 1 selects the open-chest material and model data; any other value selects the
     * closed ones. The lore shows the mode's winnings and coefficient ranges, its loss chances,
     * and the number of entries in its item pool. amount becomes the stack size, which during a
     * round shows how many openings remain on that slot.
     */
    private fun chest(mode: Int, chestType: Int, amount: Int): ItemStack {
        val material: String =
            if (chestType == 1) ConfigData.DEADMANSCHEST_CHEST_MATERIAL() else ConfigData.DEADMANSCHEST_CLOSED_CHEST_MATERIAL()
        val title: String = ConfigData.DEADMANSCHEST_CHEST_TITLE()
        val lore: MutableList<String> = ArrayList<String>()
        for (s in ConfigData.DEADMANSCHEST_CHEST_LORE()) {
            lore.add(
                s
                    .replace("%winnings_min%", this.getFromMap(mode, "Minimum winnings rom a bet made (in percent)").toString())
                    .replace("%winnings_max%", this.getFromMap(mode, "Maximum winnings rom a bet made (in percent)").toString())
                    .replace("%coeff_min%", this.getFromMap(mode, "Minimum multiplication of prize money (coefficient)").toString())
                    .replace("%coeff_max%", this.getFromMap(mode, "Maximum multiplication of prize money (coefficient)").toString())
                    .replace("%items_total%", this.getResourcesMap(mode).size.toString())
                    .replace("%lose_chance%", this.getFromMap(mode, "Losing").toString())
                    .replace("%balance_clear_chance%", this.getFromMap(mode, "Resetting the balance").toString())
            )
        }
        val model_data: Int = if (chestType == 1) ConfigData.DEADMANSCHEST_CHEST_MODEL_DATA()
        else ConfigData.DEADMANSCHEST_CLOSED_CHEST_MODEL_DATA()
        val item = this.createItemUtil.create(material, title, lore, false, model_data, false)
        item.amount = amount
        return item
    }

    /**
     * Slots 39, 40 and 41 show modes 1, 2 and 3, the mapping that clickInventory reverses with
     * rawSlot - 38.
     */
    private fun setButtons(player: Player, inv: Inventory) {
        inv.setItem(39, this.button(player, 1))
        inv.setItem(40, this.button(player, 2))
        inv.setItem(41, this.button(player, 3))
    }

    /**
     * The arrows in slots 2 and 6 frame the drop slots 3–5, which setItemsDrop fills.
     */
    private fun itemPrises(inv: Inventory) {
        inv.setItem(
            2,
            this.createItemUtil.create(
                ConfigData.DEADMANSCHEST_LEFT_ARROW_MATERIAL(),
                " ",
                listOf(),
                false,
                ConfigData.DEADMANSCHEST_LEFT_ARROW_MODEL_DATA(),
                true)
        )
        inv.setItem(
            6,
            this.createItemUtil.create(
                ConfigData.DEADMANSCHEST_RIGHT_ARROW_MATERIAL(), " ",
                listOf(), false, ConfigData.DEADMANSCHEST_RIGHT_ARROW_MODEL_DATA(), true
            )
        )
    }

    /**
     * Maps the mode number to the config key easy, medium or hard; any other number is treated as
     * easy. The button for the player's current mode gets the selected material and model data, an
     * enchantment glint, and an extra activated lore line.
     */
    private fun button(player: Player, mode: Int): ItemStack {
        val modeToStr: String = when (mode) {
            1 -> "easy"
            2 -> "medium"
            3 -> "hard"
            else -> "easy"
        }
        val lore: MutableList<String> = ArrayList()
        for (s in ConfigData.DEADMANSCHEST_MODE_BUTTON_LORE(modeToStr)) {
            lore.add(
                s
                    .replace("%winnings_chance%", this.getFromMap(mode, "Winnings").toString())
                    .replace("%coeff_chance%", this.getFromMap(mode, "Coefficient").toString())
                    .replace("%prise_chance%", this.getFromMap(mode, "Items").toString())
                    .replace("%lose_chance%", this.getFromMap(mode, "Losing").toString())
                    .replace("%balance_clear_chance%", this.getFromMap(mode, "Resetting the balance").toString())
            )
        }
        val material: String = ConfigData.DEADMANSCHEST_MODE_MATERIAL(modeToStr, mode == MODE[player])
        val title: String = ConfigData.DEADMANSCHEST_MODE_BUTTON_TITLE(modeToStr)
        val lore1: List<String> = lore + if (mode == MODE[player]) {
            listOf<String>(ConfigData.DEADMANSCHEST_MODE_ACTIVATED())
        } else {
            listOf<String>()
        }
        val enchanted: Boolean = mode == MODE[player]
        return this.createItemUtil.create(
            material, title, lore1, enchanted, ConfigData.DEADMANSCHEST_MODE_MODEL_DATA(
                modeToStr, mode == MODE[player]
            ), false
        )
    }

    /**
     * Relies on initMaps having created the player's CASES entry; before the first lever pull the
     * !! throws.
     */
    private fun getTotalOpenedCases(player: Player, num: Int): Int {
        return CASES[player]!!.getOrDefault(num, 0)
    }

    private fun addOpenCase(player: Player, num: Int) {
        CASES.get(player)!!.put(num, getTotalOpenedCases(player, num) + 1)
    }

    /**
     * getOrDefault returns a fresh list when the key is missing, but does not store it, so
     * addPrisesParam puts the list back to keep the added value.
     */
    private fun getPrisesParams(player: Player, param: String): MutableList<Any> {
        return PRISES.get(player)!!.getOrDefault(param, ArrayList())
    }

    private fun addPrisesParam(player: Player, paramName: String, param: Any) {
        var prise = getPrisesParams(player, paramName)
        prise.add(param)
        val map = PRISES.get(player)
        map!!.put(paramName, prise)
        PRISES.put(player, map)
    }

    /**
     * Same pattern as getPrisesParams: a missing chest index yields an unstored new list, which
     * addOpenedCaseDrop writes back.
     */
    private fun getOpenedList(player: Player, caseN: Int): MutableList<Int> {
        return CASE_CONTROL.get(player)!!.getOrDefault(caseN, ArrayList())
    }

    private fun addOpenedCaseDrop(player: Player, caseN: Int, drop: Int) {
        val list = getOpenedList(player, caseN)
        list.add(drop)
        val map = CASE_CONTROL.get(player)
        map!!.put(caseN, list)
        CASE_CONTROL.put(player, map)
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        // Slot 0 is passed to the title check because a close event has no clicked slot. The
        // refund, when enabled, returns whatever sits in the bet slot, and only outside an active
        // round. clearMap then drops every entry except PAUSE.
        val view = e.getView()
        if (this.inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            val player = e.getPlayer() as Player
            val topInventory = this.invHandler.getTopInventory(e)
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED()) {
                // A bet already in play is not refunded
                if (!(ACTIVE.containsKey(player) && ACTIVE.get(player)!!) && PLAYER_BET.containsKey(player)) {
                    // The bet slot is emptied on the lever pull, but ACTIVE is true from then
                    // until restart, so this read happens only while the chip is still there.
                    val item = topInventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(this.GAME))!!
                    this.inventoryUtil.getItemToInventory(player, item)
                }
            }
            this.clearMap(player)
        }
    }

    private fun clearMap(player: Player) {
        CASES.remove(player)
        MODE.remove(player)
        PLAYER_BET.remove(player)
        ACTIVE.remove(player)
        STATUS.remove(player)
        PRISES.remove(player)
        CASE_CONTROL.remove(player)
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val view = e.getView()
        // Every click that passes the title check ends cancelled: each branch either cancels and
        // returns, or falls through to the final setCancelled. The checks run in this order: owner
        // funds, mode buttons, bet placement, refund, lever, chest.
        if (this.inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(this.GAME), e.getRawSlot(), 6)) {
            val player = e.getWhoClicked() as Player
            val topInventory = this.invHandler.getTopInventory(e)
            val cursor = e.getCursor()
            val rawSlot = e.getRawSlot()
            // If the casino owner at the player's table cannot cover the game, every click is
            // ignored.
            if (!this.casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.setCancelled(true)
                return
            }
            // A mode change is allowed only outside a round; rawSlot - 38 turns 39, 40 and 41 into
            // 1, 2 and 3. The chest lore is redrawn because its ranges depend on the mode.
            if (listOf(39, 40, 41).contains(rawSlot) && ACTIVE[player] != true) {
                MODE.put(player, rawSlot - 38)
                for (number: Int in listOf(20, 22, 24)) {
                    topInventory.setItem(number, this.chest(MODE[player]!!, 1, 1))
                }
                this.setButtons(player, topInventory)
                this.musicService.CHANGE_MODE(player)
                e.setCancelled(true)
            }
            if (e.isLeftClick) {
                if (this.inventoryUtil.isPlaceNewBet(player, topInventory, rawSlot, cursor, this.GAME)) {
                    // The !! on ACTIVE depends on the entry openInventory created. A second bet is
                    // refused while PLAYER_BET already holds one.
                    if (!(ACTIVE[player]!!) && !PLAYER_BET.containsKey(player)) {
                        // Both the minimum chip value and the minimum balance reject the bet with
                        // a message, and leave the cursor stack with the player.
                        val minimalBet: Double = ConfigData.DEADMANSCHEST_MINIMAL_BET_PRICE_FOR_START()
                        if (minimalBet > this.chipUtil.getChipPrice(cursor!!)) {
                            player.sendMessage(
                                this.colorUtil.colorText(ConfigData.DEADMANSCHEST_MINIMAL_PRISE_OF_BET().replace(
                                    "%price%",
                                    this.numberUtil.getNumberWithoutPoint(
                                        ConfigData.DEADMANSCHEST_MINIMAL_BET_PRICE_FOR_START()
                                    )
                                ))
                            )
                            e.setCancelled(true)
                            return
                        }
                        if (ConfigData.DEADMANSCHEST_MINIMAL_BALANCE_FOR_START() > this.vegasEconomy.getBalance(player)) {
                            player.sendMessage(
                                this.colorUtil.colorText(ConfigData.DEADMANSCHEST_MINIMAL_BALANCE_OF_PLAYER().replace(
                                    "%price%",
                                    this.numberUtil.getNumberWithoutPoint(
                                        ConfigData.DEADMANSCHEST_MINIMAL_BALANCE_FOR_START()
                                    )
                                ))
                            )
                            e.setCancelled(true)
                            return
                        }
                        // A clone is stored so that later changes to the cursor stack do not alter
                        // the recorded bet.
                        PLAYER_BET.put(player, cursor.clone())
                        this.inventoryUtil.setNewBet(player, topInventory, cursor, this.GAME)
                        e.setCancelled(true)
                        return
                    }
                }
            }
            val item = topInventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(this.GAME))
            // A right click on the bet slot refunds the chip only before the lever is pulled.
            // Removing PLAYER_BET keeps the lever from starting a round without a bet.
            if (e.isRightClick && item != null) {
                if (this.inventoryUtil.isRefundNewBet(player, topInventory, rawSlot, this.GAME)) {
                    if (!(ACTIVE[player]!!)) {
                        this.inventoryUtil.resetBet(player, e, item, this.GAME)
                        PLAYER_BET.remove(player)
                        e.isCancelled
                    }
                }
            }
            if (e.isLeftClick) {
                // The lever needs a placed bet and no active round. It resets the round maps and
                // empties the bet slot and levers, so the chip can no longer be refunded. It also
                // sets each chest to amount 3 to show the openings available.
                val isLever = ConfigData.LEVER_SLOTS(GAME).any { it == rawSlot }
                if (isLever && PLAYER_BET.containsKey(player)) {
                    if (!ACTIVE[player]!!) {
                        ACTIVE.put(player, true)
                        initMaps(player)
                        musicService.ACTIVATE(player)
                        topInventory.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), null)
                        for (number: Int in ConfigData.LEVER_SLOTS(GAME)) {
                            topInventory.setItem(number, null)
                        }
                        for (number: Int in listOf(20, 22, 24)) {
                            topInventory.setItem(number, this.chest(MODE[player]!!, 1, 3))
                        }
                        e.setCancelled(true)
                        return
                    }
                }
            }
            // Chest slots map to indices by rawSlot / 2 - 9: 20→1, 22→2, 24→3. An opening needs an
            // active round, fewer than three openings so far, and no pending drop.
            if (listOf(20, 22, 24).contains(rawSlot)) {
                if (ACTIVE[player]!! && PLAYER_BET.containsKey(player)) {
                    if (STATUS.get(player)!! < 3) {
                        if (!PAUSE.get(player)!!) {
                            PAUSE[player] = true
                            // STATUS is incremented before the roll, so the delayed drop task sees
                            // the count including this opening, and the third opening reaches 3.
                            STATUS.put(player, STATUS.getOrDefault(player, 0) + 1)
                            addOpenCase(player, rawSlot / 2 - 9)
                            this.musicService.OPEN_CHEST(player)
                            val mode = MODE.get(player)
                            val caseMode = mode!!
                            val item = topInventory.getItem(rawSlot)!!
                            // The clicked chest's stack shrinks by one, for example from 3 to 2.
                            topInventory.setItem(rawSlot, this.chest(caseMode, 1, item.amount - 1))
                            getChanceType(player, topInventory, rawSlot / 2 - 9)
                            e.setCancelled(true)
                        }
                    }
                }
            }
            e.setCancelled(true)
        }
    }

    private fun getChanceType(player: Player, inv: Inventory, caseType: Int) {
        val mode = MODE[player]
        val chanceType = mode!!
        // The roll is uniform in [0, 100). The bands are stacked in the order winnings,
        // coefficient, items, losing and balance reset. With chances 40/20/10/20/10, a roll of 55
        // lands in (40, 60] and gives a coefficient, while 75 lands in (70, 90] and loses. A band
        // with chance 0 is skipped.
        val handler = Math.random() * 100.0
        val winningsChance = this.getFromMap(chanceType, "Winnings")
        val coeffChance = this.getFromMap(chanceType, "Coefficient")
        val prisesChance = this.getFromMap(chanceType, "Items")
        val loseChance = this.getFromMap(chanceType, "Losing")
        val balanceClearChance = this.getFromMap(chanceType, "Resetting the balance")
        if (winningsChance != 0.0 && handler <= winningsChance) {
            this.getWinnings(player, inv)
            // Codes 1, 2 and 3 are recorded per chest for the three win kinds; the two losing
            // branches record nothing because the round ends.
            addOpenedCaseDrop(player, caseType, 1)
            return
        } else if (coeffChance != 0.0 && (handler > winningsChance && handler <= winningsChance + coeffChance)) {
            this.getCoeff(player, inv)
            addOpenedCaseDrop(player, caseType, 2)
            return
        } else if (prisesChance != 0.0 && (handler > winningsChance + coeffChance && handler <= winningsChance + coeffChance + prisesChance)) {
            this.getItems(player, inv)
            addOpenedCaseDrop(player, caseType, 3)
            return
        } else if (loseChance != 0.0 && (handler > winningsChance + coeffChance + prisesChance && handler <= winningsChance + coeffChance + prisesChance + loseChance)) {
            this.lose(player, inv)
            return
        } else if (balanceClearChance != 0.0 && (handler > winningsChance + coeffChance + prisesChance + loseChance && handler <= winningsChance + coeffChance + prisesChance + loseChance + balanceClearChance)) {
            this.fullLose(player, inv)
            return
        } else {
            this.getWinnings(player, inv)
            // The recorded code is one past the chest's current list length, so a chest that
            // already has two entries records 3.
            addOpenedCaseDrop(player, caseType, getOpenedList(player, caseType).size + 1)
            return
        }
    }

    private fun getWinnings(player: Player, inv: Inventory) {
        val mode = MODE[player]
        val mode1 = mode!!
        val minWinnings = this.getFromMap(mode1, "Minimum winnings rom a bet made (in percent)")
        val maxWinnings = this.getFromMap(mode1, "Maximum winnings rom a bet made (in percent)")
        // The percent is drawn between the configured minimum and maximum and then scaled to a
        // fraction. The ceil applies before the *100 / round / 100 step, so the prize is a whole
        // number: 25% of a chip price of 10 gives 2.5, which becomes 3.0.
        val percent = this.numberUtil.random(minWinnings, maxWinnings) / 100.0
        val prise = (Math.ceil(percent * chipUtil.getChipPrice(PLAYER_BET.get(player)!!)) * 100.0).roundToInt() / 100.0
        addPrisesParam(player, "WINNINGS", prise)
        setItemsDrop(
            player, inv,
            this.createItemUtil.create(
                ConfigData.DEADMANSCHEST_BALANCE_PRIZE_MATERIAL(), "&6" + this.numberUtil.getNumberWithoutPoint(
                    prise
                ), listOf(), false, ConfigData.DEADMANSCHEST_BALANCE_PRIZE_MODEL_DATA(), false
            )
        )
    }

    private fun getCoeff(player: Player, inv: Inventory) {
        val mode = MODE.get(player)
        val coeffMode = mode!!
        val minCoeff = this.getFromMap(coeffMode, "Minimum multiplication of prize money (coefficient)")
        val maxCoeff = this.getFromMap(coeffMode, "Maximum multiplication of prize money (coefficient)")
        // The coefficient is rounded up to two decimals: 1.2345 becomes 123.45, then 124, then
        // 1.24.
        val coeff = Math.ceil(this.numberUtil.random(minCoeff, maxCoeff) * 100.0).roundToInt() / 100.0
        addPrisesParam(player, "COEFF", coeff)
        setItemsDrop(
            player, inv, this.createItemUtil.create(
                ConfigData.DEADMANSCHEST_COEFF_PRIZE_MATERIAL(), "&d" + this.numberUtil.getNumberWithoutPoint(
                    coeff
                ),
                listOf(), false, ConfigData.DEADMANSCHEST_COEFF_PRIZE_MODEL_DATA(), false
            )
        )
    }

    /**
     * Draws one item from the mode's pool, and returns winnings instead when the pool gives no
     * candidates.
     */
    private fun getItems(player: Player, inv: Inventory) {
        val mode = MODE.get(player)
        val setMode = mode!!
        val items: MutableList<ItemStack> = ArrayList()
        val list = this.getResourcesMap(setMode)
        // Each item is added as many times as its chance weight
        for (entry in list.entries) {
            // Weights are rounded to whole copies: 2.6 adds three copies, while 0.4 adds none. The
            // copies are the same ItemStack object.
            var count = 0
            while (count < entry.value.roundToInt()) {
                items.add(entry.key)
                count++
            }
        }
        if (items.size == 0) {
            this.getWinnings(player, inv)
            return
        }
        val prise = items[this.numberUtil.random(0, items.size)]
        addPrisesParam(player, "ITEMS", prise)
        setItemsDrop(player, inv, prise)
    }

    /**
     * Closes the chests, books the bet as lost, and schedules restart without recording a drop.
     * PAUSE stays true from the click until restart resets it, so no other chest can be opened in
     * between.
     */
    private fun lose(player: Player, inv: Inventory) {
        for (number: Int in listOf(20, 22, 24)) {
            val mode = MODE.get(player)
            inv.setItem(number, this.chest((mode)!!, 2, MODE.get(player)!!))
        }
        this.victoryUtil.lose(player, PLAYER_BET.get(player)!!)
        this.musicService.BLOCK_CHEST(player)
        this.restart(player, inv)
    }

    /**
     * Follows the same flow as lose, including the same victoryUtil.lose call, but shows TNT icons
     * and plays a different sound.
     */
    private fun fullLose(player: Player, inv: Inventory) {
        for (number: Int in listOf(20, 22, 24)) {
            inv.setItem(
                number,
                this.createItemUtil.create(
                    ConfigData.DEADMANSCHEST_TNT_MATERIAL(),
                    " ",
                    listOf(),
                    false,
                    ConfigData.DEADMANSCHEST_TNT_MODEL_DATA(),
                    true)
            )
        }
        this.victoryUtil.lose(player, PLAYER_BET.get(player)!!)
        this.musicService.LAUGH(player)
        this.restart(player, inv)
    }

    private fun setItemsDrop(player: Player, inv: Inventory, item: ItemStack) {
        // After 4 ticks, the prize goes into the first empty slot among 3, 4 and 5, or slot 5 if
        // all are filled. PAUSE is then cleared so the next chest can open. If the inventory was
        // closed before the task runs, clearMap has removed STATUS, so no payout occurs.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                inv.setItem(if (inv.getItem(3) == null) 3 else if (inv.getItem(4) == null) 4 else 5, item)
                musicService.HIT(player)
                PAUSE[player] = false
                val status = STATUS[player]
                if (status != null && status == 3) {
                    this.givePrize(player)
                    this.restart(player, inv)
                }
            }, 4L)
    }

    /**
     * Runs 20 ticks after a loss or payout, giving the player time to see the result. It ends the
     * round by clearing its maps and setting ACTIVE false, and redraws only if MODE still shows
     * the inventory open.
     */
    private fun restart(player: Player, inv: Inventory) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            CASES.remove(player)
            PLAYER_BET.remove(player)
            STATUS.remove(player)
            PRISES.remove(player)
            CASE_CONTROL.remove(player)
            PAUSE.put(player, false)
            ACTIVE.put(player, false)
            if (!MODE.containsKey(player)) return@scheduleSyncDelayedTask
            this.refreshInventory(player, inv)
        }, 20L)
    }

    /**
     * Must run before restart's task clears PRISES and PLAYER_BET; setItemsDrop calls it
     * synchronously before scheduling restart. The bonus is each winning divided by the chip
     * price, plus each coefficient. With a chip price of 10, winnings of 3.0 and a coefficient of
     * 1.24, the bonus is 0.3 + 1.24 = 1.54.
     */
    private fun givePrize(player: Player) {
        val winnings: MutableList<Any> = getPrisesParams(player, "WINNINGS")
        val coeffs: MutableList<Any> = getPrisesParams(player, "COEFF")
        var bonusBet = 0.0
        for (prise in winnings) {
            bonusBet += prise as Double / this.chipUtil.getChipPrice(PLAYER_BET.get(player)!!)
        }
        for (prise in coeffs) {
            bonusBet += prise as Double
        }
        this.victoryUtil.victory(player, PLAYER_BET.get(player)!!, bonusBet, false, true)

        // Item prizes are handed to the player one by one, after the chip payout.
        for (prise in getPrisesParams(player, "ITEMS")) this.inventoryUtil.getItemToInventory(player, prise as ItemStack)
    }

    /**
     * Empties every per-player map, including PAUSE; it is public and is also called from init.
     */
    fun reload() {
        MODE.clear()
        ACTIVE.clear()
        PAUSE.clear()
        STATUS.clear()
        CASES.clear()
        PRISES.clear()
        CASE_CONTROL.clear()
        PLAYER_BET.clear()
    }
}
