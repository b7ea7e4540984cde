import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.Statics;

/**
 * J18, the promotion rows: with the promotion service unavailable (the stand-ins), the root menu's
 * cursor steps over rows 5 and 6 both ways, and stops at the first row, also after a dialog.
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
        // Exit (the last row) opens its dialog, and Back returns to the root
        Statics.set(Game2.class, "cursorIndex", 7);
        press(5, "processInput");
        press(19, "processInput");
        int[] keys = {2, 2, 1, 1, 1};
        int[] rows = {1, 4, 1, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i], "navigateMenu");
            assertEquals(rows[i], Statics.get(Game2.class, "cursorIndex"), "after key " + i);
        }
    }
}
