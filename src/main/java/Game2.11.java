/*
 * Strips %Y, %H and %E markers from text in a canvas game class that also keeps a frame counter,
 * pause flag and player stats as shared static state. cleanEscapes finds each '%' and passes
 * recognised markers to removeEscape, which returns a new string with the marker or a whole block
 * cut out.
 */
import javax.microedition.lcdui.Canvas;

public final class Game2 extends Canvas implements Runnable {
    private static int frameCounter;

    public static boolean paused;

    public static int[] playerStats;

    // Removes the escape at index i; with j == 0 a %H block is dropped up to the
    // next %E, otherwise a %Y block is dropped up to the next %H or %E.
    private static String removeEscape(String s, int i, int j) {
        if (s == null) {
            return "null";
        }
        String s2;
        switch (charAtUnsigned(s, i + 1)) {
            case 69: // 'E'
                if (s.length() > i + 2) {
                    s2 = s.substring(0, i) + s.substring(i + 2);
                } else {
                    s2 = s.substring(0, i);
                }
                break;
            case 72: // 'H'
                if (j == 0) {
                    // With j == 0 the text from %H up to the next %E is cut but the %E itself is
                    // kept for a later pass, so "a%Hxx%Eb" becomes "a%Eb" and then "ab".
                    int l = s.indexOf("%E", i + 1);
                    s2 = s.substring(0, i) + s.substring(l);
                } else {
                    s2 = s.substring(0, i) + s.substring(i + 2);
                }
                break;
            case 89: // 'Y'
                if (j == 0) {
                    s2 = s.substring(0, i) + s.substring(i + 2);
                } else {
                    // The block ends at the next %H, and at the next %E only when no %H follows.
                    int k = s.indexOf("%H", i + 1);
                    if (k == -1) {
                        k = s.indexOf("%E", i + 1);
                    }
                    s2 = s.substring(0, i) + s.substring(k);
                }
                break;
            default:
                s2 = s;
                break;
        }
        return s2;
    }

    private static String cleanEscapes(String s, boolean flag2) {
        // flag2 true selects j == 0, which keeps %Y text and drops %H blocks; false does the
        // reverse.
        int j = flag2 ? 0 : 1;
        int k;
        for (int i = s.indexOf("%"); i != -1; i = k) {
            int c = charAtUnsigned(s, i + 1);
            if (c == 'Y' || c == 'H' || c == 'E') {
                s = removeEscape(s, i, j);
            }
            // Searches again from index 0 because each removal shifts all later positions.
            k = s.indexOf("%");
            int c2 = 0;
            if (s.length() > k + 1) {
                c2 = charAtUnsigned(s, k + 1);
            }
            // advance to the next '%' escape that removeEscape handles
            for (; k != -1 && c2 != 'Y' && c2 != 'H' && c2 != 'E'; c2 = charAtUnsigned(s, k + 1), k = s.indexOf("%", k + 1)) {
            }
        }

        return s;
    }
}
