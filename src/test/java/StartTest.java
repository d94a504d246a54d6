/*
 * Starts the game twice, once letting the opening screens pass on their own and once skipping each
 * with a key, and checks that the exit menu entry and the second soft key on the title each end
 * the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void logoNoticeAndTitleRunByThemselvesThenExitEntryQuits() {
        Game g = Game.start();
        g.until("notice screen", () -> g.gc.State == 16);
        g.until("title", () -> g.gc.State == 1);
        g.until("main menu", () -> g.gc.State == 2);
        // Down runs over the entries; up from entry 0 wraps to the last entry, 6, and on to the exit entry.
        g.keys(Game.DOWN, Game.DOWN);
        assertEquals(2, g.gc.Menucur[0]);
        // From entry 2, three ups go to 1, then 0, then wrap to 6; three more reach 3.
        g.keys(Game.UP, Game.UP, Game.UP);
        assertEquals(6, g.gc.Menucur[0]);
        g.keys(Game.UP, Game.UP, Game.UP);
        assertEquals(3, g.gc.Menucur[0]);
        g.key(Game.OK);
        g.until("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != g.midlet);
    }

    @Test
    public void keysSkipEachScreenAndSoftKeyQuitsOnTitle() {
        Game g = Game.start();
        g.key(Game.OK);
        // One OK on the first screen, State 0, leaves it there.
        assertEquals(0, g.gc.State);
        g.keyUntil(Game.OK, () -> g.gc.State == 16);
        g.keyUntil(Game.OK, () -> g.gc.State == 1);
        g.keyUntil(Game.SOFT2, () -> MIDletBridge.getCurrentMIDlet() != g.midlet);
    }
}
