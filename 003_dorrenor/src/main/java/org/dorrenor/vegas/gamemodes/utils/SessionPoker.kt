/*
 * Keeps the state of poker tables: SessionPoker owns a list of Session objects, hands out a table
 * with fewer than four stored inventories or creates one, and finds a table again from an open
 * inventory. Each Session spreads one table over parallel maps keyed by Player (seat, inventory,
 * bet, hole cards, active flag, boss bar) plus the five board cards, the deck, pot counters and
 * scheduler task ids. Because the state is split, removing a player takes one remove call per map.
 * newCardDeck must run before any dealing method, and every task id uses -1 to mean no task.
 */
package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.Bukkit
import org.bukkit.boss.BossBar
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.dorrenor.vegas.Vegas

/**
 * Основной сеанс покера
 */
class SessionPoker {
    /**
     * Backing list that getSessions returns as a read-only List, so callers see later additions
     * and removals; only removeSession and createNewSession change it.
     */
    private val sessionList: ArrayList<Session> = ArrayList()

    fun getSessions(): List<Session> {
        return sessionList
    }

    /**
     * Сессии покера
     */
    class Session {
        //Slots
        private val slots: HashMap<Player, Int> = HashMap()
        /**
         * Seat numbers in turn order; getFirstPlayer and nextPlayer walk this list, so seat 44
         * holds the third turn position.
         */
        private val playerSlots: List<Int> = listOf(9, 36, 44, 17)

        //Inventories
        private var inventories: HashMap<Player, Inventory> = HashMap()

        //Player cards, players bet
        private var bets: MutableMap<Player, Double> = LinkedHashMap()
        private val cards5: ArrayList<CardDeck.Card> = ArrayList()
        private var cardDeck: CardDeck? = null
        private val cards: HashMap<Player, MutableList<CardDeck.Card>> = HashMap()

        //Players activity
        private val activePlayers: HashMap<Player, Boolean> = HashMap()
        /**
         * A null value means the player is seated but has no bar; setBossBar detaches the previous
         * bar before storing a new one.
         */
        private val bossbars: HashMap<Player, BossBar?> = HashMap()
        var fullBank = 0.0
        var totalBet = 0.0
        var raiseBet = 0.0
        var totalRaises = 0

        //Player step
        private var playerStep: Player? = null
        var isPlayerPressed = true

        //WaitStep
        private var waitStepId = -1
        private var waitStepTime = 0
        private var preStartId = -1
        /**
         * Counts down by one per minusWaitTimer call; nothing in this class sets it back to 5.
         */
        var waitTimer = 5

        //Tasks of the game at this table: end, winner title, board cards, first turn
        var R_ID1: Int = -1
        var R_ID2: Int = -1
        /**
         * Holds several task ids at once, unlike the single-id fields around it.
         */
        var R_ID3: MutableList<Int> = arrayListOf()
        var R_ID4: Int = -1

        /**
         * Добавить игрока в сессию с его местом
         * @param slot место в покере
         */
        fun addNewPlayer(player: Player, slot: Int) {
            // Seats the player with an empty hand, inactive and without a bar; no inventory is
            // stored, so the seat does not count toward getFreeSession's limit of four until
            // setInventory is called.
            slots[player] = slot
            cards[player] = ArrayList()
            activePlayers[player] = false
            bossbars[player] = null
        }

        fun getMaxPossibleBet(): Double {
            // Gives the smallest economy balance among active players, e.g. balances 120, 80 and
            // 300 give 80; needs at least one active player, since min() on an empty list throws
            // NoSuchElementException.
            return activePlayers.filterValues { value: Boolean -> value }
                .keys
                .map { k: Player ->
                    Vegas.vegasEconomy.getBalance(k)
                }
                .min()
        }

        /**
         * Проверка есть ли инвентарь у игрока
         */
        fun isPlayerHasInventory(player: Player): Boolean {
            return inventories.containsKey(player)
        }

        /**
         * Получить инвентарь для игрока
         * @return инвентарь или null
         */
        fun getInventory(player: Player): Inventory? {
            return inventories[player]
        }

        /**
         * Добавить инвентарь игроку
         */
        fun setInventory(player: Player, inv: Inventory) {
            inventories[player] = inv
        }

        fun getAllInventories(): HashMap<Player, Inventory> {
            // Returns the live map, not a copy; getFreeSession counts its entries and getSession
            // searches its values.
            return inventories
        }

        /**
         * Удалить инвентарь у игрока
         */
        fun removeInventory(player: Player) {
            inventories.remove(player)
        }

        /**
         * Очистить инвентари
         */
        fun clearInventories() {
            inventories.clear()
        }

        /**
         * Устанвоить ставку игрока
         */
        fun setPlayerBet(player: Player, bet: Double) {
            bets[player] = bet
        }

        /**
         * Получить ставку игрока
         */
        fun getPlayerBet(player: Player): Double {
            // A player with no entry counts as a 0.0 bet.
            return bets.getOrDefault(player, 0.0)
        }

        /**
         * Убрать ставку игрока
         */
        fun removePlayerBet(player: Player) {
            bets.remove(player)
        }

        fun getHighestBet(): Double {
            // The empty case returns 0.0 first because max() throws when there are no values.
            return if (bets.isEmpty()) {
                0.0
            } else {
                bets.values.max()
            }
        }

        fun clearPlayersBets() {
            bets.clear()
        }

        /**
         * Проходили ли все поставили одинаковое кол-во денег
         */
        fun isAllBetsEquals(): Boolean {
            // True only when at least one bet exists and all match: 10, 10, 10 gives true, 10 and
            // 20 gives false, and no bets gives false because distinct() is empty.
            return bets.values.distinct().size == 1
        }

        /**
         * Установить карты дилера
         */
        fun setDealerCards() {
            // Removing at i while i grows skips a card each step: from a deck a,b,c,d,e,f,g,h,i
            // the board gets a, c, e, g, i and b, d, f, h stay in the deck, so the deck needs at
            // least nine cards and newCardDeck must have run or the !! throws.
            for (i in 0..4) {
                cards5.add(cardDeck!!.deck[i])
                cardDeck!!.deck.removeAt(i)
            }
        }

        /**
         * Получить карту дилера 5 карт
         */
        fun getCard5ByIndex(index: Int): CardDeck.Card {
            // Valid indexes are 0 to 4 after setDealerCards; before it, or after clearAllCards,
            // the list is empty and any index throws.
            return cards5[index]
        }

        fun getCard5List(): List<CardDeck.Card> {
            return cards5
        }

        /**
         * Новая колода
         */
        fun newCardDeck() {
            cardDeck = CardDeck()
        }

        /**
         * Получить слот игрока
         */
        fun getSlot(player: Player): Int {
            // Throws NullPointerException for a player without a seat, so check
            // isActivePokerPlayer first.
            return slots[player]!!
        }

        /**
         * Есть ли в сессии игроки
         */
        val isAnyBodyInSession: Boolean
            get() = slots.size > 0

        /**
         * Является ли игрок активным в покере
         */
        fun isActivePokerPlayer(player: Player): Boolean {
            return slots.containsKey(player)
        }

        /**
         * Получить всех игроков с местом
         */
        fun getAllSetPlayers(): Set<Player> {
            // toSet copies the keys, so callers can loop over the result while seats are removed.
            return slots.keys.toSet()
        }

        /**
         * Получить слоты всех игроков в игре
         */
        fun getAllActiveSlotsOfPlayers(): Set<Int> {
            // Only players whose flag is true; a seated player missing from activePlayers is left
            // out.
            return slots.filter { (k: Player, _: Int) -> activePlayers[k] == true }.values.toSet()
        }

        /**
         * Убрать игроку слот
         */
        fun removeSlot(player: Player) {
            slots.remove(player)
        }

        /**
         * Очистить список игроков и их мест.
         */
        fun clearSlots() {
            slots.clear()
        }

        /**
         * Первый игрок кто ходит
         */
        fun getFirstPlayer(): Player? {
            // Scans seats in playerSlots order and returns the holder of the first seat that is
            // both taken and active, or null when no seated player is active.
            val allActiveSlots: Set<Int> = getAllActiveSlotsOfPlayers()
            for (s in playerSlots) {
                if (slots.containsValue(s) && allActiveSlots.contains(s)) {
                    return slots.filterValues { value: Int -> value == s }.keys.first()
                }
            }
            return null
        }

        /**
         * Получить список всех слотов
         */
        fun getPlayerSlots(): List<Int> {
            return playerSlots
        }

        /**
         * Следующий игрок
         */
        val nextPlayer: Player?
            get() {
                // With no current turn, play starts from getFirstPlayer.
                val p: Player = playerStep ?: return getFirstPlayer()
                // A player without a seat gives index -1, so the loop below tries every seat from
                // the start.
                val indexOf: Int = playerSlots.indexOf(slots[p])
                val allActiveSlots: Set<Int> = getAllActiveSlotsOfPlayers()
                val cel: ArrayList<Int> = ArrayList()
                // Seats after the current one are tried first: with A active on 9, B inactive on
                // 36 and C active on 44, a turn at A skips 36 and returns C.
                for ((index, slot) in playerSlots.withIndex()) {
                    if (index > indexOf) {
                        if (slots.containsValue(slot) && allActiveSlots.contains(slot)) {
                            return slots.filterValues { value: Int -> value == slot }.keys.first()
                        }
                    } else cel.add(index)
                }
                for (slot in cel) {
                    if (slots.containsValue(slot) && allActiveSlots.contains(slot)) {
                        return slots.filterValues { value: Int -> value == slot }.keys.first()
                    }
                }
                // With seats from playerSlots, when no later seat is active the result comes from
                // getFirstPlayer, so a turn at C in the example returns A, and a lone active
                // player gets the turn again.
                return getFirstPlayer()
            }

        /**
         * Установить стартовые карты для игроков
         */
        fun setStartCardsToPlayers() {
            // Deals two cards to each seated player, active or not, always taking index 0 and
            // removing it; needs newCardDeck first and two cards per seat.
            for (k in getAllSetPlayers()) {
                for (i in 0..1) {
                    val list: MutableList<CardDeck.Card> = cards.getOrDefault(k, ArrayList())
                    list.add(cardDeck!!.deck[0])
                    cards[k] = list
                    cardDeck!!.deck.removeAt(0)
                }
            }
        }

        /**
         * Получить карты игрока
         */
        fun getPlayerCards(player: Player): List<CardDeck.Card> {
            // Returns the stored mutable list, or a fresh empty list for a player with no hand.
            return cards.getOrDefault(player, ArrayList())
        }

        /**
         * Очистить все карты дилера и игроков.
         */
        fun clearAllCards() {
            cards.clear()
            cards5.clear()
            // With the deck dropped, newCardDeck must run again before the next deal.
            cardDeck = null
        }

        /**
         * Убрать карты игрока
         */
        fun removeCards(player: Player) {
            cards.remove(player)
        }

        /**
         * Установить активность игроку
         */
        fun setPlayerActive(player: Player, active: Boolean) {
            activePlayers[player] = active
        }

        /**
         * Установить активность всем игрокам
         */
        fun setAllPlayerActivity(active: Boolean) {
            // Only changes players already in the map; replaceAll adds no entries.
            activePlayers.replaceAll { _, _ -> active }
        }

        /**
         * Получить статус активности игрока
         */
        fun isPlayerActive(player: Player): Boolean {
            return activePlayers.getOrDefault(player, false)
        }

        /**
         * Получить всех активных игроков
         */
        fun getAllActivePlayer(): Set<Player> {
            // filterValues builds a new map, so the returned keys do not follow later changes.
            return activePlayers.filterValues { value: Boolean -> value }.keys
        }

        /**
         * Убрать активного игрока
         */
        fun removeActivePlayer(player: Player) {
            activePlayers.remove(player)
        }

        /**
         * Очистить список активных игроков
         */
        fun clearActivePlayers() {
            activePlayers.clear()
        }

        /**
         * Добавить биддар игроку
         */
        fun setBossBar(player: Player, bossBar: BossBar?) {
            // Players without a seat are ignored, so removeBossBar must come before removeSlot or
            // the old bar is never detached.
            if (!isActivePokerPlayer(player)) return
            val bar: BossBar? = bossbars[player]
            bar?.removePlayer(player)
            bossbars[player] = bossBar
        }

        /**
         * Убрать ему биддар
         */
        fun removeBossBar(player: Player) {
            setBossBar(player, null)
            bossbars.remove(player)
        }

        /**
         * Очистить все боссбары
         */
        fun clearBossBars() {
            // Only drops the references; no bar gets removePlayer here, so removeBossBar per
            // player is what detaches them.
            bossbars.clear()
        }

        /**
         * Добавить очков в банк
         */
        fun addFullBank(amount: Double) {
            fullBank += amount
        }

        /**
         * Увеличить ставку рейза
         */
        fun addRaiseBet(amount: Double) {
            raiseBet += amount
        }

        /**
         * Игрок, чей ход
         */
        var playersTurn: Player?
            get() = playerStep
            set(player) {
                playerStep = player
            }

        /**
         * Добавить рейз
         */
        fun addTotalRaises() {
            totalRaises++
        }

        /**
         * Установить идентификатор задачи ожидания хода
         */
        fun setWaitStepID(id: Int) {
            waitStepId = id
        }

        /**
         * Отменить задачу ожидания хода, если есть
         */
        fun cancelWaitStepCycle() {
            if (waitStepId != -1) {
                // Resetting the id to -1 makes a second call do nothing; waitStepTime is reset
                // along with it.
                Bukkit.getScheduler().cancelTask(waitStepId)
                waitStepId = -1
                waitStepTime = 0
            }
        }

        /**
         * -1 секунда таймера
         */
        fun minusWaitTimer() {
            waitTimer--
        }

        fun setPreStartID(id: Int) {
            preStartId = id
        }

        val preStartID: Int
            get() = preStartId

        fun cancelPreStartID() {
            if (preStartId != -1) {
                Bukkit.getScheduler().cancelTask(preStartId)
                preStartId = -1
                // waitStepTime is also reset by cancelWaitStepCycle, so either cancel clears it.
                waitStepTime = 0
            }
        }

        /**
         * Cancel the tasks of the game at this table
         */
        fun cancelTasks() {
            if (R_ID1 != -1) {
                Bukkit.getScheduler().cancelTask(R_ID1)
                R_ID1 = -1
            }
            if (R_ID2 != -1) {
                Bukkit.getScheduler().cancelTask(R_ID2)
                R_ID2 = -1
            }
            if (R_ID3.isNotEmpty()) {
                for (i in R_ID3) {
                    // Only ids still queued in the scheduler are cancelled, but the whole list is
                    // cleared afterwards.
                    if (Bukkit.getScheduler().isQueued(i)) Bukkit.getScheduler().cancelTask(i)
                }
                R_ID3.clear()
            }
            if (R_ID4 != -1) {
                Bukkit.getScheduler().cancelTask(R_ID4)
                R_ID4 = -1
            }
        }
    }

    /**
     * Удалить сессию
     */
    fun removeSession(session: Session) {
        sessionList.remove(session)
    }

    /**
     * Создать новую сессию
     */
    fun createNewSession(): Session {
        val s = Session()
        sessionList.add(s)
        return s
    }

    /**
     * Получить незаполненную сессию
     */
    fun getFreeSession(): Session {
        // Fullness is judged by stored inventories, not seats: with tables holding 4 and 2
        // inventories the second is returned, and when every table has four, or none exist, a new
        // one is created and added.
        return sessionList.firstOrNull { it.getAllInventories().size < 4 } ?: createNewSession()
    }

    /**
     * Получить сессию из инвентаря
     */
    fun getSession(inv: Inventory): Session? {
        // Compares the inventory by equals across all tables; null when no table holds it.
        return sessionList.firstOrNull { it.getAllInventories().values.contains(inv) }
    }
}
