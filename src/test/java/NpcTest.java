import static org.junit.Assert.*;

import org.junit.Test;

/** NPCs, talk, signs, popups, shops after a talk and cut scenes (issue 5). */
public class NpcTest {
    static Game newGame() {
        Game g = Game.start();
        g.toMenu();
        g.keys(Game.OK, Game.OK);
        g.until("free play after the opening", () -> g.gc.State == 5 && g.gc.opt[2] == 0);
        return g;
    }

    /** Precondition: the player stands on (x,y) of map `map`, facing f (0 up, 1 down, 2 right, 3 left). */
    static void place(Game g, int map, int x, int y, int f) {
        g.serially(() -> {
            g.gc.c.x = x;
            g.gc.c.y = y;
            g.gc.c.current = f;
            g.gc.SetCenter(x, y);
            if (g.gc.Where != map) g.gc.m.LoadMap(map);
            g.gc.c.Where = g.gc.Where;
        });
        Game.sleep(300);
    }

    static boolean onMap(Game g, int id) {
        for (int i = 0; i < g.gc.n.maxnpc; i++)
            if (g.gc.n.npc[i][0] == id) return true;
        return false;
    }

    static void at(Game g, int id, int col) {
        byte[] d = g.gc.n.dat[id];
        assertArrayEquals("NPC " + id, new int[] {d[col], d[col + 1], d[col + 2]}, new int[] {d[0], d[1], d[2]});
    }

    /** Precondition: the player stands below NPC id, facing it. */
    static void faceNpc(Game g, int id) {
        byte[] d = g.gc.n.dat[id];
        place(g, d[0], d[1], d[2] + 1, 0);
    }

    /** Reads the whole talk by OK and closes it. */
    static void closeTalk(Game g) {
        for (int i = 0; i < 10 && g.gc.State == 6; i++) {
            g.until("page shown", () -> g.gc.n.talk[1] >= 0);
            g.key(Game.OK);
        }
        assertNotEquals(6, g.gc.State);
    }

    /** The cell of the current map holding a script that starts with `code`. */
    static int[] cell(Game g, String code) {
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 20; y++) {
                int k = g.gc.block[x][y][2];
                if (k >= 0 && g.gc.m.script[k].startsWith(code)) return new int[] {x, y};
            }
        throw new AssertionError("no " + code + " script");
    }

    static void hour(Game g, int h) {
        g.serially(() -> { g.gc.time = h - 1; g.gc.pintime = 45; });
        g.until("hour " + h, () -> g.gc.time == h);
        Game.sleep(200);
    }

    @Test
    public void scheduleTakesNpcAwayAndBringsItHome() {
        Game g = newGame();
        byte[] d = g.gc.n.dat[23];
        // 17:00 of a new game: NPC 4 works 12-15 on map 51, so it is at home (16-18), not at work (10-12).
        assertArrayEquals(new int[] {12, 15}, new int[] {g.gc.n.dat[4][13], g.gc.n.dat[4][14]});
        at(g, 4, 16);
        // NPC 23 lives on map 1 and works on map 51 from 11 to 18.
        assertArrayEquals(new int[] {1, 51, 11, 18}, new int[] {d[16], d[10], d[13], d[14]});
        at(g, 23, 16);
        assertTrue(onMap(g, 23));
        faceNpc(g, 23);
        g.key(Game.UP);
        assertEquals("the NPC blocks the way", d[2] + 1, g.gc.c.y);
        hour(g, 11);
        at(g, 23, 10);
        assertFalse(onMap(g, 23));
        hour(g, 18);
        at(g, 23, 16);
        assertTrue(onMap(g, 23));
        assertNotNull(g.gc.n.img[0][2]);
    }

    @Test
    public void talkShowsTextAndPortraitAndCloses() {
        Game g = newGame();
        faceNpc(g, 23);
        int favour = g.gc.n.dat[23][21];
        g.key(Game.OK);
        assertEquals(6, g.gc.State);
        assertEquals("你好，我是小桃。/Y今天也要加油哦！", g.gc.n.Talk);
        assertNotNull(g.gc.n.NameBuf);
        closeTalk(g);
        assertEquals(5, g.gc.State);
        assertEquals("heroine 23 gains 7 favour points", favour + 7, g.gc.n.dat[23][21]);
        // NPC 2 (map 50) greets with portrait /Image/UI/Ilu/3_1.png.
        faceNpc(g, 2);
        g.key(Game.OK);
        assertEquals(6, g.gc.State);
        assertNotNull(g.gc.n.Talkimg);
        closeTalk(g);
        assertNull(g.gc.n.Talkimg);
    }

    @Test
    public void signAndDebtBoardShowTheirText() {
        Game g = newGame();
        place(g, 50, 0, 0, 0);
        int[] pe = cell(g, "PE"), bo = cell(g, "BO");
        place(g, 50, pe[0], pe[1] + 1, 0);
        g.key(Game.OK);
        assertEquals(6, g.gc.State);
        assertTrue(g.gc.n.Talk.startsWith("告示"));
        closeTalk(g);
        place(g, 50, bo[0], bo[1] + 1, 0);
        g.key(Game.OK);
        assertEquals(6, g.gc.State);
        assertTrue(g.gc.n.Talk, g.gc.n.Talk.contains("5000"));
        closeTalk(g);
        assertEquals(5, g.gc.State);
    }

    @Test
    public void popupChoiceRunsItsAction() {
        Game g = newGame();
        // NPC 5 offers food: popup 44, first line = action 48 (pay 500, FP +2500, talk (6,33)).
        faceNpc(g, 5);
        g.serially(() -> g.gc.c.hp[1] = 1000);
        g.key(Game.OK);
        // the text ends in /P44: the popup opens as soon as the text is shown
        g.until("popup", () -> g.gc.State == 9);
        assertTrue(g.gc.n.Talk.endsWith("/P44"));
        assertEquals(2, g.gc.m.maxpop);
        g.keys(Game.DOWN, Game.DOWN);
        assertEquals("the cursor wraps", 0, g.gc.m.popcur);
        g.key(Game.OK);
        assertEquals(4500, g.gc.dat3[0]);
        assertEquals(3500, g.gc.c.hp[1]);
        assertEquals(33, g.gc.n.talk[8]);
        closeTalk(g);
        // the second line (-1) only closes the popup
        g.key(Game.OK);
        g.until("popup", () -> g.gc.State == 9);
        g.keys(Game.DOWN, Game.OK);
        assertEquals(5, g.gc.State);
        assertEquals(4500, g.gc.dat3[0]);
    }

    @Test
    public void shopNpcTalkOpensItsShop() {
        Game g = newGame();
        // seed shop (kind 1): NPC 26; skill shop (kind 5): NPC 40; pet shop (kind 8): NPC 36
        int[][] shops = {{26, 1}, {40, 5}, {36, 8}};
        for (int[] s : shops) {
            assertEquals(s[1], g.gc.n.dat[s[0]][15]);
            faceNpc(g, s[0]);
            g.key(Game.OK);
            assertEquals(6, g.gc.State);
            closeTalk(g);
            g.until("shop open", () -> g.gc.State == 10 && g.gc.GMBuff != null);
            g.key(Game.SOFT2);
            g.until("shop closed", () -> g.gc.State == 5);
        }
    }

    /** Issue 24: NPC 18's talk turns the player to him, forecasts by the season index dat1[1]+dat1[0]*4
     *  (talk 7+i up to 12, then 11+i) and takes the payment (CheckQuest 64, 50, 51). Issue 27: the
     *  forecast speaks of the season i % 4. */
    @Test
    public void weatherManForecastsTheSeasonAndTakesHisPay() {
        Game g = Farming.newGame();
        GameCanvas gc = g.gc;
        Farming.tp(g, 1, 51);
        int[][] seasons = {{0, 0, 7}, {0, 1, 8}, {0, 3, 10}, {3, 1, 24}};   // year, season, forecast talk
        String[] said = new String[seasons.length];
        for (int k = 0; k < seasons.length; k++) {
            int[] s = seasons[k];
            g.serially(() -> { gc.dat1[0] = (byte) s[0]; gc.dat1[1] = (byte) s[1]; });   // precondition: the date
            QuestTest.talkTo(g, 18);
            QuestTest.read(g, 19, 0);
            said[k] = QuestTest.read(g, 19, s[2]);
            assertEquals("facing him", 0, gc.c.current);
            QuestTest.read(g, 0, 348);
            Farming.idle(g);
        }
        assertTrue(said[0], said[0].startsWith("春天"));
        assertTrue(said[1], said[1].startsWith("夏天"));
        assertTrue(said[2], said[2].startsWith("冬天"));
        assertEquals("year 3 summer", said[1], said[3]);
        assertEquals(5000, gc.dat3[0]);
    }

    @Test
    public void namedCutScenesRunToTheirEnd() {
        Game g = newGame();
        // 110 judges the crop contest's entries and needs the contest's scene (MeetTest); 55 wakes
        // the player from story 2's night and needs that night (QuestTest)
        int[] anims = {6, 19, 21, 24, 41, 42, 44, 47, 50, 62, 69, 88, 92, 93, 94, 97, 100, 101, 105, 108, 127, 128, 51, 52, 53};
        for (int a : anims) {
            g.serially(() -> g.gc.n.LoadAnimation(a));
            for (int i = 0; i < 100 && (g.gc.State != 5 || g.gc.c.State != 0); i++) {
                if (g.gc.State == 6 && g.gc.n.talk[1] >= 0) g.key(Game.OK);
                else Game.sleep(100);
            }
            assertEquals("animation " + a + " ended", 5, g.gc.State);
        }
    }
}
