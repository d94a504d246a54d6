import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 11, jobs 4 and 5: the proposal (Popup1 80), the wedding on maps 93 and 94, and the ending with its score and epilogue. */
public class MarriageTest {
    /** Precondition quest 49 on the last day of a season; sleeping at home pays the debt off (CheckDung, quest 50),
     *  talk (0,534) leads to (0,560): THE END, the credits and the score screen, the score stored as the best. */
    static void endGame(Game g) {
        GameCanvas gc = g.gc;
        g.serially(() -> { gc.c.quest[0] = 49; gc.dat1[2] = 30; });
        if (gc.Where != 60) Farming.tp(g, 0, 60);
        Farming.stand(g, 12, 11, 3);
        g.key(Game.OK);
        g.until("asleep", () -> gc.c.State == 9);
        g.until("debt paid", () -> gc.State == 6 && gc.n.talk[8] == 534);
        assertEquals(50, gc.c.quest[0]);
        QuestTest.read(g, 0, 534);
        QuestTest.read(g, 0, 560);
        g.until("THE END shown for its 50 frames", () -> gc.State == 13 && gc.ani > 0 && gc.ani < 50);
        g.until("score screen", () -> gc.State == 15, 180000);
        assertEquals("the better score is kept", Math.max(gc.c.point[0], gc.c.point[1]), gc.LoadPoint());
    }

    @Test
    public void proposalWeddingAndTheMarriedEnding() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> { gc.opt[46] = 1; gc.n.dat[2][20] = 50; });    // precondition: proposals allowed, 50 petals
        QuestTest.talkTo(g, 2);
        g.until("Popup1 80", () -> gc.State == 9);
        assertEquals(0, gc.p.choice);
        g.key(Game.OK);                              // 答应: action 3
        QuestTest.read(g, 0, 684);
        QuestTest.read(g, 8, 18);                    // CheckQuest 96: NPC 7 answers
        g.until("wedding", () -> gc.opt[46] == 2 && gc.Where == 93);
        assertNotNull(gc.im.ChW);
        QuestTest.read(g, 99, 18);                   // CheckQuest 55: the guests
        g.until("the picture", () -> gc.State == 12 && gc.Where == 94);
        assertEquals(3, gc.opt[46]);
        assertEquals(0, gc.opt[42]);
        assertNotNull(gc.im.mini[0]);
        g.until("home", () -> gc.State == 5 && gc.Where == 60 && gc.n.TScript == 0);
        assertArrayEquals(new int[] {60, 12, 10}, new int[] {gc.n.dat[2][16], gc.n.dat[2][17], gc.n.dat[2][18]});
        QuestTest.talkTo(g, 2);                      // the spouse at home: CheckQuest 97's talk (3,76)
        assertEquals("今天过得好吗？", gc.n.Talk);
        QuestTest.read(g, 3, 76);
        endGame(g);
        g.key(Game.OK);                              // married: the epilogue on farm map 1
        g.until("epilogue", () -> gc.State == 6 && gc.n.talk[8] == 727);
        assertTrue(gc.Ending);
        assertEquals(1, gc.Where);
        assertEquals(1, gc.n.dat[2][0]);
        QuestTest.read(g, 0, 727);
        g.key(Game.SOFT1);                           // the menu key: (99,26), then the main menu
        QuestTest.read(g, 99, 26);
        g.until("main menu", () -> gc.State == 1 || gc.State == 2);
    }

    @Test
    public void theUnmarriedEndingStoresTheScoreAndGoesBackToTheMenu() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> gc.dat3[0] = 5000000);      // precondition: a score above any stored best
        endGame(g);
        assertTrue(gc.c.point[1] > gc.c.point[0]);
        g.key(Game.OK);                              // not married: back to the main menu
        g.until("main menu", () -> gc.State == 1 || gc.State == 2);
    }

    /** Issue 21: a night visit (heroine 23 at favour level 10 brings NPC 21) ends with the visitor sent home, on its schedule the next day. */
    @Test
    public void aNightVisitSendsTheVisitorHomeAfterItsTalk() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> { gc.n.dat[23][8] = 1; gc.time = 21; });   // precondition: level 10 reached; 21:00
        Farming.stand(g, 7, 13, 1);
        g.key(Game.DOWN);                            // out of the door onto map 50
        g.until("the visit", () -> gc.State == 6 && gc.n.talk[8] == 631);
        assertEquals(1, gc.n.dat[21][19]);
        QuestTest.read(g, 0, 631);
        QuestTest.read(g, 22, 121);
        g.until("script done", () -> gc.State == 5 && gc.n.TScript == 0);
        assertEquals(0, gc.n.dat[21][19]);
        assertFalse(NpcTest.onMap(g, 21));
        Farming.sleepOneDay(g);
        Farming.tp(g, 4, 50);
        NpcTest.hour(g, 9);                          // NPC 21 works on map 50 (12,2) from 9 to 16
        NpcTest.at(g, 21, 10);
        QuestTest.talkTo(g, 21);
        assertEquals("its own talk", gc.n.dat[21][5], gc.n.talk[8]);
    }
}
