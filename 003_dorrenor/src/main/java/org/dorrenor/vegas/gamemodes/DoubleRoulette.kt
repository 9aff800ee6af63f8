/*
 * Runs one shared red, black and green roulette inside a 54-slot chest menu. Players drop chips on
 * one of three bet slots, and the first bet starts a countdown. Then a strip of 100 random colors
 * scrolls across slots 19 to 25, slowing down, and the color that stops in the middle slot decides
 * the payouts. Every viewer shares one SessionDoubleRoulette, so each bet or timer tick redraws
 * the color blocks and the lever in every player's own inventory. Phases always run in the order
 * start, startRolling, stopRolling and restart, all on the main thread through the Bukkit
 * scheduler.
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
import org.dorrenor.vegas.gamemodes.utils.SessionDoubleRoulette
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

class DoubleRoulette : Listener, IGameMode {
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
     * Holds the class's simple name, "DoubleRoulette", which is used as the key for the per-game
     * config lookups and the menu title.
     */
    private val GAME = this::class.java.simpleName

    /**
     * The order matters, because the lever lore and reload read colors[0], colors[1] and colors[2]
     * as black, red and green.
     */
    private val colors = listOf("black", "red", "green")

    /**
     * These are built in reload, which init calls, so setColorRollingButton can dereference them
     * with !! afterwards.
     */
    private var rollingBlackButton: ItemStack? = null
    private var rollingRedButton: ItemStack? = null
    private var rollingGreenButton: ItemStack? = null

    /**
     * Holds the countdown seconds left, shown through %time% in the lever text; start resets it to
     * waitTime.
     */
    private var time: Int = 0
    private val waitTime = ConfigData.DOUBLE_TIME_FOR_START()

    /**
     * Holds the 100 colors drawn by startRolling; setRolling reads it by index and restart empties
     * it.
     */
    private val rollingLine = ArrayList<String>()

    private val session = SessionDoubleRoulette()

    /**
     * Registering the listener before reload means the rolling items exist and the session is
     * reset before any player can open the menu.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        reload()
    }

    override fun openInventory(player: Player) {
        // A player already in the session reopens the same Inventory object, so their bets and the
        // spin stay visible.
        if (session.getSessionPlayer(player) != null) {
            val sessionPlayer = session.getSessionPlayer(player)
            val inv = sessionPlayer!!.inv
            player.openInventory(inv)
        } else {
            // создание инвентаря для игрока
            val inventory = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
            // добавление игрока в сессию и инвентарь
            session.addPlayer(player, inventory)
            // отрисовка пустых слотов
            for (list in ConfigData.DOUBLE_EMPTY_SLOTS()) {
                // Each config entry is read positionally as an Int slot, a String and an Int for
                // create; an entry of another shape throws ClassCastException here.
                inventory.setItem(
                    list[0] as Int,
                    createItemUtil.create(
                        list[1] as String,
                        " ",
                        emptyList(),
                        enchant = false,
                        list[2] as Int,
                        hideAttributes = true
                    )
                )
            }
            // setColorBlock needs the player already in the session, because it dereferences
            // getSessionPlayer(player)!!, which is why addPlayer runs first.
            for (color in colors) {
                val slot = ConfigData.DOUBLE_PLACE_FOR_BET_SLOT(color)
                inventory.setItem(slot, customItems.PLACE_FOR_BET(GAME))
                setColorBlock(player, inventory, color)
            }
            // Picks the lever state: rolling while a spin is active, active while a scheduled task
            // is pending, and inactive otherwise.
            if (!session.isSessionActive)
                if (session.waitID == -1) setLeverInActive(inventory)
                else setLeverActive(inventory)
            else setLeverRolling(inventory)
            val history = session.lastHistoryElements
            val size = history.size
            // The first history entry lands in slot 25 and each later one sits one slot further
            // left; for example, three entries fill slots 25, 24 and 23.
            for (i in 0..<size)
                setColorRollingButton(inventory, 25 - i, history[i])
            player.openInventory(inventory)
        }
    }

    /**
     * Any color other than "black" or "red" gets the green item.
     */
    private fun setColorRollingButton(inv: Inventory?, slot: Int, color: String) {
        val stack = when (color) {
            "black" -> rollingBlackButton
            "red" -> rollingRedButton
            else -> rollingGreenButton
        }
        inv!!.setItem(slot, stack!!)
    }

    /**
     * Redraws one color's block, with lore placeholders filled from the whole session rather than
     * from this player alone.
     */
    private fun setColorBlock(player: Player, inv: Inventory?, color: String) {
        val coefficient = numberUtil.getNumberWithoutPoint(ConfigData.DOUBLE_BLOCK_COEFFICIENT(color))
        // Despite the name, this includes the viewing player whenever they have a bet on this
        // color, so %players% and %bank% cover every bettor.
        val otherPlayers = session.players.values.filter { it.getBet(color) != null }
        val lore = ConfigData.DOUBLE_BLOCK_LORE(color).map { line ->
            val playerBet = session.getSessionPlayer(player)!!.getBet(color)
            line.replace("%coefficient%", coefficient)
                .replace("%players%", otherPlayers.size.toString())
                .replace("%bank%", numberUtil.getNumberWithoutPoint(otherPlayers.sumOf { it.getBet(color)!!.chipPrice }))
                .replace("%bet%", numberUtil.getNumberWithoutPoint(playerBet?.chipPrice ?: 0.0))
                .replace("%players list%",
                    otherPlayers.joinToString("\r\n") { player ->
                        ConfigData.DOUBLE_PLAYERS_LIST_FORMAT()
                            .replace("%player%", player.player.name)
                            .replace(
                                "%bet%",
                                numberUtil.getNumberWithoutPoint(player.getBet(color)!!.chipPrice)
                            )
                    })
        }
        inventoryUtil.setItemPos(
            inv!!,
            ConfigData.DOUBLE_BLOCK_SLOT(color),
            createItemUtil.create(
                ConfigData.DOUBLE_BLOCK_MATERIAL(color),
                ConfigData.DOUBLE_BLOCK_NAME(color).replace("%coefficient%", coefficient),
                lore,
                false,
                ConfigData.DOUBLE_BLOCK_MODEL_DATA(color),
                hideAttributes = false
            )
        )
    }

    /**
     * The inactive lever is shown between rounds and shows the bank and the per-color history
     * counts.
     */
    private fun setLeverInActive(inv: Inventory?) {
        val slot = ConfigData.DOUBLE_LEVER_SLOT()
        val material = ConfigData.LEVER_INACTIVE_MATERIAL(GAME)
        val name = ConfigData.DOUBLE_LEVER_INACTIVE_NAME()
            .replace("%time%", time.toString())
            .replace("%bank%", numberUtil.getNumberWithoutPoint(session.bank))
        val lore = ConfigData.DOUBLE_LEVER_INACTIVE_LORE().map {
            it.replace("%time%", time.toString())
                .replace("%bank%", numberUtil.getNumberWithoutPoint(session.bank))
                .replace("%black%", session.getHowManyColorsInTheList(colors[0]).toString())
                .replace("%red%", session.getHowManyColorsInTheList(colors[1]).toString())
                .replace("%green%", session.getHowManyColorsInTheList(colors[2]).toString())
        }
        inventoryUtil.setItemPos(
            inv!!, slot,
            createItemUtil.create(
                material,
                name,
                lore,
                false,
                ConfigData.LEVER_INACTIVE_MODEL_DATA(GAME),
                hideAttributes = false
            )
        )
    }

    /**
     * The active lever is redrawn every countdown second by start, so its %time% shows the current
     * remaining seconds.
     */
    private fun setLeverActive(inv: Inventory?) {
        val slot = ConfigData.DOUBLE_LEVER_SLOT()
        val material = ConfigData.LEVER_ACTIVE_MATERIAL(GAME)
        val name = ConfigData.DOUBLE_LEVER_ACTIVE_NAME()
        val lore = ConfigData.DOUBLE_LEVER_ACTIVE_LORE().map {
            it.replace("%bank%", numberUtil.getNumberWithoutPoint(session.bank))
                .replace("%time%", time.toString())
                .replace("%black%", session.getHowManyColorsInTheList(colors[0]).toString())
                .replace("%red%", session.getHowManyColorsInTheList(colors[1]).toString())
                .replace("%green%", session.getHowManyColorsInTheList(colors[2]).toString())
        }
        inventoryUtil.setItemPos(
            inv!!, slot,
            createItemUtil.create(
                material,
                name,
                lore,
                false,
                ConfigData.LEVER_ACTIVE_MODEL_DATA(GAME),
                hideAttributes = false
            )
        )
    }

    /**
     * The rolling text takes no placeholders, because nothing changes on the lever during a spin.
     */
    private fun setLeverRolling(inv: Inventory?) {
        val slot = ConfigData.DOUBLE_LEVER_SLOT()
        val material = ConfigData.LEVER_ROLLING_MATERIAL(GAME)
        val name = ConfigData.DOUBLE_LEVER_ROLLING_NAME()
        val lore = ConfigData.DOUBLE_LEVER_ROLLING_LORE()
        inventoryUtil.setItemPos(
            inv!!, slot,
            createItemUtil.create(
                material,
                name,
                lore,
                false,
                ConfigData.LEVER_ROLLING_MODEL_DATA(GAME),
                hideAttributes = false
            )
        )
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            val player = e.player as Player
            // Only players with no bet on any color are dropped, so a bettor who closes the menu
            // stays in the session and still gets paid by stopRolling.
            if (session.getSessionPlayer(player) != null && colors.all { session.getSessionPlayer(player)!!.getBet(it) == null }) {
                session.removePlayer(player)
            }
        }
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
            // The click is cancelled first so no item can be moved in or out of the game menu,
            // even when the code below returns early.
            e.isCancelled = true
            val player = e.whoClicked as Player
            // The chip is the item on the cursor, dropped onto a bet slot.
            val item = e.cursor
            val slot = e.rawSlot
            val inv = invHandler.getTopInventory(e)
            if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) return
            if (item == null || session == null) return
            // A chip price of -1.0 marks a cursor item that is not a chip; it fails the left-click
            // check below.
            val chipPrice = chipUtil.getChipPrice(item)
            if (colors.any { ConfigData.DOUBLE_PLACE_FOR_BET_SLOT(it) == slot }) {
                // Bets and refunds are both refused while a spin is active and for players who are
                // not in the session.
                if (inv.getItem(slot) != null && !session.isSessionActive && session.getSessionPlayer(player) != null) {
                    val color = colors.first { ConfigData.DOUBLE_PLACE_FOR_BET_SLOT(it) == slot }
                    val sessionPlayer = session.getSessionPlayer(player)!!
                    if (e.isLeftClick && chipPrice != -1.0) {
                        // Each dropped chip must be worth at least the configured minimum; for
                        // example, with a minimum of 10, a chip worth 5 is rejected.
                        if (ConfigData.DOUBLE_MIN_AMOUNT_TO_START() > chipPrice) {
                            player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                            e.isCancelled = true
                            return
                        }
                        val bet2 = session.getSessionPlayer(player)!!.getBet(color)
                        if (bet2 != null) {
                            // For example, with a cap of 1000 and 800 already on red, adding a 300
                            // chip gives 1100, so the bet is refused.
                            if ((bet2.chipPrice + chipPrice) > ConfigData.DOUBLE_MAX_BET_ON_ONE_COLOR()) {
                                player.sendMessage(colorUtil.colorText(ConfigData.DOUBLE_YOU_CANT_PLACE_A_BET()))
                                e.isCancelled = true
                                return
                            }
                        }
                        session.addBet(player, color, item, chipPrice)
                        inventoryUtil.setNewBetMorePlacements(player, inv, item, slot)
                        // Every player's view of this color is redrawn, because the bettor count,
                        // bank and player list changed for all of them.
                        session.players.forEach { (_, player) -> setColorBlock(player.player, player.inv, color) }
                        session.players.forEach { (_, player) -> setLeverActive(player.inv) }
                        // start does nothing when a countdown or spin is already under way, so
                        // only the first bet of a round starts the timer.
                        start()
                        return
                    } else if (e.isRightClick && ConfigData.DOUBLE_CAN_BACK_BET_BACK() && sessionPlayer.getBet(color) != null && session.waitID != -1) {
                        val oldBets = session.getMoneyBack(color, player)
                        for (chip in oldBets)
                            inventoryUtil.getItemToInventory(player, chip)
                        inv.setItem(slot, customItems.PLACE_FOR_BET(GAME))
                        musicService.GIVE_BET(player)
                        // This counts the players who still have a bet on any color; when none are
                        // left, the round is reset instead of redrawn.
                        val bets = session.players.count { player -> colors.any { player.value.getBet(it) != null } }
                        if (bets == 0) restart()
                        else {
                            session.players.forEach { (_, player) -> setColorBlock(player.player, player.inv, color) }
                            session.players.forEach { (_, player) -> setLeverActive(player.inv) }
                        }
                        return
                    }
                }
            }
        }
    }

    private fun start() {
        if (session.waitID == -1 && !session.isSessionActive) {
            time = waitTime
            // The task runs every 20 ticks, about once a second. With a waitTime of 10, the lever
            // shows 10 down to 1, and the eleventh run, about ten seconds in, starts the spin.
            session.waitID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                if (time <= 0) {
                    // waitID is reset to -1 before startRolling, so start sees no pending
                    // countdown.
                    Bukkit.getScheduler().cancelTask(session.waitID)
                    session.waitID = -1
                    startRolling()
                } else {
                    session.players.forEach { (_, player) ->
                        setLeverActive(player.inv)
                        musicService.TIMER_PRE_START(player.player)
                    }
                    time--
                }
            }, 0L, 20L)
        }
    }

    private fun startRolling() {
        session.isSessionActive = true
        rollingLine.clear()
        // Values below 49.5 become black, values above 50.5 become red, and only the narrow band
        // between them becomes green.
        repeat(100) {
            val random = numberUtil.random(0, 100)
            when {
                random < 49.5 -> rollingLine.add(colors[0])
                random > 50.5 -> rollingLine.add(colors[1])
                else -> rollingLine.add(colors[2])
            }
        }
        session.players.forEach { (_, player) ->
            setLeverRolling(player.inv)
            musicService.ACTIVATE(player.player)
            // Slots 19 to 25 are cleared to hold the scrolling strip, which replaces the history
            // shown there.
            for (i in listOf(19, 20, 21, 22, 23, 24, 25))
                player.inv.setItem(i, null)
        }

        // count is shared by every phase closure below, so each phase carries on the strip where
        // the last one stopped.
        var count = 0
        // The spin moves the strip one step per run and slows in phases. Counts 0 to 49 use a
        // period of 2 ticks, up to 69 use 4, up to 79 use 6, up to 89 use 8, and the rest use 10.
        // Each phase cancels its own task before scheduling the next one into session.rollingID.
        session.rollingID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            setRolling(count)
            count++
            if (count >= 50) {
                Bukkit.getScheduler().cancelTask(session.rollingID)
                session.rollingID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                    setRolling(count)
                    count++
                    if (count >= 70) {
                        Bukkit.getScheduler().cancelTask(session.rollingID)
                        session.rollingID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                            setRolling(count)
                            count++
                            if (count >= 80) {
                                Bukkit.getScheduler().cancelTask(session.rollingID)
                                session.rollingID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                                    setRolling(count)
                                    count++
                                    if (count >= 90) {
                                        Bukkit.getScheduler().cancelTask(session.rollingID)
                                        session.rollingID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                                            setRolling(count)
                                            count++
                                            if (count == 95)
                                                // When count reaches 95, the last draw was
                                                // setRolling(94), which put indices 87 to 93 into
                                                // slots 19 to 25. The middle slot 22 therefore holds
                                                // index 90, which is count - 5, so the result
                                                // matches the block players see in the center.
                                                stopRolling(rollingLine[count - 5])
                                        }, 8L, 10L)
                                    }
                                }, 6L, 8L)
                            }
                        }, 4L, 6L)
                    }
                }, 2L, 4L)
            }
        }, 0L, 2L)
    }

    /**
     * Draws the last up-to-seven strip entries before count, with the newest at slot 25. For
     * example, count 3 puts indices 0, 1 and 2 into slots 23, 24 and 25, and count 10 puts indices
     * 3 to 9 into slots 19 to 25.
     */
    private fun setRolling(count: Int) {
        for (i in (if (count < 7) 0 else count - 7)..<count)
            session.players.forEach { (_, player) ->
                setColorRollingButton(
                    player.inv, 19 + (7 - (count - i)),
                    rollingLine[i]
                )
                // The step sound sits inside the index loop, so it plays once for each drawn slot.
                musicService.STEP(player.player)
            }
    }

    /**
     * Settles the round for every session player, including those whose inventory is closed.
     */
    private fun stopRolling(color: String) {
        Bukkit.getScheduler().cancelTask(session.rollingID)
        session.addElementToHistory(color)
        session.players.forEach { (_, player) ->
            val bet = player.getBet(color)
            // This counts how many colors the player bet on; it decides the victory sound and the
            // flag passed to victoryUtil.
            val bets = colors.count { player.getBet(it) != null }
            if (bet == null) {
                musicService.LOST(player.player)
                // A player with nothing on the winning color is shown the sum of their bets on the
                // other colors as a single chip value.
                val wholePrice = colors.filter { it != color && player.getBet(it) != null }
                    .sumOf { player.getBet(it)!!.chipPrice }
                victoryUtil.lose(player.player, chipUtil.getChip(wholePrice))
            } else {
                if (bets == 1)
                    musicService.VICTORY(player.player)
                else musicService.LITTLE_VICTORY(player.player)
                for (stack in bet.getBet())
                    victoryUtil.victory(
                        player.player, stack, ConfigData.DOUBLE_BLOCK_COEFFICIENT(color),
                        bets == 1, false
                    )
            }
        }
        // The delayed restart goes into waitID, so start's waitID == -1 check stops a new
        // countdown during this 60-tick pause.
        session.waitID = Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, { restart() }, 60)
    }

    /**
     * Resets every player's view for a new round: lever, strip area, history, bet slots and color
     * blocks.
     */
    private fun restart() {
        val history = session.lastHistoryElements
        val removePlayers = ArrayList<Player>()
        session.players.forEach { (_, player) ->
            val inv = player.inv
            musicService.CHANGE_MODE(player.player)
            setLeverInActive(inv)
            for (i in listOf(19, 20, 21, 22, 23, 24, 25))
                inv.setItem(i, null)
            val size = history.size
            for (i in 0..<size)
                setColorRollingButton(inv, 25 - i, history[i])
            // Players with no bets who are not viewing the menu are gathered here and removed
            // after the loop, so the players map is not changed while forEach iterates it.
            if (colors.all { player.getBet(it) == null } && player.inv.viewers.isEmpty())
                removePlayers.add(player.player)
            // Bets are cleared before the bet slots and color blocks are redrawn, so the fresh
            // blocks show no leftover bets from this player.
            colors.forEach { player.removeBets(it) }
            for (color in colors) {
                val slot = ConfigData.DOUBLE_PLACE_FOR_BET_SLOT(color)
                inv.setItem(slot, customItems.PLACE_FOR_BET(GAME))
                setColorBlock(player.player, inv, color)
            }
        }
        removePlayers.forEach { session.removePlayer(it) }
        // The session is cleared only after every inventory has been redrawn from its data.
        session.clearSession()
        removePlayers.clear()
        rollingLine.clear()
    }

    /**
     * Rebuilds the three rolling-block items from config, empties the history and resets the
     * round; the init block calls it once at construction.
     */
    fun reload() {
        rollingBlackButton = createItemUtil.create(
            ConfigData.DOUBLE_ROLLING_BLOCK_MATERIAL(colors[0]),
            " ",
            emptyList(),
            false,
            ConfigData.DOUBLE_ROLLING_BLOCK_MODEL_DATA(colors[0]),
            hideAttributes = true
        )
        rollingRedButton = createItemUtil.create(
            ConfigData.DOUBLE_ROLLING_BLOCK_MATERIAL(colors[1]),
            " ",
            emptyList(),
            false,
            ConfigData.DOUBLE_ROLLING_BLOCK_MODEL_DATA(colors[1]),
            hideAttributes = true
        )
        rollingGreenButton = createItemUtil.create(
            ConfigData.DOUBLE_ROLLING_BLOCK_MATERIAL(colors[2]),
            " ",
            emptyList(),
            false,
            ConfigData.DOUBLE_ROLLING_BLOCK_MODEL_DATA(colors[2]),
            hideAttributes = true
        )
        session.clearHistory()
        restart()
    }
}
