import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.Menus;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Quick game: on the root menu, row "Quick game" opens menu 1 with a fresh quick tournament's
 * settings; select there moves to the table load (state 12).
 */
class QuickGameTest {
    @Test
    void quickGameSetsTheTableSettingsAndLoadsTheTable() throws Exception {
        MidpTestEnv.init();
        Statics.set(Game2.class, "playerStats", new int[] {0, 2, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        Statics.set(Game2.class, "gameSpeed", (byte) 6);
        Statics.set(Game2.class, "random", new java.util.Random(1));
        // the avatar sheets and channel of the menu load, which the start of play resets
        PngTileSheet sheet = new PngTileSheet();
        java.lang.reflect.Field keys = PngTileSheet.class.getDeclaredField("frameKeys");
        keys.setAccessible(true);
        keys.set(sheet, new byte[1]);
        Statics.set(Game2.class, "animBanks", new PngTileSheet[] {sheet, sheet, sheet, sheet});
        Statics.set(Game2.class, "audioPlayer", new AdpcmChannel());
        Statics.call(Game2.class, "loadMenu");
        Statics.set(Game2.class, "currentKey", 9);
        Menus.select(Game2.class, 0);
        assertEquals(1, ((int[]) Statics.get(Game2.class, "menuPath"))[1]);
        int[] settings = (int[]) Statics.get(Game2.class, "playerStats");
        assertArrayEquals(new int[] {0, 1, 0, 0}, new int[] {settings[4], settings[3], settings[5], settings[1]});
        assertEquals((byte) 9, Statics.get(Game2.class, "gameSpeed"));
        Menus.select(Game2.class, 0);
        assertEquals(12, Statics.get(Game2.class, "currentKey"));
        assertEquals(0, settings[4]);
    }
}
