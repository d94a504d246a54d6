import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 9: pet shop, pet field (map 50), the following pet, pet info. */
public class PetsTest {
    /** Talks to the pet-shop keeper (the NPC with shop kind 8) on map 50. */
    static void openShop(Game g) {
        byte[] d = g.gc.n.dat[36];
        assertEquals(8, d[15]);
        assertEquals(50, d[0]);
        Farming.stand(g, d[1], d[2] + 1, 0);
        g.key(Game.OK);
        for (int i = 0; i < 10 && g.gc.State != 10; i++) g.key(Game.OK);
        assertEquals(10, g.gc.State);
        assertEquals(9, g.gc.GM[0]);
    }

    static void own(Game g, int... species) {
        g.serially(() -> { for (int s : species) { g.gc.p.InsertPet(s); g.gc.p.nowmaxpet++; } });
    }

    @Test
    public void petShopSellsAGoldPetAndRefuses() {
        Game g = Farming.newGame();
        Farming.tp(g, 4, 50);
        openShop(g);
        Pet p = g.gc.p;
        assertEquals(25, p.checkpet);
        assertEquals(25, g.gc.im.PS.length);
        for (int i = 0; i < 25; i++) assertNotNull(g.gc.im.PS[i]);
        assertEquals(33, p.SkillE.length);
        g.key(Game.UP);
        assertEquals(24, g.gc.GM[2]);
        assertEquals(20, g.gc.GM[3]);
        g.key(Game.DOWN);
        assertEquals(0, g.gc.GM[2]);
        // pet 3 costs more than the 5000 gold of a new game
        g.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.OK);
        assertEquals(0, p.PDat[3][0]);
        assertTrue(p.PDat[3][1] > 5000);
        assertEquals("资金不足.", g.gc.Explan);
        assertEquals(10, g.gc.State);
        g.key(Game.OK);
        g.keys(Game.UP, Game.UP, Game.UP, Game.OK);
        assertEquals("popup 22", 9, g.gc.State);
        assertArrayEquals(new byte[] {33, 80, 7}, g.gc.m.popact);
        g.key(Game.OK);
        assertEquals(5000 - p.PDat[0][1], g.gc.dat3[0]);
        assertEquals(1, p.nowmaxpet);
        assertEquals(0, p.dat[0][5]);
        assertEquals(3, g.gc.n.talk[7]);
        assertEquals(32, g.gc.n.talk[8]);
        // back in the game the crop images are there again (S1)
        assertNotNull(g.gc.im.Crop);
        assertNotNull(g.gc.im.CropB);
        Farming.idle(g);
        assertTrue(p.dat[0][0] >= 0);
        openShop(g);
        g.keyUntil(Game.OK, () -> g.gc.Explan != null);
        assertEquals("已有相同的宠物", g.gc.Explan);
        g.keyUntil(Game.OK, () -> g.gc.Explan == null);
        g.serially(() -> p.nowmaxpet = 15);
        g.keyUntil(Game.DOWN, () -> g.gc.GM[2] == 1);
        g.keyUntil(Game.OK, () -> g.gc.Explan != null);
        assertEquals("宠物数量已满", g.gc.Explan);
        g.serially(() -> p.nowmaxpet = 1);
        g.keyUntil(Game.OK, () -> g.gc.Explan == null);
        g.key(-7);
        assertEquals(5, g.gc.State);
        assertEquals(1, p.nowmaxpet);
        assertNotNull(g.gc.im.Crop);
    }
    /** OK not facing a pet calls the pets together; waits until they all stand on row 14. */
    static void call(Game g) {
        Farming.stand(g, 4, 16, 3);
        g.key(Game.OK);
        assertEquals(1, g.gc.p.allstate);
        g.until("pets called", () -> {
            Pet p = g.gc.p;
            for (int i = 0; i < p.nowmaxpet; i++)
                if (p.dat[i][0] >= 0 && (p.dat[i][0] != 0 || p.dat[i][1] != p.dat[i][10] || p.dat[i][2] != 14)) return false;
            return true;
        });
    }

    @Test
    public void petFieldWanderCallTakeInfoRelease() {
        Game g = Farming.newGame();
        own(g, 0, 1, 2);
        Farming.tp(g, 4, 50);
        Pet p = g.gc.p;
        g.until("a pet wanders", () -> p.dat[0][1] != 8 || p.dat[1][1] != 9 || p.dat[2][1] != 10
                || p.dat[0][2] != 13 || p.dat[1][2] != 13 || p.dat[2][2] != 13);
        call(g);
        // facing the right pet: popup 7, take it along
        Farming.stand(g, 10, 15, 0);
        g.key(Game.OK);
        assertEquals(9, g.gc.State);
        assertEquals(2, p.choice);
        assertArrayEquals(new byte[] {14, 15, 62}, g.gc.m.popact);
        g.key(Game.OK);
        assertEquals(2, p.nowpet);
        assertEquals(-1, p.dat[2][0]);
        assertEquals(p.PDat[2][2], p.skill);
        // release the left pet: the rows shift, the following pet with them
        Farming.stand(g, 8, 15, 0);
        g.key(Game.OK);
        assertEquals(0, p.choice);
        g.keys(Game.DOWN, Game.DOWN, Game.OK);
        assertEquals(2, p.nowmaxpet);
        assertEquals(1, p.dat[0][5]);
        assertEquals(2, p.dat[1][5]);
        assertEquals(1, p.nowpet);
        // OK not facing a pet again: they play, and the following pet stays on the field
        Farming.stand(g, 4, 16, 3);
        g.key(Game.OK);
        assertEquals(0, p.allstate);
        assertEquals(-1, p.nowpet);
        assertEquals(-1, p.skill);
        assertTrue(p.dat[1][0] >= 0);
        // a pet bought now joins them on the field (S32)
        openShop(g);
        g.keys(Game.OK, Game.OK);
        assertEquals(3, p.nowmaxpet);
        assertEquals(0, p.dat[2][5]);
        assertTrue(p.dat[2][0] >= 0);
    }
    /** Calls the pets, faces the one in slot 0 (alone on the field: (9,14)) and opens popup 7. */
    static void facePet(Game g) {
        call(g);
        Farming.stand(g, 9, 15, 0);
        g.key(Game.OK);
        assertEquals("popup 7", 9, g.gc.State);
    }

    static void assertBehind(Game g) {
        CharacterDat c = g.gc.c;
        int[] dx = {0, 0, -1, 1}, dy = {1, -1, 0, 0};
        assertEquals(c.x + dx[c.current], g.gc.p.x);
        assertEquals(c.y + dy[c.current], g.gc.p.y);
    }

    @Test
    public void followingPetWalksBehindChangesMapsAndIsSentHome() {
        Game g = Farming.newGame();
        Pet p = g.gc.p;
        CharacterDat c = g.gc.c;
        assertEquals("no pet, no pet skill", -1, p.skill);
        own(g, 16);
        assertEquals(32, p.PDat[16][2]);
        Farming.tp(g, 4, 50);
        facePet(g);
        g.key(Game.OK);
        assertEquals(0, p.nowpet);
        assertEquals(32, p.skill);
        // a step right: the pet walks onto the cell the player left; skill 32: walking costs nothing
        int hp = c.hp[0];
        g.key(Game.RIGHT);
        g.until("pet follows", () -> c.x > 9 && c.State == 0 && p.State == 0 && p.x == c.x - 1 && p.y == 15);
        assertEquals(hp, c.hp[0]);
        // a door: map 50 (19,13) -> map 0 (1,13)
        Farming.stand(g, 18, 13, 2);
        g.key(Game.RIGHT);
        g.until("map 0", () -> g.gc.Where == 0);
        assertBehind(g);
        // a teleport: map 52, then its door up to map 58, where the pet is neither drawn nor played
        Farming.tp(g, 3, 52);
        assertBehind(g);
        int f = p.frame[1];
        g.until("pet played", () -> p.frame[1] != f);
        Farming.stand(g, 9, 1, 0);
        g.key(Game.UP);
        g.until("map 58", () -> g.gc.Where == 58);
        Farming.idle(g);
        int f58 = p.frame[1];
        for (int i = 0; i < 10; i++, Game.sleep(60)) assertEquals(f58, p.frame[1]);
        // game menu, pet box, popup 55: send it home (54)
        g.keys(Game.SOFT1, Game.DOWN, Game.OK);
        assertEquals("popup 55", 9, g.gc.State);
        assertArrayEquals(new byte[] {53, 54, 7}, g.gc.m.popact);
        g.keys(Game.DOWN, Game.OK);
        assertEquals(10, g.gc.State);
        assertEquals(-1, p.nowpet);
        assertEquals(-1, p.skill);
        assertEquals(0, p.dat[0][0]);
        g.key(Game.SOFT1);
        assertEquals(5, g.gc.State);
        hp = c.hp[0];
        g.key(Game.UP);
        g.until("a step", () -> c.y < 18 && c.State == 0);
        assertTrue(c.hp[0] < hp);
    }

    static int rgb(org.welrerio.msp.lcdui.Image im, int x, int y) throws Exception {
        java.lang.reflect.Field f = im.getClass().getDeclaredField("midp");
        f.setAccessible(true);
        int[] px = new int[1];
        ((javax.microedition.lcdui.Image) f.get(im)).getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xffffff;
    }

    /** The panel shows the pet's portrait (image 4), its name and its skill text. */
    static void assertInfo(Game g) throws Exception {
        assertEquals(1, g.gc.PInfo);
        org.welrerio.msp.lcdui.Image b = g.gc.PBuff;
        assertEquals(rgb(g.gc.p.APet[0][4], 8, 7), rgb(b, 67, 21));
        int nameBg = rgb(b, 124, 53), skillBg = rgb(b, 125, 123);
        boolean name = false, skill = false;
        for (int x = 9; x < 125; x++) {
            for (int y = 36; y < 54; y++) name |= rgb(b, x, y) != nameBg;
            for (int y = 64; y < 124; y++) skill |= rgb(b, x, y) != skillBg;
        }
        assertTrue(name && skill);
    }

    @Test
    public void petInfoFromTheFieldAndFromTheGameMenu() throws Exception {
        Game g = Farming.newGame();
        own(g, 5);
        Farming.tp(g, 4, 50);
        facePet(g);
        g.keys(Game.DOWN, Game.OK);
        assertInfo(g);
        g.key(Game.LEFT);
        assertEquals(0, g.gc.PInfo);
        assertEquals("popup 7 again", 9, g.gc.State);
        assertArrayEquals(new byte[] {14, 15, 62}, g.gc.m.popact);
        g.key(Game.OK);
        g.keys(Game.SOFT1, Game.DOWN, Game.OK, Game.OK);
        assertEquals(10, g.gc.State);
        assertInfo(g);
        g.key(Game.UP);
        assertEquals(0, g.gc.PInfo);
        assertEquals("popup 55 again", 9, g.gc.State);
        assertArrayEquals(new byte[] {53, 54, 7}, g.gc.m.popact);
    }
}



