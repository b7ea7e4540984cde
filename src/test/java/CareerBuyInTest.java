import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testsupport.MidpTestEnv;
import testsupport.Statics;

/**
 * Career map: selecting a tournament in a node's item list charges its buy-in only when the
 * bankroll covers it; a cash table opens the buy-in menu at the table's minimum, and the amount
 * set there is what select charges and what the table load seats (baseDamage).
 */
class CareerBuyInTest {
    static int bankroll() throws Exception {
        return ((int[][]) Statics.get(Game2.class, "cardStats"))[0][1];
    }

    /** Select on item `item` of map node `node`, as the map's list passes it to processInput. */
    static void selectItem(int node, int item, int bankroll) throws Exception {
        ((int[][]) Statics.get(Game2.class, "cardStats"))[0][1] = bankroll;
        Statics.set(Game2.class, "currentKey", 9);
        Statics.set(Game2.class, "menuDepth", 1);
        Statics.call(Game2.class, "showMenu", 0);
        Statics.set(Game2.class, "currentKey2", 4);
        Statics.set(Game2.class, "itemCount", 9);
        Statics.set(Game2.class, "cursor", node);
        Statics.set(Game2.class, "shopPage", item);
        Statics.set(Game2.class, "key", 5);
        Statics.call(Game2.class, "processInput");
    }

    @Test
    void buyInsAreChargedFromTheBankroll() throws Exception {
        MidpTestEnv.init();
        Statics.call(Game2.class, "loadMenu");
        Statics.set(Game2.class, "playerStats", new int[] {0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        Statics.set(Game2.class, "saveData2", new byte[3][986]);
        Statics.set(Game2.class, "cardStats", new int[3][28]);
        Statics.set(Game2.class, "currentSlot", 0);

        // node 2, item 0: the tournament of tileMap row 1, buy-in 100
        selectItem(2, 0, 99);
        assertEquals(99, bankroll());
        assertEquals(9, Statics.get(Game2.class, "currentKey"));
        selectItem(2, 0, 100);
        assertEquals(0, bankroll());
        assertEquals(12, Statics.get(Game2.class, "currentKey"));

        // node 2, item 1: the cash table of levelTable row 0, buy-in 50 to 200
        selectItem(2, 1, 1000);
        assertEquals(42, Statics.get(Game2.class, "currentKey2"));
        assertEquals(50, Statics.get(Game2.class, "baseDamage"));
        Statics.set(Game2.class, "baseDamage", 120);
        Statics.set(Game2.class, "key", 5);
        Statics.call(Game2.class, "processInput");
        assertEquals(880, bankroll());
        assertEquals(120, Statics.get(Game2.class, "baseDamage"));
        assertEquals(12, Statics.get(Game2.class, "currentKey"));
    }
}
