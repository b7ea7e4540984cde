import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.Statics;

/**
 * The promotion rows: with the promotion service unavailable (the stand-ins), the root menu's
 * cursor steps over rows 5 and 6 both ways, and stops at the first row, also after a dialog, which
 * returns to the root with its window at the top.
 */
class PromotionRowsTest {
    private static void press(int key, String handler) throws Exception {
        Statics.set(Game2.class, "key", key);
        Statics.call(Game2.class, handler);
    }

    @Test
    void rootCursorSkipsTheHiddenRows() throws Exception {
        Statics.set(Game2.class, "currentKey", 9);
        Statics.call(Game2.class, "loadMenu");
        // Down to Exit, the last row, scrolls the root's window; Exit opens its dialog, and Back
        // returns to the root with the cursor on the first row and the window at the top
        Statics.set(Game2.class, "cursorIndex", 0);
        for (int i = 0; i < 5; i++) {
            press(2, "navigateMenu");
        }
        assertEquals(7, Statics.get(Game2.class, "cursorIndex"));
        press(5, "processInput");
        press(19, "processInput");
        assertEquals(0, Statics.get(Game2.class, "idleTicks"));
        int[] keys = {2, 2, 1, 1, 1};
        int[] rows = {1, 4, 1, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i], "navigateMenu");
            assertEquals(rows[i], Statics.get(Game2.class, "cursorIndex"), "after key " + i);
        }
    }
}
