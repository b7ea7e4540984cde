import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.MapScreen;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * The heads-up series: after a game of the series (state 22, its last step), a first place
 * moves on to the next of the five opponents and reopens the series map, whatever the career
 * profile has unlocked; a first place over the fifth opponent ends the series on its setup menu 1.
 */
class HeadsUpSeriesTest {
    @Test
    void firstPlaceAdvancesTheSeriesAndTheLastOneEndsIt() throws Exception {
        MidpTestEnv.init();
        Game2 game = new Game2(new GloftTHM2(), null);
        MapScreen.prepare(Game2.class, PngTileSheet.class);
        Statics.set(Game2.class, "playerStats", new int[] {0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // the career profile has every map group unlocked
        int[][] stats = new int[3][28];
        stats[0][0] = -1;
        Statics.set(Game2.class, "cardStats", stats);
        Statics.set(Game2.class, "currentSlot", 0);
        // the series' five opponents, as its start draws them
        Statics.set(Game2.class, "random", new java.util.Random(1));
        Statics.set(Game2.class, "bonusPoints", new int[5]);
        Statics.call(Game2.class, "prepareMatch");
        Statics.set(Game2.class, "levelIndex", 1);
        int[] path = (int[]) Statics.get(Game2.class, "menuPath");
        for (int opponent = 0; opponent < 5; opponent++) {
            Statics.set(Game2.class, "activeSeat", opponent);
            MapScreen.endOfGame(game);
            assertEquals(9, Statics.get(Game2.class, "currentKey"));
            if (opponent < 4) {
                assertEquals(opponent + 1, Statics.get(Game2.class, "activeSeat"));
                assertEquals(2, Statics.get(Game2.class, "menuDepth"));
                assertEquals(27, path[2]);
                assertEquals(opponent + 3, Statics.get(Game2.class, "itemCount"), "the map's nodes");
            } else {
                assertEquals(4, Statics.get(Game2.class, "activeSeat"));
                assertEquals(1, Statics.get(Game2.class, "menuDepth"));
                assertEquals(7, Statics.get(Game2.class, "currentKey2"));
            }
            assertEquals(0, path[0]);
            assertEquals(1, path[1]);
        }
    }
}
