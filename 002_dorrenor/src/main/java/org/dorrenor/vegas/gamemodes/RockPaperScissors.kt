/*
 * Runs a two-player rock-paper-scissors chip game, with an optional six-card variant, inside a
 * 54-slot chest view driven by Bukkit click and close events. openInventory seats a player in a
 * free session. Left-clicking a chip on a bet place stakes it, and the code expects the two bet
 * places at slots 28 and 34. The second equal stake starts activateGame, whose countdown leads to
 * waitingForClick. Picks then flow through checkWin, setPickedCards, checkWhoWin and
 * setWinToPlayer into checkIfEndOrStartNewRound, which either loops rounds or pays out. All steps
 * share one Session's maps, its gamePart and its task ids, and every scheduled task here is a sync
 * task on the server thread.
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
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.gamemodes.utils.SessionRockPaperScissors
import org.dorrenor.vegas.gamemodes.utils.SessionRockPaperScissors.Session
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.VictoryUtil
import kotlin.math.ceil

/**
 * Acts as both the listener and the IGameMode, so one instance serves every session of this game
 * and tells them apart by the top inventory of the view.
 */
class RockPaperScissors: Listener, IGameMode {

    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val victoryUtil = VictoryUtil()
    /**
     * Holds the simple class name, which is the key for every per-game config lookup and for the
     * view title.
     */
    private var GAME = this::class.java.simpleName
    /**
     * Pool of sessions; getSession maps a clicked or closed top inventory back to the session that
     * owns it.
     */
    private var SESSIONS = SessionRockPaperScissors()
    
    init {
        // Registers at construction, so the handlers are live as soon as the object exists.
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    override fun openInventory(player: Player) {
        // A session's inventory is built once and kept on it, so later openings reuse the same
        // view together with its current bets.
        val session = SESSIONS.getFreeSession()
        var inv = session.inventory
        if (inv == null) {
            // Builds the view on first use; each ROCKPAPERSCISSORS_EMPTY_SLOTS entry is read as
            // slot, material and model data, cast in that order.
            inv = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
            //Creates standard paterns in slots
            ConfigData.ROCKPAPERSCISSORS_EMPTY_SLOTS().forEach {
                (inv as Inventory).setItem(it[0] as Int, createItemUtil.create(it[1] as String, " ", emptyList(),false, it[2] as Int, true))
            }
            // Resets bet places, heads, cards, scores and timer before the inventory is stored on
            // the session.
            refreshInventory(session, inv)
            session.inventory = inv
        }

        //Set items
        val is3Figures = ConfigData.ROCKPAPERSCISSORS_3_FIGURES() as Boolean

        //Rock
        (inv as Inventory).setItem(if (is3Figures) 48 else 45, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_ROCK_MATERIAL(),
            ConfigData.ROCKPAPERSCISSORS_ROCK_TITLE(), ConfigData.ROCKPAPERSCISSORS_ROCK_LORE(), false,
            ConfigData.ROCKPAPERSCISSORS_ROCK_MODEL_DATA(), false))

        //Paper
        inv.setItem(if (is3Figures) 49 else 46, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_PAPER_MATERIAL(),
            ConfigData.ROCKPAPERSCISSORS_PAPER_TITLE(), ConfigData.ROCKPAPERSCISSORS_PAPER_LORE(), false,
            ConfigData.ROCKPAPERSCISSORS_PAPER_MODEL_DATA(), false))

        //Scissors
        inv.setItem(if (is3Figures) 50 else 47, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_SCISSORS_MATERIAL(),
            ConfigData.ROCKPAPERSCISSORS_SCISSORS_TITLE(), ConfigData.ROCKPAPERSCISSORS_SCISSORS_LORE(), false,
            ConfigData.ROCKPAPERSCISSORS_SCISSORS_MODEL_DATA(), false))

        // Only the six-card layout adds well, fire and tree at 51-53; in three-figure mode rock,
        // paper and scissors sit at 48-50 instead of 45-47.
        if (!is3Figures) {

            //Well
            inv.setItem(51, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_WELL_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_WELL_TITLE(), ConfigData.ROCKPAPERSCISSORS_WELL_LORE(), false,
                ConfigData.ROCKPAPERSCISSORS_WELL_MODEL_DATA(), false))

            //Fire
            inv.setItem(52, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_FIRE_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_FIRE_TITLE(), ConfigData.ROCKPAPERSCISSORS_FIRE_LORE(), false,
                ConfigData.ROCKPAPERSCISSORS_FIRE_MODEL_DATA(), false))

            //Tree
            inv.setItem(53, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_TREE_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_TREE_TITLE(), ConfigData.ROCKPAPERSCISSORS_TREE_LORE(), false,
                ConfigData.ROCKPAPERSCISSORS_TREE_MODEL_DATA(), false))
        }

        // Seats the player before opening; the click checks test session.players, so an unseated
        // player can neither bet nor pick.
        session.players.add(player)
        player.openInventory(inv)
    }

    //Update game inventory
    private fun refreshInventory(session: Session, inv: Inventory) {
        //Add place slots to bet
        ConfigData.PLACE_FOR_BET_SLOTS(GAME).forEach { i: Number ->
            inv.setItem(i.toInt(), customItems.PLACE_FOR_BET(GAME))
        }
        //Add empty head to bet slots
        listOf(19, 25).forEach{ i: Int ->
            if (ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                // Slots 19 and 25 are the head places nine above bet slots 28 and 34; when no
                // empty-head material is configured they are cleared instead.
                inv.setItem(i, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL(),
                    " ", emptyList(), false, ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA(), true))
            } else {
                inv.setItem(i, null)
            }

        }
        //Cards
        listOf(21, 22, 23).forEach{ i: Int -> inv.setItem(i, null) }
        // With fewer than two bets, the score display shows zero and a blank name for both sides.
        totalScorePlayer(session, inv)

        // Lore variant 1 is the state that every reset and every withdrawal returns to.
        setTimer(inv, 1)
    }

    /**
     * Slot 40 carries the status item; type selects which lore variant the config returns, while
     * material, title and model data stay the same.
     */
    private fun setTimer(inv: Inventory, type: Int) {
        inv.setItem(40, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_TIMER_MATERIAL(),
            ConfigData.ROCKPAPERSCISSORS_TIMER_TITLE(), ConfigData.ROCKPAPERSCISSORS_TIMER_LORE(type), false,
            ConfigData.ROCKPAPERSCISSORS_TIMER_MODEL_DATA(), false))
    }

    /**
     * Handles a player leaving. Before the start it refunds the stake and frees the seat; once the
     * result is decided it only unseats the player; during play the leaver forfeits and the other
     * player is paid.
     */
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        // Only closes of a view that the helper matches to this game's title are handled.
        if (!inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            return
        }

        val p = e.player as Player
        val inv = e.view.topInventory!!
        // Closes of a view that no session owns are ignored.
        val session = SESSIONS.getSession(inv) ?: return

        //If player leave and game was not started
        if (!session.active) {
            //Check if player place any bet and reset the bet for him
            if (session.bets_slots.containsKey(p)) {
                if (ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                    // The head place is nine slots above the bet slot; for example, bet slot 28
                    // maps to head slot 19.
                    inv.setItem(session.bets_slots[p]!!.toInt() - 9, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL(),
                        " ", emptyList(), false, ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA(), true))
                }

                inv.setItem(session.bets_slots[p]!!, customItems.PLACE_FOR_BET(GAME))
                session.bets_slots.remove(p)

                val inventoryPlayer = p.inventory
                // Returns the cloned chip that was stored when the bet was placed.
                inventoryPlayer.addItem(session.bets[p]!!)
                session.bets.remove(p)
                session.score.remove(p)
            }
            //If another player stays, free the place; otherwise remove the session
            if (session.players.size == 2) {
                // The other player keeps the seat and any stake, and the session goes back to
                // UNLOCKED with gamePart 0; otherwise the whole session is dropped.
                setTimer(inv, 1)
                session.players.remove(p)
                session.gamePart = 0
                session.active = false
                session.status = Session.ESTATUS.UNLOCKED
            } else {
                SESSIONS.removeSession(session)
            }

            // Stops any pick countdown or start countdown so that no task fires on a half-empty
            // table; -1 marks that no task is running.
            if (session.waitingGameId!= -1) {
                Bukkit.getScheduler().cancelTask(session.waitingGameId)
                session.waitingGameId = -1
                session.waitingGameTime = 0
            }

            if (session.activateGameId!= -1) {
                Bukkit.getScheduler().cancelTask(session.activateGameId)
                session.activateGameId = -1
                session.activateGameTime = 0
            }

            return
        }

        //Game already decided, payout is scheduled
        if (session.gamePart == 3) {
            // gamePart 3 means the payout task is already scheduled and reads bets when it runs,
            // so only the seat is freed here.
            session.removePlayer(p)
            return
        }

        //End game
        inv.setItem(session.bets_slots[p]!!.toInt() - 9, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL(),
            " ", emptyList(), false, ConfigData.ROCKPAPERSCISSORS_TNT_MODEL_DATA(), true))

        if (session.waitingGameId!= -1) {
            Bukkit.getScheduler().cancelTask(session.waitingGameId)
            session.waitingGameId = -1
            session.waitingGameTime = 0
        }

        if (session.activateGameId!= -1) {
            Bukkit.getScheduler().cancelTask(session.activateGameId)
            session.activateGameId = -1
            session.activateGameTime = 0
        }

        // The leaver's slot and score are removed, but their stake stays in bets so it is part of
        // the pot paid below.
        session.bets_slots.remove(p)
        session.removePlayer(p)
        session.score.remove(p)

        // Lore variant 8 marks a game that ended because a player left.
        setTimer(inv, 8)

        //Get winner and pay for him
        val winner = session.players[0]
        // After removal the remaining player sits at index 0. victoryChips gets that player's own
        // chip and every stake; for example, two 100 chips give the list [100, 100].
        if (winner != null) {
            victoryUtil.victoryChips(winner, session.bets[winner]!!, session.bets.values.toList(), false, false)
        }

        // A full reset, so the remaining player can bet again in the same view.
        session.bets.clear()
        session.bets_slots.clear()
        session.score.clear()
        session.gamePart = 0
        session.active = false
        session.status = Session.ESTATUS.UNLOCKED
        session.clickedCards.clear()
        refreshInventory(session, inv)
    }

    /**
     * Handles three kinds of click in one pass: a left-click with a chip on a bet place, a
     * right-click on your own bet place to take the chip back, and a left-click on a card while
     * picks are open. Every click in this game's view ends cancelled, so items never move by
     * vanilla rules.
     */
    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val view = e.view
        if (!inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
            return
        }

        val player = e.whoClicked as Player
        val inv = e.view.topInventory!!
        val cursorItem = e.cursor
        val slotID = e.rawSlot
        val session = SESSIONS.getSession(inv)

        // A click with no session or no cursor item is cancelled and does nothing more.
        if (session == null || cursorItem == null) {
            e.isCancelled = true
            return
        }

        // A price of -1.0 counts as not a chip in the bet check below.
        val chipPrice = chipUtil.getChipPrice(cursorItem)

        //Place bet
        if (e.isLeftClick) {
            //If slot is a place for bet and have place for bet
            if (ConfigData.PLACE_FOR_BET_SLOTS(GAME).any{it.toInt() == slotID} && inv.getItem(slotID) != null) {
                //Check if place for bet is right slot for bet
                val slotInv = inv.getItem(slotID)
                // A bet needs the slot to still show the empty bet-place item, a chip on the
                // cursor, no game running, a seated player and no earlier stake from that player.
                if (slotInv == customItems.PLACE_FOR_BET(GAME) && chipPrice != (-1).toDouble() && !session.active
                    && session.players.contains(player) && !session.bets.containsKey(player)) {
                    //Check if price have minimum value
                    if (ConfigData.MIN_CHIP_VALUE_TO_START(GAME) > chipPrice) {
                        // Stakes under the game's minimum chip value are refused with a message.
                        player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                        e.isCancelled = true
                        return
                    }

                    //If second player place bet check if price is the same
                    if (session.bets.keys.size == 1 && session.players.size == 2) {
                        // The second stake must equal the first in price, checked against the
                        // opponent's stored chip.
                        val priceSecondPlayer = session.bets[session.getAnotherPlayer(player)]!!
                        if (!chipUtil.checkIfEqualsPrice(cursorItem, priceSecondPlayer)) {
                            e.isCancelled = true
                            return
                        }
                    }

                    //Set bet
                    session.bets[player] = cursorItem.clone()
                    // Score starts at 0 here; later steps read it with !!, so every bettor must
                    // have an entry.
                    session.bets_slots[player] = slotID
                    session.score[player] = 0

                    //Set player head
                    setHead(player, inv, slotID, true)

                    //Support for big bets
                    inventoryUtil.setNewBetMorePlacements(player, inv, cursorItem, slotID)

                    //If two player place bet then activate when second player set bet
                    if (session.bets_slots.size == 2) {
                        // The second stake starts the start countdown; a single stake only waits.
                        activateGame(inv, session)
                    }

                    e.isCancelled = true
                }
            }
        }

        //If already is set bet
        val playerBet = session.bets[player]
        //Take bet back
        if (e.isRightClick && playerBet != null) {
            //If slot is a place for bet and have place for bet
            if (ConfigData.PLACE_FOR_BET_SLOTS(GAME).any{it.toInt() == slotID
                        && inv.getItem(it.toInt()) != null} && chipUtil.isChip(playerBet)) {
                //If correct place slot for bet, not started game and player has a free slot
                val placeSlot = session.bets_slots[player]!!
                // Withdrawal only works on the player's own bet slot, before the game starts, and
                // when their inventory has room for the chip.
                if (slotID == placeSlot.toInt() && !session.active
                    && inventoryUtil.checkIfPlayerHaveFreeSlot(player, playerBet)) {
                    //Reset bet to player inventory
                    inventoryUtil.resetBetMorePlacements(player, e, playerBet, GAME, slotID)

                    // Clearing all three maps undoes the bet, so the player can place a new one.
                    session.bets.remove(player)
                    session.bets_slots.remove(player)
                    session.score.remove(player)

                    //Reset head to slot
                    setHead(player, inv, slotID, false)

                    // Stops a start countdown that the two stakes may have begun.
                    removeActivationOfGame(session)
                    setTimer(inv, 1)

                    e.isCancelled
                }
            }
        }

        //Click card
        /*
        45 - rock           48 - rock
        46 - paper          49 - paper
        47 - scissors       50 - scissors
        51 - well
        52 - fire
        53 - tree
         */
        if (e.isLeftClick && session.active && session.gamePart == 1 && session.players.contains(player)) {
            // Slots from both layouts are accepted. Each click overwrites clickedCards, so a
            // player can change the pick until the opponent has also picked.
            if ((slotID in listOf(45, 46, 47, 48, 49, 50, 51, 52, 53))
                && session.bets.containsKey(player)) {
                // Cards are stored as numbers 1-6 on one shared scale.
                session.clickedCards[player] = getCardNumber(slotID)

                musicService.HIT(player)

                //If both player already clicked
                if (session.clickedCards.size == 2 && session.waitingGameId!= -1) {
                    // The second pick ends the countdown early. Because the id is set to -1 here,
                    // the check ensures that resolution starts only once.
                    Bukkit.getScheduler().cancelTask(session.waitingGameId)
                    session.waitingGameId = -1
                    session.waitingGameTime = 0
                    checkWin(inv, session)
                }
            }
        }

        e.isCancelled = true
    }

    /**
     * Writes the head place nine slots above a bet slot: the player's head when setting, and the
     * empty head or nothing when taking.
     */
    private fun setHead(player: Player, inv: Inventory, slot: Int, setOrTake: Boolean) {
        inv.setItem(slot - 9, if (setOrTake) {
            createItemUtil.headOfPlayerOnServer(player, "&a${player.name}", emptyList())
        } else {
            if (ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL(),
                    " ", emptyList(), false, ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA(), false)
            } else {
                null
            }
        })
    }

    /**
     * Maps card slots from both layouts onto one scale: 1 rock, 2 paper, 3 scissors, 4 well, 5
     * fire, 6 tree.
     */
    private fun getCardNumber(click: Int): Int {
        return when(click) {
            45, 48 -> 1
            46, 49 -> 2
            47, 50 -> 3
            51 -> 4
            52 -> 5
            53 -> 6
            else -> 1
        }
    }

    /**
     * Repeats every 20 ticks from tick 0, so the count reaches 5 on the fifth run, 80 ticks (about
     * 4 s) after the second stake. It then opens picking and cancels itself.
     */
    private fun activateGame(inv: Inventory, session: Session) {
        session.activateGameTime = 0
        setTimer(inv, 2)
        // The task id is kept on the session so that withdrawals and closes can cancel it.
        session.activateGameId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance,{
            session.players.forEach{musicService.TIMER_PRE_START(it)}
            session.activateGameTime++
            if (session.activateGameTime >= 5) {
                session.active = true
                setTimer(inv, 3)
                session.gamePart = 1

                Bukkit.getScheduler().cancelTask(session.activateGameId)
                session.activateGameId = -1

                // Picking starts only if both players are still seated.
                if (session.players.size == 2) {
                    waitingForClick(inv,session)
                }

                session.players.forEach{musicService.TIMER_START_RACES(it)}
            }
        }, 0L, 20L)
    }

    /**
     * Cancels a pending start countdown if there is one; -1 means none.
     */
    private fun removeActivationOfGame(session: Session) {
        if (session.activateGameId!= -1) {
            Bukkit.getScheduler().cancelTask(session.activateGameId)
            session.activateGameId = -1
            session.activateGameTime = 0
        }
    }

    //Countdown while waiting for both players to pick a card
    private fun waitingForClick(inv: Inventory, session: Session) {
        setTimer(inv, 3)
        session.waitingGameTime = 0
        // p1 is whoever bet on slot 28 and p2 whoever bet on slot 34; unless both exist, no
        // countdown starts.
        val p1 = session.bets_slots.filterValues { it.toInt() == 28 }.keys.firstOrNull()
        val p2 = session.bets_slots.filterValues { it.toInt() == 34 }.keys.firstOrNull()
        if (p1 == null || p2 == null) {
            return
        }
        // Runs every 20 ticks from tick 0. The count reaches 9 on the ninth run, 160 ticks (about
        // 8 s) later, and the round is then forced to a result.
        session.waitingGameId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable  {
            session.waitingGameTime++

            //Timer
            if (session.waitingGameTime == 9) {
                //Cancel task
                Bukkit.getScheduler().cancelTask(session.waitingGameId)

                session.waitingGameId = -1
                session.waitingGameTime = 0

                // At the deadline, a player who has not picked loses the round.
                if (!session.clickedCards.containsKey(p1) || !session.clickedCards.containsKey(p2)) {
                    //No one clicked anything
                    if (!session.clickedCards.containsKey(p1) && !session.clickedCards.containsKey(p2)) {
                        // If neither player picked, no score changes and the round is replayed.
                        checkIfEndOrStartNewRound(inv, session, p1, p2)
                        return@Runnable
                    }

                    //If one of player don't click anything
                    if (!session.clickedCards.containsKey(p1)) {
                        // The player who picked has their score set to 2, not raised by one. For
                        // example, with 3 rounds ceil(1.5) = 2 and 3 - 2 < 2, so the match ends.
                        session.score[p2] = 2
                        // The player who did not pick keeps their score, or gets 0 if they had
                        // none.
                        session.score[p1] = if (session.score.containsKey(p1)) session.score[p1]!! else 0
                    }

                    if (!session.clickedCards.containsKey(p2)) {
                        session.score[p1] = 2
                        session.score[p2] = if (session.score.containsKey(p2)) session.score[p2]!! else 0
                    }

                    //Check if anyone win all races or start again
                    checkIfEndOrStartNewRound(inv, session, p1, p2)
                    return@Runnable
                }

                // Both players picked by the deadline, so the round resolves normally.
                checkWin(inv, session)
            }

            // Plays the pre-start sound on every run after the fifth, unless run 9 already
            // returned above.
            if (session.waitingGameTime > 5) {
                session.players.forEach{musicService.TIMER_PRE_START(it)}
            }
        }, 0L, 20L)
    }

    /**
     * gamePart 2 closes picking before the reveal; the reveal waits 20 ticks and is skipped if a
     * player has left.
     */
    private fun checkWin(inv: Inventory, session: Session) {
        session.gamePart = 2
        setTimer(inv, 5)

        //Set selected card
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            if (session.players.size == 2) {
                setPickedCards(inv, session)
            }
        }, 20)
    }
    
    /**
     * Callers reach this only with both picks stored. It shows p1's card at 21 and p2's at 23,
     * then after 40 ticks compares them if both players and both picks remain.
     */
    private fun setPickedCards(inv: Inventory, session: Session) {
        val p1 = session.bets_slots.filterValues { it.toInt() == 28 }.keys.firstOrNull()
        val p2 = session.bets_slots.filterValues { it.toInt() == 34 }.keys.firstOrNull()

        session.players.forEach{musicService.STEP(it)}

        inv.setItem(21, cardNumberToItem(false, session.clickedCards[p1]!!.toInt()))
        inv.setItem(23, cardNumberToItem(false, session.clickedCards[p2]!!.toInt()))

        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            if (session.players.size == 2 && p1 != null && p2 != null) {
                if (session.clickedCards.containsKey(p1) && session.clickedCards.containsKey(p2)) {
                    val card1 = session.clickedCards[p1]!!.toInt()
                    val card2 = session.clickedCards[p2]!!.toInt()
                    checkWhoWin(inv, session, p1, p2, card1, card2)
                }
            }
        }, 40)
    }

    /**
     * With tnt set, the card keeps its title, lore and model data but uses the TNT material, which
     * marks the losing card. Numbers outside 1-6 throw through !!.
     */
    private fun cardNumberToItem(tnt: Boolean, number: Int): ItemStack {
        return when(number) {
            1 -> { createItemUtil.create(if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else
                ConfigData.ROCKPAPERSCISSORS_ROCK_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_ROCK_TITLE(), ConfigData.ROCKPAPERSCISSORS_ROCK_LORE(), false,
                ConfigData.ROCKPAPERSCISSORS_ROCK_MODEL_DATA(), false)
            }
            2 -> { createItemUtil.create(if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else
                ConfigData.ROCKPAPERSCISSORS_PAPER_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_PAPER_TITLE(), ConfigData.ROCKPAPERSCISSORS_PAPER_LORE(), false,
                ConfigData.ROCKPAPERSCISSORS_PAPER_MODEL_DATA(), false)
            }
            3 -> { createItemUtil.create(if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_TITLE(), ConfigData.ROCKPAPERSCISSORS_SCISSORS_LORE(), false,
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_MODEL_DATA(), false)
            }
            4 -> { createItemUtil.create(if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else
                ConfigData.ROCKPAPERSCISSORS_WELL_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_WELL_TITLE(), ConfigData.ROCKPAPERSCISSORS_WELL_LORE(), false,
                ConfigData.ROCKPAPERSCISSORS_WELL_MODEL_DATA(), false)
            }
            5 -> { createItemUtil.create(if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else
                ConfigData.ROCKPAPERSCISSORS_FIRE_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_FIRE_TITLE(), ConfigData.ROCKPAPERSCISSORS_FIRE_LORE(), false,
                ConfigData.ROCKPAPERSCISSORS_FIRE_MODEL_DATA(), false)
            }
            6 -> { createItemUtil.create(if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else
                ConfigData.ROCKPAPERSCISSORS_TREE_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_TREE_TITLE(), ConfigData.ROCKPAPERSCISSORS_TREE_LORE(), false,
                ConfigData.ROCKPAPERSCISSORS_TREE_MODEL_DATA(), false)
            }
            else -> null
        }!!
    }

    /**
     * p1 wins on the fifteen listed pairs, which cover every pair of different cards exactly once;
     * equal cards draw, and anything else is a p2 win. For example, fire (5) against well (4) is
     * unlisted and unequal, so p2 wins. In three-figure mode only 1-3 occur, which gives the
     * classic rules.
     */
    private fun checkWhoWin(inv: Inventory, session: Session, p1: Player, p2: Player, card1: Int, card2: Int) {
        if (card1 == 1 && card2 == 3 || card1 == 1 && card2 == 5 || //Rock
            card1 == 2 && card2 == 1 || card1 == 2 && card2 == 4 || //Paper
            card1 == 3 && card2 == 2 || card1 == 3 && card2 == 6 || //Scissors
            card1 == 4 && card2 == 1 || card1 == 4 && card2 == 3 || card1 == 4 && card2 == 5 || //Well
            card1 == 5 && card2 == 2 || card1 == 5 && card2 == 3 || card1 == 5 && card2 == 6 || //Fire
            card1 == 6 && card2 == 1 || card1 == 6 && card2 == 2 || card1 == 6 && card2 == 4
        ) {
            setWinToPlayer(inv, session, p1, p2, card1, card2, true)
            return
        }

        //Draw
        if (card1 == card2) {
            // A draw changes no score, so it does not count toward the round total.
            session.players.forEach{musicService.ROCK_PAPER_SCISSORS_ROUND_DRAW(it)}
            inv.setItem(22, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_DRAW_MATERIAL(),
                " ", emptyList(), false, ConfigData.ROCKPAPERSCISSORS_DRAW_MODEL_DATA(), true))
            // Lore variant 6 shows the draw.
            setTimer(inv, 6)
            checkIfEndOrStartNewRound(inv, session, p1, p2)
            return
        }

        //Second player win
        setWinToPlayer(inv, session, p1, p2, card1, card2, false)
    }

    /**
     * Shows the winner's card normally and the loser's as TNT, on the left for p1 and the right
     * for p2, then adds one point to the winner and checks for the end of the match.
     */
    private fun setWinToPlayer(inv: Inventory, session: Session, p1: Player, p2: Player, card1: Int, card2: Int, first: Boolean) {
        //Set selected card
        inv.setItem(if (first) 23 else 21, cardNumberToItem(true, if (first) card2 else card1))
        inv.setItem(if (first) 21 else 23, cardNumberToItem(false, if (first) card1 else card2))

        //Set win
        inv.setItem(22, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_HIT_MATERIAL(),
            " ", emptyList(), false, ConfigData.ROCKPAPERSCISSORS_HIT_MODEL_DATA(), true))

        // Get the score of p1
        val score = session.score[p1]!!.toInt()
        // The sounds play only while the scores before this point sum to less than the round
        // count.
        if (score + session.score[p2]!!.toInt() < ConfigData.ROCKPAPERSCISSORS_AMOUNT_ROUNDS()) {
            musicService.LITTLE_VICTORY(if (first) p1 else p2)
            musicService.LOST(if (first) p2 else p1)
        }

        // A missing score entry counts as 0, so the first point gives 1.
        if (first) {
            session.score[p1] = if (!session.score.containsKey(p1)) (1) else
                ((session.score[p1])!!.toInt() + 1)
        } else {
            session.score[p2] = if (!session.score.containsKey(p2)) (1) else
                ((session.score[p2])!!.toInt() + 1)
        }

        //Set timer
        inv.setItem(40, createItemUtil.create(ConfigData.ROCKPAPERSCISSORS_TIMER_MATERIAL(),
            ConfigData.ROCKPAPERSCISSORS_TIMER_TITLE(), ConfigData.ROCKPAPERSCISSORS_TIMER_LORE(7).map {
                // %winner% and %loser% in lore variant 7 become the players' names.
                str -> str.replace("%winner%", if (first) p1.name else p2.name)
                .replace("%loser%", if (first) p2.name else p1.name)
            }, false,
            ConfigData.ROCKPAPERSCISSORS_TIMER_MODEL_DATA(), false))

        checkIfEndOrStartNewRound(inv, session, p1, p2)
    }

    /**
     * Play continues while the scores sum to less than rounds and no player holds a majority,
     * where rounds - score < ceil(rounds / 2) means a majority. For example, with 5 rounds
     * ceil(2.5) = 3, so a score of 3 ends the match (5 - 3 < 3) while 2 does not (5 - 2 = 3).
     */
    private fun checkIfEndOrStartNewRound(inv: Inventory, session: Session, p1: Player, p2: Player) {
        // Both players must have score entries, which are set when they bet.
        val p1Score = session.score[p1]!!.toInt()
        val p2Score = session.score[p2]!!.toInt()
        val rounds = ConfigData.ROCKPAPERSCISSORS_AMOUNT_ROUNDS()

        totalScorePlayer(session, inv)

        //Game continue
        if (p1Score + p2Score < rounds && !(rounds - p1Score < ceil(rounds / 2.0))
            && !(rounds - p2Score < ceil(rounds / 2.0) && session.players.size == 2)) {
            // After 40 ticks the next round opens: the cards are cleared, a fresh countdown starts
            // and the picks are reset.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                session.gamePart = 1
                //Clear cards
                listOf(21, 22, 23).forEach{ i: Int -> inv.setItem(i, null) }
                //New round
                waitingForClick(inv, session)
                session.clickedCards.clear()
            }, 40)
            return
        }

        //End game
        session.gamePart = 3
        // gamePart 3 is set before the 60-tick payout delay, so a close in between only unseats
        // the leaver.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            //Victory player
            val win = if (p1Score > p2Score) p1 else p2
            val loser = session.getAnotherPlayer(win)
            // Pays only if the winner's stake is still recorded; the pot is every stored stake.
            if (session.bets.containsKey(win)) {
                victoryUtil.victoryChips(win, session.bets[win]!!, session.bets.values.toList(), true, false)
            }
            if (loser != null) {
                victoryUtil.lose(loser, session.bets[loser]!!)
            }

            session.gamePart = 1
            session.active = false
            session.bets_slots.clear()
            session.bets.clear()
            session.score.clear()
            session.clickedCards.clear()
            // Players stay seated, so they can stake again after the reset.
            refreshInventory(session, inv)
        }, 60)
    }

    /**
     * The number at slot 39 shows the slot-28 bettor and the one at 41 the slot-34 bettor; until
     * both have bet, each shows 0 and a blank name. The score indexes
     * ROCKPAPERSCISSORS_SCORE_NUMBERS, whose entries are material and model data, so the list
     * needs an entry for every reachable score.
     */
    private fun totalScorePlayer(session: Session?, inv: Inventory) {
        val p1Score = if (session == null || session.bets.size < 2) (0)
            else session.score[session.bets_slots.filterValues { it.toInt() == 28 }.keys.firstOrNull()]!!.toInt()
        val p2Score = if (session == null || session.bets.size < 2) (0)
            else session.score[session.bets_slots.filterValues { it.toInt() == 34 }.keys.firstOrNull()]!!.toInt()

        val p1Name = if (session == null || session.bets.size < 2) (" ")
        else session.bets_slots.filterValues { it.toInt() == 28 }.keys.firstOrNull()!!.name

        val p2Name = if (session == null || session.bets.size < 2) (" ")
        else session.bets_slots.filterValues { it.toInt() == 34 }.keys.firstOrNull()!!.name

        val numbersList = ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBERS()

        //Num 1
        inv.setItem(39, createItemUtil.create(numbersList[p1Score][0] as String,
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_TITLE().replace("%player%", p1Name)
                .replace("%score%", p1Score.toString()),
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_LORE(),
            false, numbersList[p1Score][1] as Int, false))

        //Num 2
        inv.setItem(41, createItemUtil.create(numbersList[p2Score][0] as String,
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_TITLE().replace("%player%", p2Name)
                .replace("%score%", p2Score.toString()),
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_LORE(),
            false, numbersList[p2Score][1] as Int, false))
    }
}
