/*
 * Drives a new game through NPC 13's lessons at the player's home on map 60 and checks what each
 * lesson leaves behind. The helper lesson teleports, talks, steps the popup cursor down to the
 * wanted choice and waits for that lesson's opening talk. The helper over waits for the closing
 * talk (14,30) and checks Tou is back at -1. Each lesson test calls lesson first and over last,
 * reading the talks in between in the order the game shows them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Issues 20 and 24: a new game brings NPC 13 home, where his popup offers the lessons (GameCanvas.Tou);
 *  each plays to its end, and the end of the lessons sends him back for good. */
public class LessonTest {
    /** At the player's home (map 60), talks to NPC 13 and picks popup 97's choice (2 sowing, 3 fishing,
     *  4 cows, 5 end of the lessons); the lesson's talk (14,id) then shows. */
    static void lesson(Game g, int choice, int tou, int id) {
        Farming.tp(g, 0, 60);
        // Precondition check: entries 0 to 2 of NPC 13's dat row must read 60, 7, 11, or the talk
        // below would not reach him.
        assertArrayEquals("NPC 13 at home", new int[] {60, 7, 11}, new int[] {g.gc.n.dat[13][0], g.gc.n.dat[13][1], g.gc.n.dat[13][2]});
        QuestTest.talkTo(g, 13);
        // Up to ten OK presses page through any talk before the popup, so a talk longer than ten
        // pages fails the next assertion.
        for (int i = 0; i < 10 && g.gc.State != 9; i++) g.key(Game.OK);
        assertEquals("NPC 13's popup", 9, g.gc.State);
        // The cursor moves one step per pass and waits until popcur equals that step. For choice 3
        // it passes 1 and 2 and stops on 3.
        for (int i = 1; i <= choice; i++) {
            final int c = i;
            g.keyUntil(Game.DOWN, () -> g.gc.m.popcur == c);
        }
        g.key(Game.OK);
        // The wait ends only on State 6 with talk[8] equal to the lesson's id, for example 27 for
        // sowing.
        g.until("talk (14," + id + ")", () -> g.gc.State == 6 && g.gc.n.talk[8] == id);
        // Tou is 2 for sowing, 0 for fishing, 3 for cows and 4 for the end of the lessons, as the
        // callers pass it.
        assertEquals(tou, g.gc.Tou);
    }

    /** Waits (long: the lesson plays itself) for talk (14,30), reads it and checks the player is free. */
    static void over(Game g) {
        // The 300000 ms limit lets the self-playing lesson run for up to five minutes. Requiring
        // talk[7] to be 14 keeps another talk numbered 30 from matching.
        Game.waitFor("talk (14,30)", () -> g.gc.State == 6 && g.gc.n.talk[7] == 14 && g.gc.n.talk[8] == 30, 300000);
        QuestTest.read(g, 14, 30);
        Farming.idle(g);
        assertEquals(-1, g.gc.Tou);
    }

    @Test
    public void sowingLessonSowsWatersAndHarvestsThePlotThenResetsIt() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        lesson(g, 2, 2, 27);
        QuestTest.read(g, 14, 27);
        // These are waits rather than assertions because the lesson acts on its own. Three tiles
        // in row 6 turning 101 with maxcrop 3 marks the sown and watered plot.
        Game.waitFor("the plot sown and watered", () -> gc.Where == 0 && gc.maxcrop == 3
            && gc.tile[9][6] == 101 && gc.tile[10][6] == 101 && gc.tile[11][6] == 101, 300000);
        Game.waitFor("three crops harvested", () -> gc.basket[0][0] == 2 && gc.basket[1][0] == 1 && gc.basket[2][0] == 0, 300000);
        over(g);
        assertEquals(0, gc.Where);
        // After the lesson the same three tiles are expected as 2, 19, 2 instead of 101.
        assertArrayEquals(new int[] {2, 19, 2}, new int[] {gc.tile[9][6], gc.tile[10][6], gc.tile[11][6]});
        // The first three seed and basket slots must be back at -1, besides maxcrop 0 and dat1[4]
        // 0.
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, gc.seed[i][0]);
            assertEquals(-1, gc.basket[i][0]);
        }
        assertEquals(0, gc.maxcrop);
        assertEquals(0, gc.dat1[4]);
    }

    @Test
    public void fishingLessonCatchesWithTheHintsAndTheEndTakesTheSkillBack() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        lesson(g, 3, 0, 31);
        QuestTest.read(g, 14, 31);
        // Tou reads 1 while the hints run with im.mini set; after over, im.mini must be null
        // again.
        g.until("fishing with the hints", () -> gc.Tou == 1 && gc.c.State == 4 && gc.im.mini != null);
        Game.waitFor("the catch", () -> gc.State == 6 && gc.n.talk[8] == 33, 300000);
        QuestTest.read(g, 14, 33);
        over(g);
        assertNull(gc.im.mini);
        assertEquals(-1, gc.basket[0][0]);
        // Fishing skill 9 stays at 1 after this lesson and only drops to 0 once the end of the
        // lessons is chosen below.
        assertEquals(1, gc.c.skill[9]);
        lesson(g, 5, 4, 42);                         // the end of the lessons: CheckQuest 86
        QuestTest.read(g, 14, 42);
        // Choosing the end of the lessons shows a second talk (0,20) before the player is free.
        QuestTest.read(g, 0, 20);
        Farming.idle(g);
        assertEquals(-1, gc.Tou);
        assertEquals(0, gc.c.skill[9]);
        assertArrayEquals("sent back home, free", new int[] {50, 6, 2, 0},
            new int[] {gc.n.dat[13][0], gc.n.dat[13][1], gc.n.dat[13][2], gc.n.dat[13][19]});
        // precondition: a farm under way (a cow in pen 0, fishing skill 2, seeds, a cosmos in the basket)
        g.serially(() -> { gc.p.gachuk[0][0][0] = 1; gc.c.skill[9] = 2; gc.seed[0][0] = 5; gc.seed[0][1] = 7;
            gc.basket[0][0] = 12; gc.basket[0][1] = 50; });
        // On map 50 the talk opens a popup for talk id 1 with two choices, unlike the six of the
        // home popup.
        Farming.tp(g, 4, 50);
        QuestTest.talkTo(g, 13);
        g.until("the cow sale", () -> gc.State == 9);
        assertEquals(1, gc.n.talk[8]);
        assertEquals("only 购买 and 不买", 2, gc.m.maxpop);
        g.keyUntil(Game.DOWN, () -> gc.m.popcur == 1);
        g.key(Game.OK);
        QuestTest.read(g, 14, 37);
        // Every preset value is unchanged, so the second choice neither sells a cow nor takes
        // anything back.
        assertArrayEquals(new int[] {1, 2, 5, 12}, new int[] {gc.p.gachuk[0][0][0], gc.c.skill[9], gc.seed[0][0], gc.basket[0][0]});
    }

    @Test
    public void theOpeningPlayedThroughAlsoBringsTheTeacherHome() {
        // This test uses NpcTest.newGame, which starts on map 1; entry 19 of NPC 13's row reads 1
        // there.
        Game g = NpcTest.newGame();
        assertEquals(1, g.gc.Where);
        assertArrayEquals(new int[] {60, 7, 11, 1}, new int[] {g.gc.n.dat[13][0], g.gc.n.dat[13][1], g.gc.n.dat[13][2], g.gc.n.dat[13][19]});
        Farming.tp(g, 0, 60);
        QuestTest.talkTo(g, 13);
        g.until("the lessons' popup", () -> g.gc.State == 9);
        assertEquals(6, g.gc.m.maxpop);
    }

    @Test
    public void cowLessonFeedsAndMilksBothCowsThenTakesThemBack() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        lesson(g, 4, 3, 39);
        QuestTest.read(g, 14, 39);
        Game.waitFor("both cows milked", () -> gc.basket[0][0] == 100 && gc.basket[1][0] == 100, 300000);
        over(g);
        assertEquals(0, gc.Where);
        assertEquals(0, gc.p.gachuk[0][0][0]);
        assertEquals(0, gc.p.gachuk[0][1][0]);
        assertEquals(-1, gc.basket[0][0]);
        assertEquals(-1, gc.basket[1][0]);
    }

    @Test
    public void hashOnMap60EndsInOneTalkWithThePlayerFree() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        lesson(g, 4, 3, 39);                         // action 72 sets Where to 60
        assertEquals(60, gc.Where);
        // Key code 35 ('#') during the cow lesson skips straight to the closing talk (14,30).
        g.press(35);
        QuestTest.read(g, 14, 30);
        Farming.idle(g);
        assertEquals(-1, gc.Tou);
        // DOWN changing c.current to 1 shows the keys reach the player again.
        g.keyUntil(Game.DOWN, () -> gc.c.current == 1);
    }
}
