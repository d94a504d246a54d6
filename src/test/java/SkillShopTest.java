import static org.junit.Assert.*;

import org.junit.Test;

/** Learning a skill at a skill shop, the skill tab, and the skill at work (issue 7; jobs.md J21, J27, J12). */
public class SkillShopTest {
    /** OK closes the last message, the next OK acts on the row. */
    static void buy(Game g) {
        FishingTest.pressUntil(g, Game.OK, () -> g.gc.Explan == null);
        FishingTest.pressUntil(g, Game.OK, () -> g.gc.Explan != null);
    }

    @Test
    public void boughtCanSkillShowsInTheSkillTabAndFillsTheCanFurther() {
        Game g = Farming.newGame();
        assertEquals(5000, g.gc.dat3[0]);
        Farming.tp(g, 3, 52);
        byte[] teacher = g.gc.n.dat[43];            // skill shop kind 6: skills 1, 2, 3, 6, 11
        Farming.stand(g, teacher[1], teacher[2] + 1, 0);
        g.press(Game.OK);
        for (int i = 0; i < 10 && g.gc.State != 10; i++) g.press(Game.OK);
        assertEquals("skill shop", 8, g.gc.GM[0]);
        assertEquals(1, g.gc.GM[4]);
        FishingTest.pressUntil(g, Game.DOWN, () -> g.gc.GM[2] == 2);   // row 2: skill 3, the watering can
        assertEquals(3, g.gc.sshop[1][g.gc.GM[2]][0]);
        FishingTest.pressUntil(g, Game.OK, () -> g.gc.Explan != null);
        assertEquals("资金不足.", g.gc.Explan);       // 6000 for level 1
        assertEquals(0, g.gc.c.skill[3]);
        g.gc.dat3[0] = 20000;
        buy(g);
        assertEquals(1, g.gc.c.skill[3]);
        assertEquals(14000, g.gc.dat3[0]);
        assertEquals(g.gc.m.Skillname[3] + " 获得", g.gc.Explan);
        buy(g);                                     // level 2 for 10000: the last level this shop has
        assertEquals(2, g.gc.c.skill[3]);
        assertEquals(4000, g.gc.dat3[0]);
        buy(g);
        assertEquals("已精通该技能", g.gc.Explan);
        assertEquals(4000, g.gc.dat3[0]);
        g.press(Game.SOFT2);                        // closes the message, then the shop
        FishingTest.pressUntil(g, Game.SOFT2, () -> g.gc.State == 5);

        FishingTest.pressUntil(g, Game.SOFT1, () -> g.gc.State == 10);   // game menu, tab 0
        FishingTest.pressUntil(g, Game.DOWN, () -> g.gc.GM[1] == 1);
        FishingTest.pressUntil(g, Game.DOWN, () -> g.gc.GM[1] == 2);    // the skill grid
        for (int i = 1; i <= 3; i++) {
            int cell = i;
            FishingTest.pressUntil(g, Game.RIGHT, () -> g.gc.GM[2] == cell);
        }
        assertEquals("水壶", g.gc.m.Skillname[3]);
        assertEquals(12, g.gc.im.SKILL.length - 1);
        FishingTest.pressUntil(g, Game.SOFT1, () -> g.gc.State == 5);

        Farming.tp(g, 6, 0);
        Farming.stand(g, 15, 14, 1);            // facing the water at (15,15)
        FishingTest.pressUntil(g, Game.OK, () -> g.gc.c.State == 3);
        g.until("can filled", () -> g.gc.c.State == 0);
        assertEquals((2 + 1) * 5, g.gc.dat1[4]);
    }
}
