import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Cheat codes: after the start-up reset in init, typing 1 2 3 4 1 and then * (here on the
 * press-a-key screen, state 7) gives every profile a bankroll of 10,000,000.
 */
class CheatCodeTest {
    @Test
    void code12341GivesEveryProfileTenMillion() throws Exception {
        MidpTestEnv.init();
        Game2 game = new Game2(new GloftTHM2(), null);
        // the frame loop already runs (state 7), so init starts no second thread
        Statics.set(Game2.class, "currentKey", 7);
        game.init();
        ((Object[]) Statics.get(Game2.class, "fonts"))[2] = new PngTileSheet();
        Image screen = Image.createImage(176, 208);
        Statics.set(Game2.class, "screenGraphics", screen.getGraphics());
        Statics.set(Game2.class, "backBuffer", screen);
        Statics.set(Game2.class, "cardStats", new int[3][28]);
        byte[] keys = new byte[24];
        Statics.set(Game2.class, "keyStates", keys);
        Method frame = Game2.class.getDeclaredMethod("updateState2");
        frame.setAccessible(true);
        // key slots of the digits 1, 2, 3, 4, 1 and of *
        for (int slot : new int[] {7, 8, 9, 10, 7, 16}) {
            keys[slot] = -1;
            frame.invoke(game);
            keys[slot] = 0;
        }
        int[][] stats = (int[][]) Statics.get(Game2.class, "cardStats");
        for (int k = 0; k < 3; k++) {
            assertEquals(10000000, stats[k][1], "profile " + k);
        }
    }
}
