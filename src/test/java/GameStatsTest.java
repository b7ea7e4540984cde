import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Statistics: computeStats turns a game's counters into the percentages of the detail page
 * and the summary pair that state 22 packs into a graph entry, which getStat reads back.
 */
class GameStatsTest {
    static int get(String name) throws Exception {
        return (Integer) Statics.get(Game2.class, name);
    }

    @Test
    void countersBecomePercentagesAndGraphEntries() throws Exception {
        MidpTestEnv.init();
        Statics.set(Game2.class, "angleTable", new int[] {20, 2, 0, 0, 1, 1, 2, 1, 12, 9, 8, 2, 3, 2, 12});
        Statics.call(Game2.class, "computeStats");
        assertEquals(75, get("hitRatePct"));
        assertEquals(40, get("dodgeRatePct"));
        // 25 + 37 + 25 = 87: the remainder goes to the last share
        assertEquals(25, get("animFrame2"));
        assertEquals(37, get("blockRatePct"));
        assertEquals(38, get("comboCount"));
        assertEquals(40, get("summaryDodgePct"));
        assertEquals(50, get("summarySuccessPct"));

        // state 22 packs the pair as low and high word of a graph entry (profile ints 23 to 27)
        int[][] stats = new int[3][28];
        stats[1][23] = get("summaryDodgePct") & 0xffff | (get("summarySuccessPct") & 0xffff) << 16;
        stats[1][24] = -1;
        Statics.set(Game2.class, "cardStats", stats);
        Statics.set(Game2.class, "currentSlot", 1);
        Statics.set(Game2.class, "playerStats", new int[17]);
        assertEquals(0, Statics.call(Game2.class, "getStat", 0, true));
        ((int[]) Statics.get(Game2.class, "playerStats"))[4] = 1;
        assertEquals(40, Statics.call(Game2.class, "getStat", 0, true));
        assertEquals(50, Statics.call(Game2.class, "getStat", 0, false));
        assertEquals(-1, Statics.call(Game2.class, "getStat", 1, true));
    }
}
