package testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * What showMenu needs to open the map (menu 27) without the packs: the menu table, a node layout
 * sheet (hudSprites[2], every node at 0, 0), a font, and texts of one line break each, which the
 * map's description is wrapped from; and the last step of a game's end, which reopens the menus.
 * The game classes are in the default package, so the classes are passed in.
 */
public final class MapScreen {
    private MapScreen() {}

    public static void prepare(Class<?> game, Class<?> sheetClass) throws Exception {
        Object layout = sheetClass.getDeclaredConstructor().newInstance();
        for (String name : new String[] {"frameOffsets", "tileDx", "tileDy"}) {
            Field f = sheetClass.getDeclaredField(name);
            f.setAccessible(true);
            f.set(layout, new short[16]);
        }
        Object[] hud = (Object[]) java.lang.reflect.Array.newInstance(sheetClass, 8);
        hud[2] = layout;
        Statics.set(game, "hudSprites", hud);
        Object[] fonts = (Object[]) java.lang.reflect.Array.newInstance(sheetClass, 5);
        fonts[0] = sheetClass.getDeclaredConstructor().newInstance();
        Statics.set(game, "fonts", fonts);
        int[] index = new int[600];
        for (int i = 0; i < index.length; i++) {
            index[i] = i;
        }
        Statics.set(game, "dataIndex", index);
        Statics.set(game, "dataBytes", new String(new char[600]).replace('\0', '\n').getBytes("UTF-8"));
        Statics.set(game, "encoding", "UTF-8");
        Statics.call(game, "loadMenu");
    }

    /** A frame of the game's end (state 22) at its last step, which leaves for the menus. */
    public static void endOfGame(Object game) throws Exception {
        Class<?> c = game.getClass();
        Method frame = c.getDeclaredMethod("updateState2");
        frame.setAccessible(true);
        Statics.set(c, "keyStates", new byte[24]);
        Statics.set(c, "currentKey", 22);
        Statics.set(c, "entryStep", 3);
        frame.invoke(game);
    }
}
