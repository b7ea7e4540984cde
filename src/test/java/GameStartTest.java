import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import testsupport.Statics;

/**
 * The start: GloftTHM2 started in MicroEmulator headless. Without the encrypted resource /_bb
 * the protected constructor ends the MIDlet, as initResources does, and the emulator falls back
 * to its launcher. Behind the protection, the load reads the tables of a pack one after another.
 */
class GameStartTest {
    @Test
    void startEndsAtTheProtectionWithoutTheBlob() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--device", "devices/device176x208.xml", "GloftTHM2"});
        MIDletContext context = MIDletBridge.getMIDletContext();
        assertTrue(context.isLauncher(), "GloftTHM2 is still running");
        assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }

    @Test
    void tablesOfAPackLoadOneAfterAnother() throws Exception {
        // an open pack of two entries, as loadResource leaves it: each entry is its flag byte and
        // a byte array, {5, 6} and then {9}
        Statics.set(Game2.class, "dataStream", new java.io.ByteArrayInputStream(new byte[] {0, 0, 2, 5, 6, 0, 0, 1, 9}));
        Statics.set(Game2.class, "sourceType", 1);
        Statics.set(Game2.class, "chunkNumber", (short) 1);
        Statics.set(Game2.class, "chunkStarts", new short[] {0});
        Statics.set(Game2.class, "chunkIndex", 0);
        Statics.set(Game2.class, "chunkOffsets", new int[] {0, 5, 9});
        Statics.set(Game2.class, "dataOffset", 0);
        assertArrayEquals(new byte[] {5, 6}, (byte[]) Statics.call(Game2.class, "loadData", 0));
        assertArrayEquals(new byte[] {9}, (byte[]) Statics.call(Game2.class, "loadData", 1));
        assertEquals(1, Statics.get(Game2.class, "sourceType"));
    }
}
