import org.welrerio.msp.io.File;
import org.welrerio.msp.io.FileSystem;
import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;

public class GameCanvas extends Card implements Runnable {
    CharacterDat c;    // main character
    MapDat m;          // map manager
    Pet p;             // pet manager
    NPC n;             // NPC manager
    SoundPlayer sn;    // sfx manager

    int ThisSave;      // current save-slot number
    int State;         // game state
    int sp;

    String Explan;     // info-box text
    int ExplanDelay;   // how long info box shows
    int KeyCode = -999;

    int Where;         // current stage number

    int pintime = 0;
    int time = 6;      // in-game clock

    boolean URepaint;
    boolean DRepaint;

    Image GMBuff;
    Graphics gmg;

    byte[][] tile;
    byte[][][] cpoint;
    byte[][][] bpoint;

    byte[] tick;
    short[][] bat;
    int maxbat;
    short[][] crop;
    int maxcrop;

    byte[][] basket;
    byte[][] seed;
    byte[][][] sshop;
    byte[][][] shop;

    // save data
    byte[] dat1 = new byte[8];
    short[] dat2 = new short[0];
    int[] dat3 = new int[6]; // dat3[0] is money
    byte[] opt = new byte[5+42];
    byte[] GM = new byte[4+1];
    byte[] monthweather = new byte[362];
    byte[] fade = new byte[4];

    byte[] ggameo = new byte[30];

    int SadTalk = -1;

    int darkani = -1;

    /**
     * Little-endian read: bytes {0x78,0x56,0x34,0x12} give 0x12345678.
     */
    public int getInt(byte[] a, int idx) {
        return (a[idx+3]&0xff)<<24 | (a[idx+2]&0xff)<<16 | (a[idx+1]&0xff)<<8 | (a[idx]&0xff);
    }
    
    /**
     * Big-endian: the high byte goes first, at off.
     */
    public void Short_ByteBig(byte[] s, short v, int off) {
        s[off] = (byte)(v >> 8 & 0xff);
        s[off+1] = (byte)(v & 0xff);
    }

    public short getShortBig(byte[] a, int idx) {
        return (short)((a[idx]&0xff) << 8 | (a[idx+1]&0xff));
    }

    /**
     * Little-endian: the low byte goes first, at off, matching getShort.
     */
    public void Short_Byte(byte[] s, short v, int off) {
        s[off+1] = (byte)(v >> 8 & 0xff);
        s[off] = (byte)(v & 0xff);
    }
    
    public short getShort(byte[] a, int idx) {
        return (short)((a[idx+1]&0xff) << 8 | (a[idx]&0xff));
    }

    /**
     * Shows the text for 20 ticks and plays sound 9+b; callers here pass b as 0 or 1.
     */
    public void ExplanSet(String a, int b) {
        Explan = a;
        ExplanDelay = 20;
        sn.SoundPlay(9+b, false);
    }
    
    /**
     * Copies the selected shop entry into the first free seed slot and marks that shop entry -1.
     * Money is deducted only when a free slot exists.
     */
    public void BuySeed(int desiredPrice) {
        int tmp = c.EmptySeed();
        if(tmp >= 0) {
            seed[tmp][0] = shop[GM[4]][GM[2]][0];
            seed[tmp][1] = shop[GM[4]][GM[2]][1];
            dat3[0] -= desiredPrice;
            shop[GM[4]][GM[2]][0] = -1;
        } else {
            ExplanSet("种子已经全部种下.", 0);
        }
    }

    public void SkipOpening() {
        State = 5;
        n.TalkScript = null;
        n.AniScript = null;
        n.TScript = 0;
        n.NPCMove(0, -1, 0, 0);
        n.NPCMove(1, -1, 0, 0);
        n.ReturnNPC(2);
        n.ReturnNPC(3);
        n.ReturnNPC(4);
        n.ReturnNPC(5);
        n.ReturnNPC(18);
        n.ReturnNPC(19);
        n.ReturnNPC(20);
        opt[2] = 0;
        n.CheckQuest(15);
        n.CheckQuest(16);

        // -999 is the same value KeyCode starts with.
        KeyCode = -999;
        fade[0] = -1;
        fade[3] = 0;
        n.NPCCheck(Where);

        darkani = -1;
        URepaint = true;

        c.movey = c.movex = 0;
        c.nowact = c.CheckDownAction();
        c.State = 0;
        sp = 0;

        n.Talkimg = null;
    }

    /**
     * Returns byte px of a, with 0 the lowest. For example, PW(0x12345678, 1) = 0x56. Any px
     * outside 0 to 3 gives 0.
     */
    public int PW(int a, int px) {
        int tmp = 0;
        switch(px) {
            case 0:
                tmp = a & 0xFF;
                break;
            case 1:
                tmp = (a >> 8) & 0xFF;
                break;
            case 2:
                tmp = (a >> 16) & 0xFF;
                break;
            case 3:
                tmp = (a >> 24) & 0xFF;
                break;
        }
        return tmp;
    }

    public void SaveGame(boolean a) {
        // opt[15] == 3 blocks saving; with a false this returns without a message.
        if(opt[15] == 3) {
            if(a) ExplanSet("无法保存", 0);
            return;
        }
        int i, j;
        int tmpinta[] = new int[22];
        
        // checksum values, verified again when the save is loaded
        tmpinta[0] = PW(dat3[4], 2) * 21;
        tmpinta[1] = PW(dat3[0], 0) * 7;
        tmpinta[2] = PW(dat3[3], 0) * 73;
        tmpinta[3] = c.quest[0] * 219;
        tmpinta[4] = PW(dat3[0], 0) * 17;
        tmpinta[5] = PW(dat3[3], 3) * 7;
        tmpinta[6] = PW(dat3[2], 1) * 11;
        tmpinta[7] = PW(dat3[1], 1) * 13;
        tmpinta[8] = PW(dat3[4], 3) * 71;
        tmpinta[9] = PW(dat3[0], 1) * 3;
        tmpinta[10] = PW(dat3[3], 2) * 14;
        tmpinta[11] = PW(dat3[1], 3) * 12;
        tmpinta[12] = PW(dat3[4], 1) * 14;
        tmpinta[13] = PW(dat3[2], 2) * 21;
        tmpinta[14] = PW(dat3[1], 0) * 5;
        tmpinta[15] = PW(dat3[4], 0) * 9;
        tmpinta[16] = PW(dat3[1], 2) * 7;
        tmpinta[17] = c.quest[0] * 713;
        tmpinta[18] = PW(dat3[3], 1) * 21;
        tmpinta[19] = PW(dat3[2], 0) * 4;
        tmpinta[20] = PW(dat3[0], 2) * 6;
        tmpinta[21] = PW(dat3[2], 3) * 34;
        // Buffer size is the sum of every block written below, in the same order. Any field added
        // to the writes must be added here and in the size used by LoadGame.
        byte tmpl[] = new byte[opt.length+dat1.length+dat2.length*2+dat3.length*4+4+4+4+monthweather.length+4+20000+m.MaxCount*20*20*2+
                              4+4+4+c.skill.length+n.MaxNPC*24+4+1+15*14*4+tick.length+120*2+82+
                              480+45+c.quest.length+4+4+8+12000+4+m.MaxCount*20*20+4+4+4+60+30+tmpinta.length*4];
        int tmp;
        tmp = 0;
        // The live tile grid is copied back into m.tile only for stages 0 to 49 other than 10,
        // before m.tile is written.
        if(Where < 50 && Where >= 0 && Where != 10) {
            for(i = 0; i < 20; i++) System.arraycopy(tile[i], 0, m.tile[Where][i], 0, 20);
        }
        // Write order must match the read order in LoadGame exactly, since the file has no field
        // tags and every offset follows from the sizes before it.
        tmp = CopyData(opt, tmpl, tmp);
        tmp = CopyData(dat1, tmpl, tmp);
        tmp = CopyData(dat2, tmpl, tmp);
        tmp = CopyData(dat3, tmpl, tmp);
        tmp = CopyData(Where, tmpl, tmp);
        tmp = CopyData(time, tmpl, tmp);
        tmp = CopyData(pintime, tmpl, tmp);
        tmp = CopyData(monthweather, tmpl, tmp);
        tmp = CopyData(maxcrop, tmpl, tmp);
        for(i = 0; i < 100; i++) tmp = CopyData(crop[i], tmpl, tmp);
        for(i = 0; i < m.MaxCount; i++) {
            for(j = 0; j < 20; j++) tmp = CopyData(cpoint[i][j], tmpl, tmp);
        }
        for(i = 0; i < m.MaxCount; i++) {
            for(j = 0; j < 20; j++) tmp = CopyData(m.tile[i][j], tmpl, tmp);
        }
        tmp = CopyData(c.x, tmpl, tmp);
        tmp = CopyData(c.y, tmpl, tmp);
        tmp = CopyData(c.current, tmpl, tmp);
        tmp = CopyData(c.skill, tmpl, tmp);
        for(i = 0; i < n.MaxNPC; i++) tmp = CopyData(n.dat[i], tmpl, tmp);
        tmp = CopyData(p.nowpet, tmpl, tmp);
        tmp = CopyData(p.nowmaxpet, tmpl, tmp);
        for(i = 0; i < 15; i++) tmp = CopyData(p.dat[i], tmpl, tmp);
        tmp = CopyData(tick, tmpl, tmp);
        for(i = 0; i < 120; i++) tmp = CopyData(basket[i], tmpl, tmp);
        for(i = 0; i < 41; i++) tmp = CopyData(seed[i], tmpl, tmp);
        for(i = 0; i < 6; i++) {
            for(j = 0; j < 40; j++) tmp = CopyData(shop[i][j], tmpl, tmp);
        }
        for(i = 0; i < 3; i++) {
            for(j = 0; j < 5; j++) tmp = CopyData(sshop[i][j], tmpl, tmp);
        }
        tmp = CopyData(c.quest, tmpl, tmp);
        tmp = CopyData(m.QItem, tmpl, tmp);
        tmp = CopyData(SadTalk, tmpl, tmp);
        tmp = CopyData(c.hp, tmpl, tmp);
        for(i = 0; i < 100; i++) tmp = CopyData(bat[i], tmpl, tmp);
        tmp = CopyData(maxbat, tmpl, tmp);
        for(i = 0; i < m.MaxCount; i++) {
            for(j = 0; j < 20; j++) tmp = CopyData(bpoint[i][j], tmpl, tmp);
        }
        tmp = CopyData(p.x, tmpl, tmp);
        tmp = CopyData(p.y, tmpl, tmp);
        tmp = CopyData(p.current, tmpl, tmp);
        for(i = 0; i < 3; i++) {
            for(j = 0; j < 4; j++) tmp = CopyData(p.gachuk[i][j], tmpl, tmp);
        }
        tmp = CopyData(ggameo, tmpl, tmp);
        // The returned offset is not needed, because the checksum is the last block.
        CopyData(tmpinta, tmpl, tmp);
        
        try {
            // An existing save with the same name is removed before the new one is written.
            if(exist("FSave"+ThisSave+".dat")) FileSystem.remove("FSave"+ThisSave+".dat");
            File file = new File("FSave"+ThisSave+".dat", 2);
            file.write(tmpl);
            file.close();
            tmpl = null;
        } catch(Exception e) {
            tmpl = null;
            if(a) ExplanSet("保存失败", 0);
            return;
        } 
        tmpl = null;
        // ThisSave+1 is added as an int before the string join, so slot 0 shows as 1.
        if(a) ExplanSet(ThisSave+1+"号存档成功", 0);
    }

    public void LoadGame(int a) {
        int[] tmpint;
        int tmp;
        byte[] tmpb;
        int i, j, k;
        
        try {
            if(!exist("FSave"+a+".dat")) {
                ExplanSet("没有保存的文件", 0);
                return;
            }
            File file = new File("FSave"+a+".dat", 1);
            tmpb = new byte[file.sizeOf()];
            file.read(tmpb);
            file.close();
            file = null;
        } catch(Exception e) {
            ExplanSet("读取失败", 0);
            return;
        }
        
        tmp = 0;

        ThisSave = a;
        Where = -1;

        tmp = LoadData(tmpb, opt, tmp);
        tmp = LoadData(tmpb, dat1, tmp);
        tmp = LoadData(tmpb, dat2, tmp);
        tmp = LoadData(tmpb, dat3, tmp);
        // The saved stage goes into i, not Where. Where stays -1 here and the stage is passed to
        // m.LoadMap(i) further down.
        i = getInt(tmpb, tmp);
        tmp += 4;
        time = getInt(tmpb, tmp);
        tmp += 4;
        pintime = getInt(tmpb, tmp);
        tmp += 4;
        tmp = LoadData(tmpb, monthweather, tmp);
        maxcrop = getInt(tmpb, tmp);
        tmp += 4;
        for(j = 0; j < 100; j++) tmp = LoadData(tmpb, crop[j], tmp);
        for(j = 0; j < m.MaxCount; j++) {
            for(k = 0; k < 20; k++) tmp = LoadData(tmpb, cpoint[j][k], tmp);
        }
        for(j = 0; j < m.MaxCount; j++) {
            for(k = 0; k < 20; k++) tmp = LoadData(tmpb, m.tile[j][k], tmp);
        }
        c.x = getInt(tmpb, tmp);
        tmp += 4;
        c.y = getInt(tmpb, tmp);
        tmp += 4;
        c.current = getInt(tmpb, tmp);
        tmp += 4;
        tmp = LoadData(tmpb, c.skill, tmp);
        for(j = 0; j < n.MaxNPC; j++) tmp = LoadData(tmpb, n.dat[j], tmp);
        p.nowpet = getInt(tmpb, tmp);
        tmp += 4;
        // nowpet takes 4 bytes but nowmaxpet takes a single byte, matching the "4+1" in the save
        // layout.
        p.nowmaxpet = tmpb[tmp];
        tmp++;
        for(j = 0; j < 15; j++) tmp = LoadData(tmpb, p.dat[j], tmp);
        tmp = LoadData(tmpb, tick, tmp);
        // number of baskets stored, derived from how far the file size differs from the full layout
        k = 120 - (opt.length+dat1.length+dat2.length*2+dat3.length*4+4+4+4+monthweather.length+4+20000+
                         m.MaxCount*20*20*2+4+4+4+c.skill.length+n.MaxNPC*24+4+1+15*14*4+tick.length+120*2+
                         82+480+45+c.quest.length+4+4+8+12000+4+m.MaxCount*20*20+4+4+4+60+30+22*4-tmpb.length)/2;
        for(j = 0; j < k; j++) tmp = LoadData(tmpb, basket[j], tmp);
        for(j = 0; j < 41; j++) tmp = LoadData(tmpb, seed[j], tmp);
        for(j = 0; j < 6; j++) {
            for(k = 0; k < 40; k++) tmp = LoadData(tmpb, shop[j][k], tmp);
        }
        for(j = 0; j < 3; j++) {
            for(k = 0; k < 5; k++) tmp = LoadData(tmpb, sshop[j][k], tmp);
        }
        tmp = LoadData(tmpb, c.quest, tmp);
        m.QItem = getInt(tmpb, tmp);
        tmp += 4;
        SadTalk = getInt(tmpb, tmp);
        tmp += 4;
        // Two consecutive ints are read into hp[0] and hp[1].
        c.hp[0] = getInt(tmpb, tmp);
        tmp += 4;
        c.hp[1] = getInt(tmpb, tmp);
        tmp += 4;
        for(j = 0; j < 100; j++) tmp = LoadData(tmpb, bat[j], tmp);
        maxbat = getInt(tmpb, tmp);
        tmp += 4;
        for(j = 0; j < m.MaxCount; j++) {
            for(k = 0; k < 20; k++) tmp = LoadData(tmpb, bpoint[j][k], tmp);
        }
        p.x = getInt(tmpb, tmp);
        tmp += 4;
        p.y = getInt(tmpb, tmp);
        tmp += 4;
        p.current = getInt(tmpb, tmp);
        tmp += 4;
        for(j = 0; j < 3; j++) {
            for(k = 0; k < 4; k++) tmp = LoadData(tmpb, p.gachuk[j][k], tmp);
        }
        tmp = LoadData(tmpb, ggameo, tmp);
        // checksum
        tmpint = new int[22];
        for(j = 0; j < 22; j++) {
            tmpint[j] = getInt(tmpb, tmp);
            tmp += 4;
        }
        // Dividing by the same multiplier used in SaveGame gives back the original byte, which is
        // then compared with the values just read from this file.
        tmpint[0] /= 21;
        tmpint[1] /= 7;
        tmpint[2] /= 73;
        tmpint[3] /= 219;
        tmpint[4] /= 17;
        tmpint[5] /= 7;
        tmpint[6] /= 11;
        tmpint[7] /= 13;
        tmpint[8] /= 71;
        tmpint[9] /= 3;
        tmpint[10] /= 14;
        tmpint[11] /= 12;
        tmpint[12] /= 14;
        tmpint[13] /= 21;
        tmpint[14] /= 5;
        tmpint[15] /= 9;
        tmpint[16] /= 7;
        tmpint[17] /= 713;
        tmpint[18] /= 21;
        tmpint[19] /= 4;
        tmpint[20] /= 6;
        tmpint[21] /= 34;
        // Both sides come from the same file: the stored products against dat3 and quest[0] as
        // loaded above.
        if(PW(dat3[4], 2) == tmpint[0] && PW(dat3[0], 0) == tmpint[1] &&
           PW(dat3[3], 0) == tmpint[2] && c.quest[0] == tmpint[3] &&
           PW(dat3[0], 0) == tmpint[4] && PW(dat3[3], 3) == tmpint[5] &&
           PW(dat3[2], 1) == tmpint[6] && PW(dat3[1], 1) == tmpint[7] &&
           PW(dat3[4], 3) == tmpint[8] && PW(dat3[0], 1) == tmpint[9] &&
           PW(dat3[3], 2) == tmpint[10] && PW(dat3[1], 3) == tmpint[11] &&
           PW(dat3[4], 1) == tmpint[12] && PW(dat3[2], 2) == tmpint[13] &&
           PW(dat3[1], 0) == tmpint[14] && PW(dat3[4], 0) == tmpint[15] &&
           PW(dat3[1], 2) == tmpint[16] && c.quest[0] == tmpint[17] &&
           PW(dat3[3], 1) == tmpint[18] && PW(dat3[2], 0) == tmpint[19] &&
           PW(dat3[0], 2) == tmpint[20] && PW(dat3[2], 3) == tmpint[21]) {
        } else {
            ExplanSet("加载失败", 1);
            return;
        }
        tmpb = null;
        
        WeatherCheck(dat1[3]);
        SetAlpha(time, false);
        SetCenter(c.x, c.y);
        GMBuff = null;
        gmg = null;
        sn.delay = true;
        m.LoadMap(i);
        // c.Where is set only after m.LoadMap(i) has run.
        c.Where = Where;
        URepaint = true;
        DRepaint = true;
        State = 5;
        c.State = 0;
        p.allstate = 0;

        // Pets are rebuilt from the loaded p.dat rows; a negative nowpet leaves the pet skill
        // unchanged.
        for(i = 0; i < p.nowmaxpet; i++) p.LoadPet2(p.dat[i][5], i);
        if(p.nowpet >= 0) p.skill = p.PDat[p.dat[p.nowpet][5]][2];

        ExplanSet("加载完成", 0);
    }

    /**
     * Any exception from the file system is reported as "not present".
     */
    static boolean exist(String a) {
        boolean tmti = false;
        try {
            tmti = FileSystem.isFile(a);
        } catch(Exception e) {}
        return tmti;
    }

    /**
     * Copies b.length bytes from offset c and returns the offset just past them.
     */
    public int LoadData(byte[] a, byte[] b, int c) {
        System.arraycopy(a, c, b, 0, b.length);
        return c + b.length;
    }
    
    /**
     * Reads b.length little-endian shorts, 2 bytes each.
     */
    public int LoadData(byte[] a, short[] b, int c) {
        for(int i = 0; i < b.length; i++) {
            b[i] = getShort(a, c);
            c += 2;
        }
        return c;
    }
    
    public int LoadData(byte[] a, int[] b, int c) {
        for(int i = 0; i < b.length; i++) {
            b[i] = getInt(a, c);
            c += 4;
        }
        return c;
    }
    
    /**
     * The CopyData overloads write at offset c and return the next free offset: 1 byte per byte, 2
     * per short, 4 per int.
     */
    public int CopyData(byte a, byte[] b, int c) {
        b[c] = a;
        return c + 1;
    }
    
    public int CopyData(int a, byte[] b, int c) {
        Int_Byte(b, a, c);
        return c + 4;
    }
    
    public int CopyData(byte a[], byte[] b, int c) {
        System.arraycopy(a, 0, b, c, a.length);
        return c + a.length;
    }
    
    public int CopyData(short[] a, byte[] b, int c) {
        for(int i = 0; i < a.length; i++) {
            Short_Byte(b, a[i], c);
            c += 2;
        }
        return c;
    }
    
    public int CopyData(int[] a, byte[] b, int c) {
        for(int i = 0; i < a.length; i++) {
            Int_Byte(b, a[i], c);
            c += 4;
        }
        return c;
    }

    /**
     * Examples: 0 gives "0金", 3000 gives "3千金", 1500 gives "1500金", 25000 gives "2.5万金" and 123456
     * gives "12.3万金". Only one decimal digit is kept, truncated and not rounded.
     */
    private static String fmtPrice(int a)
    {
      StringBuffer stringbuffer = new StringBuffer();
      if(a < 10000) {
        if(a % 1000 == 0)
        {
          if(a == 0) {
            stringbuffer.append(0);
            stringbuffer.append("金");
          } else {
            stringbuffer.append(a / 1000);
            stringbuffer.append("千金");
          }
        } else {
          stringbuffer.append(a);
          stringbuffer.append("金");
        }
      } else {
        int i = a / 10000;
        int j = (a % 10000) / 1000;
        stringbuffer.append(i);
        if(j != 0) {
          stringbuffer.append('.');
          stringbuffer.append(j);
        }
        stringbuffer.append("万金");
      }
      return stringbuffer.toString();
    }

    String[] GMOPT = { "储存", "读取", "设置", "游戏帮助", "主菜单" };
    String[] SeaDat = { "春", "夏", "秋", "冬" };
    String[] fname = { "臭泥鳅", "热乎乎的冰鱼", "干巴巴的鲣鱼", "精力鳗鱼", "鲤鱼", "小鲫鱼", "臭虾",
            "胖乎乎的盘鱼", "闪光的金枪鱼", "贪吃的鲨鱼", "剃刀鲶鱼", "斑鳜鱼", "弹涂鱼", "凶恶的琵琶鱼", "疯狂的乌鳢" };
    String[] ItemName = { "幸运奖券" , "", "", "", "", "玩具地图", "杰克的藏宝图", "珍珠项链", "真的藏宝图" };
    String[] Milk = { "牛奶", "鸡蛋", "羊毛" };
    int milkprice[] = { 1500, 800, 5000 };
    String[] Ment = { "PM / Program", "Park Ji-won", "Main Design", "Choi Min-su", "Sub / Interface Design", "Han Seo-jun", "Scenario", "Example Arts",
            "Ondol", "Example Arts, Director", "Q/A", "Example Soft Q/A Team", "", "", "Special Thanks", "You" };
}
