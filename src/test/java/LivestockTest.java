/*
 * Sets up animals directly in the p.gachuk pen rows and the basket, then drives the game by keys
 * to check buying, refusing, feeding, collecting, daily growth and selling. The helper pen writes
 * a row's index 0 (stage), 1 (fed crop or -1), 2 (unfed days) and 4 (extra). The day tests read
 * those same indices back after the day counter dat1[2] changes. The helpers buyFrom and work wrap
 * key sequences, and col copies the first five basket ids.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LivestockTest {
    /** Stands below NPC npc, facing it, talks and picks the popup's first choice. */
    static void buyFrom(Game g, int npc) {
        // The NPC's row gives its map in d[0], checked against Where, and its tile in d[1] and
        // d[2].
        byte[] d = g.gc.n.dat[npc];
        assertEquals(g.gc.Where, d[0]);
        Farming.stand(g, d[1], d[2] + 1, 0);
        g.key(Game.OK);
        // Up to ten OKs page through talk until the popup (State 9) opens. The final OK then takes
        // the first choice.
        for (int i = 0; i < 10 && g.gc.State != 9; i++) g.key(Game.OK);
        assertEquals("dealer popup", 9, g.gc.State);
        g.key(Game.OK);
    }

    @Test
    public void buyCowHenAndSheep() {
        Game g = Farming.newGame();
        // 200000 gold covers every purchase below: two cows at 30000, a hen at 40000 and a sheep
        // at 50000 leave 50000.
        g.gc.dat3[0] = 200000;
        Farming.tp(g, 0, 60);                      // NPC 13 teaches at home in a new game
        buyFrom(g, 13);
        // The sale answers with talk (14,23) and takes exactly 30000.
        assertEquals(14, g.gc.n.talk[7]);
        assertEquals(23, g.gc.n.talk[8]);
        assertEquals(170000, g.gc.dat3[0]);
        assertEquals(1, g.gc.p.gachuk[0][0][0]);
        Farming.idle(g);
        buyFrom(g, 13);
        Farming.idle(g);
        assertEquals(1, g.gc.p.gachuk[0][1][0]);
        // The second cow lands in slot 1, and index 1 of that slot starts at -1.
        assertEquals(-1, g.gc.p.gachuk[0][1][1]);
        // NPC 29 on map 7 fills area 1, and NPC 50 on map 8 fills area 2.
        Farming.tp(g, 7, 1);
        buyFrom(g, 29);
        Farming.idle(g);
        assertEquals(1, g.gc.p.gachuk[1][0][0]);
        Farming.tp(g, 8, 2);
        buyFrom(g, 50);
        Farming.idle(g);
        assertEquals(1, g.gc.p.gachuk[2][0][0]);
        assertEquals(200000 - 60000 - 40000 - 50000, g.gc.dat3[0]);
        // Bought on its own farm: drawn at once from Ga2.
        assertNotNull(g.gc.im.Ga);
    }

    @Test
    public void dealerRefusesWithFullPensOrTooLittleGoldAndTakesANo() {
        Game g = Farming.newGame();
        // All four cow slots (area 0, slots 0 to 3) are filled, so the first attempt meets full
        // pens and gives talk 22.
        for (int j = 0; j < 4; j++) pen(g, 0, j, 1, -1, 0, 0);
        g.gc.dat3[0] = 30000;
        Farming.tp(g, 0, 60);
        buyFrom(g, 13);
        assertEquals(22, g.gc.n.talk[8]);
        Farming.idle(g);
        // Emptying slot 3 makes room, but 29999 is one short of the 30000 price, giving talk 21.
        g.gc.p.gachuk[0][3][0] = 0;
        g.gc.dat3[0] = 29999;
        buyFrom(g, 13);
        assertEquals(21, g.gc.n.talk[8]);
        Farming.idle(g);
        g.gc.dat3[0] = 30000;
        // With exactly 30000 the same popup opens again from where the player still stands. DOWN
        // then OK takes the second choice, talk 37, and neither gold nor slot 3 changes.
        g.key(Game.OK);
        for (int i = 0; i < 10 && g.gc.State != 9; i++) g.key(Game.OK);
        g.keys(Game.DOWN, Game.OK);
        assertEquals(37, g.gc.n.talk[8]);
        assertEquals(30000, g.gc.dat3[0]);
        assertEquals(0, g.gc.p.gachuk[0][3][0]);
    }

    static void pen(Game g, int area, int slot, int stage, int fed, int unfed, int extra) {
        // The variable a is the game's own row, not a copy, so these writes change the live pen.
        // Index 3 is left as it was.
        byte[] a = g.gc.p.gachuk[area][slot];
        a[0] = (byte) stage; a[1] = (byte) fed; a[2] = (byte) unfed; a[4] = (byte) extra;
    }

    @Test
    public void feedHungryCowFromBesideThePen() {
        Game g = Farming.newGame();
        pen(g, 0, 0, 1, -1, 0, 0);
        pen(g, 0, 1, 1, -1, 0, 0);
        // Crop 8 in basket slot 0 is what the feeding takes; afterwards the slot reads -1.
        g.gc.basket[0][0] = 8; g.gc.basket[0][1] = 10;
        Farming.tp(g, 6, 0);
        Farming.stand(g, 3, 8, 3);
        // A return of 0 with DownMent 喂食 shows feeding is offered at tile (3,8) facing direction
        // 3.
        assertEquals(0, g.gc.c.CheckDownAction());
        assertEquals("喂食", g.gc.c.DownMent);
        g.key(Game.OK);
        // The first OK opens the picker (State 10, GM[0] 12), and the second feeds and returns to
        // State 5.
        assertEquals(10, g.gc.State);
        assertEquals(12, g.gc.GM[0]);
        g.key(Game.OK);
        assertEquals(5, g.gc.State);
        // Only slot 1 is fed, although the cow in slot 0 is just as hungry.
        assertEquals("crop 8 fed to the cow in slot 1", 8, g.gc.p.gachuk[0][1][1]);
        assertEquals(-1, g.gc.p.gachuk[0][0][1]);
        assertEquals(-1, g.gc.basket[0][0]);
        assertNotEquals("no fishing", 4, g.gc.c.State);
        // A fed animal offers nothing more today.
        g.key(Game.OK);
        assertEquals(5, g.gc.State);
    }

    static void work(Game g) {
        g.key(Game.OK);
        // The OK must put c.State at 3 at once; the helper then waits for it to fall back to 0.
        assertEquals(3, g.gc.c.State);
        g.until("work done", () -> g.gc.c.State == 0);
    }

    @Test
    public void collectMilkEggsAndWool() {
        Game g = Farming.newGame();
        // Stage 2 marks the ready animals: cow slot 0, hen slot 0 with extra 3, and sheep slot 2.
        // Sheep slot 0 is at stage 1 and must be skipped.
        pen(g, 0, 0, 2, -1, 0, 0);
        pen(g, 1, 0, 2, -1, 0, 3);
        pen(g, 2, 0, 1, -1, 0, 0);
        pen(g, 2, 2, 2, -1, 0, 0);
        Farming.tp(g, 6, 0);
        Farming.stand(g, 3, 7, 3);
        assertEquals("挤牛奶", g.gc.c.CheckDownAction() == 0 ? g.gc.c.DownMent : null);
        work(g);
        assertEquals(100, g.gc.basket[0][0]);
        // Collecting sets the cow's stage back to 1 and puts id 100 in basket slot 0.
        assertEquals(1, g.gc.p.gachuk[0][0][0]);
        Farming.tp(g, 7, 1);
        Farming.stand(g, 2, 2, 3);
        work(g);
        // The hen's extra of 3 fills three basket slots with 101, one each.
        assertArrayEquals(new int[] {100, 101, 101, 101, -1}, col(g));
        assertEquals(1, g.gc.p.gachuk[1][0][0]);
        Farming.tp(g, 8, 2);
        Farming.stand(g, 14, 13, 2);
        work(g);
        // The sheep adds 102 in the fifth slot, and only sheep slot 2 drops back to stage 1.
        assertArrayEquals(new int[] {100, 101, 101, 101, 102}, col(g));
        assertEquals(1, g.gc.p.gachuk[2][2][0]);
    }

    static int[] col(Game g) {
        int[] r = new int[5];
        for (int i = 0; i < 5; i++) r[i] = g.gc.basket[i][0];
        return r;
    }

    @Test
    public void fullBasketRefusesTheWork() {
        Game g = Farming.newGame();
        pen(g, 1, 0, 2, -1, 0, 3);
        // Every basket slot except the last two gets 60, so two slots are free. The hen's three
        // would not fit, so talk 66 refuses and stage 2 and extra 3 stay.
        for (int i = 0; i < g.gc.basket.length; i++) g.gc.basket[i][0] = (byte) (i < g.gc.basket.length - 2 ? 60 : -1);
        Farming.tp(g, 7, 1);
        Farming.stand(g, 2, 2, 3);
        g.key(Game.OK);
        assertEquals(6, g.gc.State);
        assertEquals(66, g.gc.n.talk[8]);
        assertEquals(2, g.gc.p.gachuk[1][0][0]);
        assertEquals(3, g.gc.p.gachuk[1][0][4]);
    }

    @Test
    public void eachNewDayFedAnimalsGrowAndThreeUnfedDaysLoseOne() {
        Game g = Farming.newGame();
        pen(g, 0, 0, 1, 8, 0, 0);   // fed cow: ready
        pen(g, 0, 1, 2, -1, 2, 0);  // ready cow, third unfed day: lost
        pen(g, 0, 2, 1, -1, 0, 0);  // hungry cow moves up to slot 1, one unfed day
        pen(g, 1, 0, 1, 8, 0, 0);   // fed hen: ready with 1..3 eggs
        pen(g, 2, 0, 1, 8, 0, 2);   // sheep fed a third day: ready
        pen(g, 2, 1, 1, 8, 0, 0);   // sheep fed a first day: still growing
        pen(g, 2, 2, 1, -1, 0, 2);  // unfed sheep: count starts again
        Farming.tp(g, 6, 0);
        int day = g.gc.dat1[2];
        // After time and pintime are set to 23 and 45, the clock rolls the day over by itself; a
        // change in dat1[2] is the signal.
        g.gc.time = 23; g.gc.pintime = 45;
        g.until("next day", () -> g.gc.dat1[2] != day);
        byte[][] c = g.gc.p.gachuk[0], h = g.gc.p.gachuk[1], s = g.gc.p.gachuk[2];
        assertEquals(2, c[0][0]);
        assertEquals(-1, c[0][1]);
        assertEquals(1, c[1][0]);
        assertEquals(1, c[1][2]);
        assertEquals(0, c[2][0]);
        assertEquals(2, h[0][0]);
        // The egg count varies, so only its range 1 to 3 is checked.
        assertTrue(h[0][4] >= 1 && h[0][4] <= 3);
        assertEquals(2, s[0][0]);
        assertEquals(1, s[1][0]);
        // Fed sheep count days in index 4: 0 becomes 1. The unfed sheep's count falls to 0 while
        // its unfed days become 1.
        assertEquals(1, s[1][4]);
        assertEquals(0, s[2][4]);
        assertEquals(1, s[2][2]);
    }

    /** A fed day starts the unfed count again, also for the animal that moves up into a lost one's slot. */
    @Test
    public void aFedDayStartsTheUnfedCountAgain() {
        Game g = Farming.newGame();
        pen(g, 0, 0, 2, -1, 2, 0);  // ready cow, third unfed day: lost
        pen(g, 0, 1, 2, 8, 2, 0);   // ready cow fed after two unfed days moves up to slot 0
        pen(g, 2, 0, 1, 8, 2, 1);   // sheep fed a second day after two unfed days
        Farming.tp(g, 6, 0);
        int day = g.gc.dat1[2];
        g.gc.time = 23; g.gc.pintime = 45;
        g.until("next day", () -> g.gc.dat1[2] != day);
        byte[][] c = g.gc.p.gachuk[0], s = g.gc.p.gachuk[2];
        // The cow moved up into slot 0 keeps stage 2 with fed reset to -1 and unfed to 0, because
        // it was fed.
        assertArrayEquals(new byte[] {2, -1, 0}, new byte[] {c[0][0], c[0][1], c[0][2]});
        assertEquals(0, c[1][0]);
        // The sheep's extra goes from 1 to 2 and its unfed count resets. Its stage stays 1 because
        // two fed days are short of the three that make it ready.
        assertArrayEquals(new byte[] {1, -1, 0, 2}, new byte[] {s[0][0], s[0][1], s[0][2], s[0][4]});
    }

    @Test
    public void sellMilkEggsAndWoolAtASeedShop() {
        Game g = Farming.newGame();
        // Ids 100, 101 and 102 are placed with gold at 0, so dat3[0] after the sale holds only the
        // takings.
        for (int i = 0; i < 3; i++) { g.gc.basket[i][0] = (byte) (100 + i); g.gc.basket[i][1] = -1; }
        g.gc.dat3[0] = 0;
        Farming.tp(g, 3, 52);
        byte[] d = g.gc.n.dat[27];
        assertEquals(52, d[0]);
        Farming.stand(g, d[1], d[2] + 1, 0);
        g.key(Game.OK);
        // Up to ten OKs reach the shop screen (State 10), which opens on GM[0] 5. RIGHT then DOWN
        // switches it to 6.
        for (int i = 0; i < 10 && g.gc.State != 10; i++) g.key(Game.OK);
        assertEquals(5, g.gc.GM[0]);
        g.keys(Game.RIGHT, Game.DOWN);
        assertEquals(6, g.gc.GM[0]);
        // Three OK presses, with RIGHT between them, sell the goods for 1500 + 800 + 5000 = 7300
        // in total and empty slot 2.
        g.keys(Game.OK, Game.RIGHT, Game.OK, Game.RIGHT, Game.OK);
        assertEquals(1500 + 800 + 5000, g.gc.dat3[0]);
        assertEquals(-1, g.gc.basket[2][0]);
    }
}
