import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundTest {
    /** What the sound adapter holds: the MIDP player built for the music ("bgm") or the effects
     *  ("sfx"), or the file that player plays ("bgmRaw", "sfxRaw"). */
    @SuppressWarnings("unchecked")
    static <T> T clip(Game g, String field) {
        try {
            Field c = SoundPlayer.class.getDeclaredField("clip");
            c.setAccessible(true);
            Field f = com.skt.m.AudioClipImpl.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(c.get(g.gc.sn));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Without a sound device MicroEmulator's MIDI player has no sequencer, but it still steps
     *  through its states, so STARTED shows that start() was called on it. */
    static boolean started(Player p) {
        return p != null && p.getState() == Player.STARTED;
    }

    /** Sets an option row to v by a key, then waits until a new player is built and started in
     *  the slot (building one takes the adapter up to a second here). */
    static void setAndHear(Game g, int key, int row, int v, String slot) {
        Player before = clip(g, slot);
        g.keyUntil(key, () -> g.gc.opdat[row] == v);
        g.until("a new " + slot + " player", () -> clip(g, slot) != before && started(clip(g, slot)));
    }

    static byte[] sound(String name) throws Exception {
        return SoundTest.class.getResourceAsStream("/Sound/" + name + ".mmf").readAllBytes();
    }

    static int loopCount(Player p) throws Exception {
        Field f = p.getClass().getDeclaredField("iLoopCount");
        f.setAccessible(true);
        return f.getInt(p);
    }

    static void openOptions(Game g) {
        g.keyUntil(Game.DOWN, () -> g.gc.Menucur[0] == 1);
        g.keyUntil(Game.DOWN, () -> g.gc.Menucur[0] == 2);
        g.keyUntil(Game.OK, () -> g.gc.OPTION);
    }

    @Test
    public void titleMusicLoopsVolumeZeroStopsAndRemembersItAndEffectsFollowTheirVolume() throws Exception {
        Game g = Game.start();
        g.until("title", () -> g.gc.State == 1);
        g.until("b0 started", () -> started(clip(g, "bgm")));
        Player b0 = clip(g, "bgm");
        assertEquals("audio/midi", b0.getContentType());
        assertArrayEquals(sound("b0"), clip(g, "bgmRaw"));
        assertEquals(-1, loopCount(b0));
        g.keyUntil(Game.OK, () -> g.gc.State == 2);
        openOptions(g);
        setAndHear(g, Game.RIGHT, 0, 4, "bgm");            // b0 rebuilt at the new level, still looping
        assertEquals(-1, loopCount(clip(g, "bgm")));
        for (int v = 3; v > 0; v--) setAndHear(g, Game.LEFT, 0, v, "bgm");
        g.keyUntil(Game.LEFT, () -> g.gc.opdat[0] == 0);   // music 0: stopped, the track remembered
        assertFalse(started(clip(g, "bgm")));
        assertEquals(0, g.gc.sn.backsnd[0]);
        setAndHear(g, Game.RIGHT, 0, 1, "bgm");            // music 1: b0 again
        assertArrayEquals(sound("b0"), clip(g, "bgmRaw"));
        g.keyUntil(Game.DOWN, () -> g.gc.GM[2] == 1);      // effects: each change previews m7
        setAndHear(g, Game.RIGHT, 1, 4, "sfx");
        assertArrayEquals(sound("m7"), clip(g, "sfxRaw"));
        for (int v = 3; v > 0; v--) setAndHear(g, Game.LEFT, 1, v, "sfx");
        g.keyUntil(Game.LEFT, () -> g.gc.opdat[1] == 0);
        g.keyUntil(Game.SOFT2, () -> !g.gc.OPTION);
        Player silent = clip(g, "sfx");
        g.keyUntil(Game.UP, () -> g.gc.Menucur[0] == 1);   // entry 0, slot 0: a new game, whose menu key plays m8
        g.keyUntil(Game.UP, () -> g.gc.Menucur[0] == 0);
        g.keyUntil(Game.OK, () -> g.gc.LOAD);
        g.key(Game.OK);
        g.until("player free", () -> g.gc.State == 5 && g.gc.n.TScript == 0);
        g.keyUntil(Game.SOFT1, () -> g.gc.State == 10);
        Game.sleep(1500);
        assertSame(silent, clip(g, "sfx"));
    }

    static byte storedMusicVolume() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("Option.dat", false);
        try {
            return rs.getRecord(1)[0];
        } finally {
            rs.closeRecordStore();
        }
    }

    static void storedMusicVolumeBecomes(Game g, int v) {
        g.until("Option.dat holds " + v, () -> {
            try {
                return storedMusicVolume() == v;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void keys96And97RaiseAndLowerTheMusicVolumeAndSaveItButNotOnTheOptionsScreen() throws Exception {
        Game g = Game.start();
        g.toMenu();
        g.until("title music", () -> started(clip(g, "bgm")));
        // The screen's own key handling may take a volume key before run() sees it (a race in the
        // game: about one press in seven is lost), so each is pressed until it takes.
        g.keyUntil(96, () -> g.gc.opdat[0] == 4);
        storedMusicVolumeBecomes(g, 4);
        g.keyUntil(96, () -> g.gc.opdat[0] == 5);
        g.keys(96, 96);                                    // stays at 5
        assertEquals(5, g.gc.opdat[0]);
        for (int v = 4; v >= 0; v--) {
            int w = v;
            g.keyUntil(97, () -> g.gc.opdat[0] == w);
        }
        storedMusicVolumeBecomes(g, 0);
        assertFalse(started(clip(g, "bgm")));
        assertEquals(0, g.gc.sn.backsnd[0]);               // the title music is remembered
        g.keyUntil(96, () -> g.gc.opdat[0] == 1);
        g.until("title music again", () -> started(clip(g, "bgm")));
        storedMusicVolumeBecomes(g, 1);
        openOptions(g);
        g.keys(97, 97);
        assertEquals(1, g.gc.opdat[0]);
    }
}
