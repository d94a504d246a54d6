import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;

public class GameCanvas extends Card implements Runnable {

	CharacterDat c;
	MapDat m;
	Pet p;
	NPC n;
	SoundPlayer sn;
	Image GMBuff;
	Graphics bg;
	int bsize, width, height, State, scx, scy;
	boolean DRepaint, URepaint, Space, OPTION;
	byte[] opdat = new byte[4];
	byte[][] basket;
	int Where;
	byte nowkey = 0;
	byte[] opt = new byte[47];
	int Tou = -1;
	int KeyCode = -999;
	int time = 6;

	public void FishingSet(int power) {
		c.CheckWorkImage(1);
		c.current = 0;
		bg.setColor(0xFFFF00);
		int bx = (c.x - 1) * bsize - scx;
		int by = (c.y + 1) * bsize - scy;
		// dashed frame around the fishing area
		for (int i = 0; i < 48; i += 4) {
			bg.drawLine((bx + i), by, (bx + i + 2), by);
			bg.drawLine((bx + i), (by + 47), (bx + i + 2), (by + 47));
			bg.drawLine(bx, (by + i), bx, (by + i + 2));
			bg.drawLine((bx + 47), (by + i), (bx + 47), (by + i + 2));
		}
		c.chframe[1] = c.chframe[0] = 0;
		c.State = 4;
		c.fdat = new int[9];
		c.fdat[0] = 24;
		c.fdat[1] = 24;
		if (opt[19] == 2) {
			opt[19] = 1;
		}
		if (Where == 10) {
			c.fdat[2] = (byte) Rand(2);
		} else {
			c.fdat[2] = (byte) Where;
		}
		if (Where == 1 && opt[17] == 1) {
			c.fdat[3] = 1;
		} else if (Where == 2 && opt[24] == 1) {
			c.fdat[3] = 2;
		} else if ((Where == 2 && opt[19] == 1) && (time >= 4 && time <= 6)) {
			c.fdat[2] = 3;
			opt[19] = 2;
		} else {
			int count = Rand(100);
			if (p.skill >= 12 && p.skill <= 14) {
				// Skill 12, 13 and 14 add 700, 1400 and 2100 to power.
				power += (p.skill - 11) * 700;

			}
			int x;
			if (power >= 20000) {
				x = 20;
			} else if (power >= 10000) {
				x = 11;
			} else if (power >= 5000) {
				x = 6;
			} else {
				x = 3;
			}
			if (Where == 10) {
				x += 5;
			}
			// fdat[2] becomes 3 only when count is at or below x; more power, or Where 10, raises
			// x.
			if ((opt[15] != 3) && (count <= x) && (Tou == -1)) {
				c.fdat[2] = 3;

			}
			if (opt[15] == 3) {
				c.fdat[3] = Rand(4);
			} else if (c.fdat[2] == 3) {
				c.fdat[3] = 0;
			} else {
				// Power is kept at least 1 so the division below never divides by zero.
				if (power <= 0) {
					power = 1;
				}
				// Higher power gives a larger fdat[3]; with integer division, power 1000 gives 0,
				// 2000 gives 2, 4000 gives 3, and 4001 or more gives 4.
				c.fdat[3] = 4 - 4000 / power;
				if (c.fdat[3] < 0) {
					c.fdat[3] = 0;
				}
				if (Rand(100) <= 30) {
					c.fdat[3] = Rand(4);
				}
			}
		}
		c.fdat[4] = bx;
		c.fdat[5] = by;
		c.fdat[6] = 30 + Rand(50);
		c.fdat[7] = 138 + (c.fdat[3] * 46);
		// Since 138 is 3*46, fdat[8] is fdat[3] + 3 for non-negative fdat[3]; fdat[3] 2 gives
		// fdat[7] 230 and fdat[8] 5.
		c.fdat[8] = c.fdat[7] / 46;
	}

	public void CatchFish() {
		int rot = c.EmptySlot(0);
		if (Where == 1 && opt[17] == 1) {
			m.QItem = 11;
		} else if ((Where == 2) && (opt[24] == 1)) {
			n.NPCMove(53, 2, 5, 14);
			TalkSet(54, 0, "");
		} else {
			if ((opt[15] != 3) && (c.fdat[2] <= 2) && (c.fdat[2] != 3)) {
				// Stores 60 + fdat[2]*5 + fdat[3]; fdat[2] 1 with fdat[3] 3 gives 68.
				basket[rot][0] = (byte) (60 + (c.fdat[2] * 5) + c.fdat[3]);
				basket[rot][1] = 10;
			}
		}
		if (((Where != 2) || (opt[24] != 1))) {
			if (c.fdat[2] == 3) {
				c.WorkSet(11);
			} else {
				c.WorkSet(7);
				c.work[3] = (byte) ((c.fdat[2] * 5) + c.fdat[3]);
				if (opt[15] == 3) {
					c.point[1] += (c.fdat[2] * 5) + ((c.fdat[3] + 1) * 10);
				}
			}
		}
		if ((Tou == -1) && ((Where != 2) || (opt[24] != 1))) {
			SaveGame(false);
		}
		if (opt[24] > 0) {
			opt[24] = 0;
		}
		FishingEnd();
		if (Tou == 1) {
			TalkSet(14, 33, "");
		}
	}

	public void FishingEnd() {
		int bx = (c.x - 1) * bsize - scx;
		int by = (c.y + 1) * bsize - scy;
		// redraw the tiles covered by the fishing overlay
		for (int cut = 0; cut < 3; cut++) {
			MakeTile(bg, (c.x - 1) + cut, (c.y - 3), (bx + (cut * bsize)), (by - 4
					* bsize));

			for (int i = 0; i < 3; i++) {
				MakeTile(bg, (c.x - 1) + cut, (c.y + 1 + i),
						(bx + (cut * bsize)), by + (i * bsize));

			}
		}
		CheckAlpha(bg, bx, by, 48, 48);
		CheckAlpha(bg, bx, (by - (bsize * 4)), 48, 16);
		// State 3 survives the end of fishing; any other state returns to 0.
		if (c.State != 3) {
			c.State = 0;
		}
		c.fdat = null;
		c.chframe[1] = c.chframe[0] = 0;
		c.current = 1;

	}

	public void run() {
		while (true) {
			try {
				// The delay shrinks as opdat[2] grows: 5 gives 40 ms, 0 gives 140 ms.
				Thread.sleep(40 + ((5 - opdat[2]) * 20));
			} catch (Exception e) {
			}
			// volume up / down keys
			if (!OPTION && KeyCode == 96) {
				if (opdat[0] < 5) {
					opdat[0]++;
					sn.SetVolume();
					OPTSave();
					// Coming up from volume 0, the track plays at once and backsnd[0] goes to -1,
					// so the countdown below does not restart it again.
					if ((opdat[0] == 1) && (sn.backsnd[0] >= 0)) {
						sn.backsnd[2] = sn.backsnd[0];
						sn.backsnd[0] = -1;
						sn.SoundPlay(sn.backsnd[2], true);

					}
				}
				// -999 marks the key as consumed.
				KeyCode = -999;
			} else if (!OPTION && KeyCode == 97) {
				if (opdat[0] > 0) {
					opdat[0]--;
					sn.SetVolume();
					OPTSave();
					// At volume 0 the music stops, but backsnd[0] keeps the track so it can
					// resume.
					if (opdat[0] == 0) {
						sn.backsnd[2] = sn.backsnd[0];
						sn.Stop();
						sn.backsnd[0] = sn.backsnd[2];
					}
				}
				KeyCode = -999;
			}
			switch (State) {
				case 0:
				case 1:
				case 2:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
					repaint(0, 0, getWidth(), getHeight());
					break;
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 127:
					repaint(0, 0, width, getHeight());
					break;
				case 51:
					repaint(0, 0, width, height);
					break;
			}
			// restart the background music once its delay runs out
			if (State != 10 && sn.backsnd[0] >= 0 && sn.backsnd[1] >= 0
					&& !(State == 9 && GMBuff != null)) {
				if (c == null || c.State != 9) {
					sn.backsnd[1]--;
				}
				if (sn.backsnd[1] <= 0) {
					sn.SoundPlay(sn.backsnd[0], true);
				}
			}
			Thread.yield();
			if (nowkey == 1) {
				nowkey = 2;
			} else if (nowkey == 3) {
				nowkey = 0;
				KeyCode = -999;
			}
		}
	}

	public void showNotify(boolean mode) {

		if (!mode) {
			if (sn.backsnd[0] >= 0) {
				sn.Stop();
				sn.backsnd[0] = sn.backsnd[2];
				// Hiding stops the music and sets a 10-tick countdown; run() replays backsnd[0]
				// once it reaches 0.
				sn.backsnd[1] = 10;
			}
		} else {
			KeyCode = -999;
			Space = true;
			DRepaint = URepaint = true;
		}
	}

}
