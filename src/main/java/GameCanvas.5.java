import org.welrerio.msp.io.File;
import org.welrerio.msp.io.FileSystem;
import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Graphics;

// Scoring and saving, the ending screens, talk drawing, tile and crop rendering,
// and the per-frame play loop.
public class GameCanvas extends Card implements Runnable {
	ImageData im;
	CharacterDat c;
	MapDat m;
	Pet p;
	NPC n;
	Effect e;
	SoundPlayer sn;
	int State;
	int w;
	int h;
	int width;
	int height;
	int bw;
	int bh;
	int bsize;
	int mapx;
	int mapy;
	int scx;
	int scy;
	int KeyCode = -999;
	int Where;
	byte[][] tiledat;
	byte[] objdat;
	boolean URepaint;
	boolean DRepaint;
	boolean CASH;
	boolean Ending;
	int Tou = -1;
	byte[][][] block;
	byte[][] tile;
	byte[][][] cpoint;
	short[][] crop;
	byte[] tick;
	int pintime = 0;
	int time = 6;
	byte[] dat1 = new byte[8];
	int[] dat3 = new int[6];
	int alstay = -1;
	byte[][] cdat0;
	byte[] opt = new byte[47];
	int[][] lig = new int[10][2];
	byte maxlig = 0;
	byte[] fade = new byte[4];
	int ani;
	int SadTalk = -1;
	int PInfo = 0;
	String[] Ment = { "PM / Program", "Park Jin-ho", "Main Design", "Choi Yu-na", "Sub / Interface Design",
			"Han Seo-jin", "Scenario", "Studio Brightleaf", "Nabi", "Studio Brightleaf, Sa Jang-nim", "Q/A",
			"Northwind Q/A Team", "", "", "Special Thanks", "You" };

	public void DrawEnding0(Graphics g3) { // THE END
		g3.setColor(0);
		g3.fillRect(0, 0, getWidth(), getHeight());
		g3.setColor(16777215);
		g3.drawString("THE END", getWidth() / 2, getHeight() / 2 - 8, 1);

		ani++;
		// THE END stays for 50 frames before the credits start.
		if (ani >= 50) {
			ani = 0;
			State = 14;
			sn.SoundPlay(2, true);
		}
	}

	public void DrawEnding1(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int i = 0; i < Ment.length / 2; i++) {
			g.setColor(65535);
			// Each pair sits 50 px below the previous one, with its second line 20 px under its
			// title.
			g.drawString(Ment[i * 2], getWidth() - 5, getHeight() + i * 50 - ani, 8);
			g.setColor(16777215);
			g.drawString(Ment[i * 2 + 1], getWidth() - 5, getHeight() + i * 50 + 20 - ani, 8);
		}
		ani++;
		// The credits end once the last of the Ment.length / 2 pairs has scrolled off; with 8
		// pairs that is getHeight() + 400 frames.
		if (ani >= getHeight() + (Ment.length / 2) * 50) {
			CheckPoint(true);
		}
	}

	public void CheckPoint(boolean ending) {
		c.point = new int[2];
		c.point[0] = LoadPoint();
		// Score weights, e.g. dat3 {100, 10, 2, 1, 3}, favor 20, quest 5:
		// 100+150+100+5000+20000+500+300 = 26150.
		c.point[1] = dat3[0] + dat3[1] * 15 + n.SumFavor() * 5 + c.quest[0] * 1000 + dat3[2] * 10000 + dat3[3] * 500 + dat3[4] * 100;
		// Reaching 50 on quest[0] adds a flat 50000 bonus on top of its per-unit weight.
		if (c.quest[0] >= 50) {
			c.point[1] += 50000;
		}
		if (c.point[1] >= 9999999) {
			c.point[1] = 9999999;
		}
		// Only a result above the stored best overwrites the file; point[0] keeps the old best for
		// the score screen.
		if (c.point[0] < c.point[1]) {
			SavePoint();
		}
		if (ending) {
			State = 15;
		}
		KeyCode = -999;
		ani = 0;
	}

	public void SavePoint() {
		// Eight 4-byte ints at offsets 0..28: the seven score inputs, then their total, which
		// LoadPoint uses as a check value.
		byte[] pointdat = new byte[32];
		Int_Byte(pointdat, dat3[0], 0);
		Int_Byte(pointdat, dat3[1], 4);
		Int_Byte(pointdat, n.SumFavor(), 8);
		Int_Byte(pointdat, c.quest[0], 12);
		Int_Byte(pointdat, dat3[2], 16);
		Int_Byte(pointdat, dat3[3], 20);
		Int_Byte(pointdat, dat3[4], 24);
		Int_Byte(pointdat, c.point[1], 28);

		try {
			// The old file is removed first so the new 32 bytes replace it whole.
			if (exist("Point.dat")) {
				FileSystem.remove("Point.dat");
			}
			File file = new File("Point.dat", 2);
			file.write(pointdat);
			file.close();
			file = null;
		} catch (Exception e) {
			e = null;
		}
		pointdat = null;
	}

	public int LoadPoint() {
		int[] dat4 = new int[8];
		int point = 0;
		try {
			if (exist("Point.dat")) {
				File file = new File("Point.dat", 1);
				byte[] pointdat = new byte[file.sizeOf()];
				file.read(pointdat);
				file.close();
				file = null;
				for (int i = 0; i < 8; i++) {
					dat4[i] = getInt(pointdat, i * 4);
				}
				// Same weights and bonus as CheckPoint, rebuilt from the stored inputs.
				point = dat4[0] + dat4[1] * 15 + dat4[2] * 5 + dat4[3] * 1000 + dat4[4] * 10000 + dat4[5] * 500 + dat4[6] * 100;
				if (dat4[3] >= 50) {
					point += 50000;
				}
				// A total that disagrees with its inputs is dropped, so the best score counts as
				// 0.
				if (point != dat4[7]) {
					point = 0;
					ExplanSet("保存的分数文件存在问题.", 1);
				} else {
					point = dat4[7];
				}
			}
		} catch (Exception e) {
			point = 0;
		}
		return point;
	}

	public void DrawEnding2(Graphics g) { // Point
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(65280);
		g.drawString("最高分数", getWidth() / 2, getHeight() / 2 - 60, 1);
		g.setColor(16777215);
		g.drawString(c.point[0] + "分", getWidth() / 2, getHeight() / 2 - 40, 1);
		g.setColor(65280);
		g.drawString("目前分数", getWidth() / 2, getHeight() / 2 + 10, 1);
		g.setColor(16777215);
		g.drawString(c.point[1] + "分", getWidth() / 2, getHeight() / 2 + 30, 1);
		if (c.point[0] < c.point[1]) {
			g.setColor(65535);
			g.drawString("新记录!", getWidth() / 2, getHeight() / 2 + 50, 1);
		}
		if (ani <= 4) {
			g.setColor(16776960);
			g.drawString("请按任意键开始.", getWidth() / 2, getHeight(), 33);
		}
		// ani cycles 0..9, so the prompt shows for 5 frames out of every 10.
		ani = (ani + 1) % 10;

		if (KeyCode != -999) {
			if (opt[46] == 3) {
				dat1[1] = 2;
				dat1[2] = 20;
				time = 18;
				pintime = 0;
				opt[0] = opt[1] = 1;
				Ending = true;
				c.CheckWorkImage(4);
				URepaint = DRepaint = true;
				n.NPCMove(64, 1, 3, 3);
				n.dat[n.hero[opt[42]]][5] = endtalk[opt[42]];
				n.NPCMove(n.hero[opt[42]], 1, 4, 3);
				for (int i = 0; i < 4; i++) {
					p.gachuk[1][i][0] = 1;
					p.gachuk[1][i][1] = -1;
				}
				c.x = 15;
				c.y = 15;
				c.current = 3;
				SetCenter(c.x, c.y);
				m.LoadMap(1);
				c.Where = Where;
				State = 5;
				fade[3] = 0;
				TalkSet(0, 727, "???");
			} else {
				BackToMenu();
			}
			KeyCode = -999;
		}
	}

	byte[] endtalk = { 79, 99, 61, 77, 71, 65, 59, 61 };

	public void DrawTalk(Graphics g) {
		g.drawImage(n.TBuff, 0, h + bh - 16, 4);
		g.drawImage(im.Reside[3], 0, h + bh - 13 - 16, 4);
		g.drawImage(n.NameBuf, 4, h + bh - 13 - 16, 4);
		g.drawImage(im.Reside[5], 4 + n.NameBuf.getWidth(), h + bh - 13 - 16, 4);
		if (opt[46] <= 1) {
			if (n.Heroine(n.talk[7])) {
				int x = getWidth() - 80;
				g.setColor(0);
				g.drawLine(x - 1, h + bh - 18, x + 44, h + bh - 18);
				g.drawLine(x - 2, h + bh - 17, x - 1, h + bh - 13);
				g.fillRect(x + 1, h + bh - 15, 41, 4);
				DrawStr("X", 16777215, x + 56, h + bh - 20, g);
				g.setColor(11366705);
				g.drawRect(x - 1, h + bh - 17, 43, 7);
				g.setColor(14595691);
				g.drawRect(x, h + bh - 16, 41, 5);
				g.drawImage(im.Reside[6], x + 41, h + bh - 22, 4);
				g.setColor(16730453);
				// Favor bar width is value * 2 / 5, e.g. 100 gives 40 px inside the 41 px inner
				// frame.
				g.fillRect(x + 2, h + bh - 14, n.dat[n.talk[7] - 1][21] * 2 / 5, 2);

				if (n.fav[2] == 0) {
					DrawStr(n.dat[n.talk[7] - 1][20] + "", 16776960, x + 62, h + bh - 20, g);
				} else {
					// While fav[2] is set, the number bobs one pixel every 3 frames.
					DrawStr(n.dat[n.talk[7] - 1][20] + "", 16776960, x + 62, h + bh - 20 - n.fav[1] / 3 % 2, g);
				}

				if (n.fav[0] != 0) {
					// The floating +/- change rises for 20 frames and fades from frame 10: alpha
					// 235 at 10, down to 35 at 20.
					if (n.fav[1] <= 20) {
						g.setColor(16777215);
						n.fav[1]++;
						if (n.fav[1] >= 10) {
							g.setAlpha(255 - (n.fav[1] - 9) * 20);
						}
						if (n.fav[0] > 0) {
							DrawStr("+" + n.fav[0], 16777215, x + 2, h + bh - 30 - n.fav[1] / 2, g);
						} else {
							DrawStr(n.fav[0] + "", 16777215, x + 2, h + bh - 30 - n.fav[1] / 2, g);
						}
						if (n.fav[1] >= 10) {
							// Alpha is restored so later drawing is not left translucent.
							g.setAlpha(255);
						}
						if (n.fav[1] >= 20) {
							n.fav[2] = 0;
						}
					}
				}
			}
		}
	}

	public void DrawStr(String txt, int col, int x, int y, Graphics g) {
		// Black copies at four one-pixel offsets give the text an outline under the colored copy.
		g.setColor(0);
		g.drawString(txt, x - 1, y, 4);
		g.drawString(txt, x, y - 1, 4);
		g.drawString(txt, x + 1, y, 4);
		g.drawString(txt, x, y + 1, 4);
		g.setColor(col);
		g.drawString(txt, x, y, 4);
	}

	public void DrawMiniTime(Graphics g, int tick, int base) {
		g.setColor(16774359);
		g.fillRect((getWidth() - 40) / 2, h, 40, 20);

		g.setColor(6098964);
		g.drawRect((getWidth() - 40) / 2, h, 39, 19);
		g.setColor(12292683);
		g.drawRect((getWidth() - 40) / 2 + 1, h + 1, 37, 17);
		g.setColor(16770206);
		g.drawRect((getWidth() - 40) / 2 + 2, h + 2, 35, 15);

		g.setColor(0);
		// Integer division, so the count drops whole seconds.
		g.drawString(tick / base + "秒", (getWidth() - 40) / 2 + 33, h + 3, 8);
	}

	public void MakeTile(Graphics g, int i, int j, int x, int y) {
		// Bit 2 of objdat marks an object that hides the ground; ground, grass and crops are drawn
		// only if neither layer has it.
		if ((block[i][j][0] < 0 || (objdat[block[i][j][0]] >> 2 & 1) == 0) && (block[i][j][1] < 0 || (objdat[block[i][j][1]] >> 2 & 1) == 0)) {
			if (tile[i][j] < 100) {
				g.drawImage(im.Tile[tile[i][j]], x, y, 4);
			}
			// Tiles from 100 up come from WTile, shifted by 100, and only those can carry crops.
			if (tile[i][j] >= 100) {
				g.drawImage(im.WTile[tile[i][j] - 100], x, y, 4);
			}
			if (tiledat[0][tile[i][j]] == 32 && m.Kind < 5) {
				DrawGrass(g, i, j, x, y);
			}
			if (tile[i][j] >= 100) {
				if (cpoint[Where][i][j] > -1) {
					DrawCrop(g, i, j, x, y, (short) cpoint[Where][i][j]);
				}
			}
		}
		for (int k = 0; k < 2; k++) {
			if (block[i][j][k] >= 0) {
				// A layer-0 object is skipped when the layer-1 object above it hides what is
				// below.
				if ((k == 1) || (k == 0 && (block[i][j][1] < 0 || (objdat[block[i][j][1]] >> 2 & 1) == 0))) {
					if (!(Where == 50 && block[i][j][k] == 100)) {
						g.drawImage(im.Obj[block[i][j][k]], x, y, 4);
					}
					// At night, objects with objdat bit 3 are recorded as light spots; lig has 10
					// rows, so maxlig must stay below 10.
					if ((time < 6 || time >= 21) && (objdat[block[i][j][k]] >> 3 & 1) == 1) {
						lig[maxlig][0] = x;
						lig[maxlig][1] = y;
						maxlig++;
					}
				}
			}
		}

		if ((c.quest[1] == -1 || opt[16] == 3) && Where == 60 && i == 7 && j == 11) {
			g.drawImage(im.RObj[0], x, y, 4);
		}
		if (Where == 55 && opt[26] >= 2) {
			if (i == 12 && (j == 13 || j == 15 || j == 17)) {
				// j / 2 / 8 gives image 0 for j 13 and 15, and image 1 for j 17.
				g.drawImage(im.mini[j / 2 / 8], x + 4, y - 9, 4);
			} else if (i == 13 && (j == 13 || j == 15 || j == 17)) {
				g.drawImage(im.mini[j / 2 / 8], x - 12, y - 9, 4);
			}
		} else
			if (Where == 56 && opt[28] >= 2) {
			if ((i == 8 || i == 11 || i == 14) && j == 7) {
				g.drawImage(im.mini[18], x, y + 14, 4);
			} else if ((i == 8 || i == 11 || i == 14) && j == 8) {
				g.drawImage(im.mini[18], x, y - 2, 4);
			}
		}
	}

	public void DrawCrop(Graphics g, int i, int j, int x, int y, short cate) {
		// Stage -1 and 0 use fixed images; stages 1..4 read cdat0 columns 4..7; 5 and up show the
		// grown crop.
		if (crop[cate][2] == -1) {
			g.drawImage(im.Crop[58], x, y, 4);
		} else if (crop[cate][2] == 0) {
			g.drawImage(im.CropB[0], x, y, 4);
		} else if (crop[cate][2] < 5) {
			g.drawImage(im.CropB[cdat0[crop[cate][1]][3 + crop[cate][2]]], x, y, 4);
		} else {
			if (crop[cate][9] > 0) {
				g.drawImage(im.CropB[cdat0[crop[cate][1]][7]], x, y, 4);
			}
			g.drawImage(im.Crop[crop[cate][1]], x, y, 4);
		}
	}

	public void DrawGrass(Graphics g, int i, int j, int x, int y) {
		// Each neighbour check is bounds-guarded; the tiledat bits are 1 up, 0 down, 3 right and 2
		// left.
		if (j > 0) {
			if ((tiledat[0][tile[i][j - 1]] >> 1 & 1) == 1) { // Br up
				g.drawImage(im.Tile[im.tmax], x, y, 4);
			}
		}
		if (j < mapy - 1) {
			if ((tiledat[0][tile[i][j + 1]] & 1) == 1) { // Br down
				// Anchor 36 is bottom-left, so the down edge is drawn against the lower border of
				// the cell.
				g.drawImage(im.Tile[im.tmax + 1], x, y + bsize, 36);
			}
		}
		if (i < mapx - 1) {
			if ((tiledat[0][tile[i + 1][j]] >> 3 & 1) == 1) { // Br right
				g.drawImage(im.Tile[im.tmax + 2], x + bsize, y, 8);
			}
		}
		if (i > 0) {
			if ((tiledat[0][tile[i - 1][j]] >> 2 & 1) == 1) { // Br left
				g.drawImage(im.Tile[im.tmax + 3], x, y, 4);
			}
		}
	}

	public void PlayGame(Graphics g) {
		// While the fishing AI runs, it replaces key handling.
		if (Tou == 1 && c.State == 4) {
			c.AIFishing();
		} else {
			if (KeyCode != -999) {
				if (State != 9) {
					if (n.TScript == 0) {
						if (State == 6) {
							n.TalkKey(KeyCode);
						} else {
							if (State != 7) {
								if (opt[30] == 0) {
									GameKey();
								}
							}
						}
					}
					// These states skip the rest of the frame right after the key is handled.
					if (State == 1 || State == 13) {
						return;
					}
				}
			}
		}

		if (fade[3] == 0) {
			DrawBackGround(g);
		}
		if (State == 6) {
			// In talk state the bottom 16 px stay outside the clip for the talk box.
			g.setClip(w, h, bw, bh - 16);
		} else {
			g.setClip(w, h, bw, bh);
		}

		if (fade[3] == 0) {
			e.DrawEffect(g, 0);
			if (Where >= 0 && Where <= 2) {
				p.DrawGachuk(g);
			}
			// The pet is drawn before the character when it is behind them and after otherwise,
			// giving depth order.
			if (Where == c.Where && p.nowpet >= 0 && (c.y > p.y || c.movey > 0) && opt[12] != 2) {
				p.DrawPet(g);
			}
			if (Where == 50) {
				p.CheckDrawOrder();
				p.DrawAllPet(g, 0);
			}
			n.DrawNPC(g, 0);
			if (Where == c.Where) {
				c.DrawCh(g, im);
			}
			if (p.nowpet >= 0 && c.y <= p.y && c.movey <= 0 && opt[12] != 2) {
				p.DrawPet(g);
			}
			CheckObj(c.x, c.y, c.movex, c.movey, 0);
			if (p.nowpet >= 0 && opt[12] != 2) {
				CheckObj(p.x, p.y, p.move[0], p.move[1], 1);
			}
			if (Where == 50) {
				p.DrawAllPet(g, 1);
				p.PlayAllPet();
			}
			DrawObj(g);
			e.DrawEffect(g, 1);
			n.DrawNPC(g, 1);
			c.PlayCh();
			DrawUpState(g);
			if (opt[15] == 3) {
				DrawPointBox(g);
			}
		} else {
			g.setColor(0);
			g.fillRect(w, h, width, bh);
			if (c.State == 10) {
				c.PlayCh();
			}
			DrawDown(g, false);
		}

		if (fade[0] >= 0) {
			// The fade is drawn either under or over the bottom bar, depending on fade[0].
			if (fade[0] == 0) {
				e.DrawFade(g);
			}
			DrawDown(g, false);
			c.nowact = -1;
			c.DownMent = "";
			if (fade[0] != 0) {
				e.DrawFade(g);
			}
		}

		if (Where == 59) {
			e.FillDark(g);
			if (c.x == 8 && c.y == 19 && State != 6 && n.TScript == 0) {
				TalkSet(99, 14, "钓鱼的开发者");
			}
		}
		g.setClip(0, 0, width, height + 48);

		if (State != 6 && State != 9 && !CASH) {
			if (PInfo == 0 && (!(Where == 60) || c.State == 9 || c.State == 5)) {
				tick[0]++;
			}

			// Game time advances only every tick[2] frames; on map 60 only in character states 9
			// and 5.
			if (tick[0] >= tick[2] && (!(Where == 60) || c.State == 9 || c.State == 5) && State != 6) {
				tick[0] = 0;
				TickPlay(g);
			}
			if (n.TScript == 0) {
				DrawDownAction(g);
				if (n.lasttalk >= 0) {
					if (n.dat[n.lasttalk][15] > 0) {
						if (!(n.dat[n.lasttalk][0] == 60)) {
							// Values 1-4 open shops 0-3, 5-7 skill shops 0-2, and 10-11 shops 7-8.
							switch (n.dat[n.lasttalk][15]) {
								case 1:
								case 2:
								case 3:
								case 4:
									LoadShopMenu(n.dat[n.lasttalk][15] - 1);
									break;
								case 5:
								case 6:
									LoadSkillShop(n.dat[n.lasttalk][15] - 5);
									break;
								case 7:
									LoadSkillShop(n.dat[n.lasttalk][15] - 5);
									break;
								case 8:
									LoadPetShop();
									break;
								case 9:
									if (c.skill[9] == 0) {
										TalkSet(39, 5, "");
									} else {
										if (opt[14] == 0) {
											m.LoadPopup(30, 0, 0);
										}
									}
									break;
								case 10:
									LoadShopMenu(n.dat[n.lasttalk][15] - 3);
									break;
								case 11:
									LoadShopMenu(n.dat[n.lasttalk][15] - 3);
									break;
							}
						}
						// Cleared so the shop opens only once per talk.
						n.lasttalk = -1;
					}
				}
			}
			DrawHp(g);
		}
		if (State == 5 && n.TScript > 0) {
			n.TScript();
		} else if (State == 7 && c.movex == 0 && c.movey == 0 && fade[0] == -1) {
			n.AniPlay();
		}
		// The pending alpha change waits until the character has stopped moving.
		if (alstay >= 0 && c.movex == 0 && c.movey == 0) {
			SetAlpha(alstay, true);
			alstay = -1;
		}

		if (State == 5 && c.State == 0 && SadTalk >= 0) {
			// The deferred talk waits until no script is running.
			if (n.TScript == 0) {
				TalkSet(0, SadTalk, "");
				SadTalk = -1;
			}
		}
	}

	public void DrawPointBox(Graphics g) {
		for (int i = 0; i < 3; i++) {
			g.setColor(16773599);
			g.fillRect(w + (6 + i * 3) * bsize - scx - 10, h + 3 * bsize - scy, 36, 17);
			g.setColor(2686986);
			g.drawRect(w + (6 + i * 3) * bsize - scx - 10, h + 3 * bsize - scy, 35, 16);
			g.drawString(c.point[i] + "分", w + (6 + i * 3) * bsize - scx + 23, h + 3 * bsize - scy + 2, 8);
		}

		if (time >= 18 || State == 6) {
			return;
		}
		// Two countdowns feed point[0] and point[2]; each one restarts at 300 + Rand(350) frames.
		for (int i = 0; i < 2; i++) {
			c.point[3 + i]--;
			if (c.point[3 + i] <= 0) {
				c.point[3 + i] = 300 + Rand(350);
				c.point[i * 2] += Rand(2) * 5 + Rand(4) * 10;
			}
		}
	}
}
