import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Saving: checkResumeSave offers a saved career game (flag byte 369, mode byte 375, table
 * bytes 371/376/377) for resume only to the profile slot recorded in byte 388.
 */
class ResumeSaveTest {
    static boolean offered(byte[][] records, int slot) throws Exception {
        Statics.set(Game2.class, "saveData2", records);
        Statics.set(Game2.class, "currentSlot", slot);
        Statics.set(Game2.class, "betPlaced", false);
        Statics.call(Game2.class, "checkResumeSave");
        return (Boolean) Statics.get(Game2.class, "betPlaced");
    }

    @Test
    void savedGameIsOfferedOnlyToTheSlotThatSavedIt() throws Exception {
        MidpTestEnv.init();
        Statics.set(Game2.class, "playerStats", new int[] {3, 0, 0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        byte[] save = new byte[986];
        save[369] = 1;
        save[375] = 1;
        save[371] = 3;
        save[377] = 2;
        save[388] = 1;
        // the same saved game in slot 1, which saved it, and in slot 0
        byte[][] records = {save.clone(), save.clone(), new byte[986]};
        assertEquals(true, offered(records, 1));
        assertEquals(false, offered(records, 0));
        assertEquals(false, offered(records, 2));
    }
}
