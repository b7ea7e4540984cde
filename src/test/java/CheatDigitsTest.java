import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.Statics;

/**
 * J19, cheat codes: the digit buffer keeps the last five digits typed, so a code can be typed
 * after any number of stray digits.
 */
class CheatDigitsTest {
    @Test
    void bufferKeepsTheLastFiveDigits() throws Exception {
        Statics.call(Game2.class, "reset2");
        for (int digit : new int[] {7, 7, 1, 2, 3, 4, 1}) {
            Statics.call(Game2.class, "addCheatDigit", digit);
        }
        assertEquals(12341, Statics.get(Game2.class, "cheatCode"));
    }
}
