/*
 * Boots MicroEmulator's device, fonts and in-memory record stores once per JVM, so tests can build
 * Canvas, Image and RecordStore objects without a running MIDlet.
 */
package testsupport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Boots MicroEmulator's device, fonts, images and in-memory RMS in the test JVM without starting a
 * MIDlet, as org.microemu.app.Headless does, so tests can create Canvas, Image and RecordStore.
 */
public final class MidpTestEnv {
    /**
     * This flag is set only at the end of init, so a boot that throws is tried again on the next
     * call.
     */
    private static boolean ready;

    private MidpTestEnv() {}

    /**
     * Synchronized so that tests running in parallel boot the device only once.
     */
    public static synchronized void init() {
        if (ready) return;
        // This is set before any AWT class loads, so the J2SE display and fonts work with no
        // screen attached.
        System.setProperty("java.awt.headless", "true");
        // The context serves a display component without a window and J2SE input, display and font
        // managers.
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            // Resources are looked up on the test classpath.
            public InputStream getResourceAsStream(String name) { return MidpTestEnv.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        List<String> params = new ArrayList<String>();
        // The memory store keeps records only inside this JVM, so saves from one test are visible
        // to later tests in the same run.
        params.add("--rms");
        params.add("memory");
        params.add("--device");
        // This device description gives a 176 x 208 screen.
        params.add("devices/device176x208.xml");
        new Common(ctx).initParams(params,
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        // The calling thread is left with no MIDlet context, as no MIDlet was started.
        MIDletBridge.setThreadMIDletContext(null);
        ready = true;
    }
}
