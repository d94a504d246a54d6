import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, teleport, doors, sleep and the game menu, in order on one running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    static Game g = Game.start();

    /** Holds a direction until the player starts one step (or turns to a block), then waits until it stands. */
    static void step(int raw) {
        g.gc.keyPressed(raw);
        g.until("moving", () -> g.gc.c.State != 0);
        g.gc.keyReleased(raw);
        g.until("standing", () -> g.gc.c.State == 0);
    }

    static void teleport(int entry, int map) {
        g.key('0');
        for (int i = 0; i < entry; i++) g.key(Game.DOWN);
        g.key(Game.OK);
        g.until("map " + map, () -> g.gc.Where == map);
        g.key(Game.OK);                               // closes the "已传送到" tip
    }

    @Test
    public void a_newGameEndsTheOpeningWithThePlayerFreeOnMap1() {
        SaveLoadTest.newGame(g);
        assertEquals(8, g.gc.c.x);
        assertEquals(12, g.gc.c.y);
        step(Game.LEFT);
        assertEquals(7, g.gc.c.x);
    }

    @Test
    public void b_teleportListMovesThePlayer() {
        g.key('0');
        g.key('0');                                   // opens and closes the list: nothing moves
        assertEquals(1, g.gc.Where);
        teleport(5, 54);                              // 西兰花城堡前 (19,12)
        assertEquals(19, g.gc.c.x);
        assertEquals(12, g.gc.c.y);
    }

    @Test
    public void c_doorsChangeTheMapBothWays() {
        teleport(7, 1);                               // 香蕉农场 (0,12)
        while (g.gc.c.x < 18) step(Game.RIGHT);
        while (g.gc.c.y > 9) step(Game.UP);
        step(Game.RIGHT);                             // onto the exit (19,9), facing right
        g.until("map 50", () -> g.gc.Where == 50);
        assertEquals(1, g.gc.c.x);
        assertEquals(9, g.gc.c.y);
        assertEquals("洛伊家门前", g.gc.m.MapName);
        step(Game.LEFT);                              // onto (0,9) facing left: back to the farm
        g.until("map 1", () -> g.gc.Where == 1);
        assertEquals(18, g.gc.c.x);
        assertEquals(9, g.gc.c.y);
    }

    @Test
    public void d_sleepingInTheBedAdvancesTheDate() {
        teleport(0, 60);                              // 家里 (7,12)
        while (g.gc.c.x < 12) step(Game.RIGHT);
        step(Game.UP);
        step(Game.LEFT);                              // the bed blocks: the player only turns to it
        assertEquals(12, g.gc.c.x);
        assertEquals(11, g.gc.c.y);
        int day = g.gc.dat1[2];
        g.key(Game.OK);
        g.until("asleep", () -> g.gc.c.State == 9);
        g.until("next morning", () -> g.gc.dat1[2] == day + 1 && g.gc.c.State == 0);
        assertEquals(60, g.gc.Where);
        assertEquals(12, g.gc.c.x);
        assertEquals(11, g.gc.c.y);
    }

    @Test
    public void e_gameMenuShowsItsTabsSavesAndLoads() {
        for (int i = 0; i < 20 && (g.gc.State != 5 || g.gc.n.TScript != 0); i++) g.key(Game.OK);   // a morning talk
        SaveLoadTest.menuTab4(g);
        g.keyUntil(Game.SOFT1, () -> g.gc.State == 5);
        SaveLoadTest.menuTab4(g);
        g.key(Game.OK);                               // 储存
        g.until("saved", () -> g.gc.Explan != null && g.gc.Explan.contains("存档成功"));
        g.keyUntil(Game.OK, () -> g.gc.Explan == null);
        int gold = g.gc.dat3[0];
        g.serially(() -> g.gc.dat3[0] = 1);
        g.keyUntil(Game.DOWN, () -> g.gc.GM[2] == 1);   // 读取, slot 0, 是
        g.keyUntil(Game.OK, () -> g.gc.LOAD);
        g.keyUntil(Game.OK, () -> g.gc.Menucur[3] == 2);
        g.key(Game.OK);
        g.until("loaded", () -> g.gc.State == 5 && g.gc.Where == 60 && g.gc.dat3[0] == gold);
    }

    @Test
    public void f_runningOutOfHpAtNightCarriesThePlayerHome() {
        teleport(7, 1);                               // 香蕉农场 (0,12)
        g.serially(() -> { g.gc.time = 2; g.gc.c.hp[0] = 5; });
        g.gc.keyPressed(Game.RIGHT);                  // one step costs HP: the player collapses
        g.until("collapsed", () -> g.gc.c.State == 5);
        g.gc.keyReleased(Game.RIGHT);
        g.until("carried home", () -> g.gc.Where == 60);
        assertEquals(12, g.gc.c.x);
        assertEquals(11, g.gc.c.y);
    }
}
