import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 11, job 3: the meeting events (village contests) on maps 10, 55, 56 and 57, and the map-59 and map-80 scenes. */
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
     *  counted in dat3[2], and the closing talk (0, closing) if there is one (closing >= 0). */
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
        if (closing >= 0) QuestTest.read(g, 0, closing);
    }

    @Test
    public void fishingContestOnMap10EndsAtSix() {
        Game g = accept(15, 12, 15, 10);
        GameCanvas gc = g.gc;
        assertEquals(3, gc.opt[15]);
        assertEquals("the arrival scene (C52) let the clock go", 0, gc.opt[0]);
        assertEquals(12, gc.time);
        assertEquals(3, gc.im.mini.length);           // /Image/Meet/0: 2 images
        assertEquals(10, gc.n.dat[13][0]);
        assertEquals("9,7", gc.c.x + "," + gc.c.y);
        for (int i = 0; i < 3 && gc.c.point[1] == 0; i++) {   // casts by OK where the contest put him
            FishingTest.pressUntil(g, Game.OK, () -> gc.c.State == 4);
            FishingTest.reel(g);
            g.until("the line in", () -> gc.c.State == 0 || gc.State == 6);
            if (gc.State == 6) QuestTest.read(g, 0, gc.n.talk[8]);   // it got away
        }
        assertTrue(gc.c.point[1] > 0);                // the catch counts for the player
        // the afternoon: the hours at which NPC 12 (15:00) and NPC 13 (16:00) would leave by their schedules
        for (int h = 15; h <= 17; h++) NpcTest.hour(g, h);
        assertArrayEquals("the rivals stay", new int[] {10, 6, 7, 10, 12, 7},
            new int[] {gc.n.dat[12][0], gc.n.dat[12][1], gc.n.dat[12][2], gc.n.dat[13][0], gc.n.dat[13][1], gc.n.dat[13][2]});
        // precondition: the rivals at 0 and holding
        g.serially(() -> { gc.c.point[0] = gc.c.point[2] = 0; gc.c.point[3] = gc.c.point[4] = 9999; });
        finish(g, 4, 56, 59, -1);                     // the clock runs on to 18:00
        g.until("back to normal", () -> gc.State == 5 && gc.n.TScript == 0);
        assertEquals(1, gc.opt[15]);
        for (int id : new int[] {12, 13, 3, 7, 38, 5}) assertEquals("stay flag of NPC " + id, 0, gc.n.dat[id][19]);
        NpcTest.at(g, 12, 16);                        // 18:00: home
        NpcTest.at(g, 13, 16);
    }

    @Test
    public void fishingContestLostSaysWhoWon() {
        Game g = accept(15, 12, 15, 10);
        GameCanvas gc = g.gc;
        int wins = gc.dat3[2];
        // precondition: the afternoon has passed, the right-hand rival (NPC 13) ahead
        g.serially(() -> { gc.time = 17; gc.pintime = 45; gc.c.point[0] = 0; gc.c.point[2] = 500; });
        read(g, 4, 56);
        g.until("the result", () -> gc.State == 6 && gc.n.talk[7] == 4);
        assertEquals(60, gc.n.talk[8]);
        assertTrue(gc.n.Talk, gc.n.Talk.contains("牧场主") && gc.n.Talk.contains("你输了"));
        assertEquals(wins, gc.dat3[2]);
    }

    @Test
    public void dogRaceOnMap55EndsWhenOneReaches5000() {
        Game g = accept(20, 28, 26, 55);
        GameCanvas gc = g.gc;
        assertEquals(4, gc.opt[26]);
        assertEquals(13, gc.im.mini.length);          // /Image/Meet/1: 12 images
        assertEquals("the lane's start, facing the water", "5,13,3", gc.c.x + "," + gc.c.y + "," + gc.c.current);
        // precondition: the player's bar (point 0) one pour short of 5000
        g.serially(() -> { gc.c.point[0] = 4950; gc.c.point[1] = gc.c.point[2] = 0; });
        int can = gc.dat1[4];
        g.keyUntil(Game.OK, () -> gc.dat1[4] > can);  // fills at the water
        for (int x = 6; x <= 11; x++) {
            int to = x;
            g.keyUntil(Game.RIGHT, () -> gc.c.x == to);
        }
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

    /** Day 25 (a precondition): talks to NPC 55, accepts and reads the acceptance talk. */
    static Game cropDay(boolean crop) {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> { gc.dat1[2] = 25; if (crop) { gc.basket[0][0] = 5; gc.basket[0][1] = 80; } });
        QuestTest.talkTo(g, 55);
        g.until("the invitation's popup", () -> gc.State == 9);
        g.key(Game.OK);                              // 参加
        QuestTest.read(g, 56, 9);
        return g;
    }

    /** Enters crop 5; the prices of the left entry, the player's and the right one are set as a
     *  precondition; reads the judges and waits for the verdict (59,11..13). */
    static Game cropContest(int left, int mine, int right) {
        Game g = cropDay(true);
        GameCanvas gc = g.gc;
        g.until("the crop picker", () -> gc.State == 10 && gc.GM[0] == 11);
        assertEquals(57, gc.Where);
        assertEquals(3, gc.im.mini.length);           // /Image/Meet/3: 2 images
        g.keyUntil(Game.OK, () -> gc.State != 10);
        assertEquals(5, gc.c.point[2]);
        g.serially(() -> { gc.c.point[6] = left; gc.c.point[7] = mine; gc.c.point[8] = right; });
        read(g, 53, 1, 2, 3);                         // the judges
        g.until("the verdict", () -> gc.State == 6 && gc.n.talk[7] == 59);
        return g;
    }

    @Test
    public void cropContestOnMap57JudgesTheEntry() {
        Game g = cropContest(500, 1008, 557);
        GameCanvas gc = g.gc;
        assertEquals(12, gc.n.talk[8]);
        assertTrue(gc.n.Talk, gc.n.Talk.contains("你的作物得了第一名，赢了"));
        assertEquals(1, gc.dat3[2]);
        QuestTest.read(g, 59, 12);
        g.until("back to normal", () -> gc.State == 5 && gc.opt[29] == 1);
        assertEquals(15, gc.time);
        assertEquals(-1, gc.basket[0][0]);
    }

    @Test
    public void cropContestLostToTheLeftEntrySaysSo() {
        Game g = cropContest(1200, 1008, 557);
        assertEquals(11, g.gc.n.talk[8]);
        assertTrue(g.gc.n.Talk, g.gc.n.Talk.contains("左边的作物得了第一名，你输了"));
        assertEquals(0, g.gc.dat3[2]);
    }

    @Test
    public void cropContestWithoutACropSendsTheNpcsBack() {
        Game g = cropDay(false);
        GameCanvas gc = g.gc;
        QuestTest.read(g, 0, 584);                    // no crop to enter
        g.until("free", () -> gc.State == 5 && gc.n.TScript == 0);
        assertEquals(57, gc.Where);
        for (int id : new int[] {10, 45}) {
            assertEquals("stay flag of NPC " + id, 0, gc.n.dat[id][19]);
            NpcTest.at(g, id, 10);                    // 12:00: on their schedules
        }
    }

    @Test
    public void theSceneOnMap80PlaysToItsEnd() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        NpcTest.place(g, 53, 15, 4, 0);
        g.keyUntil(Game.UP, () -> gc.Where == 80);   // the door (15,3) of map 53
        assertArrayEquals(new int[] {59, 60, 61}, new int[] {gc.n.npc[0][0], gc.n.npc[1][0], gc.n.npc[2][0]});
        QuestTest.talkTo(g, 59);
        QuestTest.read(g, 60, 0);                     // the first talk makes (60,109) NPC 59's talk
        g.until("free", () -> gc.State == 5 && gc.n.TScript == 0);
        QuestTest.talkTo(g, 59);
        QuestTest.read(g, 60, 109);                   // C77: the scene
        g.until("the scene", () -> gc.c.State == 14);
        QuestTest.read(g, 60, 0);
        QuestTest.read(g, 61, 0);
        QuestTest.read(g, 62, 0);
        // the scene's end (slots 0-2 on frame 2) loads animation 97, then the player is free
        g.until("animation 97 over", () -> gc.n.npc[0][6] == 2 && gc.State == 5 && gc.c.State == 0 && gc.n.TScript == 0);
        Game.sleep(500);
        assertEquals(5, gc.State);
        g.keyUntil(Game.DOWN, () -> gc.c.y > 5);
    }

    @Test
    public void theCaveCornerTalksOnceAndStepsBack() throws Exception {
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
        // the cave's darkness leaves the player lit: just above the head, inside the box
        org.welrerio.msp.lcdui.Image im = org.welrerio.msp.lcdui.Image.createImage(gc.width, gc.height + 48);
        g.serially(() -> gc.e.FillDark(im.getGraphics()));
        int x = gc.w + gc.c.x * gc.bsize - gc.scx - 3 + gc.im.ChS[0].getWidth() / 2;
        int top = gc.h + (gc.c.y + 1) * gc.bsize - gc.scy - 4 - gc.im.ChS[0].getHeight();
        assertEquals(0xffffff, PetsTest.rgb(im, x, top - 2));
        assertEquals(0, PetsTest.rgb(im, x, gc.h));
    }
}
