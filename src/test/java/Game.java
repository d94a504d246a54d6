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

    void until(String what, BooleanSupplier cond) {
        waitFor(what, cond, 20000);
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
        gc.keyReleased(raw);
        sleep(200);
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
}
