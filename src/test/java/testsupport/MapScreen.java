package testsupport;

import java.lang.reflect.Field;

/**
 * What showMenu needs to open the map (menu 27) without the packs: a node layout sheet
 * (hudSprites[2], every node at 0, 0), a font, and texts of one line break each, which the map's
 * description is wrapped from. The game classes are in the default package, so the class is passed in.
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
    }
}
