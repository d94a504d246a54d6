import static org.junit.Assert.*;

import org.junit.Test;

/** Field work on the farms, by the action key on the cell the player stands on (jobs 1, 3, 4 and 6 of issue 6). */
public class FarmWorkTest {
    /** Clears and tills a rough cell: hint, tile, plot row, HP/FP cost. */
    static void clearAndTill(Game g, int x, int y) {
        GameCanvas gc = g.gc;
        Farming.stand(g, x, y, 1);
        assertEquals(1, gc.c.nowact);
        assertEquals("开垦", gc.c.DownMent);
        int hp = gc.c.hp[0], fp = gc.c.hp[1];
        Farming.act(g);
        assertEquals(0, gc.tile[x][y]);
        // ten charges of HPFP(-14,-10) by day (CharacterDat.PlayCh)
        assertEquals(hp - 140, gc.c.hp[0]);
        assertEquals(fp - 100, gc.c.hp[1]);
        assertEquals(1, gc.bat[gc.bpoint[gc.Where][x][y]][1]);
        assertEquals(2, gc.c.nowact);
        assertEquals("耕作", gc.c.DownMent);
        Farming.act(g);
        assertEquals(100, gc.tile[x][y]);
        assertEquals(0, gc.bat[gc.bpoint[gc.Where][x][y]][1]);
        assertEquals(3, gc.c.nowact);
        assertEquals("播种", gc.c.DownMent);
    }

    @Test
    public void clearAndTillOnEachFarm() {
        Game g = Farming.newGame();
        Farming.tp(g, 6, 0);
        clearAndTill(g, 10, 8);
        Farming.tp(g, 7, 1);
        clearAndTill(g, 9, 7);
        Farming.tp(g, 8, 2);
        clearAndTill(g, 8, 6);
        // one plot row per farm; the farms left keep their tilled cells
        assertEquals(3, g.gc.maxbat);
        assertTrue(g.gc.m.tile[0][10][8] == 100 && g.gc.m.tile[1][9][7] == 100);
    }

    @Test
    public void plantTheSeedChosenInTheSeedMenu() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> {   // two seeds in the bag (bought in SeedShopTest)
            gc.seed[0][0] = 0; gc.seed[0][1] = 50;
            gc.seed[1][0] = 5; gc.seed[1][1] = 70;
        });
        Farming.press(g, Game.SOFT1);
        Farming.press(g, Game.RIGHT);
        assertEquals("seed tab", 1, gc.GM[0]);
        Farming.press(g, Game.DOWN, Game.RIGHT, Game.OK);   // into the grid, slot 1, choose
        assertEquals(5, gc.seed[0][0]);
        Farming.press(g, Game.SOFT2);
        assertEquals(5, gc.State);
        Farming.tp(g, 6, 0);
        int i = Farming.plant(g, 10, 8);
        assertEquals(5, gc.crop[i][1]);
        assertEquals(70, gc.crop[i][8]);
        assertEquals(0, gc.crop[i][2]);
        assertEquals(-1, gc.bpoint[0][10][8]);   // the crop took over the plot
        assertEquals(0, gc.seed[0][0]);          // the other seed moved up
        assertEquals(-1, gc.seed[1][0]);
        assertEquals("浇水", gc.c.DownMent);
        assertEquals(0, gc.crop[Farming.plant(g, 11, 8)][1]);
        // with the bag empty, planting is refused with talk (0,86)
        Farming.stand(g, 12, 8, 1);
        Farming.act(g);
        Farming.act(g);
        Farming.press(g, Game.OK);
        assertEquals(6, gc.State);
        assertEquals(0, gc.n.talk[7]);
        assertEquals(86, gc.n.talk[8]);
        assertEquals(-1, Farming.crop(g, 12, 8));
    }

    @Test
    public void waterWithTheCanAndRefillAtTheWell() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        g.serially(() -> { gc.seed[0][0] = 0; gc.seed[0][1] = 50; gc.dat1[4] = 0; });
        Farming.tp(g, 6, 0);
        Farming.plant(g, 10, 8);
        assertEquals(4, gc.c.nowact);
        assertEquals("浇水", gc.c.DownMent);
        // the can is empty: talk (0,19), the soil stays dry
        Farming.press(g, Game.OK);
        assertEquals(6, gc.State);
        assertEquals(0, gc.n.talk[7]);
        assertEquals(19, gc.n.talk[8]);
        Farming.idle(g);
        assertEquals(100, gc.tile[10][8]);
        // the farm's WA cell (15,15) fills it, facing it from (14,15)
        Farming.stand(g, 14, 15, 2);
        assertEquals(6, gc.c.nowact);
        Farming.act(g);
        assertEquals(5, gc.dat1[4]);
        Farming.stand(g, 10, 8, 1);
        Farming.act(g);
        assertEquals(101, gc.tile[10][8]);
        assertEquals(9000, gc.crop[Farming.crop(g, 10, 8)][5]);
        assertEquals(4, gc.dat1[4]);
    }

    @Test
    public void harvestARipeCropIntoTheBasket() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        // crop 0 gives one harvest, crop 4 two more (cropdat byte 32)
        g.serially(() -> { gc.seed[0][0] = 0; gc.seed[0][1] = 40; gc.seed[1][0] = 4; gc.seed[1][1] = 60; });
        Farming.tp(g, 6, 0);
        int a = Farming.plant(g, 10, 8), b = Farming.plant(g, 11, 8);
        g.serially(() -> { gc.crop[a][2] = 5; gc.crop[b][2] = 5; });   // ripe: growing takes days (CropGrowthTest)
        Farming.stand(g, 10, 8, 1);
        assertEquals(5, gc.c.nowact);
        assertEquals("收获", gc.c.DownMent);
        int hp = gc.c.hp[0];
        Farming.act(g);
        assertEquals(0, gc.basket[0][0]);
        assertEquals(40, gc.basket[0][1]);
        assertEquals(hp + 30, gc.c.hp[0]);
        assertEquals(-1, Farming.crop(g, 10, 8));   // no harvests left: back to tilled soil
        assertEquals(100, gc.tile[10][8]);
        assertEquals(0, gc.bat[gc.bpoint[0][10][8]][1]);
        Farming.stand(g, 11, 8, 1);
        Farming.act(g);
        assertEquals(4, gc.basket[1][0]);
        assertEquals(60, gc.basket[1][1]);
        int c = Farming.crop(g, 11, 8);             // harvests left: it stays and grows again
        assertEquals(4, gc.crop[c][2]);
        assertEquals(1, gc.crop[c][9]);
        // the basket tab of the in-game menu holds both
        Farming.press(g, Game.SOFT1, Game.RIGHT, Game.RIGHT);
        assertEquals(2, gc.GM[0]);
        Farming.press(g, Game.DOWN);
        assertEquals(1, gc.GM[1]);
        assertEquals(0, gc.GM[2]);
    }
}
