/*
 * Runs a two-player rock-paper-scissors chip wager inside a 54-slot chest menu, with a six-figure
 * variant that adds well, fire and tree. Players join through openInventory and place chips of
 * equal value on the bet slots through clickInventory. The second bet starts a countdown
 * (activateGame) that leads to timed picking rounds (waitingForClick), a reveal (checkWin,
 * setPickedCards), scoring (checkWhoWin, setWinToPlayer) and then payout or the next round
 * (checkIfEndOrStartNewRound). All game state lives in a Session from SESSIONS, found by its
 * inventory, and the scheduled tasks store their ids in it so closeInventory can cancel them when
 * someone leaves. Players are told apart by their bet slot, 28 or 34, whose heads sit one row
 * above at 19 and 25; slots 21 to 23 show the cards, 39 and 41 the scores and 40 the timer.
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

class RockPaperScissors: Listener, IGameMode {
    init {
        // Registration happens in the constructor, so creating one instance is enough to receive
        // click and close events; Vegas.instance must already be set or the !! throws.
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance!!)
    }

    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val victoryUtil = VictoryUtil()
    /**
     * The simple class name, "RockPaperScissors", is the key used to look up the title, bet slots
     * and bet placeholder in ConfigData.
     */
    private var GAME = this.javaClass.simpleName
    /**
     * getFreeSession hands a session to a joining player, and getSession maps an open inventory
     * back to its session, so every handler below works on the session that owns the clicked view.
     */
    private var SESSIONS = SessionRockPaperScissors()

    /**
     * The inventory is built only the first time a session is used. The figure buttons are
     * rewritten on every join, so the figure row follows the current ROCKPAPERSCISSORS_3_FIGURES
     * value each time.
     */
    override fun openInventory(player: Player) {
        val session = SESSIONS.getFreeSession()
        var inv = session.inventory
        if (inv == null) {
            // 6*9 gives six rows, which matches the 6 passed to checkIfClickInventory in both
            // handlers, so the size and title must stay in step for the handlers to recognise this
            // view.
            inv = Bukkit.createInventory(null, 6*9, colorUtil.colorText(ConfigData.GAME_TITLE(
                GAME
            )!!))
            refreshInventory(session, inv)
            session.inventory = inv
        }
        // Comparing with true makes a null config value select the six-figure mode.
        val is3Figures = ConfigData.ROCKPAPERSCISSORS_3_FIGURES() == true
        // Three-figure mode centres rock, paper and scissors in 48 to 50. Six-figure mode puts
        // them in 45 to 47 and adds well, fire and tree in 51 to 53. getCardNumber maps these same
        // slots back to card numbers.
        inv.setItem(if (is3Figures) 48 else 45, createItemUtil.create(
            ConfigData.ROCKPAPERSCISSORS_ROCK_MATERIAL(),
            ConfigData.ROCKPAPERSCISSORS_ROCK_TITLE(),
            ConfigData.ROCKPAPERSCISSORS_ROCK_LORE(),
            false,
            ConfigData.ROCKPAPERSCISSORS_ROCK_MODEL_DATA()
        ))
        inv.setItem(if (is3Figures) 49 else 46, createItemUtil.create(
            ConfigData.ROCKPAPERSCISSORS_PAPER_MATERIAL(),
            ConfigData.ROCKPAPERSCISSORS_PAPER_TITLE(),
            ConfigData.ROCKPAPERSCISSORS_PAPER_LORE(),
            false,
            ConfigData.ROCKPAPERSCISSORS_PAPER_MODEL_DATA()
        ))
        inv.setItem(if (is3Figures) 50 else 47, createItemUtil.create(
            ConfigData.ROCKPAPERSCISSORS_SCISSORS_MATERIAL(),
            ConfigData.ROCKPAPERSCISSORS_SCISSORS_TITLE(),
            ConfigData.ROCKPAPERSCISSORS_SCISSORS_LORE(),
            false,
            ConfigData.ROCKPAPERSCISSORS_SCISSORS_MODEL_DATA()
        ))
        if (!is3Figures) {
            inv.setItem(51, createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_WELL_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_WELL_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_WELL_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_WELL_MODEL_DATA()
            ))
            inv.setItem(52, createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_FIRE_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_FIRE_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_FIRE_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_FIRE_MODEL_DATA()
            ))
            inv.setItem(53, createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_TREE_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_TREE_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_TREE_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_TREE_MODEL_DATA()
            ))
        }
        // The player is recorded before the view opens because clickInventory only accepts bets
        // and picks from players already in session.players.
        session.players.add(player)
        player.openInventory(inv)
    }

    /**
     * Resets the board to its resting layout: placeholders on every configured bet slot, empty
     * heads, a cleared card row, the score display and timer type 1. It leaves the session maps
     * alone, so callers clear bets, slots and scores first, which lets totalScorePlayer show
     * zeros.
     */
    private fun refreshInventory(session: Session, inv: Inventory) {
        for (slot in ConfigData.PLACE_FOR_BET_SLOTS(GAME)) {
            inv.setItem(slot, customItems.PLACE_FOR_BET(GAME))
        }
        //Head for slot
        for (slot in listOf(19, 25)) {
            // A blank configured material means no placeholder head, so the slot is emptied
            // instead; setHead follows the same rule.
            if (ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                inv.setItem(slot, createItemUtil.create(
                    ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL(),
                    " ",
                    emptyList(),
                    false,
                    ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA()
                ))
            } else {
                inv.setItem(slot, null)
            }
        }
        for (slot in listOf(21, 22, 23)) {
            inv.setItem(slot, null)
        }
        // With fewer than two bets, totalScorePlayer shows a score of 0 and a blank name on both
        // sides.
        totalScorePlayer(session, inv)
        //Timer
        setTimer(inv, 1)
    }

    /**
     * Writes the timer display at slot 40, and type picks its lore from config. Types used here: 1
     * on reset, 2 when the countdown starts, 3 while picking, 5 at the reveal, 6 on a draw, 7 for
     * a won round (written directly in setWinToPlayer) and 8 after an active game is abandoned.
     */
    private fun setTimer(inv: Inventory, type: Int) {
        inv.setItem(40, createItemUtil.create(
            ConfigData.ROCKPAPERSCISSORS_TIMER_MATERIAL(),
            ConfigData.ROCKPAPERSCISSORS_TIMER_TITLE(),
            ConfigData.ROCKPAPERSCISSORS_TIMER_LORE(type),
            false,
            ConfigData.ROCKPAPERSCISSORS_TIMER_MODEL_DATA()
        ))
    }

    /**
     * The score is used directly as an index into ROCKPAPERSCISSORS_SCORE_NUMBER_MATERIALS, so
     * that list needs an entry for every score from 0 up to the highest reachable one.
     */
    private fun getNumberScore(score: Int, player: Player): ItemStack {
        return createItemUtil.create(
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_MATERIALS()[score],
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_TITLE()
                .replace("%player%", player.name)
                .replace("%score%", score.toString()),
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_LORE(),
            false,
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_MODEL_DATA()
        )
    }

    /**
     * Handles a player leaving the menu. During an active game the leaver forfeits: their head
     * becomes TNT, the timers stop and the remaining player is paid. Before the game starts the
     * leaver only gets their own chips back.
     */
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME)!!, 0, 6)) {
            val player = e.player as Player
            val inv = e.view.topInventory
            // Views with no session are ignored.
            val session = SESSIONS.getSession(inv) ?: return
            // In an active game both players have placed bets, so bets_slots[player] exists;
            // subtracting 9 gives the head slot one row above the bet.
            if (session.active == true) {
                //Setting TNT instead of head
                inv.setItem(session.bets_slots[player]!! - 9, createItemUtil.create(
                    ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL(),
                    " ",
                    emptyList(),
                    false,
                    ConfigData.ROCKPAPERSCISSORS_TNT_MODEL_DATA()
                ))
                // Both repeating tasks are cancelled so that no countdown or picking run touches
                // the session after the reset below.
                if (session.waitingGameId != -1) {
                    Bukkit.getScheduler().cancelTask(session.waitingGameId)
                    session.waitingGameId = -1
                    session.waitingGameTime = 0
                }
                if (session.activateGameId != -1) {
                    Bukkit.getScheduler().cancelTask(session.activateGameId)
                    session.activateGameId = -1
                    session.activateGameTime = 0
                }
                //Remove player from lists
                session.bets_slots.remove(player)
                // Once the leaver is removed, the remaining player is expected at index 0 of
                // session.players.
                session.removePlayer(player)
                session.score.remove(player)
                setTimer(inv, 8)
                // The opponent is paid through victoryChips from their own bet and every bet still
                // in session.bets. That includes the leaver's stake, because bets is cleared only
                // afterwards.
                val opponent = session.players[0]
                if (opponent != null) {
                    victoryUtil.victoryChips(opponent, session.bets[opponent]!!, session.bets.values.toList(), false, false)
                }
                // A full reset to an inactive, unlocked session so a new pair can join; gamePart
                // goes to 0 here, whereas a normal finish leaves it at 1.
                session.bets.clear()
                session.bets_slots.clear()
                session.score.clear()
                session.gamePart = 0
                session.active = false
                session.status = Session.ESTATUS.UNLOCKED
                session.clickedCards.clear()
                refreshInventory(session, inv)
            } else {
                //If game not started
                if (session.bets_slots.containsKey(player)) {
                    // Only a player who had placed a bet has a head, a bet slot and chips to
                    // restore.
                    if (ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                        inv.setItem(session.bets_slots[player]!! - 9, createItemUtil.create(
                            ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL(),
                            " ",
                            emptyList(),
                            false,
                            ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA()
                        ))
                    }
                    // The bet slot gets its placeholder back so the next player can bet there, and
                    // the chips go straight back into the leaver's inventory.
                    inv.setItem(session.bets_slots[player]!!, customItems.PLACE_FOR_BET(GAME))
                    session.bets_slots.remove(player)
                    //Give player bets
                    player.inventory.addItem(session.bets[player]!!)
                    session.bets.remove(player)
                    session.score.remove(player)
                }
                // With two players the session stays open for the one who remains. Otherwise the
                // leaver was alone and the session is discarded through removeSession.
                if (session.players.size == 2) {
                    setTimer(inv, 1)
                    session.players.remove(player)
                    session.gamePart = 0
                    session.active = false
                    session.status = Session.ESTATUS.UNLOCKED
                } else {
                    SESSIONS.removeSession(session)
                }
                // Cancels any countdown that two bets had started, since one of those bets is now
                // gone.
                if (session.waitingGameId != -1) {
                    Bukkit.getScheduler().cancelTask(session.waitingGameId)
                    session.waitingGameId = -1
                    session.waitingGameTime = 0
                }
                if (session.activateGameId != -1) {
                    Bukkit.getScheduler().cancelTask(session.activateGameId)
                    session.activateGameId = -1
                    session.activateGameTime = 0
                }
            }
        }
    }

    /**
     * Handles every click in the game view. The event is cancelled at the end of every path, so
     * items never move by the normal inventory rules and all changes go through the code below.
     */
    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        val view = e.view
        if (inventoryUtil.checkIfClickInventory(view, ConfigData.GAME_TITLE(GAME)!!, e.rawSlot, 6)) {
            val player = e.whoClicked as Player
            val inv = e.view.topInventory
            val cursor = e.cursor
            val slot = e.rawSlot
            // A view with no session is locked by cancelling the click.
            val session = SESSIONS.getSession(inv)
            if (session == null) {
                e.isCancelled = true
                return
            }

            //Place a bet on an empty bet slot
            if (e.isLeftClick && cursor != null) {
                // Placing a bet requires that the slot still shows the placeholder, the cursor
                // holds a chip, the game is inactive, and the player is seated with no bet yet.
                if (ConfigData.PLACE_FOR_BET_SLOTS(GAME).contains(slot)) {
                    if (inv.getItem(slot) != null) {
                        val slot_item = inv.getItem(slot)
                        if (slot_item == customItems.PLACE_FOR_BET(GAME) && chipUtil.isChip(cursor) && session.active == false
                            && session.players.contains(player) && !session.bets.containsKey(player)) {
                            // If the other player has already bet, the new chip must be equal in
                            // price according to checkIfEqualsPrice, or the click is refused.
                            if (session.bets.keys.size == 1 && session.players.size == 2) {
                                val anotherBet = session.bets[session.getAnotherPlayer(player)]
                                if (!chipUtil.checkIfEqualsPrice(cursor, anotherBet!!)) {
                                    e.isCancelled = true
                                    return
                                }
                            }
                            // The stake is kept as a clone of the cursor. The score starts at 0 so
                            // that the later !! reads in checkIfEndOrStartNewRound and
                            // setWinToPlayer find an entry.
                            session.bets[player] = cursor.clone()
                            session.bets_slots[player] = slot
                            session.score[player] = 0
                            setHead(player, inv, slot, true)
                            inventoryUtil.setNewBetMorePlacements(player, inv, cursor, slot)
                            // The second bet on the board starts the countdown.
                            if (session.bets_slots.size == 2) {
                                activateGame(inv, session)
                            }

                            e.isCancelled = true
                        }
                    }
                }
            }

            //Take the bet back
            val bet = session.bets[player]
            // Taking a bet back only works with a right click on the player's own bet slot, before
            // the game is active, and when the player has room for the chips.
            if (e.isRightClick && bet != null && ConfigData.PLACE_FOR_BET_SLOTS(GAME).any { it == slot && inv.getItem(it) != null }
                && chipUtil.isChip(bet)) {
                if (slot == session.bets_slots[player]!! && session.active == false
                    && inventoryUtil.checkIfPlayerHaveFreeSlot(player, bet)) {
                    inventoryUtil.resetBetMorePlacements(player, e, bet, GAME, slot)
                    session.bets.remove(player)
                    session.bets_slots.remove(player)
                    session.score.remove(player)
                    setHead(player, inv, slot, false)
                    // Withdrawing stops any countdown a second bet may have started, and the timer
                    // goes back to type 1.
                    removeActivationOfGame(session)
                    setTimer(inv, 1)
                    e.isCancelled
                }
            }

            //Click rock, paper, scissors
            if (e.isLeftClick && session.active == true && session.gamePart == 1 && session.players.contains(player)) {
                // Picks are accepted only in gamePart 1 from a seated player who has bet. A player
                // may click again until the round resolves, and the latest click replaces the
                // earlier one. In three-figure mode, slots 45 to 47 are accepted as well as 48 to
                // 50, and getCardNumber maps both triples to 1 to 3.
                if ((if (ConfigData.ROCKPAPERSCISSORS_3_FIGURES() == true) listOf(
                        45, 46, 47, 48, 49, 50) else listOf(
                        45, 46, 47, 48, 49, 50, 51, 52, 53)).contains(slot) && session.bets.containsKey(player)) {
                    session.clickedCards[player] = getCardNumber(slot)
                    musicService.HIT(player)
                    // The second pick ends the round early only while the picking timer is still
                    // running. The id check keeps a late click from starting checkWin after the
                    // timer has already handled the round.
                    if (session.clickedCards.size ==  2 && session.waitingGameId != -1) {
                        Bukkit.getScheduler().cancelTask(session.waitingGameId)
                        session.waitingGameId = -1
                        session.waitingGameTime = 0
                        checkWin(inv, session)
                    }
                }
            }

            e.isCancelled = true
        }
    }

    /**
     * Puts the player's head one row above slot (slot - 9). When setOrTake is false it puts the
     * configured empty head there, or nothing if the material is blank.
     */
    private fun setHead(player: Player, inv: Inventory, slot: Int, setOrTake: Boolean) {
        inv.setItem(slot-9, if (setOrTake) createItemUtil.headOfPlayerOnServer(player, "&a" + player.name, emptyList())
        else if (ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
            createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL(),
                " ",
                emptyList(),
                false,
                ConfigData.ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA()
            )
        } else null)
    }

    /**
     * Maps a figure slot to a card number: 1 rock, 2 paper, 3 scissors, 4 well, 5 fire, 6 tree,
     * matching cardNumberToItem. Any other slot falls back to 1.
     */
    private fun getCardNumber(click: Int): Int {
        return when (click) {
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
     * The countdown before play is a task that runs every 20 ticks (one second), starting at once.
     * After its fifth run, about 80 ticks or four seconds later, the game becomes active with
     * gamePart 1 and the task cancels itself.
     */
    private fun activateGame(inv: Inventory, session: Session) {
        session.activateGameTime = 0
        setTimer(inv, 2)
        // The task id is stored so that closeInventory and removeActivationOfGame can cancel the
        // countdown.
        session.activateGameId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance!!, Runnable {
            for (player in session.players) {
                musicService.TIMER_PRE_START(player)
            }
            session.activateGameTime++
            if (session.activateGameTime >= 5) {
                session.active = true
                setTimer(inv, 3)
                session.gamePart = 1
                Bukkit.getScheduler().cancelTask(session.activateGameId)
                session.activateGameId = -1
                // The picking timer only starts if both players are still seated when the
                // countdown ends.
                if (session.players.size == 2) {
                    waitingForClick(inv, session)
                }
                for (player in session.players) {
                    musicService.TIMER_START_RACES(player)
                }
            }
        }, 0, 20L)
    }

    /**
     * Cancels the countdown if it is running, and does nothing otherwise.
     */
    private fun removeActivationOfGame(session: Session) {
        if (session.activateGameId != -1) {
            Bukkit.getScheduler().cancelTask(session.activateGameId)
            session.activateGameId = -1
            session.activateGameTime = 0
        }
    }

    /**
     * Runs one picking round. The players are found by their bet slots 28 and 34, and if either is
     * missing nothing is scheduled. A one-second task counts up and resolves the round from
     * clickedCards on its ninth run, unless a second pick in clickInventory has already done so.
     */
    private fun waitingForClick(inv: Inventory, session: Session) {
        setTimer(inv, 3)
        session.waitingGameTime = 0
        //Players are identified by their bet slots
        val firstPlayer = session.bets_slots.filterValues { it == 28 }.keys.firstOrNull() ?: return
        val secondPlayer = session.bets_slots.filterValues { it == 34 }.keys.firstOrNull() ?: return
        session.waitingGameId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance!!, Runnable {
            session.waitingGameTime++
            if (session.waitingGameTime == 9) {
                Bukkit.getScheduler().cancelTask(session.waitingGameId)
                session.waitingGameId = -1
                session.waitingGameTime = 0
                // On timeout, both picks go to checkWin. If neither player picked, the scores stay
                // unchanged and the round repeats unless an end condition already holds. If only
                // one player picked, that player gets the majority: with 5 rounds, 5 / 2 + 1 = 3,
                // which meets the end condition in checkIfEndOrStartNewRound.
                if (session.clickedCards.containsKey(firstPlayer) && session.clickedCards.containsKey(secondPlayer)) {
                    checkWin(inv, session)
                } else if (!session.clickedCards.containsKey(firstPlayer) && !session.clickedCards.containsKey(secondPlayer)) {
                    checkIfEndOrStartNewRound(inv, session, firstPlayer, secondPlayer)
                } else {
                    if (!session.clickedCards.containsKey(firstPlayer)) {
                        session.score[secondPlayer] = ConfigData.ROCKPAPERSCISSORS_AMOUNT_ROUNDS() / 2 + 1
                        // getOrDefault writes the other player's score back, so both entries exist
                        // for the !! reads in checkIfEndOrStartNewRound.
                        session.score[firstPlayer] = session.score.getOrDefault(firstPlayer, 0)
                    }
                    if (!session.clickedCards.containsKey(secondPlayer)) {
                        session.score[firstPlayer] = ConfigData.ROCKPAPERSCISSORS_AMOUNT_ROUNDS() / 2 + 1
                        session.score[secondPlayer] = session.score.getOrDefault(secondPlayer, 0)
                    }
                    checkIfEndOrStartNewRound(inv, session, firstPlayer, secondPlayer)
                }
            }
            // Warning sounds play on runs 6 to 8; on run 9 the counter is reset to 0 before this
            // check.
            if (session.waitingGameTime > 5) {
                for (player in session.players) {
                    musicService.TIMER_PRE_START(player)
                }
            }
        }, 0, 20L)
    }

    /**
     * Setting gamePart to 2 blocks further picks. The reveal follows one second later, and only if
     * both players are still seated.
     */
    private fun checkWin(inv: Inventory, session: Session) {
        session.gamePart = 2
        setTimer(inv, 5)
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
            if (session.players.size == 2) {
                setPickedCards(inv, session)
            }
        }, 20L)
    }

    /**
     * Reveals both picks, the first player's at 21 and the second's at 23, then decides the round
     * two seconds later if both players and both picks are still present. Callers reach this only
     * after both players picked, which the !! reads rely on.
     */
    private fun setPickedCards(inv: Inventory, session: Session) {
        val firstPlayer = session.bets_slots.filterValues { it == 28 }.keys.firstOrNull()
        val secondPlayer = session.bets_slots.filterValues { it == 34 }.keys.firstOrNull()
        for (player in session.players) {
            musicService.STEP(player)
        }
        //Flip cards
        inv.setItem(21, cardNumberToItem(false, session.clickedCards[firstPlayer]!!))
        inv.setItem(23, cardNumberToItem(false, session.clickedCards[secondPlayer]!!))
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
            if (session.players.size == 2) {
                if (session.clickedCards.containsKey(firstPlayer) && session.clickedCards.containsKey(secondPlayer)) {
                    checkWhoWin(inv, session, firstPlayer!!, secondPlayer!!,
                        session.clickedCards[firstPlayer]!!, session.clickedCards[secondPlayer]!!)
                }
            }
        }, 40L)
    }

    /**
     * Builds the item for a card number. With tnt set, only the material switches to TNT; the
     * card's title, lore and model data stay. Numbers outside 1 to 6 give null, and the !! throws.
     */
    private fun cardNumberToItem(tnt: Boolean, number: Int): ItemStack {
        return when (number) {
            1 -> createItemUtil.create( //rock
                if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_ROCK_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_ROCK_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_ROCK_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_ROCK_MODEL_DATA()
            )
            2 -> createItemUtil.create( //paper
                if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_PAPER_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_PAPER_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_PAPER_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_PAPER_MODEL_DATA()
            )
            3 -> createItemUtil.create( //scissors
                if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_SCISSORS_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_SCISSORS_MODEL_DATA()
            )
            4 -> createItemUtil.create( //well
                if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_WELL_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_WELL_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_WELL_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_WELL_MODEL_DATA()
            )
            5 -> createItemUtil.create( //fire
                if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_FIRE_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_FIRE_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_FIRE_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_FIRE_MODEL_DATA()
            )
            6 -> createItemUtil.create( //tree
                if (tnt) ConfigData.ROCKPAPERSCISSORS_TNT_MATERIAL() else ConfigData.ROCKPAPERSCISSORS_TREE_MATERIAL(),
                ConfigData.ROCKPAPERSCISSORS_TREE_TITLE(),
                ConfigData.ROCKPAPERSCISSORS_TREE_LORE(),
                false,
                ConfigData.ROCKPAPERSCISSORS_TREE_MODEL_DATA()
            )
            else -> null
        }!!
    }

    /**
     * Decides the round for number1 (first player) against number2. The list has 15 pairs, one for
     * each unordered pair of distinct cards among six, so any two different cards have exactly one
     * winner: the first player if the pair is listed, otherwise the second. Among 1 to 3 this is
     * the classic game. For example, 4 against 5 is listed, so well beats fire, while 5 against 4
     * falls to the else branch.
     */
    private fun checkWhoWin(inv: Inventory, session: Session, firstPlayer: Player, secondPlayer: Player,
                            number1: Int, number2: Int) {
        //WIN
        if  (
            (number1 == 1 && number2 == 3) ||
            (number1 == 1 && number2 == 5) ||
            (number1 == 2 && number2 == 1) ||
            (number1 == 2 && number2 == 4) ||
            (number1 == 3 && number2 == 2) ||
            (number1 == 3 && number2 == 6) ||
            (number1 == 4 && number2 == 1) ||
            (number1 == 4 && number2 == 3) ||
            (number1 == 4 && number2 == 5) ||
            (number1 == 5 && number2 == 2) ||
            (number1 == 5 && number2 == 3) ||
            (number1 == 5 && number2 == 6) ||
            (number1 == 6 && number2 == 1) ||
            (number1 == 6 && number2 == 2) ||
            (number1 == 6 && number2 == 4)
        ) {
            setWinToPlayer(inv, session, firstPlayer, secondPlayer, number1, number2, true)
        }
        // Same number
        else if (number1 == number2) {
            // A draw changes no score and goes straight to the end check, which normally replays
            // the round.
            for (player in session.players) {
                musicService.ROCK_PAPER_SCISSORS_ROUND_DRAW(player)
            }
            inv.setItem(22, createItemUtil.create(
                ConfigData.ROCKPAPERSCISSORS_DRAW_MATERIAL(),
                " ",
                emptyList(),
                false,
                ConfigData.ROCKPAPERSCISSORS_DRAW_MODEL_DATA()
            ))
            setTimer(inv, 6)
            checkIfEndOrStartNewRound(inv, session, firstPlayer, secondPlayer)
        } else {
            setWinToPlayer(inv, session, firstPlayer, secondPlayer, number1, number2, false)
        }
    }

    /**
     * Shows the loser's card as TNT and the winner's card normally, each on its own side. It then
     * adds one to the winner's score and puts the winner and loser names into the timer lore.
     */
    private fun setWinToPlayer(
        inv: Inventory,
        session: Session,
        firstPlayer: Player,
        secondPlayer: Player,
        number1: Int,
        number2: Int,
        first: Boolean // TRUE - first player win
    ) {
        inv.setItem(if (first) 23 else 21, cardNumberToItem(true, if (first) number2 else number1))
        inv.setItem(if (first) 21 else 23, cardNumberToItem(false, if (first) number1 else number2))
        inv.setItem(22, createItemUtil.create(
            ConfigData.ROCKPAPERSCISSORS_HIT_MATERIAL(),
            " ",
            emptyList(),
            false,
            ConfigData.ROCKPAPERSCISSORS_HIT_MODEL_DATA()
        ))
        // The round sounds play only while rounds remain. The sum is read before the increment
        // below, so with 5 rounds and scores of 2 and 2 the sounds still play. Both score entries
        // must exist for the !! reads.
        if (session.score[firstPlayer]!! + session.score[secondPlayer]!! < ConfigData.ROCKPAPERSCISSORS_AMOUNT_ROUNDS()) {
            musicService.LITTLE_VICTORY(if (first) firstPlayer else secondPlayer)
            musicService.LOST(if (first) secondPlayer else firstPlayer)
        }
        if (first) {
            session.score[firstPlayer] = (if (!session.score.containsKey(firstPlayer)) 1 else session.score[firstPlayer]!! + 1)
        } else {
            session.score[secondPlayer] = (if (!session.score.containsKey(secondPlayer)) 1 else session.score[secondPlayer]!! + 1)
        }
        // Slot 40 is written directly instead of through setTimer because the type 7 lore needs
        // %winner% and %loser% replaced.
        inv.setItem(40, createItemUtil.create(
            ConfigData.ROCKPAPERSCISSORS_TIMER_MATERIAL(),
            ConfigData.ROCKPAPERSCISSORS_TIMER_TITLE(),
            ConfigData.ROCKPAPERSCISSORS_TIMER_LORE(7).map {loreText ->
                loreText
                    .replace("%winner%", if (first) firstPlayer.name else secondPlayer.name)
                    .replace("%loser%", if (first) secondPlayer.name else firstPlayer.name)
            },
            false,
            ConfigData.ROCKPAPERSCISSORS_TIMER_MODEL_DATA()
        ))
        checkIfEndOrStartNewRound(inv, session, firstPlayer, secondPlayer)
    }

    /**
     * Ends the game or schedules the next round, and both players must have a score entry. The
     * game ends when the scores add up to amountRounds, or when either player's amountRounds minus
     * their own score falls below half of amountRounds rounded up; the second player's check
     * counts only with two players seated. With 5 rounds the bound is ceil(2.5) = 3, so reaching 3
     * wins (5 - 3 = 2 < 3), while 2 to 2 continues.
     */
    private fun checkIfEndOrStartNewRound(inv: Inventory, session: Session, firstPlayer: Player, secondPlayer: Player) {
        val firstScore = session.score[firstPlayer]!!
        val secondScore = session.score[secondPlayer]!!
        val amountRounds = ConfigData.ROCKPAPERSCISSORS_AMOUNT_ROUNDS()
        totalScorePlayer(session, inv)
        //No end
        if  (!(firstScore + secondScore >= amountRounds ||
                    (amountRounds - firstScore < ceil(amountRounds/2.0)) ||
                    (amountRounds - secondScore < ceil(amountRounds/2.0) && session.players.size == 2))) {
            // The next round starts after two seconds: picks reopen, the card row is cleared and a
            // new picking timer begins. clickedCards is cleared after the timer is scheduled,
            // which works because the new sync task cannot run before this runnable returns.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
                session.gamePart = 1
                for (slot in listOf(21, 22, 23)) {
                    inv.setItem(slot, null)
                }
                waitingForClick(inv, session)
                session.clickedCards.clear()
            }, 40L)
        //Final
        } else {
            // Payout runs after three seconds, using the scores captured above. If either bet has
            // gone, a leaver was already handled by closeInventory and nothing is paid here.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
                if (!session.bets.containsKey(firstPlayer) || !session.bets.containsKey(secondPlayer)) return@Runnable
                // A tie picks secondPlayer as winner, but the tie branch then refunds both stakes
                // and the two payout branches below are skipped.
                val winner: Player = if (firstScore > secondScore) firstPlayer else secondPlayer
                val loser: Player? = session.getAnotherPlayer(winner)
                if (firstScore == secondScore) {
                    for (player in listOf(firstPlayer, secondPlayer)) {
                        inventoryUtil.getItemToInventory(player, session.bets[player]!!)
                    }
                }
                // The winner is paid from their own bet and every bet in the session, and the
                // loser's stake then goes through victoryUtil.lose.
                if (firstScore != secondScore && session.bets.containsKey(winner)) {
                    victoryUtil.victoryChips(winner, session.bets[winner]!!, session.bets.values.toList(), true, false)
                }
                if (firstScore != secondScore && loser != null) {
                    victoryUtil.lose(loser, session.bets[loser]!!)
                }
                // Resets for a new pair of bets. The players stay seated, so they can bet again
                // without reopening the menu.
                session.gamePart = 1
                session.active = false
                session.bets_slots.clear()
                session.bets.clear()
                session.score.clear()
                session.clickedCards.clear()
                refreshInventory(session, inv)
            }, 60L)
        }
    }

    /**
     * Fills the score displays at 39 (for bet slot 28) and 41 (for bet slot 34). Scores and names
     * are read only once two bets exist; before that both sides show 0 and a blank name. Each
     * score indexes the configured material list, as in getNumberScore.
     */
    private fun totalScorePlayer(session: Session?, inv: Inventory) {
        val firstScore = if (session != null && session.bets.size >= 2) session.score[session.bets_slots.filterValues { it == 28 }.keys.firstOrNull()]!! else 0
        val secondScore = if (session != null && session.bets.size >= 2) session.score[session.bets_slots.filterValues { it == 34 }.keys.firstOrNull()]!! else 0
        val firstName = if (session != null && session.bets.size >= 2) session.bets_slots.filterValues { it == 28 }.keys.firstOrNull()?.name!! else " "
        val secondName = if (session != null && session.bets.size >= 2) session.bets_slots.filterValues { it == 34 }.keys.firstOrNull()?.name!! else " "
        inv.setItem(39, createItemUtil.create(
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_MATERIALS()[firstScore],
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_TITLE()
                .replace("%player%", firstName)
                .replace("%score%", firstScore.toString()),
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_LORE(),
            false,
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_MODEL_DATA()
        ))
        inv.setItem(41, createItemUtil.create(
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_MATERIALS()[secondScore],
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_TITLE()
                .replace("%player%", secondName)
                .replace("%score%", secondScore.toString()),
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_LORE(),
            false,
            ConfigData.ROCKPAPERSCISSORS_SCORE_NUMBER_MODEL_DATA()
        ))
    }
}
