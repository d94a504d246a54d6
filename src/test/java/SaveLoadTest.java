import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;
import org.welrerio.msp.io.File;
import org.welrerio.msp.io.FileSystem;

public class SaveLoadTest {
    static void newGame(Game g) {
        g.toMenu();
        g.keyUntil(Game.OK, () -> g.gc.LOAD);         // main menu entry 0: the save slots
        g.key(Game.OK);                               // slot 0, empty: "-新的开始-"
        g.until("player free on map 1", () -> g.gc.State == 5 && g.gc.Where == 1 && g.gc.opt[2] == 0 && g.gc.n.TScript == 0);
    }

    /** Opens the game menu and walks the tab row right to tab 4 (储存 / 读取 / 设置 / 游戏帮助 / 主菜单). */
    static void menuTab4(Game g) {
        g.keyUntil(Game.SOFT1, () -> g.gc.State == 10);
        for (int tab = 1; tab <= 4; tab++) {
            final int t = tab;
            g.keyUntil(Game.RIGHT, () -> g.gc.GM[0] == t);
        }
        g.keyUntil(Game.DOWN, () -> g.gc.GM[1] == 1);     // into the tab, row 0
    }

    @Test
    public void starSavesAndTheSlotScreenOfANewStartLoadsIt() throws Exception {
        String home = Files.createTempDirectory("farm-rms").toString();
        Game g = Game.startWithFileRms(home);
        newGame(g);
        g.key('0');                                   // teleport list, entry 4: 洛伊家门前 (8,19)
        for (int i = 0; i < 4; i++) g.key(Game.DOWN);
        g.key(Game.OK);
        g.until("map 50", () -> g.gc.Where == 50);
        g.key(Game.OK);                               // closes the "已传送到" tip
        g.serially(() -> g.gc.dat3[0] = 12345);
        g.key('*');
        g.until("saved", () -> g.gc.Explan != null);
        g.keyUntil(Game.OK, () -> g.gc.Explan == null);
        int day = g.gc.dat1[2], hour = g.gc.time;
        menuTab4(g);                                  // row 4: 主菜单
        for (int row = 1; row <= 4; row++) {
            final int r = row;
            g.keyUntil(Game.DOWN, () -> g.gc.GM[2] == r);
        }
        g.key(Game.OK);
        g.until("title", () -> g.gc.State == 1 && g.gc.c == null);

        Game h = Game.startWithFileRms(home);
        h.toMenu();
        h.keyUntil(Game.OK, () -> h.gc.LOAD);
        assertEquals(0, h.gc.savedat[0][0]);          // year 1 (stored 0-based) shown for slot 0
        h.keyUntil(Game.OK, () -> h.gc.Menucur[3] == 1);   // used slot: 继续游戏 / 重新开始
        h.key(Game.OK);                               // 继续游戏
        h.until("loaded", () -> h.gc.State == 5 && h.gc.Where == 50);
        assertEquals(8, h.gc.c.x);
        assertEquals(19, h.gc.c.y);
        assertEquals(12345, h.gc.dat3[0]);
        assertEquals(day, h.gc.dat1[2]);
        assertEquals(hour, h.gc.time);
    }

    /** A save whose gold disagrees with its check values: the game menu's load (读取) refuses it
     *  and leaves the new game it set up, with nothing of the file in it. */
    @Test
    public void aSaveWithAWrongCheckValueLoadsNothing() {
        Game g = Game.start();
        newGame(g);
        g.serially(() -> g.gc.dat3[0] = 12345);
        g.key('*');
        g.until("saved", () -> g.gc.Explan != null);
        g.keyUntil(Game.OK, () -> g.gc.Explan == null);
        String name = "FSave" + g.gc.ThisSave + ".dat";
        File f = new File(name, 1);
        byte[] b = new byte[f.sizeOf()];
        f.read(b);
        f.close();
        b[g.gc.opt.length + g.gc.dat1.length] ^= 1;   // dat3[0], the gold, now 12344
        FileSystem.remove(name);
        f = new File(name, 2);
        f.write(b);
        f.close();
        menuTab4(g);
        g.keyUntil(Game.DOWN, () -> g.gc.GM[2] == 1);     // row 1: 读取
        g.keyUntil(Game.OK, () -> g.gc.LOAD);
        g.keyUntil(Game.OK, () -> g.gc.Menucur[3] == 2);  // slot 0 in use: 是 / 否
        g.key(Game.OK);
        g.until("refused", () -> "加载失败".equals(g.gc.Explan));
        assertEquals(1, g.gc.Where);
        assertNotEquals(12344, g.gc.dat3[0]);
    }
}
