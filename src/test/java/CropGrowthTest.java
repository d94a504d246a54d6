/*
 * Each test builds a new game with chosen seeds on the farm of map 0, then plants and waters
 * through the player's own actions. To avoid waiting days, it writes counters on the event thread
 * and waits for the frame loop to act on them. Growth is checked after one night's sleep. Death by
 * drought, season or region is checked by presetting the wither count high. Plot decay is checked
 * by cutting the plot's countdown to 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Rules the farm work rests on: growth over days, death by drought, season or region, decay of untended plots. */
public class CropGrowthTest {
    /**
     * Arguments come in pairs, a seed id then its second byte, filled into bag slots 0, 1 and on.
     * For example, (0, 50, 16, 50) gives slot 0 {0, 50} and slot 1 {16, 50}. The bag is written on
     * the event thread so no frame reads it half filled.
     */
    static Game farmWithSeeds(int... idq) {
        Game g = Farming.newGame();
        g.serially(() -> {
            for (int k = 0; k < idq.length; k += 2) {
                g.gc.seed[k / 2][0] = (byte) idq[k];
                g.gc.seed[k / 2][1] = (byte) idq[k + 1];
            }
        });
        Farming.tp(g, 6, 0);
        return g;
    }

    /** Sunny from 08:00, so no weather change for two hours (a precondition: weather is random). */
    static void sunnyMorning(Game g) {
        g.serially(() -> { g.gc.time = 8; g.gc.pintime = 0; g.gc.dat1[3] = 0; });
    }

    @Test
    public void cropsGrowAStageEachDayOrEachThirdDayByCropdat() {
        Game g = farmWithSeeds(0, 50, 16, 50);
        GameCanvas gc = g.gc;
        // Planting always takes seed slot 0 and the bag then moves up, so a gets the first seed
        // pair and b the second.
        int a = Farming.plant(g, 10, 8), b = Farming.plant(g, 11, 8);
        Farming.water(g, 10, 8, 11, 8);
        Farming.sleepOneDay(g);
        assertEquals("one day a stage", 1, gc.crop[a][2]);
        assertEquals("three days a stage", 0, gc.crop[b][2]);
        assertTrue(gc.crop[b][3] > 0);
        assertEquals(0, gc.crop[a][4]);   // watered, in season, in its region: no wither
    }

    @Test
    public void aDryCropDiesAndIsClearedAway() {
        Game g = farmWithSeeds(0, 30, 0, 30);
        GameCanvas gc = g.gc;
        int a = Farming.plant(g, 10, 8), b = Farming.plant(g, 11, 8);
        Farming.water(g, 11, 8);
        sunnyMorning(g);
        // Both crops start from the same high wither count. The dry one dies within the wait,
        // while the watered one's count goes down.
        g.serially(() -> { gc.crop[a][4] = 9950; gc.crop[b][4] = 9950; });
        g.until("the dry crop dies", () -> gc.crop[a][2] == -1);
        assertTrue(gc.crop[b][2] >= 0);
        assertTrue(gc.crop[b][4] < 9950);
        assertNotNull(gc.im.Crop[58]);   // die.png, drawn for it
        Farming.stand(g, 10, 8, 1);
        assertEquals("清理", gc.c.DownMent);
        Farming.act(g);
        assertEquals(-1, Farming.crop(g, 10, 8));
        assertEquals(100, gc.tile[10][8]);
    }

    @Test
    public void outOfSeasonOrRegionCropsWither() {
        // 0 plains/spring, 4 plains/summer, 18 coastal/spring, on the plains farm (map 0) in spring
        Game g = farmWithSeeds(0, 50, 4, 50, 18, 50);
        GameCanvas gc = g.gc;
        int a = Farming.plant(g, 10, 8), b = Farming.plant(g, 11, 8), c = Farming.plant(g, 12, 8);
        Farming.water(g, 10, 8, 11, 8, 12, 8);
        sunnyMorning(g);
        g.serially(() -> { gc.crop[a][4] = gc.crop[b][4] = gc.crop[c][4] = 9990; });
        g.until("wrong season and region die", () -> gc.crop[b][2] == -1 && gc.crop[c][2] == -1);
        assertEquals(0, gc.crop[a][2]);
    }

    @Test
    public void untendedPlotsDecayBackToRoughGround() {
        Game g = farmWithSeeds();
        GameCanvas gc = g.gc;
        Farming.stand(g, 10, 8, 1);
        Farming.act(g);
        Farming.act(g);
        Farming.stand(g, 10, 10, 1);
        int i = gc.bpoint[0][10][8];
        assertEquals(288, gc.bat[i][2]);   // three days
        // A countdown of 1 makes the decay happen on the next update instead of days later. The
        // first step leaves the plot row in its cleared state; the second removes the row.
        g.serially(() -> gc.bat[i][2] = 1);
        g.until("back to cleared ground", () -> gc.tile[10][8] == 0);
        assertEquals(1, gc.bat[i][1]);
        g.serially(() -> gc.bat[i][2] = 1);
        g.until("rough again", () -> gc.tile[10][8] != 0);
        assertTrue(gc.tile[10][8] >= 1 && gc.tile[10][8] <= 3);
        assertEquals(-1, gc.bpoint[0][10][8]);
        Farming.stand(g, 10, 8, 1);
        assertEquals("开垦", gc.c.DownMent);
    }
}
