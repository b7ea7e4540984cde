import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * The start: GloftTHM2 started in MicroEmulator headless. Without the encrypted resource /_bb
 * the protected constructor ends the MIDlet, as initResources does, and the emulator falls back
 * to its launcher.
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
}
