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

        constructor(color: String, name: String, item: ItemStack) : this() {
            this.color = color
            this.name = name
            // Face cards and aces rank above numbered cards, which use their number
            this.value = when(name) {
                "ace" -> 14
                "queen" -> 12
                "king" -> 13
                "jack" -> 11
                else -> name.toInt()
            }
            this.item = item
        }
    }

    fun getRandomCardByValue(value: Int): CardDeck.Card? {
        for(card : CardDeck.Card in deck) if(card.value == value) return card
        return null
    }
}
