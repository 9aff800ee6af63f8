/*
 * Runs a multi-player blackjack table inside a 54-slot chest GUI, driven by inventory click and
 * close events and by Bukkit scheduler tasks. While a session is UNLOCKED, players drop a chip
 * from the cursor onto a bet slot; the first bet starts a countdown that ends in MAIN_FUNC1, which
 * deals two cards to each active player and to the dealer. setCardToInvForPlayers and
 * setCardToInvForDealer reveal those cards on staggered delays and then hand over to MAIN_FUNC2, a
 * repeating decision round in which hit, stay, double and stop are accepted while gamePart is 1.
 * Once the number of stops equals the number of active players, dealerLastSteps draws for the
 * dealer, reveals the hand and calls checkVictory, which settles each bet and resets the table
 * through fullClear 40 ticks later. Game state lives on SessionBlackjack.Session objects taken
 * from SESSIONS, and the listener methods and the scheduled tasks coordinate only through those
 * fields.
 */
package org.dorrenor.vegas.gamemodes

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.controlls.TableBlockListener
import org.dorrenor.vegas.economy.CasinoBusiness
import org.dorrenor.vegas.gamemodes.utils.CardDeck
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.gamemodes.utils.SessionBlackjack
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

/**
 * Acts both as a Bukkit listener and as an IGameMode; constructing an instance registers it for
 * events right away, so every instance created receives each click and close event.
 */
class BlackJack : Listener, IGameMode {

    private val colorUtil: ColorUtil = ColorUtil()
    private val createItemUtil: CreateItemUtil = CreateItemUtil()
    private val musicService: MusicService = MusicService()
    private val customItems: CustomItems = CustomItems()
    private val numberUtil: NumberUtil = NumberUtil()
    private val inventoryUtil: InventoryUtil = InventoryUtil()
    private val chipUtil: ChipUtil = ChipUtil()
    private val casinoBusiness: CasinoBusiness = CasinoBusiness()
    private val victoryUtil: VictoryUtil = VictoryUtil()
    /**
     * Supplies getTopInventory, which the click and close handlers use to reach the table
     * inventory from the event.
     */
    private val invHandler: IInvHandler = Vegas.multiversionService.invHandler

    /**
     * Holds the simple class name, "BlackJack"; it is the key for every per-game ConfigData lookup
     * (title, bet slots, minimum chip) and for matching the GUI title in the event handlers.
     */
    private var GAME: String = this.javaClass.simpleName

    /**
     * Owns every open table; reload swaps in a new instance, so anything that holds an older
     * Session keeps working on objects that SESSIONS no longer lists.
     */
    private var SESSIONS: SessionBlackjack = SessionBlackjack()

    /**
     * Registration comes before reload so the listener is live as soon as the object exists;
     * reload then gives it an empty session holder.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        reload()
    }

    /**
     * Each free session builds its inventory only once and keeps it in s.inventory, so every
     * player sent to the same session opens the very same Inventory object and sees the same cards
     * and bets.
     */
    override fun openInventory(player: Player) {
        val s: SessionBlackjack.Session = SESSIONS.getFreeSession()
        var inv = s.inventory
        if (inv == null) {
            //Creation of inventory
            inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
            //Sliders
            for (list in ConfigData.BLACKJACK_EMPTY_SLOTS()) {
                // Each BLACKJACK_EMPTY_SLOTS entry is read by position as [slot Int, material
                // String, model data Int]; a config entry with other types fails at these casts.
                inv!!.setItem(list[0] as Int, createItemUtil.create(list[1] as String, " ", listOf(), false, list[2] as Int, true))
            }
            //Buttons and other
            inv!!.setItem(47, createItemUtil.create(ConfigData.BLACKJACK_HIT_BUTTON_MATERIAL(), ConfigData.BLACKJACK_HIT_BUTTON_TITLE(), ConfigData.BLACKJACK_HIT_BUTTON_LORE(), false, ConfigData.BLACKJACK_HIT_BUTTON_MODEL_DATA(), false))
            inv.setItem(48, createItemUtil.create(ConfigData.BLACKJACK_STAY_BUTTON_MATERIAL(), ConfigData.BLACKJACK_STAY_BUTTON_TITLE(), ConfigData.BLACKJACK_STAY_BUTTON_LORE(), false, ConfigData.BLACKJACK_STAY_BUTTON_MODEL_DATA(), false))
            inv.setItem(50, createItemUtil.create(ConfigData.BLACKJACK_DOUBLE_BUTTON_MATERIAL(), ConfigData.BLACKJACK_DOUBLE_BUTTON_TITLE(), ConfigData.BLACKJACK_DOUBLE_BUTTON_LORE(), false, ConfigData.BLACKJACK_DOUBLE_BUTTON_MODEL_DATA(), false))
            inv.setItem(51, createItemUtil.create(ConfigData.BLACKJACK_STOP_BUTTON_MATERIAL(), ConfigData.BLACKJACK_STOP_BUTTON_TITLE(), ConfigData.BLACKJACK_STOP_BUTTON_LORE(), false, ConfigData.BLACKJACK_STOP_BUTTON_MODEL_DATA(), false))
            //Init start
            refreshInventory(inv)
            //System
            s.inventory = inv
        }
        player.openInventory(inv)
    }

    //============================================================================//
    //---                        SUPPORT FUNCTIONS                             ---//
    //============================================================================//

    private fun refreshInventory(inv: Inventory) {
        // Restores the waiting layout: bet slots get the placeholder item, slot 27 the dealer
        // icon, slot 49 the idle timer, and the card cells are emptied.
        for (slot in ConfigData.PLACE_FOR_BET_SLOTS(GAME)) {
            inv.setItem(slot, customItems.PLACE_FOR_BET(GAME))
        }
        //DEALER
        inv.setItem(27, createItemUtil.create(ConfigData.BLACKJACK_DEALER_MATERIAL(),
            ConfigData.BLACKJACK_DEALER_TITLE(),
            ConfigData.BLACKJACK_DEALER_LORE(), false, ConfigData.BLACKJACK_DEALER_MODEL_DATA(), false))
        //TIMER
        inv.setItem(49, TIMER(1, 0))

        // These 32 slots are the card cells: a player whose bet sits at slot b gets cards at
        // b+1..b+8, and the dealer gets them at 28..35, so blanking them wipes every card from the
        // last game.
        arrayOf(1,2,3,4,5,6,7,8,
            10,11,12,13,14,15,16,17,
            19,20,21,22,23,24,25,26,
            28,29,30,31,32,33,34,35).toList().forEach { slot ->
            inv.setItem(slot, null)
        }
    }

    /**
     * Builds the slot-49 status item: the type picks a status text from config, %time% inside that
     * text becomes the given time, and the result replaces %timer status% in each lore line. For
     * example, TIMER(6, 7) puts status text 6 with "7" into the lore.
     */
    private fun TIMER(type: Int, time: Int): ItemStack {
        val mat = ConfigData.BLACKJACK_TIMER_BUTTON_MATERIAL()
        val title = ConfigData.BLACKJACK_TIMER_BUTTON_TITLE()
        val lore = ConfigData.BLACKJACK_TIMER_BUTTON_LORE().map {
            it.replace("%timer status%", ConfigData.BLACKJACK_TIMER_STATUS_TITLE(type).replace("%time%", time.toString()))
        }
        return createItemUtil.create(mat, title, lore,
            false,
            ConfigData.BLACKJACK_TIMER_BUTTON_MODEL_DATA(), false)
    }

    /**
     * Only acts when a countdown id is stored; it cancels that task and puts the idle timer back
     * in slot 49.
     */
    private fun stopTimer(session: SessionBlackjack.Session) {
        if (session.timerId != -1) {
            Bukkit.getScheduler().cancelTask(session.timerId)
            val inv = session.inventory
            inv!!.setItem(49, TIMER(1, 0))
        }
    }

    /**
     * Starts the pre-game countdown: the task first runs one tick after scheduling and then every
     * 20 ticks, and each run lowers sessionTime by one, so the value shown goes 9, 8 … 0 over the
     * runs that follow.
     */
    private fun activateTimer(session: SessionBlackjack.Session) {
        session.sessionTime = 10
        session.timerId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            if (checkIfSessionNull(session, session.inventory)) return@Runnable
            session.sessionTime = session.sessionTime - 1

            val inv = session.inventory
            inv!!.setItem(49, TIMER(6, session.sessionTime))

            // Plays the warning sound on the runs that show 3, 2, 1 and 0, which is four runs.
            if (session.sessionTime in 0..3) {
                session.players.forEach { player ->
                    musicService.BLACKJACK_TIMER_SOUND(player)
                }
            }

            // Resetting timerId to -1 before dealing tells stopTimer and fullClear that no
            // countdown is left to cancel.
            if (session.sessionTime == 0 && session.timerId != -1) {
                Bukkit.getScheduler().cancelTask(session.timerId)
                session.timerId = -1
                MAIN_FUNC1(session)
            }
        }, 1L, 20L)
    }

    //============================================================================//
    //---                 functions for HANDLING MENU                          ---//
    //============================================================================//

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        // Handles clicks only when inventoryUtil.checkIfClickInventory accepts this game's title,
        // the raw slot and the 6-row size; every path through the handled branch cancels the
        // event, so chips are never moved by Bukkit itself.
        val inventoryView = e.view
        val size = 6
        if (inventoryUtil.checkIfClickInventory(inventoryView, ConfigData.GAME_TITLE(GAME), e.rawSlot, size)) {
            val player: Player = e.whoClicked as Player
            val inv: Inventory = invHandler.getTopInventory(e as InventoryEvent)
            // The stack on the cursor is what is bet; a click with an empty cursor stops at the
            // null check below.
            val invItem: ItemStack? = e.cursor
            val slot: Int = e.rawSlot
            //ACTIONS
            val s: SessionBlackjack.Session? = SESSIONS.getSession(inv)
            //Проверка на достижение лимита в коинах:
            if (checkIfSessionNull(s, inv) || invItem == null) {
                e.isCancelled = true
                return
            } else if (!casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player))) {
                e.isCancelled = true
                return
            }
            //НАЧАЛО ИГРЫ
            val amount = chipUtil.getChipPrice(invItem)
            if (e.isLeftClick && amount != -1.0) {
                if (s!!.status == SessionBlackjack.Session.ESTATUS.UNLOCKED) {
                    val isPlaceSlot = ConfigData.PLACE_FOR_BET_SLOTS(GAME).any { it == slot }
                    // A player can hold only one bet per session, and it must be dropped on one of
                    // the configured bet slots.
                    if (isPlaceSlot && !s.bets.containsKey(player)) {
                        if (ConfigData.MIN_CHIP_VALUE_TO_START(GAME) > amount) {
                            player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                            e.isCancelled = true
                            return
                        }
                        // A clone is stored so the recorded bet is independent of the cursor
                        // stack; double_ later doubles the amount on this stored copy.
                        s.bets[player] = invItem.clone()
                        s.bets_slots[player] = slot
                        s.addPlayer(player)
                        inventoryUtil.setNewBetMorePlacements(player, inv, invItem, slot)
                        // Only the first bettor starts the countdown; later bettors join the one
                        // already running.
                        if (s.players.size == 1) {
                            activateTimer(s)
                        }
                        e.isCancelled = true
                        return
                    }
                }
            }
            //TAKING THE BET BACK
            val chips = s!!.bets[player]
            // A right-click on the player's own bet slot takes the chips back, but only while
            // betting is open and the inventory has room for them.
            if (e.isRightClick && chips != null && chipUtil.isChip(chips)) {
                val s2 = s.bets_slots[player]!!
                if (slot == s2 && s.status == SessionBlackjack.Session.ESTATUS.UNLOCKED
                    && inventoryUtil.checkIfPlayerHaveFreeSlot(player, chips))
                {
                    s.bets.remove(player)
                    s.bets_slots.remove(player)
                    s.removePlayer(player)
                    inventoryUtil.resetBetMorePlacements(player, e, chips, GAME, slot)
                    // When the last bettor withdraws, the countdown is halted so no game is dealt
                    // for an empty table.
                    if (s.players.size == 0) stopTimer(s)
                    e.isCancelled = true
                    return
                }
            }
            //SAME ACTIONS IN STAGES
            if (s.gamePart==1 && chips != null) {
                if (slot == 47) { //HIT
                    hit(player, s)
                } else if (slot == 48) { //STAY
                    stay(player, s)
                } else if (slot == 50) { //DOUBLE
                    double_(player, s)
                } else if (slot == 51) { //STOP
                    stop(player, s)
                }
            }
            e.isCancelled = true
        }
    }

    /**
     * On close, a bettor either gets the chips back before the game starts or, once play is under
     * way, is treated as pressing stop.
     */
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val inventoryView = e.view
        val size = 6
        // Close events carry no slot, so 0 is passed to the same title check used for clicks.
        if (inventoryUtil.checkIfClickInventory(inventoryView, ConfigData.GAME_TITLE(GAME), 0, size)) {
            val player: Player = e.player as Player
            val inv: Inventory = invHandler.getTopInventory(e as InventoryEvent)
            //ACTIONS
            val s: SessionBlackjack.Session? = SESSIONS.getSession(inv)
            // A refund needs the config flag, an UNLOCKED session, a recorded bet and no active
            // players yet; the bet slot gets its placeholder back and the chips go to the player.
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && s != null && s.status == SessionBlackjack.Session.ESTATUS.UNLOCKED && s.bets.containsKey(player) && s.bets[player] != null && s.activePlayers.isEmpty()) {
                val inv2 = invHandler.getTopInventory(e as InventoryEvent)
                inv2.setItem(s.bets_slots[player]!!, customItems.PLACE_FOR_BET(GAME))
                musicService.GIVE_BET(player)
                inventoryUtil.getItemToInventory(player, s.bets[player]!!)
                s.bets.remove(player)
                s.bets_slots.remove(player)
                s.removePlayer(player)
                if (s.players.size == 0) stopTimer(s)
            } else if (s != null && s.status == SessionBlackjack.Session.ESTATUS.LOCKED && s.bets.containsKey(player) && s.bets[player] != null && s.activePlayers.isNotEmpty()) {
                stop(player, s)
            }
        }
    }

    //============================================================================//
    //---                           FUNC2 FUNCTIONS                            ---//
    //============================================================================//

    private fun hit(player: Player, s: SessionBlackjack.Session?) {
        // A hit is allowed once per round, only when the player has neither stayed nor doubled,
        // holds a hand of fewer than 7 cards and sums below 21. The drawn card goes into
        // cardsPlayer at once but is shown only when the round ends and setCardToInvForPlayers
        // runs.
        if (!s!!.hits.contains(player) && !s.stops.contains(player) && !s.doubles.contains(
                player
            ) && s.cardsPlayer.containsKey(player) && s.cardsPlayer[player]!!.size < 7 && s.getSumPlayerCards(player) < 21)
        {
            musicService.BLACKJACK_HIT_BUTTON(player)
            s.hits.add(player)
            giveCards(s, player, 1, false, false)
            return
        }
        musicService.CANT_TOUCH(player)
    }

    private fun stay(player: Player, s: SessionBlackjack.Session?) {
        // stops is never cleared between rounds, unlike hits and doubles, so a stay is final for
        // the rest of the game.
        if (!s!!.hits.contains(player) && !s.stops.contains(player) && !s.doubles.contains(player)) {
            musicService.BLACKJACK_HIT_BUTTON(player)
            s.stops.add(player)
        } else {
            musicService.CANT_TOUCH(player)
        }
    }

    private fun double_(player: Player, s: SessionBlackjack.Session?) {
        // Doubling needs a second stack matching the bet in the player's inventory; it is taken,
        // the stored bet's stack size is doubled (a bet of 3 chips becomes 6) and one more card is
        // drawn.
        if (!s!!.hits.contains(player) && !s.stops.contains(player) && !s.doubles.contains(
                player
            ) && chipUtil.checkIfHaveSomeChipsInInventory(s.bets[player]!!, player.inventory)
        ) {
            musicService.BLACKJACK_DOUBLE(player)
            chipUtil.removeChipsInInventoryBySameItem(s.bets[player]!!, player.inventory)
            s.bets[player]!!.amount = s.bets[player]!!.amount * 2
            giveCards(s, player, 1, false, false)
            s.doubles.add(player)
        } else {
            musicService.CANT_TOUCH(player)
        }
    }

    private fun stop(player: Player, s: SessionBlackjack.Session?) {
        // Leaving always plays the leave sound and removes the player; the refund is only paid
        // during the decision round.
        musicService.BLACKJACK_LEAVE(player)
        //If the player leaves during the second stage, he gets back BLACKJACK_LEAVE_PERCENT of his bet
        if (s!!.gamePart == 1) {
            if (inventoryUtil.checkIfPlayerHaveFreeSlot(player, s.bets[player]!!)) {
                // For example, a bet priced at 200.0 with BLACKJACK_LEAVE_PERCENT 25 returns a
                // chip worth 50.0; a result of 0 gives nothing.
                val chipsPrice: Double = chipUtil.getChipPrice(s.bets[player]!!) * (ConfigData.BLACKJACK_LEAVE_PERCENT() / 100.0)
                if (chipsPrice > 0.0) player.inventory.addItem(chipUtil.getChip(chipsPrice))
            }
        }
        val inv = s.inventory!!
        fullRemovePlayer(s, inv, player)
        // fullRemovePlayer runs first, so the close event raised here finds no bet for this player
        // and does not call stop a second time.
        player.closeInventory()

        //Если не осталось игроков
        if (s.players.size == 0) {
            fullClear(s, inv, true, false)
        }
    }

    //============================================================================//
    //---                          FULL CLEAR FUNCTIONS                        ---//
    //============================================================================//

    private fun fullRemovePlayer(s: SessionBlackjack.Session?, inv: Inventory?, player: Player) {
        // Blanks the eight card cells to the right of the player's bet slot and then drops the
        // player from every per-player map and list of the session.
        if (checkIfSessionNull(s, inv)) return
        if (s!!.bets_slots.containsKey(player)) {
            val slots = arrayOf(1, 2, 3, 4, 5, 6, 7, 8)
            slots.toList().forEach { slot ->
                inv!!.setItem(slot + s.bets_slots[player]!!, null)
            }
            s.bets_slots.remove(player)
        }
        s.bets.remove(player)
        s.cardsPlayer.remove(player)
        s.players.remove(player)
        s.activePlayers.remove(player)
        s.hits.remove(player)
        s.stops.remove(player)
        s.doubles.remove(player)
    }

    /**
     * Cancels both countdowns, then either closes the players' views and drops the session from
     * SESSIONS, or keeps it and returns it to an UNLOCKED, empty state; startNewGame also redraws
     * the layout.
     */
    private fun fullClear(s: SessionBlackjack.Session?, inv: Inventory?, removeSession: Boolean, startNewGame: Boolean) {
        if (checkIfSessionNull(s, inv)) return
        s!!.bets_slots.clear()
        s.bets.clear()
        if (s.timerId != -1) {
            Bukkit.getScheduler().cancelTask(s.timerId)
            s.timerId = -1
        }
        if (s.fun2TimerId != -1) {
            Bukkit.getScheduler().cancelTask(s.fun2TimerId)
            s.fun2TimerId = -1
            s.fun2TimerTime = 0
        }
        //Full clear
        if (removeSession) {
            // Only players in s.players are closed out here; other viewers of the inventory are
            // left open.
            s.players.forEach { player ->
                player.closeInventory()
            }
            SESSIONS.removeSession(s)
        } else {
            //Возвращаем пати стандартный вид
            s.deck.deck.clear()
            s.cardsDealer.clear()
            s.cardsPlayer.clear()
            s.players.clear()
            s.activePlayers.clear()
            s.status = SessionBlackjack.Session.ESTATUS.UNLOCKED
            s.gamePart = 0
            s.hits.clear()
            s.stops.clear()
            s.doubles.clear()
            if (startNewGame) refreshInventory(inv!!)
        }
    }

    /**
     * Returns true when the session is gone and closes the inventory for all its viewers so nobody
     * is left in a table with no state; every caller stops its work on true.
     */
    private fun checkIfSessionNull(s: SessionBlackjack.Session?, inv: Inventory?): Boolean {
        if (s == null) {
            if (inv != null) {
                if (inv.viewers != null) {
                    inv.viewers.forEach { viewer ->
                        viewer.closeInventory()
                    }
                }
            }
            return true
        }
        return false
    }

    //============================================================================//
    //---                         GAME MODE FUNCTIONS                          ---//
    //============================================================================//

    private fun MAIN_FUNC1(s: SessionBlackjack.Session) {
        // A fresh deck is made for each game, so cards removed by earlier deals never carry over.
        s.deck = CardDeck()
        //TIME
        s.activateGame()
        //Adding head to slot (FOR IMITATING A PLAYERS MOVES
        s.activePlayers.forEach { player ->
            s.inventory!!.setItem(s.bets_slots[player]!!,
                createItemUtil.headOfPlayerOnServer(player, colorUtil.colorText("&6" + player.name), listOf())
            )
        }
        //Giving first cards
        s.activePlayers.forEach { player ->
            giveCards(s, player, 2, false, false)
        } //Players
        // The dealer is dealt with higherChance and bot both set, so with
        // BLACKJACK_DEALER_CHANCE_TO_HIT the hand comes from giveHigherCard; otherwise up to two
        // cards are drawn under the stop-count rule.
        giveCards(s, null, 2, true, true) //And for dealer

        setCardToInvForPlayers(s)
    }

    private fun giveCards(s: SessionBlackjack.Session, player: Player?, total: Int, higherChance: Boolean, bot: Boolean) {
        // The higher-card path is taken only for the dealer and ignores total, always producing a
        // two-card hand.
        if (bot && higherChance && numberUtil.getChancePercent(ConfigData.BLACKJACK_DEALER_CHANCE_TO_HIT())) {
            giveHigherCard(s)
        } else {
            if (!bot) {
                for (i in 0 until total) {
                    // Each card is drawn at a random index and then removed, so no card is dealt
                    // twice from one deck.
                    val index = numberUtil.random(0, s.deck.deck.size)
                    val cards = s.cardsPlayer[player] ?: mutableListOf()
                    cards.add(s.deck.deck[index])
                    s.cardsPlayer[player!!] = cards
                    s.deck.deck.removeAt(index)
                }
            } else {
                for (i in 0 until total) {
                    // The dealer draws only while the sum is below BLACKJACK_DEALER_STOP_COUNT;
                    // with a stop count of 17, a sum of 15 draws and a sum of 18 does not.
                    if (s.getSumDealerCards() < ConfigData.BLACKJACK_DEALER_STOP_COUNT()) {
                        val index = numberUtil.random(0, s.deck.deck.size)
                        val cards = s.cardsDealer
                        cards.add(s.deck.deck[index])
                        s.cardsDealer = cards
                        s.deck.deck.removeAt(index)
                    }
                }
            }
        }
    }

    /**
     * Builds a chosen two-card dealer hand and replaces the whole of cardsDealer with it, taking
     * both cards out of the deck.
     */
    private fun giveHigherCard(s: SessionBlackjack.Session) {
        val cards: MutableList<CardDeck.Card> = mutableListOf()
        var card: CardDeck.Card? = null
        while (card == null) {
            // Keeps asking for a random value from numberUtil.random(11, 15) until the deck still
            // holds a card of that value.
            card = s.deck.getRandomCardByValue(numberUtil.random(11, 15))
        }
        cards.add(card)
        s.deck.deck.remove(card)
        card = null
        while (card == null) {
            // The second card aims just below 21: with a first card of value 11 and an offset of 2
            // it looks for value 8, and each retry picks a new offset.
            card = s.deck.getRandomCardByValue(21 - cards[0].value - numberUtil.random(0, 3))
        }
        cards.add(card)
        s.deck.deck.remove(card)
        s.cardsDealer = cards
    }

    /**
     * Shows status 5 and sets gamePart to 0, so the action buttons do nothing while cards are
     * being revealed.
     */
    private fun setCardToInvForPlayers(s: SessionBlackjack.Session) {
        val inv = s.inventory
        inv!!.setItem(49, TIMER(5, 0))
        s.gamePart = 0
        // If every player has left by now, the table is reset for a new game instead.
        if (s.activePlayers.size == 0) {
            fullClear(s, inv, false, true)
            return
        }
        val lastIndex = s.activePlayers.size - 1
        for (i in 0 until s.activePlayers.size) {
            val player = s.activePlayers[i]
            val cardsCount = s.cardsPlayer[player]!!.size
            //After the first deal only the newest card has to be shown
            for (i2 in (if (cardsCount <= 2) 0 else cardsCount - 1) until cardsCount) {
                // Reveals are staggered by player and card: with two players on the first deal,
                // player 0's cards appear after 2 and 12 ticks and player 1's after 22 and 32.
                val duration = 2 + 10 * i + 10 * (i2 + i)
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                    //If session or s.activePlayers is null
                    if (checkIfSessionNull(s, inv) || s.activePlayers.size == 0) {
                        return@scheduleSyncDelayedTask
                    }

                    //Функция записи карты в инвентарь для игроков
                    if (player in s.activePlayers) setCardToInvForPlayer(s, player, inv)

                    //If it's final of functions
                    if (i == lastIndex && i2 == cardsCount - 1) {
                        //If dealer must take cards in normal time
                        if (cardsCount <= 2) {
                            //Giving cards to dealer
                            setCardToInvForDealer(s, 2 + 10 * i + 10 * (i2 + i))
                            //------------Else, we wait for his players and starts him timer + giving cards-----------
                        } else {
                            // After a later round's reveal, only the task for the last player's
                            // last card starts the next decision round, 20 ticks later.
                            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                                if (checkIfSessionNull(s, inv) || s.activePlayers.size == 0) return@scheduleSyncDelayedTask
                                MAIN_FUNC2(s, inv)
                            }, 20.toLong())
                        }
                    }
                }, duration.toLong())
            }
        }
    }

    private fun setCardToInvForDealer(s: SessionBlackjack.Session, delay: Int) {
        val inv = s.inventory
        for (i in 0..1) {
            // Both dealer cards are placed relative to the call: with delay 32 they appear 42 and
            // 52 ticks after it, and the decision round starts 20 ticks after the second.
            val duration = delay + 10 + 10 * i
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                //IF SESSION EXIST || ACTIVE PLAYERS EXIST || INVENTORY EXIST
                if (checkIfSessionNull(s, inv) || s.activePlayers.size == 0 || inv == null) {
                    return@scheduleSyncDelayedTask
                }

                //Функция записи карты в инвентарь для крупье
                setCardToInvForDealer(s, inv)

                //If its final of functions
                if (i == 1) {
                    // Runs once, after the second dealer card, so MAIN_FUNC2 is started a single
                    // time per deal.
                    Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                        if (checkIfSessionNull(
                                s,
                                inv
                            ) || s.activePlayers.size == 0 || inv == null
                        ) return@scheduleSyncDelayedTask
                        MAIN_FUNC2(s, inv)
                    }, 20.toLong())
                }
            }, duration.toLong())
        }
    }

    private fun setCardToInvForPlayer(s: SessionBlackjack.Session, player: Player, inv: Inventory?) {
        for (i3 in 1..8) {
            // Fills cells in order: with a bet at slot 9 and cells 10 and 11 already showing
            // cards, the third card goes into 12; one card is placed per call, and an empty cell
            // is one holding null or AIR.
            val slot = i3 + s.bets_slots[player]!!
            if (inv != null && inv.getItem(slot) == null || inv!!.getItem(slot)!!.type == Material.AIR) {
                if (s.cardsPlayer[player]!!.size >= i3) {
                    inv.setItem(slot, s.cardsPlayer[player]!![i3 - 1].item)
                    //Playing music in all inv for all players
                    s.players.forEach { inventoryplayer ->
                        musicService.BLACKJACK_CARD_GIVE(inventoryplayer)
                    }
                    return
                }
            }
        }
    }

    private fun setCardToInvForDealer(s: SessionBlackjack.Session, inv: Inventory?) {
        for (i3 in 1..8) {
            val slot = i3 + 27
            // Mirrors setCardToInvForPlayer for the dealer's cells 28..35, placing at most one
            // card per call.
            if (inv != null && (inv.getItem(slot) == null || inv.getItem(slot)!!.type == Material.AIR)) {
                if (s.cardsDealer.size >= i3) {
                    //The second dealer card stays face down
                    if (i3 == 2) {
                        inv.setItem(slot,
                            createItemUtil.create(ConfigData.BLACKJACK_CLOSED_CARD_MATERIAL(),
                                " ",
                                listOf(),
                                false,
                                ConfigData.BLACKJACK_CLOSED_CARD_MODEL_DATA(), true)
                        )
                    } else {
                        inv.setItem(slot, s.cardsDealer[i3 - 1].item)
                    }
                    //Playing music in all inv for all players
                    s.players.forEach { inventoryplayer ->
                        musicService.BLACKJACK_CARD_GIVE(inventoryplayer)
                    }
                    return
                }
            }
        }
    }

    //============================================================================//
    //---                     SECOND MAINF FUNCTIONS                           ---//
    //============================================================================//

    private fun MAIN_FUNC2(s: SessionBlackjack.Session, inv: Inventory) {
        // Opens a 20-second decision round: gamePart 1 enables the buttons, and the task runs at
        // once and then every 20 ticks, lowering fun2TimerTime by one each time.
        inv.setItem(49, TIMER(3, 0))
        s.gamePart = 1
        s.fun2TimerTime = 20
        s.fun2TimerId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            if (checkIfSessionNull(s, inv)) return@Runnable
            s.fun2TimerTime = s.fun2TimerTime - 1
            if (s.fun2TimerTime in 0..3) {
                s.players.forEach { player ->
                    musicService.BLACKJACK_TIMER_SOUND(player)
                }
            } else {
                // Above the last three seconds, the round ends early as soon as the number of
                // hits, stays and doubles equals the number of active players.
                if (s.activePlayers.size == s.hits.size + s.stops.size + s.doubles.size) {
                    s.fun2TimerTime = 0
                }
            }
            // At zero, the task cancels itself; players who neither hit nor stayed are passed to
            // stay, and the round either hands over to the dealer or reveals the new cards for
            // another round.
            if (s.fun2TimerTime == 0) {
                if (s.fun2TimerId != -1) {
                    Bukkit.getScheduler().cancelTask(s.fun2TimerId)
                    s.fun2TimerId = -1
                }
                //Adding players to STOP
                s.activePlayers
                    .filterNot { it in s.hits || it in s.stops }
                    .forEach { player ->
                        stay(player, s)
                    }

                //If every player has stopped, the dealer finishes the game
                if (s.activePlayers.size == s.stops.size) {
                    // Returning here leaves the player maps intact for dealerLastSteps and
                    // checkVictory.
                    dealerLastSteps(s, inv)
                    return@Runnable
                } else {
                    //Players who doubled take no more cards
                    s.doubles.forEach { player ->
                        s.stops.add(player)
                    }
                    //Give cards in inv
                    setCardToInvForPlayers(s)
                    //Players with 21 or more stop taking cards
                    s.activePlayers
                        .filter { s.getSumPlayerCards(it) >= 21 && it !in s.stops }
                        .forEach { player ->
                            s.stops.add(player)
                        }
                    //REFRESHING
                    s.hits.clear()
                    // Clearing hits and doubles while keeping stops lets the players who are still
                    // drawing act again in the next round.
                    s.doubles.clear()
                    return@Runnable
                }
            }
        }, 0, 20.toLong())
    }

    //============================================================================//
    //---               DEALER MUST TO COMPLETE GAME                           ---//
    //============================================================================//

    private fun dealerLastSteps(s: SessionBlackjack.Session, inv: Inventory) {
        // Status 4 is shown and gamePart set to 0; all remaining dealer cards are drawn at once,
        // up to the stop count, before any of them is shown.
        inv.setItem(49, TIMER(4, 0))
        s.gamePart = 0
        //Сначало крупье добирает до нужной суммы
        while (s.getSumDealerCards() < ConfigData.BLACKJACK_DEALER_STOP_COUNT()) {
            giveCards(s, null, 1, false, true)
        }
        //Функция записи карты в инвентарь для крупье
        for (i2 in 1 until s.cardsDealer.size) {
            // Reveals from index 1 so the face-down second card is replaced: card i2 goes to slot
            // 28+i2, and with three cards they appear 30 and 50 ticks after the call.
            val duration = 10 + 20 * i2
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                if (checkIfSessionNull(s, inv)) return@scheduleSyncDelayedTask
                //Setting dealer's card
                inv.setItem(1 + i2 + 27, s.cardsDealer[i2].item)
                //Playing music in all inv for all players
                s.players.forEach { player ->
                    musicService.BLACKJACK_CARD_GIVE(player)
                }
                //We do this if dealer's cards are over
                if (i2 == s.cardsDealer.size - 1) {
                    // The result is settled 20 ticks after the last dealer card is shown.
                    Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                        if (checkIfSessionNull(s, inv)) return@scheduleSyncDelayedTask
                        //Checking victory
                        checkVictory(s, inv)
                    }, 20.toLong())
                }
            }, duration.toLong())
        }
    }

    //============================================================================//
    //---                        CHECK ON VICTORY                             ---//
    //============================================================================//

    private fun checkVictory(s: SessionBlackjack.Session, inv: Inventory) {
        // If nobody is still playing, the session is removed when no one is viewing it, and
        // otherwise it is reset for a new game.
        inv.setItem(49, TIMER(2, 0))
        //Проверка на победу:)
        if (s.activePlayers.size == 0) {
            val isClosedInv = inv.viewers.isEmpty()
            fullClear(s, inv, isClosedInv, !isClosedInv)
            return
        }
        val dealerSum = s.getSumDealerCards()
        s.activePlayers.forEach { player ->
            val sum = s.getSumPlayerCards(player)

            // Cases are tried in order. With the dealer at 19, a player's 21 wins the blackjack
            // coefficient, 20 wins the normal one, 19 is a draw with the bet returned, and 18
            // loses. With the dealer at 23, 17 wins and 22 is a draw. With the dealer at 21, a
            // player's 21 is a draw.
            when {
                //1)Player wins with 21 score and dealer doesn't
                sum == 21 && sum > dealerSum -> {
                    musicService.VICTORY(player)
                    victoryUtil.victory(player, s.bets[player]!!, ConfigData.BLACKJACK_VICTORY_COEFF_PLAYER_HAS_BLACKJACK(), true, false)
                }

                //2)dealer's sum is less (+-) then player and player <= 21
                sum <= 21 && (sum > dealerSum || dealerSum > 21) -> {
                    musicService.VICTORY(player)
                    victoryUtil.victory(player, s.bets[player]!!, ConfigData.BLACKJACK_VICTORY_COEFF_PLAYER_HAS_MORE_THAN_DEALER(), true, false)
                }

                //3)equals
                sum == dealerSum || (sum > 21 && dealerSum > 21) -> {
                    musicService.LITTLE_VICTORY(player)
                    inventoryUtil.getItemToInventory(player, s.bets[player]!!)
                    inv.setItem(s.bets_slots[player]!!,
                        createItemUtil.create(ConfigData.BLACKJACK_DRAW_MATERIAL(), " ", listOf(), false, ConfigData.BLACKJACK_DRAW_MODEL_DATA(), true)
                    )
                }

                //4)lose
                sum < dealerSum || (sum > 21 && dealerSum <= 21) -> {
                    musicService.EXPLODE(player)
                    victoryUtil.lose(player, s.bets[player]!!)
                    //tnt
                    inv.setItem(s.bets_slots[player]!!,
                        createItemUtil.create(ConfigData.BLACKJACK_TNT_MATERIAL(), " ", listOf(), false, ConfigData.BLACKJACK_TNT_MODEL_DATA(), true)
                    )
                }
            }
        }
        // The outcome items stay on screen for 40 ticks before the table is cleared and redrawn.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            if (checkIfSessionNull(s, inv)) return@scheduleSyncDelayedTask
            //processing
            fullClear(s, inv, false, true)
        }, 40.toLong())
    }

    //============================================================================//
    //---                        RELOADING PLUGIN                             ---//
    //============================================================================//

    fun reload() {
        // Replaces the session holder, so tables opened after a reload start from an empty set of
        // sessions.
        SESSIONS= SessionBlackjack()
        SESSIONS.sessions.clear()
    }
}
