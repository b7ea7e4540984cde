import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.jupiter.api.Test;
import testsupport.Menus;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Exit: Exit on the root menu asks first; Yes reaches state 20, which saves all three profile
 * records and quits, also when no table was ever played.
 */
class ExitSavesProfilesTest {
    @Test
    void yesOnExitSavesTheThreeProfiles() throws Exception {
        MidpTestEnv.init();
        Game2 game = new Game2(new GloftTHM2(), null);
        Statics.call(Game2.class, "initTables");
        ((Object[]) Statics.get(Game2.class, "fonts"))[0] = new PngTileSheet();
        Statics.set(Game2.class, "screenGraphics", Image.createImage(176, 208).getGraphics());
        Statics.set(Game2.class, "saveData2", new byte[3][986]);
        Statics.set(Game2.class, "playerNames", new String[] {"ANNA", "", "CARL"});
        Statics.set(Game2.class, "cardStats", new int[3][28]);
        Statics.set(Game2.class, "currentKey", 9);
        Statics.call(Game2.class, "loadMenu");

        // select Exit, the last root row: its dialog opens
        Menus.select(Game2.class, 7);
        // next frame, with the dialog already drawn and Yes highlighted: select
        byte[] keys = Menus.answerYes(Game2.class);
        assertEquals(20, Statics.get(Game2.class, "currentKey"));

        keys[5] = 0;
        Method frame = Game2.class.getDeclaredMethod("updateState2");
        frame.setAccessible(true);
        frame.invoke(game);
        assertEquals(-1, Statics.get(Game2.class, "currentKey"));
        for (int slot = 0; slot < 3; slot++) {
            RecordStore store = RecordStore.openRecordStore("poker10" + slot, false);
            assertEquals(986, store.getRecord(1).length);
            store.closeRecordStore();
        }
    }
}
