import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class HelpTest {
    /** True when the help panel holds a pixel of the colour in the rectangle (x, y, w, h). */
    static boolean shows(Game g, int rgb, int x, int y, int w, int h) throws Exception {
        Field midp = org.welrerio.msp.lcdui.Image.class.getDeclaredField("midp");
        midp.setAccessible(true);
        int[] px = new int[w * h];
        ((javax.microedition.lcdui.Image) midp.get(g.gc.GMBuff)).getRGB(px, 0, w, x, y, w, h);
        for (int p : px) if ((p & 0xFFFFFF) == rgb) return true;
        return false;
    }

    @Test
    public void pagesTurnAndWrapOverTheFileAndTheTwoFixedPagesAndOkOrBackCloses() throws Exception {
        Game g = Game.start();
        g.toMenu();
        g.keyUntil(Game.DOWN, () -> g.gc.Menucur[0] == 1);
        g.keyUntil(Game.OK, () -> g.gc.EXPLAN);            // main menu entry 1
        assertEquals(0, g.gc.GM[2]);
        assertEquals(17, g.gc.GM[4]);                      // 15 pages from Explan.dat + 2 fixed
        assertTrue(shows(g, 0xBB1111, 10, 36, 150, 16));  // the page's title line
        g.keyUntil(Game.LEFT, () -> g.gc.GM[2] == 16);     // wraps to the last fixed page
        assertTrue(shows(g, 0x00B6FF, 10, 33, 150, 140));
        for (int p = 0; p < 17; p++) {                     // every page once, round to 16 again
            int next = p;
            g.keyUntil(Game.RIGHT, () -> g.gc.GM[2] == next);
        }
        g.keyUntil(Game.OK, () -> !g.gc.EXPLAN);
        assertNull(g.gc.GMBuff);
        g.keyUntil(Game.OK, () -> g.gc.EXPLAN);            // still entry 1
        g.keyUntil(Game.SOFT2, () -> !g.gc.EXPLAN);
    }
}
