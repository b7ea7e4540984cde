import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * J13, tutorial: load step 26 places the nine lesson figures, and initSlots lays out the board and
 * the example hands of a lesson stage (lesson 3: dialogType 1 after loadStage's remap).
 */
class LessonLayoutTest {
    @Test
    void stepTwentySixAndInitSlotsLayOutTheLesson() throws Exception {
        MidpTestEnv.init();
        PngTileSheet[] sheets = (PngTileSheet[]) Statics.get(Game2.class, "buttonSprites");
        Field frameKeys = PngTileSheet.class.getDeclaredField("frameKeys");
        frameKeys.setAccessible(true);
        for (int i = 37; i <= 39; i++) {
            sheets[i] = new PngTileSheet();
            frameKeys.set(sheets[i], new byte[32]);
        }
        Statics.set(Game2.class, "loadTotal", 1);
        Statics.set(Game2.class, "transitionStep", 26);
        Statics.call(Game2.class, "runLoadStep");

        Actor[] actors = (Actor[]) Statics.get(Game2.class, "actors");
        assertEquals(88, actors[0].x);
        assertEquals(118, actors[0].y);
        assertEquals(153, actors[6].x);
        assertEquals(sheets[37], actors[0].channel.getOwner());
        assertEquals(sheets[39], actors[1].channel.getOwner());
        assertArrayEquals(new int[] {0, 1, 0, 1, 0, 1, 0, 0, 1}, (int[]) Statics.get(Game2.class, "hpTable"));
        assertArrayEquals(new int[] {0, 0, 1, 0, 3, 2, 0, 2, 0}, (int[]) Statics.get(Game2.class, "layerOffset"));

        Statics.set(Game2.class, "dialogType", 1);
        Statics.set(Game2.class, "dialogStep", 0);
        Statics.set(Game2.class, "fourCardMode", false);
        Statics.set(Game2.class, "activeLevel", Statics.get(Game2.class, "layoutBottom"));
        Statics.set(Game2.class, "tiles", new Card[9][2]);
        Statics.set(Game2.class, "buttonRow", new Card[5]);
        Statics.call(Game2.class, "initSlots", 1);

        // board {3, 4, 5, 127, 127}: 3, 4 and 5 of spades, two empty places
        Card[] board = (Card[]) Statics.get(Game2.class, "buttonRow");
        assertEquals("3s4s5sXxXx", "" + board[0] + board[1] + board[2] + board[3] + board[4]);
        assertTrue(board[2].isSelected());
        assertFalse(board[3].isSelected());
        // the player's hand {17, 29}: ace and king of hearts, face up; no other hand in this lesson
        Card[][] hands = (Card[][]) Statics.get(Game2.class, "tiles");
        assertEquals(12, hands[0][0].getRank());
        assertEquals(11, hands[0][1].getRank());
        assertEquals(1, hands[0][1].getSuit());
        assertTrue(hands[0][0].isFaceUp());
        assertEquals(null, hands[2][0]);
    }
}
