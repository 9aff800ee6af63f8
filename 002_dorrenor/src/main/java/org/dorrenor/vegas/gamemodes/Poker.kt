/*
 * Runs a four-seat poker table inside a 54-slot chest menu, and gives every viewer an own
 * Inventory copy so a player's hole cards show face up to them and closed to everyone else. Seat
 * clicks add players to DATA, and once two or more are seated checkInit runs a five-second
 * countdown. givesCards then deals two cards each plus five board cards, and timeForBet takes a
 * forced minimum bet from the first active player. Turns then rotate through swapPlayer: raise,
 * call and fold charge the economy, update PLAYER_BET and TOTAL_BET and hand off through
 * changePlayerTimer, while timer10 folds a player who waits too long. When checkReady finds the
 * bets equal, setCardToBoardMech reveals the flop, turn and river, then checkEndOfGame ranks hands
 * with PokerCombinations, givePrize pays the pot and clearData resets the table for the next
 * countdown.
 */
package org.dorrenor.vegas.gamemodes

import net.md_5.bungee.api.ChatMessageType
import net.md_5.bungee.api.chat.TextComponent
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarStyle
import org.bukkit.boss.BossBar
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.GAME_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.PLACE_FOR_BET_MATERIAL
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.PLACE_FOR_BET_MODEL_DATA
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_BET_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_CALL_BUTTON_LORE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_CALL_BUTTON_MATERIAL
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_CALL_BUTTON_MODEL_DATA
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_CALL_BUTTON_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_CLOSED_CARD_MATERIAL
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_CLOSED_CARD_MODEL_DATA
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_EMPTY_SLOTS
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_FOLD_BUTTON_LORE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_FOLD_BUTTON_MATERIAL
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_FOLD_BUTTON_MODEL_DATA
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_FOLD_BUTTON_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_FOLD_MATERIAL
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_FOLD_MODEL_DATA
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_GAME_BET_LORE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_GAME_BET_MATERIAL
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_GAME_BET_MODEL_DATA
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_GAME_BET_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_MIN_AMOUNT_TO_START
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_MIN_BET
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_NEXT_TURN_TITLE_FOR_ACTIVE_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_NEXT_TURN_TITLE_FOR_ALL_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLACE_FOR_BET_LORE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLACE_FOR_BET_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYERS_BET_LORE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYERS_BET_MATERIAL
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYERS_BET_MODEL_DATA
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYERS_BET_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYER_CALL_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYER_DONT_HAVE_MONEY_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYER_FOLD_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYER_NAME_FOLD_LORE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYER_NAME_FOLD_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYER_NAME_LORE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYER_NAME_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_PLAYER_RAISE_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_RAISE_BALANCE_MATERIAL
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_RAISE_BALANCE_MODEL_DATA
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_RAISE_BUTTON_LORE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_RAISE_BUTTON_MATERIAL
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_RAISE_BUTTON_MODEL_DATA
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_RAISE_BUTTON_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_USE_ACTION_BAR
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_USE_BOSSBAR
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_USE_CHAT
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_WAIT_NUMBES
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_WINNER_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_WIN_DEFAULT_TITLE
import org.dorrenor.vegas.configs.primary.ConfigData.Companion.POKER_WIN_TITLE
import org.dorrenor.vegas.gamemodes.utils.CardDeck
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.gamemodes.utils.PokerCombinations
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil

/**
 * Registers itself as a listener when constructed, so one instance is one shared table; the fields
 * below are table-wide state, and only the Player-keyed maps hold anything per person.
 */
class Poker : Listener, IGameMode {

    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val economy = Vegas.vegasEconomy
    private val nms = Vegas.multiversionService.getVersionInstance()
    private val pokerCombinations = PokerCombinations()

    /**
     * The simple class name is used as the key for the config lookups GAME_TITLE,
     * PLACE_FOR_BET_MATERIAL and PLACE_FOR_BET_MODEL_DATA.
     */
    private var GAME: String = this.javaClass.simpleName
    /**
     * Every write to the table is repeated over all values here so the views stay in step; only
     * hole cards and the pending raise in slot 22 differ per viewer.
     */
    private val INVENTORY = HashMap<Player, Inventory>() //ИНВЕНТАРИ
    /**
     * Chips each player has put in during the current hand. A fold or a leave removes the entry,
     * so the max and equality checks count only players still contesting, while their chips stay
     * in TOTAL_BET.
     */
    private val PLAYER_BET = HashMap<Player, Double>() // STAKES
    /**
     * Board cards for the hand; index i is shown in slot 29 + i, so the flop is slots 29 to 31,
     * the turn is 32 and the river is 33.
     */
    private val CARDS_5: MutableList<CardDeck.Card> = mutableListOf()
    /**
     * Deck for the current hand: created when the countdown ends, set back to null by clearData.
     */
    private var CARDS_LIST: CardDeck? = null
    private var DATA = HashMap<Player, MutableMap<String, Any?>>() // per-player state: Slot, Balance, Cards, Active, Bossbar
    /**
     * The pot: every amount taken from a player is added here, and givePrize pays all of it out.
     */
    private var TOTAL_BET = 0.0
    /**
     * Raise amount built up by clicks before it is confirmed; swapPlayer resets it to zero on
     * every turn change.
     */
    private var RAISE_BALANCE = 0.0
    /**
     * Confirmed raises this hand; at 8, raising is refused and a confirm falls back to call.
     */
    private var TOTAL_RAISES = 0
    /**
     * Player whose turn coming round again closes a betting round in checkReady.
     */
    private var FIRST_PLAYER: Player? = null
    private var PLAYER_STEP: Player? = null
    /**
     * Scheduler task id of the running turn timer, or -1 when none runs; WAIT_STEP_TIME counts
     * that timer's one-second ticks.
     */
    private var WAIT_STEP_ID = -1
    private var WAIT_STEP_TIME = 0
    /**
     * While true, the button clicks of the player on turn are ignored; it is true between turns
     * and after an action, and false only while a turn is open.
     */
    private var PLAYER_PRESSED = true
    /**
     * PRESTART_ID is the countdown task id or -1; WAIT_TIMER counts 5 down to 0, and checkInit
     * only starts when it is back at 5.
     */
    private var PRESTART_ID = -1
    private var WAIT_TIMER = 5
    /**
     * Shared index into the dealing queue; each delayed deal task reads and increments it instead
     * of using its own loop index.
     */
    private var checkId = 0

    /**
     * Vegas.instance must already be set when this runs, or the !! throws.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance!!)
    }

    override fun openInventory(player: Player) {

        // The inventory is built once per player and reused on reopening; close removes it, so the
        // next open rebuilds it from the current table.
        if (!INVENTORY.containsKey(player)) {

            // The close and click handlers recognise the table by this same title, passed to
            // inventoryUtil.checkIfClickInventory.
            val inventory = Bukkit.createInventory(null, 54, colorUtil.colorText(GAME_TITLE(GAME)))

            // Each config entry is read as [slot Int, material String, model data Int] and fills a
            // decorative slot.
            for (list in POKER_EMPTY_SLOTS()) {
                val i = list[0] as Int
                inventory.setItem(
                    i,
                    createItemUtil.create(
                        list[1] as String,
                        " ",
                        listOf(),
                        false,
                        list[2] as Int,
                        true
                    )
                )
            }
            // When players are already seated, a new viewer copies an existing view instead of
            // getting a fresh layout, so seat heads, chips, board and buttons appear as they
            // stand.
            if (DATA.isNotEmpty()) {

                // Seat slots of players who are active and already hold cards.
                val mm = DATA.keys.filter {
                    DATA[it]!!["Active"] == true && (DATA[it]!!["Cards"] as List<*>).isNotEmpty()
                }.map { DATA[it]!!["Slot"] as Int }.toSet()

                for ((k, v) in INVENTORY) {

                    if (DATA.keys.contains(k)) {

                        // Copies from each seated player's inventory in turn, so the last seated
                        // view iterated wins; slot 22 is cleared because it can hold its owner's
                        // pending raise.
                        inventory.storageContents = v.storageContents
                        inventory.setItem(22, null)

                        // The copied view may show the source player's own face-up hole cards, so
                        // closed-card items are written over the card positions derived from each
                        // active seat.
                        for (slot in mm) {

                            val listOf =
                                listOf(slot + 9, if (slot == 9 || slot == 36) slot + 9 else slot + 8)

                            for (t in listOf) {
                                inventory.setItem(
                                    t,
                                    createItemUtil.create(
                                        POKER_CLOSED_CARD_MATERIAL(),
                                        " ",
                                        listOf(),
                                        false,
                                        POKER_CLOSED_CARD_MODEL_DATA(),
                                        true
                                    )
                                )
                            }
                        }
                    }
                }
            } else {

                // With nobody seated, the layout starts from scratch: raise, call and fold buttons
                // in 48, 49 and 50.
                inventory.setItem(
                    48,
                    createItemUtil.create(
                        POKER_RAISE_BUTTON_MATERIAL(),
                        POKER_RAISE_BUTTON_TITLE(),
                        POKER_RAISE_BUTTON_LORE(),
                        false,
                        POKER_RAISE_BUTTON_MODEL_DATA(),
                        false
                    )
                )
                inventory.setItem(
                    49,
                    createItemUtil.create(
                        POKER_CALL_BUTTON_MATERIAL(),
                        POKER_CALL_BUTTON_TITLE(),
                        POKER_CALL_BUTTON_LORE(),
                        false,
                        POKER_CALL_BUTTON_MODEL_DATA(),
                        false
                    )
                )
                inventory.setItem(
                    50,
                    createItemUtil.create(
                        POKER_FOLD_BUTTON_MATERIAL(),
                        POKER_FOLD_BUTTON_TITLE(),
                        POKER_FOLD_BUTTON_LORE(),
                        false,
                        POKER_FOLD_BUTTON_MODEL_DATA(),
                        false
                    )
                )

                // Seats are always 9 and 36 on the left and 17 and 44 on the right; the chip and
                // card slot offsets used elsewhere depend on this split.
                for (slot in listOf(9, 17, 36, 44)) {

                    inventory.setItem(
                        slot,
                        createItemUtil.create(
                            PLACE_FOR_BET_MATERIAL(GAME),
                            POKER_PLACE_FOR_BET_TITLE(),
                            POKER_PLACE_FOR_BET_LORE(),
                            false,
                            PLACE_FOR_BET_MODEL_DATA(GAME),
                            false
                        )
                    )

                }
            }

            INVENTORY[player] = inventory
        }


        player.openInventory(INVENTORY[player]!!)

    }

    /**
     * Balance is the economy balance at seating time; Cards starts empty and Active false, so a
     * player seated mid-hand waits for the next deal.
     */
    private fun addNewPlayer(player: Player, slot: Int) {
        val dataMap = HashMap<String, Any?>()
        dataMap["Slot"] = slot
        dataMap["Balance"] = economy.getBalance(player)
        dataMap["Cards"] = mutableListOf<CardDeck.Card>()
        dataMap["Active"] = false
        dataMap["Bossbar"] = null

        DATA[player] = dataMap
    }

    private fun editBossbar(player: Player, bar: BossBar?) {
        if (!DATA.containsKey(player)) return
        // Works on a shallow copy and stores it back, so the Cards list inside stays the same
        // object.
        val map = DATA[player]!!.toMutableMap()

        val bossBar = map["Bossbar"] as BossBar?

        if (bossBar != null && bar == null) {
            bossBar.removePlayer(player)
            map["Bossbar"] = null
            DATA[player] = map
            return
        }

        // A new bar replaces the old one, detaching the player from the old bar first so only one
        // is shown; if both are null, nothing changes.
        if (bar != null) {
            bossBar?.removePlayer(player)
            map["Bossbar"] = bar
            DATA[player] = map
        }
    }

    /**
     * Sets the Active flag of every seated player at once; true starts a hand in the countdown,
     * false ends it in clearData.
     */
    private fun editActivePlayer(active: Boolean) {
        for (k in DATA.keys) {
            val map = DATA[k]!!.toMutableMap()
            map["Active"] = active
            DATA[k] = map
        }
    }

    //------------------------------------------EVENTS//------------------------------------------
    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {

        val view = e.view

        if (inventoryUtil.checkIfClickInventory(view, GAME_TITLE(GAME), 0, 6)) {

            val player = e.player as Player

            // A viewer who never took a seat only loses their inventory; no table state changes.
            val map = DATA[player] ?: run {
                INVENTORY.remove(player)
                return
            }

            val slot = map["Slot"] as Int

            // Every remaining view gets the seat marker back, which also makes the seat claimable
            // again in clickInventory.
            for (i in INVENTORY.values) {

                i.setItem(
                    slot,
                    createItemUtil.create(
                        PLACE_FOR_BET_MATERIAL(GAME),
                        POKER_PLACE_FOR_BET_TITLE(),
                        POKER_PLACE_FOR_BET_LORE(),
                        false,
                        PLACE_FOR_BET_MODEL_DATA(GAME),
                        false
                    )
                )

                // Left seats keep chips at slot + 1 and cards at slot + 9 and slot + 10; for seat
                // 9 that clears 10, 18 and 19.
                when (slot) {
                    9, 36 -> {
                        for (l in listOf(slot + 1, slot + 9, slot + 10)) {
                            i.setItem(l, null)
                        }
                    }
                }

                // Right seats mirror that, so seat 17 clears 16, 26 and 25.
                when (slot) {
                    17, 44 -> {
                        for (l in listOf(slot - 1, slot + 9, slot + 8)) {
                            i.setItem(l, null)
                        }
                    }
                }
            }

            // Setting PLAYER_PRESSED blocks further button input for the departing turn; the
            // running turn timer is cancelled later by changePlayerTimer.
            val onTurn = player == PLAYER_STEP && !PLAYER_PRESSED
            if (onTurn) PLAYER_PRESSED = true
            editBossbar(player, null)
            DATA.remove(player)
            PLAYER_BET.remove(player)
            INVENTORY.remove(player)


            // The player is removed first so checkEndOfGame no longer counts them: with one active
            // player left that player wins, and with none the table is cleared, which also happens
            // for any seated leave before a hand has started.
            if (!checkEndOfGame(false) && onTurn) {
                changePlayerTimer()
            }

            // Resets everything once the last seated player has gone.
            checkLeaveLastPlayer()

        }
    }

    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {

        val view = e.view

        if (inventoryUtil.checkIfClickInventory(view, GAME_TITLE(GAME), e.rawSlot, 6)) {

            val player = e.whoClicked as Player
            val inv: Inventory? = INVENTORY[player]
            val slot = e.rawSlot

            // The seat-claim path only runs if the clicked slot holds an item and that item is
            // still the seat marker, so a seat showing a head cannot be taken.
            if (inv != null && inv.getItem(slot) != null) {

                if (slot in listOf(9, 36, 17, 44)) {

                    val type = inv.getItem(slot)!!.type

                    if (type == Material.getMaterial(PLACE_FOR_BET_MATERIAL(GAME))!!) {

                        if (!DATA.containsKey(player)) {

                            // The economy balance must reach POKER_MIN_AMOUNT_TO_START; otherwise
                            // the player gets a message and no seat.
                            if (economy.getBalance(player) < POKER_MIN_AMOUNT_TO_START()) {
                                player.sendMessage(colorUtil.colorText(POKER_PLAYER_DONT_HAVE_MONEY_TITLE()))
                                e.isCancelled = true
                                return
                            }

                            addNewPlayer(player, slot)
                            musicService.BET(player)

                            val i = INVENTORY.values

                            // The new player's head, name and current balance replace the marker
                            // in every open view.
                            for (ih in i) {
                                val title = POKER_PLAYER_NAME_TITLE().replace("%player%", player.name)
                                val lore = POKER_PLAYER_NAME_LORE().map { it.replace("%balance%", numberUtil.getNumberWithoutPoint(economy.getBalance(player))) }
                                ih.setItem(slot, createItemUtil.headOfPlayerOnServer(player, title, lore))
                            }

                            // Seating a second player is what can start the countdown.
                            checkInit()

                            e.isCancelled = true
                            return
                        }
                    }
                }
            }

            // Button input is accepted only from the player on turn, only on slots 48 to 50, and
            // only while the turn is open.
            if (inv != null && PLAYER_STEP != null) {

                val step = PLAYER_STEP!!

                if (step == player) {

                    if (slot in listOf(48, 49, 50) && DATA.containsKey(step)) {

                        if (!PLAYER_PRESSED) {

                            musicService.CHANGE_MODE(player)

                            // raise type: 1 = min bet, 2 = five min bets, 3 = reset to min bet, 4 = confirm
                            var i = 1

                            // Left click maps to 1, shift-left to 2, right to 3 and shift-right to
                            // 4; call and fold ignore this value.
                            if (e.isLeftClick && !e.isShiftClick) {
                                i = 1
                            } else if (e.isLeftClick && e.isShiftClick) {
                                i = 2
                            } else if (e.isRightClick && !e.isShiftClick) {
                                i = 3
                            } else if (e.isRightClick && e.isShiftClick) {
                                i = 4
                            }

                            if (slot == 48) raise(player, i)
                            if (slot == 49) call(player)
                            if (slot == 50) fold(player)

                            e.isCancelled = true
                        }
                    }
                }
            }
            // Any click inside the table is cancelled, so items can never be moved in or out.
            e.isCancelled = true
        }
    }

    /**
     * Picks one channel by config priority: action bar first, then boss bar, then chat. If all
     * three are off, nothing is sent.
     */
    fun sendActionBar(player: Player, message: String) {
        if (POKER_USE_ACTION_BAR()) {
            // This text does not pass through colorUtil, so the callers swap & for § before
            // calling.
            player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                *TextComponent.fromLegacyText(message)
            )
        } else if (POKER_USE_BOSSBAR()) {
            // Boss bars are given only to seated players, and a new bar replaces the previous one
            // each time.
            if (!DATA.containsKey(player)) return
            editBossbar(player, null)
            val bar = Bukkit.createBossBar(colorUtil.colorText(message), BarColor.RED, BarStyle.SOLID)
            bar.addPlayer(player)
            editBossbar(player, bar)
        } else if (POKER_USE_CHAT()) {
            player.sendMessage(colorUtil.colorText(message))
        }
    }

    //------------------------------------------LOGIC//-------------------------------------------

    private fun fold(player: Player) {
        // Ignored for players no longer seated, for example if they left while their turn timer
        // ran out.
        if (!DATA.containsKey(player)) return

        val slot = DATA[player]!!["Slot"] as Int

        // The message goes to every viewer, including those without a seat.
        for (i in INVENTORY.keys) {
            musicService.FOLD(i)
            val title = POKER_PLAYER_FOLD_TITLE().replace("&", "§")
            sendActionBar(i, title.replace("%player%", player.name))
        }

        for (i in INVENTORY.values) {

            val m = POKER_FOLD_MATERIAL()

            val title = POKER_PLAYER_NAME_FOLD_TITLE().replace("%player%", player.name)
            val lore = POKER_PLAYER_NAME_FOLD_LORE().map { it.replace("%balance%", numberUtil.getNumberWithoutPoint(economy.getBalance(player)))
                                                            .replace("%player%", player.name)}

            // The seat shows a folded item, and the chip and card slots are cleared with the same
            // left and right offsets used on close.
            i.setItem(slot, createItemUtil.create(m, title, lore, false, POKER_FOLD_MODEL_DATA(), false))

            when(slot){
                9,36 ->{
                    for(l in listOf(slot+1, slot+9, slot+10)){
                        i.setItem(l, null)
                    }
                }
            }

            when(slot){
                17,44 ->{
                    for(l in listOf(slot-1, slot+9, slot+8)){
                        i.setItem(l, null)
                    }
                }
            }
        }

        val map = DATA[player]!!.toMutableMap()
        map["Active"] = false
        DATA[player] = map

        // The folded player's chips stay in TOTAL_BET but no longer count toward the max bet or
        // the equal-bets check in checkReady.
        PLAYER_BET.remove(player)

        PLAYER_PRESSED = true

        editBossbar(player, null)

        // If only one active player remains, checkEndOfGame pays them and no next turn is
        // scheduled.
        if (!checkEndOfGame(false)) {
            changePlayerTimer()
        }
    }

    private fun call(player: Player) {
        if (!DATA.containsKey(player)) return

        for (i in INVENTORY.keys) {
            musicService.CALL(i)
            val title = POKER_PLAYER_CALL_TITLE().replace("&", "§")
            sendActionBar(i, title.replace("%player%", player.name))
        }

        // Pays only the difference to the highest bet: with the max at 30 and the player at 10 it
        // charges 20; a player with no entry pays the full 30.
        val pb = PLAYER_BET.getOrDefault(player, 0.0)
        // Needs at least one entry in PLAYER_BET, which timeForBet provides with the forced bet;
        // an empty map makes the !! throw.
        val max = PLAYER_BET.values.max()!!
        val betAmount = max - pb
        PLAYER_BET[player] = max
        economy.removeBalance(player, betAmount)
        TOTAL_BET += betAmount

        for (i in INVENTORY.values) {
            setChipsUpdatedBet(i, max)
        }

        PLAYER_PRESSED = true

        editBossbar(player, null)
        // Call never lowers the number of active players, so it moves the turn on without an
        // end-of-game check.
        changePlayerTimer()
    }

    private fun raise(player: Player, type: Int) {

        if (!DATA.containsKey(player)) return

        val max = PLAYER_BET.values.max()!!

        val pb = PLAYER_BET.getOrDefault(player, 0.0)
        // The cost of a confirmed raise is what it takes to match the max plus the pending raise:
        // max 30, own bet 10 and pending 20 give 40.
        val ra = max - pb + RAISE_BALANCE


        // Smallest live balance among active players; the .min()!! needs at least one of them.
        val playerMinAmount = DATA.entries.filter { it.value["Active"] == true }.map { economy.getBalance(it.key) }.min()!!

        when {
            type < 4 -> {

                val minBet = POKER_MIN_BET()
                var amount = 0.0

                // Type 1 adds one minimum bet, type 2 adds five, and type 3 clears the pending
                // amount and starts it again at one minimum bet.
                when (type) {
                    1 -> amount += minBet
                    2 -> amount = minBet * 5
                    3 -> {
                        amount = minBet
                        RAISE_BALANCE = 0.0
                    }
                }

                // Rejected with error sounds if the player cannot pay, if the poorest active
                // player holds less than the new bet level, or if 8 raises were made;
                // RAISE_BALANCE is then left unchanged.
                if (economy.getBalance(player) < ra + amount || (playerMinAmount < max + RAISE_BALANCE + amount) || TOTAL_RAISES == 8) {

                    musicService.NOT_GAME_SLOT(player)
                    musicService.CANT_TOUCH(player)
                    return
                }
                musicService.BLACKJACK_HIT_BUTTON(player)
                // With a minimum bet of 10 and nothing pending, a left click shows "&610.0$" in
                // slot 22 of the raiser's own view only.
                RAISE_BALANCE += amount
                val title = "&6$RAISE_BALANCE" + "$"
                INVENTORY[player]!!.setItem(22, createItemUtil.create(POKER_RAISE_BALANCE_MATERIAL(), title, listOf(), false, POKER_RAISE_BALANCE_MODEL_DATA(), false))
            }
            type == 4 -> {
                // Confirming with nothing pending, or after the raise cap, acts as a call.
                if (RAISE_BALANCE == 0.0 || TOTAL_RAISES == 8) {
                    call(player)
                    return
                }

                for (i in INVENTORY.keys) {
                    musicService.RAISE(i)
                    val title = POKER_PLAYER_RAISE_TITLE().replace("&", "§")
                    sendActionBar(i, title.replace("%player%", player.name))
                }

                // With max 30, own bet 10 and pending 20, the player's bet becomes 50 and 40 is
                // taken from their balance and added to the pot.
                PLAYER_BET[player] = max + RAISE_BALANCE
                economy.removeBalance(player, ra)
                TOTAL_BET += ra
                TOTAL_RAISES++

                for (i in INVENTORY.values) {
                    setChipsUpdatedBet(i, max + RAISE_BALANCE)
                }

                PLAYER_PRESSED = true

                editBossbar(player, null)
                INVENTORY[player]!!.setItem(22, null)

                changePlayerTimer()
            }
        }
    }

    /**
     * Cancels the current turn timer so only one countdown runs, then moves the turn on after 40
     * ticks.
     */
    private fun changePlayerTimer() {
        if (WAIT_STEP_ID != -1) {
            Bukkit.getScheduler().cancelTask(WAIT_STEP_ID)
            WAIT_STEP_ID = -1
            WAIT_STEP_TIME = 0
        }

        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, {
            swapPlayer()
            // True means the betting round is over and setCardToBoardMech has taken over, so no
            // turn timer starts here.
            if (checkReady()) return@scheduleSyncDelayedTask
            PLAYER_PRESSED = false
            timer10()
        }, 40L)
    }

    private fun checkLeaveLastPlayer() {
        if (DATA.size == 0) clearData()
    }

    /**
     * Starts only with two or more seated, no countdown running and WAIT_TIMER back at 5.
     */
    private fun checkInit() {
        if (DATA.size > 1 && PRESTART_ID == -1 && WAIT_TIMER == 5) {
            // An active player means a hand is in progress, so no new countdown starts.
            if (DATA.entries.none { it.value["Active"] == true }) {
                // Runs every 20 ticks from now; ticks at values 5 down to 1 show a number in slot
                // 22, and the tick at 0 starts the hand.
                PRESTART_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance!!, {
                    if (WAIT_TIMER == 0) {
                        Bukkit.getScheduler().cancelTask(PRESTART_ID)
                        PRESTART_ID = -1
                        WAIT_TIMER = 5

                        for (i in INVENTORY.keys) {
                            val inv = INVENTORY[i]!!
                            inv.setItem(22, null)
                            INVENTORY[i] = inv
                            musicService.TIMER_START_RACES(i)
                        }

                        // Order matters: players become active before dealing, because givesCards
                        // only deals to active players.
                        editActivePlayer(true)

                        CARDS_LIST = CardDeck()
                        givesCards()
                        return@scheduleSyncRepeatingTask
                    }

                    for (i in INVENTORY.keys) {
                        val inv = INVENTORY[i]!!
                        // first throws if POKER_WAIT_NUMBES has no entry for the current value, so
                        // the config needs an entry for each of 5 to 1 in the form [value,
                        // material, model data].
                        val item = POKER_WAIT_NUMBES().first { it[0] == WAIT_TIMER }
                        inv.setItem(22, createItemUtil.create(item[1] as String, " ", listOf(), false, item[2] as Int, true))
                        INVENTORY[i] = inv
                        musicService.TIMER_START_RACES(i)
                    }

                    WAIT_TIMER -= 1

                }, 0, 20)
            }
        }
    }

    /**
     * Takes the top two deck cards into each active player's Cards list right away; only their
     * display is staggered below.
     */
    private fun givesCards() {
        for (player in DATA.keys) {
            val map = DATA[player]!!.toMutableMap()
            if (map["Active"] == false) continue
            val list = DATA[player]!!["Cards"] as MutableList<CardDeck.Card>
            for (i in 0 until 2) {
                list.add(CARDS_LIST!!.deck[0])
                CARDS_LIST!!.deck.removeAt(0)
            }
            map["Cards"] = list
            DATA[player] = map
        }

        val playerList = DATA.keys.filter { DATA[it]!!["Active"] == true }
        // every active player appears twice: one dealing step per card
        val wait = mutableListOf<Player>().also {
            it.addAll(playerList)
            it.addAll(playerList)
        }


        // One task every 10 ticks, at ticks 0, 10, 20 and so on, one for each entry in wait.
        for (i in 0 until wait.size){
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, {

                // The first half of the queue shows card 0 and the second half card 1: with 3
                // players, wait has 6 entries and checkId 0 to 2 show the first card.
                val multi = if (wait.size / 2 > checkId) 0 else 1
                // A player who left or folded before their turn in the queue is skipped, though
                // checkId still moves on.
                if(wait.size - 1 >= checkId && DATA.containsKey(wait[checkId]) && DATA[wait[checkId]]!!["Active"] == true) {

                    for (pl in INVENTORY.keys){
                        musicService.GIVE_CARDS(pl)
                    }

                    val slot = DATA[wait[checkId]]!!["Slot"] as Int
                    for ((player, v) in INVENTORY) {
                        if (player == wait[checkId]){
                            // The first card goes to slot + 9 and the second to slot + 10 on left
                            // seats or slot + 8 on right seats, so seat 17 fills 26 and then 25.
                            val slotToCard = if (v.getItem(slot+9) == null) 9 else if (slot == 9 || slot == 36) 10 else 8
                            val list = (DATA[wait[checkId]]!!["Cards"] as List<CardDeck.Card>)
                            v.setItem(slot + slotToCard, list[multi].item)
                        } else {
                            val slotToCard = if (v.getItem(slot+9) == null) 9 else if (slot == 9 || slot == 36) 10 else 8
                            v.setItem(slot + slotToCard, createItemUtil.create(POKER_CLOSED_CARD_MATERIAL(), " ", listOf(), false, POKER_CLOSED_CARD_MODEL_DATA(), true))
                        }
                    }
                }
                // Incremented on every task, skipped or not, so the shared index stays in step
                // with the order the tasks run.
                checkId++
            }, 10 * i.toLong())
        }


        // The five board cards are drawn now but stay hidden until setCardToBoardMech places them.
        for (i in 0 until 5) {
            CARDS_5.add(CARDS_LIST!!.deck[i])
            CARDS_LIST!!.deck.removeAt(i)
        }


        // Starts 20 ticks after the last deal task: with 3 players, at 20 + 60 = 80 ticks.
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, {
            timeForBet()
        }, 20 + 10 * wait.size.toLong())
    }

    private fun timeForBet() {

        // Runs only before any bet exists, so only the first call in a hand takes the forced bet.
        if (PLAYER_BET.size == 0) {


            // DATA is rebuilt by inserting the players in shuffled order; swapPlayer and
            // getFirstActivePlayer read turn order from DATA.keys.
            val playerMap = HashMap<Player, MutableMap<String, Any?>>()

            for (player in DATA.keys.shuffled()) {
                playerMap[player] = DATA[player]!!
            }

            DATA = playerMap

            val firstActivePlayer = getFirstActivePlayer()

            val bet = POKER_MIN_BET()

            // The forced minimum bet is taken from the first active player, who then also serves
            // as FIRST_PLAYER for the round.
            economy.removeBalance(firstActivePlayer, bet)
            PLAYER_BET[firstActivePlayer] = bet
            TOTAL_BET += bet
            PLAYER_STEP = firstActivePlayer
            FIRST_PLAYER = firstActivePlayer

            for (i in INVENTORY.keys) {
                musicService.BET(i)
                val title = POKER_BET_TITLE().replace("&", "§")
                sendActionBar(i,title.replace("%player%", PLAYER_STEP!!.name).replace("%total bet%", numberUtil.getNumberWithoutPoint(bet)))
            }

            for (i in INVENTORY.values) {
                val slot = DATA[PLAYER_STEP!!]!!["Slot"] as Int
                // The chip item sits next to the seat: slot 10 for seat 9, 16 for seat 17, 37 for
                // seat 36 and 43 for seat 44.
                val getSlot = when (slot){
                    9,36 -> slot + 1
                    else -> slot - 1
                }

                val m = POKER_PLAYERS_BET_MATERIAL()
                val t = POKER_PLAYERS_BET_TITLE()
                val l = POKER_PLAYERS_BET_LORE().map { it.replace("%bet%", numberUtil.getNumberWithoutPoint(bet)).replace("%game bet%", numberUtil.getNumberWithoutPoint(bet)) }

                i.setItem(getSlot, createItemUtil.create(m, t, l, false, POKER_PLAYERS_BET_MODEL_DATA(), false))

                val mb = POKER_GAME_BET_MATERIAL()
                val tb = POKER_GAME_BET_TITLE()
                val lb = POKER_GAME_BET_LORE().map { it.replace("%current bet%", numberUtil.getNumberWithoutPoint(bet)).replace("%full bet%", numberUtil.getNumberWithoutPoint(bet))}

                i.setItem(40, createItemUtil.create(mb, tb, lb, false, POKER_GAME_BET_MODEL_DATA(), false))

            }

            // After 30 ticks the turn passes on from the forced bettor and the first open turn
            // begins.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, {
                swapPlayer()
                PLAYER_PRESSED = false
                timer10()
            }, 30)
        }
    }

    /**
     * The first run is immediate, so WAIT_STEP_TIME reaches 20 at tick 380, about 19 seconds;
     * counts 18 to 20 play a warning sound to the player on turn.
     */
    private fun timer10() {

        WAIT_STEP_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance!!, {
            WAIT_STEP_TIME++
            if (WAIT_STEP_TIME > 17) {
                musicService.TIMER_PRE_START(PLAYER_STEP!!)
            }

            // Running out of time counts as a fold, which moves the turn on itself unless the hand
            // ends.
            if (WAIT_STEP_TIME >= 20) {
                Bukkit.getScheduler().cancelTask(WAIT_STEP_ID)
                WAIT_STEP_ID = -1
                WAIT_STEP_TIME = 0

                fold(PLAYER_STEP!!)
            }

        }, 0, 20)
    }

    /**
     * A pending raise never outlives a turn: the amount and its slot 22 display are cleared first.
     */
    private fun swapPlayer() {
        RAISE_BALANCE = 0.0

        for (inv in INVENTORY.values) {
            inv.setItem(22, null)
        }

        val list = DATA.keys.toList()

        if (list.isEmpty()) return

        // Next key after the current one, wrapping round: with keys [A, B, C], B goes to C and C
        // goes to A; a null or departed PLAYER_STEP restarts at the first key.
        PLAYER_STEP = if (list.contains(PLAYER_STEP) && list.indexOf(PLAYER_STEP) + 1 != list.size) {
            list[list.indexOf(PLAYER_STEP) + 1]
        } else {
            list[0]
        }

        val map = DATA[PLAYER_STEP!!]!!

        // Inactive seats are skipped by recursion, which relies on at least one active player
        // being seated.
        if (map["Active"] == false) {
            swapPlayer()
            return
        }

        for (player in INVENTORY.keys) {
            musicService.TIMER_PRE_START(player)
            val getMsg = if (player == PLAYER_STEP) POKER_NEXT_TURN_TITLE_FOR_ACTIVE_TITLE().replace("&", "§")
            else POKER_NEXT_TURN_TITLE_FOR_ALL_TITLE().replace("&", "§")

            sendActionBar(player, getMsg.replace("%player%", PLAYER_STEP!!.name))
        }
    }

    /**
     * Defaults to the first key, then returns the first active one among the first four keys,
     * matching the four seats.
     */
    private fun getFirstActivePlayer(): Player {
        var active: Player
        val list = DATA.keys.toList()
        active = list[0]
        for (i in 0 until 4) {
            if (DATA[list[i]]!!["Active"] == true) {
                active = list[i]
                break
            }
        }
        return active
    }

    /**
     * Returns true only when the betting round is complete and the board reveal has started.
     */
    private fun checkReady(): Boolean {

        // If the turn comes back to a FIRST_PLAYER who is no longer active, the turn jumps to the
        // first active player and the round goes on.
        if (FIRST_PLAYER == PLAYER_STEP && DATA[PLAYER_STEP!!]!!["Active"] == false) {
            PLAYER_STEP = getFirstActivePlayer()
            checkReady()
            return false
        }

        // If FIRST_PLAYER has left or folded, the player now on turn takes over that role.
        if (FIRST_PLAYER != null && DATA[FIRST_PLAYER!!]?.get("Active") != true) {
            FIRST_PLAYER = PLAYER_STEP
            return false
        }

        if (FIRST_PLAYER == PLAYER_STEP && DATA[PLAYER_STEP!!]!!["Active"] == true) {
            // Only the remaining bets are compared: with A, B and C each at 20 the distinct count
            // is 1 and the round ends.
            if (PLAYER_BET.values.distinct().size == 1) {
                PLAYER_PRESSED = true
                for (i in DATA.keys) {
                    editBossbar(i, null)
                }
                setCardToBoardMech()
                return true
            }
        }
        return false
    }
    //------------------------------------------TABLE//-------------------------------------------
    private fun setCardToBoardMech(){
        // Boss bars are cleared because nobody is on turn while cards are revealed.
        for (player in DATA.keys) {
            editBossbar(player, null)
        }

        // Which street comes next is decided from each view's board slots: 29 empty means the
        // flop, 32 empty the turn, 33 empty the river.
        for (player in INVENTORY.keys){
            val inv = INVENTORY[player]!!
            if(inv.getItem(29) == null){
                setCardMech(player, inv, 0, 3)
                continue
            }
            if(inv.getItem(32) == null){
                setCardMech(player, inv, 3, 4)
                continue
            }
            if(inv.getItem(33) == null){
                setCardMech(player, inv, 4, 5)
                continue
            }

            // With the board full, this round was the last one, so the showdown runs once and the
            // loop stops.
            if(inv.getItem(29) != null && inv.getItem(33) != null){
                checkEndOfGame(true)
                return
            }
        }
    }

    /**
     * Places board cards firstSlot to slot - 1 at 10-tick steps; for the flop, indexes 0, 1 and 2
     * land at ticks 10, 20 and 30.
     */
    private fun setCardMech(player: Player, inv: Inventory, firstSlot: Int, slot: Int) {
        for (i in firstSlot until slot) {
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, {
                inv.setItem(29 + i, CARDS_5[i].item)
                musicService.GIVE_CARDS(player)

                // This runs once per view, but the first view's last task sets PLAYER_PRESSED to
                // false, so the next turn starts only once; it follows FIRST_PLAYER, since
                // PLAYER_STEP was still on that player.
                if (i + 1 == slot && PLAYER_PRESSED) {
                    swapPlayer()
                    PLAYER_PRESSED = false
                    timer10()
                }

            }, 10 * (i + 1 - firstSlot).toLong())
        }
    }

    /**
     * Redraws, in one view, the chip item of each active player with their own bet and the current
     * max, plus the pot item in slot 40.
     */
    private fun setChipsUpdatedBet(i: Inventory, currentBet: Double) {

        for (player in DATA.keys) {
            val slot = DATA[player]!!["Slot"] as Int

            val getSlot = when (slot){
                9,36 -> slot + 1
                else -> slot - 1
            }

            // Needs PLAYER_BET to be non-empty, like call.
            val max = PLAYER_BET.values.max()!!

            if(DATA[player]!!["Active"] == true) {

                val pb = PLAYER_BET.getOrDefault(player, 0.0)
                val m = POKER_PLAYERS_BET_MATERIAL()
                val t = POKER_PLAYERS_BET_TITLE()
                val l = POKER_PLAYERS_BET_LORE().map {
                    it.replace("%bet%", numberUtil.getNumberWithoutPoint(pb)).replace("%game bet%",
                        numberUtil.getNumberWithoutPoint(max))
                }
                i.setItem(getSlot, createItemUtil.create(m, t, l, true, POKER_PLAYERS_BET_MODEL_DATA(), false))

                val mb = POKER_GAME_BET_MATERIAL()
                val tb = POKER_GAME_BET_TITLE()
                val lb = POKER_GAME_BET_LORE().map { it.replace("%current bet%", numberUtil.getNumberWithoutPoint(currentBet)).replace("%full bet%", numberUtil.getNumberWithoutPoint(TOTAL_BET))}
                // Slot 40 is rewritten once per active player with the same content, showing the
                // given current bet and the whole pot.
                i.setItem(40, createItemUtil.create(mb, tb, lb, false, POKER_GAME_BET_MODEL_DATA(), false))
            }
        }
    }

    /**
     * With fullEnd false this only checks for a win by folds or leaves; true also ranks hands. A
     * true result means the hand is over.
     */
    private fun checkEndOfGame(fullEnd: Boolean): Boolean {

        val activePlayer = DATA.entries.filter { it.value["Active"] == true }.map { it.key }

        // No active players at all clears the table; a single one takes the pot without a
        // showdown.
        if (activePlayer.size < 2) {

            if (activePlayer.isEmpty()){
                clearData()
                return true
            }

            sendActionBar(activePlayer[0], POKER_WIN_DEFAULT_TITLE())
            givePrize(activePlayer[0])
            return true
        }

        if (fullEnd) {
            var getPlayidId: Player? = null
            var playerId: IntArray? = null
            for (player in activePlayer) {
                // Each IntArray from getPriority is compared on its first two entries.
                val getIds = pokerCombinations.getPriority(DATA[player]!!["Cards"] as List<CardDeck.Card?>, CARDS_5)

                if (playerId == null) {
                    getPlayidId = player
                    playerId = getIds
                    continue
                }

                if (getPlayidId!! != player) {
                    // A lower first entry takes the lead; on a tie a higher second entry does. For
                    // example, A [2, 10] loses to B [2, 12], and both lose to C [1, 5].
                    if (playerId[0] > getIds[0]) {
                        getPlayidId = player
                        playerId = getIds
                        continue
                    } else if (playerId[0] == getIds[0]) {
                        if (playerId[1] < getIds[1]) {
                            getPlayidId = player
                            playerId = getIds
                            continue
                        } else if (playerId[1] == getIds[1]) {

                            // Still tied: checkWinIfEquals on the two hands decides, and true
                            // gives the lead to the player being checked.
                            if (pokerCombinations.checkWinIfEquals(
                                    DATA[player]!!["Cards"] as List<CardDeck.Card?>,
                                    DATA[getPlayidId]!!["Cards"] as List<CardDeck.Card?>
                                )
                            ) {
                                getPlayidId = player
                                playerId = getIds
                                continue
                            }
                        }
                    }
                }
            }

            // Each active player gets the message for the winning combination at once and the
            // winner's name 40 ticks later.
            for (p in activePlayer) {
                val title = POKER_WIN_TITLE(playerId!![0]).replace("&", "§")
                sendActionBar(p!!, title.replace("%player%", getPlayidId!!.name))
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, {
                    val titleWin = POKER_WINNER_TITLE().replace("&", "§")
                    sendActionBar(p, titleWin.replace("%player%", getPlayidId!!.name))
                }, 40)
            }
            givePrize(getPlayidId!!)
            return true
        }
        return false
    }

    /**
     * Pays the whole pot to one player and zeroes it; the reset waits 80 ticks so the result
     * messages can still be read.
     */
    private fun givePrize(player: Player) {
        economy.addBalance(player, TOTAL_BET)
        TOTAL_BET = 0.0
        Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, {
            clearData()
        }, 80)
    }

    private fun clearData() {

        for (i in INVENTORY.values) {

            // Clears chip slots 10, 16, 37 and 43, all hole-card slots, board slots 29 to 33, the
            // display in 22 and the pot in 40.
            for (slot in listOf(10,16, 37,43,18,19,25,26,45,46,52,53,29,30,31,32,33, 22, 40)){
                i.setItem(slot, null)
            }
        }

        for (k in DATA.keys){
            editBossbar(k, null)
            val map = DATA[k]!!.toMutableMap()
            map["Cards"] = mutableListOf<CardDeck.Card>()
            DATA[k] = map
        }

        editActivePlayer(false)

        CARDS_5.clear()

        RAISE_BALANCE = 0.0

        if (PRESTART_ID != -1) {
            Bukkit.getScheduler().cancelTask(PRESTART_ID)
            PRESTART_ID = -1
            WAIT_TIMER = 5
        }

        CARDS_LIST = null

        if (WAIT_STEP_ID != -1) {
            Bukkit.getScheduler().cancelTask(WAIT_STEP_ID)
            WAIT_STEP_ID = -1
            WAIT_STEP_TIME = 0
        }

        // Seat heads are redrawn so they show each player's balance after the hand.
        for (k in DATA.entries) {
            for (v in INVENTORY.values) {
                val slot = k.value["Slot"] as Int
                val title = POKER_PLAYER_NAME_TITLE().replace("%player%", k.key.name)
                val lore = POKER_PLAYER_NAME_LORE().map { it.replace("%balance%", numberUtil.getNumberWithoutPoint(economy.getBalance(k.key))) }
                v.setItem(slot, createItemUtil.headOfPlayerOnServer(k.key, title, lore))
            }
        }

        PLAYER_BET.clear()
        TOTAL_RAISES = 0
        FIRST_PLAYER = null
        PLAYER_STEP = null
        PLAYER_PRESSED = true
        checkId = 0
        TOTAL_BET = 0.0

        // Players stay seated after a reset, so with two or more still there the next countdown
        // starts at once.
        checkInit()

    }
}
