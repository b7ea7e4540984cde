import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * J14, help: the hand-rankings page (screen 27) draws the example hands 204 to 213 of getRating,
 * which rank from royal flush (category 10) down to high card (1).
 */
class HandRankingsPageTest {
    @Test
    void exampleHandsRankRoyalFlushDownToHighCard() throws Exception {
        MidpTestEnv.init();
        for (int kind = 204; kind <= 213; kind++) {
            Card[] cards = (Card[]) Statics.call(Game2.class, "getRating", kind);
            int[] masks = new int[4];
            for (Card c : cards) {
                masks[c.getSuit()] |= 1 << c.getRank();
            }
            assertEquals(214 - kind, GameTable.bestHandCategory(masks, new int[5], new int[5]), "hand " + kind);
        }
    }
}
