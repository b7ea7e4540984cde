import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.Statics;

/** Betting: a raise moves its amount from the stack into the seat's bet; all-in moves the rest. */
class BetChipsTest {
    @Test
    void raiseAndAllInMoveChipsFromTheStack() throws Exception {
        Statics.set(Game2.class, "saveData", new byte[16]);
        Seat seat = new Seat("ANNA", (byte) 9, (byte) 1, null, 0);
        seat.setMode((byte) 0);
        seat.setTarget(200);
        seat.applyAction();
        assertEquals(1300, seat.getCapacity());
        assertEquals(200, seat.getPaid());
        seat.setMode((byte) 5);
        seat.applyAction();
        assertEquals(0, seat.getCapacity());
        assertEquals(1500, seat.getPaid());
    }
}
