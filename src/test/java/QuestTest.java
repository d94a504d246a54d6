import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 11, job 1: the quest letter, the quest tab, a quest's item check, reward and end; the sleep story events. */
public class QuestTest {
    /** Opens the game menu on the quest tab (tab 3), cursor on row 0. */
    static void questTab(Game g) {
        g.keyUntil(Game.SOFT1, () -> g.gc.State == 10);
        for (int tab = 1; tab <= 3; tab++) {
            final int t = tab;
            g.keyUntil(Game.RIGHT, () -> g.gc.GM[0] == t);
        }
        g.keyUntil(Game.DOWN, () -> g.gc.GM[1] == 1);
    }

    static void talkTo(Game g, int npc) {
        NpcTest.faceNpc(g, npc);
        g.key(Game.OK);
        g.until("talk", () -> g.gc.State == 6 || g.gc.State == 9);
    }

    /** Waits for talk (num,id) and reads it to its end; a talk its script opens is left showing.
     *  Returns the talk's text. */
    static String read(Game g, int num, int id) {
        GameCanvas gc = g.gc;
        g.until("talk (" + num + "," + id + ")", () -> gc.State == 6 && gc.n.talk[7] == num && gc.n.talk[8] == id);
        String text = gc.n.Talk;
        for (int i = 0; i < 10 && gc.State == 6 && gc.n.talk[7] == num && gc.n.talk[8] == id; i++) {
            g.until("page shown", () -> gc.n.talk[1] >= 0);
            g.key(Game.OK);
        }
        return text;
    }

    @Test
    public void letterGivesAQuestThatTheItemCheckPaysAndEnds() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        questTab(g);
        g.key(Game.OK);                              // row 0 before any quest: nothing to open (gaps S4)
        assertFalse(gc.QExplan);
        assertEquals(10, gc.State);
        g.keyUntil(Game.SOFT1, () -> gc.State == 5);
        Farming.tp(g, 0, 60);
        Farming.stand(g, 12, 11, 3);
        g.key(Game.OK);
        g.until("asleep", () -> gc.c.State == 9);
        g.until("the letter", () -> gc.State == 6 && gc.n.talk[7] == 0 && gc.n.talk[8] == 34);
        assertEquals(-1, gc.c.quest[1]);
        read(g, 0, 34);
        read(g, 98, 0);                              // animation 130: Q reads the letter
        g.until("script done", () -> gc.State == 5 && gc.n.TScript == 0);
        assertEquals(0, gc.c.quest[1]);
        assertEquals(100, gc.n.dat[13][6]);
        questTab(g);
        assertEquals(13, gc.m.QNPC);
        assertNotNull(gc.m.QImg);
        assertNotNull(gc.m.QTitle);
        g.key(Game.OK);
        assertTrue(gc.QExplan);
        assertTrue(gc.m.QExplan.startsWith("13"));
        g.key(Game.OK);
        g.keyUntil(Game.SOFT1, () -> gc.State == 5);
        // NPC 13 asks for item 12 (CheckQuest 5): without it talk (14,7), with it (14,6) pays and ends the quest
        talkTo(g, 13);
        read(g, 14, 100);
        read(g, 14, 7);
        g.serially(() -> { gc.basket[5][0] = 12; gc.basket[5][1] = 50; });
        int gold = gc.dat3[0];
        talkTo(g, 13);
        read(g, 14, 100);
        read(g, 14, 6);
        g.until("quest over", () -> gc.c.quest[0] == 1);
        assertEquals(gold + 1000, gc.dat3[0]);
        assertEquals(-5, gc.c.quest[1]);
        assertEquals(-1, gc.n.dat[13][6]);
        assertEquals(-1, gc.basket[5][0]);
    }

    @Test
    public void reachingQuest17StartsTheNightEventThatEndsInTheMorning() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        // before story 1 the barrels on map 1 are cleared and the exit beyond them to map 52 stays shut
        Farming.tp(g, 7, 1);
        assertEquals(-1, gc.block[17][15][0]);
        Farming.stand(g, 18, 15, 2);
        g.keys(Game.RIGHT, Game.RIGHT);
        assertEquals(1, gc.Where);
        assertEquals(19, gc.c.x);
        // precondition: quest 16 (NPC 10, 5 x item 24 by CheckQuest 21) is under way
        g.serially(() -> {
            gc.c.quest[0] = 16; gc.c.quest[1] = 0; gc.n.dat[10][6] = 102;
            for (int i = 0; i < 5; i++) { gc.basket[i][0] = 24; gc.basket[i][1] = 50; }
        });
        talkTo(g, 10);
        read(g, 11, 102);
        read(g, 0, 200);
        g.until("quest 17", () -> gc.c.quest[0] == 17);
        assertEquals(1, gc.opt[12]);
        Farming.tp(g, 0, 60);
        Farming.stand(g, 12, 11, 3);
        int day = gc.dat1[2];
        g.key(Game.OK);
        Game.waitFor("the night event", () -> gc.opt[12] == 2, 60000);
        g.until("the scene (CheckQuest 19)", () -> gc.c.State == 12);
        assertEquals(3, gc.opt[12]);
        assertArrayEquals(new int[] {52, 14, 3, 52, 16, 3}, new int[] {gc.n.dat[20][0], gc.n.dat[20][1], gc.n.dat[20][2],
                gc.n.dat[19][0], gc.n.dat[19][1], gc.n.dat[19][2]});
        read(g, 0, 154);
        g.until("script done", () -> gc.State == 5 && gc.n.TScript == 0);
        assertEquals(0, gc.opt[0]);
        assertEquals(0, gc.c.State);
        assertEquals(day + 1, gc.dat1[2]);
        assertEquals(6, gc.time);
        // the barrels now stand; NPC 8 waits by them and opens them (CheckQuest 59), then the exit leads to map 52
        Farming.tp(g, 7, 1);
        assertEquals(2, gc.block[17][15][0]);
        talkTo(g, 8);
        read(g, 9, 121);
        read(g, 9, 25);
        g.until("script done", () -> gc.State == 5 && gc.n.TScript == 0);
        for (int x = 16; x <= 18; x++) assertArrayEquals(new int[] {-1, -1}, new int[] {gc.block[x][15][0], gc.block[x][16][0]});
        assertEquals(0, gc.n.dat[8][19]);
        for (int i = 0; i < 8 && gc.Where != 52; i++) g.key(Game.RIGHT);
        g.until("map 52", () -> gc.Where == 52);
        assertArrayEquals(new int[] {0, 7}, new int[] {gc.c.x, gc.c.y});
    }

    @Test
    public void reachingQuest34StartsTheNightThatEndsOnTheNextMorning() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        // precondition: quest 34 reached (story 1 and the lessons long over), bedtime at 22:00
        g.serially(() -> { gc.c.quest[0] = 34; gc.opt[12] = 3; gc.opt[16] = 1; gc.time = 22; gc.n.ReturnNPC(13); });
        Farming.stand(g, 12, 11, 3);
        int day = gc.dat1[2];
        g.key(Game.OK);
        Game.waitFor("the night event", () -> gc.opt[16] == 2, 60000);
        g.until("morning", () -> gc.State == 6 && gc.n.talk[7] == 0 && gc.n.talk[8] == 728);
        assertEquals(day + 1, gc.dat1[2]);
        assertEquals(6, gc.time);
        assertEquals("the letter at home", 3, gc.opt[16]);
        assertEquals(0, gc.c.State);
        read(g, 0, 728);
        assertEquals("story 2 over", 4, gc.opt[16]);
        read(g, 0, 729);                             // its own last line: the new game's (0,728) script is not run
        g.until("free", () -> gc.State == 5 && gc.n.TScript == 0);
        assertEquals("NPC 13 stays at his home", 50, gc.n.dat[13][0]);
    }
}
