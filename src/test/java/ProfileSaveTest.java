/*
 * Round-trips two profile slots through the record store: slots 1 and 0 are saved one after the
 * other, the game's profile statics are then reset as at a fresh start, and loadProfileData must
 * restore the names, the per-slot stats and the achievements word, with the unsaved slot 2 coming
 * back empty.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Saving and loading: saveHeader stores a profile slot in record store poker10n, and
 * loadProfileData reads the three slots back at the next start.
 */
class ProfileSaveTest {
    @BeforeAll
    static void boot() {
        MidpTestEnv.init();
    }

    @Test
    void savedProfilesComeBackAtTheNextStart() throws Exception {
        int[][] stats = new int[3][28];
        for (int k = 0; k < 28; k++) {
            // Values up to 1000 * 27 + 7 = 27007 do not fit in one byte, so the save must keep
            // wider ints intact.
            stats[0][k] = 1000 * k + 7;
            // Slot 1 holds zero and negatives down to -27, so the sign must survive the round
            // trip.
            stats[1][k] = -k;
        }
        Statics.set(Game2.class, "saveData2", new byte[][] {new byte[986], new byte[986], new byte[986]});
        Statics.set(Game2.class, "playerNames", new String[] {"ANNA", "BOBBYJOE", ""});
        // The game gets clones, so the expected arrays in stats stay untouched by the save and the
        // load.
        Statics.set(Game2.class, "cardStats", new int[][] {stats[0].clone(), stats[1].clone(), new int[28]});
        Statics.set(Game2.class, "currentSlot", 1);
        Statics.call(Game2.class, "saveHeader", true);
        Statics.set(Game2.class, "currentSlot", 0);
        // Achievements are set only before the second save, from slot 0.
        Statics.set(Game2.class, "achievements", 0x01020304);
        Statics.call(Game2.class, "saveHeader", true);

        // a fresh start: empty profiles, then the load
        Statics.set(Game2.class, "saveData2", null);
        Statics.set(Game2.class, "playerNames", new String[] {"", "", ""});
        Statics.set(Game2.class, "cardStats", new int[3][28]);
        Statics.set(Game2.class, "achievements", 0);
        Statics.call(Game2.class, "loadProfileData");

        assertArrayEquals(new String[] {"ANNA", "BOBBYJOE", ""}, (String[]) Statics.get(Game2.class, "playerNames"));
        int[][] loaded = (int[][]) Statics.get(Game2.class, "cardStats");
        assertArrayEquals(stats[0], loaded[0]);
        assertArrayEquals(stats[1], loaded[1]);
        assertEquals(0x01020304, Statics.get(Game2.class, "achievements"));
    }
}
