import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Play a hand: a blind larger than the stack takes the whole stack and no more; the opening
 * text of a new table, set as state 15 sets it, stays on screen once the first frame of play
 * (state 1) has shown its box.
 */
class BlindTest {
    @Test
    void blindIsCappedAtTheStack() throws Exception {
        Statics.set(Game2.class, "saveData", new byte[16]);
        Seat seat = new Seat("ANNA", (byte) 9, (byte) 1, null, 0);
        assertEquals(1500, seat.postBlind(2000));
        assertEquals(1500, seat.getPaid());
        assertEquals(0, seat.getCapacity());
    }

    @Test
    void openingTextOfANewTableStays() throws Exception {
        MidpTestEnv.init();
        Game2 game = new Game2(new GloftTHM2(), null);
        Method frame = Game2.class.getDeclaredMethod("updateState3");
        frame.setAccessible(true);
        Statics.set(Game2.class, "keyStates", new byte[24]);
        Statics.set(Game2.class, "exiting", false);
        Statics.set(Game2.class, "busy", false);
        Statics.set(Game2.class, "gameMode", (byte) 1);
        Statics.set(Game2.class, "firstRound", true);
        Statics.call(Game2.class, "setScreen", (byte) 0, "WELCOME");
        // the draw has opened the text's box
        Statics.set(Game2.class, "actionTaken", true);
        frame.invoke(game);
        assertEquals((byte) 1, Statics.get(Game2.class, "subScreen"));
        assertEquals("WELCOME", Statics.get(Game2.class, "message2"));
    }
}
