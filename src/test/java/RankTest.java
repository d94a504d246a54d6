import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/** Ranking (main menu entry 4) against the stand-in server stubs/RankServer.java on a free loopback port. */
public class RankTest {
    /** Main menu entry 4 (the cursor on it), its prompt, then 是 with the score inputs set to gold;
     *  waits for the result screen. */
    static void rank(Game g, int gold) {
        assertEquals(4, g.gc.Menucur[0]);
        g.key(Game.OK);
        g.until("rank prompt", () -> g.gc.RANK && g.gc.GM[1] == 0);
        g.serially(() -> g.gc.dat3[0] = gold);
        g.key(Game.OK);                               // 是
        g.until("top ten", () -> g.gc.GM[1] == 2);
    }

    @Test
    public void twoPhonesRankInScoreOrderAndAStoppedServerLeavesTheConnectingFrame() throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/RankServer.java", "0").redirectErrorStream(true).start();
        try {
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            System.setProperty("tf2.gxg.url", "socket://127.0.0.1:" + line.substring(line.lastIndexOf(':') + 1));

            System.setProperty("m.MIN", "12345678");  // SKT: 01112345678
            Game g = Game.start();
            g.toMenu();
            g.keys(Game.UP, Game.UP, Game.UP);        // 0 -> 6 -> 5 -> 4
            rank(g, 300);
            assertEquals("011****5678", g.gc.rankphone[0]);
            assertEquals(300, g.gc.rankpoint[0]);
            assertEquals(-1, g.gc.rankpoint[1]);
            assertEquals(1, g.gc.myrank);
            assertEquals(300, g.gc.mypoint);
            g.key(Game.RIGHT);                        // ranks 6-10
            assertEquals(1, g.gc.GM[3]);
            g.key(Game.LEFT);
            assertEquals(0, g.gc.GM[3]);
            g.key(Game.OK);
            assertFalse(g.gc.RANK);
            rank(g, 100);                             // a lower game sends the stored best from Point.dat
            assertEquals(300, g.gc.mypoint);
            g.key(Game.SOFT2);
            assertFalse(g.gc.RANK);

            System.setProperty("m.MIN", "87654321");  // a second phone: 01187654321
            Game h = Game.start();
            h.toMenu();
            h.keys(Game.UP, Game.UP, Game.UP, Game.OK);
            h.until("rank prompt", () -> h.gc.RANK);
            h.keys(Game.RIGHT, Game.OK);              // 否 closes without connecting
            assertFalse(h.gc.RANK);
            assertNull(h.gc.net);
            rank(h, 500);
            assertEquals("011****4321", h.gc.rankphone[0]);
            assertEquals(500, h.gc.rankpoint[0]);
            assertEquals("011****5678", h.gc.rankphone[1]);
            assertEquals(300, h.gc.rankpoint[1]);
            assertEquals(-1, h.gc.rankpoint[2]);
            assertEquals(1, h.gc.myrank);
            h.key(Game.OK);

            server.destroy();
            server.waitFor();
            h.key(Game.OK);
            h.until("rank prompt", () -> h.gc.RANK && h.gc.GM[1] == 0);
            h.key(Game.OK);
            Game.sleep(2000);
            assertEquals(1, h.gc.GM[1]);              // still connecting
            h.key(Game.SOFT2);
            assertFalse(h.gc.RANK);
        } finally {
            server.destroy();
        }
    }
}
