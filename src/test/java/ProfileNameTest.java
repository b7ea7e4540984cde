import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.jupiter.api.Test;
import testsupport.Menus;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Career profiles: an empty slot opens the name entry (menu 66); a name of two letters is
 * refused, three letters create the profile, saved in record store poker10 + slot, and the avatar
 * set-up (menu 58) follows.
 */
class ProfileNameTest {
    static int menu() throws Exception {
        return ((int[]) Statics.get(Game2.class, "menuPath"))[(Integer) Statics.get(Game2.class, "menuDepth")];
    }

    @Test
    void aNameNeedsThreeLetters() throws Exception {
        MidpTestEnv.init();
        // the avatar sheets and channel of the menu load, which the avatar set-up shows
        PngTileSheet sheet = new PngTileSheet();
        java.lang.reflect.Field keys = PngTileSheet.class.getDeclaredField("frameKeys");
        keys.setAccessible(true);
        keys.set(sheet, new byte[1]);
        Statics.set(Game2.class, "animBanks", new PngTileSheet[] {sheet, sheet, sheet, sheet});
        Statics.set(Game2.class, "audioPlayer", new AdpcmChannel());
        Statics.set(Game2.class, "random", new java.util.Random(1));
        Statics.set(Game2.class, "saveData2", new byte[3][986]);
        Statics.set(Game2.class, "cardStats", new int[3][28]);
        Statics.set(Game2.class, "playerNames", new String[] {"", "", ""});
        Statics.set(Game2.class, "currentKey", 9);
        Statics.call(Game2.class, "loadMenu");
        Statics.call(Game2.class, "pushMenu", 141);

        Menus.select(Game2.class, 1);
        assertEquals(66, menu());
        Statics.set(Game2.class, "inputText", new StringBuffer("AB"));
        Menus.select(Game2.class, 2);
        assertEquals(66, menu());
        assertEquals("", ((String[]) Statics.get(Game2.class, "playerNames"))[1]);
        Statics.set(Game2.class, "inputText", new StringBuffer("ABC"));
        Menus.select(Game2.class, 2);
        assertEquals(58, menu());
        assertEquals("ABC", ((String[]) Statics.get(Game2.class, "playerNames"))[1]);
        RecordStore store = RecordStore.openRecordStore("poker101", false);
        assertEquals("ABC", new String(store.getRecord(1), 9, 3));
        store.closeRecordStore();
    }
}
