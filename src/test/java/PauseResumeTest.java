import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import javax.microedition.media.Player;
import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Pause and resume: pauseApp and hideNotify both pause; the track playing at the first pause
 * stays pending for the resume, which also resets the clocks so the pause is not counted.
 */
class PauseResumeTest {
    @Test
    void trackPlayingAtTheFirstPauseSurvivesTheSecond() throws Exception {
        MidpTestEnv.init();
        GloftTHM2 midlet = new GloftTHM2();
        Game2 game = new Game2(midlet, null);
        Player playing = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (proxy, method, args) -> method.getName().equals("getState") ? Player.STARTED : null);
        Statics.set(Game2.class, "musicPlayer", playing);
        Statics.set(Game2.class, "currentTrack", 4);
        Statics.set(Game2.class, "lastTime", 777L);

        midlet.pauseApp();
        game.hideNotify();
        game.showNotify();

        assertEquals(4, Statics.get(Game2.class, "pendingTrack"));
        assertEquals(0L, Statics.get(Game2.class, "lastTime"));
        assertEquals(false, Statics.get(Game2.class, "debugFlag"));
    }
}
