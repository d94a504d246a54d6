/*
 * Starts the game to the main menu and waits for its music. It then hides the canvas behind a
 * form, and later pauses the MIDlet. Each time it checks that the music countdown holds at 10 and
 * that the same track resumes once the game is shown or started again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Interruptions: another screen shown over the game, or the MIDlet paused, then the game again. */
public class InterruptTest {
    @Test
    public void hidingOrPausingStopsTheMusicUntilTheGameIsBack() throws Exception {
        Game g = Game.start();
        g.toMenu();
        int[] snd = g.gc.sn.backsnd;                  // [0] track, [1] countdown (-1: playing)
        g.until("menu music", () -> snd[0] >= 0 && snd[1] == -1);
        int track = snd[0];

        Display d = Display.getDisplay(g.midlet);
        d.setCurrent(new Form("call"));
        g.until("music stopped", () -> snd[1] == 10);
        // The frame counter is kept so the check below shows that no paint ran while the canvas
        // was hidden.
        int frame = g.gc.tani[2];
        Game.sleep(1500);
        assertEquals(10, snd[1]);                     // the countdown waits while hidden
        assertEquals(frame, g.gc.tani[2]);            // nothing drawn
        d.setCurrent(g.gc);
        g.until("redrawn", () -> g.gc.tani[2] != frame);
        g.until("music back", () -> snd[1] == -1);
        assertEquals(track, snd[0]);

        MIDletAccess a = MIDletBridge.getMIDletAccess(g.midlet);
        // Pause and resume are driven through the emulator's MIDlet access object rather than
        // through the display.
        a.pauseApp();
        assertEquals(10, snd[1]);
        Game.sleep(1500);
        assertEquals(10, snd[1]);
        a.startApp();
        g.until("music back", () -> snd[1] == -1);
        assertEquals(track, snd[0]);
    }
}
