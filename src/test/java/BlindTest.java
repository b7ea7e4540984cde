import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.Statics;

/** J7, play a hand: a blind larger than the stack takes the whole stack and no more. */
class BlindTest {
    @Test
    void blindIsCappedAtTheStack() throws Exception {
        Statics.set(Game2.class, "saveData", new byte[16]);
        Seat seat = new Seat("ANNA", (byte) 9, (byte) 1, null, 0);
        assertEquals(1500, seat.postBlind(2000));
        assertEquals(1500, seat.getPaid());
        assertEquals(0, seat.getCapacity());
    }
}
