/*
 * Runs a horse-race betting game in a 54-slot chest view, with one race per player. All progress
 * lives in player-keyed maps and scheduler task ids. A left click places a chip bet, which makes
 * the four lane-start horses pickable. Clicking a horse records its lane and activates the levers,
 * and a lever click stores the bet and starts a three-step countdown task. The countdown then
 * starts a repeating race task that moves four horse items along rows 1 to 4 in phases; the first
 * horse to reach column 7 triggers checkWIn, which pays or takes the bet and resets the view 40
 * ticks later. clearData (on close or after a result) and reload cancel the tasks and empty the
 * maps.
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
import org.bukkit.scheduler.BukkitScheduler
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

class Races : Listener, IGameMode {
    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val casinoBusiness = CasinoBusiness()
    private val victoryUtil = VictoryUtil()
    private val invHandler = Vegas.multiversionService.invHandler
    /**
     * The simple class name, "Races", is the key this class passes to ConfigData, customItems and
     * inventoryUtil for all game-specific settings.
     */
    private var GAME = Races::class.java.simpleName

    /**
     * Holds the race task id per player. Its presence also marks a race whose winner is not yet
     * decided, which the sprint phase and the close refund both test.
     */
    private val IDS = HashMap<Player, Int>()
    /**
     * Holds the stake taken from the bet slot when the lever is pulled. While it is present, horse
     * clicks are ignored.
     */
    private val PLAYER_BET = HashMap<Player, ItemStack>()
    /**
     * Holds the countdown task id. TIMER_TIME holds the countdown value, going 3, 2, 1, 0.
     */
    private val TIMER_INTERVAL = HashMap<Player, Int>()
    private val TIMER_TIME = HashMap<Player, Int>()
    /**
     * Frame counter shared by the start-line and finish-line animations. It must be absent when
     * either animation begins so its frames count from 1.
     */
    private val START_INTERVAL = HashMap<Player, Int>()
    /**
     * Counts race ticks from 1, and its value picks the phase in moveHorses.
     */
    private val HORSE_INTERVAL = HashMap<Player, Int>()
    /**
     * Lane 1 to 4 of the picked horse, taken from the clicked slot divided by 9.
     */
    private val CHOOSEN_HORSE = HashMap<Player, Int>()

    /**
     * Current slot of each horse. Lane n spans slots 9n to 9n+8, so horse 1 moves within 9..17.
     */
    private val HORSE_POS_1 = HashMap<Player, Int>()
    private val HORSE_POS_2 = HashMap<Player, Int>()
    private val HORSE_POS_3 = HashMap<Player, Int>()
    private val HORSE_POS_4 = HashMap<Player, Int>()

    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        // reload runs after registration, so every map starts empty and no task id is held.
        reload()
    }

    /**
     * Cancels only the race repeating task. Dropping the id is also what stops later lanes from
     * moving in the same sprint tick.
     */
    private fun removeId(player: Player) {
        if (IDS.containsKey(player)) {
            val scheduler = Bukkit.getScheduler()
            scheduler.cancelTask(IDS[player]!!)
            IDS.remove(player)
        }
    }

    override fun openInventory(player: Player) {
        // 54 slots make 6 rows of 9. Rows 1 to 4 are the lanes and slot 49 shows the countdown.
        val inventory = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))

        refreshInventory(inventory)

        player.openInventory(inventory)
    }

    /**
     * Restores the starting layout: configured filler slots, inactive levers, the bet placeholder,
     * cleared lanes and horses at their lane starts. Each filler entry is read as [slot, material,
     * model data], and an entry of another shape throws ClassCastException.
     */
    private fun refreshInventory(inv: Inventory) {
        for (`object` in ConfigData.RACES_EMPTY_SLOTS()) {
            val arr = `object` as List<Object>
            val slot = arr[0] as Int
            val material = arr[1] as String
            val customModelData = arr[2] as Int
            inv.setItem(slot, createItemUtil.create(material, " ", listOf(), false, customModelData, true))
        }
        for (slot in ConfigData.LEVER_SLOTS(GAME)) {
            inv.setItem(slot, customItems.LEVER_INACTIVE(GAME))
        }

        val slot = ConfigData.PLACE_FOR_BET_SLOT(GAME)
        inv.setItem(slot, customItems.PLACE_FOR_BET(GAME))

        // The field must be cleared before the horses are drawn, because setEmptyField also
        // empties slots 9, 18, 27 and 36.
        setEmptyField(inv)
        setHorses(inv)
    }

    private fun setHorses(inv: Inventory) {
        // `1..5 - 1` parses as 1..4, since subtraction binds tighter than `..`, so 9 * i gives
        // slots 9, 18, 27 and 36.
        for (i in 1..5 - 1) {
            inv.setItem(9 * i, createItemUtil.create(
                    ConfigData.RACES_HORSE_MATERIAL(i),
                    ConfigData.RACES_HORSE_NAME(i),
                    ConfigData.RACES_HORSE_LORE(i),
                    false,
                    ConfigData.RACES_HORSE_MODEL_DATA(i),
                    false
            ))
        }
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        if (!inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)) return

        val player = e.player as Player
        val inv = invHandler.getTopInventory(e)

        // The chip comes back only while neither the race task nor the countdown exists, that is,
        // before the lever is pulled. After the pull the stake sits in PLAYER_BET and the bet slot
        // holds the placeholder again.
        if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && !IDS.containsKey(player) && !TIMER_INTERVAL.containsKey(player)) {
            if (inv != null && chipUtil.isChip(inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)) {
                inventoryUtil.getItemToInventory(player, inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))!!)
            }
        }

        // This runs on every close that passes the check, so closing during the countdown or race
        // cancels both tasks and drops the stored bet and horse positions.
        clearData(player)
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (!inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) return

        val player = e.whoClicked as Player
        val inv = invHandler.getTopInventory(e)

        // The cursor is the item held on the mouse, which is the chip being dropped onto the bet
        // slot.
        val item = e.cursor
        val slot = e.rawSlot

        // This check comes before every branch, so a failed owner check blocks bets, horse picks,
        // refunds and lever pulls alike.
        if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
            e.isCancelled = true
            return
        }

        if (e.isLeftClick) {

            if (inventoryUtil.isPlaceNewBet(player, inv, slot, item, GAME)) {
                inventoryUtil.setNewBet(player, inv, item!!, GAME)
                // After a bet, the levers show the choose-horse item and all four horses take the
                // active name that the horse-pick test below compares against.
                changeLevelToPickHorse(inv)
                changeHorseToPickHorse(inv)
                e.isCancelled
            }
        }

        // The bet slot is read once and reused for the refund and the lever checks below
        val targetItem = inv.getItem(ConfigData.PLACE_FOR_BET_SLOT(GAME))

        if (e.isRightClick && targetItem != null) {

            if (inventoryUtil.isRefundNewBet(player, inv, slot, GAME)) {
                inventoryUtil.resetBet(player, e, targetItem, GAME)
                // The refund restores the starting layout, so the horses lose the active name and
                // the levers go inactive until a new bet.
                refreshInventory(inv)
                e.isCancelled
            }
        }

        // A horse is pickable only at a lane-start slot, only while it carries the active name
        // (set after a bet) and only before the lever has stored a bet. For example, clicking slot
        // 27 stores lane 27 / 9 = 3.
        if (listOf(9, 18, 27, 36).any { it == slot && inv.getItem(it) != null && inv.getItem(it)!!.itemMeta?.displayName == colorUtil.colorText(ConfigData.RACES_HORSE_ACTIVE()) } && !PLAYER_BET.containsKey(player)) {
            // Re-applying the active name to all four horses first lets the player change the
            // pick. The old choice reverts, and the new one gets the selected name, which no
            // longer matches, so clicking it again does nothing.
            changeHorseToPickHorse(inv)
            activatedHorse(slot, inv)
            CHOOSEN_HORSE[player] = slot / 9

            for (i in ConfigData.LEVER_SLOTS(GAME)) {
                inv.setItem(i, customItems.LEVER_ACTIVE(GAME))
            }

            musicService.HIT(player)
        }

        if (targetItem != null) {

            // A lever click counts only once a horse is picked and while the levers show the
            // active item. Starting the race swaps them for the rolling item, so a second pull
            // during the race does nothing.
            if (ConfigData.LEVER_SLOTS(GAME).any { it == slot } && CHOOSEN_HORSE.containsKey(player)) {

                if (inv.contains(customItems.LEVER_ACTIVE(GAME))) {
                    PLAYER_BET[player] = targetItem

                    // Clearing the shared frame counter makes the start-line animation count 1, 2,
                    // 3 from the race's first tick.
                    START_INTERVAL.remove(player)

                    inv.setItem(ConfigData.PLACE_FOR_BET_SLOT(GAME), customItems.PLACE_FOR_BET(GAME))

                    for (i in ConfigData.LEVER_SLOTS(GAME)) {
                        inv.setItem(i, customItems.LEVER_ROLLING(GAME))
                    }

                    musicService.ACTIVATE(player)
                    // The horses are redrawn with their plain names and no lore at the lane
                    // starts, and the first start-line frame shows during the countdown.
                    setMovingHorse(inv)
                    startLine(inv, 1)
                    start(player, inv)
                    e.isCancelled = true
                }
            }

        }

        // Every click that gets this far is cancelled, so the click itself never moves an item in
        // this view.
        e.isCancelled = true
    }

    private fun changeLevelToPickHorse(inv: Inventory) {
        for (i in ConfigData.LEVER_SLOTS(GAME)) {
            inv.setItem(i, customItems.LEVER_CHOOSE_HORSE(GAME))
        }
    }

    private fun changeHorseToPickHorse(inv: Inventory) {
        for (i in 1..5 - 1) {
            inv.setItem(9 * i, createItemUtil.create(
                    ConfigData.RACES_HORSE_MATERIAL(i),
                    ConfigData.RACES_HORSE_ACTIVE(),
                    ConfigData.RACES_HORSE_LORE(i),
                    false,
                    ConfigData.RACES_HORSE_MODEL_DATA(i),
                    false
            ))
        }
    }

    /**
     * slot / 9 turns a lane-start slot into the lane index for the config lookups; for example,
     * slot 36 gives lane 4.
     */
    private fun activatedHorse(slot: Int, inv: Inventory) {
        inv.setItem(slot, createItemUtil.create(
                ConfigData.RACES_HORSE_MATERIAL(slot / 9),
                ConfigData.RACES_HORSE_SELECTED(),
                ConfigData.RACES_HORSE_LORE(slot / 9),
                true,
                ConfigData.RACES_HORSE_MODEL_DATA(slot / 9),
                false
        ))
    }

    private fun setMovingHorse(inv: Inventory) {
        for (i in 1..5 - 1) {
            setMovingHorseByPos(9 * i, inv, i)
        }
    }

    /**
     * slot can be anywhere along the lane, while pos stays the lane number, so each horse keeps
     * its own material and model data wherever it is drawn.
     */
    private fun setMovingHorseByPos(slot: Int, inv: Inventory, pos: Int) {
        inv.setItem(slot, createItemUtil.create(
                ConfigData.RACES_HORSE_MATERIAL(pos),
                ConfigData.RACES_HORSE_NAME(pos),
                listOf(),
                false,
                ConfigData.RACES_HORSE_MODEL_DATA(pos),
                false
        ))
    }

    /**
     * Frame 1 paints a checkered line over columns 1 and 2 of rows 1 to 4, frame 2 shifts it to
     * columns 0 and 1, and frame 3 covers only column 0. Any other pos draws nothing.
     */
    private fun startLine(inv: Inventory, pos: Int) {
        val dirt: ItemStack = createItemUtil.create(
                ConfigData.RACES_FINISH_BLOCK_MATERIAL(1),
                " ",
                listOf(),
                false,
                ConfigData.RACES_FINISH_BLOCK_MODEL_DATA(1),
                true
        )
        val squawker: ItemStack = createItemUtil.create(
                ConfigData.RACES_FINISH_BLOCK_MATERIAL(2),
                " ",
                listOf(),
                false,
                ConfigData.RACES_FINISH_BLOCK_MODEL_DATA(2),
                true
        )

        when (pos) {
            1 -> {
                for (i in listOf(10, 20, 28, 38)) inv.setItem(i, squawker)

                for (i in listOf(11, 19, 29, 37)) inv.setItem(i, dirt)
            }
            2 -> {
                for (i in listOf(9, 19, 27, 37)) inv.setItem(i, squawker)

                for (i in listOf(10, 18, 28, 36)) inv.setItem(i, dirt)
            }
            3 -> {
                for (i in listOf(18, 36)) inv.setItem(i, squawker)

                for (i in listOf(9, 27)) inv.setItem(i, dirt)
            }
        }
    }

    /**
     * Frame 1 paints columns 7 and 8 of rows 1 to 4, and frame 2 repaints only column 8 with the
     * pattern swapped. Any other pos draws nothing.
     */
    private fun finishLine(inv: Inventory, pos: Int) {
        val dirt: ItemStack = createItemUtil.create(
                ConfigData.RACES_FINISH_BLOCK_MATERIAL(1),
                " ",
                listOf(),
                false,
                ConfigData.RACES_FINISH_BLOCK_MODEL_DATA(1),
                true
        )
        val squawker: ItemStack = createItemUtil.create(
                ConfigData.RACES_FINISH_BLOCK_MATERIAL(2),
                " ",
                listOf(),
                false,
                ConfigData.RACES_FINISH_BLOCK_MODEL_DATA(2),
                true
        )

        when (pos) {
            1 -> {
                for (i in listOf(16, 26, 34, 44)) inv.setItem(i, squawker)

                for (i in listOf(17, 25, 35, 43)) inv.setItem(i, dirt)
            }
            2 -> {
                for (i in listOf(26, 44)) inv.setItem(i, squawker)

                for (i in listOf(17, 35)) inv.setItem(i, dirt)
            }
        }
    }

    /**
     * The first run comes 10 ticks after the pull and then one every 20 ticks. So head 3 shows in
     * slot 49 at tick 10, 2 at tick 30 and 1 at tick 50, and the race starts at tick 70.
     */
    private fun start(player: Player, inv: Inventory) {
        TIMER_TIME[player] = 3

        // Countdown shown in slot 49 before the race starts
        val id = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {

            if (TIMER_TIME[player]!! == 0) {
                musicService.TIMER_START_RACES(player)

                for (`object` in ConfigData.RACES_EMPTY_SLOTS()) {
                    val arr = `object` as List<Object>
                    val slot = arr[0] as Int
                    val material = arr[1] as String
                    val customModelData = arr[2] as Int

                    inv.setItem(slot, createItemUtil.create(material, " ", listOf(), false, customModelData, true))
                }

                moveHorses(player, inv)

                val scheduler = Bukkit.getScheduler()
                // The countdown task cancels itself from inside its own run, once moveHorses has
                // already scheduled the race task.
                scheduler.cancelTask(TIMER_INTERVAL[player]!!)
                TIMER_INTERVAL.remove(player)

                TIMER_TIME.remove(player)

            } else {
                musicService.TIMER_PRE_START(player)

                val material = ConfigData.RACES_HEAD_NUMBER(TIMER_TIME[player]!!)

                inv.setItem(49, createItemUtil.create(
                        material,
                        " ",
                        listOf(),
                        false,
                        ConfigData.RACES_HEAD_NUMBER_MODEL_DATA(TIMER_TIME[player]!!),
                        true
                ))

                TIMER_TIME[player] = TIMER_TIME[player]!! - 1
            }
        }, 10L, 20L)
        // The id is stored right after scheduling. The first run is 10 ticks later, so the value
        // is in the map before the run reads it back to cancel.
        TIMER_INTERVAL[player] = id
    }

    /**
     * Each horse starts at its lane's column 0.
     */
    private fun moveHorses(player: Player, inv: Inventory) {
        HORSE_POS_1[player] = 9
        HORSE_POS_2[player] = 18
        HORSE_POS_3[player] = 27
        HORSE_POS_4[player] = 36

        // The period is RACES_SPEED * 20 ticks; for example, a speed of 1 gives a race tick every
        // 20 ticks. Tick 1 starts the start-line animation, ticks 2 to 4 advance the horses, ticks
        // 5 to 41 make them drift, tick 40 starts the finish animation, and from tick 42 the
        // sprint runs until a horse crosses.
        val id = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {

            HORSE_INTERVAL[player] = HORSE_INTERVAL.getOrDefault(player, 0) + 1

            val interval = HORSE_INTERVAL[player]

            musicService.HORSE_MOVE(player)

            if (interval == 1) {
                // Only the start-line frames are scheduled on this tick, and no horse moves.
                movePosStart(player, inv)

            } else if (interval!! < 5) {
                // Each horse advances with a 50% chance per tick, at most three steps over ticks 2
                // to 4, so horse 1 is somewhere in 9..12 by tick 4.
                setEmptyField(inv)

                if (numberUtil.getChancePercent(50.0)) HORSE_POS_1[player] = HORSE_POS_1[player]!! + 1
                setMovingHorseByPos(HORSE_POS_1[player]!!, inv, 1)

                if (numberUtil.getChancePercent(50.0)) HORSE_POS_2[player] = HORSE_POS_2[player]!! + 1
                setMovingHorseByPos(HORSE_POS_2[player]!!, inv, 2)

                if (numberUtil.getChancePercent(50.0)) HORSE_POS_3[player] = HORSE_POS_3[player]!! + 1
                setMovingHorseByPos(HORSE_POS_3[player]!!, inv, 3)

                if (numberUtil.getChancePercent(50.0)) HORSE_POS_4[player] = HORSE_POS_4[player]!! + 1
                setMovingHorseByPos(HORSE_POS_4[player]!!, inv, 4)

            } else if (interval in 5..41) {
                // Mid-race: horses drift forward or back within their lane
                if (interval < 40) {
                    // Up to tick 39 the whole field is wiped. At ticks 40 and 41 only columns 0 to
                    // 6 are wiped, so the finish line in columns 7 and 8 stays visible.
                    setEmptyField(inv)
                } else {
                    setEmptyFinish(inv)

                    // Only tick 40 starts the finish animation, so it runs once per race.
                    if (interval == 40) movePosFinish(player, inv)
                }

                // An 18% roll moves the horse forward while it is short of column 6 (slot 15 for
                // horse 1). Failing that, a fresh 18% roll moves it back while it is past the lane
                // start. Mid-lane, a step back therefore has a 0.82 × 0.18 ≈ 14.8% chance, and at
                // the cap an 18% chance. The caps 15, 24, 33 and 42 keep every horse out of column
                // 7 until the sprint.
                if (numberUtil.getChancePercent(18.0) && HORSE_POS_1[player]!! < 15) {
                    HORSE_POS_1[player] = HORSE_POS_1[player]!! + 1
                } else if (numberUtil.getChancePercent(18.0) && HORSE_POS_1[player]!! > 9) {
                    HORSE_POS_1[player] = HORSE_POS_1[player]!! - 1
                }
                setMovingHorseByPos(HORSE_POS_1[player]!!, inv, 1)


                if (numberUtil.getChancePercent(18.0) && HORSE_POS_2[player]!! < 24) {
                    HORSE_POS_2[player] = HORSE_POS_2[player]!! + 1
                } else if (numberUtil.getChancePercent(18.0) && HORSE_POS_2[player]!! > 18) {
                    HORSE_POS_2[player] = HORSE_POS_2[player]!! - 1
                }
                setMovingHorseByPos(HORSE_POS_2[player]!!, inv, 2)


                if (numberUtil.getChancePercent(18.0) && HORSE_POS_3[player]!! < 33) {
                    HORSE_POS_3[player] = HORSE_POS_3[player]!! + 1
                } else if (numberUtil.getChancePercent(18.0) && HORSE_POS_3[player]!! > 27) {
                    HORSE_POS_3[player] = HORSE_POS_3[player]!! - 1
                }
                setMovingHorseByPos(HORSE_POS_3[player]!!, inv, 3)


                if (numberUtil.getChancePercent(18.0) && HORSE_POS_4[player]!! < 42) {
                    HORSE_POS_4[player] = HORSE_POS_4[player]!! + 1
                } else if (numberUtil.getChancePercent(18.0) && HORSE_POS_4[player]!! > 36) {
                    HORSE_POS_4[player] = HORSE_POS_4[player]!! - 1
                }
                setMovingHorseByPos(HORSE_POS_4[player]!!, inv, 4)

            } else if (interval >= 42) {
                // Final sprint: the first horse to cross the finish decides the outcome
                setEmptyFinish(inv)

                // Each horse steps forward with a 50% chance, and reaching column 7 (16, 25, 34 or
                // 43) decides the race. Lanes are tested in order and each test needs the IDS
                // entry, so once one horse crosses, later lanes stop moving that tick and a shared
                // finish goes to the lower lane. A horse at slot 15 needs one step.
                if (numberUtil.getChancePercent(50.0) && IDS.containsKey(player)) {
                    HORSE_POS_1[player] = HORSE_POS_1[player]!! + 1
                    if (HORSE_POS_1[player]!! >= 16) {
                        // Dropping the id first stops this repeating task, so checkWIn runs only
                        // once per race.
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
        // The first run comes 10 ticks after scheduling, so the id is stored before any sprint
        // test reads IDS.
        IDS[player] = id

    }

    /**
     * Wipes slots 9 to 44, which is all of rows 1 to 4, including the horses and any start or
     * finish line.
     */
    private fun setEmptyField(inv: Inventory) {
        for (i in listOf(
                9, 10, 11, 12, 13, 14, 15, 16, 17,
                18, 19, 20, 21, 22, 23, 24, 25, 26,
                27, 28, 29, 30, 31, 32, 33, 34, 35,
                36, 37, 38, 39, 40, 41, 42, 43, 44
        )) {
            inv.setItem(i, null)
        }
    }

    /**
     * Wipes columns 0 to 6 of rows 1 to 4 and leaves columns 7 and 8, where the finish line and a
     * crossed horse are drawn.
     */
    private fun setEmptyFinish(inv: Inventory) {
        for (i in listOf(
                9, 10, 11, 12, 13, 14, 15,
                18, 19, 20, 21, 22, 23, 24,
                27, 28, 29, 30, 31, 32, 33,
                36, 37, 38, 39, 40, 41, 42
        )) {
            inv.setItem(i, null)
        }
    }

    private fun movePosStart(player: Player, inv: Inventory) {
        // `0..4 - 1` is 0..3, giving four one-shot tasks at 0, s, 2s and 3s ticks, where s =
        // RACES_SPEED * 20.
        for (i in 0..4 - 1) {

            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {

                // The counter reaches 1, 2 and 3 on the first three tasks, which draw the
                // start-line frames.
                START_INTERVAL[player] = START_INTERVAL.getOrDefault(player, 0) + 1
                val interval = START_INTERVAL[player]

                if (interval == null || interval != 4) {
                    startLine(inv, START_INTERVAL[player]!!)
                } else {
                    // The fourth task removes the counter, so movePosFinish at race tick 40 counts
                    // from 1 again.
                    START_INTERVAL.remove(player)
                }
            }, (ConfigData.RACES_SPEED() * 20 * i).toLong())
        }
    }

    private fun movePosFinish(player: Player, inv: Inventory) {
        // `0..3 - 1` is 0..2, so three tasks run. Counter values 1 and 2 draw finish frames, and 3
        // removes the counter.
        for (i in 0..3 - 1) {

            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {

                START_INTERVAL[player] = START_INTERVAL.getOrDefault(player, 0) + 1
                val interval = START_INTERVAL[player]

                if (interval == null || interval != 3) {
                    finishLine(inv, START_INTERVAL[player]!!)
                } else {
                    START_INTERVAL.remove(player)
                }

            }, (ConfigData.RACES_SPEED() * 20 * i).toLong())
        }
    }

    /**
     * pos is the lane of the horse that crossed. It is compared with the lane stored when the
     * horse was picked, and a match pays with RACES_DROP_COEFFICIENT.
     */
    private fun checkWIn(player: Player, inv: Inventory, pos: Int) {
        if (CHOOSEN_HORSE[player]!! == pos) {
            victoryUtil.victory(player,
                    PLAYER_BET[player]!!,
                    ConfigData.RACES_DROP_COEFFICIENT(),
                    true,
                    true
            )
        } else {
            victoryUtil.lose(player, PLAYER_BET[player]!!)
        }

        // After 40 ticks the layout and all state are reset, so the player can bet again without
        // reopening the view.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {
            refreshInventory(inv)
            clearData(player)
        }, 40L)
    }

    /**
     * Cancels the race and countdown tasks and removes every per-player entry. The one-shot frame
     * tasks from movePosStart and movePosFinish have no stored id and are not cancelled here.
     */
    private fun clearData(player: Player) {
        removeId(player)

        if (TIMER_INTERVAL.containsKey(player)) {
            val scheduler: BukkitScheduler = Bukkit.getScheduler()
            scheduler.cancelTask(TIMER_INTERVAL[player]!!)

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

    /**
     * Cancels each stored race and countdown task id other than -1 and empties all maps for all
     * players.
     */
    fun reload() {
        for (i in IDS.values) {
            if (i != -1) Bukkit.getScheduler().cancelTask(i)
        }
        IDS.clear()
        PLAYER_BET.clear()

        for (i in TIMER_INTERVAL.values) {
            if (i != -1) Bukkit.getScheduler().cancelTask(i)
        }
        TIMER_INTERVAL.clear()
        TIMER_TIME.clear()
        START_INTERVAL.clear()
        HORSE_INTERVAL.clear()
        CHOOSEN_HORSE.clear()
        HORSE_POS_1.clear()
        HORSE_POS_2.clear()
        HORSE_POS_3.clear()
        HORSE_POS_4.clear()
    }
}
