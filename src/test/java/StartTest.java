import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void logoTitleMenuThenExitEntryQuits() {
        Game g = Game.start();
        // The logo, the notice and the title intro run by themselves into the main menu.
        g.until("notice screen", () -> g.gc.State == 16);
        g.until("title", () -> g.gc.State == 1);
        g.until("main menu", () -> g.gc.State == 2);
        // Up from entry 0 wraps to the exit entry, 3.
        g.key(Game.UP);
        assertEquals(3, g.gc.Menucur[0]);
        g.key(Game.OK);
        g.until("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != g.midlet);
    }
}
