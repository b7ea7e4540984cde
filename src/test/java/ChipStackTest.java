import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;
import testsupport.Statics;

/**
 * The chips in front of the player: a stack is split greedily over the four denominations,
 * highest first, at most 8 chips of each; wins add chips and losses take them away.
 */
class ChipStackTest {
    static byte[] stack() throws Exception {
        byte[] all = (byte[]) Statics.get(Game2.class, "saveData");
        return new byte[] {all[0], all[1], all[2], all[3]};
    }

    @Test
    void stackIsSplitHighestFirstAndChangedByWinsAndLosses() throws Exception {
        Statics.set(Game2.class, "saveData", new byte[16]);
        Game2.addStat(1660);
        assertArrayEquals(new byte[] {1, 1, 1, 3}, stack());
        Game2.adjustBalance(160);
        assertArrayEquals(new byte[] {2, 2, 2, 3}, stack());
        Game2.adjustBalance(-660);
        assertArrayEquals(new byte[] {1, 1, 1, 2}, stack());
    }

    @Test
    void noDenominationHoldsMoreThanEightChips() throws Exception {
        Statics.set(Game2.class, "saveData", new byte[16]);
        Game2.addStat(100000);
        assertArrayEquals(new byte[] {8, 8, 8, 8}, stack());
    }
}
