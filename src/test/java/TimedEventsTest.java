import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 10, job 6: the timed events of popup actions 18, 25, 42 and 59 (a ten-second countdown). */
public class TimedEventsTest {
    /** Starts event `action` from NPC opener's popup; checks the countdown shows ten seconds and runs in State 5. */
    static void start(Game g, int opener, int action, int flag, int base) {
        GameCanvas gc = g.gc;
        MiniGamesTest.popup(g, opener, action);
        gc.keyPressed(Game.OK);
        g.until("the event starts", () -> gc.opt[flag] == 1);
        int a = gc.ani;
        gc.keyReleased(Game.OK);
        assertEquals(5, gc.State);
        assertTrue("shown as 10 s: " + a, a <= 10 * base && a / base >= 9);
        g.until("the countdown runs", () -> gc.ani < a);
    }

    static boolean beside(Game g, int id) {
        byte[] d = g.gc.n.dat[id];
        return d[0] == g.gc.Where && Math.abs(d[1] - g.gc.c.x) + Math.abs(d[2] - g.gc.c.y) == 1;
    }

    static void ended(Game g, int flag, int num, int id) {
        GameCanvas gc = g.gc;
        g.until("time out", () -> gc.opt[flag] == 0 && gc.State == 6);
        assertArrayEquals(new int[] {num, id}, new int[] {gc.n.talk[7], gc.n.talk[8]});
        assertTrue(gc.ani <= 4);
    }

    @Test
    public void eachEventCountsDownTenSecondsAndEnds() {
        Game g = MiniGamesTest.newGame();
        GameCanvas gc = g.gc;
        // 18: hide and seek with NPC 8, who comes out beside the player; HP 0
        start(g, 7, 18, 7, 18);
        g.key(Game.DOWN);                                // away from NPC 7: the action key is refused meanwhile
        g.until("step done", () -> gc.c.movex == 0 && gc.c.movey == 0);
        g.key(Game.OK);
        assertArrayEquals(new int[] {0, 725}, new int[] {gc.n.talk[7], gc.n.talk[8]});
        NpcTest.closeTalk(g);
        assertEquals(1, gc.opt[7]);
        ended(g, 7, 9, 18);
        assertTrue(beside(g, 8));
        assertEquals(0, gc.c.hp[0]);
        NpcTest.closeTalk(g);
        // 42: NPC 46 comes beside the player
        start(g, 41, 42, 18, 5);
        ended(g, 18, 0, 418);
        assertTrue(beside(g, 46));
        NpcTest.closeTalk(g);
        // 59: NPC 8 waits in the cave (map 59, 11,6); NPCs 19 and 20 come beside the player
        start(g, 19, 59, 27, 29);
        assertArrayEquals(new int[] {59, 11, 6}, new int[] {gc.n.dat[8][0], gc.n.dat[8][1], gc.n.dat[8][2]});
        assertEquals(48, gc.n.dat[8][5]);
        ended(g, 27, 20, 9);
        assertTrue(beside(g, 19));
        assertTrue(beside(g, 20));
        NpcTest.closeTalk(g);
        // 25: NPC 22 comes beside the player; HP 0 and a fall
        start(g, 22, 25, 13, 22);
        ended(g, 13, 23, 22);
        assertTrue(beside(g, 22));
        assertEquals(0, gc.c.hp[0]);
        assertEquals("the player falls", 5, gc.c.State);
    }
}
