import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Help: the hand-rankings page (screen 27) draws the example hands 204 to 213 of getRating,
 * which rank from royal flush (category 10) down to high card (1), three a page of 15 body lines,
 * so a body of 50 lines opens on 4 scroll positions.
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
        // text 107 (row 21's body) of 50 lines; help menu 3, row 21 selected
        int[] index = new int[109];
        index[108] = 49;
        Statics.set(Game2.class, "dataIndex", index);
        Statics.set(Game2.class, "dataBytes", new String(new char[49]).replace('\0', '\n').getBytes("UTF-8"));
        Statics.set(Game2.class, "encoding", "UTF-8");
        Statics.set(Game2.class, "fonts", new PngTileSheet[] {new PngTileSheet()});
        Statics.call(Game2.class, "loadMenu");
        Statics.call(Game2.class, "pushMenu", 3);
        Statics.set(Game2.class, "cursorIndex", 1);
        Statics.set(Game2.class, "key", 5);
        Statics.call(Game2.class, "processInput");
        assertEquals(4, Statics.get(Game2.class, "lineCount"));
    }
}
