import static org.junit.Assert.*;

import org.junit.Test;
import org.welrerio.msp.io.FileSystem;

/** Fishing, the fishing pass, treasure and selling fish (issue 7, jobs.md J17/J20). */
public class FishingTest {
    /** Presses raw until done (at most 5 times): a slow frame (a pack or sound loading) can miss a key. */
    static void pressUntil(Game g, int raw, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) g.press(raw);
        assertTrue("key " + raw + " did not take", done.getAsBoolean());
    }

    /** A quick tap, as a player reels: one press and release about every two frames. */
    static void tap(Game g, int k) {
        g.serially(() -> g.gc.keyPressed(k));
        Game.sleep(30);
        g.serially(() -> g.gc.keyReleased(k));
        Game.sleep(40);
    }

    static String dump(Game g) {
        return "State " + g.gc.State + " Where " + g.gc.Where + " c " + g.gc.c.x + "," + g.gc.c.y + " cur " + g.gc.c.current + " cs " + g.gc.c.State
            + " talk " + java.util.Arrays.toString(g.gc.n.talk) + " " + g.gc.n.Talk + " GM " + java.util.Arrays.toString(g.gc.GM) + " expl " + g.gc.Explan
            + " b0 " + g.gc.basket[0][0] + " opt14 " + g.gc.opt[14] + " time " + g.gc.time + " Tou " + g.gc.Tou;
    }

    static void assertTalk(Game g, int num, int id) {
        g.until("talk (" + num + "," + id + ") " + dump(g), () -> g.gc.State == 6);
        assertEquals(dump(g), num, g.gc.n.talk[7]);
        assertEquals(dump(g), id, g.gc.n.talk[8]);
    }

    static void assertPack(Game g, String pack) {
        assertNotNull(g.gc.im.ChW[0]);
        assertEquals(g.gc.im.LoadImage("/Image/Ch/" + pack).length, g.gc.im.ChW.length);
    }

    /** On a pier with bait in slot 0: opens the bait list and casts with slot 0. */
    static void cast(Game g) {
        pressUntil(g, Game.OK, () -> g.gc.State == 10);
        assertEquals("bait list", 7, g.gc.GM[0]);
        pressUntil(g, Game.OK, () -> g.gc.c.State == 4);
        g.until("bait used", () -> g.gc.basket[0][0] == -1);   // after the cast sound m13
    }

    /** Casts with bait in slot 0 until the roll is a fish: a treasure roll (fdat[2] 3) mostly stays
     *  hooked until it is landed, so it is pulled early and cast again. */
    static void castForAFish(Game g) {
        while (true) {
            g.gc.basket[0][0] = 0;
            g.gc.basket[0][1] = 50;
            cast(g);
            if (g.gc.c.fdat[2] != 3) return;
            g.press(Game.OK);
            Farming.idle(g);
        }
    }

    /** Waits for the bite, strikes, and reels: up keeps the fish near, left/right keep it centred. */
    static void reel(Game g) {
        g.until("bite", () -> g.gc.c.chframe[0] == 1);
        pressUntil(g, Game.OK, () -> g.gc.c.chframe[0] == 2);
        while (g.gc.c.State == 4) {
            int[] f = g.gc.c.fdat;
            if (f == null) break;
            if (f[0] < 16) tap(g, Game.RIGHT);
            else if (f[0] > 32) tap(g, Game.LEFT);
            else if (f[1] > 12) tap(g, Game.UP);
            else Game.sleep(40);
        }
    }

    /** Walks from map 52 through its west exit to map 10. */
    static void toMapTen(Game g) {
        Farming.tp(g, 3, 52);
        Farming.stand(g, 1, 12, 3);
        g.press(Game.LEFT);
        g.until("map 10", () -> g.gc.Where == 10);
        Farming.idle(g);
    }

    @Test
    public void catchOnFarmPierIsStoredNamedAndSaved() {
        Game g = Farming.newGame();
        String save = "FSave" + g.gc.ThisSave + ".dat";
        FileSystem.remove(save);
        g.gc.c.skill[9] = 1;
        Farming.tp(g, 6, 0);
        Farming.stand(g, 14, 14, 1);
        castForAFish(g);
        assertPack(g, "Fishing");
        reel(g);
        g.until("catch shown", () -> g.gc.c.State == 0 && g.gc.Explan != null);
        assertEquals(7, g.gc.c.work[0]);
        int kind = g.gc.c.work[3];                  // area * 5 + size
        assertEquals(g.gc.fname[kind] + " 获得", g.gc.Explan);
        assertEquals(60 + kind, g.gc.basket[0][0]);
        assertEquals(10, g.gc.basket[0][1]);
        g.until("saved", () -> FileSystem.isFile(save));
    }

    @Test
    public void mapTenNeedsThePassThenTreasureGivesTheRolledReward() {
        Game g = Farming.newGame();
        g.gc.c.skill[9] = 1;
        toMapTen(g);
        Farming.stand(g, 8, 11, 1);
        g.press(Game.OK);
        assertTalk(g, 39, 4);                       // no pass: the warden's talk, then his pass popup
        int gold = g.gc.dat3[0];
        for (int i = 0; i < 10 && g.gc.State != 9; i++) g.press(Game.OK);
        assertEquals("pass popup", 9, g.gc.State);
        g.press(Game.OK);
        Farming.idle(g);
        assertEquals(24, g.gc.opt[14]);
        assertEquals(gold - 500, g.gc.dat3[0]);
        Farming.stand(g, 8, 11, 1);
        for (int tries = 0; ; tries++) {
            assertTrue("a treasure roll within 150 casts", tries < 150);
            g.gc.basket[0][0] = 0;
            g.gc.basket[0][1] = 50;
            cast(g);
            if (g.gc.c.fdat[2] == 3) break;
            g.press(Game.OK);                       // pulled too early: the fish is scared off
            assertTalk(g, 0, 128);
            Farming.idle(g);
        }
        reel(g);
        g.until("treasure work", () -> g.gc.c.work[0] == 11 && g.gc.im.ChW != null);
        assertPack(g, "Trea");
        int money = g.gc.dat3[0];
        int[] petals = new int[g.gc.n.dat.length];
        for (int i = 0; i < petals.length; i++) petals[i] = g.gc.n.dat[i][20];
        g.until("treasure found", () -> g.gc.c.State == 0);
        int[] roll = g.gc.c.point;
        switch (g.gc.c.work[3]) {
        case 2:
            assertEquals(money + roll[0], g.gc.dat3[0]);
            assertEquals(roll[0] + "金已收到！", g.gc.Explan);
            break;
        case 1:
            assertEquals(petals[roll[0]] + 1, g.gc.n.dat[roll[0]][20]);
            break;
        default:
            assertEquals(roll[0], g.gc.seed[roll[1]][0]);
            assertEquals(g.gc.cname[roll[0]] + " 获得了种子！", g.gc.Explan);
        }
    }

    @Test
    public void noSkillFishermanTeachesItNoBaitMissedBiteEscapedFish() {
        Game g = Farming.newGame();
        Farming.tp(g, 6, 0);
        Farming.stand(g, 14, 14, 1);
        g.press(Game.OK);
        assertTalk(g, 0, 346);                      // not learned yet
        Farming.idle(g);
        Farming.tp(g, 1, 51);
        byte[] fisher = g.gc.n.dat[12];             // the fisherman teaches it (talk script Fk091)
        Farming.stand(g, fisher[1], fisher[2] + 1, 0);
        g.press(Game.OK);
        assertTalk(g, 13, 0);
        Farming.idle(g);
        assertEquals(1, g.gc.c.skill[9]);
        Farming.tp(g, 6, 0);
        Farming.stand(g, 14, 14, 1);
        g.press(Game.OK);
        assertEquals(7, g.gc.GM[0]);
        g.press(Game.OK);                           // empty slot: no bait, nothing happens
        assertEquals(10, g.gc.State);
        assertEquals(0, g.gc.c.State);
        g.gc.basket[0][0] = 60;
        g.gc.basket[0][1] = 10;
        g.press(Game.OK);                           // a fish is no bait
        assertEquals("请选择农作物", g.gc.Explan);
        assertEquals(60, g.gc.basket[0][0]);
        g.press(Game.SOFT2);                        // closes the message, then the list
        g.press(Game.SOFT2);
        assertEquals(5, g.gc.State);
        g.gc.basket[0][0] = 0;
        cast(g);
        g.until("bite", () -> g.gc.c.chframe[0] == 1);
        assertTalk(g, 0, 127);                      // too slow to strike
        assertEquals(0, g.gc.c.State);
        Farming.idle(g);
        castForAFish(g);
        g.until("bite", () -> g.gc.c.chframe[0] == 1);
        g.press(Game.OK);
        assertTalk(g, 0, 129);                      // not reeled: it gets away
        assertEquals(-1, g.gc.basket[1][0]);
    }

    @Test
    public void fishSellsAtItsPrice() {
        Game g = Farming.newGame();
        g.gc.basket[0][0] = 67;                     // a caught fish: map 1, size 2
        g.gc.basket[0][1] = 10;
        Farming.tp(g, 3, 52);
        byte[] seller = g.gc.n.dat[27];             // seed shop kind 2
        Farming.stand(g, seller[1], seller[2] + 1, 0);
        int gold = g.gc.dat3[0];
        g.press(Game.OK);
        for (int i = 0; i < 10 && g.gc.State != 10; i++) g.press(Game.OK);
        assertEquals("shop", 5, g.gc.GM[0]);
        g.press(Game.RIGHT);
        assertEquals("sell tab", 6, g.gc.GM[0]);
        g.press(Game.DOWN);
        g.press(Game.OK);
        assertEquals(gold + 3 * 300 + 200, g.gc.dat3[0]);
        assertEquals(-1, g.gc.basket[0][0]);
    }
}
