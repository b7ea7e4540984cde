import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.media.Player;
import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Pause and resume: pauseApp and hideNotify both pause; the track playing at the first pause
 * stays pending for the resume, which also resets the clocks so the pause is not counted; the
 * resumed track plays on a new player and the old one is closed.
 */
class PauseResumeTest {
    @Test
    void trackPlayingAtTheFirstPauseSurvivesTheSecond() throws Exception {
        MidpTestEnv.init();
        GloftTHM2 midlet = new GloftTHM2();
        Game2 game = new Game2(midlet, null);
        List<String> calls = new ArrayList<String>();
        Player playing = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (proxy, method, args) -> calls.add(method.getName()) && method.getName().equals("getState") ? Player.STARTED : null);
        Statics.set(Game2.class, "musicPlayer", playing);
        Statics.set(Game2.class, "currentTrack", 4);
        Statics.set(Game2.class, "lastTime", 777L);

        midlet.pauseApp();
        game.hideNotify();
        game.showNotify();

        assertEquals(4, Statics.get(Game2.class, "pendingTrack"));
        assertEquals(0L, Statics.get(Game2.class, "lastTime"));
        assertEquals(false, Statics.get(Game2.class, "debugFlag"));

        // with music on, the next frame replays the track on a new player and closes the old one
        Statics.set(Game2.class, "musicOn", true);
        ByteArrayInputStream[] tracks = new ByteArrayInputStream[28];
        tracks[4] = new ByteArrayInputStream(new byte[0]);
        Statics.set(Game2.class, "resourceStreams", tracks);
        game.onFrame();
        Statics.set(Game2.class, "musicOn", false);
        assertTrue(calls.contains("close"));
    }
}
