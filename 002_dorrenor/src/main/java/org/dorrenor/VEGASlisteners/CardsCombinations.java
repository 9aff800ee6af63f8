/*
 * Ranks a poker hand of card items by reading each item's "Card" tag into a 4×13 suit-by-rank
 * grid. The grid is then tested against hand categories from strongest to weakest. getPriority
 * returns {category, tiebreak}: category 1 is a royal flush, 10 is high card, and -1 means no
 * cards; the first checker that matches decides the result. checkWinIfEquals ranks two hands
 * independently and compares these pairs. Every checker reads only the grid, so a duplicated card
 * fills the same cell once.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.dorrenor.VEGAS_NMS.NMS_GUI;

public class CardsCombinations {

    /// [0] // clubs, diamonds, hearts, spades || :[0], :[1], :[2], :[3] ||
    /// [0] // 2, 3, 4, 5, 6, 7, 8, 9, 10, Jack, Queen, King, Ace || :[0] ... :[9], :[10], :[11], :[12] ||
    /// true - есть карта, false - нет определенной карты

    private static boolean[][] getCardData(List<ItemStack> you, List<ItemStack> dealer) {
        // Player and dealer cards are merged into one pool before ranking, so the grid describes
        // the combined hand.
        boolean[][] cards = new boolean[4][13];

        List<ItemStack> total_cards = new ArrayList<>();
        total_cards.addAll(you);
        total_cards.addAll(dealer);

        for (ItemStack is : total_cards) {


            // A tag such as "hearts/Queen" becomes x = 2, y = 10.
            String card_name = NMS_GUI.getTagTag(NMS_GUI.getItemStack(is), "Card");
            // format {card_color}/{card_symbol}
            String card_color = card_name.split("/")[0];
            // A tag without a slash makes index 1 throw ArrayIndexOutOfBoundsException.
            String card_symbol = card_name.split("/")[1];


            // An unknown suit or rank keeps 0, so the card is marked as clubs or as a 2.
            int x = 0;
            int y = 0;

            // x
            switch (card_color) {
                case "clubs":
                    x = 0;
                    break;
                case "diamonds":
                    x = 1;
                    break;
                case "hearts":
                    x = 2;
                    break;
                case "spades":
                    x = 3;
                    break;
            }

            // y
            switch (card_symbol) {
                case "2":
                case "3":
                case "4":
                case "5":
                case "6":
                case "7":
                case "8":
                case "9":
                case "10":
                    // Numeric ranks shift down by two: "2" → 0, "10" → 8, which puts Jack at 9.
                    y = Integer.parseInt(card_symbol) - 2;
                    break;
                case "Jack":
                    y = 9;
                    break;
                case "Queen":
                    y = 10;
                    break;
                case "King":
                    y = 11;
                    break;
                case "Ace":
                    y = 12;
                    break;
            }

            cards[x][y] = true;

        }


        return cards;
    }

    // Lower first value means a stronger combination (1 - royal flush ... 10 - high card, -1 - no cards)
    public static int[] getPriority(List<ItemStack> you, List<ItemStack> dealer) {
        // Each matching checker is called twice, once to test and once to return; they have no
        // side effects, so this only costs time.
        boolean[][] cards = getCardData(you, dealer);
        // Returned only for an empty grid, because high_card matches any single card.
        int[] none = new int[]{-1, -1};


        // Royal Flush
        if (royal_flush(cards) != null) {
            return royal_flush(cards);
        }

        // Straight Flush
        if (straight_flush(cards) != null) {
            return straight_flush(cards);
        }

        // Four of a Kind
        if (four_of_a_kind(cards) != null) {
            return four_of_a_kind(cards);
        }

        // Full House
        if (full_house(cards) != null) {
            return full_house(cards);
        }

        // Flush
        if (flush(cards) != null) {
            return flush(cards);
        }

        // Straight
        if (straight(cards) != null) {
            return straight(cards);
        }

        // Three of a Kind
        if (three_of_a_kind(cards) != null) {
            return three_of_a_kind(cards);
        }

        // Two Pair
        if (two_pair(cards) != null) {
            return two_pair(cards);
        }

        // Pair
        if (pair(cards) != null) {
            return pair(cards);
        }

        // High Card
        if (high_card(cards) != null) {
            return high_card(cards);
        }


        return none;
    }

    /**
     * Compares the priorities of both hands;
     * true if the first hand's combination is stronger (lower number), or the same with a greater second value.
     **/
    public static boolean checkWinIfEquals(List<ItemStack> user_one, List<ItemStack> user_two) {
        boolean win = false;

        // Each hand is ranked alone, with an empty dealer list.
        int[] first_user = getPriority(user_one, new ArrayList<>());
        int[] second_user = getPriority(user_two, new ArrayList<>());

        // A lower category wins; e.g. two pair {8, …} beats a pair {9, …}.
        if (first_user[0] < second_user[0]) return true;
        // Within the same category the larger tiebreak wins. Equal pairs fall through to false, so
        // a tie is not a win.
        if (first_user[0] == second_user[0] && first_user[1] > second_user[1]) return true;

        return win;
    }

    // Royal Flush
    private static int[] royal_flush(boolean[][] cards) {
        // Per suit, scans ranks 12 down to 8 (Ace to 10). Reaching 5 needs all five cells, and
        // count resets for each suit.
        int count = 0;

        for (int i = 0; i < 4; i++) {
            count = 0;
            for (int j = 12; j >= 8; j--) {
                if (cards[i][j]) {
                    count++;
                    if (count == 5) {
                        return new int[]{1, 0};
                    }
                } else {
                    count = 0;
                }
            }
        }


        return null;
    }

    // Straight Flush
    private static int[] straight_flush(boolean[][] cards) {
        // Per suit, counts a downward run and returns the rank of its lowest card. For example,
        // hearts 9 through King (ranks 7–11) reaches 5 at j = 7 and gives {2, 7}. An Ace (12) is
        // not adjacent to a 2 (0), so an Ace-low run is not counted.
        int count = 0;

        for (int i = 0; i < 4; i++) {
            count = 0;
            for (int j = 12; j >= 0; j--) {
                if (cards[i][j]) {
                    count++;
                    if (count == 5) {
                        return new int[]{2, j};
                    }
                } else {
                    count = 0;
                }
            }
        }


        return null;
    }

    // Four of a Kind
    private static int[] four_of_a_kind(boolean[][] cards) {
        // Looks from the highest rank for a column holding all four suits; the tiebreak is that
        // rank index.
        int[] combination = null;
        int count = 0;
        for (int j = 12; j >= 0; j--) { // Iterate through columns from highest to lowest value
            count = 0;
            for (int i = 0; i < 4; i++) { // Iterate through rows
                if (cards[i][j]) {
                    count++;
                    if (count == 4) { // Found four of a kind
                        combination = new int[]{3, j};
                        break; // Exit the inner loop if found
                    }
                } else {
                    count = 0; // Reset count when card is missing
                }
            }
            if (combination != null) {
                break; // Exit the outer loop if four of a kind is found
            }
        }
        return combination;
    }


    // Full House
    private static int[] full_house(boolean[][] cards) {
        // The first rank from the top with exactly three cards is the triple, and the first other
        // rank with two or more is the pair. For kings full of fives the tiebreak is 11*13 + 3 =
        // 146. A second, lower triple fails the first test and is taken as the pair by the else
        // branch.
        int[] combination = null;

        int countThree = 0;
        int maxValueThree = 0;

        int countTwo = 0;
        int maxValueTwo = 0;

        for (int j = 12; j >= 0; j--) {
            int currentCount = 0;
            for (int i = 0; i < 4; i++) {
                if (cards[i][j]) {
                    currentCount++;
                }
            }
            if (currentCount == 3 && countThree == 0) {
                countThree = currentCount;
                maxValueThree = j;
            } else if (currentCount >= 2 && countTwo == 0) {
                countTwo = 2;
                maxValueTwo = j;
            }
            if (countThree == 3 && countTwo == 2) {
                combination = new int[]{4, (maxValueThree * 13 + maxValueTwo)};
                break;
            }
            currentCount = 0;
        }


        return combination;
    }

    // Flush
    private static int[] flush(boolean[][] cards) {
        // Checks suits in clubs-to-spades order, folding ranks high to low into a base-13 number
        // and returning at the fifth card. Hearts A, K, 9, 5, 2 gives
        // ((((12*13+11)*13+7)*13+3)*13+0) = 368121, well within int range.
        int countCards = 0;
        int maxValue = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 12; j >= 0; j--) {
                if (cards[i][j]) {
                    countCards++;
                    maxValue = maxValue * 13 + j;
                    if (countCards >= 5) {
                        return new int[]{5, maxValue};
                    }
                }
            }
            countCards = 0; // Reset countCards before checking next suit
            maxValue = 0;
        }
        return null;
    }


    // Straight
    private static int[] straight(boolean[][] cards) {
        // Counts consecutive ranks present in any suit, from the top. maxValue records the highest
        // rank of the current run; for example, 5 through 9 (ranks 3–7) returns {6, 7}.
        int[] combination = null;
        int countSequence = 0;
        int maxValue = 0;
        for (int j = 12; j >= 0; j--) {
            int currentCount = 0;
            for (int i = 0; i < 4; i++) {
                if (cards[i][j]) {
                    currentCount++;
                }
            }
            if (currentCount > 0) { // Check if the current value is part of the sequence
                if (countSequence == 0) {
                    maxValue = j; // Record the starting value of the sequence
                }
                countSequence++;
            } else {
                countSequence = 0;
                maxValue = 0;
            }
            if (countSequence == 5) {
                combination = new int[]{6, maxValue};
                break;
            }
        }
        return combination;
    }


    // Three of a Kind
    private static int[] three_of_a_kind(boolean[][] cards) {
        // Takes the highest rank with exactly three cards; a rank with four does not count.
        int[] combination = null;
        int count = 0;
        for (int j = 12; j >= 0; j--) {
            for (int i = 0; i < 4; i++) {
                if (cards[i][j]) {
                    count++;
                }
            }
            if (count == 3) {
                combination = new int[]{7, j};
                break;
            }
            count = 0;
        }
        return combination;
    }

    // Two Pair
    private static int[] two_pair(boolean[][] cards) {
        // Takes the two highest ranks holding exactly two cards each. The tiebreak is high*13 +
        // low; for example, jacks and fours give 9*13 + 2 = 119.
        int[] combination = null;

        int countPair1 = 0;
        int maxValuePair1 = 0;

        int countPair2 = 0;
        int maxValuePair2 = 0;

        for (int j = 12; j >= 0; j--) {
            int currentCount = 0;
            for (int i = 0; i < 4; i++) {
                if (cards[i][j]) {
                    currentCount++;
                }
            }
            if (currentCount == 2 && countPair1 == 0) {
                countPair1 = currentCount;
                maxValuePair1 = j;
            } else if (currentCount == 2 && countPair2 == 0) {
                countPair2 = 2;
                maxValuePair2 = j;
            }
            if (countPair1 == 2 && countPair2 == 2) {
                combination = new int[]{8, (maxValuePair1 * 13 + maxValuePair2)};
                break;
            }
            currentCount = 0;
        }


        return combination;
    }

    // Pair
    private static int[] pair(boolean[][] cards) {
        // Takes the highest rank with exactly two cards.
        int[] combination = null;
        int countPair = 0;

        for (int j = 12; j >= 0; j--) { // Iterate from highest value to lowest
            for (int i = 0; i < 4; i++) {
                if (cards[i][j]) {
                    countPair++;
                }
            }
            if (countPair == 2) { // Check for a pair
                combination = new int[]{9, j};
                break; // Exit loop immediately

            }
            countPair = 0; // Reset for next value
        }
        return combination;
    }

    // High Card
    private static int[] high_card(boolean[][] cards) {
        // Returns the highest rank present in any suit; null only when the grid is empty.
        for (int j = 12; j >= 0; j--) {
            for (int i = 0; i < 4; i++) {
                if (cards[i][j]) {
                    return new int[]{10, j};
                }
            }
        }

        return null;
    }


}
