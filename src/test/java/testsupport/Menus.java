package testsupport;

/**
 * Keys pressed through Game2's own menu and dialog input, as a frame of the game takes them. The
 * game classes are in the default package, so the class is passed in.
 */
public final class Menus {
    private Menus() {}

    /** Select (key 5) on row `row` of the open menu. */
    public static void select(Class<?> game, int row) throws Exception {
        Statics.set(game, "cursorIndex", row);
        Statics.set(game, "key", 5);
        Statics.call(game, "processInput");
    }

    /**
     * The next frame of an open yes/no dialog, already drawn with Yes highlighted: select. Returns
     * the key states of that frame.
     */
    public static byte[] answerYes(Class<?> game) throws Exception {
        byte[] keys = new byte[24];
        keys[5] = -1;
        Statics.set(game, "keyStates", keys);
        Statics.set(game, "redrawNeeded", false);
        Statics.set(game, "confirmPending2", false);
        Statics.set(game, "confirmYes", true);
        Statics.call(game, "updateGame");
        return keys;
    }
}
