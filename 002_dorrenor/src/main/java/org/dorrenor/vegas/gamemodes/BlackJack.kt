/*
 * Runs a chest-inventory blackjack table where several players bet chips against a house dealer.
 * openInventory gives a player a free session from SessionBlackjack and builds that session's
 * 54-slot inventory once. clickInventory records bets, and the first bet starts activateTimer,
 * whose countdown ends in MAIN_FUNC1, which deals. setCardToInv reveals cards through delayed
 * scheduler tasks and ends in checkWin; if nothing is settled, MAIN_FUNC2 opens a timed round of
 * hit, stay, double and stop buttons, and the round's end loops back through setCardToInv. All
 * game state lives on the shared session object, which fullClear either resets for a new game or
 * removes.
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
import org.dorrenor.vegas.gamemodes.utils.CardDeck
import org.dorrenor.vegas.gamemodes.utils.CustomItems
import org.dorrenor.vegas.gamemodes.utils.IGameMode
import org.dorrenor.vegas.gamemodes.utils.SessionBlackjack
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.InventoryUtil
import org.dorrenor.vegas.services.MusicService
import org.dorrenor.vegas.services.NumberUtil
import org.dorrenor.vegas.services.VictoryUtil

/**
 * Each construction registers this instance for click and close events. The handlers receive
 * events from every inventory, so each one first passes the view and the configured title to
 * inventoryUtil.checkIfClickInventory before acting.
 */
class BlackJack : Listener, IGameMode {

    init {
        // Vegas.instance!! throws if the plugin instance is not set yet, so this class can only be
        // built after it is.
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance!!)
    }

    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val musicService = MusicService()
    private val customItems = CustomItems()
    private val numberUtil = NumberUtil()
    private val inventoryUtil = InventoryUtil()
    private val chipUtil = ChipUtil()
    private val casinoBusiness = CasinoBusiness()
    private val victoryUtil = VictoryUtil()
    /**
     * Holds the class's simple name, which is used as the key for config lookups such as
     * GAME_TITLE, PLACE_FOR_BET_SLOTS and MIN_CHIP_VALUE_TO_START. Renaming the class changes
     * which config entries are read.
     */
    private var GAME = javaClass.simpleName
    /**
     * Registry of every table. getSession maps an open inventory back to its session, and delayed
     * tasks check sessions so they do no work for a table that has already been removed.
     */
    private var SESSIONS = SessionBlackjack()

    override fun openInventory(player: Player) {
        // freeSession decides which table the player joins. A session's inventory is built only
        // the first time that session is opened; every later viewer reuses it.
        val session = SESSIONS.freeSession
        val inv = session.inventory ?: run {
            val inventory = Bukkit.createInventory(null, 54, colorUtil.colorText(ConfigData.GAME_TITLE(GAME)))

            // Each config entry is read as [slot, material name, model data]. The casts throw if
            // the config gives these values in another order or type.
            ConfigData.BLACKJACK_EMPTY_SLOTS().forEach {
                val slot = it[0] as Int
                val material = it[1] as String
                val item = createItemUtil.create(material, " ", emptyList(), false, it[2] as Int, true)
                inventory.setItem(slot, item)
            }

            // The layout is fixed. Slot 27 starts the dealer's row, whose cards go into 28 to 35.
            // The bottom row holds hit at 47, stay at 48, the timer at 49, double at 50 and stop
            // at 51. clickInventory maps these same slot numbers back to actions, so they must
            // change together.
            inventory.setItem(27, createItemUtil.create(
                ConfigData.BLACKJACK_DEALER_MATERIAL(),
                ConfigData.BLACKJACK_DEALER_TITLE(),
                ConfigData.BLACKJACK_DEALER_LORE(),
                false,
                ConfigData.BLACKJACK_DEALER_MODEL_DATA(),
                false
            ))

            inventory.setItem(47, createItemUtil.create(
                ConfigData.BLACKJACK_HIT_BUTTON_MATERIAL(),
                ConfigData.BLACKJACK_HIT_BUTTON_TITLE(),
                ConfigData.BLACKJACK_HIT_BUTTON_LORE(),
                false,
                ConfigData.BLACKJACK_HIT_BUTTON_MODEL_DATA(),
                false
            ))

            inventory.setItem(48, createItemUtil.create(
                ConfigData.BLACKJACK_STAY_BUTTON_MATERIAL(),
                ConfigData.BLACKJACK_STAY_BUTTON_TITLE(),
                ConfigData.BLACKJACK_STAY_BUTTON_LORE(),
                false,
                ConfigData.BLACKJACK_STAY_BUTTON_MODEL_DATA(),
                false
            ))

            inventory.setItem(50, createItemUtil.create(
                ConfigData.BLACKJACK_DOUBLE_BUTTON_MATERIAL(),
                ConfigData.BLACKJACK_DOUBLE_BUTTON_TITLE(),
                ConfigData.BLACKJACK_DOUBLE_BUTTON_LORE(),
                false,
                ConfigData.BLACKJACK_DOUBLE_BUTTON_MODEL_DATA(),
                false
            ))

            inventory.setItem(51, createItemUtil.create(
                ConfigData.BLACKJACK_STOP_BUTTON_MATERIAL(),
                ConfigData.BLACKJACK_STOP_BUTTON_TITLE(),
                ConfigData.BLACKJACK_STOP_BUTTON_LORE(),
                false,
                ConfigData.BLACKJACK_STOP_BUTTON_MODEL_DATA(),
                false
            ))

            // Lays the bet placeholders and the idle timer over the decorations and empties the
            // card rows before the first use.
            refreshInventory(inventory)
            // Caching the inventory here means that all players at the table see and change one
            // shared inventory.
            session.inventory = inventory
            inventory
        }

        player.openInventory(inv)
    }

    /**
     * Returns the board to the betting stage. Every configured bet slot shows the placeholder
     * again, slot 49 shows the idle status, and all card slots are emptied.
     */
    private fun refreshInventory(inv: Inventory) {
        ConfigData.PLACE_FOR_BET_SLOTS(GAME).forEach {
            inv.setItem(it.toInt(), customItems.PLACE_FOR_BET(GAME))
        }

        // -5 selects status title 1 through timeEditor.
        inv.setItem(49, TIMER(-5, ""))

        // These are columns 1 to 8 of the top four rows, which are where getSlotToSetCard puts
        // player and dealer cards. Column 0 (slots 0, 9, 18 and 27) is left as it is.
        listOf(1, 2, 3, 4, 5, 6, 7, 8, 10,11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 24, 25, 26,
        28, 29, 30, 31, 32, 33, 34, 35).forEach {
            inv.setItem(it, null)
        }
    }

    /**
     * Builds the item for slot 49. In every lore line, %timer status% is replaced by timeEditor's
     * text, so time chooses between a status title and a countdown number.
     */
    private fun TIMER(time: Int, param: String): ItemStack {
        return createItemUtil.create(
            ConfigData.BLACKJACK_TIMER_BUTTON_MATERIAL(),
            ConfigData.BLACKJACK_TIMER_BUTTON_TITLE(),
            ConfigData.BLACKJACK_TIMER_BUTTON_LORE().map { it.replace("%timer status%", timeEditor(time, param)) },
            false,
            ConfigData.BLACKJACK_TIMER_BUTTON_MODEL_DATA(),
            false
        )
    }

    /**
     * When a betting countdown is scheduled, cancels it and shows the idle status in slot 49
     * again.
     */
    private fun stopTimer(session: SessionBlackjack.Session) {
        if (session.timerId != -1) {
            Bukkit.getScheduler().cancelTask(session.timerId)
            session.inventory!!.setItem(49, TIMER(-5, ""))
        }
    }

    // Times from -5 to -1 select a status title, any other value is shown as a countdown
    private fun timeEditor(time: Int, param: String): String {
        // Worked example: -3 gives status title 3, with %player% replaced by param. 7 gives title
        // 6, with %time% replaced by "7". checkWin passes "is not exists" as param together with
        // -4.
        return if (time >= -5 && time <= -1) ConfigData.BLACKJACK_TIMER_STATUS_TITLE(time + 6).replace("%player%", param)
        else ConfigData.BLACKJACK_TIMER_STATUS_TITLE(6).replace("%time%", time.toString())
    }

    /**
     * Betting countdown. The task runs every 20 ticks, starting after a 1-tick delay, and stores
     * its id in timerId so that stopTimer and fullClear can cancel it.
     */
    private fun activateTimer(session: SessionBlackjack.Session) {
        session.timerId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance!!, Runnable {
            var sessionTime = session.sessionTime
            // A sessionTime of 0 means no countdown is in progress; fullClear and the removal of
            // the last bet both set it to 0. The countdown therefore restarts at 10, and the first
            // value shown is 9.
            if (sessionTime == 0) {
                sessionTime = 10
                session.sessionTime = sessionTime
            }
            // Trace: the slot shows 9 down to 1, a sound plays at 3, 2, 1 and 0, and at 0 the deal
            // begins, about ten seconds after the first bet.
            sessionTime--
            if (sessionTime in 0..3) session.players.forEach { musicService.BLACKJACK_TIMER_SOUND(it) }
            if (sessionTime == 0 && session.timerId != -1) {
                // The task clears its own id before dealing, so later calls to stopTimer and
                // fullClear find no betting countdown to cancel.
                Bukkit.getScheduler().cancelTask(session.timerId)
                session.timerId = -1
                MAIN_FUNC1(session)
            } else {
                session.sessionTime = sessionTime
                session.inventory!!.setItem(49, TIMER(sessionTime, ""))
            }
        }, 1, 20)
    }

    /**
     * Within a table view, every path through this handler cancels the event. Players therefore
     * never move items directly, and chips change hands only through the code below.
     */
    @EventHandler
    override fun clickInventory(e: InventoryClickEvent) {
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), e.rawSlot, 6)) {
            val player = e.whoClicked as Player
            val inv = e.view.topInventory
            val itemInCursor = e.cursor
            val rawSlot = e.rawSlot
            // An inventory that passes the title check but has no registered session gets the
            // click cancelled and nothing else.
            val session = SESSIONS.getSession(inv) ?: run { e.isCancelled = true; return }

            // Clicks act only while casinoBusiness reports that the table owner, found from the
            // player's table location, has money, and the cursor item is not null. The button
            // handling below sits inside this check as well.
            if (casinoBusiness.checkIfOwnerHasMoney(player, TableBlockListener.getLocation(player)) && itemInCursor != null) {
                // A price of -1.0 is treated as "not a chip", and the left-click check below
                // rejects it.
                val value = chipUtil.getChipPrice(itemInCursor)

                if (e.isLeftClick && value != -1.0 &&
                    session.status == SessionBlackjack.Session.ESTATUS.UNLOCKED
                ) {
                    // A bet needs a configured bet slot that still shows the placeholder. Each
                    // player may place only one bet per game.
                    if (ConfigData.PLACE_FOR_BET_SLOTS(GAME).any { it.toInt() == rawSlot } &&
                        inv.getItem(rawSlot) != null &&
                        inv.getItem(rawSlot) == customItems.PLACE_FOR_BET(GAME) &&
                        !session.bets.containsKey(player))
                    {
                        // Example: if MIN_CHIP_VALUE_TO_START is 100 and the chip is worth 50, the
                        // bet is refused with a message and nothing is recorded.
                        if (ConfigData.MIN_CHIP_VALUE_TO_START(GAME) > value) {
                            player.sendMessage(colorUtil.colorText(ConfigData.MIN_CHIP_VALUE_LIMIT()))
                            e.isCancelled = true
                            return
                        }
                        // The cursor stack is cloned so that later changes to the cursor leave the
                        // recorded bet alone. double_ and stop change the amount of this stored
                        // stack instead.
                        session.bets[player] = itemInCursor.clone()
                        session.bets_slots[player] = rawSlot
                        session.addPlayer(player)
                        inventoryUtil.setNewBetMorePlacements(player, inv, itemInCursor, rawSlot)

                        // Only the first bettor starts the countdown; later bets join the
                        // countdown that is already running.
                        if (session.players.size == 1) activateTimer(session)
                        if (!e.isCancelled) {
                        }
                    }
                }

                // Right-clicking one's own bet slot during betting withdraws the bet. This is
                // allowed only if inventoryUtil finds room for it in the player's inventory.
                val bet = session.bets[player]
                if (e.isRightClick && bet != null) {
                    if (ConfigData.PLACE_FOR_BET_SLOTS(GAME).any { it.toInt() == rawSlot } &&
                        chipUtil.isChip(bet) && rawSlot == session.bets_slots[player]!!
                        && session.status == SessionBlackjack.Session.ESTATUS.UNLOCKED &&
                        inventoryUtil.checkIfPlayerHaveFreeSlot(player, bet)
                    ) {
                        session.bets.remove(player)
                        session.bets_slots.remove(player)
                        session.removePlayer(player)
                        inventoryUtil.resetBetMorePlacements(player, e, bet, GAME, rawSlot)

                        // When the last bettor leaves, the countdown stops. setCardToInv with an
                        // empty activePlayers list goes straight to fullClear and a fresh board,
                        // and sessionTime 0 makes the next countdown restart from 10.
                        if (session.players.size == 0) {
                            stopTimer(session)
                            setCardToInv(session, 1)
                            session.sessionTime = 0
                        }
                        if (!e.isCancelled) {
                        }
                    }
                }

                // The buttons respond only during the pick stage opened by MAIN_FUNC2 (gamePart
                // 1). At any other time, clicks on slots 47 to 51 do nothing.
                if (session.gamePart == 1) {
                    when (rawSlot) {
                        47 -> hit(player, session)
                        48 -> stay(player, session)
                        50 -> double_(player, session)
                        51 -> stop(player, session)
                    }
                }

                e.isCancelled = true
            } else e.isCancelled = true
        }
    }

    @EventHandler
    override fun closeInventory(e: InventoryCloseEvent) {
        // Close events have no slot, so 0 is passed in its place.
        if (inventoryUtil.checkIfClickInventory(e.view, ConfigData.GAME_TITLE(GAME), 0, 6)) {
            val player = e.player as Player
            val inv = e.view.topInventory
            val session = SESSIONS.getSession(inv)

            // The bet is refunded only in the stage where it could still be withdrawn: gamePart 0,
            // status UNLOCKED, and the stored bet is a chip. In any other stage, fullRemovePlayer
            // drops the bet without returning it.
            if (ConfigData.REFUND_CHIPS_IF_INV_CLOSED() && session != null && session.gamePart == 0 &&
                session.status === SessionBlackjack.Session.ESTATUS.UNLOCKED &&
                session.bets.containsKey(player) &&
                session.bets[player] != null &&
                chipUtil.isChip(session.bets[player]!!)
            ) {
                inventoryUtil.getItemToInventory(player, session.bets[player]!!)
            }

            // The player leaves the session in every case. Once no one is left, fullClear closes
            // the table and removes the whole session.
            if (session != null) {
                fullRemovePlayer(session, inv, player)
                if (session.players.size == 0) fullClear(session, inv, true, false)
            }
        }
    }

    /**
     * Reveals newly dealt cards with staggered delays: each active player's next totalCards cards,
     * then the dealer's after a pause, then checkWin 42 ticks later. Example with two players and
     * two cards: player 0's cards appear at ticks 2 and 12, player 1's at 12 and 22, the dealer
     * phase starts at 42, the dealer's cards appear at 44 and 64, and checkWin runs at 84.
     */
    private fun setCardToInv(session: SessionBlackjack.Session, totalCards: Int) {
        // This is reached from delayed tasks, so a session that fullClear has already removed is
        // skipped.
        if (!SESSIONS.sessions.contains(session)) return

        val inv = session.inventory!!
        inv.setItem(49, TIMER(-1, ""))
        val players = session.activePlayers
        // gamePart 0 disables the buttons while the cards are being shown.
        session.gamePart = 0

        if (players.size == 0) {
            fullClear(session, inv, false, true)
            return
        }

        for (i in players.indices) {
            for (i1 in 0 until totalCards) {
                val player = players[i]
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
                    // The player may have left during the delay, in which case their card is
                    // skipped.
                    if (players.contains(player)) getSlotToSetCard(session, player, players, inv)
                }, (2 + 10 * i + 10 * i1).toLong())

                // Only the last player card schedules the dealer phase, 20 ticks after that card
                // appears.
                if (i == players.size - 1 && i1 == totalCards - 1) {
                    Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
                        inv.setItem(49, TIMER(-2, ""))
                        for (i2 in 0 until totalCards) {
                            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
                                // Each dealer task places the next dealer card that is not shown
                                // yet. If the dealer drew nothing this round, nothing new appears.
                                getSlotToSetCard(session, players, inv)
                            }, (2 + 20 * i2).toLong())

                            if (i2 == totalCards - 1) {
                                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
                                    // fullClear or stop can run during the 42-tick wait, so the
                                    // check first confirms that the session still exists and still
                                    // has an inventory.
                                    if (SESSIONS.sessions.contains(session) && session.inventory != null) {
                                        // If checkWin settles nothing, the next pick round begins.
                                        // Play therefore loops through setCardToInv, checkWin and
                                        // MAIN_FUNC2 until a result is reached.
                                        if (!checkWin(session, players, inv)) {
                                            MAIN_FUNC2(session, inv)
                                        }
                                    }
                                }, 42)
                            }
                        }
                    }, (2 + 10 * i + 10 * i1 + 20).toLong())
                }
            }
        }
    }

    /**
     * Puts the player's next unshown card into their row, which is the row of their bet slot (bet
     * slot / 9). The first empty column among 1 to 8 receives card a-1, so cards fill from left to
     * right. Example: bet slot 9 gives row 1. With cards already at 10 and 11, the next card goes
     * to 12 if the player holds at least three cards.
     */
    private fun getSlotToSetCard(session: SessionBlackjack.Session, player: Player, players: List<Player>, inv: Inventory?) {
        val offset = session.bets_slots[player]!! / 9

        var a = 1
        while (a < 9) {
            val newSlot = a + 9 * offset

            if ((inv != null && inv.getItem(newSlot) == null) || inv!!.getItem(newSlot)!!.type == Material.AIR) {
                // Players who stayed this round hold no new card, so no column qualifies and
                // nothing is placed.
                if (session.cardsPlayer[player]!!.size >= a) {
                    inv.setItem(newSlot, session.cardsPlayer[player]!![a - 1]!!.item)
                    players.forEach { musicService.BLACKJACK_CARD_GIVE(it) }
                    break
                }
            }

            a++
        }
    }

    /**
     * Same left-to-right placement for the dealer, always in row 3 (slots 28 to 35), next to the
     * dealer item in 27.
     */
    private fun getSlotToSetCard(session: SessionBlackjack.Session, players: List<Player>, inv: Inventory) {
        val offset = 3

        var a = 1
        while (a < 9) {
            val newSlot = a + 9 * offset

            if (inv.getItem(newSlot) == null || inv.getItem(newSlot)!!.type == Material.AIR) {
                if (session.cardsDealer.size >= a) {
                    inv.setItem(newSlot, session.cardsDealer[a - 1]!!.item)
                    players.forEach { musicService.BLACKJACK_CARD_GIVE(it) }
                    break
                }
            }

            a++
        }
    }

    /**
     * Builds a dealer hand aimed at 21. The first card is picked by a random value from 11 to 15,
     * and the second by 21 minus that value minus a random 0 to 3. Example: a first card of value
     * 11 and a random 1 ask for a card of value 9. If the deck has no card of the requested value,
     * the method calls itself again with new random values.
     */
    private fun giveHigherCard(session: SessionBlackjack.Session) {
        if (session.cardsDealer.size == 0) {
            val randomTake = ArrayList<CardDeck.Card>()
            val cardValue = numberUtil.random(11, 15)
            val randomCard = session.deck.getRandomCardByValue(cardValue)

            if (randomCard != null) {
                randomTake.add(randomCard)
                session.deck.deck.remove(randomCard)
                session.cardsDealer = randomTake
            } else giveHigherCard(session)
        }

        // Runs in the same call right after the first card, so one call from an empty hand deals
        // two cards. A call on a hand that already holds two cards changes nothing.
        if (session.cardsDealer.size == 1) {
            val randomTake = session.cardsDealer
            val cardValue = 21 - (randomTake[0].value) - numberUtil.random(0, 3)
            val randomCard = session.deck.getRandomCardByValue(cardValue)

            if (randomCard != null) {
                randomTake.add(randomCard)
                session.deck.deck.remove(randomCard)
                session.cardsDealer = randomTake
            } else giveHigherCard(session)
        }
    }

    /**
     * Draws one card. For the dealer it either uses giveHigherCard or draws at random; for a
     * player it always draws at random. Each drawn card is removed from the deck.
     */
    private fun randomCard(session: SessionBlackjack.Session, player: Player?, higher: Boolean, bot: Boolean) {
        if (higher && bot) {
            giveHigherCard(session)
            return
        }

        // A dealer with no cards always draws. Otherwise the dealer hits (dealerHits = 1) while
        // sumDealerCards is below BLACKJACK_DEALER_STOP_COUNT, and at or above it sets dealerStops
        // = 1, which checkWin counts as the dealer standing.
        if (bot) {
            if (session.cardsDealer.size == 0) {
                val random = numberUtil.random(0, session.deck.deck.size)
                val newCardsDealer = session.cardsDealer
                newCardsDealer.add(session.deck.deck[random])
                session.cardsDealer = newCardsDealer
                session.deck.deck.removeAt(random)
            }
            else if (session.sumDealerCards < ConfigData.BLACKJACK_DEALER_STOP_COUNT()) {
                session.dealerHits = 1
                val random = numberUtil.random(0, session.deck.deck.size)
                val newCardsDealer = session.cardsDealer
                newCardsDealer.add(session.deck.deck[random])
                session.cardsDealer = newCardsDealer
                session.deck.deck.removeAt(random)
            }
            else session.dealerStops = 1

            return
        }

        val random = numberUtil.random(0, session.deck.deck.size)
        // The player's hand list is created on their first card and written back to cardsPlayer.
        // player!! throws if a non-dealer draw is given no player.
        var cards = session.cardsPlayer[player]
        if (cards == null) cards = ArrayList()
        cards.add(session.deck.deck[random])
        session.cardsPlayer[player!!] = cards
        session.deck.deck.removeAt(random)
    }

    /**
     * Deals total cards to one player, or to the dealer when bot is true.
     */
    private fun giveCards(session: SessionBlackjack.Session, player: Player?, total: Int, higherChance: Boolean, bot: Boolean) {
        // The deck is replaced only when it is empty, and this is checked once before all total
        // draws.
        if (session.deck.deck.isEmpty()) session.deck = CardDeck()
        var isHigherCard = false
        if (higherChance) {
            // The chance is rolled once per call, so every draw in that call shares the same
            // result.
            isHigherCard = numberUtil.getChancePercent(ConfigData.BLACKJACK_DEALER_CHANCE_TO_HIT())
        }
        for (i in 0 until total) randomCard(session, player, isHigherCard, bot)
    }

    /**
     * Shows status -2, then after 5 ticks status -1, and reveals one new card for each hand that
     * drew one.
     */
    private fun setOneCardAfterPicking(session: SessionBlackjack.Session?, inv: Inventory) {
        inv.setItem(49, TIMER(-2, ""))
        session?.let { s ->
            Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance!!, Runnable {
                inv.setItem(49, TIMER(-1, ""))
                setCardToInv(s, 1)
            }, 5)
        }
    }

    /**
     * Runs when the betting countdown ends. After session.activateGame, the bettors are read from
     * activePlayers.
     */
    private fun MAIN_FUNC1(session: SessionBlackjack.Session) {
        session.activateGame()
        session.activePlayers.forEach {
            // Each bet chip is replaced by its player's head on the board, while the chip itself
            // stays recorded in bets.
            session.inventory!!.setItem(
                session.bets_slots[it]!!,
                createItemUtil.headOfPlayerOnServer(it, colorUtil.colorText("&6" + it.name), emptyList())
            )
        }

        session.activePlayers.forEach { giveCards(session, it, 2, false, false) }
        // The dealer's opening deal uses higherChance, so with the configured chance both opening
        // cards come from giveHigherCard.
        giveCards(session, null, 2, true, true)
        setCardToInv(session, 2)
    }

    /**
     * Opens one pick round. gamePart 1 enables the buttons, hits and stops are cleared so every
     * player chooses again, and a 20-tick repeating task counts down the round.
     */
    private fun MAIN_FUNC2(session: SessionBlackjack.Session, inv: Inventory) {
        if (!SESSIONS.sessions.contains(session)) return
        inv.setItem(49, TIMER(-3, ""))
        session.gamePart = 1
        session.hits.clear()
        session.stops.clear()
        // The round ends either when checkAllPick sees that everyone has chosen, or when the time
        // reaches 0.
        session.fun2TimerId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance!!, Runnable {

            var sessionTime = session.fun2TimerTime
            sessionTime--
            if (sessionTime in 0..3) session.activePlayers.forEach { musicService.BLACKJACK_TIMER_SOUND(it) }
            session.fun2TimerTime = sessionTime

            // checkAllPick runs before the zero check. If it ends the round on this same run, it
            // sets fun2TimerId to -1, and the guard below then skips a second dealer card.
            checkAllPick(session)

            if (sessionTime == 0 && session.fun2TimerId != -1) {
                if (session.fun2TimerId != -1) {
                    Bukkit.getScheduler().cancelTask(session.fun2TimerId)
                    session.fun2TimerId = -1
                    session.fun2TimerTime = 0
                }

                // Players who have made no choice when time runs out are made to stay.
                session.activePlayers.filter { !session.hits.contains(it) && !session.stops.contains(it) }
                    .forEach { stay(it, session) }

                giveCards(session, null, 1, false, true)
                setOneCardAfterPicking(session, session.inventory!!)
                session.gamePart = 0
            }

        }, 1, 20)

        // This is set after scheduling. The task first runs a tick later on the same main thread,
        // so it sees 20 and counts 19 down to 0, about 20 seconds.
        session.fun2TimerTime = 20
    }

    private fun checkAllPick(session: SessionBlackjack.Session) {
        // hit and stay each refuse a player who is already in either set, so when the counts are
        // equal, every active player has chosen.
        if (session.activePlayers.size == session.hits.size +  session.stops.size) {
            Bukkit.getScheduler().cancelTask(session.fun2TimerId)
            session.fun2TimerId = -1
            session.fun2TimerTime = 0

            giveCards(session, null, 1, false, true)
            setOneCardAfterPicking(session, session.inventory!!)
            session.gamePart = 0
        }
    }

    /**
     * Settles the game in a fixed order, and the first case that matches wins. Returns true once
     * the game is over and cleanup has been started; returns false when play continues.
     */
    private fun checkWin(session: SessionBlackjack.Session, activePlayers: List<Player>, inv: Inventory): Boolean {
        // With no active players left, the table resets after the delay and a new betting stage
        // begins.
        if (activePlayers.size == 0 && session.dealerActive) {
            inv.setItem(49, TIMER(-4, "is not exists"))
            fullClearInterval(session, inv, false, true)
            return true
        }

        if (activePlayers.size == 0 && !session.dealerActive) {
            inv.setItem(49, TIMER(-4, "is not exists"))
            inv.setItem(27, createItemUtil.create(
                ConfigData.BLACKJACK_TNT_MATERIAL(),
                " ",
                emptyList(),
                false,
                ConfigData.BLACKJACK_TNT_MODEL_DATA(),
                true
            ))
            fullClear(session, inv, false, true)
            return true
        }

        // Once the dealer is out, a lone remaining player with 21 or less wins at
        // BLACKJACK_DEALER_COEFFICIENT.
        if (activePlayers.size == 1 && !session.dealerActive &&
            session.getSumPlayerCards(activePlayers[0]) <= 21) {
            val player = activePlayers[0]
            victoryUtil.victory(player, session.bets[player]!!, ConfigData.BLACKJACK_DEALER_COEFFICIENT(),true , false)

            inv.setItem(27, createItemUtil.create(
                ConfigData.BLACKJACK_TNT_MATERIAL(),
                " ",
                emptyList(),
                false,
                ConfigData.BLACKJACK_TNT_MODEL_DATA(),
                true
            ))
            fullClearInterval(session, inv, false, true)
            return true
        }

        // Dealer at exactly 21: players who also have 21 get their bet back (coefficient 1.0, draw
        // marker), and every other player with cards loses.
        if (session.sumDealerCards == 21) {
            session.cardsPlayer.forEach {
                val player = it.key
                val count = session.getSumPlayerCards(player)

                if (count in 21..21) {
                    if (count == 21) {
                        musicService.LITTLE_VICTORY(player)
                        victoryUtil.victory(player, session.bets[player]!!, 1.0,false, false)

                        inv.setItem(session.bets_slots[player]!!, createItemUtil.create(
                            ConfigData.BLACKJACK_DRAW_MATERIAL(),
                            " ",
                            emptyList(),
                            false,
                            ConfigData.BLACKJACK_DRAW_MODEL_DATA(),
                            true
                        ))
                    }
                } else {
                    musicService.EXPLODE(player)
                    victoryUtil.lose(player, session.bets[player]!!)

                    inv.setItem(session.bets_slots[player]!!, createItemUtil.create(
                        ConfigData.BLACKJACK_TNT_MATERIAL(),
                        " ",
                        emptyList(),
                        false,
                        ConfigData.BLACKJACK_TNT_MODEL_DATA(),
                        true
                    ))
                }
            }

            fullClearInterval(session, inv, false, true)
            return true
        }

        // Dealer bust: every player with cards and 21 or less wins at the dealer coefficient,
        // every other player loses, and the dealer slot gets the TNT marker.
        if (session.sumDealerCards > 21 && session.dealerActive) {
            session.cardsPlayer.forEach {
                val player = it.key
                if (session.getSumPlayerCards(player) <= 21) {
                    musicService.VICTORY(player)
                    victoryUtil.victory(player, session.bets[player]!!, ConfigData.BLACKJACK_DEALER_COEFFICIENT(), true, false)
                } else {
                    musicService.EXPLODE(player)
                    victoryUtil.lose(player, session.bets[player]!!)

                    inv.setItem(session.bets_slots[player]!!, createItemUtil.create(
                        ConfigData.BLACKJACK_TNT_MATERIAL(),
                        " ",
                        emptyList(),
                        false,
                        ConfigData.BLACKJACK_TNT_MODEL_DATA(),
                        true
                    ))
                }
            }

            session.dealerActive = false

            inv.setItem(27, createItemUtil.create(
                ConfigData.BLACKJACK_TNT_MATERIAL(),
                " ",
                emptyList(),
                false,
                ConfigData.BLACKJACK_TNT_MODEL_DATA(),
                true
            ))

            fullClearInterval(session, inv, false, true)
            return true
        }

        // Showdown once every active player, plus the dealer if the dealer is active, has stopped.
        // dealerStops is 0 or 1.
        if (session.activePlayers.size + (if (session.dealerActive) 1 else 0) ==
            session.stops.size + session.dealerStops
        ) {
            val dealerCount = session.sumDealerCards

            session.cardsPlayer.forEach {
                val player = it.key
                val count = session.getSumPlayerCards(player)

                // Example with the dealer at 18: a player at 17 or 23 loses, 18 is a draw that
                // returns the bet, and 20 wins at the dealer coefficient.
                if (count < dealerCount || (count > 21 && dealerCount <= 21)) {
                    musicService.EXPLODE(player)
                    victoryUtil.lose(player, session.bets[player]!!)

                    inv.setItem(session.bets_slots[player]!!, createItemUtil.create(
                        ConfigData.BLACKJACK_TNT_MATERIAL(),
                        " ",
                        emptyList(),
                        false,
                        ConfigData.BLACKJACK_TNT_MODEL_DATA(),
                        true
                    ))
                } else {
                    if (count == dealerCount) {
                        musicService.LITTLE_VICTORY(player)
                        victoryUtil.victory(player, session.bets[player]!!, 1.0,false, false)

                        inv.setItem(session.bets_slots[player]!!, createItemUtil.create(
                            ConfigData.BLACKJACK_DRAW_MATERIAL(),
                            " ",
                            emptyList(),
                            false,
                            ConfigData.BLACKJACK_DRAW_MODEL_DATA(),
                            true
                        ))
                    } else if (count > dealerCount && count <= 21) {
                        musicService.VICTORY(player)
                        victoryUtil.victory(player, session.bets[player]!!, ConfigData.BLACKJACK_DEALER_COEFFICIENT(), true, false)

                        inv.setItem(27, createItemUtil.create(
                            ConfigData.BLACKJACK_TNT_MATERIAL(),
                            " ",
                            emptyList(),
                            false,
                            ConfigData.BLACKJACK_TNT_MODEL_DATA(),
                            true
                        ))
                    }
                }
            }

            fullClearInterval(session, inv, false, true)
            return true
        }

        // Iterates a copy so that players can be removed from session.activePlayers inside the
        // loop.
        CopyOnWriteArrayList(activePlayers).forEach { player ->
            if (session.cardsPlayer.containsKey(player)) {
                // 21 wins at once only when the dealer is inactive. The player is then taken off
                // the table after 40 ticks, and the game goes on for the others.
                if (session.getSumPlayerCards(player) == 21 && !session.dealerActive) {
                    musicService.VICTORY(player)
                    victoryUtil.victory(player, session.bets[player]!!, ConfigData.BLACKJACK_DEALER_COEFFICIENT(), true, false)

                    session.activePlayers.remove(player)
                    if (activePlayers.size > 1) checkWin(session, activePlayers, inv)
                    fullRemovePlayerInterval(session, inv, player)
                    return false
                }
            }

            if (session.cardsPlayer.containsKey(player)) {
                // A bust player gets the TNT marker and leaves activePlayers. If more than one
                // player is still listed, checkWin runs again, and its result becomes this call's
                // result.
                if (session.getSumPlayerCards(player) > 21 && activePlayers.size > 0 && session.bets_slots.containsKey(player)) {
                    inv.setItem(session.bets_slots[player]!!, createItemUtil.create(
                        ConfigData.BLACKJACK_TNT_MATERIAL(),
                        " ",
                        emptyList(),
                        false,
                        ConfigData.BLACKJACK_TNT_MODEL_DATA(),
                        true
                    ))
                    musicService.EXPLODE(player)

                    session.activePlayers.remove(player)
                    val settled = activePlayers.size > 1 && checkWin(session, activePlayers, inv)
                    fullRemovePlayerInterval(session, inv, player)
                    return settled
                }
            }
        }

        return false
    }

    /**
     * Ends a game. Bets, timers, the deck and hands are cleared. With removeSession the viewers
     * are closed and the session is dropped; otherwise the session is reset to the betting stage,
     * and startNewGame also redraws the board.
     */
    private fun fullClear(session: SessionBlackjack.Session, inv: Inventory, removeSession: Boolean, startNewGame: Boolean) {
        ConfigData.PLACE_FOR_BET_SLOTS(GAME).forEach { inv.setItem(it.toInt(), customItems.PLACE_FOR_BET(
            GAME)) }

        session.bets_slots.clear()
        session.bets.clear()
        session.sessionTime = 0

        // An emptied deck makes the next giveCards build a new CardDeck.
        session.deck.deck.clear()
        session.cardsDealer.clear()

        if (session.timerId != -1) {
            Bukkit.getScheduler().cancelTask(session.timerId)
            session.timerId = -1
        }
        if (session.fun2TimerId != -1) {
            Bukkit.getScheduler().cancelTask(session.fun2TimerId)
            session.fun2TimerId = -1
            session.fun2TimerTime = 0
        }

        session.dealerHits = 0
        session.dealerStops = 0

        // Only the hands of active players are removed here; fullRemovePlayer removes the others.
        session.activePlayers.forEach { session.cardsPlayer.remove(it) }

        if (removeSession) {
            session.players.forEach { it.closeInventory() }
            SESSIONS.removeSession(session)
        } else {
            session.players.clear()
            session.activePlayers.clear()
            session.status = SessionBlackjack.Session.ESTATUS.UNLOCKED
            session.gamePart = 0
            session.hits.clear()
            session.stops.clear()
            session.doubles.clear()
            session.dealerActive = true
            if (startNewGame) refreshInventory(inv)
        }
    }

    /**
     * The 40-tick delay leaves win and loss markers on screen for about two seconds before the
     * board resets.
     */
    private fun fullClearInterval(session: SessionBlackjack.Session, inv: Inventory, removeSession: Boolean, startNewGame: Boolean) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(
            Vegas.instance!!,
            Runnable { fullClear(session, inv, removeSession, startNewGame) },
            40
        )
    }

    /**
     * Clears the eight slots to the right of the player's bet slot and removes the player from
     * every session collection. Example: bet slot 9 clears slots 10 to 17.
     */
    private fun fullRemovePlayer(session: SessionBlackjack.Session, inv: Inventory, player: Player) {
        if (session.bets_slots.containsKey(player)) {
            listOf(1, 2, 3, 4, 5, 6, 7, 8).forEach {
                inv.setItem(
                    it + session.bets_slots[player]!!,
                    null
                )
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
     * Delayed by 40 ticks so the bust or win marker stays visible before the player's cards
     * disappear.
     */
    private fun fullRemovePlayerInterval(session: SessionBlackjack.Session, inv: Inventory, player: Player) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(
            Vegas.instance!!,
            Runnable { fullRemovePlayer(session, inv, player) },
            40
        )
    }

    /**
     * At most one hit per round, and only for a player who holds cards and has fewer than 7 of
     * them.
     */
    private fun hit(player: Player, session: SessionBlackjack.Session) {
        if (!session.hits.contains(player) && !session.stops.contains(player)) {
            if (session.doubles.containsKey(player)) {
                if (session.doubles[player]!!) return
            }
            if (session.cardsPlayer.containsKey(player) && session.cardsPlayer[player]!!.size < 7) {
                musicService.BLACKJACK_HIT_BUTTON(player)
                session.hits.add(player)
                // After a double, the first hit sets the flag to true, and the check above then
                // blocks all further hits for the rest of that game.
                if (session.doubles.containsKey(player) && !session.doubles[player]!!) session.doubles[player] = true
                giveCards(session, player, 1, false, false)
            }
        }
    }

    /**
     * Stay counts only for active players and only once per round. checkWin uses the stops set to
     * decide the showdown.
     */
    private fun stay(player: Player, session: SessionBlackjack.Session) {
        if (session.activePlayers.contains(player) && !session.hits.contains(player) && !session.stops.contains(player)) {
            musicService.BLACKJACK_HIT_BUTTON(player)
            session.stops.add(player)
        }
    }

    /**
     * Allowed once per game, because doubles is cleared only in fullClear. Matching chips are
     * taken from the player's inventory, and the stored bet amount is doubled, for example from 4
     * to 8 chips.
     */
    private fun double_(player: Player, session: SessionBlackjack.Session) {
        if (!session.doubles.containsKey(player) && session.bets.containsKey(player)) {
            if (chipUtil.checkIfHaveSomeChipsInInventory(session.bets[player]!!, player.inventory)) {
                musicService.BLACKJACK_DOUBLE(player)
                chipUtil.removeChipsInInventoryBySameItem(session.bets[player]!!, player.inventory)
                session.bets[player]!!.amount = session.bets[player]!!.amount * 2
                session.doubles[player] = false
            }
        }
    }

    /**
     * Leaving returns BLACKJACK_LEAVE_PERCENT of the bet, rounded to the nearest whole chip.
     * Example: 3 chips at 50% gives 1.5, which rounds to 2.
     */
    private fun stop(player: Player, session: SessionBlackjack.Session) {
        musicService.BLACKJACK_LEAVE(player)
        if (session.bets.containsKey(player)) {
            val bet = session.bets[player]!!
            bet.amount = (bet.amount * ConfigData.BLACKJACK_LEAVE_PERCENT() / 100.0).roundToInt()
            player.inventory.addItem(bet)
        }

        val inv = session.inventory!!
        fullRemovePlayer(session, inv, player)
        inv.viewers.remove(player)
        player.closeInventory()

        // When the last player leaves, fullClear closes the table and removes the session.
        if (session.players.size == 0) fullClear(session, inv, true, false)
    }
}
