/*
 * Ranks a poker hand built from card items whose "Card" tag holds a suit and rank. getCardData
 * marks every card in a 4 by 13 suit-by-rank grid, and getPriority runs the category checks from
 * strongest to weakest. It returns the first match as [category, score], where category 1 is royal
 * flush and 10 is high card, so a lower first number wins. The score only orders hands within one
 * category. checkWinIfEquals compares two sets through getPriority.
 */
package org.dorrenor.vegas.gamemodes.utils

import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.nms.NMS

class PokerCombinations{

    private val nms = NMS()

    /**
     * Rank index 0 is the two and 12 the ace, so "hearts/queen" sets cardData[2][10]. A repeated
     * card sets the same flag again and so counts once.
     */
    private fun getCardData(playerCard: List<ItemStack>, fiveCards: List<ItemStack>): Array<BooleanArray> {
        val cardData = Array(4) { BooleanArray(13) }

        for (card in playerCard + fiveCards) {
            val convertedCard = nms.getItemStack(card)
            // Card tag format: "suit/rank"
            val cardValue = nms.getTagValueByKey(convertedCard, "Card")!!.split(Regex("/")).dropLastWhile { it.isEmpty() }.toTypedArray()

            // A missing Card tag makes the !! above throw, and a tag with no slash leaves one
            // piece, so reading cardValue[1] throws.
            val suit = cardValue[0]
            val rank = cardValue[1]

            // Unknown suit or rank strings fall to index 0, which is clubs or the two.
            val suitIndex = when(suit) {
                "clubs" -> 0
                "diamonds" -> 1
                "hearts" -> 2
                "spades" -> 3
                else -> 0
            }

            // Numeric ranks map by subtracting two, so "10" becomes 8, leaving 9 to 12 for jack
            // through ace.
            val rankIndex = when (rank) {
                "2", "3", "4", "5", "6", "7", "8", "9", "10" -> rank.toInt() - 2
                "jack" -> 9
                "queen" -> 10
                "king" -> 11
                "ace" -> 12
                else -> 0
            }

            cardData[suitIndex][rankIndex] = true
        }

        return cardData
    }

    /**
     * The first non-null result wins, so a hand that is both straight and flush reports as a
     * straight flush. The [-1, -1] fallback is reached only when no card was marked, since
     * high_card then returns null.
     */
    fun getPriority(player_card: List<ItemStack>, five_cards: List<ItemStack>): IntArray {
        val cardData = getCardData(player_card, five_cards)

        return royal_flush(cardData) ?:
        straight_flush(cardData) ?:
        four_of_a_kind(cardData) ?:
        full_house(cardData) ?:
        flush(cardData) ?:
        straight(cardData) ?:
        three_of_a_kind(cardData) ?:
        two_pair(cardData) ?:
        pair(cardData) ?:
        high_card(cardData) ?:
        intArrayOf(-1, -1)
    }

    fun checkWinIfEquals(set1: List<ItemStack>, set2: List<ItemStack>): Boolean {
        val priority1 = getPriority(set1, listOf())
        val priority2 = getPriority(set2, listOf())

        // True when set1's category number is lower, or equal with a higher score; identical
        // results give false. Pair of kings [9, 11] against pair of nines [9, 7] gives true.
        return priority1[0] < priority2[0] || (priority1[0] == priority2[0] && priority1[1] > priority2[1])
    }

    /**
     * Needs ace down to ten, ranks 12 to 8, all in one suit; the score is fixed at 0.
     */
    private fun royal_flush(cards: Array<BooleanArray>):IntArray? {
        var contiguousCount = 0
        for (suit in 0..3) {
            contiguousCount = 0
            for (rank in 12 downTo 8) {
                if (cards[suit][rank]) {
                    contiguousCount++
                    if (contiguousCount == 5) {
                        return intArrayOf(1, 0)
                    }
                } else {
                    contiguousCount = 0
                }
            }
        }
        return null
    }

    /**
     * Scans each suit from the ace down; the score is the rank where the run reaches five, its
     * lowest card. Hearts nine to king reaches five at rank 7, giving [2, 7]. Only ranks 12 to 0
     * are scanned.
     */
    private fun straight_flush(cards: Array<BooleanArray>):IntArray? {
        var contiguousCount = 0
        for (suit in 0..3) {
            contiguousCount = 0
            for (rank in 12 downTo 0) {
                if (cards[suit][rank]) {
                    contiguousCount++
                    if (contiguousCount == 5) {
                        return intArrayOf(2, rank)
                    }
                } else {
                    contiguousCount = 0
                }
            }
        }
        return null
    }

    /**
     * Returns the highest rank held in all four suits as [3, rank].
     */
    private fun four_of_a_kind(cards: Array<BooleanArray>):IntArray? {
        var count = 0

        for (rank in 12 downTo 0) {
            count = 0
            for (suit in 0..3) {
                if (cards[suit][rank]) {
                    count++
                    if (count == 4) {
                        return intArrayOf(3, rank)
                    }
                } else {
                    count = 0
                }
            }
        }
        return null
    }

    /**
     * From the top rank down, the first rank with exactly three cards becomes the triple and the
     * first other rank with two or more becomes the pair, so a lower second triple can act as the
     * pair. Kings over fives score 11*3 + 3*2 = 39.
     */
    private fun full_house(cards: Array<BooleanArray>):IntArray? {
        var threes = 0;
        var threeVal = 0;
        var twos = 0;
        var twoVal = 0;

        for (rank in 12 downTo 0) {
            var count = 0

            for (suit in 0..3) {
                if (cards[suit][rank]) {
                    count++
                }
            }

            if (count == 3 && threes == 0) {
                threes = count
                threeVal = rank
            } else {
                if (count >= 2 && twos == 0) {
                    twos = 2
                    twoVal = rank
                }
            }
            if (threes == 3 && twos == 2) {
                return intArrayOf(4, threeVal*3 + twoVal*2)
            }
        }

        return null
    }

    /**
     * Suits are tried clubs first; the score is the sum of the top five rank indices in the first
     * suit holding five cards. Hearts A, K, 9, 5, 2 score 12+11+7+3+0 = 33.
     */
    private fun flush(cards: Array<BooleanArray>):IntArray? {
        var count = 0;
        var priority = 0;

        for (suit in 0..3) {
            for (rank in 12 downTo 0) {
                if (cards[suit][rank]) {
                    count++
                    priority += rank

                    if (count >= 5) {
                        return intArrayOf(5, priority)
                    }
                }
            }

            count = 0
            priority = 0
        }

        return null
    }

    private fun straight(cards: Array<BooleanArray>):IntArray? {
        var count = 0
        var priority = 0

        for (rank in 12 downTo -1) {
            var hasCard = false

            for (suit in 0..3) {
                // Rank -1 wraps to 12 through the modulo, so the ace also counts below the two.
                // A-2-3-4-5 starts its run at rank 3 and reaches five at -1, giving [6, 3]; the
                // score is the run's top rank.
                if (cards[suit][(rank + 13) % 13]) {
                    hasCard = true
                }
            }

            if (hasCard) {
                if (count == 0) {
                    priority = rank
                }
                count++
            } else {
                count = 0
                priority = 0
            }

            if (count == 5) {
                return intArrayOf(6, priority)
            }
        }
        return null
    }

    /**
     * Takes the highest rank held in exactly three suits, so four of a kind does not match here.
     */
    private fun three_of_a_kind(cards: Array<BooleanArray>):IntArray? {
        var count = 0

        for (rank in 12 downTo 0) {
            for (suit in 0..3) {
                if (cards[suit][rank]) {
                    count++
                }
            }

            if (count == 3) {
                return intArrayOf(7, rank)
            }

            count = 0
        }
        return null
    }

    /**
     * Scanning from the top, the first rank with exactly two cards becomes pairVal and the next
     * altPairVal. Kings and nines score 11*2 + 7*2 = 36.
     */
    private fun two_pair(cards: Array<BooleanArray>):IntArray? {
        var pairCount = 0;
        var pairVal = 0;
        var altPairCount = 0;
        var altPairVal = 0;

        for (rank in 12 downTo 0) {
            var count = 0

            for (suit in 0..3) {
                if (cards[suit][rank]) {
                    count++
                }
            }

            if (count == 2 && pairCount == 0) {
                pairCount = count
                pairVal = rank
            } else {
                if (count == 2 && altPairCount == 0) {
                    altPairCount = 2
                    altPairVal = rank
                }
                if (pairCount == 2 && altPairCount == 2) {
                    return intArrayOf(8, pairVal*2 + altPairVal*2)
                }
            }
        }
        return null
    }

    /**
     * Highest rank held in exactly two suits, returned as [9, rank].
     */
    private fun pair(cards: Array<BooleanArray>):IntArray? {
        var count = 0

        for (rank in 12 downTo 0) {
            for (suit in 0..3) {
                if (cards[suit][rank]) {
                    count++
                }
            }

            if (count == 2) {
                return intArrayOf(9, rank)
            }

            count = 0
        }
        return null
    }

    /**
     * Highest marked rank in any suit; this returns null only when the grid is empty.
     */
    private fun high_card(cards: Array<BooleanArray>):IntArray? {
        for (rank in 12 downTo 0) {
            for (suit in 0..3) {
                if (cards[suit][rank]) {
                    return intArrayOf(10, rank)
                }
            }
        }
        return null
    }
}
