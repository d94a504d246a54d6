import static org.junit.Assert.*;

import org.junit.Test;

/** The WAP links: main menu entries 5 and 6. */
public class WapTest {
    @Test
    public void entriesFiveAndSixOpenTheWapDialogAndNoOr99CloseIt() {
        Game g = Game.start();
        g.toMenu();
        g.keys(Game.UP, Game.UP);                     // 0 -> 6 -> 5
        assertEquals(5, g.gc.Menucur[0]);
        g.key(Game.OK);
        assertTrue(g.gc.WAP);
        assertEquals(1, g.gc.GM[2]);                  // address 1 (GameZone)
        assertEquals(0, g.gc.GM[1]);                  // on 是
        g.press(Game.OK);                             // 是 calls Device.invokeWapBrowser; the dialog stays
        assertTrue(g.gc.WAP);
        g.press(Game.RIGHT);
        g.press(Game.OK);                             // 否
        assertFalse(g.gc.WAP);
        assertEquals(5, g.gc.Menucur[0]);             // the menu did not take the keys
        g.keys(Game.DOWN, Game.OK);
        assertTrue(g.gc.WAP);
        assertEquals(2, g.gc.GM[2]);                  // address 2
        g.press(Game.SOFT2);                          // 99
        assertFalse(g.gc.WAP);
        assertEquals(6, g.gc.Menucur[0]);
    }
}
