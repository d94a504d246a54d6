import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 11, job 3: the meeting events (village contests) on maps 10, 55, 56 and 57, and the map-59 scene. */
public class MeetTest {
    /** A new game on contest day `day` (a precondition); talks to the inviter and accepts; returns on the event map. */
    static Game accept(int day, int npc, int flag, int map) {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> { gc.dat1[2] = (byte) day; gc.c.skill[9] = 1; });
        QuestTest.talkTo(g, npc);
        g.until("the invitation's popup", () -> gc.State == 9);
        g.key(Game.OK);                              // 参加
        g.until("the acceptance", () -> gc.State == 6);
        QuestTest.read(g, gc.n.talk[7], gc.n.talk[8]);
        g.until("the event", () -> gc.Where == map && gc.opt[flag] >= 3 && gc.State == 5 && gc.n.TScript == 0);
        return g;
    }

    static void read(Game g, int num, int... ids) {
        for (int id : ids) {
            if (id < 0) continue;
            Game.waitFor("talk " + num + "," + id, () -> g.gc.State == 6 && g.gc.n.talk[7] == num, 120000);
            QuestTest.read(g, num, g.gc.n.talk[8]);
        }
    }

    /** Waits for the contest's last talk (num, id) and reads it, then the player's win (num, verdict),
     *  counted in dat3[2], and the closing talk (0, closing). */
    static void finish(Game g, int num, int id, int verdict, int closing) {
        GameCanvas gc = g.gc;
        int wins = gc.dat3[2];
        Game.waitFor("the finish", () -> gc.State == 6 && gc.n.talk[7] == num && gc.n.talk[8] == id, 120000);
        QuestTest.read(g, num, id);
        g.until("the result", () -> gc.State == 6 && gc.n.talk[7] == num);
        assertEquals(verdict, gc.n.talk[8]);
        assertTrue(gc.n.Talk, gc.n.Talk.contains("赢"));
        assertEquals(wins + 1, gc.dat3[2]);
        QuestTest.read(g, num, verdict);
        QuestTest.read(g, 0, closing);
    }

    @Test
    public void fishingContestOnMap10EndsAtSix() {
        Game g = accept(15, 12, 15, 10);
        GameCanvas gc = g.gc;
        assertEquals(3, gc.opt[15]);
        assertEquals(3, gc.im.mini.length);           // /Image/Meet/0: 2 images
        assertEquals(10, gc.n.dat[13][0]);
        g.serially(() -> { gc.time = 17; gc.pintime = 45; });   // precondition: the afternoon has passed
        Game.waitFor("six o'clock", () -> gc.State == 6 && gc.n.talk[7] == 4 && gc.n.talk[8] == 56, 60000);
        QuestTest.read(g, 4, 56);
        g.until("the result", () -> gc.State == 6 && gc.n.talk[7] == 4 && gc.n.talk[8] >= 58);
        QuestTest.read(g, 4, gc.n.talk[8]);
        g.until("back to normal", () -> gc.State == 5 && gc.n.TScript == 0);
        assertEquals(1, gc.opt[15]);
        assertNotEquals(10, gc.n.dat[13][0]);
    }

    @Test
    public void dogRaceOnMap55EndsWhenOneReaches5000() {
        Game g = accept(20, 28, 26, 55);
        GameCanvas gc = g.gc;
        assertEquals(4, gc.opt[26]);
        assertEquals(13, gc.im.mini.length);          // /Image/Meet/1: 12 images
        // precondition: the player's bar (point 0) one pour short of 5000, water in the can, at the right end
        g.serially(() -> { gc.c.point[0] = 4950; gc.c.point[1] = gc.c.point[2] = 0; gc.dat1[4] = 1; gc.c.x = 11; });
        g.key(Game.OK);                               // pours: the player's bar is the first at 5000
        finish(g, 23, 49, 50, 566);
        assertEquals(1, gc.opt[26]);
        assertNull(gc.c.point);
    }

    @Test
    public void sheepCountOnMap56EndsAtFifty() {
        Game g = accept(10, 45, 28, 56);
        GameCanvas gc = g.gc;
        assertEquals(4, gc.opt[28]);
        assertEquals(20, gc.im.mini.length);          // /Image/Meet/2: 19 images
        g.serially(() -> { gc.c.point[1] = 49; gc.c.point[0] = gc.c.point[2] = 0; });   // precondition: the player's count (1) at 49
        g.until("the player's sheep", () -> gc.c.point[4] == 0);
        g.key(new int[] {Game.UP, Game.DOWN, Game.RIGHT, Game.LEFT}[gc.c.point[7]]);   // the way it faces: counted
        finish(g, 40, 39, 41, 580);
        assertEquals(1, gc.opt[28]);
        assertEquals(53, gc.n.dat[45][0]);
    }

    @Test
    public void cropContestOnMap57JudgesTheEntry() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> { gc.dat1[2] = 25; gc.basket[0][0] = 5; gc.basket[0][1] = 80; });
        QuestTest.talkTo(g, 55);
        g.until("the invitation's popup", () -> gc.State == 9);
        g.key(Game.OK);                              // 参加
        QuestTest.read(g, 56, 9);
        g.until("the crop picker", () -> gc.State == 10 && gc.GM[0] == 11);
        assertEquals(57, gc.Where);
        assertEquals(3, gc.im.mini.length);           // /Image/Meet/3: 2 images
        g.keyUntil(Game.OK, () -> gc.State != 10);
        assertEquals(5, gc.c.point[2]);
        read(g, 53, 1, 2, 3);                         // the judges
        read(g, 59, 1);                               // the result
        g.until("back to normal", () -> gc.State == 5 && gc.opt[29] == 1);
        assertEquals(15, gc.time);
        assertEquals(-1, gc.basket[0][0]);
    }

    @Test
    public void theCaveCornerTalksOnceAndStepsBack() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        NpcTest.place(g, 59, 8, 18, 1);
        g.keyUntil(Game.DOWN, () -> gc.c.y == 19 || gc.State == 6);
        Game.waitFor("the developer", () -> gc.State == 6 && gc.n.talk[7] == 99 && gc.n.talk[8] == 14, 60000);
        QuestTest.read(g, 99, 14);
        g.until("free", () -> gc.State == 5 && gc.n.TScript == 0);
        assertEquals(18, gc.c.y);
        Game.sleep(500);
        assertEquals(5, gc.State);
    }
}
