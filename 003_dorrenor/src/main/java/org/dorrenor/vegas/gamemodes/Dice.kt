/*
 * Runs a two-seat dice duel inside a shared 45-slot chest view, with each table held as a session
 * in SessionDice and found again by its inventory. openInventory seats a player in a free session
 * and builds the table once, and clickInventory places or withdraws chip bets on the bet slots. A
 * second recorded bet starts activateGame. From there the game chains scheduler tasks: a five-step
 * countdown, a short shake, then start, which rolls two dice per seat, shows the sums and calls
 * checkWin. Wins pay out and clearData resets the table after a pause, draws reroll through
 * drawRestart, and closing the view cancels every task id stored on the session before refunding
 * or forfeiting.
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
import org.dorrenor.vegas.gamemodes.utils.SessionDice
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

/**
 * Each constructed instance registers itself as a listener, so a second instance would also handle
 * every event, using its own separate sessions.
 */
class Dice(): Listener, IGameMode {

    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
    }

    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val numberUtil = NumberUtil()

    /**
     * The class's simple name, used as the key for every per-game config lookup and for
     * recognising this game's inventory title.
     */
    private var GAME: String = this::class.java.simpleName
    /**
     * reload replaces this wholesale, so nothing may keep references to the old SessionDice.
     */
    private var SESSIONS: SessionDice = SessionDice()

    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val victoryUtil = VictoryUtil()

    /**
     * A session whose inventory is already built is reused as it stands; only the first player
     * into a new session triggers building the layout.
     */
    override fun openInventory(player: Player) {

        // Получаем свободную сессию
        val session = SESSIONS.getFreeSession()

        // Получаем из сесии данные об инвентаре. Если инвентаря нет (false), то создадим его и добавим данные сессии
        var inv = session.inventory

        // inventory is null only for a session never opened before; later players get the same
        // Inventory object, so every change is shown live to both seats.
        if(inv == null){

            // Создаем инвентарь
            inv = Bukkit.createInventory(null, 45, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))

            // Заполняем пустыми слотами
            for(slots in ConfigData.DICE_EMPTY_SLOTS()) {

                // Each config entry is a list of slot, material name and model data in that order;
                // the casts throw if the config holds other types.
                val slot = slots[0] as Int
                val material = slots[1] as String
                val modelData = slots[2] as Int

                inv.setItem( slot, createItemUtil.create(material," ", listOf(),false, modelData, true))
            }

            // Панель для установки ставок, взять/выйти из игры
            refreshInventory(inv)

            // Добавляем навение игры
            session.inventory = inv

        }

        // Добавляем игрока в сессию
        session.addPlayer(player)

        // Открываем инвентарь игроку в сессии
        player.openInventory(inv)
    }

    // Зачищаем промежуточную часть инвентаря (который отвечает за игровую часть)
    private fun refreshInventory(inv: Inventory) {

        // Расставляем места для ставок
        for(slots in ConfigData.PLACE_FOR_BET_SLOTS(GAME)) {
            // Every bet slot gets the same marker item; clickInventory compares slot contents with
            // this item to tell that a seat is still free.
            inv.setItem(slots, customItems.PLACE_FOR_BET(GAME))
        }

        // Слоты для отображения головы игрока. Если по конфигам выставлена, то показываю ее, если нет, то оставляем просто в воздухе
        val betsHeads = listOf(10,16)

        // Если голова не пустая
        for(i in betsHeads) {
            // Head slots 10 and 16 sit nine slots above bet slots 19 and 25; with no filler
            // material configured they are left empty.
            if(ConfigData.DICE_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                inv.setItem(i,
                    createItemUtil.create(
                        ConfigData.DICE_EMPTY_HEAD_MATERIAL(),
                        " ",
                        listOf(),
                        false,
                        ConfigData.DICE_EMPTY_HEAD_MODEL_DATA(),
                        true
                    ))
            } else {
                inv.setItem(i,null)
            }
        }

        // Clears the dice faces (28, 37, 34, 43), the score cells (30, 32) and the result cell 31,
        // so a new round starts blank.
        val gamePrePart = listOf(28,30,31,32,34,37,43)
        for(i in gamePrePart) {
            inv.setItem(i,null)
        }
        // Lore variant 1 is the one shown while bets are open.
        setTimer(inv, 1)
    }

    // Вставка таймера в инвентарь по его условию в функции
    private fun setTimer(inv: Inventory,type: Int) {
        // Slot 22 holds the status item, and type picks a lore variant from config: 1 open for
        // bets, 2 countdown, 3 rolling, 4 draw, 6 forfeit; checkWin writes variant 5 itself so it
        // can fill in names.
        inv.setItem(22, createItemUtil.create(ConfigData.DICE_TIMER_MATERIAL(),ConfigData.DICE_TIMER_TITLE(),ConfigData.DICE_TIMER_LORE(type), false, ConfigData.DICE_TIMER_MODEL_DATA(), false))
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {

        // Проверка на то, что инвентарь принадлежит игре
        val view = e.view
        // When the check fails the event is left untouched, so other inventories behave as usual.
        if(!inventoryUtil.checkIfClickInventory(view,ConfigData.GAME_TITLE(GAME), e.rawSlot, 5)) return

        val player = e.whoClicked as Player
        val inv = e.view.topInventory
        // The chip must be held on the cursor: a bet is made by clicking a seat with it.
        val clickedItem: ItemStack? = e.cursor
        val clickedSlot = e.rawSlot

        // Получаем сессию в текущем инвентаре
        val session = SESSIONS.getSession(inv)

        // Если в этом инвентаре нет сесссии, отменяем
        if(session == null || clickedItem == null) {
            // Clicks on a view with no session, or with an empty cursor, are only cancelled.
            e.isCancelled = true
            return
        }

        // Получаем цену чипа из предмета
        val chipPrice = chipUtil.getChipPrice(clickedItem)

        // A left click can only place a bet; if any condition below fails, the click falls through
        // to the final cancel.
        if (e.isLeftClick) {
            // Если нажали на слоты установки ставок, то проверяем
            val clickedSlotIsBet = ConfigData.PLACE_FOR_BET_SLOTS(GAME).any { it == clickedSlot }
            if (clickedSlotIsBet) {
                if(inv.getItem(clickedSlot) != null ) {

                    val item = inv.getItem(clickedSlot)

                    // Убеждаемся, что там кнопка и что цена валидирована, что игра не активирована, что игрок сидит в данный момент
                    if(item == customItems.PLACE_FOR_BET(GAME) && chipPrice != -1.0 && !session.active && session.players.contains(player) && !session.bets.contains(player)) {
                        // Chips worth less than the configured minimum are refused with a message.
                        if(ConfigData.MIN_CHIP_VALUE_TO_START(GAME) > chipPrice) {
                            player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                            e.isCancelled = true
                            return
                        }
                        // Если уже есть одна ставка и два игрока, то проверяем, что выставленная цена чипа равна цене чипа у первой ставки
                        if(session.bets.keys.size == 1 && session.players.size == 2 ) {
                            // The non-null assertion relies on the single existing bet belonging
                            // to the other seated player, since this player has none.
                            val anotherBetChips = session.bets[session.getAnotherPlayer(player)]
                            val value2 = anotherBetChips!!
                            if(!chipUtil.checkIfEqualsPrice(clickedItem,value2)) {
                                e.isCancelled = true
                                return
                            }
                        }

                        // Установка ставки, если все успешно!
                        session.bets[player] = clickedItem.clone()
                        // bets and bets_slots are filled together here and emptied together in the
                        // withdrawal branch below.
                        session.bets_slots[player] = clickedSlot

                        // Ставим голову игрока над его местом
                        setHead(player, inv,clickedSlot, true)

                        // Размещаем ставку в инвентаре
                        inventoryUtil.setNewBetMorePlacements(player, inv, clickedItem,clickedSlot)

                        // Проверяем готовность игры к старту
                        if(session.bets_slots.size == 2) {
                            activateGame(inv, session)
                        }

                        e.isCancelled = true
                    }
                }
            }
        }

        // Read after the left-click branch, but left and right clicks exclude each other, so a bet
        // placed in this click is never withdrawn in the same one.
        val placedBet: ItemStack? = session.bets[player]
        // A right click withdraws the player's own bet, but only on their own seat, before the
        // game is active, and when checkIfPlayerHaveFreeSlot accepts the bet.
        if(e.isRightClick) {
            if(placedBet != null) {
                val isBets = ConfigData.PLACE_FOR_BET_SLOTS(GAME).any { it == clickedSlot }
                if (isBets) {
                    if(inv.getItem(clickedSlot) != null) {
                        if(chipUtil.isChip(placedBet)) {
                            // The non-null assertion holds because a bet and its slot are recorded
                            // together.
                            if(clickedSlot == session.bets_slots[player]!! && !session.active && inventoryUtil.checkIfPlayerHaveFreeSlot(player, placedBet)) {
                                inventoryUtil.resetBetMorePlacements(player, e, placedBet, GAME, clickedSlot)

                                // Удаляем из сессии игрока и прочие хранилища
                                session.bets.remove(player)
                                session.bets_slots.remove(player)

                                // Убираем голову игрока и возвращает то, что было
                                setHead(player, inv, clickedSlot, false)

                                // Удаляем активацию игры, если она была запущена, то есть в сессии заполнено 2 слота "ставки"
                                removeActivationOfGame(session)

                                // Заполняем таймер
                                setTimer(inv,1)
                                e.isCancelled
                            }
                        }
                    }
                }
            }
        }
        // Every click that reaches here is cancelled, so items in this view move only through the
        // calls above.
        e.isCancelled = true
    }


    // Если закрыли инвентарь в ситуации, когда сессия существует и активна
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        // Проверяем, что инвентарь соответствует игре
        val view = e.view
        // Close events have no slot, so 0 is passed to the shared title check.
        if(!inventoryUtil.checkIfClickInventory(view,ConfigData.GAME_TITLE(GAME), 0, 5)) return

        val player = e.player as Player
        val inv = e.view.topInventory

        // Получаем сессию в текущем инвентаре
        val session = SESSIONS.getSession(inv) ?: return

        // All three tasks are cancelled before either branch runs, so no countdown, shake or roll
        // keeps running against a view that a player has left.
        stopAllCycles(session)

        // Если игра не идет
        if(!session.active) {

            // Если игрок в ставках, то удаляем его
            if(session.bets.containsKey(player)) {

                // Возвращаем место для ставки
                inv.setItem(session.bets_slots[player]!!, customItems.PLACE_FOR_BET(GAME))

                // Убираем голову игрока
                if(ConfigData.DICE_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                    // The head slot is nine above the bet slot, e.g. seat 19 gives slot 10; with
                    // no filler material configured, the head is left in place.
                    inv.setItem(
                        session.bets_slots[player]!!-9,
                        createItemUtil.create(
                            ConfigData.DICE_EMPTY_HEAD_MATERIAL(),
                            " ",
                            listOf(),
                            false,
                            ConfigData.DICE_EMPTY_HEAD_MODEL_DATA(),
                            true
                        ))
                }

                // Выдаем предметы игроку, которые он выставил на кон
                inventoryUtil.getItemToInventory(player, session.bets[player]!!)

                // Удаляем из сессии следы от игрока
                session.bets.remove(player)
                session.bets_slots.remove(player)
            }

            // Если играет кто-то ещё, то удаляем игрока из сессии и оставляем его соперника. Если игроков нет, то удаляем висячую сессию
            if(session.players.size == 2) {
                session.players.remove(player)
                session.gamePart = 0
                session.active = false
                session.status = SessionDice.Session.ESTATUS.UNLOCKED
                session.cubes.clear()
            } else {
                SESSIONS.removeSession(session)
            }


        } else {
            // Leaving during an active game forfeits through clearIfLeaved.
            clearIfLeaved(player,session,inv)
        }
    }


    /**
     * A task id of -1 means no task; each branch also resets its counter, so a later activateGame,
     * shake or start begins from zero.
     */
    fun stopAllCycles(session: SessionDice.Session) {
        // Удаляем таймер, если нужно
        if(session.activateGameId != -1) {
            Bukkit.getScheduler().cancelTask(session.activateGameId)
            session.activateGameId = -1
            session.activateGameTime = 0
        }


        if(session.shakeId != -1) {
            Bukkit.getScheduler().cancelTask(session.shakeId)
            session.shakeId = -1
            session.shakeCount = 0
        }

        if(session.startId != -1) {
            Bukkit.getScheduler().cancelTask(session.startId)
            session.startId = -1
            session.startCount = 0
        }
    }
    // Если игрок вышел у существующей сессии, когда игра идет!
    fun clearIfLeaved(player: Player, session: SessionDice.Session, inv: Inventory) {

        // Called from closeInventory and from start when a seat empties mid-game; dice sums are
        // dropped first.
        session.cubes.clear()

        // Получаем то, на каком он месте
        val s = session.bets_slots[player]!!

        session.bets_slots.remove(player)
        val bet = session.bets[player]

        // Удаляем игрока из сессии
        session.removePlayer(player)
        // The first remaining entry after removePlayer is taken as the opponent.
        val oponent = session.players[0] as Player?

        if(session.winningPause) {
            // Убираем голову вышедшего игрока
            if(ConfigData.DICE_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                // winningPause means checkWin has already paid out, so only the leaver's head is
                // cleared here.
                inv.setItem(s-9,
                    createItemUtil.create(
                        ConfigData.DICE_EMPTY_HEAD_MATERIAL(),
                        " ",
                        listOf(),
                        false,
                        ConfigData.DICE_EMPTY_HEAD_MODEL_DATA(),
                        true
                    ))
            }
        } else {
            // Ставим метку игроку, который вышел из игры
            inv.setItem(s-9,
                createItemUtil.create(
                    ConfigData.DICE_TNT_MATERIAL(),
                    " ", listOf(),
                    false, ConfigData.DICE_TNT_MODEL_DATA(), true))


            // Выдаем победителю все что он мог бы ожидать
            if(oponent != null) {
                // Otherwise the opponent wins by forfeit and receives their own stake first, then
                // the leaver's.
                val oponentBet = session.bets[oponent]
                if(oponentBet != null)
                    inventoryUtil.getItemToInventory(oponent,oponentBet)
                if(bet != null)
                    inventoryUtil.getItemToInventory(oponent,bet)
            }

            if (oponent != null) musicService.VICTORY(oponent)

            // Lore variant 6 marks the forfeit.
            setTimer(inv, 6)

            // After 40 ticks, clearData resets the table, and it does nothing if the session is no
            // longer registered.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance,{
                clearData(session)
            } , 8*5L)
        }
        // Runs in both branches, so the opponent's bet entry is dropped whether or not it was paid
        // out here.
        session.bets.remove(oponent)

    }





    /**
     * When setOrTake is true, the player's head goes above the seat; when false, the filler comes
     * back, or the slot is emptied if none is configured.
     */
    private fun setHead(player: Player, inv: Inventory, slot: Int, setOrTake: Boolean) {
        inv.setItem(slot-9, if (setOrTake) {
            createItemUtil.headOfPlayerOnServer(player,"&a${player.name}", listOf())
        } else {
            if(ConfigData.DICE_EMPTY_HEAD_MATERIAL().isNotEmpty()) {
                createItemUtil.create(
                    ConfigData.DICE_EMPTY_HEAD_MATERIAL(),
                    " ",
                    listOf(),
                    false,
                    ConfigData.DICE_EMPTY_HEAD_MODEL_DATA(),
                    false
                )
            } else {
                null
            }
        })
    }

    // Удаление активации игры, если она была запущена
    private fun removeActivationOfGame(session: SessionDice.Session) {
        // Only the countdown is touched, because a withdrawal needs an inactive game and shake
        // starts only once the game is active.
        if (session.activateGameId != -1) {
            Bukkit.getScheduler().cancelTask(session.activateGameId)
            session.activateGameId = -1
            session.activateGameTime = 0
        }
    }

    // Активация игры!
    private fun activateGame(inv: Inventory, session: SessionDice.Session) {

        // Lore variant 2 marks the countdown.
        setTimer(inv, 2)

        // Скидываем таймер на 0
        session.activateGameTime = 0

        setTimer(inv, 2)

        // Repeats every 20 ticks with no delay and plays a sound on each run; counting 1 to 5, the
        // game turns active on the fifth run, 80 ticks after the second bet.
        session.activateGameId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, {
            session.players.forEach { player ->
                musicService.TIMER_PRE_START(player)
            }
            session.activateGameTime = session.activateGameTime + 1

            // Если отсчет закончился
            if (session.activateGameTime >= 5) {

                // Закрываем возможность добавления ставок, то есть переводим game в активную часть
                session.active = true

                // Вписываем финальный таймер
                setTimer(inv, 3)

                // gamePart 1 marks the rolling phase; clearData sets it back to 0.
                session.gamePart = 1

                // The dice shake only if both players are still seated; otherwise nothing rolls.
                if(session.players.size == 2) {
                    shake(inv,session)
                }

                session.players.forEach { player ->
                    musicService.TIMER_START_RACES(player)
                }

                // Останавливаем отсчет
                Bukkit.getScheduler().cancelTask(session.activateGameId)
                // The id is reset so stopAllCycles and removeActivationOfGame skip a task that has
                // already ended.
                session.activateGameId = -1
            }
        }, 0, 20)
    }

    private fun shake(inv: Inventory, session: SessionDice.Session) {
        setTimer(inv,3)
        // First runs after 1 tick, then every 5 ticks. shakeCount is set just after scheduling,
        // still before that first synchronous run. It counts 5 down to 0, so start is called on
        // the fifth run, 21 ticks after shake.
        session.shakeId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance,{
            session.players.forEach {
                musicService.DICE_SHAKE(it)
            }
            session.shakeCount--

            if(session.shakeCount <=0) {
                Bukkit.getScheduler().cancelTask(session.shakeId)
                session.shakeId = -1
                start(inv, session)
            }
        },1L,5L)
        session.shakeCount = 5
    }

    private fun start(inv: Inventory, session: SessionDice.Session) {

        // Both configs map a number to a material and model data pair: dice faces by roll, score
        // cells by sum.
        val numberConfig = ConfigData.DICE_CUBE_NUMBER_MATERIALS()
        val scoreConfig = ConfigData.DICE_SCORE_NUMBER_MATERIALS()

        // Runs every 20 ticks after 1 tick, with startCount already 1. Runs 1 and 2 each roll one
        // die per seat, run 5 shows the sums and run 8 settles; runs 3, 4, 6 and 7 only check
        // presence.
        session.startId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance,{

            // This check comes before the per-player work, so run 8 only settles and stops the
            // task.
            if(session.startCount == 8) {

                checkWin(inv,session)

                Bukkit.getScheduler().cancelTask(session.startId)
                session.startId = -1
                session.startCount = 0
                return@scheduleSyncRepeatingTask
            }

            session.players.forEach { player ->

                if(player == null || !player.isOnline || session.bets_slots[player] == null) {
                    // A missing or offline player, or one without a seat, ends the round as a
                    // forfeit and stops this task.
                    clearIfLeaved(player,session,inv)

                    if(session.startId != -1) {
                        Bukkit.getScheduler().cancelTask(session.startId)
                        session.startId = -1
                    }
                    // Because forEach is inline, this return ends the whole run, not just this
                    // player's turn.
                    return@scheduleSyncRepeatingTask
                }

                if(session.startCount < 3) {


                    val num = numberUtil.random(1,7)

                    // Faces stack downward from the seat, e.g. seat 19 gives 28 then 37 and seat
                    // 25 gives 34 then 43.
                    val slot = session.bets_slots[player]!! + 9*session.startCount

                    val mat = numberConfig[num]!![0]

                    inv.setItem(slot, createItemUtil.create(mat," ",listOf(),false,numberConfig[num]!![1] as Int,true))
                    musicService.STEP(player)
                    // The sum accumulates across both rolls, e.g. 3 then 5 stores 8.
                    session.cubes[player] = (session.cubes[player] ?: 0) + num
                }

                if(session.startCount == 5) {
                    // Seat 19's sum is shown at 30 and any other seat's at 32.
                    val slot = if(session.bets_slots[player]!! == 19) 30 else 32

                    // The sum selects the score material, e.g. a sum of 8 reads scoreConfig[8].
                    val mat = scoreConfig[ session.cubes[player]!! ]!![0]
                    val intMat = scoreConfig[ session.cubes[player]!! ]!![1] as Int

                    inv.setItem(slot, createItemUtil.create(mat," ",listOf(), false, intMat, true))
                }

                // This second check also needs a recorded sum, so a seat without a cubes entry
                // ends the round as a forfeit.
                if(!player.isOnline || session.bets_slots[player] == null || session.cubes[player] == null) {
                    clearIfLeaved(player,session,inv)
                    if(session.startId != -1) {
                        Bukkit.getScheduler().cancelTask(session.startId)
                        session.startId = -1
                    }
                    return@scheduleSyncRepeatingTask
                }
            }
            // Increments once per run, after all players are handled.
            session.startCount++
        }, 1L,20L)
        session.startCount = 1
    }

    private fun checkWin(inv: Inventory, session: SessionDice.Session) {

        // Despite their names, winners is whoever sits at seat 19 and losers whoever sits at 25;
        // the result is decided below by comparing sums.
        var winners = session.bets_slots.filterValues { it == 19 }.keys.first()
        var losers = session.bets_slots.filterValues { it == 25 }.keys.first()

        val winnersScore = session.cubes[winners]!!
        val losersScore = session.cubes[losers]!!

        // Equal sums are a draw: nobody is paid, the bets stay and the dice are rolled again.
        if(winnersScore == losersScore){
            inv.setItem(31, createItemUtil.create(ConfigData.DICE_DRAW_MATERIAL(),
                " ", listOf(), false, ConfigData.DICE_DRAW_MODEL_DATA(), true))

            drawRestart(inv, session)

            session.players.forEach { player ->
                musicService.ROCK_PAPER_SCISSORS_ROUND_DRAW(player)
            }
        } else
        {

            // winningPause tells clearIfLeaved that payout is done, so a player leaving during the
            // pause is not paid again by forfeit.
            session.winningPause = true

            // Показываем результат броска
            inv.setItem(31, createItemUtil.create(ConfigData.DICE_HIT_MATERIAL(), " ", listOf(), false, ConfigData.DICE_HIT_MODEL_DATA(), true))

            // The higher sum wins, e.g. 9 at seat 19 against 7 at seat 25 sends both bets to the
            // seat-19 player.
            if( winnersScore > losersScore) {

                // Выдаем чипы победителю
                val betChips = session.bets[winners]!!
                victoryUtil.victoryChips(winners, betChips,listOf(session.bets[winners]!!, session.bets[losers]!!), true , false)
                // Проигравшему пишем сообщение
                victoryUtil.lose(losers, session.bets[losers]!!)

                // The status item is built here rather than through setTimer, so %winner% and
                // %loser% can be replaced with names.
                inv.setItem(22, createItemUtil.create(ConfigData.DICE_TIMER_MATERIAL(),
                    ConfigData.DICE_TIMER_TITLE(),
                    ConfigData.DICE_TIMER_LORE(5).map { it.replace("%winner%", winners.name).replace("%loser%", losers.name) },
                    false, ConfigData.DICE_TIMER_MODEL_DATA(), false))

            } else {
                // Выдаем чипы победителю
                val betChips = session.bets[losers]!!
                victoryUtil.victoryChips(losers, betChips, listOf(session.bets[winners]!!, session.bets[losers]!!), true, false)
                // Проигравшему пишем сообщение
                victoryUtil.lose(winners, session.bets[winners]!!)

                inv.setItem(22, createItemUtil.create(ConfigData.DICE_TIMER_MATERIAL(),
                    ConfigData.DICE_TIMER_TITLE(),
                    ConfigData.DICE_TIMER_LORE(5).map { it.replace("%winner%", losers.name).replace("%loser%", winners.name) },
                    false, ConfigData.DICE_TIMER_MODEL_DATA(), false))

            }

            // The table is reset 20 ticks after the result.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                clearData(session)
            } , 4*5L)
        }
    }

    /**
     * Sums are cleared at once so the reroll starts from zero; after 20 ticks the play cells are
     * blanked and a new shake begins.
     */
    private fun drawRestart(inv: Inventory, session: SessionDice.Session) {
        session.cubes.clear()
        setTimer(inv,4)
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance,{
            // The session may have been removed, or replaced by reload, during the wait; then
            // nothing restarts.
            if(SESSIONS.sessions.contains(session)) {
                if(session.active) {
                    val gamePrePart = listOf(28,30,31,32,34,37,43)
                    for(i in gamePrePart) {
                        inv.setItem(i,null)
                    }
                    session.gamePart = 1

                    if(session.players.size == 2) {
                        shake(inv,session)
                    }
                }
            }
        },4*5L)
    }

    /**
     * A null or unregistered session is ignored, e.g. one from before reload replaced SESSIONS.
     */
    private fun clearData(session: SessionDice.Session?) {

        if(session != null) {
            if(!SESSIONS.sessions.contains(session)) {
                return
            }
        } else {
            return
        }

        // players is left as it is, so both stay seated and can bet again on the refreshed table.
        session.gamePart = 0
        session.active = false
        session.bets.clear()
        session.cubes.clear()
        session.bets_slots.clear()
        session.status = SessionDice.Session.ESTATUS.UNLOCKED
        session.winningPause = false


        val inv = session.inventory

        // The non-null assertion relies on openInventory setting the inventory before the first
        // player is added.
        refreshInventory(inv!!)
    }

    fun reload() {
        // Tasks are stopped before the swap, because the old sessions can no longer be reached to
        // cancel them.
        for (session in SESSIONS.sessions) stopAllCycles(session)
        SESSIONS = SessionDice()
    }
}
