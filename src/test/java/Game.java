import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;
import org.welrerio.msp.lcdui.Jlet;

/**
 * Test helper: starts TheFarm2 headless in MicroEmulator (240x320) and drives it through the
 * game's own key handling (Card.keyPressed/keyReleased with the phone's raw key codes).
 */
class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT1 = -6, SOFT2 = -7;

    final TheFarm2 midlet;
    final GameCanvas gc;

    private Game(TheFarm2 midlet) {
        this.midlet = midlet;
        this.gc = midlet.canvas;
    }

    /** Starts the MIDlet from the program's own start, as the README's command does, but headless. */
    static Game start() {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("m.CARRIER", "SKT");
        System.setProperty("m.VENDER", "SKY");
        System.setProperty("m.MODEL", "IM-S100");
        if (System.getProperty("m.MIN") == null) System.setProperty("m.MIN", "01012345678");
        Jlet.active = null;
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "TheFarm2"});
        waitFor("MIDlet started", () -> Jlet.active instanceof TheFarm2 && ((TheFarm2) Jlet.active).canvas != null, 20000);
        return new Game((TheFarm2) Jlet.active);
    }

    static void waitFor(String what, BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    /** Waits for cond, then lets the frame that made it true run to its end (a talk sets State 6
     *  before it loads its page). */
    void until(String what, BooleanSupplier cond) {
        until(what, cond, 60000);
    }

    void until(String what, BooleanSupplier cond, long ms) {
        waitFor(what, cond, ms);
        settle();
    }

    /** Waits (at most 5 s) for the event thread to reach a call queued now, so a paint queued
     *  before it has run. Once the MIDlet has ended there is nothing to wait for. */
    private void settle() {
        final boolean[] done = {false};
        if (org.microemu.MIDletBridge.getMIDletContext(midlet) == null) return;
        javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(() -> done[0] = true);
        long end = System.currentTimeMillis() + 5000;
        while (!done[0] && System.currentTimeMillis() < end) sleep(20);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases one raw key, letting the game paint a few frames in between. */
    void key(int raw) {
        gc.keyPressed(raw);
        sleep(200);
        seen();
        gc.keyReleased(raw);
        sleep(200);
    }

    /** A release after the frame loop has passed clears a key no paint has seen yet: waits for
     *  the loop (at most 5 s) and for the paint it asked for. */
    private void seen() {
        long end = System.currentTimeMillis() + 5000;
        while (gc.nowkey == 1 && System.currentTimeMillis() < end) sleep(20);
        settle();
    }

    void keys(int... raws) {
        for (int k : raws) key(k);
    }

    /** From the logo to the main menu, by keys. */
    void toMenu() {
        until("logo", () -> gc.State == 0);
        while (gc.State != 2) {
            key(OK);
            if (gc.State == 2) break;
        }
    }

    /** Runs r on the event thread between two paints and waits for it (to set up a precondition). */
    void serially(Runnable r) {
        final boolean[] done = {false};
        javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(() -> { r.run(); done[0] = true; });
        waitFor("serial call", () -> done[0], 60000);
    }

    /** Like start(), but the record stores are files under user.home = home, so saves outlive the MIDlet
     *  and a second start in the same JVM can load them (MicroEmulator's "--rms file"). */
    static Game startWithFileRms(String home) {
        System.setProperty("user.home", home);
        System.setProperty("java.awt.headless", "true");
        Jlet.active = null;
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--appclassloader", "system", "TheFarm2"});
        waitFor("MIDlet started", () -> Jlet.active instanceof TheFarm2 && ((TheFarm2) Jlet.active).canvas != null, 20000);
        return new Game((TheFarm2) Jlet.active);
    }

    /** Presses a key again while done is false (at most 5 times): the game drops a key no frame
     *  saw before its release (a slow frame, a busy machine, a sound being built) or that another
     *  handler took first. done must turn true on the press itself, not later. */
    void keyUntil(int raw, BooleanSupplier done) {
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) key(raw);
        if (!done.getAsBoolean()) throw new AssertionError("key " + raw + " did not take");
    }

    /** Like key(), but press and release arrive on the event thread between two paints, as a
     *  phone delivers them, so a press can't land halfway through a frame's key handling. */
    void press(int raw) {
        serially(() -> gc.keyPressed(raw));
        sleep(200);
        seen();
        serially(() -> gc.keyReleased(raw));
        sleep(200);
    }
}
