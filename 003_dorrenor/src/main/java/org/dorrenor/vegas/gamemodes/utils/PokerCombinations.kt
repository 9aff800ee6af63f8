/*
 * Ranks poker hands by merging the player's cards and the shared cards into a 4x13 grid of suit
 * rows and rank columns. getPriority runs the hand checks on that grid from strongest to weakest
 * and returns the first match as a pair [category, tiebreak]. Categories run from 1 for a royal
 * flush to 10 for a high card, so a smaller first number is a stronger hand. Every check only
 * reads the grid.
 */
package org.dorrenor.vegas.gamemodes.utils

class PokerCombinations {
    // Builds a suit x rank table of the given cards (suits: clubs, diamonds, hearts, spades; ranks: 2..ace)
    private fun getCardData(playerCard: List<CardDeck.Card>, fiveCards: List<CardDeck.Card>): Array<BooleanArray> {
        val cardsData = Array(4) { BooleanArray(13) }
        val cards = ArrayList<CardDeck.Card>()
        cards.addAll(playerCard)
        cards.addAll(fiveCards)
        for (card in cards) {
            // A color or name not matched by the switches below leaves its index at 0.
            var sid = 0
            var cid = 0
            when (card.color) {
                "clubs" -> sid = 0
                "diamonds" -> sid = 1
                "hearts" -> sid = 2
                "spades" -> sid = 3
            }
            when (card.name) {
                "2" -> cid = card.value - 2
                "3" -> cid = card.value - 2
                "4" -> cid = card.value - 2
                "5" -> cid = card.value - 2
                "6" -> cid = card.value - 2
                "7" -> cid = card.value - 2
                "8" -> cid = card.value - 2
                "9" -> cid = card.value - 2
                "10" -> cid = card.value - 2
                "jack" -> cid = 9
                "queen" -> cid = 10
                "king" -> cid = 11
                "ace" -> cid = 12
            }
            cardsData[sid][cid] = true
        }
        return cardsData
    }

    /**
     * Each check is called twice, once to test and once to return, and gives the same array both
     * times because the grid is not changed. [-1, -1] comes back only when both lists are empty,
     * since any card sets a cell and high_check then matches.
     */
    fun getPriority(player_card: List<CardDeck.Card>, five_cards: List<CardDeck.Card>): IntArray {
        val data = getCardData(player_card, five_cards)
        if (royal_flush(data) != null) return royal_flush(data)!!
        if (straight_flush(data) != null) return straight_flush(data)!!
        if (four_of_a_kind(data) != null) return four_of_a_kind(data)!!
        if (full_house(data) != null) return full_house(data)!!
        if (flush(data) != null) return flush(data)!!
        if (straight(data) != null) return straight(data)!!
        if (three_of_a_kind(data) != null) return three_of_a_kind(data)!!
        if (two_pair(data) != null) return two_pair(data)!!
        if (pair(data) != null) return pair(data)!!
        if (high_check(data) != null) return high_check(data)!!
        return intArrayOf(-1, -1)
    }

    /**
     * Compares two hands on their own cards only, with no shared cards. Returns true when set1 has
     * the smaller category, or the same category and a larger tiebreak; fully equal results give
     * false.
     */
    fun checkWinIfEquals(set1: List<CardDeck.Card>, set2: List<CardDeck.Card>): Boolean {
        val first = getPriority(set1, mutableListOf())
        val second = getPriority(set2, mutableListOf())
        return if (first[0] != second[0]) first[0] < second[0]
        else first[1]>second[1]
    }

    private fun royal_flush(data: Array<BooleanArray>): IntArray? {
        var count = 0
        for (sid in 0..3) {
            count = 0
            // Only columns 8 to 12 (10 through ace) of one suit are checked, and the reset on a
            // gap means all five must be present.
            for (cid in 12 downTo 8) {
                if (data[sid][cid]) count++ else count = 0
                if (count == 5) return intArrayOf(1, 0)
            }
        }
        return null
    }

    private fun straight_flush(data: Array<BooleanArray>): IntArray? {
        var count = 0
        for (sid in 0..3) {
            count = 0
            // Running to -1 and wrapping with (cid + 13) % 13 visits the ace again below the 2, so
            // A-2-3-4-5 counts. The returned cid is the lowest card of the run: 6-5-4-3-2 gives 0
            // and the ace-low run gives -1.
            for (cid in 12 downTo -1) {
                if (data[sid][(cid + 13) % 13]) count++ else count = 0
                if (count == 5) return intArrayOf(2, cid)
            }
        }
        return null
    }

    private fun four_of_a_kind(data: Array<BooleanArray>): IntArray? {
        var count = 0
        // Ranks are scanned from ace down, so the highest rank held in all four suits is the one
        // reported.
        for (cid in 12 downTo 0) {
            count = 0
            for (sid in 0..3) {
                if (data[sid][cid]) count++ else count = 0
                if (count == 4) return intArrayOf(3, cid)
            }
        }
        return null
    }

    private fun full_house(data: Array<BooleanArray>): IntArray? {
        var x = 0
        var y = 0
        var z = 0
        var d = 0
        // Here sid walks ranks and cid walks suits. The first rank with exactly three cards
        // becomes y, and another rank with at least two becomes z. Both are packed as y * 13 + z,
        // so kings over fives give 11 * 13 + 3 = 146.
        for (sid in 12 downTo 0) {
            var c = 0
            for (cid in 0..3) {
                if (data[cid][sid]) c++
            }
            if (c == 3 && x == 0) {
                x = c
                y = sid
            } else if (c >= 2 && d == 0) {
                d = 2
                z = sid
            }
            if (x == 3 && d == 2) {
                return intArrayOf(4, y * 13 + z)
            }
        }
        return null
    }

    private fun flush(data: Array<BooleanArray>): IntArray? {
        var count = 0
        var value = 0
        for (sid in 0..3) {
            // Present ranks of one suit are folded high to low in base 13, and the scan stops at
            // the fifth. Hearts A, J, 9, 6, 3 give 363741, and the value stays below 13^5, so it
            // fits in an Int.
            for (cid in 12 downTo 0) {
                if (data[sid][cid]) {
                    count++
                    value = value * 13 + cid
                }
                if (count >= 5) return intArrayOf(5, value)
            }
            count = 0
            value = 0
        }
        return null
    }

    private fun straight(data: Array<BooleanArray>): IntArray? {
        var i = 0
        var j = 0
        // A rank counts if it is held in any suit; i is the run length and j is the rank where the
        // run started, which is its top card. So 9-8-7-6-5 returns 7, and 5-4-3-2-A returns 3
        // through the same ace wrap as straight_flush.
        for (cid in 12 downTo -1) {
            var totalcard = 0
            for (sid in 0..3) {
                if (data[sid][(cid + 13) % 13]) totalcard++
            }
            if (totalcard > 0) {
                if (i == 0) j = cid
                i++
            } else {
                j = 0
                i = 0
            }
            if (i == 5) return intArrayOf(6, j)
        }
        return null
    }

    private fun three_of_a_kind(data: Array<BooleanArray>): IntArray? {
        var i = 0
        // A rank matches only when exactly three suits hold it, and i is cleared after each rank.
        for (cid in 12 downTo 0) {
            for (sid in 0..3) if (data[sid][cid]) i++
            if (i == 3) return intArrayOf(7, cid)
            i = 0
        }
        return null
    }

    private fun two_pair(data: Array<BooleanArray>): IntArray? {
        var x = 0
        var y = 0
        var z = 0
        var d = 0
        // Scanning down, the first rank with exactly two cards is y and the next is z, so y > z;
        // queens and fours give 10 * 13 + 2 = 132.
        for (sid in 12 downTo 0) {
            var c = 0
            for (cid in 0..3) {
                if (data[cid][sid]) c++
            }
            if (c == 2 && x == 0) {
                x = c
                y = sid
            } else if (c == 2 && d == 0) {
                d = 2
                z = sid
            }
            if (x == 2 && d == 2) return intArrayOf(8, y * 13 + z)
        }
        return null
    }

    private fun pair(data: Array<BooleanArray>): IntArray? {
        var
                i = 0
        for (cid in 12 downTo 0) {
            for (sid in 0..3) if (data[sid][cid]) i++
            if (i == 2) return intArrayOf(9, cid)
            i = 0
        }
        return null
    }

    private fun high_check(data: Array<BooleanArray>): IntArray? {
        // Returns the highest rank present in any suit, or null when the grid is empty.
        for (cid in 12 downTo 0) for (sid in 0..3) {
            if (data[sid][cid]) return intArrayOf(10, cid)
        }
        return null
    }
}
