/*
 * Runs a four-horse race betting game in a 54-slot chest GUI: a player places a chip, picks one of
 * the horses in column 0 of rows 1 to 4, then pulls a lever. Clicks flow through clickInventory,
 * which redraws the levers and horses as the game moves from bet to horse choice to start. The
 * lever calls start, whose one-second countdown hands over to moveHorses, a repeating task that
 * moves horse items across the rows until one reaches column 7 and checkWIn pays or takes the bet.
 * All progress lives in per-player maps keyed by Player, and clearData, run on close or two
 * seconds after a result, cancels the tracked tasks and empties them.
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
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

class Races : Listener, IGameMode {

    private val colorUtil = ColorUtil()
    private val nms: MultiItems = MultiItems()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val casinoBusiness = CasinoBusiness()
    private val victoryUtil = VictoryUtil()
    /**
     * The simple class name, "Races", is the key passed to every ConfigData and CustomItems lookup
     * that takes a game name.
     */
    private var GAME: String = this.javaClass.getSimpleName()
    /**
     * Scheduler id of the running race task; while it is set a race is in progress, and the tick
     * 42+ moves only happen while it is present.
     */
    private var IDS: HashMap<Player, Int> = HashMap<Player, Int>()
    /**
     * The chip taken from the bet slot when the lever is pulled; while present, horse clicks are
     * ignored, and checkWIn reads it to settle the bet.
     */
    private var PLAYER_BET: HashMap<Player, ItemStack> = HashMap<Player, ItemStack>()
    /**
     * Scheduler id of the pre-race countdown task; closeInventory skips the refund while this or
     * IDS is set.
     */
    private var TIMER_INTERVAL: HashMap<Player, Int> = HashMap<Player, Int>()
    /**
     * Seconds left on the countdown, from 3 down to 0.
     */
    private var TIMER_TIME: HashMap<Player, Int> = HashMap<Player, Int>()
    /**
     * Step counter shared by the start-line and finish-line animations; each sequence removes it
     * on its last step so the next one counts from 1 again.
     */
    private var START_INTERVAL: HashMap<Player, Int> = HashMap<Player, Int>()
    /**
     * Number of race ticks run so far, which picks the phase in moveHorses.
     */
    private var HORSE_INTERVAL: HashMap<Player, Int> = HashMap<Player, Int>()
    /**
     * Chosen horse number 1 to 4, taken from the clicked slot divided by 9.
     */
    private var CHOOSEN_HORSE: HashMap<Player, Int> = HashMap<Player, Int>()
    /**
     * Current slot of horses 1 to 4 in rows 1 to 4; each starts at 9 times its number, and its
     * column is the slot minus that base.
     */
    private var HORSE_POS_1: HashMap<Player, Int> = HashMap<Player, Int>()
    private var HORSE_POS_2: HashMap<Player, Int> = HashMap<Player, Int>()
    private var HORSE_POS_3: HashMap<Player, Int> = HashMap<Player, Int>()
    private var HORSE_POS_4: HashMap<Player, Int> = HashMap<Player, Int>()

    init {
        // Registers as a Bukkit listener on construction so closeInventory and clickInventory
        // receive events; Vegas.instance must already be set or the !! throws.
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance!!)
    }

    private fun removeId(player: Player) {
        // Does nothing when no race task is stored, which lets clearData and the finish code both
        // call it.
        if (IDS.containsKey(player)) {
            Bukkit.getScheduler().cancelTask(IDS.get(player)!!)
            IDS.remove(player)
        }
    }

    override fun openInventory(player: Player) {
        // Builds a fresh six-row inventory on each call, titled with the colored configured title
        // that the event handlers later match against.
        val inventory: Inventory = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)!!))
        refreshInventory(inventory)
        player.openInventory(inventory)
    }

    /**
     * Puts the board into its idle, pre-bet state. setEmptyField wipes slots 9 to 44 after the
     * filler, levers and bet slot are placed, so anything configured there is cleared; setHorses
     * runs last so the horses survive the wipe.
     */
    private fun refreshInventory(inv: Inventory) {
        for (list in ConfigData.RACES_EMPTY_SLOTS()!!) {
            // Each configured entry is a list of slot, item text and model data read by position
            // with casts, so a wrong type in the config fails with ClassCastException.
            val slot = list[0] as Int
            val text = list[1] as String
            val modelData = list[2] as Int
            inv.setItem(slot, createItemUtil.create(text, " ", emptyList(), false, modelData, true))
        }
        for (slot in ConfigData.LEVER_SLOTS(GAME)) {
            inv.setItem(slot, customItems.LEVER_INACTIVE(GAME))
        }
        val placeSlot = ConfigData.PLACE_FOR_BET_SLOT(GAME)
        inv.setItem(placeSlot, customItems.PLACE_FOR_BET(GAME))
        setEmptyField(inv)
        setHorses(inv)
    }

    /**
     * Draws horse i at slot 9 * i, the first column of row i (9, 18, 27, 36), with its configured
     * idle name.
     */
    private fun setHorses(inv: Inventory) {
        var i = 1
        while (i <= 4) {
            inv.setItem(
                9 * i,
                createItemUtil.create(
                    ConfigData.RACES_HORSE_MATERIAL(i)!!, ConfigData.RACES_HORSE_NAME(i)!!,
                    ConfigData.RACES_HORSE_LORE(i)!!, false, ConfigData.RACES_HORSE_MODEL_DATA(i), false
                )
            )
            ++i
        }
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME)!!, 0, 6)) {
            val player = e.player as Player
            val inventory = e.view.topInventory
            // Refunds the chip left in the bet slot only when neither a countdown nor a race is
            // running; once the lever is pulled the chip has moved into PLAYER_BET and the slot
            // holds the placeholder.
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && !IDS.containsKey(player) && !TIMER_INTERVAL.containsKey(
                    player
                )
            ) {
                val item = inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!
                if (chipUtil.isChip(item)) {
                    val chip = inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!
                    inventoryUtil.getItemToInventory(player, chip)
                }
            }
            // Runs on every close of this GUI, so closing during a countdown or race cancels its
            // tasks and drops the bet state without calling checkWIn.
            clearData(player)
        }
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME)!!, e.rawSlot, 6)) {
            val player = e.whoClicked as Player
            val inventory = e.view.topInventory
            val cursor = e.cursor
            val rawSlot = e.rawSlot
            // Every click is blocked when the owner check fails for the table the player is using.
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.isCancelled = true
                return
            }
            if (e.isLeftClick) {
                // Placing a chip switches the levers to the choose-horse item and gives all four
                // horses the active name, which is what makes them clickable below.
                if (inventoryUtil.isPlaceNewBet(player, inventory, rawSlot, cursor, GAME)) {
                    inventoryUtil.setNewBet(player, inventory, cursor!!, GAME)
                    changeLevelToPickHorse(inventory)
                    changeHorseToPickHorse(inventory)
                    e.isCancelled
                }
            }
            // Read once before the horse and lever checks; a null bet slot skips both the refund
            // and the lever handling.
            val item: ItemStack? = inventory.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))
            if (e.isRightClick && item != null) {
                if (inventoryUtil.isRefundNewBet(player, inventory, rawSlot, GAME)) {
                    inventoryUtil.resetBet(player, e, item, GAME)
                    refreshInventory(inventory)
                    e.isCancelled
                }
            }
            // A horse counts as clicked only at one of the four start slots and only if its
            // display name equals the colored active name, which it gets once a bet is placed.
            val horseSlots = listOf(9, 18, 27, 36)
            var isHorseSlot = false
            for (slot in horseSlots) {
                if (slot != rawSlot) continue
                if (inventory.getItem(slot) != null) {
                    val horseItem = inventory.getItem(slot)!!
                    val itemMeta = horseItem.itemMeta
                    if (itemMeta != null && itemMeta.displayName == colorUtil.colorText(ConfigData.RACES_HORSE_ACTIVE()!!)) {
                        isHorseSlot = true
                        break
                    }
                }
            }
            // Ignored once PLAYER_BET is set, so the pick cannot change after the lever is pulled.
            // All horses are reset to active first, then the clicked one is marked selected;
            // clicking slot 27, for example, stores horse 3.
            if (isHorseSlot && !PLAYER_BET.containsKey(player)) {
                changeHorseToPickHorse(inventory)
                activatedHorse(rawSlot, inventory)
                CHOOSEN_HORSE[player] = rawSlot / 9
                for (slot in ConfigData.LEVER_SLOTS(GAME)) {
                    inventory.setItem(slot, customItems.LEVER_ACTIVE(GAME))
                }
                musicService.HIT(player)
            }
            if (item != null) {
                var isLever = false
                for (slot in ConfigData.LEVER_SLOTS(GAME)) {
                    if (slot == rawSlot) {
                        isLever = true
                        break
                    }
                }
                // Starting needs a chosen horse and at least one active lever; switching the
                // levers to the rolling item right after means a second lever click does nothing.
                if (isLever && CHOOSEN_HORSE.containsKey(player)) {
                    if (inventory.contains(customItems.LEVER_ACTIVE(GAME))) {
                        // The chip moves into PLAYER_BET before the bet slot is reset, so it is no
                        // longer in the inventory while the race runs.
                        PLAYER_BET[player] = item
                        // Clears any leftover animation step so movePosStart counts from 1.
                        START_INTERVAL.remove(player)
                        val placeSlot = ConfigData.PLACE_FOR_BET_SLOT(GAME)
                        inventory.setItem(placeSlot, customItems.PLACE_FOR_BET(GAME))
                        for (slot in ConfigData.LEVER_SLOTS(GAME)) {
                            inventory.setItem(slot, customItems.LEVER_ROLLING(GAME))
                        }
                        musicService.ACTIVATE(player)
                        // Horses lose their lore and get their idle names, the start line is drawn
                        // at its first position, and the countdown begins.
                        setMovingHorse(inventory)
                        startLine(inventory, 1)
                        start(player, inventory)
                        e.isCancelled = true
                    }
                }
            }
            // Every click inside this GUI is cancelled, so items cannot be taken or moved by hand;
            // all changes go through setItem.
            e.isCancelled = true
        }
    }

    /**
     * Shown after a chip is placed and before a horse is chosen.
     */
    private fun changeLevelToPickHorse(inv: Inventory) {
        for (slot in ConfigData.LEVER_SLOTS(GAME)) {
            inv.setItem(slot, customItems.LEVER_CHOOSE_HORSE(GAME))
        }
    }

    private fun changeHorseToPickHorse(inv: Inventory) {
        var i = 1
        while (i <= 4) {
            inv.setItem(
                9 * i,
                createItemUtil.create(
                    ConfigData.RACES_HORSE_MATERIAL(i)!!, ConfigData.RACES_HORSE_ACTIVE()!!,
                    ConfigData.RACES_HORSE_LORE(i)!!, false, ConfigData.RACES_HORSE_MODEL_DATA(i), false
                )
            )
            ++i
        }
    }

    /**
     * i is the clicked slot, so i / 9 is the horse number (36 / 9 = 4); the horse gets the
     * selected name and true instead of false as the fourth argument.
     */
    private fun activatedHorse(i: Int, inv: Inventory) {
        inv.setItem(
            i,
            createItemUtil.create(
                ConfigData.RACES_HORSE_MATERIAL(i / 9)!!, ConfigData.RACES_HORSE_SELECTED()!!,
                ConfigData.RACES_HORSE_LORE(i / 9)!!, true, ConfigData.RACES_HORSE_MODEL_DATA(i / 9), false
            )
        )
    }

    private fun setMovingHorse(inv: Inventory) {
        for (i in 1..4) {
            setMovingHorseByPos(9 * i, inv, i)
        }
    }

    /**
     * Draws horse horseNumber at any slot pos with its idle name and no lore; race ticks call this
     * after clearing to show each horse's new place.
     */
    private fun setMovingHorseByPos(pos: Int, inv: Inventory, horseNumber: Int) {
        inv.setItem(
            pos, createItemUtil.create(
                ConfigData.RACES_HORSE_MATERIAL(horseNumber)!!,
                ConfigData.RACES_HORSE_NAME(horseNumber)!!,
                emptyList(),
                false,
                ConfigData.RACES_HORSE_MODEL_DATA(horseNumber),
                false
            )
        )
    }

    /**
     * Draws a checkerboard of the two finish-block items over rows 1 to 4. Position 1 uses columns
     * 1 and 2, position 2 columns 0 and 1, and position 3 only column 0, so calls 1 to 3 slide the
     * line to the left edge; any other value draws nothing.
     */
    private fun startLine(inv: Inventory, pos: Int) {
        val block1 = createItemUtil.create(
            ConfigData.RACES_FINISH_BLOCK_MATERIAL(1)!!, " ", emptyList(),
            false, ConfigData.RACES_FINISH_BLOCK_MODEL_DATA(1), true
        )
        val block2 = createItemUtil.create(
            ConfigData.RACES_FINISH_BLOCK_MATERIAL(2)!!, " ", emptyList(),
            false, ConfigData.RACES_FINISH_BLOCK_MODEL_DATA(2), true
        )
        when (pos) {
            1 -> {
                for (slot in listOf(10, 20, 28, 38)) inv.setItem(slot, block2)
                for (slot in listOf(11, 19, 29, 37)) inv.setItem(slot, block1)
            }
            2 -> {
                for (slot in listOf(9, 19, 27, 37)) inv.setItem(slot, block2)
                for (slot in listOf(10, 18, 28, 36)) inv.setItem(slot, block1)
            }
            3 -> {
                for (slot in listOf(18, 36)) inv.setItem(slot, block2)
                for (slot in listOf(9, 27)) inv.setItem(slot, block1)
            }
        }
    }

    /**
     * Position 1 draws the same checkerboard on columns 7 and 8 (slots 16, 17, 25, 26 and so on);
     * position 2 redraws column 8 only; other values draw nothing.
     */
    private fun finishLine(inv: Inventory, pos: Int) {
        val block1 = createItemUtil.create(
            ConfigData.RACES_FINISH_BLOCK_MATERIAL(1)!!, " ", emptyList(),
            false, ConfigData.RACES_FINISH_BLOCK_MODEL_DATA(1), true
        )
        val block2 = createItemUtil.create(
            ConfigData.RACES_FINISH_BLOCK_MATERIAL(2)!!, " ", emptyList(),
            false, ConfigData.RACES_FINISH_BLOCK_MODEL_DATA(2), true
        )
        when (pos) {
            1 -> {
                for (slot in listOf(16, 26, 34, 44)) inv.setItem(slot, block2)
                for (slot in listOf(17, 25, 35, 43)) inv.setItem(slot, block1)
            }
            2 -> {
                for (slot in listOf(26, 44)) inv.setItem(slot, block2)
                for (slot in listOf(17, 35)) inv.setItem(slot, block1)
            }
        }
    }

    // Countdown before the race; once it reaches zero the horses start moving
    private fun start(player: Player, inv: Inventory) {
        // The task first runs after 10 ticks and then every 20 ticks (one second), so 3, 2 and 1
        // appear at ticks 10, 30 and 50 and the race starts at tick 70.
        TIMER_TIME[player] = 3
        val taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance!!, Runnable {
            // The zero branch restores the configured filler items, starts the race task, then
            // cancels itself through the id stored below, which is already set because the first
            // run comes 10 ticks after scheduling.
            if (TIMER_TIME[player]!! == 0) {
                musicService.TIMER_START_RACES(player)
                for (list in ConfigData.RACES_EMPTY_SLOTS()!!) {
                    val slot = list[0] as Int
                    val text = list[1] as String
                    val modelData = list[2] as Int
                    inv.setItem(
                        slot, createItemUtil.create(
                            text,
                            " ",
                            emptyList(),
                            false,
                            modelData,
                            true
                        )
                    )
                }
                moveHorses(player, inv)
                Bukkit.getScheduler().cancelTask(TIMER_INTERVAL[player]!!)
                TIMER_INTERVAL.remove(player)
                TIMER_TIME.remove(player)
            } else {
                musicService.TIMER_PRE_START(player)
                // Shows the current count in slot 49, the middle of the bottom row, before
                // decrementing it.
                val s = ConfigData.RACES_HEAD_NUMBER(TIMER_TIME[player]!!)
                inv.setItem(
                    49, createItemUtil.create(
                        s!!, " ", emptyList(),
                        false, ConfigData.RACES_HEAD_NUMBER_MODEL_DATA(TIMER_TIME[player]!!), true
                    )
                )
                TIMER_TIME[player] = TIMER_TIME[player]!! - 1
            }
        }, 10L, 20L)
        TIMER_INTERVAL[player] = taskId
    }

    // Race ticks: 1 opens the start line, 2-4 a short start, 5-41 back-and-forth racing,
    // from 42 on the horses run to the finish and the first to arrive decides the result
    private fun moveHorses(player: Player, inv: Inventory) {
        // Every horse starts at column 0 of its row.
        HORSE_POS_1[player] = 9
        HORSE_POS_2[player] = 18
        HORSE_POS_3[player] = 27
        HORSE_POS_4[player] = 36
        // Runs after 10 ticks and then every RACES_SPEED * 20 ticks, so RACES_SPEED is the step
        // length in seconds; 0.5, for example, gives a step every 10 ticks.
        val taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance!!, Runnable {
            // clearData removes this counter, so the next race starts again at tick 1.
            HORSE_INTERVAL[player] = HORSE_INTERVAL.getOrDefault(player, 0) + 1
            val tick: Int = HORSE_INTERVAL.get(player)!!
            musicService.HORSE_MOVE(player)
            if (tick == 1) {
                movePosStart(player, inv)
            } else if (tick < 5) {
                setEmptyField(inv)
                if (numberUtil.getChancePercent(50.0)) HORSE_POS_1[player] = HORSE_POS_1[player]!! + 1
                setMovingHorseByPos(HORSE_POS_1[player]!!, inv, 1)
                if (numberUtil.getChancePercent(50.0)) HORSE_POS_2[player] = HORSE_POS_2[player]!! + 1
                setMovingHorseByPos(HORSE_POS_2[player]!!, inv, 2)
                if (numberUtil.getChancePercent(50.0)) HORSE_POS_3[player] = HORSE_POS_3[player]!! + 1
                setMovingHorseByPos(HORSE_POS_3[player]!!, inv, 3)
                if (numberUtil.getChancePercent(50.0)) HORSE_POS_4[player] = HORSE_POS_4[player]!! + 1
                setMovingHorseByPos(HORSE_POS_4[player]!!, inv, 4)
            } else if (5 <= tick && tick < 42) {
                // Up to tick 39 the whole track is cleared each step; at ticks 40 and 41
                // setEmptyFinish keeps columns 7 and 8 so the finish line started at tick 40 stays
                // visible.
                if (tick < 40) {
                    setEmptyField(inv)
                } else {
                    setEmptyFinish(inv)
                    if (tick == 40) {
                        movePosFinish(player, inv)
                    }
                }
                // The forward step needs an 18% roll and a slot below column 6; only if that fails
                // is a fresh 18% roll taken for a step back above column 0. Away from the edges
                // that is 18% forward, 0.82 × 0.18 ≈ 14.8% back and about 67% staying; horse 2,
                // for example, stays between slots 18 and 24.
                if (numberUtil.getChancePercent(18.0) && HORSE_POS_1[player]!! < 15) HORSE_POS_1[player] = HORSE_POS_1[player]!! + 1
                else if (numberUtil.getChancePercent(18.0) && HORSE_POS_1[player]!! > 9) HORSE_POS_1[player] = HORSE_POS_1[player]!! - 1
                setMovingHorseByPos(HORSE_POS_1[player]!!, inv, 1)
                if (numberUtil.getChancePercent(18.0) && HORSE_POS_2[player]!! < 24) HORSE_POS_2[player] = HORSE_POS_2[player]!! + 1
                else if (numberUtil.getChancePercent(18.0) && HORSE_POS_2[player]!! > 18) HORSE_POS_2[player] = HORSE_POS_2[player]!! - 1
                setMovingHorseByPos(HORSE_POS_2[player]!!, inv, 2)
                if (numberUtil.getChancePercent(18.0) && HORSE_POS_3[player]!! < 33) HORSE_POS_3[player] = HORSE_POS_3[player]!! + 1
                else if (numberUtil.getChancePercent(18.0) && HORSE_POS_3[player]!! > 27) HORSE_POS_3[player] = HORSE_POS_3[player]!! - 1
                setMovingHorseByPos(HORSE_POS_3[player]!!, inv, 3)
                if (numberUtil.getChancePercent(18.0) && HORSE_POS_4[player]!! < 42) HORSE_POS_4[player] = HORSE_POS_4[player]!! + 1
                else if (numberUtil.getChancePercent(18.0) && HORSE_POS_4[player]!! > 36) HORSE_POS_4[player] = HORSE_POS_4[player]!! - 1
                setMovingHorseByPos(HORSE_POS_4[player]!!, inv, 4)
            } else if (tick >= 42) {
                // From tick 42 each horse has a 50% chance to step right while IDS still holds the
                // race. Reaching column 7 (16, 25, 34 or 43) ends it: removeId cancels the task
                // and drops IDS, so later horses in the same tick do not advance, and horse 1,
                // checked first, wins a tie.
                setEmptyFinish(inv)
                if (numberUtil.getChancePercent(50.0) && IDS.containsKey(player)) {
                    HORSE_POS_1[player] = HORSE_POS_1[player]!! + 1
                    if (HORSE_POS_1[player]!! >= 16) {
                        removeId(player)
                        checkWIn(player, inv, 1)
                    }
                }
                setMovingHorseByPos(HORSE_POS_1[player]!!, inv, 1)
                if (numberUtil.getChancePercent(50.0) && IDS.containsKey(player)) {
                    HORSE_POS_2[player] = HORSE_POS_2[player]!! + 1
                    if (HORSE_POS_2[player]!! >= 25) {
                        removeId(player)
                        checkWIn(player, inv, 2)
                    }
                }
                setMovingHorseByPos(HORSE_POS_2[player]!!, inv, 2)
                if (numberUtil.getChancePercent(50.0) && IDS.containsKey(player)) {
                    HORSE_POS_3[player] = HORSE_POS_3[player]!! + 1
                    if (HORSE_POS_3[player]!! >= 34) {
                        removeId(player)
                        checkWIn(player, inv, 3)
                    }
                }
                setMovingHorseByPos(HORSE_POS_3[player]!!, inv, 3)
                if (numberUtil.getChancePercent(50.0) && IDS.containsKey(player)) {
                    HORSE_POS_4[player] = HORSE_POS_4[player]!! + 1
                    if (HORSE_POS_4[player]!! >= 43) {
                        removeId(player)
                        checkWIn(player, inv, 4)
                    }
                }
                setMovingHorseByPos(HORSE_POS_4[player]!!, inv, 4)
            }
        }, 10L, (ConfigData.RACES_SPEED() * 20).toLong())
        // Stored right after scheduling; the first run is 10 ticks later, so IDS is already set
        // when the tick 42 checks read it.
        IDS[player] = taskId
    }

    /**
     * Empties rows 1 to 4 entirely (slots 9 to 44), including the start and finish columns.
     */
    private fun setEmptyField(inv: Inventory) {
        val slots = listOf(
            9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
            32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44
        )
        slots.forEach { slot -> inv.setItem(slot, null) }
    }

    // Clears the track but keeps the finish line columns
    private fun setEmptyFinish(inv: Inventory) {
        // Lists columns 0 to 6 of each row only; columns 7 and 8, such as 16, 17, 25 and 26, keep
        // what finishLine drew.
        val slots = listOf(
            9,
            10,
            11,
            12,
            13,
            14,
            15,
            18,
            19,
            20,
            21,
            22,
            23,
            24,
            27,
            28,
            29,
            30,
            31,
            32,
            33,
            36,
            37,
            38,
            39,
            40,
            41,
            42
        )
        slots.forEach { slot -> inv.setItem(slot, null) }
    }

    /**
     * Schedules four one-shot tasks at 0, 1, 2 and 3 race steps. The shared counter makes them
     * draw startLine positions 1, 2 and 3 in turn, and the fourth removes the counter so
     * movePosFinish can count from 1.
     */
    private fun movePosStart(player: Player, inv: Inventory) {
        for (i in 0..3) {
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
                START_INTERVAL[player] = START_INTERVAL.getOrDefault(player, 0) + 1
                val step: Int? = START_INTERVAL.get(player)
                if (step == null || step != 4) startLine(inv, START_INTERVAL.get(player)!!) else START_INTERVAL.remove(
                    player
                )
            }, (ConfigData.RACES_SPEED() * 20 * i).toLong())
        }
    }

    /**
     * Same pattern with three tasks: steps 1 and 2 draw finishLine positions 1 and 2, and step 3
     * removes the counter. Called at tick 40 with the first delay 0, so the line is drawn before
     * any horse can reach column 7 at tick 42 or later.
     */
    private fun movePosFinish(player: Player, inv: Inventory) {
        for (i in 0..2) {
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
                START_INTERVAL[player] = START_INTERVAL.getOrDefault(player, 0) + 1
                val step: Int? = START_INTERVAL.get(player)
                if (step == null || step != 3) finishLine(inv, START_INTERVAL.get(player)!!) else START_INTERVAL.remove(
                    player
                )
            }, (ConfigData.RACES_SPEED() * 20 * i).toLong())
        }
    }

    private fun checkWIn(player: Player, inv: Inventory, pos: Int) {
        // pos is the number of the horse that reached the finish; the bet wins with
        // RACES_DROP_COEFFICIENT only if it equals the chosen horse, otherwise victoryUtil.lose
        // takes it.
        if (CHOOSEN_HORSE.get(player)!! == pos) {
            victoryUtil.victory(player, PLAYER_BET.get(player)!!, ConfigData.RACES_DROP_COEFFICIENT(), true, false)
        } else {
            victoryUtil.lose(player, PLAYER_BET.get(player)!!)
        }
        // Waits 40 ticks (two seconds) with the final positions shown, then resets the board and
        // the player's state; PLAYER_BET stays set until then, so horse clicks are ignored
        // meanwhile.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
            refreshInventory(inv)
            clearData(player)
        }, 40L)
    }

    private fun clearData(player: Player) {
        // Cancels the race and countdown tasks if present and removes every per-player entry, so
        // the next bet starts from empty state; calling it when nothing is stored changes nothing.
        removeId(player)
        if (TIMER_INTERVAL.containsKey(player)) {
            Bukkit.getScheduler().cancelTask((TIMER_INTERVAL.get(player))!!)
            TIMER_INTERVAL.remove(player)
            TIMER_TIME.remove(player)
        }
        START_INTERVAL.remove(player)
        HORSE_INTERVAL.remove(player)
        CHOOSEN_HORSE.remove(player)
        PLAYER_BET.remove(player)
        HORSE_POS_1.remove(player)
        HORSE_POS_2.remove(player)
        HORSE_POS_3.remove(player)
        HORSE_POS_4.remove(player)
    }

}
