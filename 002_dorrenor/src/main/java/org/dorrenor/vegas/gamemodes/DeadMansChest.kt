/*
 * Runs a three-chest gamble in a 54-slot chest menu: the player picks one of three difficulty
 * modes, places a chip as a bet, pulls a lever and then opens chests three times. Each opening
 * rolls for a money share of the bet, a payout coefficient, an item, a loss, or the outcome
 * configured under "Resetting the balance". All state is kept per player in the HashMaps below:
 * openInventory seeds MODE and ACTIVE, the lever click seeds the round maps through initMaps, and
 * restart or closing the menu clears them again. Mode buttons and bet placement work only while
 * ACTIVE is false, and chest clicks only while ACTIVE is true and PAUSE is false. Prize drops
 * appear after a short scheduled delay, and after the third drop givePrize pays out the collected
 * money and coefficients as one combined coefficient and hands over the items.
 */
package org.dorrenor.vegas.gamemodes

import kotlin.math.ceil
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
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

class DeadMansChest: Listener, IGameMode {

    /**
     * Registering in the constructor means every constructed instance receives the inventory
     * events handled below.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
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
    private val vegasEconomy: VegasEconomy = Vegas.vegasEconomy
    /**
     * Simple class name, used as the key for this game's title, lever slots and bet slot in
     * ConfigData.
     */
    private var GAME = this::class.java.simpleName
    /**
     * Selected mode, 1 to 3. Set when the menu opens and removed only when it closes; restart
     * relies on its absence to detect a closed menu.
     */
    private val MODE = HashMap<Player, Int>()
    /**
     * Clone of the chip placed as the bet. Its presence is what counts as "a bet is down".
     */
    private val PLAYER_BET = HashMap<Player, ItemStack>()
    /**
     * True from the lever pull until restart runs; blocks mode changes, new bets and refunds.
     */
    private val ACTIVE = HashMap<Player, Boolean>()
    /**
     * True while a chest's drop is pending, so further chest clicks are ignored until setItemsDrop
     * or restart clears it.
     */
    private val PAUSE = HashMap<Player, Boolean>()
    /**
     * Number of chests opened in the current round, counted across all three chests and capped at
     * 3.
     */
    private val STATUS = HashMap<Player, Int>()
    private val CASES = HashMap<Player, MutableMap<Int, Int>>()
    /**
     * Collected prizes by kind: "WINNINGS" and "COEFF" hold Doubles, and "ITEMS" holds ItemStacks.
     */
    private val PRISES = HashMap<Player, MutableMap<String, MutableList<Any>>>()
    /**
     * Per chest number, the prize kinds already dropped from that chest (1 winnings, 2
     * coefficient, 3 item); getChanceType uses this to stop a chest repeating a kind.
     */
    private val CASE_CONTROL = HashMap<Player, MutableMap<Int, MutableList<Int>>>()

    /**
     * Resets round state at the lever pull. MODE, ACTIVE and PLAYER_BET are left as they are.
     */
    private fun initMaps(player: Player){
        STATUS[player] = 0
        CASES[player] = mutableMapOf(1 to 0, 2 to 0, 3 to 0)
        PRISES[player] = mutableMapOf("WINNINGS" to ArrayList(), "COEFF" to ArrayList(), "ITEMS" to ArrayList())
        CASE_CONTROL[player] = mutableMapOf(1 to ArrayList(), 2 to ArrayList(), 3 to ArrayList())
        PAUSE[player] = false
    }

    override fun openInventory(player: Player) {

        // The title must match the one that checkIfClickInventory compares against in both event
        // handlers, or clicks and closes here are not recognised.
        val inv = Bukkit.createInventory(null, 6 * 9, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))

        // Each config entry is a list of slot, material path and model data, in that order.
        for (item in ConfigData.DEADMANSCHEST_EMPTY_SLOTS()){
            val slot = item[0] as Int
            val path = item[1] as String
            val modelData = item[2] as Int
            inv.setItem(slot, createItemUtil.create(path, " ", listOf(), false, modelData, true))
        }

        MODE[player] = 1
        ACTIVE[player] = false

        refreshInventory(player, inv)

        player.openInventory(inv)
    }

    /**
     * Builds the idle layout. Used when the menu opens and by restart after each round; clearing
     * slots 3 to 5 removes the previous round's prize display.
     */
    private fun refreshInventory(player: Player, inv: Inventory){
        for (slot in ConfigData.LEVER_SLOTS(GAME)){
            inv.setItem(slot, customItems.LEVER_INACTIVE(GAME))
        }

        val placeBetSlot = ConfigData.PLACE_FOR_BET_SLOT(GAME)
        inv.setItem(placeBetSlot, customItems.PLACE_FOR_BET(GAME))

        // Slots 20, 22 and 24 are the three chests. In the idle layout each stack has size 1.
        for (slot in listOf(20, 22, 24)){
            inv.setItem(slot, chest(MODE[player] ?: 1, 1, 1))
        }

        setButtons(player, inv)

        itemPrises(inv)

        for (slot in listOf(3, 4, 5)){
            inv.setItem(slot, null)
        }

    }

    /**
     * The mode's section can be a MemorySection or a plain Map. MemorySection.getDouble yields 0.0
     * for a missing key, while the Map branch throws through !! instead.
     */
    private fun getFromMap(mode: Int, param: String): Double{
        val map = ConfigData.DEADMANSCHEST_CHANCES_MAP(mode)

        return if (map is MemorySection) map.getDouble(param) else (map as Map<String, Double>)[param]!!
    }

    private fun getResourcesMap(mode: Int): Map<ItemStack, Double>{
        val map = ConfigData.DEADMANSCHEST_CHANCES_MAP(mode)

        val resources = if (map is MemorySection) map["List of things that can be obtained and their chance"] as MemorySection
        else (map as Map<String, Any>)["List of things that can be obtained and their chance"] as HashMap<String, Double>

        val result = HashMap<ItemStack, Double>()

        // Keys have the form "MATERIAL(amount)"
        if (resources is MemorySection){
            for (item in resources.getKeys(false)){
                val item_ = resources.getDouble(item)
                // For the key "DIAMOND(3)", the text before "(" gives DIAMOND and the text between
                // "(" and ")" gives the amount 3. A name that Material does not know makes !!
                // throw.
                val material = Material.getMaterial(item.split("(")[0])
                val stack = ItemStack(material!!)
                stack.amount = item.split("(")[1].split(")")[0].toInt()
                result[stack] = item_
            }
        }else {
            for (item in resources as HashMap<String, Double>){
                val material = Material.getMaterial(item.key.split("(")[0])
                val stack = ItemStack(material!!)
                stack.amount = item.key.split("(")[1].split(")")[0].toInt()
                result[stack] = item.value
            }
        }
        return result
    }

    /**
     * chestType 1 selects the open-chest material and model data; any other value selects the
     * closed ones. amount becomes the stack size.
     */
    private fun chest(mode: Int, chestType: Int, amount: Int): ItemStack{

        val material = if (chestType == 1) ConfigData.DEADMANSCHEST_CHEST_MATERIAL() else ConfigData.DEADMANSCHEST_CLOSED_CHEST_MATERIAL()
        val title = ConfigData.DEADMANSCHEST_CHEST_TITLE()
        val lore = ConfigData.DEADMANSCHEST_CHEST_LORE().map { item -> item
            .replace("%winnings_min%", getFromMap(mode, "Minimum winnings rom a bet made (in percent)").toString())
            .replace("%winnings_max%", getFromMap(mode, "Maximum winnings rom a bet made (in percent)").toString())
            .replace("%coeff_min%", getFromMap(mode, "Minimum multiplication of prize money (coefficient)").toString())
            .replace("%coeff_max%", getFromMap(mode, "Maximum multiplication of prize money (coefficient)").toString())
            .replace("%items_total%", getResourcesMap(mode).size.toString())
            .replace("%lose_chance%", getFromMap(mode, "Losing").toString())
            .replace("%balance_clear_chance%", getFromMap(mode, "Resetting the balance").toString())
        }
        val modelData = if (chestType == 1) ConfigData.DEADMANSCHEST_CHEST_MODEL_DATA() else ConfigData.DEADMANSCHEST_CLOSED_CHEST_MODEL_DATA()

        val stack = createItemUtil.create(material, title, lore, false, modelData, false)

        stack.amount = amount

        return stack
    }

    /**
     * Slots 39 to 41 show modes 1 to 3, which matches the slot - 38 mapping in clickInventory.
     */
    private fun setButtons(player: Player, inv: Inventory){
        inv.setItem(39, button(player, 1))
        inv.setItem(40, button(player, 2))
        inv.setItem(41, button(player, 3))
    }

    /**
     * The arrows at slots 2 and 6 frame the prize slots 3 to 5.
     */
    private fun itemPrises(inv: Inventory){
        inv.setItem(2, createItemUtil.create(ConfigData.DEADMANSCHEST_LEFT_ARROW_MATERIAL(), " ", listOf(), false, ConfigData.DEADMANSCHEST_LEFT_ARROW_MODEL_DATA(), true))
        inv.setItem(6, createItemUtil.create(ConfigData.DEADMANSCHEST_RIGHT_ARROW_MATERIAL(), " ", listOf(), false, ConfigData.DEADMANSCHEST_RIGHT_ARROW_MODEL_DATA(), true))
    }

    /**
     * Any mode outside 1 to 3 is shown as "easy". The selected mode gets the extra "activated"
     * lore line plus its own material and model data, and the selection flag is also passed to
     * create.
     */
    private fun button(player: Player, mode: Int): ItemStack{
        val name = when (mode) {
            1 -> "easy"
            2 -> "medium"
            3 -> "hard"
            else -> "easy"
        }

        val lore = ConfigData.DEADMANSCHEST_MODE_BUTTON_LORE(name).map { item -> item
            .replace("%winnings_chance%", getFromMap(mode, "Winnings").toString())
            .replace("%coeff_chance%", getFromMap(mode, "Coefficient").toString())
            .replace("%prise_chance%", getFromMap(mode, "Items").toString())
            .replace("%lose_chance%", getFromMap(mode, "Losing").toString())
            .replace("%balance_clear_chance%", getFromMap(mode, "Resetting the balance").toString())
        } + if (MODE[player] == mode) listOf(ConfigData.DEADMANSCHEST_MODE_ACTIVATED()) else listOf()

        val material = ConfigData.DEADMANSCHEST_MODE_MATERIAL(name, MODE[player] == mode)

        val title = ConfigData.DEADMANSCHEST_MODE_BUTTON_TITLE(name)

        val modelData = ConfigData.DEADMANSCHEST_MODE_MODEL_DATA(name, MODE[player] == mode)

        return createItemUtil.create(material, title, lore, MODE[player] == mode, modelData, false)
    }

    private fun getTotalOpenedCases(player: Player, num: Int): Int{
        // The chest number comes from slot / 2 - 9, so 20 gives 1, 22 gives 2 and 24 gives 3. The
        // !! needs initMaps to have run first.
        return CASES[player]!!.getOrDefault(num, 0)
    }

    private fun addOpenCase(player: Player, num: Int){
        CASES[player]!![num] = getTotalOpenedCases(player, num) + 1
    }

    private fun getPrisesParams(player: Player, param: String): MutableList<Any>{
        // getOrDefault hands back a new list without storing it, which is why addPrisesParam
        // writes the list back.
        return PRISES[player]!!.getOrDefault(param, ArrayList())
    }

    private fun addPrisesParam(player: Player, paramName: String, param: Any){
        val list = getPrisesParams(player, paramName)

        list.add(param)

        PRISES[player]!![paramName] = list
    }

    private fun getOpenedList(player: Player, caseN: Int): MutableList<Int>{
        // Same write-back pattern as getPrisesParams, so the first drop for a chest creates and
        // stores its list.
        return CASE_CONTROL[player]!!.getOrDefault(caseN, ArrayList())
    }

    private fun addOpenedCaseDrop(player: Player, caseN: Int, drop: Int){
        val list = getOpenedList(player, caseN)

        list.add(drop)

        CASE_CONTROL[player]!![caseN] = list
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {

        // A close event has no slot, so 0 is passed in place of a raw slot.
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)){
            val player = e.player as Player

            val inv = e.view.topInventory

            // A refund happens only before the lever pull. After the pull the bet slot is emptied
            // and the chip is settled through victoryUtil instead.
            if(ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && ACTIVE[player] != true && PLAYER_BET.containsKey(player)){
                val item = inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))
                inventoryUtil.getItemToInventory(player, item!!)
            }

            // Removing MODE here is what makes a pending restart skip refreshing the closed menu.
            clearMap(player)
        }
    }

    private fun clearMap(player: Player){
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
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)){

            val player = e.whoClicked as Player

            val inv = e.view.topInventory

            val item = e.cursor

            val slot = e.rawSlot

            // When the table owner cannot cover the game, every click in this menu is cancelled
            // and nothing else is handled.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.isCancelled = true
                return
            }

            // Slot 39 gives mode 1, 40 gives 2 and 41 gives 3. The chests are redrawn because
            // their lore shows the mode's odds.
            if (listOf(39, 40, 41).contains(slot) && ACTIVE[player] != true){
                MODE[player] = slot - 38

                for (lockSlot in listOf(20, 22, 24)){
                    inv.setItem(lockSlot, chest(MODE[player]!!, 1, 1))
                }

                setButtons(player, inv)

                musicService.CHANGE_MODE(player)

                e.isCancelled = true
            }

            // ACTIVE[player]!! relies on openInventory having set ACTIVE for this player.
            if (e.isLeftClick && inventoryUtil.isPlaceNewBet(player, inv, slot, item, GAME) && !ACTIVE[player]!! && !PLAYER_BET.containsKey(player)){

                // The minimum is compared against the chip's price, not against the stack size.
                if (ConfigData.DEADMANSCHEST_MINIMAL_BET_PRICE_FOR_START() > chipUtil.getChipPrice(item!!)) {
                    player.sendMessage(colorUtil.colorText(ConfigData.DEADMANSCHEST_MINIMAL_PRISE_OF_BET().replace("%price%", numberUtil.getNumberWithoutPoint(ConfigData.DEADMANSCHEST_MINIMAL_BET_PRICE_FOR_START()))))
                    e.isCancelled = true
                    return
                }

                if (ConfigData.DEADMANSCHEST_MINIMAL_BALANCE_FOR_START() > vegasEconomy.getBalance(player)){
                    player.sendMessage(colorUtil.colorText(ConfigData.DEADMANSCHEST_MINIMAL_BALANCE_OF_PLAYER().replace("%price%", numberUtil.getNumberWithoutPoint(ConfigData.DEADMANSCHEST_MINIMAL_BALANCE_FOR_START()))))
                    e.isCancelled = true
                    return
                }

                // A clone is stored so the recorded bet does not change if the cursor stack is
                // changed later.
                PLAYER_BET[player] = item.clone()

                inventoryUtil.setNewBet(player, inv, item, GAME)

                e.isCancelled = true

                return
            }

            val oldItem = inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))

            // A right-click on the bet slot returns the chip only while no round is running.
            if (e.isRightClick && oldItem != null && inventoryUtil.isRefundNewBet(player, inv, slot, GAME)){
                if (!ACTIVE[player]!!){
                    inventoryUtil.resetBet(player, e, oldItem, GAME)
                    PLAYER_BET.remove(player)
                    e.isCancelled
                }
            }

            // The lever needs a bet to be down. It hides the bet slot and the levers, and gives
            // each chest a stack of 3.
            if (e.isLeftClick && ConfigData.LEVER_SLOTS(GAME).any { it == slot } && PLAYER_BET.containsKey(player) && !ACTIVE[player]!!){
                ACTIVE[player] = true
                initMaps(player)
                musicService.ACTIVATE(player)
                inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), null)
                for (leverSlot in ConfigData.LEVER_SLOTS(GAME)){
                    inv.setItem(leverSlot, null)
                }
                for (leverSlot in listOf(20, 22, 24)) {
                    inv.setItem(leverSlot, chest(MODE[player]!!, 1, 3))
                }
                e.isCancelled = true
                return
            }

            // STATUS < 3 allows three openings per round in total, whichever chests are clicked.
            // PAUSE blocks a new opening until the previous one is resolved.
            if (slot in listOf(20, 22, 24) && ACTIVE[player]!! && PLAYER_BET.containsKey(player) && STATUS[player]!! < 3 && !PAUSE[player]!!){
                PAUSE[player] = true
                STATUS[player] = STATUS.getOrDefault(player, 0) + 1
                addOpenCase(player, (slot / 2) - 9)
                musicService.OPEN_CHEST(player)

                val mode = MODE[player]!!

                val curStack = inv.getItem(slot)

                // The clicked chest's stack shrinks by one for each opening, for example from 3 to
                // 2.
                inv.setItem(slot, chest(mode, 1, curStack!!.amount - 1))

                getChanceType(player, inv, (slot / 2) - 9)

                e.isCancelled = true
            }

            // Every click in this menu is cancelled, so no item can be taken out or put in by
            // hand.
            e.isCancelled = true
        }
    }

    /**
     * Builds cumulative thresholds on a 0 to 100 roll. A kind already dropped from this chest
     * loses its band, and that share moves to the kinds still open. With Winnings 30, Coefficient
     * 20, Items 10, Losing 30 and Reset 10, a fresh chest gives d1=30, d2=50, d3=60, d4=90 and
     * d5=100. After winnings have dropped from it, d1=0, d2=20+15=35 and d3=10+35+15=60, so d4 and
     * d5 stay the same.
     */
    private fun getChanceType(player: Player, inv: Inventory, caseType: Int){
        val chanceWinnings = getFromMap(MODE[player]!!, "Winnings")
        val chanceCoeff = getFromMap(MODE[player]!!, "Coefficient")
        val chanceItems = getFromMap(MODE[player]!!, "Items")
        val chanceLose = getFromMap(MODE[player]!!, "Losing")
        val chanceFullLose = getFromMap(MODE[player]!!, "Resetting the balance")

        val d1 = if (!getOpenedList(player, caseType).contains(1)) chanceWinnings + (
                if (getOpenedList(player, caseType).contains(2) && getOpenedList(player, caseType).contains(3)) chanceCoeff + chanceItems
                else if (getOpenedList(player, caseType).contains(2) && !getOpenedList(player, caseType).contains(3)) chanceCoeff/2
                else if (!getOpenedList(player, caseType).contains(2) && getOpenedList(player, caseType).contains(3)) chanceItems/2
                else 0.0
                ) else 0.0
        val d2 = if (!getOpenedList(player, caseType).contains(2)) chanceCoeff + d1 + (
                if (getOpenedList(player, caseType).contains(1) && getOpenedList(player, caseType).contains(3)) chanceWinnings + chanceItems
                else if (getOpenedList(player, caseType).contains(1) && !getOpenedList(player, caseType).contains(3)) chanceWinnings/2
                else if (!getOpenedList(player, caseType).contains(1) && getOpenedList(player, caseType).contains(3)) chanceItems/2
                else 0.0
                ) else d1
        val d3 = if (!getOpenedList(player, caseType).contains(3)) chanceItems + d2 + (
                if (getOpenedList(player, caseType).contains(1) && getOpenedList(player, caseType).contains(2)) chanceWinnings + chanceCoeff
                else if (getOpenedList(player, caseType).contains(1) && !getOpenedList(player, caseType).contains(2)) chanceWinnings/2
                else if (!getOpenedList(player, caseType).contains(1) && getOpenedList(player, caseType).contains(2)) chanceCoeff/2
                else 0.0
                ) else d2
        val d4 = chanceLose + d3
        val d5 = chanceFullLose + d4

        // Math.random() is in [0, 1), so the roll lies in [0, 100).
        val result = Math.random() * 100

        // The d1 != 0.0 check keeps a roll of exactly 0.0 from landing in an empty band; the d2
        // check does the same for the second band.
        if (result <= d1 && d1 != 0.0){
            getWinnings(player, inv)
            addOpenedCaseDrop(player, caseType, 1)
            return
        }

        if (result <= d2 && d2 != 0.0){
            getCoeff(player, inv)
            addOpenedCaseDrop(player, caseType, 2)
            return
        }

        if (result <= d3){
            getItems(player, inv)
            addOpenedCaseDrop(player, caseType, 3)
            return
        }

        // Losing and "Resetting the balance" do not record a kind for the chest, because the round
        // ends through restart.
        if (result <= d4){
            lose(player, inv)
            return
        }

        if (result <= d5){
            fullLose(player, inv)
            return
        }
    }

    private fun getWinnings(player: Player, inv: Inventory){
        val mode = MODE[player]!!

        // A percentage between the mode's configured minimum and maximum, divided by 100.
        val chance = (numberUtil.random(
            getFromMap(mode, "Minimum winnings rom a bet made (in percent)"),
            getFromMap(mode, "Maximum winnings rom a bet made (in percent)")
            ) / 100)

        // Take a 25 percent roll on a chip priced 150: 0.25 * 150 = 37.5, ceil gives 38, and the
        // *100 then /100 step leaves 38.0.
        val winnings = ((ceil(chance * chipUtil.getChipPrice(PLAYER_BET[player]!!))) * 100).roundToInt() / 100.0

        addPrisesParam(player, "WINNINGS", winnings)

        val win = createItemUtil.create(ConfigData.DEADMANSCHEST_BALANCE_PRIZE_MATERIAL(), "&6" + numberUtil.getNumberWithoutPoint(winnings), listOf(), false, ConfigData.DEADMANSCHEST_BALANCE_PRIZE_MODEL_DATA(), false)

        setItemsDrop(player, inv, win)
    }

    private fun getCoeff(player: Player, inv: Inventory){
        val mode = MODE[player]!!

        // Rounds up to two decimals: a roll of 1.2345 becomes 123.45, ceil gives 124, and dividing
        // by 100 gives 1.24.
        val coeff = ((ceil(numberUtil.random(
            getFromMap(mode, "Minimum multiplication of prize money (coefficient)"),
            getFromMap(mode, "Maximum multiplication of prize money (coefficient)")
            ) * 100)).roundToInt()) / 100.0

        addPrisesParam(player, "COEFF", coeff)

        val item = createItemUtil.create(ConfigData.DEADMANSCHEST_COEFF_PRIZE_MATERIAL(), "&d" + numberUtil.getNumberWithoutPoint(coeff), listOf(), false, ConfigData.DEADMANSCHEST_COEFF_PRIZE_MODEL_DATA(), false)

        setItemsDrop(player, inv, item)
    }

    private fun getItems(player: Player, inv: Inventory){
        val mode = MODE[player]!!

        val bonusItems = ArrayList<ItemStack>()

        val map = getResourcesMap(mode)

        // Each item is added as many times as its chance, then one is picked at random
        map.forEach { multiItem ->
            val item = multiItem.key
            // A weighted pool: DIAMOND(3) at 2.4 adds 2 copies and IRON_INGOT(16) at 5.6 adds 6,
            // so DIAMOND is picked with 2 chances in 8.
            val chance = multiItem.value.roundToInt()

            for (i in 0 until chance){
                bonusItems.add(item)
            }
        }

        // When every chance rounds to 0, or the list is empty, a money prize is given instead, but
        // the caller still records kind 3 for this chest.
        if (bonusItems.size == 0) {
            getWinnings(player, inv)
            return
        }

        val itemIndex = numberUtil.random(0, bonusItems.size)

        addPrisesParam(player, "ITEMS", bonusItems[itemIndex])

        setItemsDrop(player, inv, bonusItems[itemIndex])
    }

    /**
     * The closed chests get a stack size equal to the mode number. Prizes collected earlier in the
     * round are not paid, because restart discards PRISES without calling givePrize.
     */
    private fun lose(player: Player, inv: Inventory){
        for (slot in listOf(20, 22, 24)){
            inv.setItem(slot, chest(MODE[player]!!, 2, MODE[player]!!))
        }

        victoryUtil.lose(player, PLAYER_BET[player]!!)
        musicService.BLOCK_CHEST(player)

        restart(player, inv)
    }

    /**
     * Differs from lose in what is shown here: TNT replaces the chests and a different sound
     * plays. The bet is settled through the same victoryUtil.lose call.
     */
    private fun fullLose(player: Player, inv: Inventory){
        for (slot in listOf(20, 22, 24)){
            inv.setItem(slot, createItemUtil.create(ConfigData.DEADMANSCHEST_TNT_MATERIAL(), " ", listOf(), false, ConfigData.DEADMANSCHEST_TNT_MODEL_DATA(), true))
        }
        victoryUtil.lose(player, PLAYER_BET[player]!!)
        musicService.LAUGH(player)

        restart(player, inv)
    }

    /**
     * After 4 ticks the drop goes into the first empty slot among 3, 4 and 5. A round has at most
     * three drops, so these slots are enough.
     */
    private fun setItemsDrop(player: Player, inv: Inventory, item: ItemStack){
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            var placeSlot = 0
            if (inv.getItem(3) == null){
                placeSlot = 3
            } else if (inv.getItem(4) == null){
                placeSlot = 4
            } else {
                placeSlot = 5
            }
            inv.setItem(placeSlot, item)
            musicService.HIT(player)

            PAUSE[player] = false

            // STATUS reaching 3 means this was the round's last opening, so the payout and reset
            // follow it.
            if (STATUS[player] == 3){
                givePrize(player)
                restart(player, inv)
            }
        }, 4L)
    }

    /**
     * The 20-tick delay keeps the final layout visible for about a second before the idle layout
     * returns. MODE is kept so the chosen difficulty carries over to the next round.
     */
    private fun restart(player: Player, inv: Inventory){
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            CASES.remove(player)
            PLAYER_BET.remove(player)
            STATUS.remove(player)
            PRISES.remove(player)
            CASE_CONTROL.remove(player)
            PAUSE[player] = false
            ACTIVE[player] = false
            // MODE is gone once the menu has been closed, and in that case the inventory is not
            // redrawn.
            if (!MODE.containsKey(player)) return@scheduleSyncDelayedTask
            refreshInventory(player, inv)
        }, 20L)
    }

    /**
     * Money prizes are turned into coefficients relative to the bet and added to the rolled
     * coefficients. With a chip of 150, winnings of 38.0 and a coefficient of 1.24, the total is
     * 38/150 + 1.24 ≈ 1.4933, and that total is passed to victoryUtil.victory.
     */
    private fun givePrize(player: Player){
        val winnings = getPrisesParams(player, "WINNINGS")
        val coeff = getPrisesParams(player, "COEFF")

        var totalCoeff = 0.0

        for (win in winnings){
            win as Double
            totalCoeff += win / chipUtil.getChipPrice(PLAYER_BET[player]!!)
        }

        for (coef in coeff){
            coef as Double
            totalCoeff += coef
        }

        victoryUtil.victory(player, PLAYER_BET[player]!!, totalCoeff, simpleVictory = false, free = false)

        // Prize items go into the player's own inventory after the money payout.
        for (item in getPrisesParams(player, "ITEMS")){
            player.inventory.addItem(item as ItemStack)
        }
    }
}
