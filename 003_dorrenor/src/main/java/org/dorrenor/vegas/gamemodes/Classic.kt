/*
 * Runs a Classic casino table in which players stake chips and one of them wins the whole pot,
 * with the odds weighted by each stake. Left-clicking a chip onto a bet slot records it in three
 * player-keyed maps. Once two players have bet, a one-second countdown starts. When it ends, start
 * builds a shuffled list weighted by each player's chance and scrolls player heads through slots
 * 10–16 until the head that lands in slot 13 wins. gameOver then pays out, and four seconds later
 * the state is cleared and the inventory redrawn. Scheduler task ids use -1 to mean that no task
 * is running.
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
import org.dorrenor.vegas.nms.IVersion
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.VictoryUtil
import kotlin.math.ceil

class Classic : Listener, IGameMode {

    private val colorUtil = ColorUtil()
    private val multiItems = MultiItems()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val casinoBusiness = CasinoBusiness()
    private val victoryUtil = VictoryUtil()
    private val nms: IVersion = Vegas.multiversionService.versionInstance

    /**
     * Evaluates to "Classic" and is the key passed to every per-game ConfigData lookup and title
     * check.
     */
    private var GAME = javaClass.simpleName
    /**
     * Glass panes in multiItems colour order; each refreshInventory call appends to this list and
     * reload clears it.
     */
    private var COLOR_PANES: MutableList<ItemStack> = mutableListOf()

    /**
     * The one shared table inventory that every player opens; it is built in firstLaunch.
     */
    private var inv: Inventory? = null
    /**
     * True from start until the delayed reset in gameOver; while it is true, no new bets are
     * accepted.
     */
    private var ACTIVE = false
    private var RUN_ID = -1
    private var POS_GLASS = 0
    /**
     * Offset into the weighted list for the head shown in slot 10 of the spinning row.
     */
    private var POS = 0
    private var WAITING_ID = -1
    private var ANIMATION_ID = -1
    /**
     * Seconds left in the countdown; it is reset to 10 whenever the countdown is cancelled or
     * finishes.
     */
    private var TIME = 10
    /**
     * These three maps are filled and emptied together for each player, so PLAYER_SLOT.size is the
     * number of players who have bet.
     */
    private val PLAYER_BET: HashMap<Player, ItemStack> = HashMap()
    private val PLAYER_SLOT: HashMap<Player, Int> = HashMap()
    private val BET_BALANCE: HashMap<Player, Double> = HashMap()


    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        firstLaunch()
    }

    private fun firstLaunch() {
        // Six rows of nine give a 54-slot inventory.
        inv = Bukkit.createInventory(
            null, 6 * 9,
            colorUtil.colorText(ConfigData.GAME_TITLE(GAME))
        )

        // Each config entry is read as [slot, material, model data] and the values are cast by
        // position.
        ConfigData.CLASSIC_EMPTY_SLOTS().forEach { item ->
            inv!!.setItem(
                item[0] as Int,
                createItemUtil.create(
                    item[1] as String, " ", emptyList(), false, item[2] as Int, true
                )
            )
        }

        // The animation reads COLOR_PANES on its first run, so it only finds entries because
        // refreshInventory, called next, fills them in the same tick before the scheduler runs.
        if (ConfigData.CLASSIC_ANIMATION_ENABLE()) changeColorAnimation()
        refreshInventory(inv!!)
    }

    private fun refreshInventory(inv: Inventory?) {
        // color glass animation
        multiItems.getColors().forEach {
            COLOR_PANES.add(createItemUtil.create(
                multiItems.GLASS_PANE(it), " ", emptyList(), false, true
            ))
        }

        // inactive block
        listOf(10, 11, 12, 13, 14, 15, 16).forEach {
            // Slots 10–16 are the row that later shows the spinning heads.
            inv!!.setItem(
                it,
                createItemUtil.create(
                    ConfigData.CLASSIC_INACTIVE_BLOCK_MATERIAL(), " ", emptyList(), false, ConfigData.CLASSIC_INACTIVE_BLOCK_MODEL_DATA(), true
                )
            )
        }

        // place for bet
        ConfigData.PLACE_FOR_BET_SLOTS(GAME).forEach {
            inv!!.setItem(it, customItems.PLACE_FOR_BET(GAME))
        }

        // info lever
        listOf(4, 22).forEach {
            // Slots 4 and 22 hold the info item; before any countdown its title and lore show a
            // time of 10 and an empty chances placeholder.
            inv!!.setItem(
                it,
                createItemUtil.create(
                    ConfigData.CLASSIC_INFO_LEVER_MATERIAL(), ConfigData.CLASSIC_WAITING_TITLE().replace("%time%", "10"),
                    ConfigData.CLASSIC_WAITING_LORE().map { it.replace("%chances%", "").replace("%time%", "10") }, false, ConfigData.CLASSIC_INFO_LEVER_MODEL_DATA(), false
                )
            )
        }
    }

    private fun changeColorAnimation() {
        // Every 4 ticks, four mirrored column groups on the top and third rows take consecutive
        // pane colours offset by POS_GLASS, so the colours appear to move; POS_GLASS cycles
        // through 0 to 12.
        ANIMATION_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            listOf(0, 18, 8, 26).forEach { inv!!.setItem(it, COLOR_PANES[checkPos(0 + POS_GLASS)]) }
            listOf(1, 19, 7, 25).forEach { inv!!.setItem(it, COLOR_PANES[checkPos(1 + POS_GLASS)]) }
            listOf(2, 20, 6, 24).forEach { inv!!.setItem(it, COLOR_PANES[checkPos(2 + POS_GLASS)]) }
            listOf(3, 21, 5, 23).forEach { inv!!.setItem(it, COLOR_PANES[checkPos(3 + POS_GLASS)]) }
            POS_GLASS = if (POS_GLASS == 12) 0 else POS_GLASS + 1
        }, 0L, 4L)
    }

    /**
     * Wraps an index past the end by subtracting the size once; for example, with 16 panes, 17
     * maps to 1.
     */
    private fun checkPos(pos: Int) = if (pos >= COLOR_PANES.size) pos - COLOR_PANES.size else pos

    override fun openInventory(player: Player) {
        player.openInventory(inv!!)
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            val player = e.player as Player
            val inv = e.view.topInventory
            val betItem = PLAYER_BET[player]
        }
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        // Clicks count only when the view title matches this game's configured title.
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
            val player = e.whoClicked as Player
            val inv = e.view.topInventory
            val chip = e.cursor
            val slot = e.rawSlot

            // Check if the table owner has money
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player)) || chip == null) {
                e.isCancelled = true
                return
            }
            // getChipPrice returns -1.0 for items that are not chips, and the bet check below
            // relies on that.
            val chipPrice = chipUtil.getChipPrice(chip)

            if (e.isLeftClick) {
                // Check if item is chip and put it into place for bet
                if (ConfigData.PLACE_FOR_BET_SLOTS(GAME).any { it == slot } && inv.getItem(slot) != null) {
                    val placeForBetItem = inv.getItem(slot)

                    if (placeForBetItem == customItems.PLACE_FOR_BET(GAME) && // is place for bet
                        chipPrice != -1.0 && // is chip
                        ACTIVE.not() && // is game not active
                        PLAYER_BET.containsKey(player).not()) { // player hasn't placed a bet yet
                        // Check if chip value is lower than the minimum to start
                        if (ConfigData.MIN_CHIP_VALUE_TO_START(GAME) > chipPrice) {
                            player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                            e.isCancelled = true
                            return
                        }

                        // Save balance
                        var cloneChip = chip.clone()
                        // A clone is stored so that the recorded bet does not change with the
                        // cursor stack.
                        PLAYER_BET[player] = cloneChip
                        PLAYER_SLOT[player] = slot
                        BET_BALANCE[player] = chipUtil.getChipPrice(chip)

                        // Refresh inventory
                        inventoryUtil.setNewBetMorePlacements(player, inv, chip, slot)

                        // RUN includes check if enought players in game
                        checkIfEnoughtPlayers()

                        e.isCancelled
                    }
                }
            }

            // Withdrawing needs a recorded bet, and only the player's own slot is accepted, and
            // only before the spin has been scheduled.
            val item = PLAYER_BET[player]
            if (e.isRightClick && item != null) {
                // Check if slot is place for bet and the bet is a chip
                if (ConfigData.PLACE_FOR_BET_SLOTS(GAME).any { it == slot } && // is place for bet
                    chipUtil.isChip(item)) { // is chip

                    // check if player wants to take his bet from table
                    if (slot == PLAYER_SLOT[player]!! && // is player bet slot
                        ACTIVE.not() && // is game not active
                        RUN_ID == -1) {
                        // Remove player balance
                        PLAYER_BET.remove(player)
                        PLAYER_SLOT.remove(player)
                        BET_BALANCE.remove(player)

                        // Refresh inventory
                        inventoryUtil.resetBetMorePlacements(player, e, item, GAME, slot)

                        // RUN includes check if enought players in game
                        checkIfEnoughtPlayers()

                        e.isCancelled
                    }
                }
            }
            // Every matched click ends cancelled, so items never move in the normal way; chips are
            // placed and returned only through the inventoryUtil calls.
            e.isCancelled = true // others
        }
    }

    /**
     * Starts the countdown when at least two players have bet and cancels it when fewer remain; in
     * both cases it redraws the info item with the current TIME and odds.
     */
    private fun checkIfEnoughtPlayers() {
        if (PLAYER_SLOT.size >= 2) {
            // The -1 check stops a second bet from scheduling a second countdown.
            if (WAITING_ID == -1) {
                // Runs every 20 ticks (one second); it shows TIME from 10 down to 1, and on the
                // next tick after that it starts the spin and resets itself.
                WAITING_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                    if (TIME > 0) {
                        listOf(4, 22).forEach { slots ->
                            inv!!.setItem(
                                slots,
                                createItemUtil.create(
                                    ConfigData.CLASSIC_INFO_LEVER_MATERIAL(), ConfigData.CLASSIC_WAITING_TITLE().replace("%time%", TIME.toString()),
                                    transformStats(ConfigData.CLASSIC_WAITING_LORE(), TIME), false, ConfigData.CLASSIC_INFO_LEVER_MODEL_DATA(), false
                                )
                            )
                        }
                        TIME--
                    } else {
                        start()
                        Bukkit.getScheduler().cancelTask(WAITING_ID)
                        WAITING_ID = -1
                        TIME = 10
                    }
                }, 0L, 20L)
            }
        } else  {
            // Cancel time
            if (WAITING_ID != -1) {
                Bukkit.getScheduler().cancelTask(WAITING_ID)
                WAITING_ID = -1
                TIME = 10
            }
        }

        listOf(4, 22).forEach { slots ->
            inv!!.setItem(
                slots,
                createItemUtil.create(
                    ConfigData.CLASSIC_INFO_LEVER_MATERIAL(), ConfigData.CLASSIC_WAITING_TITLE().replace("%time%", TIME.toString()),
                    transformStats(ConfigData.CLASSIC_WAITING_LORE(), TIME), false, ConfigData.CLASSIC_INFO_LEVER_MODEL_DATA(), false
                )
            )
        }
    }

    /**
     * Gives each player's percentage share of the pot, rounded to two decimals; for example,
     * stakes of 30 and 70 give 30.0 and 70.0, and 1 against 2 gives 33.33 and 66.67.
     */
    private fun getWinningChance(): Map<Player, Double> {
        val sumOfDouble = BET_BALANCE.values.sum()
        val chanceMap: HashMap<Player, Double> = hashMapOf()
        BET_BALANCE.forEach { (player, value) ->
            chanceMap[player] = String.format("%.2f", (value / sumOfDouble) * 100.0).replace(",", ".").toDouble()
        }
        return chanceMap
    }

    /**
     * A line containing %chances% is replaced by one line for each bettor; every other line only
     * has %time% filled in.
     */
    private fun transformStats(params: List<String>, time: Int): List<String> {
        val newList = mutableListOf<String>()
        params.forEach { param ->
            if (param.contains("%chances%")) {
                getWinningChance().forEach { (player, stat) ->
                    // play a sound to every player in list
                    musicService.TIMER_PRE_START(player)
                    newList.add(
                        ConfigData.CLASSIC_CHANCES_DESCRIPTION_LINE()
                            .replace("%player%", player.name)
                            .replace("%procent%", stat.toString())
                    )
                }
            } else {
                newList.add(param.replace("%time%", time.toString()))
            }
        }
        return newList
    }


    /**
     * Switches the info item to the spinning text and sets ACTIVE, then runs the weighted draw.
     */
    private fun start() {
        listOf(4, 22).forEach {
            inv!!.setItem(
                it,
                createItemUtil.create(
                    ConfigData.CLASSIC_INFO_LEVER_MATERIAL(), ConfigData.CLASSIC_SPINNING_TITLE().replace("%time%", TIME.toString()),
                    transformStats(ConfigData.CLASSIC_SPINNING_LORE(), TIME), false, ConfigData.CLASSIC_INFO_LEVER_MODEL_DATA(), false
                )
            )
        }
        ACTIVE = true

        // Create player heads and the weighted list of their indexes
        val items = mutableListOf<ItemStack>()
        val list = mutableListOf<Int>()

        // each player gets as many entries as his winning chance in percent
        getWinningChance().forEach { (player, chance) ->
            val head = createItemUtil.headOfPlayerOnServer(
                player,
                ConfigData.CLASSIC_ICON_TITLE().replace("%player%", player.name),
                ConfigData.CLASSIC_ICON_LORE().map { line ->
                    line.replace("%procent%", chance.toString())
                }
            )

            // The head is tagged with the player's name so the winner can be read back from the
            // item when the spin ends.
            items.add(nms.setNBTTag(head, "Name", player.name))
            // ceil rounds each share up, so every bettor gets at least one entry; for example,
            // 33.33 gives 34 entries of that head's index.
            val doubleOfNumber = ceil(chance).toInt()
            repeat(doubleOfNumber) {
                list.add(items.size - 1)
            }
        }

        // shuffle list
        list.shuffle()

        // Randomize winner
        RUN_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            // Slots 10–16 show list entries POS to POS+6, so slot 13 shows list[POS + 3].
            for (i in 0..6) inv!!.setItem(10 + i, items[list[POS + i]].clone())

            // The spin stops at POS = size − 9; with 100 entries that is POS 91, so the winner is
            // list[94], the head that the last frame showed in slot 13.
            if (POS >= list.size - 9) { // end position
                POS = 0
                Bukkit.getScheduler().cancelTask(RUN_ID)
                val choosenIndex = list[(list.size - 9) + 3]
                val choosenHehe = items[choosenIndex]
                val winnerName = nms.getNBTValueByTag(choosenHehe, "Name")!!
                // If getPlayer finds nobody by that name, the winner is looked up among the
                // bettors by name; if that also finds nobody, no chips are paid out.
                gameOver(Bukkit.getPlayer(winnerName) ?: PLAYER_BET.keys.find { it.name == winnerName }, winnerName)
            } else POS += 1

            for (entity in inv!!.viewers) {
                musicService.STEP(entity as Player)
            }
        }, 5L, (ConfigData.CLASSIC_SPEED() * 20).toLong())
    }

    /**
     * Shows the winner's name on the info item and, when a Player is known, sends every other
     * bettor's stake through victoryUtil.lose and passes all stakes, the winner's included, to
     * victoryUtil.victoryChips.
     */
    private fun gameOver(player: Player?, name: String) {
        listOf(4, 22).forEach {
            inv!!.setItem(
                it,
                createItemUtil.create(
                    ConfigData.CLASSIC_INFO_LEVER_MATERIAL(), ConfigData.CLASSIC_GAME_OVER_TITLE().replace("%time%", TIME.toString()),
                    ConfigData.CLASSIC_GAME_OVER_LORE().map { it.replace("%player%", name) }, false, ConfigData.CLASSIC_INFO_LEVER_MODEL_DATA(), false
                )
            )
        }

        // declare winner
        if (player != null) {
            val allCoins = mutableListOf<ItemStack>()
            PLAYER_BET.forEach { (playerBet, bet) ->
                allCoins.add(bet)
                if (player.uniqueId != playerBet.uniqueId) {
                    victoryUtil.lose(playerBet, bet)
                }
            }
            victoryUtil.victoryChips(player, PLAYER_BET[player]!!, allCoins, true, false)
        }

        // after 4 seconds reset table
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            // The delayed reset clears every round's state in one tick so a new round starts
            // empty.
            ACTIVE = false
            RUN_ID = -1
            PLAYER_BET.clear()
            PLAYER_SLOT.clear()
            BET_BALANCE.clear()
            POS = 0
            WAITING_ID = -1
            TIME = 10

            // refresh inv
            refreshInventory(inv!!)
        },80L)
    }

    /**
     * Cancels whichever of the animation, countdown and spin tasks are running, resets all state
     * and pane colours, and then rebuilds the inventory through firstLaunch.
     */
    fun reload() {
        for (id in listOf(ANIMATION_ID, WAITING_ID, RUN_ID)) {
            if (id != -1) Bukkit.getScheduler().cancelTask(id)
        }
        ANIMATION_ID = -1
        WAITING_ID = -1
        RUN_ID = -1
        ACTIVE = false
        TIME = 10
        POS = 0
        POS_GLASS = 0
        PLAYER_BET.clear()
        PLAYER_SLOT.clear()
        BET_BALANCE.clear()
        COLOR_PANES.clear()
        firstLaunch()
    }
}
