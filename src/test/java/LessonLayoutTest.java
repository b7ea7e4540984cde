import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import org.junit.jupiter.api.Test;
import testsupport.Menus;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Tutorial: load step 26 places the nine lesson figures and starts their tracks, and initSlots
 * lays out the board and the example hands of a lesson stage (lesson 3: dialogType 1 after
 * loadStage's remap). A lesson plays its own parts once: Start hands the lesson to the load as
 * its part, the pause menu's Back returns through the load that reloads what state 27 released,
 * and Restart and the last page lead back to the lesson menu.
 */
class LessonLayoutTest {
    @Test
    void stepTwentySixAndInitSlotsLayOutTheLesson() throws Exception {
        MidpTestEnv.init();
        PngTileSheet[] sheets = (PngTileSheet[]) Statics.get(Game2.class, "buttonSprites");
        Field frameKeys = PngTileSheet.class.getDeclaredField("frameKeys");
        frameKeys.setAccessible(true);
        for (int i = 37; i <= 39; i++) {
            sheets[i] = new PngTileSheet();
            frameKeys.set(sheets[i], new byte[32]);
        }
        Statics.set(Game2.class, "loadTotal", 1);
        Statics.set(Game2.class, "transitionStep", 26);
        Statics.call(Game2.class, "runLoadStep");

        Actor[] actors = (Actor[]) Statics.get(Game2.class, "actors");
        assertEquals(88, actors[0].x);
        assertEquals(118, actors[0].y);
        assertEquals(153, actors[6].x);
        assertEquals(sheets[37], actors[0].channel.getOwner());
        assertEquals(sheets[39], actors[1].channel.getOwner());
        assertArrayEquals(new int[] {0, 1, 0, 1, 0, 1, 0, 0, 1}, (int[]) Statics.get(Game2.class, "hpTable"));
        assertArrayEquals(new int[] {0, 0, 1, 0, 3, 2, 0, 2, 0}, (int[]) Statics.get(Game2.class, "layerOffset"));
        // the figures' tracks: the right side plays the left side's, so seat 7 plays seat 2's
        assertEquals(0, actors[0].channel.getTrack());
        assertEquals(9, actors[7].channel.getTrack());

        Statics.set(Game2.class, "dialogType", 1);
        Statics.set(Game2.class, "dialogStep", 0);
        Statics.set(Game2.class, "fourCardMode", false);
        Statics.set(Game2.class, "activeLevel", Statics.get(Game2.class, "layoutBottom"));
        Statics.set(Game2.class, "tiles", new Card[9][2]);
        Statics.set(Game2.class, "buttonRow", new Card[5]);
        Statics.call(Game2.class, "initSlots", 1);

        // board {3, 4, 5, 127, 127}: 3, 4 and 5 of spades, two empty places
        Card[] board = (Card[]) Statics.get(Game2.class, "buttonRow");
        assertEquals("3s4s5sXxXx", "" + board[0] + board[1] + board[2] + board[3] + board[4]);
        assertTrue(board[2].isSelected());
        assertFalse(board[3].isSelected());
        // the player's hand {17, 29}: ace and king of hearts, face up; no other hand in this lesson
        Card[][] hands = (Card[][]) Statics.get(Game2.class, "tiles");
        assertEquals(12, hands[0][0].getRank());
        assertEquals(11, hands[0][1].getRank());
        assertEquals(1, hands[0][1].getSuit());
        assertTrue(hands[0][0].isFaceUp());
        assertEquals(null, hands[2][0]);
    }

    @Test
    void lessonPlaysOnceAndLeadsBackToTheLessonMenu() throws Exception {
        MidpTestEnv.init();
        Game2 game = new Game2(new GloftTHM2(), null);
        Method frame = Game2.class.getDeclaredMethod("updateState2");
        frame.setAccessible(true);
        Statics.set(Game2.class, "canvasGraphics", Image.createImage(176, 208).getGraphics());
        Statics.set(Game2.class, "screenGraphics", Image.createImage(176, 208).getGraphics());
        Statics.call(Game2.class, "initTables");
        ((Object[]) Statics.get(Game2.class, "fonts"))[0] = new PngTileSheet();
        // the sheet arrays of the menu and lesson loads
        Statics.set(Game2.class, "hudSprites", new PngTileSheet[8]);
        Statics.set(Game2.class, "sprites2", new PngTileSheet[15]);
        Statics.call(Game2.class, "loadMenu");
        // lesson 3 (menu 99), Start: the load toward the lesson's part 2
        Statics.call(Game2.class, "selectSubMenu", 93);
        Statics.call(Game2.class, "pushMenu", 99);
        Menus.select(Game2.class, 4);
        assertEquals(25, Statics.get(Game2.class, "currentKey"));
        assertEquals(2, Statics.get(Game2.class, "helpStep"));

        // in the lesson, the left soft key opens the pause menu 130; Back reloads the lesson
        pause(game, frame);
        Statics.set(Game2.class, "key", 19);
        Statics.call(Game2.class, "processInput");
        assertEquals(25, Statics.get(Game2.class, "currentKey"));
        // select on the last page of the lesson's only part
        lessonKey(game, frame, 5);
        assertMenusLoadOnTheLessonMenu();
        // paused again, Restart and Yes
        pause(game, frame);
        Menus.select(Game2.class, 1);
        Menus.answerYes(Game2.class);
        assertMenusLoadOnTheLessonMenu();
    }

    /** A frame of the lesson (state 34) with one key pressed, as its page would take it. */
    private static void lessonKey(Game2 game, Method frame, int key) throws Exception {
        byte[] keys = new byte[24];
        keys[key] = -1;
        Statics.set(Game2.class, "keyStates", keys);
        Statics.set(Game2.class, "redrawNeeded", false);
        Statics.set(Game2.class, "blinkTimer2", 0);
        Statics.set(Game2.class, "currentKey", 34);
        byte[][] part = (byte[][]) Statics.get(Game2.class, "layoutBottom");
        Statics.set(Game2.class, "activeLevel", part);
        Statics.set(Game2.class, "stageIndex", part.length - 1);
        frame.invoke(game);
    }

    /** The left soft key in the lesson, and the frame of state 27 that opens menu 130. */
    private static void pause(Game2 game, Method frame) throws Exception {
        lessonKey(game, frame, 18);
        Statics.set(Game2.class, "keyStates", new byte[24]);
        frame.invoke(game);
        assertEquals(130, ((int[]) Statics.get(Game2.class, "menuPath"))[0]);
    }

    private static void assertMenusLoadOnTheLessonMenu() throws Exception {
        assertEquals(8, Statics.get(Game2.class, "currentKey"));
        assertEquals(1, Statics.get(Game2.class, "menuDepth"));
        int[] path = (int[]) Statics.get(Game2.class, "menuPath");
        assertArrayEquals(new int[] {0, 93}, new int[] {path[0], path[1]});
    }
}
