import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * The in-game menu: with menu 43 open over a hand (state 16), Back and its first row, resume,
 * both close it, restore the hand's soft keys and let play run again; after a street banner has
 * opened and closed, the left soft key (18) opens it again.
 */
class InGameMenuTest {
    @Test
    void backAndResumeCloseTheMenu() throws Exception {
        MidpTestEnv.init();
        Game2 game = new Game2(new GloftTHM2(), null);
        Method frame = Game2.class.getDeclaredMethod("updateState3");
        frame.setAccessible(true);
        Statics.call(Game2.class, "loadMenu");
        Statics.set(Game2.class, "currentKey", 16);
        Statics.set(Game2.class, "redrawNeeded", false);
        byte[] keys = new byte[24];
        Statics.set(Game2.class, "keyStates", keys);
        for (int key : new int[] {19, 5}) {
            // the menu as the hand opens it, over the soft keys (4, -1)
            Statics.set(Game2.class, "savedMode", 4);
            Statics.set(Game2.class, "savedSubMode", -1);
            Statics.set(Game2.class, "exiting", true);
            Statics.call(Game2.class, "enterMenu", 43);
            keys[key] = -1;
            frame.invoke(game);
            keys[key] = 0;
            assertEquals(false, Statics.get(Game2.class, "exiting"), "key " + key);
            assertEquals(4, Statics.get(Game2.class, "cursorX"), "key " + key);
        }
        // as drawPanel leaves a street banner that has opened and closed
        Statics.set(Game2.class, "dialogActive", false);
        Statics.set(Game2.class, "dialogClosing", true);
        Statics.set(Game2.class, "gameMode", (byte) 11); // a table mode whose frame needs no session
        keys[18] = -1;
        frame.invoke(game);
        assertEquals(true, Statics.get(Game2.class, "exiting"));
    }
}
