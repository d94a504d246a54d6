/*
 * Forces a delivery request overnight and accepts it in the popup. It then fills the basket with
 * the asked item and checks that the second talk pays one reward and resets the counter.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 11, job 2: a delivery job (sub-quest) offered overnight, accepted through popup 67, paid on delivery. */
public class DeliveryTest {
    @Test
    public void anAcceptedDeliveryPaysAndSaves() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> gc.opt[31] = 3);            // precondition: the request counter is one day short
        Farming.sleepOneDay(g);
        assertEquals(4, gc.opt[31]);
        int npc = gc.opt[32], kind = gc.opt[33], count = gc.opt[35];
        // Maps the job kind to a basket item id: kind 0 uses opt[34] as is, kind 1 adds 60, and
        // any later kind gives 100 + kind - 2, so kind 3 asks for item 101.
        int item = kind == 0 ? gc.opt[34] : kind == 1 ? 60 + gc.opt[34] : 100 + kind - 2;
        QuestTest.talkTo(g, npc);
        g.until("popup 67", () -> gc.State == 9);
        assertTrue(gc.n.Talk.endsWith("/P67"));
        g.key(Game.OK);                              // 接受
        assertEquals(-1, gc.opt[31]);
        NpcTest.closeTalk(g);
        g.serially(() -> { for (int i = 0; i < count; i++) { gc.basket[i][0] = (byte) item; gc.basket[i][1] = 50; } });
        // Gold, the petal total over the heroes and the count of filled seed slots are taken
        // before delivery, so whichever of the three rewards is paid can be detected.
        int gold = gc.dat3[0], petals = 0, seeds = 0;
        for (int h : gc.n.hero) petals += gc.n.dat[h][20];
        for (int i = 0; i < gc.seed.length; i++) if (gc.seed[i][0] >= 0) seeds++;
        QuestTest.talkTo(g, npc);
        assertEquals(1, gc.dat3[3]);
        assertEquals(0, gc.opt[31]);
        assertEquals(0, gc.c.CountBasket(item));
        int petals2 = 0, seeds2 = 0;
        for (int h : gc.n.hero) petals2 += gc.n.dat[h][20];
        for (int i = 0; i < gc.seed.length; i++) if (gc.seed[i][0] >= 0) seeds2++;
        assertTrue("seed, petal or gold paid", gc.dat3[0] > gold || petals2 == petals + 1 || seeds2 == seeds + 1);
        NpcTest.closeTalk(g);
    }
}
