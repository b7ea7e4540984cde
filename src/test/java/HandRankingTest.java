import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Showdown: GameTable ranks the best five of up to seven cards (categories 1 high card to 10
 * royal flush) and breaks ties of one category with the kickers that count for it.
 */
class HandRankingTest {
    /** Suit masks for cards such as "As", "Td", "2c": one bit per rank, 2 = bit 0 ... ace = bit 12. */
    static int[] masks(String... cards) {
        int[] m = new int[4];
        for (String c : cards) {
            m["cdhs".indexOf(c.charAt(1))] |= 1 << "23456789TJQKA".indexOf(c.charAt(0));
        }
        return m;
    }

    static int[] ranks = new int[5];
    static int[] suits = new int[5];

    static int category(String... cards) {
        return GameTable.bestHandCategory(masks(cards), ranks, suits);
    }

    @Test
    void everyCategoryIsRecognised() {
        assertEquals(1, category("As", "Jd", "9c", "7h", "4s", "3d", "2c"));
        assertEquals(2, category("As", "Ad", "9c", "7h", "4s", "3d", "Kc"));
        assertEquals(3, category("As", "Ad", "9c", "9h", "4s", "3d", "Kc"));
        assertEquals(4, category("As", "Ad", "Ac", "9h", "4s", "3d", "Kc"));
        assertEquals(5, category("5s", "6d", "7c", "8h", "9s", "2d", "Kc"));
        assertEquals(6, category("2h", "6h", "9h", "Jh", "Kh", "Ad", "Ac"));
        // a seven-high flush, all below rank 6
        assertEquals(6, category("7h", "5h", "4h", "3h", "2h", "Kd", "Ac"));
        assertArrayEquals(new int[] {5, 3, 2, 1, 0}, ranks);
        assertEquals(7, category("As", "Ad", "Ac", "9h", "9s", "3d", "Kc"));
        assertEquals(8, category("9s", "9d", "9c", "9h", "4s", "3d", "Kc"));
        assertEquals(9, category("5h", "6h", "7h", "8h", "9h", "2d", "Kc"));
        assertEquals(10, category("Th", "Jh", "Qh", "Kh", "Ah", "2d", "3c"));
    }

    @Test
    void aceCountsLowInTheWheel() {
        assertEquals(5, category("As", "2d", "3c", "4h", "5s", "9d", "Kc"));
        assertArrayEquals(new int[] {3, 2, 1, 0, 12}, ranks);
        // a six-high straight beats the wheel
        int[] wheel = ranks.clone();
        category("6s", "2d", "3c", "4h", "5s", "9d", "Kc");
        assertEquals(-1, GameTable.compareHands(wheel, ranks, 5));
    }

    @Test
    void suitedWheelIsAStraightFlushEvenWithAnotherCardOfTheSuit() {
        assertEquals(9, category("As", "2s", "3s", "4s", "5s", "9s", "Kd"));
        assertArrayEquals(new int[] {3, 2, 1, 0, 12}, ranks);
    }

    @Test
    void kickersDecideBetweenHandsOfOneCategory() {
        category("As", "Ad", "Kc", "7h", "4s", "3d", "2c");
        int[] aceKing = ranks.clone();
        category("Ah", "Ac", "Qc", "7d", "4d", "3s", "2h");
        assertEquals(1, GameTable.compareHands(aceKing, ranks, 2));
        // two pair: the second pair counts before the kicker
        category("As", "Ad", "9c", "9h", "4s", "3d", "2c");
        int[] acesNines = ranks.clone();
        category("Ah", "Ac", "8c", "8d", "Ks", "3s", "2h");
        assertEquals(1, GameTable.compareHands(acesNines, ranks, 3));
    }
}
