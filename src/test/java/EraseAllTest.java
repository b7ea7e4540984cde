import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * J16, options: Erase all asks first; Yes clears the three profile slots and returns to the
 * options menu 4.
 */
class EraseAllTest {
    private static void select(int row) throws Exception {
        Statics.set(Game2.class, "cursorIndex", row);
        Statics.set(Game2.class, "key", 5);
        Statics.call(Game2.class, "processInput");
    }

    @Test
    void yesClearsTheThreeSlots() throws Exception {
        MidpTestEnv.init();
        Statics.call(Game2.class, "initTables");
        ((Object[]) Statics.get(Game2.class, "fonts"))[0] = new PngTileSheet();
        Statics.set(Game2.class, "screenGraphics", Image.createImage(176, 208).getGraphics());
        byte[][] slots = new byte[3][986];
        slots[1][9] = 'B';
        Statics.set(Game2.class, "saveData2", slots);
        Statics.set(Game2.class, "playerNames", new String[] {"ANNA", "BOB", "CARL"});
        Statics.set(Game2.class, "cardStats", new int[3][28]);
        Statics.set(Game2.class, "currentKey", 9);
        Statics.call(Game2.class, "loadMenu");
        select(5); // Options
        select(2); // Erase all
        // next frame, with the dialog already drawn and Yes highlighted: select
        byte[] keys = new byte[24];
        keys[5] = -1;
        Statics.set(Game2.class, "keyStates", keys);
        Statics.set(Game2.class, "redrawNeeded", false);
        Statics.set(Game2.class, "confirmPending2", false);
        Statics.set(Game2.class, "confirmYes", true);
        Statics.call(Game2.class, "updateGame");

        assertArrayEquals(new String[] {"", "", ""}, (String[]) Statics.get(Game2.class, "playerNames"));
        for (int slot = 0; slot < 3; slot++) {
            RecordStore store = RecordStore.openRecordStore("poker10" + slot, false);
            assertArrayEquals(new byte[986], store.getRecord(1));
            store.closeRecordStore();
        }
        int[] path = (int[]) Statics.get(Game2.class, "menuPath");
        assertEquals(4, path[(Integer) Statics.get(Game2.class, "menuDepth")]);
    }
}
