/*
 * Runs a two-player rock-paper-scissors betting table inside a 54-slot chest menu, with an
 * optional six-figure variant that adds well, fire and tree. Players join through openInventory
 * and place a chip on a bet slot. Once two bets are in, activateGame starts a countdown, and from
 * there repeating and delayed scheduler tasks drive each round through waitingForClick, checkWin,
 * setPickedCards, checkWhoWin and checkIfEndOrStartNewRound until one player holds a majority of
 * rounds and is paid. Each table's state lives in a Session from SESSIONS, found again by its
 * inventory. The click and close handlers read and reset that shared state and cancel the
 * scheduler task ids kept on it.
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
 * The same instance acts as the game mode that opens tables and as the event listener that handles
 * their clicks and closes.
 */
class RockPaperScissors : Listener, IGameMode {

    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val victoryUtil = VictoryUtil()
    /**
     * Gives the top inventory of an event's view, so session lookups use the game chest and not
     * the player's own inventory.
     */
    private val invHandler = Vegas.multiversionService.invHandler

    /**
     * The class's simple name, used as the key for per-game lookups in ConfigData such as the
     * title, bet slots and minimum chip value.
     */
    private var GAME = RockPaperScissors::class.java.simpleName
    /**
     * Registry of open tables; getSession finds a table again by its inventory, and reload
     * replaces the whole registry.
     */
    private var SESSIONS = SessionRockPaperScissors()

    /**
     * Registers this instance so closeInventory and clickInventory receive inventory events, then
     * starts from an empty session registry.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        reload()
    }

    /**
     * Puts the player into a table with room, building the chest and its filler items only the
     * first time that session is used. The figure buttons are rewritten on every open, so a change
     * to ROCKPAPERSCISSORS_3_FIGURES shows up for the next player who joins.
     */
    override fun openInventory(player: Player) {
        val freeSession = SESSIONS.getFreeSession()
        var inventory = freeSession.inventory

        if (inventory == null) {
            inventory = Bukkit.createInventory(
                null,
                54,
                colorUtil.colorText(ConfigData.GAME_TITLE(GAME))
            )
            // Each filler entry is read by position: index 0 is the slot, 1 the material and 2 the
            // model data, and a value of the wrong type fails the cast.
            for(emptySlot in ConfigData.ROCKPAPERSCISSORS_EMPTY_SLOTS()) {
                inventory.setItem(
                    emptySlot[0] as Int,
                    createItemUtil.create(
                        emptySlot[1] as String,
                        " ",
                        emptyList(),
                        false,
                        emptySlot[2] as Int,
                        true
                    )
                )
            }
            // Draws the waiting board before the inventory is stored on the session, so a new
            // table never shows leftover items.
            refreshInventory(freeSession, inventory)

            freeSession.inventory = inventory
        }

        // With three figures, rock, paper and scissors sit in slots 48 to 50. Otherwise all six
        // buttons fill 45 to 53, and getCardNumber maps both layouts to the same card numbers.
        val figures = ConfigData.ROCKPAPERSCISSORS_3_FIGURES()
        inventory.setItem(
            if(figures) 48 else 45,
            createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_ROCK_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_ROCK_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_ROCK_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_ROCK_MODEL_DATA(),
                false)
        )
        inventory.setItem(
            if(figures) 49 else 46,
            createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_PAPER_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_PAPER_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_PAPER_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_PAPER_MODEL_DATA(),
                false)
        )
        inventory.setItem(
            if(figures) 50 else 47,
            createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_MODEL_DATA(),
                false)
        )

        // Well, fire and tree appear only in the six-figure layout, as card numbers 4, 5 and 6.
        if(!figures) {
            inventory.setItem(
                51,
                createItemUtil.create(
                    ConfigData.ROCKPAPERSCISSORS_WELL_MATERIAL(),
                    ConfigData.ROCKPAPERSCISSORS_WELL_TITLE(),
                    ConfigData.ROCKPAPERSCISSORS_WELL_LORE(),
                    false,
                    ConfigData.ROCKPAPERSCISSORS_WELL_MODEL_DATA(),
                    false)
            )
            inventory.setItem(
                52,
                createItemUtil.create(
                    ConfigData.ROCKPAPERSCISSORS_FIRE_MATERIAL(),
                    ConfigData.ROCKPAPERSCISSORS_FIRE_TITLE(),
                    ConfigData.ROCKPAPERSCISSORS_FIRE_LORE(),
                    false,
                    ConfigData.ROCKPAPERSCISSORS_FIRE_MODEL_DATA(),
                    false)
            )
            inventory.setItem(
                53,
                createItemUtil.create(
                    ConfigData.ROCKPAPERSCISSORS_TREE_MATERIAL(),
                    ConfigData.ROCKPAPERSCISSORS_TREE_TITLE(),
                    ConfigData.ROCKPAPERSCISSORS_TREE_LORE(),
                    false,
                    ConfigData.ROCKPAPERSCISSORS_TREE_MODEL_DATA(),
                    false)
            )
        }

        // Membership in players is what clickInventory checks before it accepts a bet or a pick
        // from this player.
        freeSession.players.add(player)
        player.openInventory(inventory)
    }

    /**
     * Returns a table to its waiting state. Every bet slot gets the place-for-bet marker, the
     * heads at 19 and 25 get the empty-head item (or nothing if no material is configured), the
     * card slots 21 to 23 are cleared, and the score and idle timer are redrawn.
     */
    private fun refreshInventory(session: Session, inv: Inventory) {
        for(place in ConfigData.PLACE_FOR_BET_SLOTS(GAME))
            inv.setItem(place, customItems.PLACE_FOR_BET(GAME))

        // Slots 19 and 25 sit one row above the seats 28 and 34, which matches the slot - 9 used
        // by setHead and closeInventory.
        for(slot in listOf(19, 25)) {
            if(ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL().isNotEmpty())
                inv.setItem(
                    slot,
                    createItemUtil.create(
                        ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL(),
                        " ",
                        emptyList(),
                        false,
                        ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA(),
                        true
                    )
                )
            else inv.setItem(slot, null)
        }

        for(slot in listOf(21, 22, 23))
            inv.setItem(slot, null)

        // With fewer than two bets, totalScorePlayer shows a score of 0 and a blank name on both
        // sides.
        totalScorePlayer(session, inv)
        setTimer(inv, 1)
    }

    /**
     * Draws the status item at slot 40, with type choosing the lore from config. The code uses 1
     * for idle, 2 for countdown, 3 for picking, 5 for reveal, 6 for draw and 8 for a forfeit,
     * while setWinToPlayer builds type 7 itself to fill in names.
     */
    private fun setTimer(inv: Inventory, type: Int) {
        inv.setItem(
            40,
            createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_TIMER_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_TIMER_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_TIMER_LORE(type),
                false,
                ConfigData.ROCKPAPERSCISSORS_TIMER_MODEL_DATA(),
                false
            )
        )
    }

    /**
     * Handles a player leaving a table. Before the match is active, the player's chip is handed
     * back and the seat reset, and a table without a second member is removed. During an active
     * match, leaving forfeits: the leaver's head becomes TNT, the remaining member is paid, and
     * the board is reset.
     */
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            val player = e.player as Player
            val inv = invHandler.getTopInventory(e)
            // A closed chest that no session owns is ignored.
            val session = SESSIONS.getSession(inv) ?: return

            if (!session.active) {
                // The seat is read from bets_slots before it is removed; the head slot is that
                // seat minus 9.
                if (session.bets_slots.containsKey(player)) {
                    if(ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL().isNotEmpty())
                        inv.setItem(
                            (session.bets_slots[player]!! - 9),
                            createItemUtil.create(
                                ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL(),
                                " ",
                                emptyList(),
                                false,
                                ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA(),
                                true
                            )
                        )
                    inv.setItem(
                        session.bets_slots[player]!!,
                        customItems.PLACE_FOR_BET(GAME)
                    )

                    session.bets_slots.remove(player)
                    // Gives the stored copy of the chip back to the player before the bet entry is
                    // dropped.
                    inventoryUtil.getItemToInventory(player, session.bets[player]!!)
                    session.bets.remove(player)
                    session.score.remove(player)
                }

                // Two members means one stays behind, so the table is kept and left joinable;
                // otherwise the whole session is discarded.
                if (session.players.size == 2) {
                    setTimer(inv, 1)
                    session.players.remove(player)
                    session.gamePart = 0
                    session.active = false
                    session.status = Session.ESTATUS.UNLOCKED
                } else SESSIONS.removeSession(session)

                // Pending countdown or picking tasks are cancelled so they stop acting on this
                // table; an id of -1 means no task is scheduled.
                if(session.waitingGameId != -1) {
                    Bukkit.getScheduler().cancelTask(session.waitingGameId)
                    session.waitingGameId = -1
                    session.waitingGameTime = 0
                }
                if(session.activateGameId != -1) {
                    Bukkit.getScheduler().cancelTask(session.activateGameId)
                    session.activateGameId = -1
                    session.activateGameTime = 0
                }

                return
            } else {
                // Marks the leaver's side with the TNT item as the loser of the forfeited match.
                inv.setItem(
                    (session.bets_slots[player]!! - 9),
                    createItemUtil.create(
                        ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL(),
                        " ",
                        emptyList(),
                        false,
                        ConfigData.ROCKPAPERSCISSORS_TNT_MODEL_DATA(),
                        true
                    )
                )

                // Both tasks are stopped before the player's data is removed, so no scheduled step
                // resolves a round against the departing player.
                if(session.waitingGameId != -1) {
                    Bukkit.getScheduler().cancelTask(session.waitingGameId)
                    session.waitingGameId = -1
                    session.waitingGameTime = 0
                }
                if(session.activateGameId != -1) {
                    Bukkit.getScheduler().cancelTask(session.activateGameId)
                    session.activateGameId = -1
                    session.activateGameTime = 0
                }

                // After removePlayer, players[0] is read as the member who stayed, and that member
                // is paid below against every bet still in the map.
                session.bets_slots.remove(player)
                session.removePlayer(player)
                session.score.remove(player)

                // Timer type 8 announces the forfeit.
                setTimer(inv, 8)

                val playerWin = session.players[0]
                if(playerWin != null)
                    victoryUtil.victoryChips(
                        playerWin,
                        session.bets[playerWin]!!,
                        session.bets.values.toList(),
                        false,
                        false
                    )

                // Full reset: gamePart 0 and UNLOCKED make the table joinable again before the
                // board is redrawn.
                session.bets.clear()
                session.bets_slots.clear()
                session.score.clear()

                session.gamePart = 0
                session.active = false
                session.status = Session.ESTATUS.UNLOCKED
                session.clickedCards.clear()

                refreshInventory(session, inv)
            }
        }
    }

    /**
     * Handles every click in a table. A left click with a chip on a free bet slot places a bet, a
     * right click on your own seat takes the bet back before the match, and a left click on a
     * figure during gamePart 1 picks a card. Every click in the table ends cancelled, so items
     * cannot be moved by hand.
     */
    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
            val player = e.whoClicked as Player
            val inv = invHandler.getTopInventory(e)
            val cursor = e.cursor
            val click = e.rawSlot
            val session: Session? = SESSIONS.getSession(inv)

            // Clicks with no known session or with a null cursor are blocked and ignored.
            if(session == null || cursor == null) {
                e.isCancelled = true
                return
            }

            // A price of -1.0 is what the check below treats as a cursor that is not a chip.
            val priceChip: Double = chipUtil.getChipPrice(cursor)

            if (e.isLeftClick) {
                if(ConfigData.PLACE_FOR_BET_SLOTS(GAME).any { it == click }
                    && inv.getItem(click) != null) {
                    val slot = inv.getItem(click)
                    // A bet is accepted only on an empty marker, with a chip, before the match,
                    // from a seated member, and once per player.
                    if (slot == customItems.PLACE_FOR_BET(GAME) && priceChip != -1.0
                        && !session.active && session.players.contains(player)
                        && !session.bets.containsKey(player)) {

                        // A chip worth less than the configured minimum is refused with a message.
                        if(ConfigData.MIN_CHIP_VALUE_TO_START(GAME) > priceChip) {
                            player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                            e.isCancelled = true
                            return
                        }

                        // When one of two members has already bet, the second chip must have the
                        // same price, so both stakes are equal.
                        if(session.bets.keys.size == 1 && session.players.size == 2)
                            if(!chipUtil.checkIfEqualsPrice(cursor, session.bets[session.getAnotherPlayer(player)]!!)) {
                                e.isCancelled = true
                                return
                            }

                        // A clone is stored so later changes to the cursor stack leave the
                        // recorded bet alone. The score starts at 0 so the later score lookups
                        // with !! find an entry.
                        session.bets[player] = cursor.clone()
                        session.bets_slots[player] = click
                        session.score[player] = 0

                        // The player's head goes one row above the clicked seat.
                        setHead(player, inv, click, true)
                        inventoryUtil.setNewBetMorePlacements(player, inv, cursor, click)

                        // The second bet starts the pre-match countdown.
                        if (session.bets_slots.size == 2)
                            activateGame(inv, session)

                        e.isCancelled = true
                    }
                }
            }

            val betSaved = session.bets[player]
            // A right click withdraws the player's own bet, but only on their own seat, before the
            // match is active, and when their inventory has room for the chip.
            if (e.isRightClick && betSaved != null) {
                if(ConfigData.PLACE_FOR_BET_SLOTS(GAME).any { it == click && inv.getItem(it) != null }
                    && chipUtil.isChip(betSaved)) {
                    if (click == session.bets_slots[player]!! && !session.active) {
                        if (inventoryUtil.checkIfPlayerHaveFreeSlot(player, betSaved)) {
                            inventoryUtil.resetBetMorePlacements(player, e, betSaved, GAME, click)
                            session.bets.remove(player)
                            session.bets_slots.remove(player)
                            session.score.remove(player)
                            setHead(player, inv, click, false)
                            // Stops a countdown that the second bet may already have started, then
                            // shows the idle timer again.
                            removeActivationOfGame(session)
                            setTimer(inv, 1)
                            e.isCancelled
                        }
                    }
                }
            }

            // Picks count only in gamePart 1 of an active match, from a member holding a bet. The
            // gamePart 2 set by checkWin blocks further picks while the cards are revealed.
            if(e.isLeftClick && session.active && session.gamePart == 1
                && session.players.contains(player) && session.bets.containsKey(player)) {
                val figures = ConfigData.ROCKPAPERSCISSORS_3_FIGURES()
                // Only the figure slots of the current layout count as picks.
                if(if(figures) listOf(48, 49, 50).any { it == click }
                    else listOf(45, 46, 47, 48, 49, 50, 51, 52, 53).any { it == click }) {
                    // Clicking again before both players have picked overwrites the earlier
                    // choice.
                    session.clickedCards[player] = getCardNumber(click)
                    musicService.HIT(player)

                    // When both have picked, the picking task is cancelled and the reveal starts
                    // at once instead of waiting out the timer.
                    if(session.clickedCards.size == 2 && session.waitingGameId != -1) {
                        Bukkit.getScheduler().cancelTask(session.waitingGameId)
                        session.waitingGameId = -1
                        session.waitingGameTime = 0
                        checkWin(inv, session)
                    }
                }
            }
            // Cancels every click that reaches this point.
            e.isCancelled = true
        }
    }

    /**
     * Writes either the player's head (true) or the empty-head item or nothing (false) into the
     * slot one row above the seat, for example seat 28 to slot 19.
     */
    private fun setHead(player: Player, inv: Inventory, slot: Int, setOrTake: Boolean) {
        inv.setItem(
            slot - 9,
            if(setOrTake)
                createItemUtil.headOfPlayerOnServer(
                    player,
                    "&a" + player.name,
                    emptyList()
                )
            else
                if(ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL().isNotEmpty())
                    createItemUtil.create(
                        ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL(),
                        " ",
                        emptyList(),
                        false,
                        ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA(),
                        false
                    )
                else null
        )
    }

    /**
     * Maps a figure slot to a card number from 1 to 6 (rock, paper, scissors, well, fire, tree),
     * so slots 48 to 50 and 45 to 47 give the same numbers. Any other slot gives 1, although
     * clickInventory passes only figure slots.
     */
    private fun getCardNumber(click: Int): Int {
        when(click) {
            45,48 -> return 1
            46,49 -> return 2
            47,50 -> return 3
            51 -> return 4
            52 -> return 5
            53 -> return 6
        }
        return 1
    }

    /**
     * Runs the countdown as a task that repeats every 20 ticks starting at tick 0 and plays a tick
     * sound to each member on every run. The fifth run (ticks 0, 20, 40, 60, 80, about 4 seconds)
     * makes the match active, enters gamePart 1 and, if both members are still there, opens the
     * first picking phase.
     */
    private fun activateGame(inv: Inventory, session: Session) {
        session.activateGameTime = 0
        setTimer(inv, 2)
        // The task id is kept on the session so removeActivationOfGame and closeInventory can
        // cancel the countdown.
        session.activateGameId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {

            for(player in session.players)
                musicService.TIMER_PRE_START(player)

            session.activateGameTime += 1

            if(session.activateGameTime >= 5) {
                session.active = true
                setTimer(inv, 3)
                session.gamePart = 1
                Bukkit.getScheduler().cancelTask(session.activateGameId)
                session.activateGameId = -1

                if(session.players.size == 2)
                    waitingForClick(inv, session)

                for(player in session.players)
                    musicService.TIMER_START_RACES(player)
            }
        }, 0, 20)
    }

    /**
     * Cancels the countdown if one is pending. When a bet is withdrawn this keeps the match from
     * starting with a single bet.
     */
    private fun removeActivationOfGame(session: Session) {
        if(session.activateGameId != -1) {
            Bukkit.getScheduler().cancelTask(session.activateGameId)
            session.activateGameId = -1
            session.activateGameTime = 0
        }
    }

    /**
     * Opens one picking phase, identifying the players by their seats, 28 and 34. A task repeats
     * every 20 ticks, and on its ninth run (tick 160, about 8 seconds) it stops and resolves the
     * round. If both picked, checkWin runs; if neither did, the round is replayed with unchanged
     * scores; if one is missing, that player forfeits.
     */
    private fun waitingForClick(inv: Inventory, session: Session) {
        setTimer(inv, 3)
        session.waitingGameTime = 0
        val player = session.bets_slots.filter { it.value == 28 }.keys.firstOrNull()
        val player2 = session.bets_slots.filter { it.value == 34 }.keys.firstOrNull()
        // No task is scheduled unless both seats are filled.
        if(player != null && player2 != null) {
            session.waitingGameId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
                session.waitingGameTime += 1

                if(session.waitingGameTime == 9) {
                    Bukkit.getScheduler().cancelTask(session.waitingGameId)
                    session.waitingGameId = -1
                    session.waitingGameTime = 0

                    if(session.clickedCards.containsKey(player) && session.clickedCards.containsKey(player2)) {
                        checkWin(inv, session)
                    } else if(!session.clickedCards.containsKey(player) && !session.clickedCards.containsKey(player2)) {
                        checkIfEndOrStartNewRound(inv, session, player, player2)
                    } else {
                        // the player who did not pick a card loses the game
                        if(!session.clickedCards.containsKey(player)) {
                            // The player who did pick gets a majority score of rounds / 2 + 1, for
                            // example 2 of 3 or 3 of 4, which makes checkIfEndOrStartNewRound end
                            // the match in their favour. getOrDefault guarantees the other score
                            // exists for its !! reads.
                            session.score[player2] = ConfigData.ROCKPAPERSCISSORS_AMOUNT_ROUNDS() / 2 + 1
                            session.score[player] = session.score.getOrDefault(player, 0)
                        }
                        if(!session.clickedCards.containsKey(player2)) {
                            session.score[player] = ConfigData.ROCKPAPERSCISSORS_AMOUNT_ROUNDS() / 2 + 1
                            session.score[player2] = session.score.getOrDefault(player2, 0)
                        }
                        checkIfEndOrStartNewRound(inv, session, player, player2)
                    }
                }

                // Runs 6 to 8 play a warning tick; on run 9 the counter has just been reset to 0,
                // so no sound plays.
                if(session.waitingGameTime > 5) {
                    for(playersOfSession in session.players)
                        musicService.TIMER_PRE_START(playersOfSession)
                }
            }, 0, 20)
        }
    }

    /**
     * Moves to gamePart 2 to block further picks, shows timer type 5, and after 20 ticks reveals
     * the cards if both members are still present.
     */
    private fun checkWin(inv: Inventory, session: Session) {
        session.gamePart = 2
        setTimer(inv, 5)
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            if(session.players.size == 2)
                setPickedCards(inv, session)
        }, 20L)
    }

    /**
     * Shows each pick on its player's side, slot 21 for seat 28 and slot 23 for seat 34, then
     * compares the picks 40 ticks later.
     */
    private fun setPickedCards(inv: Inventory, session: Session) {
        val player = session.bets_slots.filter { it.value == 28 }.keys.firstOrNull()
        val player2 = session.bets_slots.filter { it.value == 34 }.keys.firstOrNull()
        for(players in session.players)
            musicService.STEP(players)

        inv.setItem(
            21,
            cardNumberToItem(false, session.clickedCards[player]!!)
        )
        inv.setItem(
            23,
            cardNumberToItem(false, session.clickedCards[player2]!!)
        )

        // The check is repeated after the delay because a member who leaves in the meantime clears
        // clickedCards in closeInventory.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
            if(session.players.size == 2 && session.clickedCards.containsKey(player)
                && session.clickedCards.containsKey(player2)) {
                val cardPlayer = session.clickedCards[player]!!
                val cardPlayer2 = session.clickedCards[player2]!!

                checkWhoWin(inv, session, player!!, player2!!, cardPlayer, cardPlayer2)
            }
        }, 40L)
    }

    /**
     * Builds the display item for a card number. With tnt true, the material becomes the TNT
     * material while title, lore and model data stay those of the card, which marks a losing card.
     * A number outside 1 to 6 leaves item null, and the !! then fails.
     */
    private fun cardNumberToItem(tnt: Boolean, number: Int): ItemStack {
        var item: ItemStack? = null
        when(number) {
            1 -> item = createItemUtil.create(
                if(tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_ROCK_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_ROCK_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_ROCK_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_ROCK_MODEL_DATA(),
                false)
            2 -> item = createItemUtil.create(
                if(tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_PAPER_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_PAPER_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_PAPER_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_PAPER_MODEL_DATA(),
                false)
            3 -> item = createItemUtil.create(
                if(tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_SCISSORS_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_MODEL_DATA(),
                false)
            4 -> item = createItemUtil.create(
                if(tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_WELL_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_WELL_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_WELL_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_WELL_MODEL_DATA(),
                false)
            5 -> item = createItemUtil.create(
                if(tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_FIRE_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_FIRE_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_FIRE_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_FIRE_MODEL_DATA(),
                false)
            6 -> item = createItemUtil.create(
                if(tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_TREE_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_TREE_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_TREE_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_TREE_MODEL_DATA(),
                false)
        }
        return item!!
    }

    /**
     * The fifteen listed pairs are the cases where the first player's card beats the second's, and
     * each unordered pair of different cards appears exactly once, so any other unequal pair is a
     * win for player2. For example, 3 against 1 is not listed but 1 against 3 is, so scissors
     * loses to rock and setWinToPlayer gets first = false.
     */
    private fun checkWhoWin(inv: Inventory, session: Session, player: Player, player2: Player,
                            cardPlayer: Int, cardPlayer2: Int) {

        if((cardPlayer == 1 && cardPlayer2 == 3) // rock vs scissors
            || (cardPlayer == 1 && cardPlayer2 == 5) // rock vs fire
            || (cardPlayer == 2 && cardPlayer2 == 1) // paper vs rock
            || (cardPlayer == 2 && cardPlayer2 == 4) // paper vs well
            || (cardPlayer == 3 && cardPlayer2 == 2) // scissors vs paper
            || (cardPlayer == 3 && cardPlayer2 == 6) // scissors vs tree
            || (cardPlayer == 4 && cardPlayer2 == 1) // well vs rock
            || (cardPlayer == 4 && cardPlayer2 == 3) // well vs scissors
            || (cardPlayer == 4 && cardPlayer2 == 5) // well vs fire
            || (cardPlayer == 5 && cardPlayer2 == 2) // fire vs paper
            || (cardPlayer == 5 && cardPlayer2 == 3) // fire vs scissors
            || (cardPlayer == 5 && cardPlayer2 == 6) // fire vs tree
            || (cardPlayer == 6 && cardPlayer2 == 1) // tree vs rock
            || (cardPlayer == 6 && cardPlayer2 == 2) // tree vs paper
            || (cardPlayer == 6 && cardPlayer2 == 4) // tree vs well
        ) {
            setWinToPlayer(inv, session, player, player2, cardPlayer, cardPlayer2, true)
        }
        else if(cardPlayer == cardPlayer2) {

            for(playerInGame in session.players)
                musicService.ROCK_PAPER_SCISSORS_ROUND_DRAW(playerInGame)

            inv.setItem(
                22,
                createItemUtil.create(
                    ConfigData.ROCKPAPERSCISSORS_DRAW_MATERIAL(),
                    " ",
                    emptyList(),
                    false,
                    ConfigData.ROCKPAPERSCISSORS_DRAW_MODEL_DATA(),
                    true)
            )
            setTimer(inv, 6)
            checkIfEndOrStartNewRound(inv, session, player, player2)
        }
        else
            setWinToPlayer(inv, session, player, player2, cardPlayer, cardPlayer2, false)

    }

    /**
     * first = true means the player on seat 28 won the round. The loser's card is redrawn as TNT
     * on their own side and the winner's card normally on theirs, with the hit item between them
     * at slot 22.
     */
    private fun setWinToPlayer(inv: Inventory, session: Session, player: Player, player2: Player,
                               cardPlayer: Int, cardPlayer2: Int, first: Boolean) {
        inv.setItem(
            if(first) 23 else 21,
            cardNumberToItem(true, if(first) cardPlayer2 else cardPlayer)
        )
        inv.setItem(
            if(first) 21 else 23,
            cardNumberToItem(false, if(first) cardPlayer else cardPlayer2)
        )
        inv.setItem(
            22,
            createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_HIT_MATERIAL(),
                " ",
                emptyList(),
                false,
                ConfigData.ROCKPAPERSCISSORS_HIT_MODEL_DATA(),
                true)
        )

        // Scores are read before the increment, so the round sounds play only while the rounds
        // counted before this one are fewer than the configured total. For example, with 4 rounds
        // at 2:2 the sounds are skipped.
        val tempPlayer = session.score[player]!!
        val tempPlayer2 = session.score[player2]!!

        if(tempPlayer + tempPlayer2 < ConfigData.ROCKPAPERSCISSORS_AMOUNT_ROUNDS()) {
            musicService.LITTLE_VICTORY(if(first) player else player2)
            musicService.LOST(if(first) player2 else player)
        }

        // A missing score entry counts as 0, so in that case the winner gets 1.
        if(first) session.score[player] = if(!session.score.containsKey(player))
            1
        else
            session.score[player]!! + 1
        else session.score[player2] = if(!session.score.containsKey(player2))
            1
        else
            session.score[player2]!! + 1

        val winner = if(first) player.name else player2.name
        val loser = if(first) player2.name else player.name

        // The lore of timer type 7 carries %winner% and %loser%, which are filled with the names
        // here.
        val timerLore = ConfigData.ROCKPAPERSCISSORS_TIMER_LORE(7).map { it
            .replace("%winner%", winner)
            .replace("%loser%", loser)
        }

        inv.setItem(
            40,
            createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_TIMER_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_TIMER_TITLE(),
                timerLore,
                false,
                ConfigData.ROCKPAPERSCISSORS_TIMER_MODEL_DATA(),
                false)
        )

        checkIfEndOrStartNewRound(inv, session, player, player2)
    }

    /**
     * With rounds = 3, ceil(3 / 2.0) = 2, so another round follows while both scores are at most 1
     * (1:0 or 1:1), and 2:0 or 2:1 ends the match. With rounds = 4 the limit is also 2, so 2:2
     * continues as a tie and the first player to reach 3 wins. When the table does not hold
     * exactly two members, player2's score alone cannot end the match.
     */
    private fun checkIfEndOrStartNewRound(inv: Inventory, session: Session, player: Player, player2: Player) {
        val score = session.score[player]!!
        val score2 = session.score[player2]!!
        val rounds = ConfigData.ROCKPAPERSCISSORS_AMOUNT_ROUNDS()

        totalScorePlayer(session, inv)

        // another round while rounds are left or the score is level, and nobody has won the majority of them
        if((score + score2 < rounds || score == score2) && !(rounds - score < ceil(rounds / 2.0))
            && (!(rounds - score2 < ceil(rounds / 2.0)) || session.players.size != 2)) {

            // After 40 ticks, clears the card area, opens a new picking phase and forgets the
            // previous picks.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                session.gamePart = 1
                for(slot in listOf(21, 22, 23)) inv.setItem(slot, null)
                waitingForClick(inv, session)
                session.clickedCards.clear()
            }, 40L)
        }
        else {
            // The higher score wins; on equal scores player2 is chosen.
            val playerWin = if(score > score2) player else player2
            val playerLost = session.getAnotherPlayer(playerWin)

            // The winner is paid against every stored bet, and the loser's stake is passed to
            // lose.
            if(session.bets.containsKey(playerWin))
                victoryUtil.victoryChips(
                    playerWin,
                    session.bets[playerWin]!!,
                    session.bets.values.toList(),
                    true,
                    false
                )
            if(playerLost != null)
                victoryUtil.lose(playerLost, session.bets[playerLost]!!)

            // Players stay in session.players, so the same pair can bet again once the board is
            // redrawn 60 ticks later.
            session.gamePart = 1
            session.active = false
            session.bets_slots.clear()
            session.bets.clear()
            session.score.clear()
            session.clickedCards.clear()

            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                refreshInventory(session, inv)
            }, 60)
        }
    }

    /**
     * Draws the score items at 39 and 41, left for seat 28 and right for seat 34, with both
     * showing 0 and a blank name below two bets. ROCKPAPERSCISSORS_SCORE_NUMBERS is indexed by
     * score, and each entry holds a material then a model data. It therefore needs an entry for
     * every score a player can reach, up to rounds / 2 + 1 after a forfeit.
     */
    private fun totalScorePlayer(session: Session?, inv: Inventory) {

        val score1 = if(session == null || session.bets.size < 2) 0
        else session.score[session.bets_slots.filter { it.value == 28 }.keys.firstOrNull()]!!
        val score2 = if(session == null || session.bets.size < 2) 0
        else session.score[session.bets_slots.filter{ it.value == 34 }.keys.firstOrNull()]!!
        val player1 = if(session == null || session.bets.size < 2) " "
        else session.bets_slots.filter { it.value == 28 }.keys.firstOrNull()!!.name
        val player2 = if(session == null || session.bets.size < 2) " "
        else session.bets_slots.filter { it.value == 34 }.keys.firstOrNull()!!.name

        val scoreNumbers = ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBERS()

        inv.setItem(
            39,
            createItemUtil.create(
                scoreNumbers[score1][0] as String,
                ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_TITLE()
                    .replace("%player%", player1)
                    .replace("%score%", score1.toString()),
                ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_LORE(),
                false,
                scoreNumbers[score1][1] as Int,
                false
            )
        )

        inv.setItem(
            41,
            createItemUtil.create(
                scoreNumbers[score2][0] as String,
                ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_TITLE()
                    .replace("%player%", player2)
                    .replace("%score%", score2.toString()),
                ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_LORE(),
                false,
                scoreNumbers[score2][1] as Int,
                false
            )
        )
    }

    /**
     * Starts over with a new, empty session registry, so getSession no longer finds earlier tables
     * and openInventory builds fresh ones.
     */
    fun reload() {
        SESSIONS = SessionRockPaperScissors()
        SESSIONS.getSessions().clear()
    }

}
