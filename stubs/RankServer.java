/*
 * RankServer: a stand-in for the game's ranking server, which can't be had. It speaks the GXG
 * framing of gxg/GXGNet on loopback: each frame is a 25-byte header ("GXG.01.00.03", the
 * specifier "IP" or "DP", 'J', the ASCII length of data + parity), the data, parity byte 23.
 * - every Init ("IP") is answered with a success confirm;
 * - a ranking submission (CMD 1010, version 1) keeps each phone number's best score in memory and
 *   is answered with the top ten (type 6) and this phone's rank and score (type 10); a version-8
 *   request is answered the same way;
 * - any other request (such as a cash request) is refused with a 2-byte reply.
 *
 *   java stubs/RankServer.java [port]      (default 7300; 0 takes a free port)
 *
 * then start the game with -Dtf2.gxg.url=socket://127.0.0.1:<port>.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankServer {
    static final Map<String, Integer> best = new HashMap<>();

    public static void main(String[] args) throws IOException {
        ServerSocket ss = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 7300, 50,
                InetAddress.getLoopbackAddress());
        System.out.println("RankServer listening on 127.0.0.1:" + ss.getLocalPort());
        while (true) {
            Socket s = ss.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[25];
            while (true) {
                in.readFully(head);
                byte[] data = new byte[Integer.parseInt(new String(head, 15, 10, StandardCharsets.ISO_8859_1).trim())];
                in.readFully(data);
                byte[] p = Arrays.copyOf(data, data.length - 1);
                if (head[12] == 'I') {
                    // result 0, no message, no url, port(7), type, code, key(100)
                    send(out, "IP", new byte[112]);
                } else if (p.length >= 14 && (p[2] == 1 || p[2] == 8) && ByteBuffer.wrap(p, 3, 4).getInt() == 1010) {
                    String phone = new String(p, 14, p[13], StandardCharsets.ISO_8859_1);
                    synchronized (best) {
                        if (p[2] == 1) best.merge(phone, ByteBuffer.wrap(p, p.length - 4, 4).getInt(), Math::max);
                        List<String> order = new ArrayList<>(best.keySet());
                        order.sort((a, b) -> best.get(b) - best.get(a));
                        ByteBuffer top = ByteBuffer.allocate(5 + 10 * 20);
                        top.putShort((short) 0).put((byte) 6).put((byte) 0).put((byte) Math.min(10, order.size()));
                        for (int i = 0; i < order.size() && i < 10; i++) {
                            byte[] ph = order.get(i).getBytes(StandardCharsets.ISO_8859_1);
                            top.putInt(i + 1).put((byte) ph.length).put(ph).putInt(best.get(order.get(i)));
                        }
                        top.putShort(0, (short) top.position());
                        send(out, "DP", Arrays.copyOf(top.array(), top.position()));
                        int mine = best.getOrDefault(phone, 0), rank = 1;
                        for (int v : best.values()) if (v > mine) rank++;
                        send(out, "DP", ByteBuffer.allocate(11).putShort((short) 11).put((byte) 10).putInt(rank).putInt(mine).array());
                    }
                } else {
                    send(out, "DP", new byte[] {0, 2});
                }
            }
        } catch (Exception e) {
            // the client closed the connection, or sent what is not a GXG frame
        }
    }

    static void send(OutputStream out, String specifier, byte[] data) throws IOException {
        byte[] f = new byte[25 + data.length + 1];
        System.arraycopy(("GXG.01.00.03" + specifier + "J" + (data.length + 1)).getBytes(StandardCharsets.ISO_8859_1), 0, f, 0, 15 + String.valueOf(data.length + 1).length());
        System.arraycopy(data, 0, f, 25, data.length);
        f[f.length - 1] = 23;
        out.write(f);
        out.flush();
    }
}
