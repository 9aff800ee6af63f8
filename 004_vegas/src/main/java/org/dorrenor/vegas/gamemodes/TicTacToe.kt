/*
 * Runs a two-player tic-tac-toe round with chip bets inside a 45-slot chest view, with one board
 * per session from SessionTicTacToe, found again by its inventory. Players join through
 * openInventory and place equal chips on bet slots. The second bet starts a three-second countdown
 * in activateGame, which assigns sides and starts a per-turn timer. Each accepted board click
 * records a mark and locks the board by setting gamePart to 2; half a second later checkWin ends
 * the round or starts the opponent's timer. Scheduler task ids are kept on the session, with -1
 * meaning none, and the paths that end or leave a round cancel them before clearData or
 * refreshInventory resets the board.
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
import org.dorrenor.vegas.gamemodes.utils.SessionTicTacToe
import org.dorrenor.vegas.gamemodes.utils.SessionTicTacToe.Session
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

/**
 * Acts as both the Bukkit listener and the game mode entry point; everything that belongs to one
 * round lives on Session objects, not on this class.
 */
class TicTacToe : Listener, IGameMode {
    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val victoryUtil = VictoryUtil()
    /**
     * Simple class name, used as the key for the per-game config lookups and for the title check
     * on views.
     */
    private var GAME = this.javaClass.simpleName
    /**
     * Holds the sessions; the click and close handlers find a session by its shared Inventory
     * object.
     */
    private var SESSIONS = SessionTicTacToe()

    // Цели для победы
    val h_1 = listOf(12, 13, 14)
    /**
     * Slots count as row times 9 plus column, so this is row 2, columns 3 to 5; the three rows h_1
     * to h_3 are 9 apart.
     */
    val h_2 = listOf(21, 22, 23)
    val h_3 = listOf(30, 31, 32)
    /**
     * Within a column list the slots step by 9, e.g. 12, 21, 30 is column 3 in rows 1 to 3.
     */
    val v_1 = listOf(12, 21, 30)
    val v_2 = listOf(13, 22, 31)
    val v_3 = listOf(14, 23, 32)
    /**
     * Both diagonals pass through the centre slot 22 (row 2, column 4).
     */
    val d_1 = listOf(12, 22, 32)
    val d_2 = listOf(14, 22, 30)

    /**
     * Registering here makes the handlers live as soon as an instance is built, with the plugin
     * instance as owner.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    /**
     * Seats the player in a free session and creates that session's inventory on first use, so
     * both players share one Inventory, which is how getSession later finds the round.
     */
    override fun openInventory(player: Player) {
        val freeSession = SESSIONS.getFreeSession()
        var inventory: Inventory? = freeSession.inventory
        if (inventory == null) {
            // 5 * 9 gives five rows of nine slots; the handlers match views by this title.
            inventory = Bukkit.createInventory(null, 5 * 9, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))
            refreshInventory(inventory)
            freeSession.inventory = inventory
        }
        freeSession.addPlayer(player)
        player.openInventory(inventory)
    }

    /**
     * Resets the view to a fresh board: bet placeholders, empty heads, cleared slots 28 and 34,
     * and a checkerboard of cells.
     */
    private fun refreshInventory(inv: Inventory) {
        ConfigData.PLACE_FOR_BET_SLOTS(GAME).forEach { number ->
            inv.setItem(number, customItems.PLACE_FOR_BET(GAME))
        };

        // Slots 10 and 16 hold the player heads; an empty configured material leaves them blank
        // instead of showing a placeholder.
        listOf(10, 16).forEach { number ->
            if (ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                inv.setItem(
                    number, createItemUtil.create(
                        ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL(),
                        " ",
                        emptyList(),
                        false,
                        ConfigData.TICTACTOE_EMPTY_HEAD_MODEL_DATA()
                    )
                )
            } else {
                inv.setItem(number, null);
            }
        };

        listOf(28, 34).forEach { number ->
            inv.setItem(number, null)
        };

        // Corners and centre get the black cell, which gives the checkerboard pattern together
        // with the white edge cells.
        listOf(12, 14, 22, 30, 32).forEach { number ->
            inv.setItem(
                number,
                createItemUtil.create(
                    ConfigData.TICTACTOE_BLACK_CELL_MATERIAL(),
                    " ",
                    emptyList(),
                    false,
                    ConfigData.TICTACTOE_BLACK_CELL_MODEL_DATA()
                )
            )
        }

        // Edge cells of the 3 by 3 board.
        listOf(13, 21, 23, 31).forEach { number ->
            inv.setItem(
                number,
                createItemUtil.create(
                    ConfigData.TICTACTOE_WHITE_CELL_MATERIAL(),
                    " ",
                    emptyList(),
                    false,
                    ConfigData.TICTACTOE_WHITE_CELL_MODEL_DATA()
                )
            )
        }
    }

    /**
     * Handles three actions on the game view, in order: placing a bet by left-clicking a chip onto
     * a free bet slot, taking it back by right-click before the round starts, and making a move on
     * the board.
     */
    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 5)) {
            val player = e.whoClicked as Player
            val inventory = e.view.topInventory
            val cursor = e.cursor
            val rawSlot = e.rawSlot
            // Null when the view belongs to no session; the bet branch checks for that.
            val session = SESSIONS.getSession(inventory)

            /* ПОСТАВИТЬ СТАВКУ */
            if (e.isLeftClick && cursor != null) {
                // если клик на место для игрока
                if (rawSlot in ConfigData.PLACE_FOR_BET_SLOTS(GAME) && inventory.getItem(rawSlot) != null) {
                    // Non-null because the condition just above checks it.
                    val item: ItemStack = inventory.getItem(rawSlot)!!
                    // если это место для ставки и на курсоре фишка
                    if (item == customItems.PLACE_FOR_BET(GAME) && (chipUtil.isChip(cursor)) && session != null && !session.active && session.players.contains(
                            player
                        ) && !session.bets.containsKey(
                            player
                        )
                    ) {
                        // если второй игрок
                        if (session.bets.keys.size == 1 && session.players.size == 2) {
                            // Exactly one bet exists here, so the other player's entry is that
                            // first bet; the new chip must match its price or the click is
                            // refused.
                            val anotherPlayer: Player? = session.getAnotherPlayer(player)
                            // ставки не равны
                            if (!chipUtil.checkIfEqualsPrice(cursor, session.bets[anotherPlayer]!!)) {
                                // Cancelling leaves the chip on the cursor, and nothing is
                                // recorded.
                                e.isCancelled = true
                                return
                            }
                        }
                        // A clone is stored so the recorded bet no longer depends on the cursor
                        // stack held by the event.
                        session.bets[player] = cursor.clone()
                        session.bets_slots[player] = rawSlot
                        // Shows the bettor's head one row above the bet slot.
                        setHead(player, inventory, rawSlot, true);
                        inventoryUtil.setNewBetMorePlacements(player, inventory, cursor, rawSlot)
                        // The second bet starts the pre-game countdown; withdrawing a bet before
                        // the countdown finishes cancels it again.
                        if (session.bets.size == 2) {
                            this.activateGame(session)
                        }
                        e.isCancelled
                    }
                }
            }

            /* УБРАТЬ СТАВКУ */
            val getBet = session!!.bets[player]
            // A right-click gives a refund only when it hits a bet slot and the stored bet is a
            // chip.
            if (e.isRightClick && getBet != null) {
                // ВОЗВРАТ ДЕНЕГ ИГРОКУ НАЖАВШЕМУ ПКМ НА ЕГО СТАВКУ и УДАЛЕНИЕ СЛЕПКА ГОЛОВ И ПЕРЕУСТАНОВКИ СТАВКИ ПЕРВОНАЧАЛЬНОЕ ПОЛОЖЕНИЕ
                if (rawSlot in ConfigData.PLACE_FOR_BET_SLOTS(GAME) && chipUtil.isChip(getBet)) {
                    // The slot must be the player's own bet slot, the round must not have started,
                    // and the player must have room for the chip.
                    if (rawSlot == session.bets_slots[player]!! && !session.active && inventoryUtil.checkIfPlayerHaveFreeSlot(
                            player,
                            getBet
                        )
                    ) {
                        inventoryUtil.resetBetMorePlacements(player, e, getBet, GAME, rawSlot)
                        session.bets.remove(player)
                        session.bets_slots.remove(player)
                        setHead(player, inventory, rawSlot, false);
                        // Stops the countdown started by the second bet, since only one bet
                        // remains.
                        removeActivationOfGame(session)
                        e.isCancelled
                    }
                }
            }


            /* ИГРОВОЙ ПРОЦЕСС */
            // левый клик
            if (e.isLeftClick && session.active && session.gamePart == 1) {
                // gamePart 1 means the board accepts a move; only seated players with a bet may
                // play.
                if (session.players.contains(player) && session.bets.containsKey(player)) {
                    // сли ячейка из зоны для клика
                    if (rawSlot in listOf(12, 13, 14, 21, 22, 23, 30, 31, 32) && session.playerTeams[session.whoNext()] == player && !session.checkIfClickSame(
                            rawSlot
                        )
                    ) {
                        // Read once so that the mark, the counter and addClickPos all use the same
                        // side.
                        val whoSlide = session.whoNext()
                        session.players.forEach { player ->
                            musicService.HIT(player)
                        }
                        inventory.setItem(
                            rawSlot, if (whoSlide == "CROSS") {
                                createItemUtil.create(
                                    ConfigData.TICTACTOE_CROSS_MATERIAL(),
                                    " ",
                                    emptyList(),
                                    false,
                                    ConfigData.TICTACTOE_CROSS_MODEL_DATA()
                                )
                            } else {
                                createItemUtil.create(
                                    ConfigData.TICTACTOE_ZERO_MATERIAL(),
                                    " ",
                                    emptyList(),
                                    false,
                                    ConfigData.TICTACTOE_ZERO_MODEL_DATA()
                                )
                            }
                        );
                        if (whoSlide == "CROSS") {
                            session.totalCross += 1
                        } else {
                            session.totalZero += 1
                        }
                        session.addClickPos(whoSlide, rawSlot)
                        // gamePart 2 blocks further moves until waitingForClick sets it back to 1
                        // half a second later.
                        session.gamePart = 2
                        waitingForClick(session, player);
                        // The move came in time, so the running turn timer is stopped and reset.
                        if (session.timeForStepId != -1) {
                            Bukkit.getScheduler().cancelTask(session.timeForStepId)
                            session.timeForStepId = -1
                            session.timeForStep = 0
                        }
                    }
                }
            }
            // Each click on this game view ends here cancelled, whichever branch ran, so items
            // cannot be moved in or out.
            e.isCancelled = true
        }
    }

    /**
     * On closing the view, stops pending tasks. Before the round starts it hands back the leaver's
     * bet; mid-round it gives the leaver's chip to the opponent and resets the board two seconds
     * later.
     */
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 5)) {
            val player = e.player as Player
            val inventory = e.view.topInventory
            val session = SESSIONS.getSession(inventory) ?: return
            // Drops a pending half-second move check so that checkWin does not run for a session
            // being left.
            if (session.waitingGameId != -1) {
                Bukkit.getScheduler().cancelTask(session.waitingGameId)
                session.waitingGameId = -1
            }

            // Cancels the pre-game countdown so a round cannot start after one player has left.
            if (session.activateGameId != -1) {
                Bukkit.getScheduler().cancelTask(session.activateGameId)
                session.activateGameId = -1
                session.activateGameTime = 0
            }

            if (!session.active) {
                if (session.bets.containsKey(player)) {
                    // Non-null because bets and bets_slots are kept in step when a bet is placed
                    // or removed.
                    val betSlot: Int = session.bets_slots[player]!!
                    inventory.setItem(betSlot, customItems.PLACE_FOR_BET(GAME))
                    if (ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                        // The head slot is the bet slot minus 9, one row up.
                        inventory.setItem(
                            session.bets_slots[player]!! - 9, createItemUtil.create(
                                ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL(),
                                " ",
                                emptyList(),
                                false,
                                ConfigData.TICTACTOE_EMPTY_HEAD_MODEL_DATA()
                            )
                        );
                    }

                    // The chip goes back to the leaver before the entry is removed.
                    inventoryUtil.getItemToInventory(player, session.bets[player]!!)
                    session.clicksCross.clear()
                    session.clicksZero.clear()
                    session.bets.remove(player)
                    session.bets_slots.remove(player)
                }

                // With two players seated, only the leaver is removed and the session reopens for
                // a newcomer; otherwise the whole session is dropped.
                if (session.players.size == 2) {
                    session.players.remove(player)
                    session.gamePart = 0
                    session.active = false
                    session.status = Session.ESTATUS.UNLOCKED
                    session.playerTeams.clear()
                } else {
                    SESSIONS.removeSession(session)
                }
            }

            // выход из игры когда она активна
            else {
                // Marks the leaver's head slot with TNT for the two seconds before the reset.
                inventory.setItem(
                    session.bets_slots[player]!! - 9, createItemUtil.create(
                        ConfigData.TICTACTOE_TNT_MATERIAL(), " ", emptyList(), false, ConfigData.TICTACTOE_TNT_MODEL_DATA()
                    )
                )
                session.playerTeams.clear()
                session.clicksCross.clear()
                session.clicksZero.clear()
                session.bets_slots.remove(player)

                // Read before bets is cleared below, so the leaver's chip can still be handed
                // over.
                val posBetPlayer: ItemStack? = session.bets[player]
                // единственный оставшийся игрок
                val anotherPlayer: Player? = session.getAnotherPlayer(player)
                session.removePlayer(player)
                // The remaining player receives both their own chip and the leaver's.
                if (anotherPlayer != null && posBetPlayer != null) {
                    inventoryUtil.getItemToInventory(anotherPlayer, session.bets[anotherPlayer]!!)
                    inventoryUtil.getItemToInventory(anotherPlayer, posBetPlayer)
                }
                session.bets.clear()
                musicService.VICTORY(player)
                if (session.timeForStepId != -1) {
                    Bukkit.getScheduler().cancelTask(session.timeForStepId)
                    session.timeForStepId = -1
                    session.timeForStep = 0
                }

                // After 2 * 20 ticks, about two seconds, the session is unlocked and the board is
                // rebuilt.
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {
                    session.gamePart = 0
                    session.active = false
                    session.status = Session.ESTATUS.UNLOCKED
                    session.bets.clear()
                    session.bets_slots.clear()
                    session.playerTeams.clear()
                    session.clicksZero.clear()
                    session.clicksCross.clear()
                    refreshInventory(inventory)
                }, (2 * 20).toLong())
            }
        }
    }

    /**
     * Counts down before the first move: the repeating task fires at once and then every 20 ticks,
     * so the runs at ticks 0, 20 and 40 bring activateGameTime to 3.
     */
    private fun activateGame(session: Session) {
        session.activateGameTime = 0
        session.activateGameId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            session.players.forEach { player ->
                musicService.TIMER_PRE_START(player)
            }
            session.activateGameTime += 1
            // On the third run the board opens, the task cancels itself, sides are drawn and CROSS
            // gets the first turn timer.
            if (session.activateGameTime >= 3) {
                session.active = true
                session.gamePart = 1
                Bukkit.getScheduler().cancelTask(session.activateGameId)
                session.activateGameId = -1
                setSideForPlayer(session)
                setTimeForStep(session, session.playerTeams["CROSS"]!!); //таймер выдается
            }
        }, 0, 20)
    }

    /**
     * Gives ZERO to the player picked by numberUtil.random and CROSS to the other, then replaces
     * each bet slot item with that side's icon.
     */
    private fun setSideForPlayer(session: Session) {
        val player: Player = session.players[numberUtil.random(0, 2)] as Player
        session.playerTeams["ZERO"] = player;
        session.playerTeams["CROSS"] = session.getAnotherPlayer(player)!!;
        session.inventory?.setItem(
            session.bets_slots[player]!!, createItemUtil.create(
                ConfigData.TICTACTOE_ZERO_MATERIAL(), " ", emptyList(), false, ConfigData.TICTACTOE_ZERO_MODEL_DATA()
            )
        )
        session.inventory?.setItem(
            session.bets_slots[session.getAnotherPlayer(player)!!]!!, createItemUtil.create(
                ConfigData.TICTACTOE_CROSS_MATERIAL(),
                " ",
                emptyList(),
                false,
                ConfigData.TICTACTOE_CROSS_MODEL_DATA()
            )
        )
    }

    /**
     * Cancels the pre-game countdown if one is running and resets its counter; it is used when a
     * bet is withdrawn.
     */
    private fun removeActivationOfGame(session: Session) {
        if (session.activateGameId != -1) {
            Bukkit.getScheduler().cancelTask(session.activateGameId)
            session.activateGameId = -1
            session.activateGameTime = 0
        }
    }

    /**
     * Sets or clears the head one row above a bet slot; for bet slot 19 the head goes to slot 10.
     * When clearing with no empty-head material configured, the slot is emptied.
     */
    private fun setHead(player: Player, inv: Inventory, slot: Int, setOrTake: Boolean) {
        inv.setItem(
            slot - 9, if (setOrTake) {
                createItemUtil.headOfPlayerOnServer(player, "&a${player.name}", emptyList())
            } else {
                if (ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                    createItemUtil.create(
                        ConfigData.TICTACTOE_EMPTY_HEAD_MATERIAL(),
                        " ",
                        emptyList(),
                        false,
                        ConfigData.TICTACTOE_EMPTY_HEAD_MODEL_DATA()
                    )
                } else {
                    null
                }
            }
        )
    }

    /**
     * After 0.5 * 20 = 10 ticks, reopens the board and checks whether the move just made wins,
     * draws or passes the turn.
     */
    private fun waitingForClick(session: Session, player: Player) {
        session.waitingGameId = Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {
            session.gamePart = 1
            checkWin(session, player); // для проверки на победу
        }, (0.5 * 20).toLong())
    }

    /**
     * Gives the player whose turn it is a countdown. The runs at ticks 0, 20, ..., 140 take
     * timeForStep from 8 to 0, with a warning sound on the runs that reach 2, 1 and 0, so a turn
     * lasts about seven seconds.
     */
    private fun setTimeForStep(session: Session, player: Player) {
        session.timeForStep = 8
        session.timeForStepId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            session.timeForStep -= 1
            if (session.timeForStep < 3) {
                session.players.forEach { player ->
                    musicService.TIMER_PRE_START(player)
                }
            }
            if (session.timeForStep == 0 && session.timeForStepId != -1) {
                // On timeout the other player wins the pot; if there is no other player, the
                // timed-out player is paid and no loss is recorded.
                var victoryn: Player? = session.getAnotherPlayer(player)
                var lose: Player? = player;
                if (victoryn == null) {
                    victoryn = player
                    lose = null
                }
                victoryUtil.victoryChips(victoryn, session.bets[victoryn]!!, session.bets.values.toList(), false, false)
                if (lose != null) {
                    victoryUtil.lose(lose, session.bets[lose]!!)
                }
                // clearData also cancels this repeating task.
                this.clearData(session)
            }
        }, 0, 20)
    }

    /**
     * Judges the side that just moved, taken as the opposite of whoNext() because the move has
     * already been recorded.
     */
    private fun checkWin(session: Session, player: Player) {
        val sideWhoClick = if (session.whoNext() == "ZERO") "CROSS" else "ZERO"
        val dataOfClick = if (sideWhoClick == "ZERO") session.clicksZero else session.clicksCross
        // Fewer than three marks cannot fill a line, so the turn passes straight on.
        if (dataOfClick.size < 3) {
            setTimeForStep(session, session.getAnotherPlayer(player)!!)
            return
        }
        // Gets the first of the eight lines fully covered by this side's marks, or null if none
        // is.
        val listOfdestinedSlots: List<Int>? = this.checkerIntArray(dataOfClick)
        // A winning line is redrawn in the final material and the board is locked; 1.5 * 20 = 30
        // ticks later the winner takes both bets and the session is reset.
        if (listOfdestinedSlots != null) {
            listOfdestinedSlots.forEach { slot ->
                session.inventory?.setItem(
                    slot, if (sideWhoClick == "CROSS") {
                        createItemUtil.create(
                            ConfigData.TICTACTOE_FINAL_CROSS_MATERIAL(),
                            " ",
                            emptyList(),
                            false,
                            ConfigData.TICTACTOE_FINAL_CROSS_MODEL_DATA()
                        )
                    } else {
                        createItemUtil.create(
                            ConfigData.TICTACTOE_FINAL_ZERO_MATERIAL(),
                            " ",
                            emptyList(),
                            false,
                            ConfigData.TICTACTOE_FINAL_ZERO_MODEL_DATA()
                        )
                    }
                )
            };
            session.players.forEach { player ->
                musicService.STEP(player)
            }
            session.gamePart = 2
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {
                var victoryn: Player = session.playerTeams[sideWhoClick]!!
                var lose: Player = session.getAnotherPlayer(victoryn)!!
                victoryUtil.victoryChips(victoryn, session.bets[victoryn]!!, session.bets.values.toList(), true, false)
                victoryUtil.lose(lose, session.bets[lose]!!)
                this.clearData(session)
            }, (1.5 * 20).toLong())
        } else if (dataOfClick.size == 5) {
            // Five marks from one side without a line ends the round as a draw: every cell turns
            // to TNT and each player gets their own chip back.
            listOf(12, 14, 22, 30, 32, 13, 21, 23, 31).forEach { slot ->
                session.inventory?.setItem(
                    slot, createItemUtil.create(
                        ConfigData.TICTACTOE_TNT_MATERIAL(), " ", emptyList(), false, ConfigData.TICTACTOE_TNT_MODEL_DATA()
                    )
                )
            }
            session.players.forEach { player ->
                musicService.EXPLODE(player)
                // addItem returns what did not fit, and that is dropped at the player's feet.
                player.inventory.addItem(session.bets[player]!!).values.forEach { rest ->
                    player.world.dropItemNaturally(player.location, rest)
                }
                session.bets.remove(player)
                session.bets_slots.remove(player)
                // Scheduled once per player, so clearData runs on the same session once for each
                // player, 30 ticks later.
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, Runnable {
                    this.clearData(session)
                }, (1.5 * 20).toLong())
            }
        } else {
            setTimeForStep(session, session.getAnotherPlayer(player)!!)
        }
    }

    /**
     * Checks rows, then columns, then diagonals. Example: marks 12, 22, 13, 32 cover only two
     * slots of h_1 but all of d_1 (12, 22, 32), so d_1 is returned.
     */
    private fun checkerIntArray(clickList: List<Int>): List<Int>? {
        if (h_1.count { clickList.contains(it) } == 3) {
            return h_1
        }
        if (h_2.count { clickList.contains(it) } == 3) {
            return h_2
        }
        if (h_3.count { clickList.contains(it) } == 3) {
            return h_3
        }
        if (v_1.count { clickList.contains(it) } == 3) {
            return v_1
        }
        if (v_2.count { clickList.contains(it) } == 3) {
            return v_2
        }
        if (v_3.count { clickList.contains(it) } == 3) {
            return v_3
        }
        if (d_1.count { clickList.contains(it) } == 3) {
            return d_1
        }
        if (d_2.count { clickList.contains(it) } == 3) {
            return d_2
        }
        return null
    }

    /**
     * Ends a round: stops the turn timer, empties the per-round maps and lists, zeroes the move
     * counters, unlocks the session and rebuilds the board. session.inventory must already be set.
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
        session.totalCross = 0
        session.totalZero = 0
        session.status = Session.ESTATUS.UNLOCKED
        refreshInventory(session.inventory!!)
    }
}
