import static org.junit.Assert.*;

/** Shared steps of the game tests: a new game from the start, the teleport list, standing, acting. */
class Farming {
    /** Main menu, new game, '#' skips the opening; ends at home in the morning of day 2. */
    static Game newGame() {
        Game g = Game.start();
        g.toMenu();
        g.keys(Game.OK, Game.OK);
        g.until("opening", () -> g.gc.State == 7 && g.gc.opt[2] == 1);
        g.press(35);                                  // SkipOpening runs in keyNotify: on the event thread
        g.until("morning at home", () -> g.gc.State == 6 && g.gc.Where == 60);
        idle(g);
        return g;
    }

    /** One key, then waits (up to 3 s) until a frame has taken it, so no two presses fall between two frames. */
    static void press(Game g, int... keys) {
        for (int k : keys) {
            g.key(k);
            long end = System.currentTimeMillis() + 3000;
            while (g.gc.KeyCode != -999 && System.currentTimeMillis() < end) Game.sleep(20);
        }
    }

    /** Closes talks and tips with OK until the game is back in State 5 with the player free. */
    static void idle(Game g) {
        for (int i = 0; i < 30 && (g.gc.State != 5 || g.gc.Explan != null || g.gc.n.TScript != 0); i++) press(g, Game.OK);
        assertEquals(5, g.gc.State);
    }

    /** Teleport list ('0'), entry i: 0 home, 1 map 51, 6 map 0, 7 map 1, 8 map 2. */
    static void tp(Game g, int i, int map) {
        g.key(48);
        for (int k = 0; k < i; k++) g.key(Game.DOWN);
        g.key(Game.OK);
        g.until("map " + map, () -> g.gc.Where == map);
        idle(g);
    }

    /** OK closes the tip box (e.g. the teleport's banner); it takes the key only while it is open. */
    static void closeBanner(Game g) {
        Game.sleep(300);
        for (int i = 0; i < 5 && g.gc.Explan != null; i++) press(g, Game.OK);
        assertNull(g.gc.Explan);
    }

    /** Puts the player on a cell facing 0 up, 1 down, 2 right, 3 left (a precondition, set between paints). */
    static void stand(Game g, int x, int y, int facing) {
        g.serially(() -> {
            CharacterDat c = g.gc.c;
            c.x = x; c.y = y; c.current = facing; c.movex = c.movey = 0; c.State = 0;
            g.gc.SetCenter(x, y);
            g.gc.c.nowact = g.gc.c.CheckDownAction();
        });
    }

    /** The action key, then waits until the work has begun and is over. */
    static void act(Game g) {
        g.key(Game.OK);
        g.until("work begun", () -> g.gc.c.State == 3);
        g.until("work done", () -> g.gc.c.State != 3);
    }

    /** Sleeps in the home bed until the next morning (one day passes). */
    static void sleepOneDay(Game g) {
        tp(g, 0, 60);
        stand(g, 12, 11, 3);
        int day = g.gc.dat1[2];
        press(g, Game.OK);
        g.until("asleep", () -> g.gc.c.State == 9);
        Game.waitFor("next morning", () -> g.gc.c.State != 9 && g.gc.dat1[2] != day, 60000);
        idle(g);
    }

    /** Walks from map 51 through the door at (x,3) into a shop map and talks to its seller until his shop opens. */
    static void shop(Game g, int doorX, int map, int npc) {
        tp(g, 1, 51);
        stand(g, doorX, 4, 0);
        for (int i = 0; i < 4 && g.gc.Where != map; i++) g.key(Game.UP);
        g.until("map " + map, () -> g.gc.Where == map);
        closeBanner(g);
        talkUntilShop(g, npc);
    }

    /** Stands below an NPC of the current map, facing it, and talks until the NPC's shop opens. */
    static void talkUntilShop(Game g, int npc) {
        byte[] d = g.gc.n.dat[npc];
        assertEquals(g.gc.Where, d[0]);
        stand(g, d[1], d[2] + 1, 0);
        press(g, Game.OK);
        for (int i = 0; i < 10 && g.gc.State != 10; i++) press(g, Game.OK);
        assertEquals("shop open", 10, g.gc.State);
    }

    /** The seed shop (map 62), seller NPC 26, shop kind 1. */
    static void seedShop(Game g) {
        shop(g, 14, 62, 26);
    }

    /** Clears, tills and plants seed slot 0 on a rough cell of the current farm; returns the crop row. */
    static int plant(Game g, int x, int y) {
        stand(g, x, y, 1);
        act(g);
        act(g);
        act(g);
        int i = crop(g, x, y);
        assertTrue(i >= 0);
        return i;
    }

    /** Fills the can at map 0's WA cell (15,15), then waters the cells given as x,y pairs. */
    static void water(Game g, int... xy) {
        stand(g, 14, 15, 2);
        act(g);
        for (int k = 0; k < xy.length; k += 2) {
            stand(g, xy[k], xy[k + 1], 1);
            act(g);
            assertEquals(101, g.gc.tile[xy[k]][xy[k + 1]]);
        }
    }

    /** Crop row index on the current map's cell, -1 if none. */
    static int crop(Game g, int x, int y) {
        return g.gc.cpoint[g.gc.Where][x][y];
    }
}
