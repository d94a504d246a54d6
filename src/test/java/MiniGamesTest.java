import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 10, jobs 1-3: the slot machine, the order game and the pet race (State 11). */
public class MiniGamesTest {
    /** A new game from the main menu; the opening plays by itself and leaves the player free on map 1. */
    static Game newGame() {
        Game g = Game.start();
        g.toMenu();
        g.keys(Game.OK, Game.OK);
        g.until("opening", () -> g.gc.opt[2] == 1);
        g.until("free on map 1", () -> g.gc.State == 5 && g.gc.Where == 1 && g.gc.opt[2] == 0 && g.gc.n.TScript == 0);
        return g;
    }

    /** Stands below NPC id where it is now, talks to it by OK and reads the talk to its popup. */
    static void talkTo(Game g, int id) {
        for (int i = 0; i < 5 && g.gc.Explan != null; i++) g.key(Game.OK);     // the tip box first
        byte[] d = g.gc.n.dat[id];
        NpcTest.place(g, d[0], d[1], d[2] + 1, 0);
        g.key(Game.OK);
        assertTrue(g.gc.State == 6 || g.gc.State == 9);
        assertEquals(id + 1, g.gc.n.talk[7]);
        for (int i = 0; i < 6; i++) {
            g.until("a page or the popup", () -> g.gc.State == 9 || g.gc.State == 6 && g.gc.n.talk[1] == 0);
            if (g.gc.State == 9) break;
            g.key(Game.OK);
        }
    }

    /** Opens the popup of NPC id and checks its first choice is action a. */
    static void popup(Game g, int id, int a) {
        talkTo(g, id);
        assertEquals(9, g.gc.State);
        assertEquals(a, g.gc.m.popact[0]);
    }

    /** With 5000 gold, OK on NPC id's popup action a opens mini game `kind` (State 11) and leaves `left` gold. */
    static void open(Game g, int id, int a, int kind, int left) {
        gold(g, 5000);
        popup(g, id, a);
        g.key(Game.OK);
        assertEquals(11, g.gc.State);
        assertEquals(kind, g.gc.minikind);
        assertEquals(left, g.gc.dat3[0]);
    }

    static void gold(Game g, int v) {
        g.serially(() -> g.gc.dat3[0] = v);
    }

    static void stop(Game g) {
        g.gc.keyPressed(Game.OK);
        g.until("reel stops", () -> g.gc.KeyCode == -999);
        g.gc.keyReleased(Game.OK);
        Game.sleep(100);
    }

    @Test
    public void slotMachineStopsEachReelAndPaysThreeAlike() {
        Game g = newGame();
        GameCanvas gc = g.gc;
        NpcTest.hour(g, 12);                       // the slot-machine keeper (NPC 14) comes out at noon
        open(g, 14, 17, 0, 4700);
        for (int r = 0; r < 3; r++) {
            stop(g);
            assertEquals(r, gc.mini[0]);
        }
        stop(g);
        assertEquals(3, gc.mini[0]);
        byte[] reels = {gc.mini[2], gc.mini[3], gc.mini[4]};
        Game.sleep(200);
        assertArrayEquals("stopped reels keep their symbols", reels, new byte[] {gc.mini[2], gc.mini[3], gc.mini[4]});
        g.until("back in the game", () -> gc.State == 5);
        boolean alike = reels[0] == reels[1] && reels[1] == reels[2];
        assertEquals(alike ? 7700 : 4700, gc.dat3[0]);
        assertNull(gc.GMBuff);

        // three alike: the reels set alike once all three have stopped
        int wins = gc.dat3[4];
        popup(g, 14, 17);
        g.key(Game.OK);
        for (int r = 0; r < 3; r++) stop(g);
        gc.keyPressed(Game.OK);
        g.until("last reel stopped", () -> gc.mini != null && gc.mini[0] == 3);
        g.serially(() -> gc.mini[2] = gc.mini[3] = gc.mini[4] = 1);
        gc.keyReleased(Game.OK);
        g.until("back in the game", () -> gc.State == 5);
        assertEquals((alike ? 7700 : 4700) - 300 + 3000, gc.dat3[0]);
        assertEquals(wins + 1, gc.dat3[4]);
        assertEquals("获得3000金!", gc.Explan);
        Farming.tp(g, 1, 51);                      // the teleport list opens again after a mini game
    }

    @Test
    public void slotMachineAndOrderGameAndRaceRefuseWithoutMoney() {
        Game g = newGame();
        GameCanvas gc = g.gc;
        NpcTest.hour(g, 12);
        int[][] cases = {{14, 17, 299, 15, 11}, {32, 47, 499, 33, 6}, {46, 75, 499, 47, 13}};
        for (int[] c : cases) {
            gold(g, c[2]);
            popup(g, c[0], c[1]);
            g.key(Game.OK);
            assertEquals(6, gc.State);
            assertArrayEquals(new int[] {c[3], c[4]}, new int[] {gc.n.talk[7], gc.n.talk[8]});
            assertEquals(c[2], gc.dat3[0]);
            NpcTest.closeTalk(g);
            assertEquals(5, gc.State);
        }
    }

    /** The keys that obey the order shown: '1'/'3' raise the left/right hand, '7'/'9' lower it. */
    static int[] answer(byte[] m) {
        int[] k = new int[2];
        int n = 0;
        int first = m[6] == 0 || m[6] == 4 ? 0 : m[6] == 1 || m[6] == 5 ? 1 : -1;
        if (first >= 0) k[n++] = first == 0 ? (m[5] == 0 ? '1' : '3') : (m[5] == 0 ? '7' : '9');
        if (m[7] >= 0 && m[8] <= 1) k[n++] = m[8] == 0 ? (m[7] == 0 ? '1' : '3') : (m[7] == 0 ? '7' : '9');
        return java.util.Arrays.copyOf(k, n);
    }

    /** Waits for the next order and answers it (rightly or wrongly). */
    static void order(Game g, boolean right) {
        GameCanvas gc = g.gc;
        g.until("an order", () -> gc.mini != null && gc.mini[0] == 2);
        int[] k = answer(gc.mini);
        if (!right) k = k.length == 0 ? new int[] {'1'} : new int[0];
        for (int c : k) {
            gc.keyPressed(c);
            Game.sleep(80);
            gc.keyReleased(c);
            Game.sleep(40);
        }
        g.until("answer judged", () -> gc.mini == null || gc.mini[0] != 2);
    }

    @Test
    public void orderGameFollowsOrdersPaysByRoundsAndTwentyRoundsPay1200() {
        Game g = newGame();
        GameCanvas gc = g.gc;
        open(g, 32, 47, 1, 4500);
        for (int r = 1; r <= 2; r++) {
            order(g, true);
            assertEquals(4, gc.mini[0]);
            final int passed = r;
            g.until("round " + r + " passed", () -> gc.mini[1] == passed);
        }
        order(g, false);
        assertEquals(3, gc.mini[0]);
        g.until("back in the game", () -> gc.State == 5);
        assertEquals(4500 + 2 * 50, gc.dat3[0]);
        assertEquals("100获得了金", gc.Explan);

        // twenty rounds: from round 17 on (a precondition) the last three are played, with two-part orders
        int wins = gc.dat3[4];
        popup(g, 32, 47);
        g.key(Game.OK);
        g.serially(() -> gc.mini[1] = 17);
        for (int r = 0; r < 3; r++) {
            order(g, true);
            assertTrue("two-part order from round 10", gc.mini == null || gc.mini[7] >= 0);
        }
        g.until("back in the game", () -> gc.State == 5);
        assertEquals(4600 - 500 + 1200, gc.dat3[0]);
        assertEquals(wins + 1, gc.dat3[4]);
        assertEquals("获得1200金", gc.Explan);
        Farming.tp(g, 1, 51);                      // the teleport list opens again after a mini game
    }

    @Test
    public void petRaceRunsThreeRandomPetsAndPaysTheWinningPick() {
        Game g = newGame();
        GameCanvas gc = g.gc;
        open(g, 46, 75, 2, 4500);
        byte[] s = {gc.mini[12], gc.mini[13], gc.mini[14]};
        for (int j = 0; j < 3; j++) {
            assertTrue(s[j] >= 0 && s[j] <= 24);
            assertNotEquals(s[j], s[(j + 1) % 3]);
            for (int k = 0; k < 4; k++) assertTrue(gc.im.mini[7 + 4 * j + k].getWidth() >= 4);
        }
        g.keys(Game.DOWN, Game.DOWN, Game.UP);
        assertEquals(1, gc.mini[10]);
        g.key(Game.OK);
        assertEquals(1, gc.mini[0]);
        g.until("the race runs", () -> gc.mini[0] == 2);
        g.until("a pet finishes", () -> gc.mini[0] >= 3);
        int first = gc.c.point[1];
        g.until("back in the game", () -> gc.State == 5);
        assertEquals(first == 1 ? 6500 : 4500, gc.dat3[0]);

        // a win: the picked pet set ahead before the start
        int gold = gc.dat3[0], wins = gc.dat3[4];
        popup(g, 46, 75);
        g.key(Game.OK);
        g.key(Game.OK);
        g.serially(() -> gc.mini[1] = 100);
        g.until("a pet finishes", () -> gc.mini[0] >= 3);
        assertEquals(0, gc.c.point[1]);
        g.until("back in the game", () -> gc.State == 5);
        assertEquals(gold - 500 + 2000, gc.dat3[0]);
        assertEquals(wins + 1, gc.dat3[4]);
        assertEquals("获得2000金", gc.Explan);
        Farming.tp(g, 1, 51);                      // the teleport list opens again after a mini game
    }
}
