/*
 * Checks the lucky ticket (basket item 75) and the cash offer by pressing keys and reading
 * GameCanvas fields and the save file. The helper toTicket puts a ticket in the first empty basket
 * slot and walks the game menu to it. The helper paid reads the lotto grid to tell which of three
 * prizes the card gave and checks the matching field. Tests remove the save file before a step
 * that should write it, so a later FileSystem.isFile proves that step saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.welrerio.msp.io.FileSystem;

/** Issue 10, jobs 4 and 5: the lucky ticket (item 75, the scratch card) and the cash offer. */
public class LottoCashTest {
    static String save(GameCanvas gc) {
        // The name depends on ThisSave, so the check looks at the file of the game being played.
        return "FSave" + gc.ThisSave + ".dat";
    }

    static int tickets(GameCanvas gc) {
        return gc.c.CountBasket(75);
    }

    /** Precondition: a ticket in the first free basket slot; opens the game menu's basket tab on it. */
    static int toTicket(Game g) {
        GameCanvas gc = g.gc;
        // EmptySlot(0) gives the slot the ticket goes into and the index the cursor must reach.
        int k = gc.c.EmptySlot(0);
        g.serially(() -> { gc.basket[k][0] = 75; gc.basket[k][1] = 0; });
        g.key(Game.SOFT1);
        assertEquals(10, gc.State);
        g.keys(Game.RIGHT, Game.RIGHT, Game.DOWN);
        // Two RIGHTs and a DOWN must leave GM at {2, 1, 0}. Each further RIGHT advances GM[2] by
        // one, so for k = 3 three presses reach slot 3.
        assertArrayEquals(new int[] {2, 1, 0}, new int[] {gc.GM[0], gc.GM[1], gc.GM[2]});
        for (int i = 0; i < k; i++) g.key(Game.RIGHT);
        assertEquals(k, gc.GM[2]);
        return k;
    }

    /** Checks the prize the card shows was given once the payout ran, and that the game was saved. */
    static void paid(Game g, int gold, int seeds, int pets) {
        GameCanvas gc = g.gc;
        // GM[2] reaching 10 marks the point where the payout has run.
        g.until("payout", () -> gc.GM[2] == 10);
        int[][] l = gc.lotto;
        // Equal first values in lotto rows 7 to 9 mean a seed prize: one more seed whose id
        // divided by 18 gives that value. For example, a value of 4 expects seed id 72 to 89.
        if (l[7][0] == l[8][0] && l[8][0] == l[9][0]) {
            assertEquals(seeds + 1, seeds(gc));
            assertEquals(l[7][0], gc.seed[seeds][0] / 18);
        } else if (l[0][0] == 0) {
            assertEquals(gold + l[0][2], gc.dat3[0]);
        } else {
            assertEquals(pets + 1, gc.p.nowmaxpet);
            assertEquals(l[0][2], gc.p.dat[pets][5]);
        }
        // The save may follow the payout by some frames, so this waits instead of asserting.
        g.until("saved", () -> FileSystem.isFile(save(gc)));
        assertNotNull("the prize is told", gc.Explan);
    }

    static int seeds(GameCanvas gc) {
        int n = 0;
        while (gc.seed[n][0] >= 0) n++;
        return n;
    }

    @Test
    public void luckyTicketOpensTheCardRevealsCellByCellPaysAndSaves() {
        Game g = MiniGamesTest.newGame();
        GameCanvas gc = g.gc;
        int k = toTicket(g);
        g.key(Game.OK);
        assertEquals(10, gc.GM[0]);
        // Opening the card takes the ticket out of its slot and saves at once. The file is removed
        // next so that paid sees the payout's own save.
        assertEquals(-1, gc.basket[k][0]);
        assertTrue("saved when opened", FileSystem.isFile(save(gc)));
        FileSystem.remove(save(gc));
        int gold = gc.dat3[0], seeds = seeds(gc), pets = gc.p.nowmaxpet;
        for (int i = 1; i <= 8; i++) {
            g.key(Game.OK);
            final int cell = i;
            // Each OK reveals one more cell. The next press waits until GM[2] shows that cell and
            // GM[1] is back at 0.
            g.until("cell " + i + " shown", () -> gc.GM[2] == cell && gc.GM[1] == 0);
        }
        paid(g, gold, seeds, pets);
        g.keys(Game.OK, Game.OK);                        // the tip, then the card
        assertArrayEquals("back on the basket slot", new int[] {2, 1, k}, new int[] {gc.GM[0], gc.GM[1], gc.GM[2]});
        assertEquals(10, gc.State);
    }

    @Test
    public void zeroRevealsAllSoftKeysWaitAndAFullSeedBagRefuses() {
        Game g = MiniGamesTest.newGame();
        GameCanvas gc = g.gc;
        toTicket(g);
        g.key(Game.OK);
        int gold = gc.dat3[0], seeds = seeds(gc), pets = gc.p.nowmaxpet;
        FileSystem.remove(save(gc));
        g.key(Game.SOFT1);                               // the menu key is swallowed on the card
        assertEquals(10, gc.GM[0]);
        // Key '0' moves GM[2] straight to 8, revealing every cell in one press.
        g.key('0');
        assertEquals(8, gc.GM[2]);
        paid(g, gold, seeds, pets);
        g.keys(Game.SOFT2, Game.SOFT2);                  // 99 closes the tip, then the card
        assertEquals(2, gc.GM[0]);
        g.key(Game.SOFT2);
        assertEquals(5, gc.State);

        // With all 40 seed slots holding id 0 the seed bag is full, so opening a ticket is refused
        // with 种子数量已满 and item 75 stays in its slot.
        g.serially(() -> { for (int i = 0; i < 40; i++) { gc.seed[i][0] = 0; gc.seed[i][1] = 10; } });
        int k = toTicket(g);
        g.key(Game.OK);
        assertEquals("种子数量已满", gc.Explan);
        assertEquals(2, gc.GM[0]);
        assertEquals(75, gc.basket[k][0]);
    }

    /** Talks to the ticket seller (NPC 58) and takes choice c of popup 43 (0: one ticket, action 51; 1: five, 52). */
    static void offer(Game g, int c) {
        MiniGamesTest.popup(g, 58, 51);
        // One DOWN per step from the first choice, so c = 1 selects the five-ticket offer.
        for (int i = 0; i < c; i++) g.key(Game.DOWN);
        g.key(Game.OK);
    }

    @Test
    public void cashOfferClaimsTicketsAndThePetLocallyAndSaves() {
        Game g = MiniGamesTest.newGame();
        GameCanvas gc = g.gc;
        int gold = gc.dat3[0];
        for (int c = 0; c < 2; c++) {
            int before = tickets(gc);
            FileSystem.remove(save(gc));
            offer(g, c);
            assertTrue(gc.CASH);
            assertEquals(0, gc.cashState);
            assertEquals(0, gc.GM[1]);                   // 领取
            // The first press takes the reward: cashState moves from 0 to 2 and 1 or 5 tickets are
            // added, for c = 0 or 1.
            g.press(Game.OK);
            assertEquals(2, gc.cashState);
            assertEquals(before + (c == 0 ? 1 : 5), tickets(gc));
            assertTrue("saved", FileSystem.isFile(save(gc)));
            g.press(Game.OK);
            assertFalse(gc.CASH);
            assertEquals(5, gc.State);
        }
        assertEquals("nothing is charged", gold, gc.dat3[0]);

        // the pet shop's cash choice (action 80): the chosen pet (24) is granted
        Farming.tp(g, 4, 50);
        PetsTest.openShop(g);
        // UP and OK open a popup (State 9). DOWN and OK take its cash choice, which shows with
        // State 10 and CASH set.
        g.keys(Game.UP, Game.OK);
        assertEquals(9, gc.State);
        g.keys(Game.DOWN, Game.OK);
        assertTrue(gc.CASH);
        assertEquals(10, gc.State);
        FileSystem.remove(save(gc));
        g.press(Game.OK);
        // The grant makes nowmaxpet 1, with pet 0's dat index 5 set to 24.
        assertEquals(1, gc.p.nowmaxpet);
        assertEquals(24, gc.p.dat[0][5]);
        assertTrue("saved", FileSystem.isFile(save(gc)));
        g.press(Game.OK);
        assertFalse(gc.CASH);
        assertEquals(6, gc.State);
        assertArrayEquals(new int[] {3, 32}, new int[] {gc.n.talk[7], gc.n.talk[8]});
        assertEquals(gold, gc.dat3[0]);
    }

    @Test
    public void cashOfferNoOr99ClosesWithoutGrantingAndAFullBasketRefuses() {
        Game g = MiniGamesTest.newGame();
        GameCanvas gc = g.gc;
        int before = tickets(gc);
        offer(g, 0);
        // RIGHT moves to 否 and OK closes with nothing granted. SOFT2 on the five-ticket offer
        // closes it the same way.
        g.press(Game.RIGHT);
        g.press(Game.OK);                                // 否
        assertFalse(gc.CASH);
        offer(g, 1);
        g.press(Game.SOFT2);
        assertFalse(gc.CASH);
        assertEquals(before, tickets(gc));

        // four free slots: five tickets refused, one still offered; none free: refused
        g.serially(() -> { for (int i = 4; i < 120; i++) if (gc.basket[i][0] < 0) gc.basket[i][0] = 0; for (int i = 0; i < 4; i++) gc.basket[i][0] = -1; });
        offer(g, 1);
        assertFalse(gc.CASH);
        // Five tickets need five free slots. With four free, the seller answers with talk (59,4)
        // and CASH never turns on.
        assertArrayEquals(new int[] {59, 4}, new int[] {gc.n.talk[7], gc.n.talk[8]});
        NpcTest.closeTalk(g);
        offer(g, 0);
        assertTrue(gc.CASH);
        g.press(Game.SOFT2);
        // Filling the last four slots leaves none free, so even the one-ticket offer is refused
        // with the same talk.
        g.serially(() -> { for (int i = 0; i < 4; i++) gc.basket[i][0] = 0; });
        offer(g, 0);
        assertFalse(gc.CASH);
        assertArrayEquals(new int[] {59, 4}, new int[] {gc.n.talk[7], gc.n.talk[8]});
    }
}
