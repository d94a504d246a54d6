import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Ranking (main menu entry 4) against the stand-in server stubs/RankServer.java, or a smaller one in this JVM, on a free loopback port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)    // the stopped server's case runs last: its last try goes on retrying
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

    /** Sends one GXG frame: the 25-byte header, data and the parity byte. */
    static void send(OutputStream out, String specifier, byte[] data, int parity) throws IOException {
        byte[] f = new byte[25 + data.length + 1];
        byte[] h = ("GXG.01.00.03" + specifier + "J" + (data.length + 1)).getBytes();
        System.arraycopy(h, 0, f, 0, h.length);
        System.arraycopy(data, 0, f, 25, data.length);
        f[f.length - 1] = (byte) parity;
        out.write(f);
        out.flush();
    }

    /** A ranking server in this JVM that knows one phone, 01112345678 with 300 points: its Init
     *  confirm carries a message of msgLen bytes, and when badFirst the first top ten it sends has
     *  a wrong parity byte. Points tf2.gxg.url at it. */
    static ServerSocket server(int msgLen, boolean badFirst) throws IOException {
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("tf2.gxg.url", "socket://127.0.0.1:" + ss.getLocalPort());
        new Thread(() -> {
            boolean bad = badFirst;
            while (!ss.isClosed()) try (Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] head = new byte[25];
                while (true) {
                    in.readFully(head);
                    in.readFully(new byte[Integer.parseInt(new String(head, 15, 10).trim())]);
                    if (head[12] == 'I') {
                        byte[] d = new byte[112 + msgLen];   // result 0, message, no url, port, type, code, key
                        d[1] = (byte) msgLen;
                        for (int i = 0; i < msgLen; i++) d[2 + i] = 'm';
                        send(s.getOutputStream(), "IP", d, 23);
                        continue;
                    }
                    ByteBuffer top = ByteBuffer.allocate(5 + 20).putShort((short) 25).put((byte) 6).put((byte) 0).put((byte) 1);
                    top.putInt(1).put((byte) 11).put("01112345678".getBytes()).putInt(300);
                    send(s.getOutputStream(), "DP", top.array(), bad ? 0 : 23);
                    if (!bad) send(s.getOutputStream(), "DP", ByteBuffer.allocate(11).putShort((short) 11).put((byte) 10).putInt(1).putInt(300).array(), 23);
                    bad = false;
                }
            } catch (IOException e) {
                // the client closed the connection, or the test closed the server
            }
        }).start();
        return ss;
    }

    static void topTen(Game g) {
        rank(g, 300);
        assertEquals("011****5678", g.gc.rankphone[0]);
        assertEquals(300, g.gc.rankpoint[0]);
        assertEquals(1, g.gc.myrank);
    }

    @Test
    public void anInitConfirmWithAMessageOfOver127BytesIsAccepted() throws Exception {
        try (ServerSocket ss = server(200, false)) {
            Game g = Game.start();
            g.toMenu();
            g.keys(Game.UP, Game.UP, Game.UP);
            topTen(g);
        }
    }

    @Test
    public void aTopTenWithAWrongParityByteFailsThatTryAndTheNextTryShowsIt() throws Exception {
        try (ServerSocket ss = server(0, true)) {
            Game g = Game.start();
            g.toMenu();
            g.keys(Game.UP, Game.UP, Game.UP, Game.OK);
            g.until("rank prompt", () -> g.gc.RANK && g.gc.GM[1] == 0);
            g.key(Game.OK);                           // 是
            g.until("the try ended", () -> g.gc.net != null && !g.gc.net.isAlive());
            assertEquals(1, g.gc.GM[1]);
            g.key(Game.SOFT2);
            assertFalse(g.gc.RANK);
            topTen(g);
        }
    }

    @Test
    public void aPhoneWithoutACarrierPropertyEndsTheRankScreen() {
        Game g = Game.start();
        System.clearProperty("m.CARRIER");            // no phone number
        g.toMenu();
        g.keys(Game.UP, Game.UP, Game.UP, Game.OK);
        g.until("rank prompt", () -> g.gc.RANK && g.gc.GM[1] == 0);
        g.key(Game.OK);                               // 是
        assertEquals(3, g.gc.GM[1]);
        g.key(Game.OK);
        assertFalse(g.gc.RANK);
    }
}
