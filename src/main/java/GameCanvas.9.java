import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;

public class GameCanvas extends Card implements Runnable {

    ImageData im;
    CharacterDat c;
    MapDat m;
    Pet p;
    NPC n;

    int w1;
    int h1;
    int w2;
    int h2;
    Graphics gmg;

    byte[][] seed;

    byte[][][] shop;
    byte[][][] sshop;
    int[][] lotto;
    Font f = Font.getDefaultFont();
    int[] dat3 = new int[6];
    byte[][] cdat0;
    short[][] cdat1;
    String[] cname;

    byte[] opt = new byte[47];

    /**
     * [0] is the screen, [1] the focus or frame counter, [2] the cursor, [3] the scroll row and
     * [4] the shop category.
     */
    byte[] GM = new byte[5];

    String[] GMOPT = {"储存", "读取", "设置", "游戏帮助", "主菜单"};

    String[] SeaDat = {"春", "夏", "秋", "冬"};

    String[] Milk = {"牛奶", "鸡蛋", "羊毛"};

    int ani;

    /**
     * Draws the cursor and selection highlight for the screen chosen by GM[0]. On the lottery
     * screen it also advances the animation, awards the prize and saves.
     */
    public void DrawPoint(Graphics g) {
        g.setFont(f);
        String s = "";
        switch (GM[0]) {
            case 6:
            case 7:
            case 11:
            case 12:
                if (GM[3] == 4) {
                    g.drawImage(im.GM[17], w1 + 155, h1 + 107, 4);
                } else {
                    // 77 / ((120 - 40) / 8) is 77 / 10 = 7 in integer math. Rows 0..3 therefore
                    // step 7 px (30, 37, 44, 51), while row 4 is pinned to 107, the bottom of the
                    // 77 px track.
                    g.drawImage(im.GM[17], w1 + 155, h1 + 30 + 77 / ((120 - 40) / 8) * GM[3], 4);
                }
                break;
            case 9:
                if (GM[3] == p.checkpet - 5) {
                    g.drawImage(im.GM[4], w1 + 14, h1 + 136, 4);
                } else {
                    // The step is 104 / (checkpet - 5) px per row, so checkpet must be greater
                    // than 5 or the division throws ArithmeticException. A checkpet of 9 gives 26
                    // px per row. The last row is pinned at 136.
                    g.drawImage(im.GM[4], w1 + 14, h1 + 38 + 104 / (p.checkpet - 5) * GM[3], 4);
                }
                break;
            case 2:
                if (GM[3] == 4) {
                    g.drawImage(im.GM[28], w1 + 155, h1 + 113, 4);
                } else {
                    // This uses the same 7 px step, starting from 36. The last row is pinned at
                    // 113 = 36 + 77.
                    g.drawImage(im.GM[28], w1 + 155, h1 + 36 + 77 / ((120 - 40) / 8) * GM[3], 4);
                }
                break;
        }
        // Values 0..4 are the main menu tabs; GM[1] == 0 means the tab row has focus.
        if (GM[0] < 5) {
            if (GM[1] == 0)
            {
                if (GM[0] < 5) {
                    g.drawImage(im.GM[17], w1 + 66 + GM[0] * 19, h1 + 20, 4);
                }
            } else {
                switch (GM[0])
                {
                    case 0:
                        if (GM[1] == 1) {
                            g.setColor(0xff0000);
                            g.drawRect(w1 + 36, h1 + 53, 21, 21);
                            g.drawImage(im.GM[17], w1 + 54, h1 + 70, 4);
                        } else {
                            g.setColor(0xff0000);
                            // The skill grid has four columns 36 px apart and rows 20 px apart, so
                            // GM[2] = 5 lands in column 1, row 1.
                            g.drawRect(w1 + 35 + GM[2] % 4 * 36, h1 + 79 + GM[2] / 4 * 20, 17, 17);
                            g.drawImage(im.GM[17], w1 + 48 + GM[2] % 4 * 36, h1 + 93 + GM[2] / 4 * 20, 4);

                            if (c.skill[GM[2]] > 0) {
                                g.setColor(0x000000);
                                g.drawImage(im.SKILL[GM[2]], w1 + 36 + GM[2] % 4 * 36, h1 + 80 + GM[2] / 4 * 20, 4);
                                g.drawString(m.Skillname[GM[2]], w1 + 17, h1 + 145, 4);
                                g.setColor(0x5d1014);
                                g.drawString(m.Skillexplan[GM[2]], w1 + 17, h1 + 161, 4);
                                g.drawString("Lv." + c.skill[GM[2]], w1 + 161, h1 + 145, 8);
                            } else {
                                g.setColor(0xc6a756);
                                g.drawString("未学习", w1 + 17, h1 + 145, 4);
                            }
                        }
                        break;
                    case 1:
                        g.setColor(0xffffff);
                        // The seed grid has eight columns of 17 px, so GM[2] = 10 is column 2, row
                        // 1.
                        g.fillRect(w1 + 18 + GM[2] % 8 * 17, h1 + 36 + GM[2] / 8 * 17, 16, 16);
                        // A negative id marks an empty seed slot.
                        if (seed[GM[2]][0] >= 0) {
                            g.drawImage(im.Seed[seed[GM[2]][0] / 18], w1 + 26 + GM[2] % 8 * 17, h1 + 44 + GM[2] / 8 * 17, 3);
                            g.drawImage(im.Crop[seed[GM[2]][0]], w1 + 14, h1 + 140, 4);
                            g.setColor(0);
                            // The seed's level is shown only after skill 7 has been learned.
                            if (c.skill[7] > 0) {
                                g.drawString(cname[seed[GM[2]][0]], w1 + 32, h1 + 132, 4);
                                g.drawString("等级 (" + seed[GM[2]][1] + ")", w1 + 32, h1 + 147, 4);
                            } else {
                                g.drawString(cname[seed[GM[2]][0]], w1 + 32, h1 + 141, 4);
                            }
                            if (seed[GM[2]][0] >= 0) {
                                // low four bits mark the growing seasons; 0xf means all four
                                if (cdat0[seed[GM[2]][0]][0] != 0xf) {
                                    for (int i = 0; i < 4; i++) {
                                        if ((cdat0[seed[GM[2]][0]][0] >> i & 1) == 1) {
                                            if (s.length() > 0) {
                                                s += ",";
                                            }
                                            s += SeaDat[i];
                                        }
                                    }
                                } else {
                                    s = "四季";
                                }
                            }
                            // s stays empty when the crop has no season bit set.
                            g.drawString(s, w1 + 158, h1 + 132, 8);
                            g.setColor(0x5d1014);
                            // Seed ids come in groups of 18, and id / 18 picks both the seed image
                            // and the region label. Ids 0..17 are 平原 and 54..71 are 全地带.
                            if (seed[GM[2]][0] / 18 == 0) {
                                g.drawString("平原", w1 + 158, h1 + 147, 8);
                            } else if (seed[GM[2]][0] / 18 == 1) {
                                g.drawString("沿海", w1 + 158, h1 + 147, 8);
                            } else if (seed[GM[2]][0] / 18 == 2) {
                                g.drawString("山岭", w1 + 158, h1 + 147, 8);
                            } else if (seed[GM[2]][0] / 18 == 3) {
                                g.drawString("全地带", w1 + 158, h1 + 147, 8);
                            }
                        }
                        g.drawImage(im.GM[17], w1 + 26 + GM[2] % 8 * 17, h1 + 46 + GM[2] / 8 * 17, 4);
                        break;
                    case 2:
                        g.setColor(0xffffff);
                        // GM[3] counts the rows scrolled off the top, so the highlighted row is
                        // GM[2] / 8 - GM[3].
                        g.fillRect(w1 + 18 + GM[2] % 8 * 17, h1 + 36 + (GM[2] / 8 - GM[3]) * 17, 16, 16);
                        // The highlight is filled before the inventory so item icons stay on top
                        // of it; the cursor is drawn last.
                        DrawInven(g, 0);
                        g.drawImage(im.GM[17], w1 + 26 + GM[2] % 8 * 17, h1 + 46 + (GM[2] / 8 - GM[3]) * 17, 4);
                        break;
                    case 3:
                        g.setColor(0xfff4d7);
                        if (GM[2] == 0) {
                            g.fillRect(w1 + 27, h1 + 40, 123, 57);
                        } else if (GM[2] == 1) {
                            g.fillRect(w1 + 27, h1 + 115, 123, 29);
                        } else {
                            g.fillRect(w1 + 27, h1 + 146, 123, 29);
                        }
                        break;
                    case 4:
                        g.setColor(0x5d1014);
                        g.drawRect(w1 + 23, h1 + 42 + GM[2] * 26, 130, 19);
                        g.setColor(0xead190);
                        g.drawRect(w1 + 24, h1 + 43 + GM[2] * 26, 128, 17);
                        g.setColor(0xfff4d7);
                        g.fillRect(w1 + 25, h1 + 44 + GM[2] * 26, 127, 16);
                        g.setColor(0x6d4900);
                        g.drawString(GMOPT[GM[2]], w1 + 88, h1 + 45 + GM[2] * 26, 1);
                        g.drawImage(im.GM[17], w1 + 110, h1 + 53 + GM[2] * 26, 4);

                        if (GM[2] == 0)
                        {
                        }
                        break;
                }
            }
            if (GM[0] == 3) {
                if (c.quest[1] == 0) {
                    g.setColor(0x5d1014);
                    g.drawRect(w1 + 125, h1 + 47, 20, 20);
                    g.setColor(0xce9c41);
                    g.drawRect(w1 + 126, h1 + 48, 18, 18);
                    g.drawImage(m.QImg, w1 + 30, h1 + 70, 36);
                    g.setColor(0);
                    g.drawString(n.name[m.QNPC], w1 + 85, h1 + 52, 1);
                    g.setColor(0xd3be88);
                    g.drawLine(w1 + 31, h1 + 71, w1 + 144, h1 + 71);
                    g.setColor(0xfffcf4);
                    g.drawLine(w1 + 31, h1 + 72, w1 + 144, h1 + 72);
                    g.setColor(0x5a3000);
                    g.drawString(m.QTitle, w1 + 33, h1 + 79, 4);

                    if (m.QItem >= 0) {
                        g.setColor(0x6d4900);
                        g.fillRect(w1 + 127, h1 + 49, 17, 17);
                        g.drawImage(im.Item[4 + m.QItem], w1 + 128, h1 + 66, 36);
                    } else {
                        g.setColor(0xd3be88);
                        g.fillRect(w1 + 127, h1 + 49, 17, 17);
                        g.drawImage(im.GM[32], w1 + 131, h1 + 66, 36);
                    }
                } else {
                    g.setColor(0x5c3201);
                    g.drawString("没有任务", w1 + 88, h1 + 60, 1);
                }
                g.setColor(0xd3be88);
                g.drawLine(w1 + 31, h1 + 144, w1 + 144, h1 + 144);
                g.setColor(0xfffcf4);
                g.drawLine(w1 + 31, h1 + 145, w1 + 144, h1 + 145);
                // opt holds two request records of five bytes each, at 31..35 and 36..40. Each
                // record is: active flag (-1), NPC index, kind, item index and amount wanted.
                for (int i = 0; i < 2; i++) {
                    int ic = 0;
                    if (opt[31 + i * 5] == -1) {
                        g.setColor(0x5d1014);
                        g.drawString(n.name[opt[32 + i * 5]], w1 + 30, h1 + 123 + i * 32, 4);
                        g.setColor(0x000000);
                        // The kind selects the basket id range. Crops use the item index directly,
                        // kind 1 adds 60, and kinds 2..4 map to 100..102 and take their name from
                        // Milk[kind - 2].
                        switch (opt[33 + i * 5]) {
                            case 0:
                                g.drawString(cname[opt[34 + i * 5]], w1 + 146, h1 + 116 + i * 32, 8);
                                ic = c.CountBasket(opt[34 + i * 5]);

                                break;
                            case 1:
                                g.drawString(fname[opt[34 + i * 5]], w1 + 146, h1 + 116 + i * 32, 8);
                                ic = c.CountBasket(60 + opt[34 + i * 5]);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                g.drawString(Milk[opt[33 + i * 5] - 2], w1 + 146, h1 + 116 + i * 32, 8);
                                ic = c.CountBasket(100 + opt[33 + i * 5] - 2);
                                break;
                        }
                        // The amount turns blue once the basket holds at least that many.
                        if (ic >= opt[35 + i * 5]) {
                            g.setColor(0x2222ff);
                        } else {
                            g.setColor(0x336633);
                        }
                        g.drawString("x" + opt[35 + i * 5], w1 + 146, h1 + 129 + i * 32, 8);
                    }
                }
                // GM[2] values 0..2 select the quest panel or one of the two requests.
                if (GM[1] > 0) {
                    switch (GM[2]) {
                        case 0:
                            g.drawImage(im.GM[17], w1 + 148, h1 + 70, 4);
                            break;
                        case 1:
                            g.drawImage(im.GM[17], w1 + 148, h1 + 133, 4);
                            break;
                        case 2:
                            g.drawImage(im.GM[17], w1 + 148, h1 + 165, 4);
                            break;
                    }
                }
            }
        } else {
            // Screens 5 and 6 share a two-tab header, and ii is the tab offset.
            if (GM[0] <= 6) {
                int ii = GM[0] - 5;
                if (GM[1] == 0) {
                    g.drawImage(im.GM[14], w1 + 60 + ii * 20, h1 + 19, 4);
                } else {
                    if (GM[0] == 5) //商店
                    {
                        g.setColor(0xffffff);
                        g.fillRect(w1 + 18 + GM[2] % 8 * 17, h1 + 30 + GM[2] / 8 * 17, 16, 16);
                        // Categories 0..6 read shop[GM[4]] as seeds, 7 reads shop[4] as items, and
                        // 8 reads shop[5] as crops.
                        if (GM[4] < 7) {
                            if (shop[GM[4]][GM[2]][0] >= 0) {
                                g.drawImage(im.Seed[shop[GM[4]][GM[2]][0] / 18], w1 + 26 + GM[2] % 8 * 17, h1 + 38 + (GM[2] / 8 - GM[3]) * 17, 3);
                                g.drawImage(im.Crop[shop[GM[4]][GM[2]][0]], w1 + 13, h1 + 132, 4);
                                g.setColor(0);
                                g.drawString(cname[shop[GM[4]][GM[2]][0]], w1 + 34, h1 + 133, 4);
                                // Quality 0..33 is 初级, 34..66 is 中级, and anything higher is 高级.
                                if (shop[GM[4]][GM[2]][1] <= 33) {
                                    g.setColor(0x009900);
                                    g.drawString("(初级)", w1 + 160, h1 + 133, 8);
                                } else if (shop[GM[4]][GM[2]][1] <= 66) {
                                    g.setColor(0x000099);
                                    g.drawString("(中级)", w1 + 160, h1 + 133, 8);
                                } else {
                                    g.setColor(0x990000);
                                    g.drawString("(高级)", w1 + 160, h1 + 133, 8);
                                }
                                g.setColor(0x29020e);

                                if (cdat0[shop[GM[4]][GM[2]][0]][0] != 0xf) {
                                    for (int i = 0; i < 4; i++) {
                                        if ((cdat0[shop[GM[4]][GM[2]][0]][0] >> i & 1) == 1) {
                                            if (s.length() > 0) {
                                                s += ",";
                                            }
                                            s += SeaDat[i];
                                        }
                                    }
                                } else {
                                    s = "四季";
                                }
                                g.drawString(s, w1 + 20, h1 + 155, 4);
                                // The price adds the quality percentage to the base in
                                // cdat1[id][6], using integer division. A base of 100 at quality
                                // 50 gives 100 + 100*50/100 = 150.
                                int s1 = cdat1[shop[GM[4]][GM[2]][0]][6] + cdat1[shop[GM[4]][GM[2]][0]][6] * shop[GM[4]][GM[2]][1] / 100;
                                // pet skills 9..11 lower the price by 10/20/30%
                                if (p.skill >= 9 && p.skill <= 11) {
                                    // The multiply runs before the divide. Pet skill 10 on a price
                                    // of 150 takes off 150*20/100 = 30, leaving 120.
                                    s1 -= s1 * (10 * (p.skill - 8)) / 100;
                                }
                                g.drawString("" + s1, w1 + 160, h1 + 159, 8);
                            }
                        } else if (GM[4] == 7) {
                            if (shop[4][GM[2]][0] >= 0) {
                                // Item images are shared per group of five ids, so ids 60..64 all
                                // use image 0.
                                g.drawImage(im.Item[(shop[4][GM[2]][0] - 60) / 5], w1 + 26 + GM[2] % 8 * 17, h1 + 38 + (GM[2] / 8 - GM[3]) * 17, 3);
                                g.drawImage(im.Item[(shop[4][GM[2]][0] - 60) / 5], w1 + 13, h1 + 132, 4);
                                g.setColor(0);
                                g.drawString(fname[shop[4][GM[2]][0] - 60], w1 + 34, h1 + 133, 4);
                                // The item price is built from k = id - 60: tier k%5+1 times 450,
                                // plus 200 per group of five, all times 13. k = 7 gives (450*3 +
                                // 200*1)*13 = 20150.
                                int s1 = (450 * ((shop[4][GM[2]][0] - 60) % 5 + 1) + 200 * ((shop[4][GM[2]][0] - 60) / 5)) * 13;
                                g.drawString("" + s1, w1 + 160, h1 + 159, 8);
                            }
                        } else if (GM[4] == 8) {
                            if (shop[5][GM[2]][0] >= 0) {
                                g.drawImage(im.Crop[shop[5][GM[2]][0]], w1 + 26 + GM[2] % 8 * 17, h1 + 38 + (GM[2] / 8 - GM[3]) * 17, 3);
                                g.drawImage(im.Crop[shop[5][GM[2]][0]], w1 + 13, h1 + 132, 4);
                                g.setColor(0);
                                g.drawString(cname[shop[5][GM[2]][0]], w1 + 34, h1 + 133, 4);
                                // The sell price applies quality the same way and then multiplies
                                // by 13. A base of 20 at quality 50 gives (20 + 10)*13 = 390.
                                int s1 = (cdat1[shop[5][GM[2]][0]][7] + cdat1[shop[5][GM[2]][0]][7] * shop[5][GM[2]][1] / 100) * 13;
                                g.drawString("" + s1, w1 + 160, h1 + 159, 8);
                            }
                        }
                    } else if (GM[0] == 6)
                    {
                        g.setColor(0xffffff);
                        g.fillRect(w1 + 18 + GM[2] % 8 * 17, h1 + 30 + (GM[2] / 8 - GM[3]) * 17, 16, 16);
                        DrawInven(g, 1);
                    }
                    g.drawImage(im.GM[14], w1 + 26 + GM[2] % 8 * 17, h1 + 40 + (GM[2] / 8 - GM[3]) * 17, 4);
                }
            } else if (GM[0] == 7 || GM[0] == 11 || GM[0] == 12)
            {
                g.setColor(0xffffff);
                g.fillRect(w1 + 18 + GM[2] % 8 * 17, h1 + 30 + (GM[2] / 8 - GM[3]) * 17, 16, 16);
                DrawInven(g, 2);
                g.drawImage(im.GM[14], w1 + 26 + GM[2] % 8 * 17, h1 + 40 + (GM[2] / 8 - GM[3]) * 17, 4);
            } else if (GM[0] == 8)
            {
                g.setColor(0xffffff);
                g.fillRect(w1 + 7, h1 + 35 + GM[2] * 21, 162, 18);
                if (sshop[GM[4]][GM[2]][0] >= 0) {
                    g.drawImage(im.SKILL[sshop[GM[4]][GM[2]][0]], w1 + 8, h1 + 36 + GM[2] * 21, 4);
                    g.setColor(0x280e04);
                    g.drawString(m.Skillexplan[sshop[GM[4]][GM[2]][0]], w1 + 15, h1 + 149, 4);
                    // A level count of zero or less in sshop means there is no further level to
                    // buy.
                    if (sshop[GM[4]][GM[2]][1] <= 0) {
                        g.drawString(m.Skillname[sshop[GM[4]][GM[2]][0]] + " 已精通", w1 + 28, h1 + 38 + GM[2] * 21, 4);
                    } else {
                        // skillprice holds four entries per skill, indexed by id*4 plus the
                        // current level, so skill 2 at Lv1 reads entry 9. The text turns red when
                        // that price exceeds the gold in dat3[0].
                        if (m.skillprice[sshop[GM[4]][GM[2]][0] * 4 + c.skill[sshop[GM[4]][GM[2]][0]]] > dat3[0]) {
                            g.setColor(0xff0000);
                        }
                        g.drawString(m.Skillname[sshop[GM[4]][GM[2]][0]] + "Lv" + (c.skill[sshop[GM[4]][GM[2]][0]] + 1), w1 + 28, h1 + 38 + GM[2] * 21, 4);
                        g.drawString("" + fmtPrice(m.skillprice[sshop[GM[4]][GM[2]][0] * 4 + c.skill[sshop[GM[4]][GM[2]][0]]]), w1 + 170, h1 + 38 + GM[2] * 21, 8);
                    }
                } else {
                    g.setColor(0);
                    g.fillRect(w1 + 8, h1 + 36 + GM[2] * 21, 16, 16);
                }
            } else if (GM[0] == 9)
            {
                g.setColor(0xffffff);
                g.fillRect(w1 + 23, h1 + 33 + (GM[2] - GM[3]) * 24, 20, 20);
                // Five pet rows are visible, starting at scroll row GM[3], and the cursor is
                // placed relative to that row.
                for (int i = 0; i < 5; i++) {
                    g.drawImage(im.PS[GM[3] + i], w1 + 33, h1 + 52 + i * 24, 33);
                }
                g.drawImage(im.GM[5], w1 + 38, h1 + 45 + (GM[2] - GM[3]) * 24, 4);
                // The price turns red when the gold in dat3[0] is below it.
                if (dat3[0] < p.PDat[GM[2]][1]) {
                    g.setColor(0xff0000);
                }
                g.drawString(new StringBuffer().append(fmtPrice(p.PDat[GM[2]][1])).toString(), w1 + 114, h1 + 156, 8);
                g.setColor(0xffffff);
                g.drawString(p.petprice[GM[2]] + "金", w1 + 19, h1 + 156, 4);
                g.setColor(0);
                g.drawString(p.name[GM[2]], w1 + 103, h1 + 36, 1);
                p.DrawSkillE(g, w1 + 62, h1 + 60, p.PDat[GM[2]][2], 80);
            } else if (GM[0] == 10) //彩票
            {
                if (GM[2] < 5) {
                    // GM[1] % 4 / 2 switches between two images every two steps of the GM[1]
                    // counter.
                    g.drawImage(im.GM[3 + GM[1] % 4 / 2], w2 + 9 + GM[2] * 19, h2 + 42 + ani / 2, 0 | 4);
                } else if (GM[2] < 8) {
                    g.drawImage(im.GM[5 + GM[1] % 4 / 2], w2 + 44 + (GM[2] - 5) * 20, h2 + 64 + ani / 2, 0 | 4);
                }
                // While slots are still revealing, ani cycles 0..3, which gives the cursor a 0/1
                // px bob through ani/2. After that it counts up to 20 as a pause before the
                // payout.
                if (GM[2] < 8) {
                    ani = (ani + 1) % 4;
                } else if (ani < 20) {
                    ani++;
                }
                if (GM[1] > 0) {
                    GM[1]++;
                    // After 12 counts the slot's result is painted into gmg, so it stays visible;
                    // gmg coordinates carry no w2/h2 offset. The counter then resets to 0 and the
                    // cursor moves to the next slot.
                    if (GM[1] >= 12) {
                        if (GM[2] < 5) {
                            gmg.drawImage(im.WTile[1], 4 + GM[2] * 19, 42 + 5, 0 | 4);
                            // Crop slots 0..4 read lotto[2..6], and seed slots 5..7 read
                            // lotto[7..9].
                            gmg.drawImage(im.Crop[lotto[2 + GM[2]][0]], 4 + GM[2] * 19, 42 + 5, 0 | 4);
                        } else {
                            gmg.drawImage(im.WTile[0], 38 + 1 + (GM[2] - 5) * 20, 64 + 2, 0 | 4);
                            gmg.drawImage(im.Seed[lotto[GM[2] - 5 + 7][0]], 38 + 1 + (GM[2] - 5) * 20, 64 + 2, 0 | 4);
                        }
                        GM[1] = 0;
                        GM[2]++;
                    }
                }
                // Once all eight slots are shown, ani stops at 20 and is then set to 21, so the
                // payout and save below run only once.
                if (ani == 20) {
                    ani = 21;
                    // Three matching seed slots win a seed; otherwise lotto[0] decides the prize.
                    if (lotto[7][0] == lotto[8][0] && lotto[8][0] == lotto[9][0]) {
                        int i = c.EmptySeed();
                        if (i == -1) {
                            ExplanSet("种子已满所以没有奖励.", 1);
                        } else {
                            // Group 3 ids start at 54 = 3*18, and other groups start at group*18.
                            // The won seed's quality starts at 50.
                            if (lotto[7][0] == 3) {
                                seed[i][0] = (byte) (54 + Rand(3));
                            } else {
                                seed[i][0] = (byte) (lotto[7][0] * 18 + Rand(17));
                            }
                            seed[i][1] = (byte) (50 + Rand(49));
                            ExplanSet(cname[seed[i][0]] + " 获得种子", 0);
                        }
                    } else {
                        // A lotto[0][0] of 0 awards lotto[0][2] gold. Any other value awards a pet
                        // of type lotto[0][2], which is refused once there are 15 pets.
                        if (lotto[0][0] == 0) {
                            ExplanSet(lotto[0][2] + "获得了金", 0);
                            dat3[0] += lotto[0][2];
                        } else {
                            if (p.nowmaxpet >= 15) {
                                ExplanSet("宠物已满所以没有奖励", 1);
                            } else {
                                p.InsertPet(lotto[0][2]);
                                p.nowmaxpet++;
                                ExplanSet(p.name[lotto[0][2]] + " 获得", 0);
                            }
                        }
                    }
                    // 10 is past the eight slots, so no slot cursor is drawn after the payout.
                    GM[2] = 10;
                    SaveGame(false);
                }
            }
        }
    }

}
