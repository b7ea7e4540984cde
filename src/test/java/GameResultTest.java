import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.jupiter.api.Test;
import testsupport.MapScreen;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * End of a game: the result is folded into the profile; the bankroll never goes below 0. The
 * end of a finished career game (state 22, its last step) reopens the menus on the career map,
 * also after the in-game menu replaced their path, and saves the profile with no game to resume.
 */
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

    @Test
    void finishedCareerGameReturnsToTheMap() throws Exception {
        MidpTestEnv.init();
        Game2 game = new Game2(new GloftTHM2(), null);
        MapScreen.prepare(Game2.class, PngTileSheet.class);
        Statics.set(Game2.class, "playerStats", new int[] {0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        Statics.set(Game2.class, "betChanged", false);
        Statics.set(Game2.class, "saveData2", new byte[3][986]); // byte 369 cleared at the game's end
        Statics.set(Game2.class, "playerNames", new String[] {"ANNA", "", ""});
        Statics.set(Game2.class, "cardStats", new int[3][28]);
        Statics.set(Game2.class, "currentSlot", 0);
        // the player paused the table: menu 43 alone on the menu path
        Statics.call(Game2.class, "enterMenu", 43);
        MapScreen.endOfGame(game);

        assertEquals(9, Statics.get(Game2.class, "currentKey"));
        assertEquals(1, Statics.get(Game2.class, "menuDepth"));
        int[] path = (int[]) Statics.get(Game2.class, "menuPath");
        assertArrayEquals(new int[] {0, 27}, new int[] {path[0], path[1]});
        RecordStore store = RecordStore.openRecordStore("poker100", false);
        assertEquals(0, store.getRecord(1)[369]);
        store.closeRecordStore();
    }
}
