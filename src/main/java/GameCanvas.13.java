import com.skt.m.Device;
import java.util.Random;
import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Display;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;

public class GameCanvas extends Card implements Runnable {
  ImageData im;
  CharacterDat c;
  MapDat m;
  Pet p;
  NPC n;
  NetWork net;
  SoundPlayer sn;
  int State;
  int ReturnState;
  int w;
  int h;
  int width;
  int height;
  int bw;
  int bh;
  int bsize;
  int scx;
  int scy;
  int sx;
  int sy;
  int ex;
  int ey;
  int sp;
  int KeyCode = -999;
  int Where;
  boolean Repaint;
  boolean URepaint;
  boolean DRepaint;
  boolean CASH = false;
  boolean WAP = false;
  int cashkind;
  int cashState;
  boolean Ending = false;
  int Tou = -1;
  Image Buff;
  Image Buff1;
  Image Buff2;
  Image Buff3;
  Image FBuff;
  Image UBuff;
  Image DBuff;
  Graphics bg;
  Graphics bg1;
  Graphics bg2;
  Graphics bg3;
  Graphics fg;
  Graphics ug;
  Graphics dg;
  Image GMBuff;
  Graphics gmg;
  byte[][] tile;
  short[][] bat;
  int maxbat;
  int maxcrop;
  int RealKey;
  short[][] crop;
  byte nowkey = 0;
  byte[] tick;
  int time = 6;
  Random ran = new Random();
  byte[] dat1 = new byte[8];
  int alpha;
  short[][] cdat1;
  byte[] opt = new byte[47];
  byte[] GM = new byte[5];
  int[][] lig = new int[10][2];
  byte maxlig = 0;
  byte[] fade = new byte[4];
  int connectState;

  public void CropUp() {
    for(int i = 0; i < this.maxcrop; i++) {
      short kind = this.crop[i][1];
      if(this.p.skill == 18 && this.crop[i][8] < 99 && this.Rand(100) <= 3) {
        this.crop[i][8]++;
      }

      if(this.crop[i][2] >= 0 && this.crop[i][2] < 5) {
        // Growth per tick is base + base*100/crop[i][8]/100 in integer steps, so crop[i][8] must
        // never be zero. With base 40: crop[i][8]=1 gives 40+40=80, while crop[i][8]=50 gives
        // 40+0=40.
        int grow = this.cdat1[kind][this.crop[i][2]] + this.cdat1[kind][this.crop[i][2]] * 100 / this.crop[i][8] / 100;
        if(this.p.skill >= 15 && this.p.skill <= 17) {
          // Skills 15, 16 and 17 add 20, 40 and 60 percent. For example, grow 50 with skill 16
          // becomes 50 + 50*40/100 = 70.
          grow += grow * (20 * (this.p.skill - 14)) / 100;
        }

        this.crop[i][3] += grow * 2;
        switch(this.dat1[3]) {
        case 0:
          this.crop[i][3] += 30;
          break;
        case 1:
          this.crop[i][3] += 10;
          break;
        case 3:
          this.crop[i][3] += 50;
          break;
        case 4:
          this.crop[i][3] -= 20;
        }

        // The stage only advances when the character is not standing in State 3 at the position in
        // bat row i. Otherwise crop[i][3] keeps its value above 10000, and the advance happens on
        // a later tick.
        if(this.crop[i][3] >= 10000 && (this.c.x != this.bat[i][3] || this.c.y != this.bat[i][4] || this.c.State != 3)) {
          this.crop[i][3] = 0;
          ++this.crop[i][2];
          // Plots on the current map are redrawn through ChangeBlock. Plots on other maps need no
          // redraw until that map is loaded.
          if(this.Where == this.crop[i][0]) {
            this.c.ChangeBlock(this.crop[i][6], this.crop[i][7], this.tile[this.crop[i][6]][this.crop[i][7]]);
          }
        }
      }

      if(this.crop[i][2] >= 0) {
        if(this.crop[i][2] >= 5) {
          this.crop[i][4] += 20;
        } else if(this.Where == this.crop[i][0] && this.tile[this.crop[i][6]][this.crop[i][7]] == 100 || this.Where != this.crop[i][0] && this.m.tile[this.crop[i][0]][this.crop[i][6]][this.crop[i][7]] == 100) {
          if(this.c.State == 9) {
            switch(this.dat1[3]) {
            case 0:
              this.crop[i][4] += 20 + this.crop[i][8] / 3;
              break;
            case 1:
              this.crop[i][4] += 15 + this.crop[i][8] / 3;
              break;
            case 2:
              this.crop[i][4] += 10 + this.crop[i][8] / 3;
              break;
            case 4:
              this.crop[i][4] += 5 + this.crop[i][8] / 3;
            case 3:
            }
          } else {
            switch(this.dat1[3]) {
            case 0:
              this.crop[i][4] += 50 + this.crop[i][8] / 2;
              break;
            case 1:
              this.crop[i][4] += 40 + this.crop[i][8] / 2;
              break;
            case 2:
              this.crop[i][4] += 30 + this.crop[i][8] / 2;
              break;
            case 4:
              this.crop[i][4] += 20 + this.crop[i][8] / 2;
            case 3:
            }
          }
        }

        if(this.tile[this.crop[i][6]][this.crop[i][7]] == 101) {
          this.crop[i][4] -= 10;
        }

        switch(this.dat1[3]) {
        case 3:
          this.crop[i][4] -= 20;
          break;
        case 4:
          this.crop[i][4] += 20;
        }

        if(this.p.skill == 19) {
          this.crop[i][4] -= 20;
        }

        // Only kinds below 54 take these penalties. There is +60 when kind/18 differs from the
        // crop's map, and +15 when kind%18/4 differs from dat1[1].
        if(this.crop[i][1] < 54) {
          if(this.crop[i][0] != this.crop[i][1] / 18) {
            this.crop[i][4] += 60;
          }

          if(this.crop[i][1] % 18 / 4 != this.dat1[1]) {
            this.crop[i][4] += 15;
          }
        }

        // Clamped so the weather and skill reductions above cannot push the value below zero.
        if(this.crop[i][4] < 0) {
          this.crop[i][4] = 0;
        }

        // Reaching 10000 sets the stage to -1, which ends the crop. The crop[i][2] >= 0 checks
        // below then skip it, and so do all later ticks.
        if(this.crop[i][4] >= 10000 && (this.c.x != this.bat[i][3] || this.c.y != this.bat[i][4] || this.c.State != 3)) {
          this.crop[i][2] = -1;
          if(this.Where == this.crop[i][0]) {
            this.c.ChangeBlock(this.crop[i][6], this.crop[i][7], this.tile[this.crop[i][6]][this.crop[i][7]]);
          }
        }
      }

      if(this.crop[i][2] >= 0 && (this.dat1[3] == 3 || this.dat1[3] == 4)) {
        if(this.dat1[3] == 3) {
          this.crop[i][5] += 500;
        } else {
          this.crop[i][5] += 200;
        }

        // Capped at 10000 so repeated additions cannot overflow the short.
        if(this.crop[i][5] >= 10000) {
          this.crop[i][5] = 10000;
        }

        if((this.m.tile[this.crop[i][0]][this.crop[i][6]][this.crop[i][7]] == 100 || this.tile[this.crop[i][6]][this.crop[i][7]] == 100) && (this.c.x != this.bat[i][3] || this.c.y != this.bat[i][4] || this.c.State != 3)) {
          if(this.Where == this.crop[i][0]) {
            this.c.ChangeBlock(this.crop[i][6], this.crop[i][7], 101);
          } else {
            this.m.tile[this.crop[i][0]][this.crop[i][6]][this.crop[i][7]] = 101;
          }
        }
      }

      if(this.crop[i][5] > 0) {
        if(this.dat1[3] < 3) {
          // Before time 8 the drain is half of cdat1[kind][5]. At or after time 8 it is the full
          // amount.
          if(this.time < 8) {
            this.crop[i][5] -= this.cdat1[kind][5] / 2;
          } else {
            this.crop[i][5] -= this.cdat1[kind][5];
          }

          switch(this.dat1[3]) {
          case 0:
            this.crop[i][5] -= 40;
            break;
          case 1:
            this.crop[i][5] -= 20;
          }
        }

        if(this.crop[i][5] <= 0 && (this.c.x != this.bat[i][3] || this.c.y != this.bat[i][4] || this.c.State != 3)) {
          if(this.Where == this.crop[i][0]) {
            this.c.ChangeBlock(this.crop[i][6], this.crop[i][7], 100);
          } else {
            this.m.tile[this.crop[i][0]][this.crop[i][6]][this.crop[i][7]] = 100;
          }
        }
      }
    }

  }

  public void BatUp() {
    for(int i = 0; i < this.maxbat; i++) {
      // The countdown pauses while the character stands in State 3 at this position. This is the
      // same rule CropUp uses before it changes a plot.
      if(this.c.x != this.bat[i][3] || this.c.y != this.bat[i][4] || this.c.State != 3) {
        --this.bat[i][2];
      }

      if(this.bat[i][1] == 0) {
        if(this.dat1[3] != 3 && this.dat1[3] != 4) {
          // Outside dat1[3] 3 and 4, the counter drains by one per tick. Tile 101 reverts to 100
          // only once it reaches zero.
          if(this.bat[i][5] > 0) {
            short[] row = this.bat[i];
            --row[5];
          }

          if((this.m.tile[this.bat[i][0]][this.bat[i][3]][this.bat[i][4]] == 101 || this.tile[this.bat[i][3]][this.bat[i][4]] == 101) && this.bat[i][5] <= 0) {
            if(this.Where == this.bat[i][0]) {
              this.c.ChangeBlock(this.bat[i][3], this.bat[i][4], 100);
            } else {
              this.m.tile[this.bat[i][0]][this.bat[i][3]][this.bat[i][4]] = 100;
            }
          }
        } else {
          if(this.m.tile[this.bat[i][0]][this.bat[i][3]][this.bat[i][4]] == 100 || this.tile[this.bat[i][3]][this.bat[i][4]] == 100) {
            if(this.Where == this.bat[i][0]) {
              this.c.ChangeBlock(this.bat[i][3], this.bat[i][4], 101);
            } else {
              this.m.tile[this.bat[i][0]][this.bat[i][3]][this.bat[i][4]] = 101;
            }
          }

          short[] row = this.bat[i];
          // Adds 5 - dat1[3], so 2 per tick when dat1[3] is 3 and 1 when it is 4. The result is
          // capped at 80 below.
          row[5] = (short)(row[5] + (5 - this.dat1[3]));
          if(this.bat[i][5] >= 80) {
            this.bat[i][5] = 80;
          }
        }
      }

      if(this.bat[i][2] <= 0) {
        ++this.bat[i][1];
        this.bat[i][5] = 0;
        if(this.bat[i][0] == this.Where) {
          if(this.bat[i][1] == 1) {
            this.c.ChangeBlock(this.bat[i][3], this.bat[i][4], 0);
          } else if(this.bat[i][0] <= 1) {
            // 1 + Rand(2) gives tile 1, 2 or 3 on maps 0 and 1. The branch below gives 2, 3 or 4
            // on other maps.
            this.c.ChangeBlock(this.bat[i][3], this.bat[i][4], 1 + this.Rand(2));
          } else {
            this.c.ChangeBlock(this.bat[i][3], this.bat[i][4], 2 + this.Rand(2));
          }
        } else if(this.bat[i][1] == 1) {
          this.m.tile[this.bat[i][0]][this.bat[i][3]][this.bat[i][4]] = 0;
        } else if(this.bat[i][0] <= 1) {
          this.m.tile[this.bat[i][0]][this.bat[i][3]][this.bat[i][4]] = (byte)(1 + this.Rand(2));
        } else {
          this.m.tile[this.bat[i][0]][this.bat[i][3]][this.bat[i][4]] = (byte)(2 + this.Rand(2));
        }

        // The countdown restarts at 288 before any deletion, so a surviving entry gets a full
        // period in its next stage.
        this.bat[i][2] = 288;
        if(this.bat[i][1] >= 2) {
          // the entry is removed, so the same index is visited again
          this.c.DeleteBat(i, this.bat[i][0]);
          --i;
        }
      }
    }

  }

  public void GameKey() {
    if(this.c.State == 4) {
      this.c.FishingKey(this.KeyCode);
      // KeyCode is reset after each consumed key so that it is handled only once.
      this.KeyCode = -999;
    } else if(this.opt[26] == 4) {
      if(this.c.point[10] == 0 && this.c.State != 3) {
        // In this mode x is kept within 5..11. Key 14 acts at x 5 and sets point[10] at x 11.
        if(this.KEY(12) && this.c.x > 5) {
          this.c.MoveCheck(3);
        } else if(this.KEY(13) && this.c.x < 11) {
          this.c.MoveCheck(2);
        } else if(this.KEY(14)) {
          if(this.c.x == 5) {
            this.c.ActionOk();
          } else if(this.c.x == 11) {
            this.c.point[10] = 1;
            this.sn.SoundPlay(6, false);
          }
        }
      }

      this.KeyCode = -999;
    } else if(this.opt[28] == 4) {
      if(this.c.point[4] == 0) {
        // Keys 10, 11, 12 and 13 count as correct when point[7] is 0, 1, 3 or 2 respectively. Any
        // other direction sets point[4] and point[13] to 2.
        if(this.KEY(10) && this.c.point[7] == 0 || this.KEY(11) && this.c.point[7] == 1 || this.KEY(12) && this.c.point[7] == 3 || this.KEY(13) && this.c.point[7] == 2) {
          this.c.point[4] = 1;
          this.c.point[13] = 1;
          this.c.point[10] = 0;
        } else if(this.KEY(10) || this.KEY(11) || this.KEY(12) || this.KEY(13)) {
          this.c.point[4] = 2;
          this.c.point[13] = 2;
          this.c.point[10] = 0;
        }
      }

      this.KeyCode = -999;
    } else if(this.c.State == 0 || this.c.State == 1) {
      switch(this.KeyCode) {
      case -10:
      case 42:
        if(!this.Ending) {
          this.SaveGame(true);
        }
        break;
      case 1:
      case 50:
        this.c.MoveCheck(0);
        break;
      case 2:
      case 52:
        this.c.MoveCheck(3);
        break;
      case 5:
      case 54:
        this.c.MoveCheck(2);
        break;
      case 6:
      case 56:
        this.c.MoveCheck(1);
        break;
      case 8:
      case 53:
        this.c.ActionOk();
        this.KeyCode = -999;
        break;
      case 90:
      case 99:
        if(this.Ending) {
          this.TalkSet(99, 26, "???");
        } else if(this.Where != 59) {
          this.LoadGameMenu(0);
        }

        this.KeyCode = -999;
      default:
      }
    }

  }

  public void DrawBuff(Graphics g, int sx, int sy, int w, int h, Graphics g1, int dx, int dy) {
    // Copies a w by h pixel rectangle through an int buffer of w*h entries.
    int[] arr = new int[w * h];
    g.getRGBPixels(sx, sy, w, h, arr, 0, 1);
    g1.setRGBPixels(dx, dy, w, h, arr, 0, 1);
    Object o = null;
  }

  public void DrawBackGround(Graphics g) {
    g.drawImage(this.Buff, this.w, this.h, 4);
    this.Repaint = true;
    g.setClip(0, 0, this.width, this.height + 48);
    if(this.URepaint) {
      this.DrawUp(g);
    }

    if(this.DRepaint && this.State != 6) {
      this.DrawDown(g, true);
    }

  }

  public void DrawUp(Graphics gg) {
    gg.drawImage(this.UBuff, this.w, this.h - 16, 4);
    this.DrawTime(gg);
    this.DrawDay(gg);
    this.DrawWeather(gg);
    this.URepaint = false;
  }

  public void DrawDown(Graphics gg, boolean b) {
    gg.drawImage(this.DBuff, this.w, this.h + this.bh, 4);
    this.DrawHp(gg);
    if(b) {
      this.DRepaint = false;
    }

  }

  public void SetAlpha(int k, boolean b) {
    int al = this.alpha;
    // Alpha levels by time: 21–23 → 4, 0–1 → 1, 2–3 → 2, 4 → 1, 5 → 4, and any other time → -1.
    if(this.time >= 21 && this.time < 24) {
      this.alpha = 4;
    } else if(this.time < 2) {
      this.alpha = 1;
    } else if(this.time < 4) {
      this.alpha = 2;
    } else if(this.time < 5) {
      this.alpha = 1;
    } else if(this.time < 6) {
      this.alpha = 4;
    } else {
      this.alpha = -1;
    }

    // rebuild the background only when the darkness level changed
    if(b && al != this.alpha) {
      this.MakeBackground();
    }

  }

  public void CheckAlpha(Graphics g, int x, int y, int w, int h) {
    if(this.m.Kind <= 4) {
      switch(this.alpha) {
      case 1:
        g.setAlpha(150);
        g.setColor(0);
        g.fillRect(x, y, w, h);
        break;
      case 2:
        if(this.Where < 10) {
          g.setAlpha(200);
        } else {
          g.setAlpha(150);
        }

        g.setColor(0);
        g.fillRect(x, y, w, h);
        break;
      case 4:
        g.setAlpha(80);
        g.setColor(0);
        g.fillRect(x, y, w, h);
      case 3:
      }

      // Alpha is restored to opaque so that later drawing on this Graphics is unaffected.
      g.setAlpha(255);
    }

    if(this.im != null) {
      for(int i = 0; i < this.maxlig; i++) {
        g.drawImage(this.im.Light[1], this.lig[i][0], this.lig[i][1], 4);
      }
    }

    // Lights are drawn once and then forgotten. Each frame must re-add its entries to lig before
    // calling this.
    this.maxlig = 0;
  }

  public void Scroll(int a, int x, int y) {
    this.scx -= x;
    this.scy -= y;
    // Buff is shifted through Buff1 rather than drawn onto itself, and then copied back.
    this.bg1.drawImage(this.Buff, x, y, 4);
    this.bg.drawImage(this.Buff1, 0, 0, 4);
    switch(a) {
    case 0:
      // The edge strip is rendered only when sp is 0, that is, once per tile step. The caller has
      // to reset sp to 0 when a step completes.
      if(this.sp == 0) {
        for(int i = this.sx; i <= this.ex; i++) {
          // Cases 0 and 1 build the row above sy or below ey into Buff2. Cases 2 and 3 build the
          // column right of ex or left of sx into Buff3.
          this.MakeTile(this.bg2, i, this.sy - 1, (i - this.sx) * this.bsize, 0);
        }

        this.CheckAlpha(this.bg2, 0, 0, this.Buff2.getWidth(), this.Buff2.getHeight());
      }

      this.sp += y;
      this.bg.drawImage(this.Buff2, 0, -this.bsize + this.sp, 4);
      break;
    case 1:
      if(this.sp == 0) {
        for(int i = this.sx; i <= this.ex; i++) {
          this.MakeTile(this.bg2, i, this.ey + 1, (i - this.sx) * this.bsize, 0);
        }

        this.CheckAlpha(this.bg2, 0, 0, this.Buff2.getWidth(), this.Buff2.getHeight());
      }

      this.sp += y;
      this.bg.drawImage(this.Buff2, 0, this.bh + this.sp, 4);
      break;
    case 2:
      if(this.sp == 0) {
        for(int i = this.sy; i <= this.ey; i++) {
          this.MakeTile(this.bg3, this.ex + 1, i, 0, (i - this.sy) * this.bsize);
        }

        this.CheckAlpha(this.bg3, 0, 0, this.Buff3.getWidth(), this.Buff3.getHeight());
      }

      this.sp += x;
      this.bg.drawImage(this.Buff3, this.bw + this.sp, 0, 4);
      break;
    case 3:
      if(this.sp == 0) {
        for(int i = this.sy; i <= this.ey; i++) {
          this.MakeTile(this.bg3, this.sx - 1, i, 0, (i - this.sy) * this.bsize);
        }

        this.CheckAlpha(this.bg3, 0, 0, this.Buff3.getWidth(), this.Buff3.getHeight());
      }

      this.sp += x;
      this.bg.drawImage(this.Buff3, -this.bsize + this.sp, 0, 4);
    }

    this.Repaint = true;
  }

  protected boolean keyNotify(int type, int code) {
    if(this.opt != null && this.opt[16] == 3) {
      this.opt[16] = 1;
    }

    if(Tp.onKey(this, type, code)) {
      return false;
    } else {
      if(type == 1) {
        this.RealKey = code;
        // A positive game action replaces the raw code. This is why GameKey accepts two codes per
        // direction.
        if(Display.getGameAction(code) > 0) {
          this.KeyCode = Display.getGameAction(code);
        } else {
          this.KeyCode = code;
        }

        this.nowkey = 1;
        // While Tou is set, every key except 35 is swallowed, unless State is 6.
        if(this.Tou >= 0 && this.KeyCode != 35 && this.State != 6) {
          this.KeyCode = -999;
          return false;
        }

        // Key 35 with Tou 0..4 leaves the game menu or fishing, stops the movement and returns the
        // character to State 0.
        if(this.Tou >= 0 && this.Tou <= 4 && this.KeyCode == 35) {
          if(this.State == 10) {
            this.GameMenuToGame();
          }

          if(this.c.State == 4) {
            this.FishingEnd();
          }

          this.fade[0] = -1;
          this.n.TScript = 0;
          this.Tou = 10;
          this.Tou = -1;
          this.DRepaint = true;
          this.URepaint = true;
          this.KeyCode = -999;
          CharacterDat ch = this.c;
          this.c.movey = 0;
          ch.movex = 0;
          this.n.CheckQuest(84);
          this.c.State = 0;
          if(this.Where != 60) {
            this.n.LoadAnimation(127);
          } else {
            this.TalkSet(14, 30, "");
          }
        }

        if(this.opt[2] == 1 && this.KeyCode == 35) {
          this.SkipOpening();
        }

        if(this.WAP) {
          if(!this.KEY(12) && !this.KEY(13)) {
            if(this.KEY(14)) {
              if(this.GM[1] == 0) {
                if(this.GM[2] == 0) {
                  Device.invokeWapBrowser("http://c2s.to/number/r1.asp?p=(page_ID)");
                } else if(this.GM[2] == 1) {
                  Device.invokeWapBrowser("http://c2s.to/number/link/GameZone.asp?g=0103&k=58");
                } else {
                  Device.invokeWapBrowser("http://c2s.to/number/link/p1.asp?p=YOUR_PRODUCT_ID&s=YOUR_SELLER_ID");
                }
              } else {
                this.WAP = false;
              }
            } else if(this.KeyCode == 99) {
              this.WAP = false;
            }
          } else {
            // Keys 12 and 13 toggle the choice between 0 and 1. Key 14 confirms and key 99
            // cancels.
            this.GM[1] = (byte)((this.GM[1] + 1) % 2);
          }

          this.KeyCode = -999;
        } else if(this.CASH) {
          if(!this.KEY(12) && !this.KEY(13)) {
            if(this.KEY(14)) {
              switch(this.cashState) {
              case 0:
                if(this.GM[1] == 0) {
                  this.connectState = 1;
                  this.cashState = 2;
                  this.processCash();
                } else {
                  this.URepaint = true;
                  this.DRepaint = true;
                  this.CASH = false;
                  this.GM[1] = 0;
                }
                break;
              case 1:
              default:
                break;
              case 2:
              case 3:
              case 4:
              case 5:
                this.net = null;
                this.CASH = false;
                this.GM[1] = 0;
                if(this.cashState == 2 && this.cashkind == 0) {
                  this.GameMenuToGame();
                  this.TalkSet(3, 32, "");
                }
              }
            } else if(this.KeyCode == 99 && this.cashState != 1) {
              this.net = null;
              this.CASH = false;
              this.GM[1] = 0;
              if(this.cashState == 2 && this.cashkind == 0) {
                this.GameMenuToGame();
                this.TalkSet(3, 32, "");
              }
            }
          } else {
            this.GM[1] = (byte)((this.GM[1] + 1) % 2);
          }

          this.KeyCode = -999;
        }
      } else if(type == 2) {
        // A release without a matching press clears KeyCode. A release after a press marks nowkey
        // 3 and leaves KeyCode for the next GameKey.
        if(this.nowkey != 1) {
          this.KeyCode = -999;
        } else if(this.nowkey == 1) {
          this.nowkey = 3;
        }

        if(this.State == 16) {
          return false;
        }

        if(this.State >= 5 && this.State != 17) {
          this.c.difcurrent = -1;
        }
      }

      return false;
    }
  }

  public void BackToMenu() {
    // All image, map and buffer references are dropped before LoadTitle loads the title.
    this.im.Tile = null;
    this.im.Obj = null;
    this.im.WTile = null;
    this.im.ChS = null;
    this.im.ChW = null;
    this.im.CropB = null;
    this.im.Item = null;
    this.im.Crop = null;
    this.im.imo = null;
    this.im.DSeason = null;
    this.im.UT = null;
    this.im.MN = null;
    this.im.Light = null;
    this.im.SKILL = null;
    this.im.Ga = null;
    this.im.mini = null;
    this.c = null;
    this.m = null;
    this.GMBuff = null;
    this.DBuff = null;
    this.UBuff = null;
    this.FBuff = null;
    this.Buff3 = null;
    this.Buff2 = null;
    this.Buff1 = null;
    this.Buff = null;
    this.gmg = null;
    this.dg = null;
    this.ug = null;
    this.fg = null;
    this.bg3 = null;
    this.bg2 = null;
    this.bg1 = null;
    this.bg = null;
    this.LoadTitle();
  }

  public int Rand(int number) {
    // Returns 0..number inclusive, so Rand(2) yields 0, 1 or 2, and Rand(100) <= 3 succeeds for 4
    // of 101 values.
    return Math.abs(this.ran.nextInt()) % (number + 1);
  }

  public void TalkSet(int i, int j, String script) {
    this.n.TalkScript = null;
    // The current State is kept in ReturnState before switching to State 6.
    this.ReturnState = this.State;
    this.State = 6;
    this.n.fav[0] = 0;
    if(this.opt[46] <= 1 && this.n.Heroine(i) && this.n.dat[i - 1][9] <= 0) {
      this.n.dat[i - 1][9] = 1;
      this.n.TalkFavor(i - 1);
    }

    this.tick[0]--;
    this.n.LoadTalk(i, j, script);
    this.DRepaint = true;
  }

  public void TalkSet(int a, String b, String c) {
    this.n.TalkScript = null;
    this.ReturnState = this.State;
    this.State = 6;
    this.n.popup = -1;
    this.n.TScript = 0;
    this.n.Talk = b;
    this.n.TalkScript = c;
    this.n.talk = new int[9];
    this.n.talk[0] = 0;
    this.n.talk[3] = 0;
    this.n.talk[7] = a;
    this.n.lasttalk = -1;
    this.n.MakeNameBuf(a, "");
    this.c.Imo(a - 1, 0);
    this.DRepaint = true;
  }

  // writes num into dat at off, big-endian
  public void Int_ByteBig(byte[] dat, int num, int off) {
    // Needs off+3 within dat. For example, 0x01020304 is stored as 01 02 03 04.
    dat[off] = (byte)(num >> 24 & 255);
    dat[off + 1] = (byte)(num >> 16 & 255);
    dat[off + 2] = (byte)(num >> 8 & 255);
    dat[off + 3] = (byte)(num & 255);
  }

  // reads a big-endian int from num at off
  public int getIntBig(byte[] num, int off) {
    // Each byte is masked with 255 so that a byte such as 0x80 counts as 128 rather than -128.
    return (num[off] & 255) << 24 | (num[off + 1] & 255) << 16 | (num[off + 2] & 255) << 8 | num[off + 3] & 255;
  }

  // writes num into dat at off, little-endian
  public void Int_Byte(byte[] dat, int num, int off) {
    // The order is reversed from Int_ByteBig, so 0x01020304 is stored as 04 03 02 01.
    dat[off + 3] = (byte)(num >> 24 & 255);
    dat[off + 2] = (byte)(num >> 16 & 255);
    dat[off + 1] = (byte)(num >> 8 & 255);
    dat[off] = (byte)(num & 255);
  }
}
