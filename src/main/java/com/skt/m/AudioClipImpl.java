/*
 * Plays audio through javax.microedition.media Player objects on two channels. open stages raw
 * bytes in pendingRaw; loop then turns them into the repeating music player (bgm) and play into
 * the effect player (sfx), each replacing and closing that channel's previous player. For MIDI
 * data, build runs bakeVolume so the channel level is written into the track bytes, and
 * setChannelVolume rebuilds a running MIDI player when the level changes. LOCK, the levels and
 * instance are static, and instance is the most recently constructed object, so the static volume
 * calls and the player listener act on it. Failures are caught and leave audio silent.
 */
package com.skt.m;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class AudioClipImpl implements AudioClip, PlayerListener {
    /**
     * Guards pendingRaw and the player fields across all objects; build, stopOnly and
     * startPlayback run while it is held.
     */
    private static final Object LOCK = new Object();
    /**
     * Set by every constructor; setVolume and setChannelVolume act on it, not on this.
     */
    private static AudioClipImpl instance;
    static int volBgm = 100;
    static int volSfx = 100;
    private Player bgm;
    private Player sfx;
    private byte[] bgmRaw;
    private byte[] sfxRaw;
    /**
     * Level baked into the current player's data, or -1 when that data is not MIDI.
     */
    private int bgmBaked = -1;
    private int sfxBaked = -1;
    /**
     * Staged by open, then taken and cleared by the next loop or play.
     */
    private byte[] pendingRaw;

    public AudioClipImpl() {
        instance = this;
    }

    public void open(String res) {
        try {
            openImpl(getStream(res));
        } catch (Throwable t) {
            pendingRaw = null;
        }
    }

    public void open(byte[] midi, int offset, int len) {
        try {
            // An out-of-range request leaves earlier staged bytes in place; for example, offset 10
            // with len 5 on a 12-byte array is ignored. The copy keeps later writes to midi out of
            // the staged data.
            if (midi == null || len <= 0 || offset < 0 || offset + len > midi.length) {
                return;
            }
            byte[] raw = new byte[len];
            System.arraycopy(midi, offset, raw, 0, len);
            synchronized (LOCK) {
                pendingRaw = raw;
            }
        } catch (Throwable t) {
            synchronized (LOCK) {
                pendingRaw = null;
            }
        }
    }

    /**
     * pendingRaw is cleared even when build fails, so calling loop again without a new open does
     * nothing. The new player is stored before the old one is stopped and closed.
     */
    public void loop() {
        synchronized (LOCK) {
            byte[] raw = pendingRaw;
            pendingRaw = null;
            Player p = build(raw, volBgm);
            if (p == null) {
                return;
            }
            // The music repeats until it is stopped.
            try {
                p.setLoopCount(-1);
            } catch (Throwable t) {
            }
            Player o = bgm;
            bgm = p;
            bgmRaw = raw;
            // bgmRaw keeps the unbaked bytes so setChannelVolume can bake them again at another
            // level.
            bgmBaked = isMidi(raw) ? volBgm : -1;
            if (o != null) {
                stopOnly(o);
            }
            startPlayback(p, volBgm);
        }
    }

    /**
     * Same steps as loop but on the sfx fields and with no loop count.
     */
    public void play() {
        synchronized (LOCK) {
            byte[] raw = pendingRaw;
            pendingRaw = null;
            Player p = build(raw, volSfx);
            if (p == null) {
                return;
            }
            Player o = sfx;
            sfx = p;
            sfxRaw = raw;
            sfxBaked = isMidi(raw) ? volSfx : -1;
            if (o != null) {
                stopOnly(o);
            }
            startPlayback(p, volSfx);
        }
    }

    /**
     * Stops both channels without closing them or taking LOCK; the separate catches let one stop
     * even if the other throws.
     */
    public void stop() {
        try {
            if (bgm != null) {
                bgm.stop();
            }
        } catch (Throwable t) {
        }
        try {
            if (sfx != null) {
                sfx.stop();
            }
        } catch (Throwable t2) {
        }
    }

    /**
     * Only the current music player is changed; the next loop builds a new player that repeats
     * without end.
     */
    public void setLoop(int n) {
        try {
            synchronized (LOCK) {
                if (bgm != null) {
                    bgm.setLoopCount(n);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Clamps level to 0..100 and passes it to applyVolume for instance's music player, or its
     * effect player when there is none; the stored channel levels stay as they are.
     */
    public void setVolume(int level) {
        if (level < 0) {
            level = 0;
        }
        if (level > 100) {
            level = 100;
        }
        synchronized (LOCK) {
            AudioClipImpl self = instance;
            if (self == null) {
                return;
            }
            self.applyVolume(self.bgm != null ? self.bgm : self.sfx, level);
        }
    }

    public int getDuration() {
        try {
            Player p;
            synchronized (LOCK) {
                p = bgm != null ? bgm : sfx;
            }
            if (p == null) {
                return 0;
            }
            // Player reports microseconds, returned here as milliseconds. An unknown (-1) or zero
            // duration gives 0, and values past the int range saturate.
            long ms = p.getDuration() / 1000L;
            if (ms <= 0L) {
                return 0;
            }
            if (ms > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            return (int) ms;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Stores the level, then applies it to the newest instance. With bytes staged or non-MIDI
     * data, it only calls applyVolume, and the stored level is baked at the next loop or play. A
     * MIDI player already at this level is left alone. Otherwise the raw bytes are rebuilt: music
     * baked at 100 and set to 50 becomes a player whose tracks open at controller value 63.
     */
    public static void setChannelVolume(boolean bgmChannel, int level) {
        if (level < 0) {
            level = 0;
        }
        if (level > 100) {
            level = 100;
        }
        synchronized (LOCK) {
            if (bgmChannel) {
                volBgm = level;
            } else {
                volSfx = level;
            }
            AudioClipImpl self = instance;
            if (self == null) {
                return;
            }
            if (self.pendingRaw != null) {
                self.applyVolume(bgmChannel ? self.bgm : self.sfx, level);
                return;
            }
            Player pl = bgmChannel ? self.bgm : self.sfx;
            int baked = bgmChannel ? self.bgmBaked : self.sfxBaked;
            byte[] raw = bgmChannel ? self.bgmRaw : self.sfxRaw;
            if (pl == null || raw == null) {
                return;
            }
            if (baked < 0) {
                self.applyVolume(pl, level);
                return;
            }
            if (baked == level) {
                return;
            }
            try {
                // A stopped or closed player, such as one closed by playerUpdate, is not rebuilt.
                if (pl.getState() != Player.STARTED) {
                    return;
                }
            } catch (Throwable t) {
                return;
            }
            // Rebuild the running MIDI with the new level baked into it
            Player np = build(raw, level);
            if (np == null) {
                return;
            }
            if (bgmChannel) {
                try {
                    np.setLoopCount(-1);
                } catch (Throwable t) {
                }
                self.bgm = np;
                self.bgmBaked = level;
            } else {
                self.sfx = np;
                self.sfxBaked = level;
            }
            // The rebuilt player starts from time 0; the music one repeats, and a count set through
            // setLoop on the old player does not carry over.
            stopOnly(pl);
            startPlayback(np, level);
        }
    }

    private void applyVolume(Player pl, int level) {
        if (pl == null) {
            return;
        }
        try {
            if (pl.getControl("VolumeControl") != null) {
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Returns null for null bytes or when baking or creating the player throws. The MIME type is
     * taken from the baked copy, and the listener is instance, whichever object calls.
     */
    private static Player build(byte[] raw, int level) {
        if (raw == null) {
            return null;
        }
        try {
            byte[] data = bakeVolume(raw, level);
            String mime = sniffMime(new ByteArrayInputStream(data));
            Player p = Manager.createPlayer(new ByteArrayInputStream(data), mime);
            try {
                p.addPlayerListener(instance);
            } catch (Throwable t) {
            }
            return p;
        } catch (Throwable t2) {
            return null;
        }
    }

    /**
     * Reads in 2048-byte chunks until read returns 0 or less. A read error clears the stage, and
     * the stream is closed once past the null check.
     */
    private void openImpl(InputStream st) {
        if (st == null) {
            synchronized (LOCK) {
                pendingRaw = null;
            }
            return;
        }
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            while (true) {
                int n = st.read(buf);
                if (n <= 0) {
                    break;
                }
                bo.write(buf, 0, n);
            }
            synchronized (LOCK) {
                pendingRaw = bo.toByteArray();
            }
        } catch (Throwable t) {
            synchronized (LOCK) {
                pendingRaw = null;
            }
        } finally {
            try {
                st.close();
            } catch (Throwable t2) {
            }
        }
    }

    /**
     * Each step has its own catch, so a failing realize or prefetch still lets start be tried;
     * setMediaTime(0) plays from the beginning.
     */
    private static void startPlayback(Player p, int level) {
        try {
            p.realize();
        } catch (Throwable t) {
        }
        try {
            p.prefetch();
        } catch (Throwable t2) {
        }
        try {
            p.setMediaTime(0L);
        } catch (Throwable t3) {
        }
        try {
            if (p != null && p.getControl("VolumeControl") != null) {
            }
        } catch (Throwable t4) {
        }
        try {
            p.start();
        } catch (Throwable t5) {
        }
    }

    private static void stopOnly(Player p) {
        try {
            p.stop();
        } catch (Throwable t) {
        }
        try {
            p.close();
        } catch (Throwable t2) {
        }
    }

    /**
     * Closes a player once it ends or stops. The bgm or sfx field still points at it, and a closed
     * player is not STARTED, so setChannelVolume skips it.
     */
    public void playerUpdate(Player pl, String ev, Object data) {
        try {
            if (END_OF_MEDIA.equals(ev) || STOPPED.equals(ev)) {
                pl.close();
            }
        } catch (Throwable t) {
        }
    }

    private InputStream getStream(String res) {
        return getClass().getResourceAsStream(res);
    }

    /**
     * Reads four bytes, then resets to the mark. Only the first signature compared gives
     * audio/wav; a short stream, the MIDI header, any other header or an error give audio/midi.
     */
    private static String sniffMime(InputStream st) {
        try {
            st.mark(16);
            byte[] b = new byte[4];
            int n = st.read(b);
            st.reset();
            if (n < 4) {
                return "audio/midi";
            }
            if (b[0] == 82 && b[1] == 73 && b[2] == 70 && b[3] == 70) {
                return "audio/wav";
            }
            if (b[0] == 77 && b[1] == 84 && b[2] == 104 && b[3] == 100) {
                return "audio/midi";
            }
            return "audio/midi";
        } catch (Throwable t) {
            return "audio/midi";
        }
    }

    /**
     * Needs sniffMime's MIDI signature and at least 14 bytes, the header length bakeVolume copies
     * before walking chunks.
     */
    private static boolean isMidi(byte[] d) {
        return d != null && d.length >= 14 && d[0] == 77 && d[1] == 84 && d[2] == 104 && d[3] == 100;
    }

    /**
     * Integer maps 0..100 onto 0..127: 50 gives 6350/100 = 63, and 100 gives 127.
     */
    private static int midiLevel(int level) {
        if (level < 0) {
            level = 0;
        }
        if (level > 100) {
            level = 100;
        }
        return (level * 127) / 100;
    }

    // Copies a MIDI file, rewriting every MTrk chunk so its volume follows the given level
    static byte[] bakeVolume(byte[] d, int level) {
        if (!isMidi(d)) {
            return d;
        }
        int cc = midiLevel(level);
        int pos = 14;
        ByteArrayOutputStream out = new ByteArrayOutputStream(d.length + 512);
        out.write(d, 0, 14);
        // Each chunk is a 4-byte id, a big-endian 32-bit length and a body. A negative length, or
        // one that runs past the end, stops the walk and copies the remaining bytes unchanged.
        while (pos + 8 <= d.length) {
            int len = ((d[pos + 4] & 255) << 24) | ((d[pos + 5] & 255) << 16) | ((d[pos + 6] & 255) << 8) |
                    (d[pos + 7] & 255);
            if (len < 0 || pos + 8 + len > d.length) {
                out.write(d, pos, d.length - pos);
                break;
            }
            boolean trk = d[pos] == 77 && d[pos + 1] == 84 && d[pos + 2] == 114 && d[pos + 3] == 107;
            if (!trk) {
                out.write(d, pos, 8 + len);
                pos += 8 + len;
            } else {
                // The rebuilt track is longer, so its chunk header is written with the new length.
                byte[] nt = bakeTrack(d, pos + 8, pos + 8 + len, cc);
                out.write(77);
                out.write(84);
                out.write(114);
                out.write(107);
                out.write((nt.length >>> 24) & 255);
                out.write((nt.length >>> 16) & 255);
                out.write((nt.length >>> 8) & 255);
                out.write(nt.length & 255);
                out.write(nt, 0, nt.length);
                pos += 8 + len;
            }
        }
        return out.toByteArray();
    }

    // Prepends a channel-volume event for all 16 channels and scales existing volume/expression controllers
    private static byte[] bakeTrack(byte[] d, int start, int end, int cc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream((end - start) + 128);
        // Sixteen delta-0 events of 4 bytes each, 64 bytes in all, come before the track's own
        // events.
        for (int ch = 0; ch < 16; ch++) {
            out.write(0);
            out.write(176 | ch);
            out.write(7);
            out.write(cc);
        }
        int pos = start;
        int run = 0;
        // Each pass reads one variable-length delta (seven bits per byte while the top bit is set)
        // and writes it back through writeVarLen.
        while (pos < end) {
            int v = 0;
            while (true) {
                int b = d[pos] & 255;
                pos++;
                v = (v << 7) | (b & 127);
                if ((b & 128) == 0 || pos >= end) {
                    break;
                }
            }
            writeVarLen(out, v);
            if (pos >= end) {
                break;
            }
            int status = d[pos] & 255;
            // A byte of 128 or more becomes the new status; otherwise the previous status is
            // reused as MIDI running status and pos stays on the data byte.
            if (status >= 128) {
                run = status;
                pos++;
            }
            // Meta event: its type, size and data are copied, with the size cut to what the track
            // holds. Resetting run makes status-less bytes after it end the loop.
            if (run == 255) {
                if (pos >= end) {
                    break;
                }
                int mt = d[pos] & 255;
                pos++;
                out.write(255);
                out.write(mt);
                int len = 0;
                while (true) {
                    int b3 = d[pos] & 255;
                    pos++;
                    len = (len << 7) | (b3 & 127);
                    if ((b3 & 128) == 0 || pos >= end) {
                        break;
                    }
                }
                writeVarLen(out, len);
                if (pos + len > end) {
                    len = end - pos;
                }
                if (len > 0) {
                    out.write(d, pos, len);
                }
                pos += len;
                run = 0;
            } else if (run == 240 || run == 247) {
                // System-exclusive events are copied the same way: status, length, then data.
                int len2 = 0;
                while (true) {
                    int b4 = d[pos] & 255;
                    pos++;
                    len2 = (len2 << 7) | (b4 & 127);
                    if ((b4 & 128) == 0 || pos >= end) {
                        break;
                    }
                }
                out.write(run);
                writeVarLen(out, len2);
                if (pos + len2 > end) {
                    len2 = end - pos;
                }
                if (len2 > 0) {
                    out.write(d, pos, len2);
                }
                pos += len2;
                run = 0;
            } else if (run >= 128 && run < 240) {
                // The status is always written out, so running status in the input is expanded and
                // the output can grow.
                int cmd = run & 240;
                out.write(run);
                if (cmd != 192 && cmd != 208) {
                    if (pos + 1 >= end) {
                        break;
                    }
                    int d1 = d[pos] & 255;
                    pos++;
                    int d2 = d[pos] & 255;
                    pos++;
                    // Scales by cc/127: a value of 100 with cc 63 becomes 6300/127 = 49, and at cc
                    // 127 values stay unchanged.
                    if (cmd == 176 && (d1 == 7 || d1 == 11)) {
                        d2 = (d2 * cc) / 127;
                    }
                    out.write(d1);
                    out.write(d2);
                } else {
                    // Program change (192) and channel pressure (208) carry one data byte.
                    if (pos >= end) {
                        continue;
                    }
                    out.write(d[pos] & 255);
                    pos++;
                }
            } else {
                // Any other status, including run 0 after a meta or system-exclusive event, ends
                // parsing with what was written so far.
                break;
            }
        }
        return out.toByteArray();
    }

    /**
     * Writes the low 28 bits of v, most significant group first, setting the top bit on every byte
     * but the last and skipping leading zero groups. 200 gives 129 then 72, and 0 gives a single
     * 0.
     */
    private static void writeVarLen(ByteArrayOutputStream o, int v) {
        int b0 = v & 127;
        int b1 = (v >> 7) & 127;
        int b2 = (v >> 14) & 127;
        int b3 = (v >> 21) & 127;
        if (b3 != 0) {
            o.write(b3 | 128);
            o.write(b2 | 128);
            o.write(b1 | 128);
            o.write(b0);
        } else if (b2 != 0) {
            o.write(b2 | 128);
            o.write(b1 | 128);
            o.write(b0);
        } else if (b1 != 0) {
            o.write(b1 | 128);
            o.write(b0);
        } else {
            o.write(b0);
        }
    }
}
