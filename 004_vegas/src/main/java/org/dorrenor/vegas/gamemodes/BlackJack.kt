/*
 * Runs a multi-seat blackjack table inside a shared 54-slot chest inventory, one inventory per
 * session taken from SessionBlackjack. While a session is UNLOCKED, players drop a chip on a bet
 * slot, and the first bet starts a ten-second countdown. When it ends, MAIN_FUNC1 deals two cards
 * to each active player and to the dealer, and setCardToInv shows them through staggered scheduler
 * tasks before checkWin decides the round. If no one has won, MAIN_FUNC2 opens a twenty-second
 * decision phase (gamePart 1) for the hit, stay, double and stop buttons; the dealer then draws
 * and the show-and-check cycle repeats. fullClear resets the Session fields and either drops the
 * session or redraws the table for a new round.
 */
package org.dorrenor.vegas.gamemodes

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt
import org.bukkit.Bukkit
import org.bukkit.Material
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
import org.dorrenor.vegas.gamemodes.utils.SessionBlackjack
import org.dorrenor.vegas.gamemodes.utils.SessionBlackjack.Session
import org.dorrenor.vegas.gamemodes.utils.SessionBlackjack.Session.ESTATUS
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

/**
 * Each instance registers itself as an event listener when built and keeps its own SESSIONS, so
 * two instances would handle the same table clicks twice.
 */
class BlackJack : Listener, IGameMode{
    private val colorUtil = ColorUtil()
    private val multiItems = MultiItems()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val casinoBusiness = CasinoBusiness()
    private val victoryUtil = VictoryUtil()

    /**
     * Holds the simple class name, used as the key for every per-game ConfigData lookup: the
     * title, the bet slots and the bet placeholder item.
     */
    private var GAME = javaClass.simpleName
    /**
     * Every table lives here; getFreeSession, getSession(inventory), removeSession and the
     * sessions list are the only ways this class finds or drops one.
     */
    private var SESSIONS = SessionBlackjack()
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    /**
     * Players sent to the same free session share one inventory object, so each of them sees every
     * bet and card placed in it.
     */
    override fun openInventory(player: Player) {
        val freeSession = SESSIONS.getFreeSession()

        var inventory = freeSession.inventory
        // The table layout is built only the first time a session is used; after that the
        // session's current contents are shown as they stand.
        if (inventory == null){
            // The title must match the one checked by checkIfClickInventory, because the click and
            // close handlers recognise the table by its title.
            inventory = Bukkit.createInventory(null, 6*9, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
            refreshInventory(inventory)

            freeSession.inventory = inventory
        }

        player.openInventory(inventory)
    }

    /**
     * Lays out a fresh table: bet placeholders on the configured slots, the dealer icon at 27,
     * buttons at 47, 48, 50 and 51, and the timer at 49.
     */
    private fun refreshInventory(inv: Inventory){
        //Refresh inventory
        for (i in ConfigData.PLACE_FOR_BET_SLOTS(GAME)) inv.setItem(i, customItems.PLACE_FOR_BET(GAME))

        inv.setItem(27, createItemUtil.create(
            ConfigData.BLACKJACK_DEALER_MATERIAL(),
            ConfigData.BLACKJACK_DEALER_TITLE(), ConfigData.BLACKJACK_DEALER_LORE(), false,
            ConfigData.BLACKJACK_DEALER_MODEL_DATA()))

        inv.setItem(47, createItemUtil.create(
            ConfigData.BLACKJACK_HIT_BUTTON_MATERIAL(),
            ConfigData.BLACKJACK_HIT_BUTTON_TITLE(), ConfigData.BLACKJACK_HIT_BUTTON_LORE(), false,
        ConfigData.BLACKJACK_HIT_BUTTON_MODEL_DATA()))
        inv.setItem(48, createItemUtil.create(
            ConfigData.BLACKJACK_STAY_BUTTON_MATERIAL(),
            ConfigData.BLACKJACK_STAY_BUTTON_TITLE(), ConfigData.BLACKJACK_STAY_BUTTON_LORE(), false,
        ConfigData.BLACKJACK_STAY_BUTTON_MODEL_DATA()))
        inv.setItem(49, TIMER(-5, ""))
        inv.setItem(50, createItemUtil.create(
            ConfigData.BLACKJACK_DOUBLE_BUTTON_MATERIAL(),
            ConfigData.BLACKJACK_DOUBLE_BUTTON_TITLE(), ConfigData.BLACKJACK_DOUBLE_BUTTON_LORE(), false,
        ConfigData.BLACKJACK_DOUBLE_BUTTON_MODEL_DATA()))
        inv.setItem(51, createItemUtil.create(
            ConfigData.BLACKJACK_STOP_BUTTON_MATERIAL(),
            ConfigData.BLACKJACK_STOP_BUTTON_TITLE(), ConfigData.BLACKJACK_STOP_BUTTON_LORE(), false,
        ConfigData.BLACKJACK_STOP_BUTTON_MODEL_DATA()))

        // These are columns 1 to 8 of rows 0 to 3, the cells where getSlotToSetCard places player
        // cards by bet row and dealer cards in row 3.
        for (i in listOf(1,2,3,4,5,6,7,8,
            10,11,12,13,14,15,16,17,
            19,20,21,22,23,24,25,26,
            28,29,30,31,32,33,34,35)) inv.setItem(i, null)
    }
    /**
     * Builds the slot 49 status item; every lore line has its "%timer status%" placeholder swapped
     * for the text from timeEditor.
     */
    private fun TIMER(time: Int, param: String): ItemStack {
        var material = ConfigData.BLACKJACK_TIMER_BUTTON_MATERIAL()
        val title = ConfigData.BLACKJACK_TIMER_BUTTON_TITLE()
        val lore = ConfigData.BLACKJACK_TIMER_BUTTON_LORE().map { it.replace("%timer status%", timeEditor(time, param), false) }
        return createItemUtil.create(material, title, lore, false, ConfigData.BLACKJACK_TIMER_BUTTON_MODEL_DATA())
    }
    /**
     * Cancels the waiting countdown if one is scheduled and puts the idle status (-5) back on slot
     * 49.
     */
    private fun stopTimer(session: Session){
        if (session.timerId != -1){
            Bukkit.getScheduler().cancelTask(session.timerId)
            session.inventory!!.setItem(49, TIMER(-5, ""))
        }
    }
    /**
     * Negative codes pick a fixed status title: -5 gives title 1, -4 gives 2 (the result line,
     * with a name in %player%), -1 gives 5. Any other value, such as 7, uses title 6 with "%time%"
     * set to "7".
     */
    private fun timeEditor(time: Int, param: String): String{
        if (time in -5..-1) return ConfigData.BLACKJACK_TIMER_STATUS_TITLE(time+6).replace("%player%", param, false)
        return ConfigData.BLACKJACK_TIMER_STATUS_TITLE(6).replace("%time%", time.toString(), false)
    }
    /**
     * Repeats every 20 ticks after a 1-tick delay. A sessionTime of 0 means no countdown yet, so
     * the first run sets it to 10 and then shows 9. The tenth run reaches 0, about ten seconds
     * after the first bet, and starts the round.
     */
    private fun  activateTimer(session: Session){
        session.timerId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            var time = session.sessionTime
            if (time == 0) session.sessionTime = 10.also { time = it }

            --time

            // Plays the tick sound for the last four values: 3, 2, 1 and 0.
            if (time in 0..3){
                session.players.forEach { musicService.BLACKJACK_TIMER_SOUND(it) }
            }

            // timerId is reset to -1 before MAIN_FUNC1 so that stopTimer and fullClear no longer
            // try to cancel a task that has already ended.
            if (time == 0 && session.timerId != -1){
                Bukkit.getScheduler().cancelTask(session.timerId)
                session.timerId = -1
                MAIN_FUNC1(session)

            } else {
                session.sessionTime = time
                session.inventory!!.setItem(49, TIMER(time, ""))
            }
        },1L, 20L)
    }

    /**
     * Returns early unless inventoryUtil.checkIfClickInventory accepts the view title, raw slot
     * and six-row size. An inventory with no session, or a table whose owner check fails for the
     * player's table location, cancels the click.
     */
    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val view = e.view
        if (!inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) return

        val player = e.whoClicked as Player
        val inventory = e.view.topInventory
        val cursor = e.cursor
        val rawSlot = e.rawSlot

        val session = SESSIONS.getSession(inventory) ?: return e.setCancelled(true)
        if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) return e.setCancelled(true)


        // Places a bet with a left click of a chip on a slot that still shows the placeholder.
        // This works only while the session is UNLOCKED and only if the player has no bet yet, so
        // each player has at most one seat.
        if (e.isLeftClick && cursor != null && rawSlot in ConfigData.PLACE_FOR_BET_SLOTS(GAME) && inventory.getItem(rawSlot) != null) {
            val item = inventory.getItem(rawSlot)

            if (item == customItems.PLACE_FOR_BET(GAME) && chipUtil.isChip(cursor) && session.status == ESTATUS.UNLOCKED && !session.bets.containsKey(player)) {
                // Stores a clone, so later changes to the cursor stack do not alter the recorded
                // bet.
                session.bets[player] = cursor.clone()
                session.bets_slots[player] = rawSlot
                session.addPlayer(player)
                inventoryUtil.setNewBetMorePlacements(player, inventory, cursor, rawSlot)

                // Only the first bettor starts the countdown; players who bet later join the
                // countdown that is already running.
                if (session.players.size == 1) activateTimer(session)
            }
        }
        val stack = session.bets[player]
        // Takes a bet back with a right click, only on the player's own bet slot, only before the
        // round starts, and only if the chips fit in the player's inventory.
        if (e.isRightClick && stack != null && rawSlot in ConfigData.PLACE_FOR_BET_SLOTS(GAME) && chipUtil.isChip(stack)) {

            if (rawSlot == session.bets_slots[player]!! && session.status == ESTATUS.UNLOCKED && inventoryUtil.checkIfPlayerHaveFreeSlot(player, stack)) {
                session.bets.remove(player)
                session.bets_slots.remove(player)
                session.removePlayer(player)
                inventoryUtil.resetBetMorePlacements(player, e, stack, GAME, rawSlot)

                // When the last bettor withdraws, the countdown stops and setCardToInv resets the
                // table through fullClear once activePlayers is empty. Setting sessionTime to 0
                // makes the next first bet count from 10 again.
                if (session.players.size == 0){
                    stopTimer(session)
                    setCardToInv(session, 1)
                    session.sessionTime = 0
                }
                e.setCancelled(true)
            }
        }

        // The buttons respond only in the decision phase that MAIN_FUNC2 opens; at any other time
        // clicks on 47 to 51 do nothing.
        if (session.gamePart == 1) {
            when (rawSlot) {
                47 -> hit(player, session)
                48 -> stay(player, session)
                50 -> double(player, session)
                51 -> stop(player, session)
            }
        }

        // Every click that gets this far is cancelled, so vanilla item movement never happens
        // inside the table.
        e.setCancelled(true)
    }

    /**
     * Allows one hit per decision phase, because MAIN_FUNC2 clears hits. A player who has stayed,
     * or who has no hand or 7 cards already, is turned away.
     */
    private fun hit(player: Player, session: Session){
        var isAlarm = false

        if (session.hits.contains(player)) isAlarm = true
        if (session.stops.contains(player)) isAlarm = true
        // A double sets doubles[player] to false, and the first hit after it flips the value to
        // true. doubles is cleared only in fullClear, so a doubled player gets exactly one more
        // hit for the rest of the round.
        if (session.doubles.containsKey(player) && session.doubles[player]!!) isAlarm = true
        if (!session.cardsPlayer.containsKey(player) || session.cardsPlayer[player]!!.size >= 7) isAlarm = true

        if (isAlarm) return

        musicService.BLACKJACK_HIT_BUTTON(player)

        session.hits.add(player)
        if (session.doubles.containsKey(player) && !session.doubles[player]!!) session.doubles[player] = true

        // The new card goes into cardsPlayer only; it appears in the inventory at the next
        // setCardToInv.
        giveCards(session, player, 1, false, false)
    }
    /**
     * A stay counts as this phase's pick; checkAllPick and checkWin's all-stopped case count the
     * stops set.
     */
    private fun stay(player: Player, session: Session){
        var isAlarm = false

        if (session.hits.contains(player)) isAlarm = true
        if (session.stops.contains(player)) isAlarm = true

        if (isAlarm) return

        musicService.BLACKJACK_HIT_BUTTON(player)
        session.stops.add(player)

    }
    /**
     * Allowed once per round, since the doubles key lasts until fullClear, and only if the player
     * holds chips matching the bet. It does not count as a pick, so the player still has to hit or
     * stay.
     */
    private fun double(player: Player, session: Session){
        var isAlarm = false

        if (session.doubles.containsKey(player) || session.bets[player] == null) isAlarm = true
        else if (!chipUtil.checkIfHaveSomeChipsInInventory(
                session.bets[player]!!,
                player.inventory)
            ) isAlarm = true

        if (isAlarm) return

            musicService.BLACKJACK_DOUBLE(player)

            // Takes a second bet's worth of chips from the player and doubles the stored stack in
            // place, so a bet of 5 chips becomes 10.
            chipUtil.removeChipsInInventoryBySameItem(
                session.bets[player]!!,
                player.inventory
            )
            session.bets[player]!!.apply {
                amount *= 2
            }.also { session.bets[player] = it }
            session.doubles[player] = false

    }
    /**
     * Leaving mid-round hands back BLACKJACK_LEAVE_PERCENT of the stored bet, clears the player's
     * row and closes the view. The session is dropped if no players are left.
     */
    private fun stop(player: Player, session: Session){
        musicService.BLACKJACK_LEAVE(player)

        if (session.bets.containsKey(player)){
            session.bets[player]!!.apply {
                val coeff = ConfigData.BLACKJACK_LEAVE_PERCENT()
                // roundToInt rounds halves up: a 3-chip bet at 50 percent gives 1.5, which becomes
                // 2 chips. The stored bet stack itself is changed before it is handed back.
                amount = (amount * coeff / 100.0).roundToInt()
            }.also {
                player.inventory.addItem(it)
            }
        }

        session.inventory!!.also {

            it.fullRemovePlayer(session, player)
            it.viewers.remove(player)
        }

        player.closeInventory()

        if (session.players.size == 0){
            session.inventory!!.fullClear(session, true, false)
        }
    }

    /**
     * Resets the bet placeholders, the bets, the deck, the dealer hand, both scheduled timers, the
     * dealer counters and the hands of active players.
     */
    private fun Inventory.fullClear(session: Session, removeSession: Boolean, startNewGame: Boolean){
        for (i in ConfigData.PLACE_FOR_BET_SLOTS(GAME)) this.setItem(i, customItems.PLACE_FOR_BET(GAME))
        session.also {
            it.bets_slots.clear()
            it.bets.clear()
            it.sessionTime = 0
            it.coloda.clear()
            it.cardsDealer.clear()

            if (it.timerId != -1){
                Bukkit.getScheduler().cancelTask(it.timerId)
                it.timerId = -1
            }
            if (it.fun2TimerId != -1){
                Bukkit.getScheduler().cancelTask(it.fun2TimerId)
                it.fun2TimerId = -1
                it.fun2TimerTime = 0
            }
            it.dealerHits = 0
            it.dealerStops = 0

            // Only active players' hands are removed here; players removed earlier through
            // fullRemovePlayer already lost theirs.
            it.activePlayers.forEach { player -> it.cardsPlayer.remove(player) }

            // With removeSession, the remaining viewers are closed and the session is dropped,
            // returning before any redraw. Otherwise the session goes back to UNLOCKED, gamePart 0
            // and a live dealer, ready for new bets.
            if (removeSession){
                it.players.forEach { player -> player.closeInventory() }
                SESSIONS.removeSession(it)

                return
            } else {
                it.also { ses ->

                    it.players.clear()
                    it.activePlayers.clear()

                    ses.status = Session.ESTATUS.UNLOCKED
                    ses.gamePart = 0

                    it.hits.clear()
                    it.stops.clear()
                    it.doubles.clear()
                    it.dealerActive = true
                }
            }
        }

        // The table layout is redrawn only for a new round; a dropped session keeps its inventory
        // as it is.
        if (startNewGame) refreshInventory(this)
    }
    /**
     * Waits 40 ticks, about two seconds, so the result icons and status line stay visible before
     * fullClear runs.
     */
    private fun Inventory.fullClearInterval(session: Session, removeSession: Boolean, startNewGame: Boolean){
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {
            this.fullClear(session, removeSession, startNewGame)
        }, 40L)
    }

    /**
     * Clears the eight card cells to the right of the player's bet slot, then removes the player
     * from every per-round collection except doubles.
     */
    private fun Inventory.fullRemovePlayer(session: Session, player: Player){
        if (session.bets_slots.containsKey(player)){
            listOf(1, 2, 3, 4, 5, 6, 7, 8).forEach {
                this.setItem(it+session.bets_slots[player]!!, null)
            }

            session.bets.remove(player)
            session.bets_slots.remove(player)
        }

        session.cardsPlayer.remove(player)
        session.players.remove(player)
        session.activePlayers.remove(player)

        session.hits.remove(player)
        session.stops.remove(player)
    }

    /**
     * Slot 0 stands in for the clicked slot, so only the title and size decide whether this close
     * belongs to a table.
     */
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        if (!inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)) return

        val player = e.player as Player
        val inventory = e.view.topInventory

        val session = SESSIONS.getSession(inventory)

        // Chips are returned on close only if the config allows it and the round has not started
        // yet; once play begins, the bet stays with the session.
        if(ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && session != null && session.status == ESTATUS.UNLOCKED && session.bets.containsKey(player) && session.bets[player] != null && chipUtil.isChip(session.bets[player]!!)){
            inventoryUtil.getItemToInventory(player, session.bets[player]!!)
        }

        if (session != null){
            inventory.fullRemovePlayer(session, player)
            // The last player to close the table removes the whole session.
            if (session.players.size == 0) inventory.fullClear(session, true, false)
        }
    }

    /**
     * activateGame runs first because every later step reads activePlayers, the players taking
     * part in this round.
     */
    private fun MAIN_FUNC1(session: Session){
        session.activateGame()

        session.activePlayers.forEach {
            // Replaces each active player's chip with their head, named in gold, on the bet slot.
            session.inventory!!.setItem(session.bets_slots[it]!!, createItemUtil.headOfPlayerOnServer(it, colorUtil.colorText("&6"+it.name), listOf()))
        }

        session.activePlayers.forEach { giveCards(session, it, 2, false, false) }
        // The dealer deal uses higherChance, so one roll of BLACKJACK_DEALER_CHANCE_TO_HIT can
        // send both cards through giveHigherCard.
        giveCards(session, null, 2, true, true)

        // Shows two cards per hand; setCardToInv then runs checkWin and, if the round continues,
        // MAIN_FUNC2.
        setCardToInv(session, 2)
    }

    private fun MAIN_FUNC2(session: Session, inv: Inventory){

        // The session may have been dropped while the delayed tasks were waiting; in that case
        // nothing more happens.
        if (!SESSIONS.sessions.contains(session)) return

        inv.setItem(49, TIMER(-3, ""))
        session.gamePart = 1
        session.hits.clear()
        session.stops.clear()

        // Counts down once a second and calls checkAllPick on each tick. At 0, anyone who has not
        // picked is made to stay, the dealer draws one card and the cards are shown again.
        session.fun2TimerId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            var time = session.fun2TimerTime
            --time

            if (time in 0..3) session.activePlayers.forEach { musicService.BLACKJACK_TIMER_SOUND(it) }

            session.fun2TimerTime = time
            checkAllPick(session)

            if (time == 0){
                if (session.fun2TimerId != -1){
                    Bukkit.getScheduler().cancelTask(session.fun2TimerId)
                    session.fun2TimerId = -1
                    session.fun2TimerTime = 0
                }

                session.activePlayers.filter { it !in session.hits && it !in session.stops }.forEach { stay(it, session) }

                giveCards(session, null, 1, false, true)
                setOneCardAfterPicking(session, session.inventory!!)

                session.gamePart = 0
            }
        }, 1L, 20L)

        // Set right after scheduling and before the first run one tick later, so the first tick
        // reads 19.
        session.fun2TimerTime = 20
    }
    /**
     * Ends the phase early once hits plus stops equals the number of active players, in the same
     * way as a timeout: the dealer draws one card and the new cards are shown.
     */
    private fun checkAllPick(session: Session){
        if (session.activePlayers.size == session.hits.size + session.stops.size){
            Bukkit.getScheduler().cancelTask(session.fun2TimerId)
            session.fun2TimerId = -1
            session.fun2TimerTime = 0

            giveCards(session, null, 1, false, true)
            setOneCardAfterPicking(session, session.inventory!!)

            session.gamePart = 0
        }
    }

    /**
     * Checks the end cases in order and returns true once a result is shown and a reset is set up;
     * false sends the round to another decision phase. A busted dealer leads to a recursive call.
     */
    private fun checkWin(session: Session, activePlayers: List<Player>, inv: Inventory): Boolean {
        // No player remains: the round just resets. With the dealer still in, the reset waits two
        // seconds; with a busted dealer, the table is cleared at once.
        if (activePlayers.size == 0 && session.dealerActive) {
            inv.setItem(49, TIMER(-4, "is not exists"))
            inv.fullClearInterval(session, false, true)
            return true
        }

        if (activePlayers.size == 0 && !session.dealerActive) {
            inv.setItem(49, TIMER(-4, "is not exists"))
            inv.setItem(
                27, createItemUtil.create(
                    ConfigData.BLACKJACK_TNT_MATERIAL(), " ", listOf(),
                    false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                )
            )
            inv.fullClear(session, false, true)
            return true
        }

        // The dealer busted and one player is left at 21 or under: that player is paid with
        // BLACKJACK_DEALER_COEFFICIENT.
        if (activePlayers.size == 1 && !session.dealerActive && session.cardsPlayer[activePlayers[0]]!!.cardsSum() <= 21) {
            val player = activePlayers[0]

            inv.setItem(49, TIMER(-4, player.name))
            victoryUtil.victory(player, session.bets[player]!!, ConfigData.BLACKJACK_DEALER_COEFFICIENT(), true, false)
            inv.setItem(
                27, createItemUtil.create(
                    ConfigData.BLACKJACK_TNT_MATERIAL(), " ", listOf(),
                    false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                )
            )
            inv.fullClearInterval(session, false, true)
            return true
        }

        // Dealer at 21: with no qualifying winner every player loses. Otherwise the best hand
        // draws, and every stored bet stack is halved in place before being paid, so 10 chips
        // become 5 and 5 become 2.
        if (session.cardsDealer.cardsSum() == 21) {
            val winner = getWinnerByCoeff(session)

            if (winner == null) {
                inv.setItem(49, TIMER(-4, ConfigData.BLACKJACK_DEALER_TITLE()))
                session.activePlayers.forEach {
                    musicService.EXPLODE(it)
                    victoryUtil.lose(it, session.bets[it]!!)
                }
                session.bets_slots.forEach {
                    inv.setItem(
                        it.value, createItemUtil.create(
                            ConfigData.BLACKJACK_TNT_MATERIAL(), " ",
                            listOf(), false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                        )
                    )
                }
                inv.fullClearInterval(session, false, true)
                return true
            }

            inv.setItem(49, TIMER(-4, ConfigData.BLACKJACK_DRAW()))
            activePlayers.filter { it != winner }.forEach { victoryUtil.lose(it, session.bets[it]!!) }
            session.bets_slots.forEach {
                if (it.key == winner) inv.setItem(
                    it.value, createItemUtil.create(
                        ConfigData.BLACKJACK_DRAW_MATERIAL(), " ", listOf(),
                        false, ConfigData.BLACKJACK_DRAW_MODEL_DATA()
                    )
                ) else inv.setItem(
                    it.value, createItemUtil.create(
                        ConfigData.BLACKJACK_TNT_MATERIAL(), " ",
                        listOf(), false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                    )
                )
            }
            inv.setItem(
                27, createItemUtil.create(
                    ConfigData.BLACKJACK_DRAW_MATERIAL(), " ",
                    listOf(), false, ConfigData.BLACKJACK_DRAW_MODEL_DATA()
                )
            )

            victoryUtil.victoryChips(winner, session.bets[winner]!!, session.bets.values.map {
                it.amount /= 2
                it
            }, false, false)
            inv.fullClearInterval(session, false, true)
            return true
        }

        // Marks the dealer as out and calls again, so the no-player and single-player checks above
        // now see a busted dealer.
        if (session.cardsDealer.cardsSum() > 21 && session.dealerActive) {
            session.dealerActive = false

            inv.setItem(
                27, createItemUtil.create(
                    ConfigData.BLACKJACK_TNT_MATERIAL(), " ", listOf(),
                    false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                )
            )

            return checkWin(session, activePlayers, inv)
        }

        // dealerStops is 0 or 1. With two players and a live dealer, both players must have stayed
        // and the dealer must have stood above 18 (2 + 1 == 2 + 1).
        if (session.activePlayers.size + (if (session.dealerActive) 1 else 0) == session.stops.size + session.dealerStops) {
            val winner = getWinnerByCoeff(session)

            if (winner != null) {
                inv.setItem(49, TIMER(-4, winner.name))
                activePlayers.filter { it != winner }.forEach { victoryUtil.lose(it, session.bets[it]!!) }

                // Same total and same card count as the dealer counts as a draw: the winner's own
                // bet is kept whole and every other bet is halved.
                if (session.cardsDealer.cardsSum() == session.cardsPlayer[winner]!!.cardsSum() && session.cardsDealer.size == session.cardsPlayer[winner]!!.size) {

                        session.bets_slots.forEach {
                            if (it.key == winner) inv.setItem(
                                it.value, createItemUtil.create(
                                    ConfigData.BLACKJACK_DRAW_MATERIAL(), " ",
                                    listOf(), false, ConfigData.BLACKJACK_DRAW_MODEL_DATA()
                                )
                            ) else inv.setItem(
                                it.value, createItemUtil.create(
                                    ConfigData.BLACKJACK_TNT_MATERIAL(), " ",
                                    listOf(), false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                                )
                            )
                        }
                        inv.setItem(
                            27, createItemUtil.create(
                                ConfigData.BLACKJACK_DRAW_MATERIAL(), " ",
                                listOf(), false, ConfigData.BLACKJACK_DRAW_MODEL_DATA()
                            )
                        )
                        victoryUtil.victoryChips(winner, session.bets[winner]!!, session.bets.entries.map { if(it.key != winner) it.value.amount /= 2; it.value }, false, false)
                        inv.fullClearInterval(session, false, true)
                        return true
                    }

                session.bets_slots.filter { it.key != winner }.forEach {
                    inv.setItem(
                        it.value, createItemUtil.create(
                            ConfigData.BLACKJACK_TNT_MATERIAL(), " ",
                            listOf(), false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                        )
                    )
                }
                    inv.setItem(
                        27, createItemUtil.create(
                            ConfigData.BLACKJACK_TNT_MATERIAL(), " ",
                            listOf(), false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                        )
                    )
                    // A winner who beat the dealer outright receives the list of every bet on the
                    // table.
                    victoryUtil.victoryChips(winner, session.bets[winner]!!, session.bets.values.toList(), true, false)
                inv.fullClearInterval(session, false, true)
                return true
            }

            // No qualifying winner here means the dealer's hand stands, so every active player
            // loses.
            inv.setItem(49, TIMER(-4, ConfigData.BLACKJACK_DEALER_TITLE()))
            activePlayers.forEach { victoryUtil.lose(it, session.bets[it]!!) }
            session.bets_slots.forEach {
                inv.setItem(
                    it.value, createItemUtil.create(
                        ConfigData.BLACKJACK_TNT_MATERIAL(), " ",
                        listOf(), false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                    )
                )
            }
            inv.fullClearInterval(session, false, true)
            return true
        }

        // Iterates over a snapshot because a bust below removes the player from
        // session.activePlayers, the same list passed in as activePlayers.
        for (player in CopyOnWriteArrayList<Player>(activePlayers)){
            if (session.cardsPlayer.containsKey(player) && session.cardsPlayer[player]!!.cardsSum() == 21){
                inv.setItem(49, TIMER(-4, player.name))
                activePlayers.filter { it != player }.forEach { victoryUtil.lose(it, session.bets[it]!!) }
                session.bets_slots.forEach { if (it.key != player) inv.setItem(it.value, createItemUtil.create(
                    ConfigData.BLACKJACK_TNT_MATERIAL(), " ", listOf(),
                    false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                ))}
                inv.setItem(
                    27, createItemUtil.create(
                        ConfigData.BLACKJACK_TNT_MATERIAL(), " ",
                        listOf(), false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                    )
                )
                // Hitting 21 wins at once: the list holds every bet plus an extra copy of the
                // winner's bet scaled by the dealer coefficient, so a 4-chip bet at 1.5 adds 6.
                victoryUtil.victoryChips(player, session.bets[player]!!, session.bets.values.toList() + listOf(session.bets[player]!!.clone().apply { amount = (amount*ConfigData.BLACKJACK_DEALER_COEFFICIENT()).roundToInt() }), true, false)
                inv.fullClearInterval(session, false, true)
                return true
            }

            // A busted player gets TNT on the bet slot and leaves the active list before the
            // recursive check. With two players and a busted dealer, one bust lets the
            // single-player case pay the other.
            if (session.cardsPlayer.containsKey(player) && session.cardsPlayer[player]!!.cardsSum() > 21 && activePlayers.size > 0 && session.bets_slots.containsKey(player)){
                inv.setItem(session.bets_slots[player]!!, createItemUtil.create(
                    ConfigData.BLACKJACK_TNT_MATERIAL(), " ", listOf(),
                    false, ConfigData.BLACKJACK_TNT_MODEL_DATA()
                ))
                musicService.EXPLODE(player)
                session.activePlayers.remove(player)
                val ended = checkWin(session, activePlayers, inv)
                inv.fullRemovePlayer(session, player)
                if (ended) return true
            }
        }

        return false
    }

    /**
     * Picks the highest hand at 21 or under from every entry in cardsPlayer, breaking ties in
     * favour of fewer cards, then compares it with the dealer's hand.
     */
    private fun getWinnerByCoeff(session: Session): Player? {
        var winner: Player? = null
        var cards = 0
        var sum = 0

        session.cardsPlayer.forEach { p, i ->
            if (p != null && i.cardsSum() <= 21 && (winner == null && cards == 0 && sum == 0 || winner != null && (i.cardsSum() > sum || sum == i.cardsSum() && cards > i.size))){
                winner = p
                cards = i.size
                sum = i.cardsSum()
            }
        }
        // Because && binds tighter than ||, the tie rule applies even to a busted dealer. A best
        // hand of 19 with 3 cards against a dealer 19 with 2 cards gives null; equal card counts
        // keep the player as winner.
        if (
            session.dealerActive && session.cardsDealer.cardsSum() > sum || (session.cardsDealer.cardsSum() == sum && cards > session.cardsDealer.size)
        ) winner = null

        return winner
    }

    /**
     * Shows the -2 status, then 5 ticks later -1, and deals out one more card slot per hand;
     * checkWin follows inside setCardToInv.
     */
    private fun setOneCardAfterPicking(session: Session, inv: Inventory){
        inv.setItem(49, TIMER(-2, ""))

        if (session != null) Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {
            inv.setItem(49, TIMER(-1, ""))
            setCardToInv(session, 1)
        }, 5L)
    }

    // an ace (11) counts as 1 when 11 would go over 21
    private fun List<Int>.cardsSum(): Int {
        var result = 0
        for (card in sorted()) result += if (card == 11 && result + 11 > 21) 1 else card
        return result
    }

    private fun giveCards(session: Session, player: Player?, total: Int, higherChance: Boolean, bot: Boolean){
        // A new deck has four rounds of 2 to 11 with 10 added four times: 13 cards per round, 52
        // in all, with sixteen 10s and four 11s.
        if (session.coloda.isEmpty()) {
            val cards = ArrayList<Int>()
            for (i in 0 until 4) for (j in 2 until 12) {
                if (j == 10) for (i2 in 0 until 4) cards.add(j)
                        else cards.add(j)
            }
            session.coloda = cards
        }

        // The chance is rolled once per call, so every card in a higher-chance deal follows the
        // same roll.
        val chance = if (!higherChance) false else numberUtil.getChancePercent(ConfigData.BLACKJACK_DEALER_CHANCE_TO_HIT())

        for (i in 0 until total) randomCard(session, player, chance, bot)
    }
    private fun randomCard(session: Session, player: Player?, higher: Boolean, bot: Boolean) {
        if (higher && bot) return giveHigherCard(session)
        // The dealer's first card is always drawn. After that the dealer draws only at 18 or
        // under, setting dealerHits; above 18 dealerStops becomes 1, which checkWin counts as a
        // stand.
        if (bot) {
            if (session.cardsDealer.size == 0) {
                val number = numberUtil.random(0, session.coloda.size)
                session.cardsDealer = session.cardsDealer.apply { add(session.coloda[number]) }
                session.coloda.removeAt(number)
                return
            }

            if (session.cardsDealer.cardsSum() <= 18){
                session.dealerHits = 1

                val number = numberUtil.random(0, session.coloda.size)
                session.cardsDealer = session.cardsDealer.apply { add(session.coloda[number]) }
                session.coloda.removeAt(number)
            } else session.dealerStops = 1

            return
        }
        val number = numberUtil.random(0, session.coloda.size)
        // Creates the player's hand on their first card and appends each card drawn after that.
        session.cardsPlayer[player]
            .let { it ?: ArrayList() }
            .apply { add(session.coloda[number]) }
            .also { session.cardsPlayer[player!!] = it }
        session.coloda.removeAt(number)
    }
    // Deals the dealer a rigged hand that totals close to 21
    private fun giveHigherCard(session: Session){
        // The first card is a value from numberUtil.random(9,12) still in the deck, retried
        // recursively until one is found. The second is 21 minus the first minus random(0,3): a
        // first card of 10 and a roll of 2 give 9, a total of 19.
        if (session.cardsDealer.size == 0){
            val cards = ArrayList<Int>()
            val number = numberUtil.random(9,12)

            if (session.coloda.contains(number)){
                cards.add(number)

                session.coloda.remove(number)
                session.cardsDealer = cards
            } else giveHigherCard(session)
        }

        if (session.cardsDealer.size == 1) {
            session.cardsDealer.apply {
                val ch = 21 - this[0] - numberUtil.random(0,3)
                if (session.coloda.contains(ch)) {
                    add(ch)
                    session.coloda.remove(ch)
                    session.cardsDealer = this
                } else giveHigherCard(session)
            }
        }
    }
    /**
     * Schedules each player's cards at 2 + 10*i + 10*l ticks. For two players and two cards,
     * player 0 gets cards at 2 and 12 and player 1 at 12 and 22.
     */
    private fun setCardToInv(session: Session, totalCards: Int){
        if (!SESSIONS.sessions.contains(session)) return

        val inv = session.inventory!!
        inv.setItem(49, TIMER(-1, ""))

        val activePlayers = session.activePlayers

        // With no active players left, the table is reset for a new round instead of dealing.
        if (activePlayers.size == 0){
            inv.fullClear(session, false, true)
            return
        }

        for (i in 0 until activePlayers.size){
            for (l in 0 until totalCards){
                val playerId = i
                val target = activePlayers[playerId]
                // A player who busted or left before the task runs is skipped, so no card lands in
                // a cleared row.
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable { if (target in activePlayers && inv != null) getSlotToSetCard(session, target, activePlayers, inv) }, (2+10L*i+10L*l))

                // After the last player card is scheduled, the dealer's cards follow 20 ticks
                // later and 20 ticks apart, and checkWin runs 42 ticks after that task.
                if (i == activePlayers.size-1 && l == totalCards-1) Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {
                    inv.setItem(49, TIMER(-2, ""))

                    for (j in 0 until totalCards) {
                        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable { getSlotToSetCard(session, activePlayers, inv) }, 2+20L*j)

                        if (j == totalCards-1){

                            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {
                                if (SESSIONS.sessions.contains(session) && session.inventory != null && !checkWin(session, activePlayers, inv)) MAIN_FUNC2(session, inv)
                            }, (45-3).toLong())

                        }
                    }
                }, (2+10L*i+10L*l)+20L)
            }
        }
    }
    /**
     * Fills the first empty cell in the player's row: a bet on slot 18 gives row 2 and cells 19 to
     * 26. Only the first card not yet shown is placed.
     */
    private fun getSlotToSetCard(session: Session, player: Player, players: List<Player>, inv: Inventory?) {
        val row = session.bets_slots[player]!! / 9

        for (i in 1..8) {
            val scot = i + 9 * row
            if (inv!!.getItem(scot) != null && inv.getItem(scot)!!.type != Material.AIR) continue

            // Once an empty cell is past the hand's size, no later cell can match either, so a
            // hand with nothing new to show places no card.
            if (session.cardsPlayer[player]!!.size >= i) {
                inv.setItem(
                    scot, getHeadByCard(session.cardsPlayer[player]!![i - 1])
                )
                players.forEach { musicService.BLACKJACK_CARD_GIVE(it) }
                return
            }
        }
    }
    /**
     * Works like the player version but fills dealer row 3, cells 28 to 35, from cardsDealer.
     */
    private fun getSlotToSetCard(session: Session, players: List<Player>, inv: Inventory?){
        val row = 3

        for (i in 1 .. 8) {
            val scot = i+9*row

            if (inv!!.getItem(scot) != null && inv.getItem(scot)!!.type != Material.AIR) continue

            if (session.cardsDealer.size >= i) {
                inv.setItem(

                    scot,
                    getHeadByCard(session.cardsDealer[i-1])

                )
                players.forEach { musicService.BLACKJACK_CARD_GIVE(it) }
                return
            }
        }
    }
    /**
     * The parameter is the card value (2 to 11), used as the key for the card's material, title
     * and model data.
     */
    private fun getHeadByCard(slot: Int): ItemStack {
        return createItemUtil.create(
            ConfigData.BLACKJACK_CARD_MATERIAL(slot),
            ConfigData.BLACKJACK_CARD_TITLE(slot),
            listOf(), false, ConfigData.BLACKJACK_CARD_MODEL_DATA(slot)
        )
    }
}
