import static org.junit.Assert.*;

import org.junit.Test;

/** Learning a skill at a skill shop and its effect (issue 7, jobs.md J21, J27, J12). */
public class SkillShopTest {
    @Test
    public void boughtCanSkillShowsInTheSkillTabAndFillsTheCanFurther() {
        Game g = FishingTest.newGame();
        assertEquals(5000, g.gc.dat3[0]);
        FishingTest.tp(g, 3, 52);
        byte[] teacher = g.gc.n.dat[43];            // skill shop kind 6: skills 1, 2, 3, 6, 11
        FishingTest.stand(g, teacher[1], teacher[2] + 1, 0);
        g.key(Game.OK);
        for (int i = 0; i < 10 && g.gc.State != 10; i++) g.key(Game.OK);
        assertEquals("skill shop", 8, g.gc.GM[0]);
        assertEquals(1, g.gc.GM[4]);
        g.keys(Game.DOWN, Game.DOWN);               // row 2: skill 3, the watering can
        assertEquals(3, g.gc.sshop[1][g.gc.GM[2]][0]);
        g.key(Game.OK);
        assertEquals("资金不足.", g.gc.Explan);       // 6000 for level 1
        assertEquals(0, g.gc.c.skill[3]);
        g.gc.dat3[0] = 20000;
        g.keys(Game.OK, Game.OK);                   // closes the message, buys
        assertEquals(1, g.gc.c.skill[3]);
        assertEquals(14000, g.gc.dat3[0]);
        assertEquals(g.gc.m.Skillname[3] + " 获得", g.gc.Explan);
        g.keys(Game.OK, Game.OK);                   // level 2 for 10000: the last level this shop has
        assertEquals(2, g.gc.c.skill[3]);
        assertEquals(4000, g.gc.dat3[0]);
        g.keys(Game.OK, Game.OK);
        assertEquals("已精通该技能", g.gc.Explan);
        assertEquals(4000, g.gc.dat3[0]);
        g.keys(Game.SOFT2, Game.SOFT2);
        assertEquals(5, g.gc.State);

        g.key(Game.SOFT1);                          // game menu, tab 0: the skill grid
        assertEquals(10, g.gc.State);
        g.keys(Game.DOWN, Game.DOWN, Game.RIGHT, Game.RIGHT, Game.RIGHT);
        assertEquals(2, g.gc.GM[1]);
        assertEquals(3, g.gc.GM[2]);
        assertEquals("水壶", g.gc.m.Skillname[3]);
        assertEquals(12, g.gc.im.SKILL.length - 1);
        g.key(Game.SOFT1);
        assertEquals(5, g.gc.State);

        FishingTest.tp(g, 6, 0);
        FishingTest.stand(g, 15, 14, 1);            // facing the water at (15,15)
        g.key(Game.OK);
        assertEquals(3, g.gc.c.State);
        g.until("can filled", () -> g.gc.c.State == 0);
        assertEquals((2 + 1) * 5, g.gc.dat1[4]);
    }
}
