import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.Statics;

/** J10, end of a game: the result is folded into the profile; the bankroll never goes below 0. */
class GameResultTest {
    @Test
    void resultAddsUnlockBitsAndClampsTheBankroll() throws Exception {
        int[][] stats = new int[3][28];
        stats[0][0] = 2;
        stats[0][1] = 50;
        Statics.set(Game2.class, "cardStats", stats);
        Statics.set(Game2.class, "currentSlot", 0);
        Statics.set(Game2.class, "balance", -80);
        Statics.set(Game2.class, "actionTimer2", 4);
        Statics.call(Game2.class, "updateCardStats");
        assertEquals(0, stats[0][1]);
        assertEquals(6, stats[0][0]);
        assertEquals(2, Statics.get(Game2.class, "previousAchievements"));
    }
}
