/*
 * Builds a shuffled card deck from the configured colors and card names, giving each Card a
 * blackjack value from its name; getRandomCardByValue then picks from that deck by value.
 */
package org.dorrenor.vegas.gamemodes.utils

import java.util.Collections

import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.configs.primary.ConfigData

class CardDeck {

    var deck: MutableList<Card> = mutableListOf()

    init {
        val cardDeck = ConfigData.CARD_DECK()
        for((color, cards) in cardDeck) {
            for((name, item) in cards) {
                deck.add(Card(color, name, item))
            }
        }

        Collections.shuffle(deck)
    }

    class Card() {
        var color: String? = null
        var name: String? = null
        var value: Int = 0
        var item: ItemStack? = null

        /**
         * Any name other than the four face names is parsed as an integer, so a name of "7" gives
         * 7 and a non-numeric name makes toInt throw.
         */
        constructor(color: String, name: String, item: ItemStack) : this() {
            this.color = color
            this.name = name
            // Blackjack values: face cards count 10, the ace 11, numbered cards their number
            this.value = when(name) {
                "ace" -> 11
                "queen" -> 10
                "king" -> 10
                "jack" -> 10
                else -> name.toInt()
            }
            this.item = item
        }
    }

    /**
     * Returns the first matching card in shuffled order, or null if none matches; the card is not
     * removed from the deck.
     */
    fun getRandomCardByValue(value: Int): CardDeck.Card? {
        for(card : CardDeck.Card in deck) if(card.value == value) return card
        return null
    }
}
