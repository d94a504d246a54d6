/*
 * Checks the options overlay end to end and that its saved settings survive a restart. The game
 * starts on a file-based record store in a fresh temporary directory and opens options from the
 * main menu, where the four rows start at {3, 3, 5, 0}. The test changes each row with the arrow
 * keys and OK, including wrap-around, and compares frame rates before and after changing the speed
 * row. SOFT2 saves and closes, the menu quits, and a second game on the same directory must load
 * {4, 2, 5, 1}.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OptionsTest {
    /** Frames painted in one second: the options overlay steps GM[3] (0..9) once a frame. */
    static int framesPerSecond(Game g) {
        int frames = 0, last = g.gc.GM[3];
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Game.sleep(5)) {
            int now = g.gc.GM[3];
            // Counts how far the 0..9 counter moved, modulo 10, so a wrap still counts: last 8 and
            // now 1 gives (1 - 8 + 10) % 10 = 3 frames.
            frames += (now - last + 10) % 10;
            last = now;
        }
        return frames;
    }

    @Test
    public void rowsChangeWrapAndSaveAndHoldAfterARestart() throws Exception {
        String home = Files.createTempDirectory("farm-opt").toString();
        Game g = Game.startWithFileRms(home);
        g.toMenu();
        SoundTest.openOptions(g);                          // main menu entry 2
        assertArrayEquals(new byte[] {3, 3, 5, 0}, g.gc.opdat);
        int fast = framesPerSecond(g);
        g.keyUntil(Game.UP, () -> g.gc.GM[2] == 3);        // rows wrap
        g.keyUntil(Game.UP, () -> g.gc.GM[2] == 2);        // speed
        g.keyUntil(Game.RIGHT, () -> g.gc.opdat[2] == 0);  // 5 wraps to 0: the frame delay grows
        int slow = framesPerSecond(g);
        // Speed 0 must paint fewer than half as many frames a second as speed 5.
        assertTrue(fast + " vs " + slow + " frames a second", slow * 2 < fast);
        g.keyUntil(Game.LEFT, () -> g.gc.opdat[2] == 5);   // and back the other way
        g.keyUntil(Game.UP, () -> g.gc.GM[2] == 1);
        g.keyUntil(Game.LEFT, () -> g.gc.opdat[1] == 2);   // effects
        g.keyUntil(Game.UP, () -> g.gc.GM[2] == 0);
        g.keyUntil(Game.OK, () -> g.gc.opdat[0] == 4);     // music: OK raises like right
        g.keyUntil(Game.DOWN, () -> g.gc.GM[2] == 1);
        g.keyUntil(Game.DOWN, () -> g.gc.GM[2] == 2);
        g.keyUntil(Game.DOWN, () -> g.gc.GM[2] == 3);
        g.keyUntil(Game.LEFT, () -> g.gc.opdat[3] == 1);   // vibration toggles off and on
        g.keyUntil(Game.RIGHT, () -> g.gc.opdat[3] == 0);
        g.keyUntil(Game.OK, () -> g.gc.opdat[3] == 1);
        g.keyUntil(Game.SOFT2, () -> !g.gc.OPTION);        // saves and closes
        assertNull(g.gc.GMBuff);
        g.keyUntil(Game.DOWN, () -> g.gc.Menucur[0] == 3);
        g.key(Game.OK);                                    // quit
        g.until("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != g.midlet);

        // Reuses `home`, so this game reads the store the first one wrote: music 3→4, effects 3→2,
        // speed back to 5, vibration ending at 1.
        Game h = Game.startWithFileRms(home);
        h.until("logo", () -> h.gc.State == 0);
        assertArrayEquals(new byte[] {4, 2, 5, 1}, h.gc.opdat);
    }
}
