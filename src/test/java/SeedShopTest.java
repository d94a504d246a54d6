/*
 * Tests the seed shops by key presses: buying a seed of the season, then selling basket items at
 * an ordinary shop and at the merchant. Each test starts a new game, sets the shop's stock, gold
 * or basket directly, then checks the gold and slots that change. The expected amounts are worked
 * out from the same tables (cdat1, shop) the game reads.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Seed shops: buying seeds of the season, selling basket items (jobs 2 and 7 of issue 6). */
public class SeedShopTest {
    @Test
    public void buySeedsOfTheSeasonAndFindThemInTheSeedTab() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        Farming.seedShop(g);
        assertEquals("buy tab", 5, gc.GM[0]);
        assertEquals(0, gc.GM[4]);
        int id = gc.shop[0][0][0], q = gc.shop[0][0][1];
        // Seed ids come in blocks of 18, so ids 0 to 17 give 0 here.
        assertEquals("a plains seed", 0, id / 18);
        // The buy price is the base price plus q percent of it. For example, a base of 100 with q
        // 50 costs 100 + 50 = 150.
        int price = gc.cdat1[id][6] + gc.cdat1[id][6] * q / 100;
        int gold = gc.dat3[0];
        Farming.press(g, Game.DOWN, Game.OK);
        assertEquals(gold - price, gc.dat3[0]);
        assertEquals(id, gc.seed[0][0]);
        assertEquals(q, gc.seed[0][1]);
        // A bought row is emptied to -1, so the next buy must move RIGHT to a row that still has
        // stock.
        assertEquals(-1, gc.shop[0][0][0]);
        // not enough money: nothing changes hands
        g.serially(() -> gc.dat3[0] = 0);
        Farming.press(g, Game.RIGHT, Game.OK);
        assertEquals("资金不足.", gc.Explan);
        assertEquals(-1, gc.seed[1][0]);
        assertTrue(gc.shop[0][1][0] >= 0);
        Farming.closeBanner(g);
        Farming.press(g, Game.SOFT2);
        assertEquals(5, gc.State);
        Farming.press(g, Game.SOFT1, Game.RIGHT);
        assertEquals("seed tab", 1, gc.GM[0]);
        assertEquals(id, gc.seed[0][0]);
    }

    @Test
    public void sellABasketCropAtEightyPercent() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> { gc.basket[0][0] = 4; gc.basket[0][1] = 50; });   // a harvest (FarmWorkTest)
        Farming.seedShop(g);
        Farming.press(g, Game.RIGHT);
        assertEquals("sell tab", 6, gc.GM[0]);
        int gold = gc.dat3[0], sell = gc.cdat1[4][7];
        Farming.press(g, Game.DOWN, Game.OK);
        // An ordinary shop pays 80% of the quality-raised sell price. For example, sell 100 at
        // quality 50 gives 150, then 120.
        assertEquals(gold + (sell + sell * 50 / 100) * 80 / 100, gc.dat3[0]);
        assertEquals(-1, gc.basket[0][0]);
    }

    @Test
    public void theMerchantPaysFullPriceAndTakesOnlyCrops() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> {
            gc.basket[0][0] = 4; gc.basket[0][1] = 50;
            gc.basket[1][0] = 80; gc.basket[1][1] = 1;
            gc.dat1[2] = 5;   // the merchant, NPC 37, comes to map 50 on days 1, 6, 11, ...
        });
        // Sleeping takes day 5 to day 6, one of the merchant's days.
        Farming.sleepOneDay(g);
        Farming.tp(g, 4, 50);
        Farming.talkUntilShop(g, 37);   // shop kind 4 = shop 3
        assertEquals(3, gc.GM[4]);
        Farming.press(g, Game.RIGHT);
        int gold = gc.dat3[0], sell = gc.cdat1[4][7];
        Farming.press(g, Game.DOWN, Game.OK);
        assertEquals(gold + sell + sell * 50 / 100, gc.dat3[0]);
        // Row 1 holds item 80, which is not a crop, so the merchant refuses it and both the basket
        // and the gold stay as they were.
        Farming.press(g, Game.RIGHT, Game.OK);
        assertEquals("请选择农作物", gc.Explan);
        assertEquals(80, gc.basket[1][0]);
        assertEquals(gold + sell + sell * 50 / 100, gc.dat3[0]);
    }
}
