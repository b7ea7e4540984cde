/*
 * Drives Erase all end to end through reflection: it seeds Game2's statics (tables, a font sheet,
 * an off-screen graphics target, three save slots, names and stats), opens the root menu in state
 * 9, selects Options then Erase all, answers Yes, and finally reads back the names, the three
 * record stores and the menu path.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.jupiter.api.Test;
import testsupport.Menus;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Options: Erase all asks first; Yes clears the three profile slots and returns to the
 * options menu 4.
 */
class EraseAllTest {
    @Test
    void yesClearsTheThreeSlots() throws Exception {
        MidpTestEnv.init();
        Statics.call(Game2.class, "initTables");
        ((Object[]) Statics.get(Game2.class, "fonts"))[0] = new PngTileSheet();
        Statics.set(Game2.class, "screenGraphics", Image.createImage(176, 208).getGraphics());
        byte[][] slots = new byte[3][986];
        // A non-zero byte in slot 1 lets the record check show that the erase overwrote stored
        // data.
        slots[1][9] = 'B';
        Statics.set(Game2.class, "saveData2", slots);
        Statics.set(Game2.class, "playerNames", new String[] {"ANNA", "BOB", "CARL"});
        Statics.set(Game2.class, "cardStats", new int[3][28]);
        Statics.set(Game2.class, "currentKey", 9);
        Statics.call(Game2.class, "loadMenu");
        Menus.select(Game2.class, 5); // Options
        Menus.select(Game2.class, 2); // Erase all
        // next frame, with the dialog already drawn and Yes highlighted: select
        Menus.answerYes(Game2.class);

        assertArrayEquals(new String[] {"", "", ""}, (String[]) Statics.get(Game2.class, "playerNames"));
        for (int slot = 0; slot < 3; slot++) {
            // With false, openRecordStore throws if the store is missing, so each slot's store
            // must exist after the erase.
            RecordStore store = RecordStore.openRecordStore("poker10" + slot, false);
            assertArrayEquals(new byte[986], store.getRecord(1));
            store.closeRecordStore();
        }
        // The open menu is the path entry at index menuDepth.
        int[] path = (int[]) Statics.get(Game2.class, "menuPath");
        assertEquals(4, path[(Integer) Statics.get(Game2.class, "menuDepth")]);
    }
}
