import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;

public class GameCanvas extends Card implements Runnable {
    ImageData im;
    CharacterDat c;
    MapDat m;
    Pet p;
    NPC n;
    int w;
    int h;
    int width;
    int height;
    int bh;
    int bsize;
    int mapx;
    int mapy;
    int scx;
    int scy;
    int KeyCode = -999;
    int Where;                   // current map id
    byte[] objdat;
    boolean DRepaint;
    byte[][][] block;
    byte[][][] cpoint;
    int maxbat;
    int maxcrop;
    short[][] crop;
    int pintime = 0;
    int time = 6;
    byte[][] seed;
    Font f = Font.getDefaultFont();
    Font f1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int big;
    int ubig;
    boolean bigstate;
    int[] US;
    byte[] dat1 = new byte[8];   // [0]=year [1]=season [2]=day [3]=current weather [5]=previous weather [6..7]=forecast
    int[] dat3 = new int[6];
    byte[][] DObj = new byte[30][3];   // x, y, layer of objects collected by CheckObj, drawn and cleared by DrawObj
    int maxob;
    int alstay = -1;
    String[] cname;
    byte[] opt = new byte[47];
    byte[] utx = {-20, 6, 2, -20};
    byte[] monthweather = new byte[362];         // weather table, 12 entries per day
    byte[] fade = new byte[4];
    int SadTalk = -1;

    public void DrawUpState(Graphics graphics) {
        if (US[0] >= 0) {
            if (US[0] <= 1) {
                // Frames 0 and 1 use offsets utx[0] and utx[1], frames 2 to 50 hold at utx[2], and
                // frame 51 uses utx[3].
                graphics.drawImage(im.UT, w + utx[US[0]], h + 2, 4);
            } else if (US[0] <= 50) {
                graphics.drawImage(im.UT, w + utx[2], h + 2, 4);
            } else if (US[0] == 51) {
                graphics.drawImage(im.UT, w + utx[3], h + 2, 4);
            } else {
                // Set to -2 so the increment below leaves -1, which stops the banner until
                // TickPlay resets it to 0.
                US[0] = -2;
            }
            US[0]++;
        }
        if (US[1] >= 0) {
            // Slide-in state: US[2] grows by 7 pixels per frame until it reaches the full width of
            // MN[6]. The hold state then counts 40 frames, and the slide-out state shrinks it by
            // 7. When it drops below zero, the images are released.
            switch (US[1]) {
                case 0:
                    graphics.drawImage(im.MN[0], w + width - 16 - US[2], h + 2, 4);
                    graphics.drawImage(im.MN[1], w + width - 10, h + 2, 4);
                    if (US[2] > 0) {
                        graphics.setClip(w + width - 10 - US[2], h + 2, US[2], 21);
                        graphics.drawImage(im.MN[6], w + width - 10 - US[2], h + 2, 4);
                        // Restore the full-screen clip used everywhere else in this class.
                        graphics.setClip(0, 0, width, height + 48);
                    }
                    if (US[2] < im.MN[6].getWidth()) {
                        US[2] += 7;
                        break;
                    } else {
                        US[1] = 1;
                        US[2] = 0;
                        break;
                    }
                case 1:
                    graphics.drawImage(im.MN[0], w + width - 16 - im.MN[6].getWidth(), h + 2, 4);
                    graphics.drawImage(im.MN[6], w + width - 10 - im.MN[6].getWidth(), h + 2, 4);
                    graphics.drawImage(im.MN[1], w + width - 10, h + 2, 4);
                    US[2]++;
                    if (US[2] >= 40) {
                        US[1] = 2;
                        // Reset to the full width so the slide-out starts from the fully shown
                        // position.
                        US[2] = im.MN[6].getWidth();
                        return;
                    }
                    return;
                case 2:
                    graphics.drawImage(im.MN[0], w + width - 16 - US[2], h + 2, 4);
                    graphics.drawImage(im.MN[1], w + width - 10, h + 2, 4);
                    if (US[2] > 0) {
                        graphics.setClip(w + width - 10 - US[2], h + 2, US[2], 21);
                        graphics.drawImage(im.MN[6], w + width - 10 - US[2], h + 2, 4);
                        graphics.setClip(0, 0, width, height + 48);
                    }
                    US[2] -= 7;
                    if (US[2] < 0) {
                        US[1] = -1;
                        im.MN = null;
                        return;
                    }
                    return;
            }
        }
    }

    /** Collects the objects around the tile (x, y) that DrawObj redraws semi-transparent. */
    public void CheckObj(int x, int y, int dx, int dy, int action) {
        if (x < 0 || x >= mapx || y < 0 || y >= mapy) {
            return;
        }
        CheckObj(x, y - 1);
        CheckObj(x, y);
        if (action == 0) {
            CheckObj(x + 1, y - 1);
            CheckObj(x - 1, y - 1);
            if (dx > 0) {
                CheckObj(x + 1, y);
            } else if (dx < 0) {
                CheckObj(x - 1, y);
            } else if (dy > 0) {
                CheckObj(x, y + 1);
            } else if (dy < 0) {
                // Moving up: y-1 is already checked above, so the tile ahead is y-2.
                CheckObj(x, y - 2);
            }
            if (c.State == 5) {
                CheckObj(x - 1, y);
                CheckObj(x - 2, y);
            }
        } else if (p.current > 1) {
            if (p.current == 3) {
                CheckObj(x - 1, y);
                CheckObj(x - 1, y - 1);
            } else if (p.current == 2) {
                CheckObj(x + 1, y);
                CheckObj(x + 1, y - 1);
            }
        }
    }

    void CheckObj(int x, int y) {
        if (x < 0 || y < 0 || x >= mapx || y >= mapy) {
            return;
        }
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < maxob; i++) {
                // A tile already recorded on layer k ends the whole call, not only this layer.
                if (DObj[i][0] == x && DObj[i][1] == y && DObj[i][2] == k) {
                    return;
                }
            }
            // Bit 1 of objdat marks objects that are redrawn semi-transparent over the character.
            // Setting k to 2 stops the loop, so layer 0 wins and a tile gets at most one entry.
            if (block[x][y][k] >= 0 && (objdat[block[x][y][k]] >> 1 & 1) == 1) {
                DObj[maxob][0] = (byte) x;
                DObj[maxob][1] = (byte) y;
                DObj[maxob][2] = (byte) k;
                maxob++;
                k = 2;
            }
        }
    }

    public void DrawObj(Graphics graphics) {
        graphics.setAlpha(150);
        for (int i = 0; i < maxob; i++) {
            for (int k = 0; k < 2; k++) {
                // The block entry is checked again because the tile may have changed since it was
                // collected.
                if (DObj[i][2] == k && block[DObj[i][0]][DObj[i][1]][k] >= 0) {
                    graphics.drawImage(im.Obj[block[DObj[i][0]][DObj[i][1]][k]], w + DObj[i][0] * bsize - scx, h + DObj[i][1] * bsize - scy, 4);
                }
            }
        }
        // The list is rebuilt each frame by CheckObj, so it is emptied after drawing.
        maxob = 0;
        graphics.setAlpha(255);
    }

    public void TickPlay(Graphics graphics) {
        if (maxcrop > 0) {
            CropUp();
        }
        if (maxbat > 0) {
            BatUp();
        }
        if (opt[0] == 0) {
            // The clock advances 15 minutes per tick, so an hour takes four ticks and pintime is
            // only ever 0, 15, 30 or 45.
            pintime += 15;
            if (pintime >= 60) {
                time = (time + 1) % 24;
                if (opt[14] > 0) {
                    opt[14]--;
                }
                if (time == 0) {
                    // NextDay runs before DrawDay so the new date is shown on the same tick.
                    NextDay();
                }
                DrawDay(graphics);
                if (time % 6 == 0) {
                    im.LoadUpTime(time / 6);
                    US[0] = 0;
                }
                alstay = time;
                if (time % 2 == 0) {
                    // Shift the strip one step: current becomes previous, then the two forecast
                    // slots move up. The order matters, since each slot is read before it is
                    // overwritten.
                    dat1[5] = dat1[3];
                    dat1[3] = dat1[6];
                    dat1[6] = dat1[7];
                    // Each day owns 12 table slots, one per two hours, and the +2 reads two slots
                    // ahead to fill the last forecast slot. Day 1 at hour 2 reads index 3; day 30
                    // at hour 22 reads 29*12+11+2 = 361, the last entry of the 362-byte table.
                    dat1[7] = monthweather[(dat1[2] - 1) * 12 + (time / 2) + 2];
                    if (p.skill == 20 && dat1[7] != 0 && Rand(100) < 10) {
                        dat1[7] = 0;
                    }
                    if (p.skill == 21 && dat1[7] != 3 && Rand(100) < 10) {
                        dat1[7] = 3;
                    }
                    WeatherCheck(dat1[3]);
                }
                pintime = 0;
                if (opt[30] == 0) {
                    // opt[11] rises once per hour, capped at 49 and frozen while c.State is 9.
                    // From 24 on, the HPFP call below takes more away, and more again from 48.
                    if (c.State != 9 && opt[11] < 49) {
                        opt[11]++;
                    }
                    if (opt[11] == 15 && c.State != 9) {
                        SadTalk = 133;
                    }
                    if (opt[11] == 24) {
                        SadTalk = 356;
                    }
                    if (opt[11] >= 48) {
                        c.HPFP(-200, -220, 1);
                    } else if (opt[11] >= 24) {
                        c.HPFP(-70, -80, 1);
                    }
                } else {
                    c.HPFP(-100, -150, 1);
                }
                if (time == 6) {
                    // On days 1, 6, 11, 16, 21 and 26.
                    if (dat1[2] % 5 == 1) {
                        n.NPCMove(37, 50, 12, 16);
                        if (Where == 50) {
                            // The tile in the map held in memory is patched directly when the
                            // player is on map 50.
                            block[13][16][0] = 100;
                        }
                    }
                    if (opt[30] == 1) {
                        opt[0] = 1;
                        n.LoadAnimation(108);
                    }
                }
                n.TimeCheck(time);
                if (opt[15] == 3 && time == 18) {
                    if (c.State == 4) {
                        FishingEnd();
                    }
                    TalkSet(4, 56, "");
                }
                if (time == 18) {
                    n.BackNPC(62);
                    n.BackNPC(63);
                }
            }
            DrawWeather(graphics);
        }
        TickCheck();
        if (c.State == 5 && c.chframe[0] == 1) {
            c.HPFP(150, -500, 1);
            DRepaint = true;
            // While c.State is 5, every tick calls HPFP with 150 and -500 until c.hp[0] reaches
            // 600. TickCheck runs again so the new frame takes effect on this tick.
            if (c.hp[0] >= 600) {
                c.chframe[0] = 2;
                TickCheck();
            }
        }
        // Runs in the last quarter of the hour for NPCs whose dat[13] equals the coming hour.
        if (pintime == 45 && n.maxnpc > 0) {
            for (int i = 0; i < n.maxnpc; i++) {
                if (n.npc[i][0] >= 0 && n.dat[n.npc[i][0]][13] == (time + 1) % 24 && n.dat[n.npc[i][0]][10] != Where && n.dat[n.npc[i][0]][19] == 0) {
                    n.Imo(n.npc[i][0], 2, 2);
                }
            }
        }
        // dat[i][23] counts down one per tick whether or not the clock runs; at zero it clears
        // dat[i][22] to -1.
        for (int i = 0; i < n.MaxNPC; i++) {
            if (n.dat[i][22] >= 0 && n.dat[i][23] >= 0) {
                n.dat[i][23]--;
                if (n.dat[i][23] <= 0) {
                    n.dat[i][22] = -1;
                }
            }
        }
        DrawTime(graphics);
        c.nowact = c.CheckDownAction();
    }

    public void NextDay() {
        dat1[2]++;
        if (opt[6] == 1) {
            opt[6] = 0;
            n.DeleteQuest(6, 17);
            n.InsertQuest(6, 18);
        }
        // Each season has 30 days; a fourth season wraps to 0 and increments the year.
        if (dat1[2] >= 31) {
            dat1[1]++;
            if (dat1[1] >= 4) {
                dat1[1] = 0;
                dat1[0]++;
            }
            NewMonth();
            opt[21] = 1;
        }
        if (dat1[0] <= -1) {
            opt[21] = 1;
        }
        if (c.quest[1] < -2) {
            c.quest[1]++;
        }
        opt[26] = 0;
        // The chained assignment zeroes every flag and NPC field below.
        byte b = (opt[29] = 0);
        opt[28] = b;
        opt[15] = b;
        n.dat[2][9] = b;
        n.dat[8][9] = b;
        n.dat[11][9] = b;
        n.dat[23][9] = b;
        n.dat[33][9] = b;
        n.dat[44][9] = b;
        n.dat[47][9] = b;
        n.dat[55][9] = b;
        m.MakeShopDat();
        p.GaUp();
        c.PlaySubQuest();
    }

    /** Draws the clock and the day/night bar. */
    public void DrawTime(Graphics graphics) {
        int offset = 0;
        int baseY = h - 16;
        if (bigstate) {
            offset = 10;
        }
        graphics.setColor(0);
        graphics.fillRect(ubig + offset + 59, baseY + 4, 33, 8);
        graphics.setColor(16777215);
        // A 12-hour clock: State[10] or State[11] marks the half of the day. Hour 12 and hour 0
        // both show 0, and the tens digit appears only for 10 and 11.
        if (time < 12) {
            graphics.drawImage(im.State[10], ubig + offset + 59, baseY + 6, 4);
        } else {
            graphics.drawImage(im.State[11], ubig + offset + 59, baseY + 6, 4);
        }
        graphics.fillRect(ubig + offset + 67, baseY + 11, 1, 1);
        graphics.fillRect(ubig + offset + 80, baseY + 6, 1, 1);
        graphics.fillRect(ubig + offset + 80, baseY + 10, 1, 1);
        if (time % 12 >= 10) {
            graphics.drawImage(im.State[(time % 12) / 10], ubig + offset + 69, baseY + 4, 4);
        }
        graphics.drawImage(im.State[(time % 12) % 10], ubig + offset + 74, baseY + 4, 4);
        graphics.drawImage(im.State[pintime / 10], ubig + offset + 83, baseY + 4, 4);
        graphics.drawImage(im.State[pintime % 10], ubig + offset + 88, baseY + 4, 4);
        if (bigstate) {
            offset = 3;
        }
        // The bar is 48 pixels wide: 4 per hour plus 1 per quarter. Day runs from hour 6 to 18; at
        // night, hours 0 to 5 continue after 18 to 23, so hour 3 sits at (3+6)*4 = 36.
        graphics.clipRect(ubig + offset + 5, baseY + 3, 48, 9);
        if (time >= 6 && time < 18) {
            graphics.drawImage(im.State[12], ubig + offset + 5, baseY + 3, 4);
            graphics.drawImage(im.State[14], (ubig + offset + 5) + (pintime / 15) + ((time - 6) * 4), baseY + 3, 1);
        } else {
            graphics.drawImage(im.State[13], ubig + offset + 5, baseY + 3, 4);
            if (time >= 18) {
                graphics.drawImage(im.State[15], (ubig + offset + 5) + (pintime / 15) + ((time - 18) * 4), baseY + 3, 1);
            } else {
                graphics.drawImage(im.State[15], (ubig + offset + 5) + (pintime / 15) + ((time + 6) * 4), baseY + 3, 1);
            }
        }
        graphics.setClip(0, 0, width, height + 48);
    }

    public void DrawDownAction(Graphics graphics) {
        int offset2 = 0;
        if (opt[2] == 1 && c.downwork) {
            return;
        }
        if (bigstate) {
            offset2 = -3;
        }
        graphics.setClip(big + 6 + offset2, h + bh + 6, 113, 20);
        if (c.nowact >= 0 && fade[3] <= 0 && fade[0] < 0 && c.State != 3 && Where == c.Where && opt[26] != 4) {
            graphics.setColor(5709312);
            graphics.fillRect(big + 25 + offset2, h + bh + 6, 94, 20);
            graphics.setColor(222, 182, 82);
            graphics.fillRect(big + 6 + offset2, h + bh + 8, 16, 16);
            graphics.drawImage(im.NowAct[c.nowact], big + 6 + offset2, h + bh + 8, 4);
            graphics.setColor(16777215);
            if (c.nowact == 4) {
                graphics.drawString(c.DownMent, big + 26 + offset2, h + bh + 7, 4);
                // The outline grows 15 pixels per level of c.skill[3], and the fill is 3 pixels
                // per unit of dat1[4], so 5 units fill one level.
                graphics.drawRect(big + 26 + offset2, h + bh + 22, ((c.skill[3] + 1) * 15) + 1, 2);
                graphics.setColor(65535);
                graphics.fillRect(big + 27 + offset2, h + bh + 23, dat1[4] * 3, 1);
            } else if (c.nowact == 9 && !c.DownMent.equals("\u786e\u8ba4\u91d1\u989d")) {
                if (c.Where < 3 && cpoint[c.Where][c.x][c.y] >= 0) {
                    graphics.drawString(cname[crop[cpoint[c.Where][c.x][c.y]][1]], big + 26 + offset2, h + bh + 7, 4);
                    if (c.skill[7] > 1) {
                        graphics.setColor(16769024);
                        // Dividing by 111 scales the crop value to pixels: 5550 gives a 50-pixel
                        // bar.
                        graphics.fillRect(big + 27 + offset2, h + bh + 22, crop[cpoint[c.Where][c.x][c.y]][3] / 111, 2);
                        if (c.skill[7] > 2) {
                            graphics.setColor(6605042);
                            graphics.fillRect(big + 27 + offset2, h + bh + 24, crop[cpoint[c.Where][c.x][c.y]][5] / 111, 2);
                        }
                    }
                }
            } else {
                graphics.drawString(c.DownMent, big + 26 + offset2, h + bh + 9, 4);
            }
            if (c.nowact == 3 && seed[0][0] >= 0) {
                // Seed ids fall in bands of 18, each with its own frame colour.
                if (seed[0][0] >= 54) {
                    graphics.setColor(7319551);
                } else if (seed[0][0] >= 36) {
                    graphics.setColor(16733525);
                } else if (seed[0][0] >= 18) {
                    graphics.setColor(7394632);
                } else {
                    graphics.setColor(15458944);
                }
                graphics.drawRect(big + 78 + offset2, h + bh + 7, 17, 17);
                graphics.drawImage(im.Crop[seed[0][0]], big + 86 + offset2, h + bh + 9, 1);
            }
        } else if ((c.State == 3 && c.work[0] == 5) || opt[26] == 4) {
            graphics.setColor(5709312);
            graphics.fillRect(big + 25 + offset2, h + bh + 6, 94, 20);
            graphics.setColor(16777215);
            graphics.drawRect(big + 26 + offset2, h + bh + 8, ((c.skill[3] + 1) * 15) + 1, 15);
            graphics.setColor(65535);
            graphics.fillRect(big + 27 + offset2, h + bh + 9, dat1[4] * 3, 14);
        } else {
            graphics.setColor(5709312);
            graphics.fillRect(big + 25 + offset2, h + bh + 6, 94, 20);
            String goldText = dat3[0] + "";
            if (dat3[0] >= 1000000000) {
                // Commas are inserted from the largest group down, each counted from the end of
                // the string. Commas already inserted sit to the left of the next cut, so the
                // count stays right: 1234567890 becomes 1,234567890, then 1,234,567890, then
                // 1,234,567,890. Negative amounts get no commas.
                goldText = goldText.substring(0, goldText.length() - 9) + "," + goldText.substring(goldText.length() - 9, goldText.length());
            }
            if (dat3[0] >= 1000000) {
                goldText = goldText.substring(0, goldText.length() - 6) + "," + goldText.substring(goldText.length() - 6, goldText.length());
            }
            if (dat3[0] >= 1000) {
                goldText = goldText.substring(0, goldText.length() - 3) + "," + goldText.substring(goldText.length() - 3, goldText.length());
            }
            graphics.setColor(222, 182, 82);
            graphics.fillRect(big + 6 + offset2, h + bh + 8, 16, 16);
            graphics.drawImage(im.NowAct[10], big + 7 + offset2, h + bh + 10, 4);
            graphics.setColor(16777215);
            graphics.setFont(f1);
            graphics.drawString(goldText, big + 115 + offset2, h + bh + 10, 8);
            graphics.setFont(f);
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    public void DrawPopup(Graphics graphics) {
        // -999 means no key is pending.
        if (KeyCode != -999) {
            m.PopKey(KeyCode);
        }
        if (m.PopBuff == null) {
            return;
        }
        int x = (getWidth() - m.PopBuff.getWidth()) / 2;
        int y = (getHeight() - m.PopBuff.getHeight()) / 2;
        graphics.drawImage(m.PopBuff, x, y, 4);
        graphics.setColor(6098964);
        // Each popup row is 18 pixels high.
        graphics.fillRect(x + 3, y + 3 + (m.popcur * 18), m.PopBuff.getWidth() - 6, 18);
        graphics.setColor(16777215);
        graphics.drawString(m.popment[m.popcur], x + (m.PopBuff.getWidth() / 2), (y + 5) + (m.popcur * 18), 1);
    }

    /** Scrolling forecast strip in the HUD. */
    public void DrawWeather(Graphics graphics) {
        int offset = 0;
        int baseY = h - 16;
        if (bigstate) {
            offset = 10;
        }
        // Icons are 16 pixels apart and slide 8 pixels per hour plus 2 per quarter. The odd hour
        // at pintime 30 gives 8 + 4 = 12, so one step scrolls by the time the strip shifts every
        // two hours.
        int shift = (time % 2 * 8) + (pintime / 15 * 2);
        graphics.setClip(ubig + offset + 96, baseY + 1, 31, 14);
        graphics.drawImage(im.Wea[dat1[3]], (ubig + offset + 100) - shift, baseY + 2, 4);
        graphics.drawImage(im.Wea[dat1[5]], (ubig + offset + 100) - shift - 16, baseY + 2, 4);
        graphics.drawImage(im.Wea[dat1[6]], (ubig + offset + 100) - shift + 16, baseY + 2, 4);
        graphics.drawImage(im.Wea[dat1[7]], (ubig + offset + 100) - shift + 32, baseY + 2, 4);
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.drawImage(im.Wea[6], ubig + offset + 96, baseY + 1, 4);
        if (c.skill[10] == 0) {
            graphics.drawImage(im.Wea[5], ubig + offset + 114, baseY + 2, 4);
        }
    }

    public void DrawDay(Graphics graphics) {
        int offset = 0;
        int baseY = h - 16;
        if (bigstate) {
            offset = 10;
        }
        graphics.setColor(14333551);
        graphics.fillRect(ubig + offset + 128, baseY + 1, 35, 14);
        // Season images start at State[16], one per season.
        graphics.drawImage(im.State[16 + dat1[1]], ubig + offset + 137, baseY + 2, 1);
        graphics.setColor(3805184);
        graphics.drawString((dat1[2] + ""), ubig + offset + 160, baseY + 2, 8);
    }

}
