package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

/**
 * Klasa sesji.
 *
 * Trzyma wszelkie informacje na temat toczącej się rundy (kto, co, ile, jaka historia, stan itd.)
 */
class SessionDoubleRoulette{

    // Lista grających graczy
    val players = mutableMapOf<Player, SessionPlayer>()
    // Stan sesji
    var isSessionActive = false

    var waitID = -1
    var rollingID = -1

    private var history = ArrayDeque<String>(100)

    // Bank
    var bank:Double = 0.0
        private set

    /**
     * Klasa sesyjna dla każdego gracza.
     *
     * Trzyma jego zakłady w ich różnych kolorach, wszystkie czekające na wyciągnięcie gracza
     * Trzyma również inventory gracza
     *
     * @param player Gracz
     * @param inv Ekwipunek gracza
     */
    class SessionPlayer(val player: Player, val inv: Inventory) {
        private val bets = mutableMapOf<String, SessionBet>()

        /** Pobierz zakład danego gracza o podanym kolorze
         *
         * jeśli nie istnieje, zwróci null
         *
         * @param color kolor
         * @return SessionBet lub NULL
         * */
        fun getBet(color: String) = bets[color]

        /**
         * Dodaj nowy zakład do kapsuły gracza lub
         * dodaj do istniejącego nowe elementy
         *
         * @param color kolor zakładu
         * @param bet Item, który stawia
         * @param chipPrice Cena danej stawki
         */
        fun addNewBet(color: String, bet:ItemStack, chipPrice: Double){
            // getOrDefault does not store the new SessionBet, so it must be put back below or a
            // first bet on a color would be lost.
            val sessionBet = bets.getOrDefault(color, SessionBet())
            sessionBet.addBet(bet, chipPrice)
            bets[color] = sessionBet
        }

        /**
         * Usuń wszystkie zakłady dla danego koloru
         *
         * @param color Kolor
         */
        fun removeBets(color: String){
            bets.remove(color)
        }

        /**
         * Dane dla konkretnego zakładu
         *
         * @property bet Lista z obiektami (ItemStack) na których posiadacz stawiał
         * @property chipPrice Cena całkowita
         */
        class SessionBet{
            private val bet = mutableListOf<ItemStack>()
            var chipPrice: Double = 0.0
                private set

            /**
             * Dodaj stawkę do tego koloru
             *
             * @param bet Obiekt
             * @param chipPrice Cena
             */
            fun addBet(bet: ItemStack, chipPrice: Double){
                this.bet.add(bet)
                // The price adds up across chips: a 10.0 chip and a 5.0 chip on one color give
                // chipPrice 15.0.
                this.chipPrice += chipPrice
            }

            /** Pozyskaj dane zakłady
             *
             * @return Lista <ItemStack>
             * */
            fun getBet() = bet
        }
    }

    /**
     * Pobierz obiekt klasy zakładu gracza
     *
     * @param player Gracz
     * @return SessionPlayer lub NULL (jeśli nie gra)
     */
    fun getSessionPlayer(player: Player) = players[player]

    /**
     * Dodaj gracza do sesji
     */
    fun addPlayer(player: Player, inv: Inventory) {
        players[player] = SessionPlayer(player, inv)
    }

    /**
     * Wywal gracza z sesji
     */
    fun removePlayer(player: Player) {
        players.remove(player)
    }

    /**
     * Dodaj stawkę dla konkretnego gracza i koloru
     *
     * @param player Gracz
     * @param color da jaki kolor stawia
     * @param bet Item (do ścieżki)
     * @param chipPrice Cena stawki
     */
    fun addBet(player: Player, color: String, bet: ItemStack, chipPrice: Double) {
        // Cloned so later changes to the caller's stack do not alter the stored bet. Throws if the
        // player was not added with addPlayer first.
        players[player]!!.addNewBet(color, bet.clone(), chipPrice)
        bank += chipPrice
    }

    /**
     * Anulowanie zakładu
     *
     * dostarcza listę z obektami stawki jaką
     * postawił cofnięty gracz
     *
     * @param color kolor rzucony
     * @param player cofany gracz
     * @return List <ItemStack>
     */
    fun getMoneyBack(color: String, player: Player): List<ItemStack> {
        // Returns an empty list and leaves the bank unchanged when the player is not in the
        // session or has no bet on this color.
        if (!players.containsKey(player)) return listOf()

        val bet = players[player]!!.getBet(color) ?: return listOf()

        // Takes back exactly what addBet added to the bank for this color.
        bank -= bet.chipPrice
        players[player]!!.removeBets(color)

        return bet.getBet()
    }

    /**
     *
     * Dodaj element do historii wylosowanych kolorów.
     *
     */
    fun addElementToHistory(color: String) {
        // Keeps at most 100 entries by dropping the oldest before adding, so a 101st color pushes
        // out the first.
        if (history.size == 100)
            history.removeFirst()
        history.addLast(color)
    }

    /**
     *
     * Pobiera ostatnich 7 elementów z historii
     *
     */
    val lastHistoryElements: List<String> get() {
        // Newest first. With history a..j (10 entries) this gives j, i, h, g, f, e, d. With fewer
        // than 7 entries it returns all of them.
        return history.toList().takeLast(7).reversed()
    }

    /**
     * Ile razy występuje dany kolor podany w historii wygranych
     *
     * @param color Kolor
     * @return Liczba całkowita
     */
    fun getHowManyColorsInTheList(color: String) = history.count { it == color }

    /**
     * Wyczyść historię
     */
    fun clearHistory() = history.clear()

    /**
     * Wyczyszczenie sesji
     *
     * czyszczenie wszystkich danych odnośnie
     * sesji.
     */
    fun clearSession() {
        isSessionActive = false
        bank = 0.0
        // -1 means no task is scheduled, so only real task IDs are cancelled. Players and history
        // are kept.
        if (waitID != -1){
            Bukkit.getScheduler().cancelTask(waitID)
            waitID = -1
        }
        if (rollingID != -1){
            Bukkit.getScheduler().cancelTask(rollingID)
            rollingID = -1
        }
    }

}
