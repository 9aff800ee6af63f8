/*
 * Runs a two-player tic-tac-toe casino table in a 45-slot chest menu, where each player stakes a
 * chip and the winner takes both stakes. openInventory puts a player into a free session and
 * builds that session's shared menu once. Click events then move the session from placing bets,
 * through a three-beep countdown, to alternating moves on a nine-cell board. Each timed step is a
 * Bukkit scheduler task whose id is stored on the session, so closing the menu, ending the game or
 * calling reload can cancel it. gamePart holds the phase: 0 idle, 1 accepting a move, 2 board
 * briefly locked, 3 game decided with payout pending; clearData returns a session to idle.
 */
package org.dorrenor.vegas.gamemodes

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.gamemodes.utils.SessionTicTacToe
import org.dorrenor.vegas.gamemodes.utils.SessionTicTacToe.Session
import org.dorrenor.vegas.gamemodes.utils.SessionTicTacToe.Session.ESTATUS
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

/**
 * Each instance owns its own session registry and registers its handlers on construction, so the
 * handlers are live as soon as it exists.
 */
class TicTacToe : Listener, IGameMode {

    /// utils
    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val victoryUtil = VictoryUtil()

    /**
     * Class simple name, used as the key for the per-game config lookups and for the menu title
     * that events are matched against.
     */
    private var GAME = javaClass.simpleName
    /**
     * Registry of all sessions; reload replaces it with a new one.
     */
    private var SESSIONS = SessionTicTacToe()

    // Winning lines of the board: rows, columns and diagonals
    val h_1 = listOf(12, 13, 14)
    /**
     * Slots count across a 9-column chest, so each board row starts 9 slots after the previous:
     * 12-14, 21-23, 30-32.
     */
    val h_2 = listOf(21, 22, 23)
    val h_3 = listOf(30, 31, 32)
    val v_1 = listOf(12, 21, 30)
    val v_2 = listOf(13, 22, 31)
    val v_3 = listOf(14, 23, 32)
    val d_1 = listOf(12, 22, 32)
    val d_2 = listOf(14, 22, 30)

    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    /// FUNCTIONS
    override fun openInventory(player: Player) {

        // The session's inventory is created only on first use and then reused, so every player in
        // a session shares one menu.
        val freeSession = SESSIONS.getFreeSession()
        var inventory = freeSession.inventory

        if (inventory == null) {
            // 45 slots is five rows of nine; the configured title is also how the click and close
            // handlers recognise this menu.
            inventory = Bukkit.createInventory(
                null,
                45,
                colorUtil.colorText(ConfigData.GAME_TITLE(GAME))
            )

            // Each config entry is read as [slot, material, model data]; the casts throw if the
            // config holds other types.
            for (createSlots in ConfigData.TICTACTOE_EMPTY_SLOTS()) {
                inventory.setItem(
                    createSlots[0] as Int, createItemUtil.create(
                        createSlots[1] as String, " ", listOf(), false, createSlots[2] as Int, true
                    )
                )
            }

            // The board, head and bet slots are drawn over the filler, so this call must come
            // after the filler loop.
            refreshInventory(inventory)

            freeSession.inventory = inventory
        }

        freeSession.addPlayer(player)
        player.openInventory(inventory)
    }

    /**
     * Redraws only the changing parts: empty bet places, the head slots 10 and 16, slots 28 and
     * 34, and the nine board cells in a checker pattern with corners and centre black and edges
     * white. Called when a menu is built and on every reset, so a finished board goes back to
     * blank.
     */
    private fun refreshInventory(inv: Inventory) {
        for (slot in ConfigData.PLACE_FOR_BET_SLOTS(GAME)) {
            inv.setItem(
                slot, customItems.PLACE_FOR_BET(GAME)
            )
        }

        for (slot in listOf(10, 16)) {
            // An empty material setting means no placeholder head, and the slot is cleared
            // instead; setHead and closeInventory follow the same rule.
            if (ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                inv.setItem(
                    slot, createItemUtil.create(
                        ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL(),
                        " ",
                        listOf(),
                        false,
                        ConfigData.TICTACTOE_EMPTY_HEAD_MODEL_DATA(),
                        true
                    )
                )
            } else {
                inv.setItem(slot, null)
            }
        }

        for (slot in listOf(28, 34)) {
            inv.setItem(
                slot, null
            )
        }

        for (slot in listOf(12, 14, 22, 30, 32)) {
            inv.setItem(
                slot, createItemUtil.create(
                    ConfigData.TICTACTOE_BLACK_CELL_MATERIAL(),
                    " ",
                    listOf(),
                    false,
                    ConfigData.TICTACTOE_BLACK_CELL_MODEL_DATA(),
                    true
                )
            )
        }

        for (slot in listOf(13, 21, 23, 31)) {
            inv.setItem(
                slot, createItemUtil.create(
                    ConfigData.TICTACTOE_WHITE_CELL_MATERIAL(),
                    " ",
                    listOf(),
                    false,
                    ConfigData.TICTACTOE_WHITE_CELL_MODEL_DATA(),
                    true
                )
            )
        }
    }

    /// EVENTS

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        // Returns early for inventories that are not this game's menu.
        if (!inventoryUtil.checkIfClickInventory(
                e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 5
            )
        ) return;

        /// PREPARE DATA

        val player = e.whoClicked as Player
        val inventory = e.view.topInventory
        val cursor = e.cursor
        val rawSlot = e.rawSlot
        val session = SESSIONS.getSession(inventory)

        /// ACTION
        if (cursor == null) return

        // A result of -1.0 means the cursor item is not a chip, which the bet branch rejects.
        var chipPrice: Double = chipUtil.getChipPrice(cursor)

        // Bet placement: a left click with a chip onto a bet place still showing the placeholder,
        // before the game is active, by a seated player who has not bet yet.
        if (e.isLeftClick && ConfigData.PLACE_FOR_BET_SLOTS(GAME).contains(rawSlot) && inventory.getItem(
                rawSlot
            ) != null && inventory.getItem(rawSlot) == customItems.PLACE_FOR_BET(GAME) && chipPrice != -1.0 && session != null && !session.active && session.players.contains(
                player
            ) && !session.bets.contains(
                player
            )
        ) {
            // A chip below the configured minimum is refused with a message and nothing is
            // recorded.
            if (ConfigData.MIN_CHIP_VALUE_TO_START(GAME) > chipPrice) {
                player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                e.isCancelled = true
                return
            }
            // With one bet in and two players seated, the stored bet is the opponent's, and the
            // new chip must match its price so both stakes are equal.
            if (session.bets.keys.size == 1 && session.players.size == 2) {
                val s_bet = session.bets[session.getAnotherPlayer(player)]!!
                if (!chipUtil.checkIfEqualsPrice(cursor, s_bet)) {
                    e.isCancelled = true
                    return
                }
            }
            // The cursor is cloned so that later changes to the cursor stack do not alter the
            // recorded stake.
            session.bets[player] = cursor.clone()
            session.bets_slots[player] = rawSlot
            // The player's head goes one row above the bet slot (slot - 9).
            setHead(player, inventory, rawSlot, true)
            // Set for player another place
            inventoryUtil.setNewBetMorePlacements(player, inventory, cursor, rawSlot)

            if (session.bets.size == 2) {
                // The countdown starts only once both bets are in and every configured bet slot
                // holds an item whose material is not the placeholder material; an empty slot also
                // blocks the start.
                if (ConfigData.PLACE_FOR_BET_SLOTS(GAME).all { slot ->
                        inventory.getItem(slot) != null && inventory.getItem(slot)!!.type.toString() != ConfigData.PLACE_FOR_BET_MATERIAL(
                            GAME
                        )
                    }) {
                    activateGame(session)
                }
            }
            e.isCancelled = true
            return
        }

        // This is null when there is no session or no bet, so the session!! in the next condition
        // cannot fail.
        var playerBet = session?.bets?.get(player)

        // Bet withdrawal: a right click on the player's own bet slot before the game starts,
        // allowed only if the chip fits back into their inventory.
        if (e.isRightClick && playerBet != null && ConfigData.PLACE_FOR_BET_SLOTS(GAME).contains(
                rawSlot
            ) && chipUtil.isChip(playerBet) && rawSlot == session!!.bets_slots[player]!! && !session.active && inventoryUtil.checkIfPlayerHaveFreeSlot(
                player, playerBet
            )
        ) {
            inventoryUtil.resetBetMorePlacements(player, e, playerBet, GAME, rawSlot)
            session.bets.remove(player)
            session.bets_slots.remove(player)
            setHead(player, inventory, rawSlot, false)
            // Withdrawing during the countdown stops it, so a game never starts with one stake.
            removeActivationOfGame(session)
            e.isCancelled = true
            return
        }

        // Move: a left click on an empty board cell by the player whose side is next, while the
        // session accepts moves (gamePart 1).
        if (e.isLeftClick && session != null && session.active && session.gamePart == 1 && session.players.contains(
                player
            ) && session.bets.contains(player) && listOf(
                12, 13, 14, 21, 22, 23, 30, 31, 32
            ).contains(rawSlot) && session.playerTeams[session.whoNext()] == player && !session.checkIfClickSame(
                rawSlot
            )
        ) {
            // whoNext() returns "CROSS" or "ZERO", and the check above only lets the player mapped
            // to that side through.
            val playerClick = session.whoNext()

            for (player in session.players) {
                musicService.HIT(player)
            }
            inventory.setItem(
                rawSlot,
                if (playerClick == "CROSS") createItemUtil.create(
                    ConfigData.TICTACTOE_CROSS_MATERIAL(),
                    " ",
                    listOf(),
                    false,
                    ConfigData.TICTACTOE_CROSS_MODEL_DATA(),
                    true
                )
                else createItemUtil.create(
                    ConfigData.TICTACTOE_ZERO_MATERIAL(),
                    " ",
                    listOf(),
                    false,
                    ConfigData.TICTACTOE_ZERO_MODEL_DATA(),
                    true
                )
            )
            if (playerClick == "CROSS") session.totalCross += 1
            else session.totalZero += 1

            session.addClickPos(playerClick, rawSlot)
            // gamePart 2 rejects further moves until waitingForClick sets it back to 1 half a
            // second later.
            session.gamePart = 2

            // The clicking player is passed here; the loop variable above only shadows it inside
            // the loop.
            waitingForClick(session, player)

            // The mover's turn timer stops here; checkWin starts the opponent's timer if the game
            // goes on.
            if (session.timeForStepId != -1) {
                Bukkit.getScheduler().cancelTask(session.timeForStepId)
                session.timeForStepId = -1
                session.timeForStep = 0
            }
        }

        // Every other click inside this menu is cancelled, so items move only through the branches
        // above.
        e.isCancelled = true
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {

        // A close event has no slot, so 0 is passed to reuse the title check.
        val rawSlot = 0

        if (!inventoryUtil.checkIfClickInventory(
                e.view, ConfigData.GAME_TITLE(GAME), rawSlot, 5
            )
        ) return;

        val player = e.player as Player
        val inventory = e.view.topInventory
        val session = SESSIONS.getSession(inventory)

        if (session == null) return
        // The pending move check is cancelled, so checkWin does not run for a session this player
        // has just left.
        if (session.waitingGameId != -1) {
            Bukkit.getScheduler().cancelTask(session.waitingGameId)
            session.waitingGameId = -1
        }

        // A running start countdown is stopped, since one player is leaving before the game
        // begins.
        if (session.activateGameId != -1) {
            Bukkit.getScheduler().cancelTask(session.activateGameId)
            session.activateGameId = -1
            session.activateGameTime = 0
        }

        // Game not started: the leaver's bet place and head slot are restored, and the stake is
        // given back unless gamePart is 2.
        if (!session.active) {
            if (session.bets.containsKey(player)) {
                val slot = session.bets_slots[player]!!
                // Restore the bet slot
                inventory.setItem(slot, customItems.PLACE_FOR_BET(GAME))

                if (ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL().isNotEmpty())
                    inventory.setItem(
                        session.bets_slots[player]!! - 9, createItemUtil.create(
                            ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL(),
                            " ",
                            listOf(),
                            false,
                            ConfigData.TICTACTOE_EMPTY_HEAD_MODEL_DATA(),
                            true
                        )
                    )
                else
                    inventory.setItem(
                        session.bets_slots[player]!! - 9, null
                    )

                if (session.gamePart != 2) {
                    val playerBet = session.bets[player]!!
                    inventoryUtil.getItemToInventory(player, playerBet)
                }

                // Any clicks already recorded are cleared together with the leaver's bet.
                session.clicksCross.clear()
                session.clicksZero.clear()
                session.bets.remove(player)
                session.bets_slots.remove(player)
            }
            // With two players seated only this player leaves and the session reopens for another;
            // otherwise the whole session is removed from the registry.
            if (session.players.size == 2) {
                session.players.remove(player)
                session.gamePart = 0
                session.active = false
                session.status = ESTATUS.UNLOCKED
                session.playerTeams.clear()
            } else {
                SESSIONS.removeSession(session)
            }
        } else if (session.gamePart == 3) {
            // The game is decided and its payout scheduled: the player only leaves
            session.removePlayer(player)
        } else {
            // Player left a running game: the other player gets the bets
            if (session.bets_slots[player] != null) {
                // A TNT item replaces the leaver's head one row above their bet slot.
                inventory.setItem(
                    session.bets_slots[player]!! - 9,
                    createItemUtil.create(
                        ConfigData.TICTACTOE_TNT_MATERIAL(),
                        " ",
                        listOf(),
                        false,
                        ConfigData.TICTACTOE_TNT_MODEL_DATA(),
                        true
                    )
                )
            }
            session.playerTeams.clear()
            session.clicksCross.clear()
            session.clicksZero.clear()
            session.bets_slots.remove(player)
            // The stake and the opponent are read before bets.clear below, which would drop the
            // stake.
            val lostBet = session.bets[player]
            val winPlayer = session.getAnotherPlayer(player)
            session.removePlayer(player)


            // The remaining player receives their own stake and the leaver's straight into their
            // inventory.
            if (winPlayer != null && lostBet != null) {
                // Give winPlayer his chips
                val winBet = session.bets[winPlayer]!!
                inventoryUtil.getItemToInventory(winPlayer, winBet)
                // Give winPlayer lostChips
                inventoryUtil.getItemToInventory(winPlayer, lostBet)
            }
            session.bets.clear()

            // The victory sound plays for the closing player.
            musicService.VICTORY(player)

            if (session.timeForStepId != -1) {
                Bukkit.getScheduler().cancelTask(session.timeForStepId)
                session.timeForStepId = -1
                session.timeForStep = 0
            }

            // After 40 ticks (two seconds) the session is reset and redrawn; it keeps the player
            // who stayed.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                session.gamePart = 0
                session.active = false
                session.status = ESTATUS.UNLOCKED
                session.bets.clear()
                session.bets_slots.clear()
                session.playerTeams.clear()
                session.clicksZero.clear()
                session.clicksCross.clear()
                refreshInventory(inventory)
            }, 40L)
        }
    }

    /**
     * Starts the pre-game countdown: a repeating task runs at once and then every 20 ticks,
     * beeping each time. Runs at ticks 0, 20 and 40 bring activateGameTime to 1, 2 and 3, so about
     * two seconds after the second bet the game turns active, sides are drawn and CROSS's turn
     * timer starts.
     */
    private fun activateGame(session: Session) {
        session.activateGameTime = 0
        session.activateGameId = Bukkit.getScheduler().scheduleSyncRepeatingTask(
            Vegas.instance, {
                for (player in session.players) {
                    musicService.TIMER_PRE_START(
                        player
                    )
                }
                session.activateGameTime += 1
                // The task cancels itself here, and its id is reset so the close handler and
                // removeActivationOfGame skip it.
                if (session.activateGameTime >= 3) {
                    session.active = true
                    session.gamePart = 1
                    Bukkit.getScheduler().cancelTask(session.activateGameId)
                    session.activateGameId = -1
                    // Setting random placement for players
                    setSideForPlayer(session)
                    // Start time of game
                    setTimeForStep(session, session.playerTeams["CROSS"]!!)
                }
            }, 0L, 20L
        )
    }

    /**
     * Assigns sides at random: the player at the random index plays ZERO and the other CROSS, who
     * gets the first turn timer. Both lookups need two seated players, or the !! fails.
     */
    private fun setSideForPlayer(session: Session) {
        val randomizePlayer = session.players[numberUtil.random(0, 2)]

        session.playerTeams["ZERO"] = randomizePlayer
        session.playerTeams["CROSS"] = session.getAnotherPlayer(randomizePlayer)!!

        // Each bet slot now shows that player's symbol in place of the stake item.
        if (session.inventory != null) session.inventory!!.setItem(
            session.bets_slots[randomizePlayer]!!,
            createItemUtil.create(
                ConfigData.TICTACTOE_ZERO_MATERIAL(),
                " ",
                listOf(),
                false,
                ConfigData.TICTACTOE_ZERO_MODEL_DATA(),
                true
            )
        )
        if (session.inventory != null) session.inventory!!.setItem(
            session.bets_slots[session.getAnotherPlayer(randomizePlayer)!!]!!,
            createItemUtil.create(
                ConfigData.TICTACTOE_CROSS_MATERIAL(),
                " ",
                listOf(),
                false,
                ConfigData.TICTACTOE_CROSS_MODEL_DATA(),
                true
            )
        )
    }

    /**
     * Stops a pending countdown and resets its counter; does nothing when none is running.
     */
    private fun removeActivationOfGame(session: Session) {
        if (session.activateGameId != -1) {
            Bukkit.getScheduler().cancelTask(session.activateGameId)
            session.activateGameId = -1
            session.activateGameTime = 0
        }
    }

    /**
     * Puts the player's head with their name in green one row above the bet slot when setOrTake is
     * true; otherwise puts the empty-head item there, or clears the slot when none is configured.
     */
    private fun setHead(player: Player, inv: Inventory, slot: Int, setOrTake: Boolean) {
        inv.setItem(
            slot - 9, if (setOrTake) createItemUtil.headOfPlayerOnServer(
                player, "&a${player.name}", listOf()
            ) else if (ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL().isNotEmpty()) createItemUtil.create(
                ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL(),
                " ",
                listOf(),
                false,
                ConfigData.TICTACTOE_EMPTY_HEAD_MODEL_DATA(),
                true
            ) else null
        )
    }

    /**
     * After 10 ticks (half a second) moves are accepted again and the finished move is checked.
     * The task id is kept so a close in between can cancel it.
     */
    private fun waitingForClick(session: Session, player: Player) {
        session.waitingGameId = Bukkit.getScheduler().scheduleSyncDelayedTask(
            Vegas.instance, {
                session.gamePart = 1
                checkWin(session, player)
            }, 10L
        )
    }

    /**
     * Turn timer for the given player: starts at 8 and a repeating task runs at once, then every
     * 20 ticks. Example: the values run 7 at tick 0 down to 0 at tick 140, so a turn lasts about
     * seven seconds, with warning beeps at 2, 1 and 0.
     */
    private fun setTimeForStep(session: Session, player: Player) {
        session.timeForStep = 8
        session.timeForStepId = Bukkit.getScheduler().scheduleSyncRepeatingTask(
            Vegas.instance, {
                session.timeForStep -= 1

                if (session.timeForStep < 3) {
                    for (player in session.players) {
                        musicService.TIMER_PRE_START(player)
                    }
                }

                if (session.timeForStep == 0 && session.timeForStepId != -1) {

                    var winPlayer: Player
                    var losePlayer: Player? = null

                    // The player out of time loses and the opponent wins; with no opponent found,
                    // the same player is paid as winner and nobody loses.
                    if (session.getAnotherPlayer(player) != null) {
                        winPlayer = session.getAnotherPlayer(player)!!
                        losePlayer = player
                    } else {
                        winPlayer = player
                    }

                    // Money to winner

                    val winBet = session.bets[winPlayer]!!

                    // The winner is paid with the list of every stake on the table.
                    victoryUtil.victoryChips(
                        winPlayer, winBet, session.bets.values.toList(), false, false
                    )

                    // Bet of the player who ran out of time
                    if (losePlayer != null) {
                        val loseBet = session.bets[losePlayer]!!
                        victoryUtil.lose(losePlayer, loseBet)
                    }

                    // clearData also cancels this repeating task, which stops the countdown.
                    clearData(session)
                }

            }, 0L, 20L
        )
    }

    /**
     * Judges the move just made: win, draw, or pass the turn.
     */
    private fun checkWin(session: Session, player: Player) {
        // After a move whoNext() already names the other side, so the side that just moved is the
        // opposite one; that side is the only one that can have completed a line.
        val winAcc = if (session.whoNext() == "ZERO") "CROSS" else "ZERO"
        val clicks = if (winAcc == "ZERO") session.clicksZero else session.clicksCross
        val winClicks = checkerIntArray(clicks)

        // No line yet and fewer than five marks: the opponent's turn timer starts.
        if (winClicks == null && clicks.size < 5) {
            setTimeForStep(session, session.getAnotherPlayer(player)!!)
            return
        }

        // Since CROSS opens, a side with five marks and no line has filled the ninth cell, so the
        // game is a draw.
        if (winClicks == null) {
            // gamePart 2 blocks moves while the board shows the draw.
            session.gamePart = 2

            for (slot in listOf(
                12, 14, 22, 30, 32, 13, 21, 23, 31
            )) {
                session.inventory?.setItem(
                    slot, createItemUtil.create(
                        ConfigData.TICTACTOE_TNT_MATERIAL(),
                        " ",
                        listOf(),
                        false,
                        ConfigData.TICTACTOE_TNT_MODEL_DATA(),
                        true
                    )
                )
            }

            for (player in session.players) {
                musicService.EXPLODE(player)
                // On a draw each player gets their own stake back, and the bets are then cleared.
                inventoryUtil.getItemToInventory(player, session.bets[player]!!)
            }
            session.bets.clear()

            // The board is reset 30 ticks (1.5 seconds) later.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                clearData(session)
            }, 30L)

            return
        }

        if (winClicks != null) {
            // The three winning cells are redrawn with the final symbol of the winning side.
            for (slot in winClicks) {
                session.inventory?.setItem(
                    slot, if (winAcc == "CROSS") createItemUtil.create(
                        ConfigData.TICTACTOE_FINAL_CROSS_MATERIAL(),
                        " ",
                        listOf(),
                        false,
                        ConfigData.TICTACTOE_FINAL_CROSS_MODEL_DATA(),
                        true
                    )
                    else createItemUtil.create(
                        ConfigData.TICTACTOE_FINAL_ZERO_MATERIAL(),
                        " ",
                        listOf(),
                        false,
                        ConfigData.TICTACTOE_FINAL_ZERO_MODEL_DATA(),
                        true
                    )
                )
            }

            for (player in session.players) {
                musicService.STEP(player)
            }

            // gamePart 3 makes a close in this window only remove the player, since the payout is
            // already scheduled.
            session.gamePart = 3

            if (session != null) {
                // Payout runs after 30 ticks; the winner and loser are looked up again then, and
                // each is skipped if their entry is gone.
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                    val winPlayerT = session.playerTeams[winAcc]
                    val losePlayerT = session.playerTeams[if (winAcc == "CROSS") "ZERO" else "CROSS"]

                    if (winPlayerT != null && session.bets[winPlayerT] != null) {
                        val winPlayerBet = session.bets[winPlayerT]!!
                        victoryUtil.victoryChips(
                            winPlayerT, winPlayerBet, session.bets.values.toList(), true, false
                        )
                    }

                    if (losePlayerT != null && session.bets[losePlayerT] != null) {
                        val losePlayerBet = session.bets[losePlayerT]!!
                        victoryUtil.lose(losePlayerT, losePlayerBet)
                    }

                    clearData(session)
                }, 30L)
            }
        }
    }

    /**
     * Returns the first of the eight lines whose three cells are all in the given clicks, checking
     * rows, then columns, then diagonals, or null. Example: clicks [12, 22, 32, 13] match no row
     * or column (h_1 lacks 14, v_2 lacks 31) and return d_1.
     */
    private fun checkerIntArray(clickList: List<Int>): List<Int>? {
        if (this.h_1.count { it in clickList } == 3) {
            return this.h_1
        }
        if (this.h_2.count { it in clickList } == 3) {
            return this.h_2
        }
        if (this.h_3.count { it in clickList } == 3) {
            return this.h_3
        }
        if (this.v_1.count { it in clickList } == 3) {
            return this.v_1
        }
        if (this.v_2.count { it in clickList } == 3) {
            return this.v_2
        }
        if (this.v_3.count { it in clickList } == 3) {
            return this.v_3
        }
        if (this.d_1.count { it in clickList } == 3) {
            return this.d_1
        }
        if (this.d_2.count { it in clickList } == 3) {
            return this.d_2
        }
        return null
    }

    /**
     * Resets a session for a new game: it stops the turn timer, drops bets, sides and marks,
     * unlocks the session and redraws the menu. Players stay seated.
     */
    private fun clearData(session: Session) {
        if (session.timeForStepId != -1) {
            Bukkit.getScheduler().cancelTask(session.timeForStepId)
            session.timeForStepId = -1
            session.timeForStep = 0
        }
        session.gamePart = 0
        session.active = false
        session.bets.clear()
        session.bets_slots.clear()
        session.playerTeams.clear()
        session.clicksCross.clear()
        session.clicksZero.clear()
        session.totalZero = 0
        session.totalCross = 0
        session.status = ESTATUS.UNLOCKED
        // Needs the session inventory, which openInventory sets before adding any player.
        refreshInventory(session.inventory!!)
    }

    /**
     * Cancels every scheduled task of each session, then starts over with an empty registry.
     */
    fun reload() {
        for (session in SESSIONS.sessions) {
            for (id in listOf(session.activateGameId, session.waitingGameId, session.timeForStepId)) {
                if (id != -1) Bukkit.getScheduler().cancelTask(id)
            }
        }
        SESSIONS = SessionTicTacToe()
    }
}
