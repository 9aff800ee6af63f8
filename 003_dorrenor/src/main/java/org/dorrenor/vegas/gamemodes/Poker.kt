/*
 * Runs a poker table in chest inventories. Up to four players take seats and each gets two private
 * cards. Five shared cards come out in three steps, and the bank goes to the best hand or to the
 * last player left. Each viewer of a Session owns a separate 54-slot inventory, and every table
 * change is written into all of them, with other players' cards face down. Clicks handle seating
 * and the raise, call and fold buttons. Scheduler tasks run the start countdown, dealing, the turn
 * timer and the payout, and clearData resets the table after givePrize.
 */
package org.dorrenor.vegas.gamemodes

import net.md_5.bungee.api.ChatMessageType
import net.md_5.bungee.api.chat.TextComponent
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarStyle
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.gamemodes.utils.PokerCombinations
import org.dorrenor.vegas.gamemodes.utils.SessionPoker
import org.dorrenor.vegas.gamemodes.utils.SessionPoker.Session
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.nms.IVersion
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil

/**
 * Table layout by raw slot: seats are at 9, 17, 36 and 44. A seat's bet chip sits beside it
 * (slot+1 for the left seats 9 and 36, slot-1 for the right seats 17 and 44). Its two cards sit
 * below (slot+9 then slot+10 on the left, slot+9 then slot+8 on the right), so seat 17 uses 16 for
 * chips and 26, 25 for cards. Board cards fill 29 to 33, slot 22 holds the countdown or a pending
 * raise, 40 the game bet, and 48, 49, 50 the raise, call and fold buttons.
 */
class Poker : Listener, IGameMode {
    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val economy = Vegas.vegasEconomy
    private val nms = Vegas.multiversionService.versionInstance
    private val pokerCombinations = PokerCombinations()

    private val invHandler = Vegas.multiversionService.invHandler

    /**
     * Evaluates to the class's simple name and is used as the key for the per-game title and
     * place-for-bet settings in ConfigData.
     */
    private var GAME = this::class.java.simpleName

    /**
     * Holds all tables; reload replaces it with a fresh SessionPoker, which is why it is a var.
     */
    private var SESSIONS = SessionPoker()

    /**
     * The button items are built once from config here and rebuilt by reload, so config changes
     * reach the inventories created after a reload.
     */
    private var RAISE_BUTTON_ITEM: ItemStack = createItemUtil.create(
        material = ConfigData.POKER_RAISE_BUTTON_MATERIAL(),
        name = ConfigData.POKER_RAISE_BUTTON_TITLE(),
        lore = ConfigData.POKER_RAISE_BUTTON_LORE(),
        enchant = false,
        data = ConfigData.POKER_RAISE_BUTTON_MODEL_DATA(),
        hideAttributes = false
    )

    private var CALL_BUTTON_ITEM: ItemStack = createItemUtil.create(
        material = ConfigData.POKER_CALL_BUTTON_MATERIAL(),
        name = ConfigData.POKER_CALL_BUTTON_TITLE(),
        lore = ConfigData.POKER_CALL_BUTTON_LORE(),
        enchant = false,
        data = ConfigData.POKER_CALL_BUTTON_MODEL_DATA(),
        hideAttributes = false
    )

    private var FOLD_BUTTON_ITEM: ItemStack = createItemUtil.create(
        material = ConfigData.POKER_FOLD_BUTTON_MATERIAL(),
        name = ConfigData.POKER_FOLD_BUTTON_TITLE(),
        lore = ConfigData.POKER_FOLD_BUTTON_LORE(),
        enchant = false,
        data = ConfigData.POKER_FOLD_BUTTON_MODEL_DATA(),
        hideAttributes = false
    )

    /**
     * Marks a free seat. clickInventory only seats a player when the clicked seat item has this
     * item's configured material, and closeInventory and clearData put it back to free a seat.
     */
    private var PLACE_FOR_BET_ITEM = createItemUtil.create(
        material = ConfigData.PLACE_FOR_BET_MATERIAL(GAME),
        name = ConfigData.POKER_PLACE_FOR_BET_TITLE(),
        lore = ConfigData.POKER_PLACE_FOR_BET_LORE(),
        enchant = false,
        data = ConfigData.PLACE_FOR_BET_MODEL_DATA(GAME),
        hideAttributes = false
    )

    /**
     * Face-down card shown in place of another player's private card.
     */
    private var CLOSED_CARD_ITEM = createItemUtil.create(
        material = ConfigData.POKER_CLOSED_CARD_MATERIAL(),
        name = " ",
        lore = listOf(),
        enchant = false,
        data = ConfigData.POKER_CLOSED_CARD_MODEL_DATA(),
        hideAttributes = true
    )

    /**
     * Puts the player in the session returned by getFreeSession, building their personal inventory
     * the first time; a player who already has one there gets that same inventory reopened with
     * its current state.
     */
    override fun openInventory(player: Player) {
        val freeSession = SESSIONS.getFreeSession()
        if (!freeSession.isPlayerHasInventory(player)) {
            val inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
            // Each config entry is read as [slot, material name, model data]; an entry of another
            // shape fails at the casts.
            for (slots in ConfigData.POKER_EMPTY_SLOTS()) {
                inv.setItem(
                    slots[0] as Int,
                    createItemUtil.create(
                        material = slots[1] as String, name = " ", lore = listOf(), enchant = false, data = slots[2] as Int, hideAttributes = true
                    )
                )
            }

            // A game or seating is already under way, so the new viewer's inventory is cloned from
            // a seated player's view to show the same heads, chips and board.
            if (freeSession.isAnyBodyInSession) {
                val slots = freeSession.getAllActiveSlotsOfPlayers()
                for (playerInv in freeSession.getAllInventories()) {
                    if (freeSession.isActivePokerPlayer(playerInv.key)) {
                        // The whole contents are copied for each such player in turn, so the last
                        // one in iteration order decides the result.
                        inv.storageContents = playerInv.value.storageContents
                        // Slot 22 in the copied view may hold that player's own pending raise, so
                        // it is emptied.
                        inv.setItem(22, null)

                        // The copied view shows that player's own cards face up, so the two card
                        // slots of each slot in getAllActiveSlotsOfPlayers are covered: for seat 9
                        // that is 18 and 19 (10 added), for seat 17 it is 26 and 25 (8 added).
                        for (slot in slots) {
                            val s = when (slot) {
                                9, 36 -> slot + 10
                                else -> slot + 8
                            }
                            for (cardSlot in listOf(slot + 9, s)) {
                                inv.setItem(cardSlot, CLOSED_CARD_ITEM)
                            }
                        }
                    }
                }
            } else {
                // Empty table: buttons at 48 to 50 and a free-seat marker on each of the four
                // seats.
                inv.setItem(48, RAISE_BUTTON_ITEM)
                inv.setItem(49, CALL_BUTTON_ITEM)
                inv.setItem(50, FOLD_BUTTON_ITEM)

                for (slot in listOf(9, 17, 36, 44)) {
                    inv.setItem(slot, PLACE_FOR_BET_ITEM)
                }
            }
            // Stored before opening so the getInventory(player)!! below finds it.
            freeSession.setInventory(player, inv)
        }
        val inventory = freeSession.getInventory(player)!!
        player.openInventory(inventory)
    }

    /**
     * Handles a viewer leaving. It drops their boss bar and inventory, frees their seat in every
     * other view and removes their per-player data. If the turn was theirs it moves the turn on,
     * and it resets the table when nobody is left.
     */
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            val player = e.player as Player
            val topInv = invHandler.getTopInventory(e)
            // Closing an inventory that no session owns ends here.
            val session = SESSIONS.getSession(topInv) ?: return

            session.removeBossBar(player)
            session.removeInventory(player)

            if (session.isActivePokerPlayer(player)) {
                val slot = session.getSlot(player)
                // The turn holder is leaving, so the turn is marked as used; this blocks button
                // clicks and lets the board dealing in set5CardsFunc pass the turn.
                if (session.playersTurn == player) {
                    session.isPlayerPressed = true
                }

                // Frees the seat in each remaining view: the seat gets the marker back, and for
                // seat 9 the chips at 10 and cards at 18 and 19 are cleared, for seat 17 the chips
                // at 16 and cards at 26 and 25.
                for (inventory in session.getAllInventories().values) {
                    inventory.setItem(slot, PLACE_FOR_BET_ITEM)

                    when (slot) {
                        9, 36 -> {
                            for (slot2 in listOf(slot + 1, slot + 9, slot + 10)) {
                                inventory.setItem(slot2, null)
                            }
                        }
                    }
                    when (slot) {
                        17, 44 -> {
                            for (slot3 in listOf(slot - 1, slot + 9, slot + 8)) {
                                inventory.setItem(slot3, null)
                            }
                        }
                    }
                }
            }

            // getSlot was read above while the slot still existed; the removals must come after
            // it.
            session.removeSlot(player)
            session.removePlayerBet(player)
            session.removeCards(player)
            session.removeActivePlayer(player)

            // givePrize sets R_ID1 while its clear-up is pending and puts it back to -1
            // afterwards. Checking it first keeps checkEndOfGame, which can pay the bank to a last
            // remaining player, from running during a pending payout. The turn only moves on if
            // the leaver held it.
            if (session.R_ID1 == -1 && !checkEndOfGame(session, false) && session.playersTurn == player) {
                changePlayerTimer(session)
            }
            // No viewers left, or no seats taken, resets the session.
            if (session.getAllInventories().isEmpty()) {
                clearData(session, false)
            } else if (session.getAllActiveSlotsOfPlayers().isEmpty()) {
                clearData(session, false)
            }
        }
    }

    /**
     * Clicks that checkIfClickInventory matches are cancelled so items can't be moved; a click
     * then either claims a free seat or, for the turn holder, presses one of the three buttons.
     */
    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
            e.isCancelled = true
            val player = e.whoClicked as Player
            val topInv = invHandler.getTopInventory(e)
            val session = SESSIONS.getSession(topInv) ?: return
            val slot = e.rawSlot

            if (topInv != null && topInv.getItem(slot) != null) {
                // Seat claim: only for players not yet seated in this session, and only while the
                // seat still shows the free-seat marker.
                if (slot in listOf(9, 36, 17, 44) && !session.isActivePokerPlayer(player)) {
                    // Material.getMaterial returns null for an unknown name, so the configured
                    // place-for-bet material must be a valid Material name or !! throws.
                    if (topInv.getItem(slot)!!.type == Material.getMaterial(ConfigData.PLACE_FOR_BET_MATERIAL(GAME))!!) {
                        // Players below POKER_MIN_AMOUNT_TO_START are told so and not seated.
                        if (economy.getBalance(player) < ConfigData.POKER_MIN_AMOUNT_TO_START()) {
                            player.sendMessage(colorUtil.colorText(ConfigData.POKER_PLAYER_DONT_HAVE_MONEY_TITLE()))
                            return
                        }
                        session.addNewPlayer(player, slot)
                        musicService.BET(player)
                        // The player's head with their current balance replaces the marker in
                        // every viewer's inventory.
                        for (inventory in session.getAllInventories().values) {
                            inventory.setItem(slot, createItemUtil.headOfPlayerOnServer(player,
                                name = ConfigData.POKER_PLAYER_NAME_TITLE().replace("%player%", player.name),
                                lore = ConfigData.POKER_PLAYER_NAME_LORE().map { it.replace("%balance%", numberUtil.getNumberWithoutPoint(economy.getBalance(player))) }
                            ))
                        }
                        // Starts the countdown if this makes enough seated players.
                        checkInit(session)
                        return
                    }
                }
            }

            if (topInv != null && slot in listOf(48, 49, 50)) {
                val turn = session.playersTurn
                // Buttons only work for the current turn holder, who must be seated and must not
                // have acted this turn; isPlayerPressed is set back to false only together with a
                // swapPlayer call.
                if (turn == null || turn.uniqueId != player.uniqueId || !session.isActivePokerPlayer(player) || session.isPlayerPressed) {
                    return
                }
                musicService.CHANGE_MODE(player)
                when (slot) {
                    48 -> {
                        // Any other click type, such as a middle click, falls to mode 1.
                        val mode = when {
                            e.isLeftClick && !e.isShiftClick -> 1 // + minimal bet
                            e.isLeftClick && e.isShiftClick -> 2  // + minimal bet * 5
                            e.isRightClick && !e.isShiftClick -> 3   // reset to minimal bet
                            e.isRightClick && e.isShiftClick -> 4    // confirm raise
                            else -> 1
                        }
                        raise(session, player, mode)
                    }
                    49 -> call(session, player)
                    50 -> fold(session, player)
                }
            }
        }
    }

    /**
     * Sends a table message through one channel, chosen by config in this order: action bar, then
     * boss bar, then chat. The boss bar is used only for seated players and replaces any earlier
     * one, so each player sees only the newest message there.
     */
    private fun sendActionBar(session: Session, player: Player, message: String) {
        if (ConfigData.POKER_USE_ACTION_BAR()) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, *TextComponent.fromLegacyText(message))
        }else if (ConfigData.POKER_USE_BOSSBAR()) {
            if (!session.isActivePokerPlayer(player))return
            session.setBossBar(player, null)
            val bossbar = Bukkit.createBossBar(colorUtil.colorText(message), BarColor.RED, BarStyle.SOLID)
            bossbar.addPlayer(player)
            session.setBossBar(player, bossbar)
        } else if (ConfigData.POKER_USE_CHAT()) {
            player.sendMessage(colorUtil.colorText(message))
        }
    }

    /**
     * Takes the player out of the hand: marks them inactive, removes their bet record, shows their
     * seat as folded with their balance, and clears their chips and cards in every view.
     */
    private fun fold(session: Session, player: Player) {
        if (!session.isActivePokerPlayer(player)) return

        val slot = session.getSlot(player)
        session.setPlayerActive(player, false)
        // Only the player's bet record is removed; fullBank is not touched, so money already put
        // in stays in the bank for the winner.
        session.removePlayerBet(player)
        session.setBossBar(player, null)
        session.isPlayerPressed = true
        for (inventory in session.getAllInventories()) {
            musicService.FOLD(inventory.key)
            // & codes become § here; the text then goes through sendActionBar, which colors it
            // again for boss bar and chat.
            sendActionBar(session, inventory.key, ConfigData.POKER_PLAYER_FOLD_TITLE().replace("&", "§").replace("%player%", player.name))
            inventory.value.setItem(
                slot,
                createItemUtil.create(
                    material = ConfigData.POKER_FOLD_MATERIAL(),
                    name = ConfigData.POKER_PLAYER_NAME_FOLD_TITLE().replace("%player%", player.name),
                    lore = ConfigData.POKER_PLAYER_NAME_FOLD_LORE().map { it.replace("%balance%", numberUtil.getNumberWithoutPoint(economy.getBalance(player))).replace("%player%", player.name)},
                    enchant = false,
                    data = ConfigData.POKER_FOLD_MODEL_DATA(),
                    hideAttributes = false
                )
            )

            when (slot) {
                9, 36 -> {
                    for (s in listOf(slot + 1, slot + 9, slot + 10)) {
                        inventory.value.setItem(s, null)
                    }
                }
            }
            when (slot) {
                17, 44 -> {
                    for (s in listOf(slot - 1, slot + 9, slot + 8)) {
                        inventory.value.setItem(s, null)
                    }
                }
            }
        }
        // With fewer than two active players left, checkEndOfGame ends the hand and returns true,
        // so the turn is only passed on while the hand goes on.
        if (!checkEndOfGame(session, false)) {
            changePlayerTimer(session)
        }
    }

    /**
     * Matches the highest bet. With a highest bet of 30 and the player's 10, needBet is 20, which
     * is charged and added to the bank, and the player's bet becomes 30.
     */
    private fun call(session: Session?, player: Player) {
        if (session == null || !session.isActivePokerPlayer(player)) return
        val bet = session.getPlayerBet(player)
        val highestBet = session.getHighestBet()
        val needBet = highestBet - bet
        // If the player can't pay, nothing changes and the turn stays with them until they act or
        // timer10 runs out.
        if (!economy.isEnoughMoneyOnBalance(player, needBet)) return
        session.setPlayerBet(player, highestBet)
        economy.removeBalance(player, needBet)
        // totalBet follows the highest bet; setChipsUpdatedBet shows it as the full bet at slot
        // 40.
        session.totalBet = highestBet
        session.addFullBank(needBet)
        session.setBossBar(player, null)
        session.isPlayerPressed = true
        for (inventory in session.getAllInventories().keys) {
            musicService.CALL(inventory)
            sendActionBar(session, inventory, ConfigData.POKER_PLAYER_CALL_TITLE().replace("&", "§").replace("%player%", player.name))
            setChipsUpdatedBet(session, player, highestBet)
        }
        // Starts the 40-tick pause before the next player's turn.
        changePlayerTimer(session)
    }

    /**
     * Modes 1 to 3 only build the pending raise in session.raiseBet and show it to the raiser at
     * slot 22; mode 4 charges it.
     */
    private fun raise(session: Session, player: Player, mode: Int) {
        if (!session.isActivePokerPlayer(player))return
        val highestBet = session.getHighestBet()
        // This is what confirming would cost: catching up to the highest bet plus the pending
        // raise. A highest bet of 30, an own bet of 10 and a pending raise of 20 give 40.
        val askForFullRaise = highestBet - session.getPlayerBet(player) + session.raiseBet
        val maxPossibleBet = session.getMaxPossibleBet()
        when {
            mode < 4 -> {
                val ASK_FOR = ConfigData.POKER_MIN_BET()
                var MODIFIED_ASK = 0.0
                // Mode 3 zeroes raiseBet and sets the step to one minimum bet, so after
                // addRaiseBet the pending raise equals the minimum bet.
                when (mode) {
                    1 -> {
                        MODIFIED_ASK += ASK_FOR
                    }
                    2 -> {
                        MODIFIED_ASK += ASK_FOR * 5
                    }
                    3 -> {
                        session.raiseBet = 0.0
                        MODIFIED_ASK = ASK_FOR
                    }
                }

                // The step is refused if the balance can't cover the full cost with it added, or
                // if the raise with it would exceed getMaxPossibleBet. Both cases give the same
                // not-enough-money message and change nothing.
                if (economy.getBalance(player) < (askForFullRaise + MODIFIED_ASK)) {
                    musicService.NOT_GAME_SLOT(player)
                    musicService.CANT_TOUCH(player)
                    player.sendMessage(colorUtil.colorText(ConfigData.NOT_ENOUGH_MONEY()))
                } else if (maxPossibleBet < (session.raiseBet + MODIFIED_ASK)) {
                    musicService.NOT_GAME_SLOT(player)
                    musicService.CANT_TOUCH(player)
                    player.sendMessage(colorUtil.colorText(ConfigData.NOT_ENOUGH_MONEY()))
                } else {
                    musicService.BLACKJACK_HIT_BUTTON(player)
                    session.addRaiseBet(MODIFIED_ASK)
                    val inventory = session.getInventory(player)!!
                    // The pending amount is shown only in the raiser's own inventory.
                    inventory.setItem(22, createItemUtil.create(
                        material = ConfigData.POKER_RAISE_BALANCE_MATERIAL(),
                        name = "&6${session.raiseBet}$",
                        lore = listOf(),
                        enchant = false,
                        data = ConfigData.POKER_RAISE_BALANCE_MODEL_DATA(),
                        hideAttributes = false
                    ))
                }
            }
            mode == 4 -> {
                // Confirming with no pending raise, or once totalRaises has reached 8, is treated
                // as a call.
                if (session.raiseBet == .0 || session.totalRaises == 8) {
                    return call(session, player)
                }
                // With a highest bet of 30, an own bet of 10 and a raise of 20, 40 is charged and
                // banked, and the player's bet and totalBet become 50; addTotalRaises counts
                // toward the cap of 8.
                economy.removeBalance(player, askForFullRaise)
                session.totalBet = highestBet + session.raiseBet
                session.addFullBank(askForFullRaise)
                session.setPlayerBet(player, highestBet + session.raiseBet)
                session.addTotalRaises()
                session.setBossBar(player, null)
                session.isPlayerPressed = true
                for (inventory in session.getAllInventories()) {
                    musicService.RAISE(inventory.key)
                    sendActionBar(session, inventory.key, ConfigData.POKER_PLAYER_RAISE_TITLE().replace("&", "§").replace("%player%", player.name))
                    setChipsUpdatedBet(session, player, highestBet + session.raiseBet)
                    // Only the raiser's slot 22 held the pending amount, so only that slot is
                    // cleared.
                    if (inventory.key.uniqueId == player.uniqueId)inventory.value.setItem(22, null)
                }
                changePlayerTimer(session)
            }
        }
    }

    /**
     * Runs after the property initializers above it, so SESSIONS and the items exist when reload
     * uses them; also registers this object for the inventory events.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        reload()
    }

    /**
     * Stops the running turn timer and passes the turn 40 ticks later. The task clears the pending
     * raise, moves to the next player and re-allows buttons. It then lets checkReady end the
     * betting round before timer10 starts for the new turn holder.
     */
    private fun changePlayerTimer(session: Session) {
        session.cancelWaitStepCycle()
        session.setWaitStepID(Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            session.raiseBet = 0.0
            swapPlayer(session)
            session.isPlayerPressed = false
            session.setWaitStepID(-1)
            // If the round is over, checkReady sets isPlayerPressed again and deals board cards;
            // set5CardsFunc clears it after the last card.
            checkReady(session)
            if (session.playersTurn != null) timer10(session)
        }, 40))
    }

    /**
     * Starts the pre-game countdown only once at least two players are seated, no countdown is
     * running (preStartID is -1) and getAllActiveSlotsOfPlayers is empty.
     */
    private fun checkInit(session: Session?) {
        if (session == null) return
        if (session.getAllSetPlayers().size >= 2 && session.preStartID == -1 && session.getAllActiveSlotsOfPlayers().isEmpty()) {
            session.waitTimer = 5
            // Repeats every 20 ticks, starting at once. waitTimer values 5 to 1 show a number item
            // at slot 22 in every view, so at 100 ticks waitTimer is 0 and the hand begins with a
            // new deck and dealing.
            session.setPreStartID(Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                val waitTimer = session.waitTimer
                if (waitTimer == 0) {
                    session.cancelPreStartID()

                    for (player in session.getAllInventories().keys) {
                        val inventory = session.getInventory(player)!!
                        inventory.setItem(22, null)
                        session.setInventory(player, inventory)
                        musicService.TIMER_START_RACES(player)
                    }

                    session.setAllPlayerActivity(true)
                    session.newCardDeck()
                    givesCards(session)
                    session.cancelPreStartID()
                } else {
                    for (player in session.getAllInventories().keys) {
                        val inventory = session.getInventory(player)!!
                        // POKER_WAIT_NUMBES needs an entry whose first value equals each of 5 to
                        // 1, or first throws NoSuchElementException; the entry's second and third
                        // values are the material and model data.
                        val list = ConfigData.POKER_WAIT_NUMBES().first { it[0] == waitTimer }
                        inventory.setItem(22, createItemUtil.create(
                            material = list[1] as String,
                            name = " ",
                            lore = listOf(),
                            enchant = false,
                            data = list[2] as Int,
                            hideAttributes = true
                        ))
                        session.setInventory(player, inventory)
                        musicService.TIMER_PRE_START(player)
                    }
                    session.minusWaitTimer()
                }
            }, 0, 20))
        }
    }

    /**
     * Deals two private cards to each seated player, one every 10 ticks, then schedules
     * timeForBet.
     */
    private fun givesCards(session: Session?) {
        if (session == null) return
        session.setStartCardsToPlayers()
        val players = session.getAllSetPlayers()
        // Every player appears twice: first pass deals the first card, second pass the second one
        val loopPlayers = ArrayList<Player>()
        loopPlayers.addAll(players)
        loopPlayers.addAll(players)
        // checkId counts the dealing tasks that have run; each runs 10 ticks after the previous
        // one, so the task that runs n-th (from 0) handles loopPlayers[n].
        var checkId = 0
        for (i in loopPlayers.indices) {
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                // The first half of loopPlayers gets card 0 and the second half card 1. With two
                // players, [A, B, A, B] gives card 0 for checkId 0 and 1, and card 1 for checkId 2
                // and 3.
                val i1 = if (loopPlayers.size / 2 > checkId) 0 else 1
                // Players no longer seated or active are skipped, but checkId still advances.
                if (loopPlayers.size - 1 >= checkId && session.isActivePokerPlayer(loopPlayers[checkId]) && session.isPlayerActive(loopPlayers[checkId])){
                    val slot = session.getSlot(loopPlayers[checkId])
                    for (inventory in session.getAllInventories()) {
                        musicService.GIVE_CARDS(inventory.key)
                        if(inventory.key == loopPlayers[checkId]) {
                            // An empty slot+9 means this is the first card; otherwise the second
                            // card goes to slot+10 on left seats or slot+8 on right seats, so seat
                            // 9 gets 18 then 19.
                            val s = if (inventory.value.getItem(slot + 9) == null) {
                                9
                            } else {
                                when(slot) {
                                    9, 36 -> 10
                                    else -> 8
                                }
                            }
                            val playerCards = session.getPlayerCards(loopPlayers[checkId])
                            inventory.value.setItem(slot + s, playerCards[i1].item)
                        } else{
                            val s = when (inventory.value.getItem(slot + 9)) {
                                null -> 9
                                else -> when(slot) {
                                    9, 36 -> 10
                                    else -> 8
                                }
                            }
                            // Other viewers see a face-down card in the same slot.
                            inventory.value.setItem(slot + s, CLOSED_CARD_ITEM)
                        }
                    }
                }
                checkId++
            }, 10L * i)
        }

        // Board cards are chosen now but only shown later by set5CardsToBoardFunc.
        session.setDealerCards()
        // Runs after all the dealing: with two players, the four dealing tasks run at 0 to 30
        // ticks and timeForBet at 60.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            timeForBet(session)
        }, 10L * loopPlayers.size + 20)
    }

    /**
     * Opens betting: the first player posts the minimum bet as a forced bet, and 30 ticks later
     * the turn passes on with timer10 running.
     */
    private fun timeForBet(session: Session?) {
        if (session == null) return
        // A non-zero highest bet means the forced bet was already made this hand, so it is not
        // made twice.
        if (session.getHighestBet() != .0) return
        val firstPlayer = session.getFirstPlayer() ?: return
        val player = firstPlayer
        val ASK_FOR = ConfigData.POKER_MIN_BET()

        // The forced bet is charged and recorded as the player's bet, as totalBet and in the bank;
        // playersTurn starts at this player so that swapPlayer moves to the next one.
        economy.removeBalance(player, ASK_FOR)
        session.setPlayerBet(player, ASK_FOR)
        session.totalBet = ASK_FOR
        session.addFullBank(ASK_FOR)
        session.playersTurn = player

        for (inventory in session.getAllInventories()) {
            musicService.BET(inventory.key)
            sendActionBar(session, inventory.key, ConfigData.POKER_BET_TITLE().replace("&", "§").replace("%player%", player.name).replace("%total bet%", numberUtil.getNumberWithoutPoint(ASK_FOR)))

            val slot = session.getSlot(player)
            val s = when (slot) {
                9, 36 -> {
                    slot + 1
                }
                else -> {
                    slot - 1
                }
            }
            inventory.value.setItem(s, createItemUtil.create(
                material = ConfigData.POKER_PLAYERS_BET_MATERIAL(),
                name = ConfigData.POKER_PLAYERS_BET_TITLE(),
                lore = ConfigData.POKER_PLAYERS_BET_LORE().map { it.replace("%bet%", numberUtil.getNumberWithoutPoint(ASK_FOR)).replace("%game bet%", numberUtil.getNumberWithoutPoint(ASK_FOR)) },
                enchant = false,
                data = ConfigData.POKER_PLAYERS_BET_MODEL_DATA(),
                hideAttributes = false
            ))
            inventory.value.setItem(40, createItemUtil.create(material = ConfigData.POKER_GAME_BET_MATERIAL(),
                name = ConfigData.POKER_GAME_BET_TITLE(),
                lore = ConfigData.POKER_GAME_BET_LORE().map { it.replace("%current bet%", numberUtil.getNumberWithoutPoint(ASK_FOR)).replace("%full bet%", numberUtil.getNumberWithoutPoint(ASK_FOR)) },
                enchant = false,
                data = ConfigData.POKER_GAME_BET_MODEL_DATA(),
                hideAttributes = false)
            )
        }

        // R_ID4 holds this task's id while it is pending and -1 after it has run.
        session.R_ID4 = Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            swapPlayer(session)
            session.isPlayerPressed = false
            timer10(session)
            session.R_ID4 = -1
        }, 30)
    }

    /**
     * Turn timer: every 20 ticks waitTimer goes up by one, reaching 1 on the first run at once.
     * From 18 on, the turn holder hears a tick, and at 20, 380 ticks after the start, the turn is
     * forced.
     */
    private fun timer10(session: Session) {
        session.cancelWaitStepCycle()
        session.waitTimer = 0
        session.setWaitStepID(Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            session.waitTimer = session.waitTimer + 1
            val player = session.playersTurn

            if (session.waitTimer > 17 && player != null){
                musicService.TIMER_PRE_START(player)
            }

            if (session.waitTimer >= 20) {
                session.cancelWaitStepCycle()
                if (player != null){
                    val oldBet = session.getPlayerBet(player)
                    val NEED_BET = session.getHighestBet() - oldBet
                    // A forced turn calls if the player can pay what is needed to match the
                    // highest bet, else folds; call and fold then pass the turn as usual.
                    if (economy.isEnoughMoneyOnBalance(player, NEED_BET)) {
                        call(session, player)
                    } else {
                        fold(session, player)
                    }
                }
                // With no turn holder and the hand still going, the turn is passed directly and
                // checkReady may deal board cards.
                if (player == null && !checkEndOfGame(session, false)) {
                    swapPlayer(session)
                    if (checkReady(session))session.waitTimer = -1
                }
            }
        }, 0, 20))
    }

    /**
     * Passes the turn. It clears the pending raise and slot 22 in every view, and ends the session
     * if nobody is active. Otherwise it sets playersTurn to session.nextPlayer and tells everyone
     * whose turn it is.
     */
    private fun swapPlayer(session: Session?) {
        if (session == null) return
        session.raiseBet = .0
        for (inventory in session.getAllInventories().values) {
            inventory.setItem(22, null)
        }
        if (session.getAllActivePlayer().isEmpty()) {
            clearData(session, false)
            return
        }
        val next = session.nextPlayer
        session.playersTurn = next

        for (inventory in session.getAllInventories().keys) {
            musicService.TIMER_PRE_START(inventory)
            // next!! assumes nextPlayer yields a player whenever active players remain; the new
            // turn holder gets a different message from everyone else.
            sendActionBar(session, inventory, (if (inventory == next) ConfigData.POKER_NEXT_TURN_TITLE_FOR_ACTIVE_TITLE() else ConfigData.POKER_NEXT_TURN_TITLE_FOR_ALL_TITLE()).replace("&", "§").replace("%player%", next!!.name))
        }
    }

    /**
     * Returns true and deals the next board cards when the betting round is over, meaning the turn
     * has come back to the first player and all bets are equal.
     */
    private fun checkReady(session: Session?): Boolean {
        if (session != null) {
            if (session.getFirstPlayer() == null || session.playersTurn == null) return false
            if (session.getFirstPlayer() == session.playersTurn && session.isAllBetsEquals()) {
                // isPlayerPressed blocks buttons while cards are dealt; set5CardsFunc clears it
                // and passes the turn after the last card.
                session.isPlayerPressed = true
                for (player in session.getAllSetPlayers()) {
                    session.setBossBar(player, null)
                }
                set5CardsToBoardFunc(session)
                return true
            }
        }
        return false
    }

    private fun set5CardsToBoardFunc(session: Session?) {
        if (session == null) return
        for (player in session.getAllSetPlayers()) {
            session.setBossBar(player, null)
        }
        for (inventory in session.getAllInventories()) {
            // The next board step is read from each inventory: an empty 29 deals three cards (29
            // to 31), an empty 32 deals the fourth, an empty 33 the fifth, and a full board goes
            // to showdown.
            when {
                inventory.value.getItem(29) == null -> {
                    set5CardsFunc(session, inventory.key, inventory.value, 0, 3)
                }
                inventory.value.getItem(32) == null -> {
                    set5CardsFunc(session, inventory.key, inventory.value, 3, 4)
                }
                inventory.value.getItem(33) == null -> {
                    set5CardsFunc(session, inventory.key, inventory.value, 4, 5)
                }
                inventory.value.getItem(29) != null && inventory.value.getItem(33) != null->{
                    // Showdown runs once, then the loop stops.
                    checkEndOfGame(session, true)
                    return
                }
            }
        }
    }

    /**
     * Schedules board cards start to finish-1 into slots 29+i, 10 ticks apart starting 10 ticks
     * from now; for start 0 and finish 3 the cards land at 10, 20 and 30 ticks.
     */
    private fun set5CardsFunc(session: Session, player: Player, inv: Inventory, start: Int, finish: Int) {
        for (i in start until finish) {
            val schedule = Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                inv.setItem(29 + i, session.getCard5ByIndex(i).item)
                musicService.GIVE_CARDS(player)
                // Every inventory schedules its own last card, but the first of these tasks to run
                // clears isPlayerPressed, so the turn is passed only once.
                if (i + 1 == finish && session.isPlayerPressed) {
                    swapPlayer(session)
                    session.isPlayerPressed = false
                    session.R_ID3.clear()
                }
            }, (10L * (i+1-start)))
            // Task ids are kept in R_ID3 and cleared once the turn passes.
            session.R_ID3.add(schedule)
        }
    }

    /**
     * Redraws the bet chips of every active, seated player in all views, with that player's bet
     * and trueCallBet in the lore. It also redraws the game bet at slot 40 with trueCallBet as the
     * current bet and totalBet as the full bet; chips drawn here are enchanted, unlike those from
     * timeForBet.
     */
    private fun setChipsUpdatedBet(session: Session?, player: Player, trueCallBet: Double) {
        if (session == null) return
        for (Arrayplayer in session.getAllActivePlayer()) {
            if (session.isPlayerActive(Arrayplayer) && session.isActivePokerPlayer(Arrayplayer)) {
                val slot = session.getSlot(Arrayplayer)
                val s = when(slot){
                    9, 36 -> slot + 1
                    else -> slot - 1
                }
                val bet = session.getPlayerBet(Arrayplayer)
                for (value in session.getAllInventories().values) {
                    value.setItem(s, createItemUtil.create(
                        material = ConfigData.POKER_PLAYERS_BET_MATERIAL(),
                        name = ConfigData.POKER_PLAYERS_BET_TITLE(),
                        lore = ConfigData.POKER_PLAYERS_BET_LORE().map { it.replace("%bet%", numberUtil.getNumberWithoutPoint(bet)).replace("%game bet%", numberUtil.getNumberWithoutPoint(trueCallBet)) },
                        enchant = true,
                        data = ConfigData.POKER_PLAYERS_BET_MODEL_DATA(),
                        hideAttributes = false
                    ))
                }
            }
        }
        for (value in session.getAllInventories().values) {
            value.setItem(40, createItemUtil.create(
                material = ConfigData.POKER_GAME_BET_MATERIAL(),
                name = ConfigData.POKER_GAME_BET_TITLE(),
                lore = ConfigData.POKER_GAME_BET_LORE().map { it.replace("%current bet%", numberUtil.getNumberWithoutPoint(trueCallBet)).replace("%full bet%", numberUtil.getNumberWithoutPoint(session.totalBet)) },
                enchant = false,
                data = ConfigData.POKER_GAME_BET_MODEL_DATA(),
                hideAttributes = false
            ))
        }
    }

    /**
     * Decides whether the hand is over and returns true if so. With two or more active players it
     * only acts when fullEnd is true: it reveals all cards, picks the best hand and pays it. With
     * one player left, that player gets the bank; with none, the session is cleared.
     */
    private fun checkEndOfGame(session: Session?, fullEnd: Boolean): Boolean {
        if (session == null) return true
        val activePlayers = session.getAllActivePlayer()
        if (activePlayers.size >= 2) {
            if (fullEnd) {
                var winPlayer: Player? = null
                var combination: IntArray? = null
                val arrayPlayers = session.getAllSetPlayers()
                val loopPlayers = ArrayList<Player>()
                loopPlayers.addAll(arrayPlayers)
                loopPlayers.addAll(arrayPlayers)

                // The card slots of all four seats are emptied first, so the reveal below starts
                // at slot+9 for each player.
                for (value in session.getAllInventories().values) {
                    for (slot in listOf(18, 19, 26, 25, 45, 46, 53, 52)) {
                        value.setItem(slot, null)
                    }
                }

                // Reveals cards in dealing order, face up in every view: the first pass puts card
                // 0 at slot+9, the second puts card 1 at slot+10 or slot+8.
                for (i in loopPlayers.indices) {
                    val i1 = if (loopPlayers.size / 2 > i) 0 else 1

                    if (loopPlayers.size - 1 >= i && session.isActivePokerPlayer(loopPlayers[i]) && session.isPlayerActive(loopPlayers[i])) {
                        val slot = session.getSlot(loopPlayers[i])
                        for (value in session.getAllInventories().values) {
                            val s = when (value.getItem(slot + 9)) {
                                null -> 9
                                else -> when(slot) {
                                    9, 36 -> 10
                                    else -> 8
                                }
                            }
                            val playerCards = session.getPlayerCards(loopPlayers[i])
                            value.setItem(slot + s, playerCards[i1].item)
                        }
                    }
                }

                // getPriority gives an IntArray: a lower [0] wins, an equal [0] with a higher [1]
                // wins, and a full tie goes to checkWinIfEquals with the challenger as set1, which
                // replaces the leader when it returns true. For example, [2, 9] beats [3, 14], and
                // [2, 10] beats [2, 9].
                for (arrayPlayer in activePlayers) {
                    val priority = pokerCombinations.getPriority(
                        player_card = session.getPlayerCards(arrayPlayer),
                        five_cards = session.getCard5List()
                    )
                    if (combination == null || winPlayer == null){
                        winPlayer = arrayPlayer
                        combination = priority
                    }else {
                        if (winPlayer != arrayPlayer){
                            if (combination[0] > priority[0]){
                                winPlayer = arrayPlayer
                                combination = priority
                            }else if (combination[0] == priority[0]){
                                if (combination[1] < priority[1]) {
                                    winPlayer = arrayPlayer
                                    combination = priority
                                }else if (combination[1] == priority[1]){
                                    val winnerPlayer = pokerCombinations.checkWinIfEquals(
                                        set1 = session.getPlayerCards(arrayPlayer),
                                        set2 = session.getPlayerCards(winPlayer)
                                    )
                                    if (winnerPlayer){
                                        winPlayer = arrayPlayer
                                        combination = priority
                                    }
                                }
                            }
                        }
                    }
                }

                // activePlayers is non-empty here, so winPlayer and combination were set on the
                // first pass; combination[0] selects the config win text.
                val win = ConfigData.POKER_WIN_TITLE(combination!![0]).replace("&", "§").replace("%player%", winPlayer!!.name)
                val end = ConfigData.POKER_WINNER_TITLE().replace("&", "§").replace("%player%", winPlayer.name)

                for (arrayPlayer in activePlayers) {
                    sendActionBar(session, arrayPlayer, win)
                    // Each active player sees the win text now and the winner text 40 ticks later;
                    // R_ID2 keeps the last scheduled id.
                    session.R_ID2 = Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                        sendActionBar(session, arrayPlayer, end)
                        session.R_ID2 = -1
                    }, 40L)
                }

                givePrize(session, winPlayer)
                return true

            }
        }else {
            if (activePlayers.isEmpty()) {
                clearData(session, false)
                return true
            } else {
                // The one player left takes the bank without a showdown.
                sendActionBar(session, activePlayers.first(), ConfigData.POKER_WIN_DEFAULT_TITLE())
                givePrize(session, activePlayers.first())
                return true
            }
        }

        return false
    }

    /**
     * Pays the whole bank to the winner, zeroes the bank and totalBet, and clears the table 80
     * ticks later; during that wait R_ID1 holds the task id, which closeInventory checks.
     */
    private fun givePrize(session: Session?, winPlayer: Player) {
        if (session == null) return
        economy.addBalance(winPlayer, session.fullBank)
        session.totalBet = .0
        session.fullBank = .0
        session.R_ID1 = Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            clearData(session, false)
            session.R_ID1 = -1
        }, 80L)
    }

    private fun clearData(session: Session?, cleanFull: Boolean) {
        if (session == null) return
        session.cancelTasks()

        for (inventory in session.getAllInventories().values) {
            // Clears the board, slot 22, the game bet at 40, all seats, chip slots and card slots,
            // then puts the free-seat marker back on the four seats.
            for (slot in listOf(29, 30, 31, 32, 33, 22, 40, 9, 10, 18, 19, 17, 16, 26, 25, 36, 37, 45, 46, 44, 43, 53, 52)) {
                inventory.setItem(slot, null)
            }
            for (slot in listOf(9, 17, 36, 44)) inventory.setItem(slot, PLACE_FOR_BET_ITEM)
        }

        session.cancelPreStartID()
        session.cancelWaitStepCycle()

        for (player in session.getAllSetPlayers()) {
            session.setBossBar(player, null)
        }

        session.clearInventories()
        session.clearPlayersBets()
        session.clearAllCards()
        session.clearSlots()
        session.clearActivePlayers()
        session.clearBossBars()
        session.fullBank = .0
        session.totalBet = .0
        session.raiseBet = .0
        session.totalRaises = 0
        session.playersTurn = null
        // isPlayerPressed stays true, so no button works until a new hand passes a turn.
        session.isPlayerPressed = true

        // cleanFull drops the session; otherwise checkInit is tried so the table can start again.
        if (cleanFull){
            SESSIONS.removeSession(session)
        }else {
            checkInit(session)
        }
    }

    /**
     * Stops every session's tasks, closes all viewers' inventories, replaces all sessions and
     * rebuilds the cached items from the current config.
     */
    fun reload() {
        for (session in SESSIONS.getSessions()) session.cancelTasks()

        // Viewers are closed out before SESSIONS is replaced, while the close handler's
        // SESSIONS.getSession can still find their session.
        for (session in SESSIONS.getSessions()) {
            for (player in session.getAllInventories().keys) {
                player.closeInventory()
            }
        }

        SESSIONS = SessionPoker()

        // Items are rebuilt so config changes apply to inventories created after this.
        RAISE_BUTTON_ITEM = createItemUtil.create(
            material = ConfigData.POKER_RAISE_BUTTON_MATERIAL(),
            name = ConfigData.POKER_RAISE_BUTTON_TITLE(),
            lore = ConfigData.POKER_RAISE_BUTTON_LORE(),
            enchant = false,
            data = ConfigData.POKER_RAISE_BUTTON_MODEL_DATA(),
            hideAttributes = false
        )

        CALL_BUTTON_ITEM = createItemUtil.create(
            material = ConfigData.POKER_CALL_BUTTON_MATERIAL(),
            name = ConfigData.POKER_CALL_BUTTON_TITLE(),
            lore = ConfigData.POKER_CALL_BUTTON_LORE(),
            enchant = false,
            data = ConfigData.POKER_CALL_BUTTON_MODEL_DATA(),
            hideAttributes = false
        )

        FOLD_BUTTON_ITEM = createItemUtil.create(
            material = ConfigData.POKER_FOLD_BUTTON_MATERIAL(),
            name = ConfigData.POKER_FOLD_BUTTON_TITLE(),
            lore = ConfigData.POKER_FOLD_BUTTON_LORE(),
            enchant = false,
            data = ConfigData.POKER_FOLD_BUTTON_MODEL_DATA(),
            hideAttributes = false
        )

        PLACE_FOR_BET_ITEM = createItemUtil.create(
            material = ConfigData.PLACE_FOR_BET_MATERIAL(GAME),
            name = ConfigData.POKER_PLACE_FOR_BET_TITLE(),
            lore = ConfigData.POKER_PLACE_FOR_BET_LORE(),
            enchant = false,
            data = ConfigData.PLACE_FOR_BET_MODEL_DATA(GAME),
            hideAttributes = false
        )

        CLOSED_CARD_ITEM = createItemUtil.create(
            material = ConfigData.POKER_CLOSED_CARD_MATERIAL(),
            name = " ",
            lore = listOf(),
            enchant = false,
            data = ConfigData.POKER_CLOSED_CARD_MODEL_DATA(),
            hideAttributes = true
        )
    }
}
