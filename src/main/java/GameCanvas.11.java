import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;

public class GameCanvas extends Card implements Runnable
{
  ImageData im;
  CharacterDat c;
  MapDat m;
  Pet p;
  
  Image GMBuff;
  Graphics gmg;
  byte[] opdat = new byte[4];
  byte[][] basket,seed;
  byte[][][] shop,sshop;
  Font f = Font.getDefaultFont();
  byte[] dat1 = new byte[8];
  int[] dat3 = new int[6];
  byte[] GM = new byte[5];
  
  String[] GMOPT = {"储存","读取","设置","游戏帮助","主菜单"};
  String[] SeaDat = {"春","夏","秋","冬"};
  
  public void MakeOptData()
  {
    gmg.setColor(0xefe2c1);
    gmg.fillRect(9,32,158,145);
    for(int i=0;i<4;++i)
    gmg.drawImage(im.GM[10+i],33,56+i*29,1);
  for(int i=0;i<5;++i)
  {
    // opdat[0..2] are levels 0–5, shown as that many filled marks out of five. opdat[3] picks the
    // image GM[6+opdat[3]].
    if(opdat[0]>i)
      gmg.drawImage(im.GM[2],69+i*18,56,4);
    else
      gmg.drawImage(im.GM[3],69+i*18,56,4);
    
    if(opdat[1]>i)
      gmg.drawImage(im.GM[2],69+i*18,85,4);
    else
      gmg.drawImage(im.GM[3],69+i*18,85,4);
    
    if(opdat[2]>i)
      gmg.drawImage(im.GM[2],69+i*18,114,4);
    else
      gmg.drawImage(im.GM[3],69+i*18,114,4);
  }//for
  
  gmg.drawImage(im.GM[6+opdat[3]],110,146,1);
  
  }
  
  public void MakeGameMenu(Graphics g)
  {
    g.setColor(0x5d1014);
    g.fillRect(0, 0, GMBuff.getWidth(),GMBuff.getHeight());
    g.setColor(0xbb924b);
    // The two rectangles are inset differently, so together they leave each corner pixel unfilled.
    g.fillRect(2,3,GMBuff.getWidth()-4, GMBuff.getHeight()-6);
    g.fillRect(3,2,GMBuff.getWidth()-6,GMBuff.getHeight()-4);
    g.drawImage(im.GM[11],3,9,4);
    g.drawImage(im.GM[12],173,9,8);
    
    g.setColor(0xead190);
    g.fillRect(13,27,151,147);
    for(int i=0;i<150;i+=15)
    {
        g.drawImage(im.GM[22],13+i,21,4);
        g.drawImage(im.GM[23],13+i,174,4);
    }
    for(int i=0;i<144;i+=18)
    {
        g.drawImage(im.GM[24],7,27+i,4);
        g.drawImage(im.GM[25],163,27+i,4);
    }//for
    // This closes each side column at y=174, where the loop's last tile, starting at 153, stops
    // short.
    g.drawImage(im.GM[24],7,174,36);
        g.drawImage(im.GM[25],163,174,36);
        
        g.drawImage(im.GM[18],7,21,4);
        g.drawImage(im.GM[19],163,21,4);
        g.drawImage(im.GM[20],7,174,4);
        g.drawImage(im.GM[21],163,174,4);
    
    MakeMoneyTab(g);
    
    if(GM[0]==1||GM[0]==2)
    {
      g.setColor(0x8c5e06);
      g.drawRect(14,29,149,97);
      g.setColor(0xc6a756);
      g.drawRect(13,129,149,34);
      g.setColor(0xefe2c1);
      g.fillRect(14,130,148,33);
      g.setColor(0xfffcf4);
      g.drawRect(14,130,147,32);
      g.setColor(0xd3be88);
      g.drawLine(14,162,161,162);
      g.drawImage(im.GM[16],162,167,8);
      // Tab 1 shows the seed bag (mode 0) and tab 2 the user basket (mode 1).
      MakeBasketWindow(18,36,GM[0]-1,g);
    }
    
    for(int i=0;i<5;++i)
  {
    // GM[0] is the open tab (0–4). Tabs before it sit at the left, tabs after it are pushed right
    // (tab 4 at 136, tab 3 at 117), and the open one gets the wider background plus its label.
    if(i<GM[0])
    g.drawImage(im.GM[5+i],19+i*19,4,4);
    else if(i>GM[0])
    g.drawImage(im.GM[5+i],136-(4-i)*19,4,4);
    else 
    {
    g.drawImage(im.GM[10],20+i*19,4,4);
    g.drawImage(im.GM[i],49+i*19,7,1);
    }
  }//for
  
    switch(GM[0])
    {
    case 0:
      g.setColor(0xce9c41);
      g.drawRect(12,28,151,18);
      g.drawLine(9,48,166,48);
      g.drawRect(12,140,151,37);
      g.setColor(0xfffcf4);
      g.drawRect(13,29,149,16);
      g.drawRect(13,141,149,35);
      g.setColor(0xd3be88);
      g.drawLine(13,45,162,45);
      g.drawLine(13,176,162,176);
      g.setColor(0xefe2c1);
      g.fillRect(14,30,148,15);
      g.fillRect(14,142,148,34);
      g.drawLine(9,49,166,49);
      
      g.fillRect(36,53,22,22);
      g.fillRect(60,53,101,22);
      g.setColor(0xce9c41);
      g.drawRect(35,52,23,23);
      g.drawRect(59,52,102,23);
      g.setColor(0x5d1014);
      g.drawRect(34,51,25,25);
      g.drawRect(59,51,103,25);
      
    // dat1[0] counts years from zero, and dat1[1] must be 0–3 to index SeaDat.
    g.drawString("第"+(int)(dat1[0]+1)+"年  "+SeaDat[dat1[1]]+" , "+(int)dat1[2]+"日",88,31,1);
    g.setColor(0xc6a756);
    for(int i=0;i<3;++i)
      g.drawLine(55,89+i*19,141,89+i*19);
      
    g.drawImage(im.GM[29],14,57,4);
      
    g.drawImage(im.GM[30],14,101,4);
    // A negative nowpet means no pet, so its slot stays empty.
    if(p.nowpet>=0)
    {
      g.drawImage(p.APet[p.nowpet][4],46,66,3);
      g.setColor(0x5d1014);
      g.drawString(p.name[p.dat[p.nowpet][5]],77,58,4);
    }
    MakeSkillWindow(g);
    break;
    
    case 1:
      g.drawImage(im.GM[14],GMBuff.getWidth()/2,167,1);
      break;
    case 2:
      g.setColor(0x8c5e06);
      g.drawRect(155,35,7,85);
      g.setColor(0x000000);
      g.fillRect(156,36,6,84);
      g.drawImage(im.GM[15],GMBuff.getWidth()/2,167,1);
      g.drawImage(im.GM[26],155,29,4);
      g.drawImage(im.GM[27],155,120,4);
      break;
    case 3:
          g.setColor(0xefe2c1);
          g.fillRect(27,40,123,57);
          g.fillRect(27,115,123,60);
          g.setColor(0x5d1014);
      g.drawRect(25,38,126,60);
      g.drawRect(25,113,126,63);
      g.setColor(0xce9c41);
      g.drawRect(26,39,124,58);
      g.drawRect(26,114,124,61);
      g.drawImage(im.GM[33],25,25,4);
      g.drawImage(im.GM[34],25,100,4);
      
      break;
    case 4:
      g.setColor(0x5d1014);
      g.drawRect(15,32,146,140);
      g.setColor(0xce982c);
      g.drawRect(16,33,144,138);
      g.setColor(0xfffcf4);
      g.drawRect(17,34,142,136);
      g.setColor(0xd4be88);
      g.drawLine(17,170,159,170);
      g.setColor(0xefe2c1);
      g.fillRect(18,35,141,135);
      for(int i=0;i<5;++i)
      {
        g.setColor(0xfffcf4);
        g.drawRect(23,42+i*26,130,19);
        g.setColor(0x6d4900);
        g.fillRect(24,43+i*26,129,18);
        g.setColor(0xfff8eb);
        g.drawString(GMOPT[i],88,45+i*26,1);
      }
      break;
    }//switch
  }
  
  public void MakePetShop(Graphics g)
  {
    g.setColor(0x5d1014);
    g.fillRect(0,0,176,202);
    g.setColor(0xbb924b);
    g.fillRect(2,2,172,198);
    g.drawImage(im.GM[0],88,3,1);
    g.setColor(0x5d1014);
    g.fillRect(8,27,160,150);
    g.setColor(0xead190);
    g.fillRect(10,29,156,146);
    
    g.setColor(0xc6a756);
    g.drawRect(14,31,30,118);
    g.drawRect(47,31,112,118);
    g.drawRect(14,152,145,20);
    g.setColor(0x8c5e06);
    g.drawRect(14,31,7,118);
    g.setColor(0x000000);
    g.fillRect(15,32,6,117);
    g.setColor(0xefe2c1);
    g.fillRect(22,32,22,117);
    g.fillRect(48,32,111,117);
    g.fillRect(15,153,144,19);
    g.setColor(0xccb783);
    g.drawLine(48,51,158,51);
    g.setColor(0xfff6df);
    g.drawLine(48,52,158,52);
    g.setColor(0xead190);
    g.drawRect(17,154,98,16);
    g.setColor(0x5d1014);
    g.fillRect(18,155,97,15);
    
    g.setColor(0xffffff);
    g.fillRect(60,57,90,85);
    g.setColor(0xc6977f);
    g.drawRect(59,56,91,86);
    g.drawImage(im.GM[1],119,158,4);
    g.drawImage(im.GM[2],14,31,4);
    g.drawImage(im.GM[3],14,143,4);
    
    MakeMoneyTab(g);
  }
  
  public void MakeSkillShop(Graphics g)
  {
    g.setFont(f);
    g.setColor(0x5d1014);
    g.fillRect(0,0,176,202);
    g.setColor(0xbb924b);
    g.fillRect(2,2,172,198);
    g.setColor(0x5d1014);
    g.fillRect(1,28,174,116);
    g.fillRect(0,145,176,34);
    g.setColor(0xead190);
    g.fillRect(3,30,170,112);
    g.fillRect(2,147,172,30);
    for(int i=0;i<5;++i)
    {
      g.setColor(0xc6a756);
      g.drawRect(7,35+i*21,162,18);
      g.setColor(0x000000);
      g.fillRect(7,35+i*21,18,18);
      g.setColor(0xefe2c1);
      g.fillRect(25,35+i*21,144,18);
      // A negative skill id in sshop leaves the row blank.
      if(sshop[GM[4]][i][0]>=0)
      {
        g.drawImage(im.SKILL[sshop[GM[4]][i][0]],8,36+i*21, 4);
        g.setColor(0xbb924b);
        // A non-positive [1] means the skill is mastered, so no level or price is shown.
        if(sshop[GM[4]][i][1]<=0)
        g.drawString(m.Skillname[sshop[GM[4]][i][0]]+" 已精通", 28,38+i*21,4);
        else
        {
          byte k=c.skill[sshop[GM[4]][i][0]];
          g.drawString(m.Skillname[sshop[GM[4]][i][0]]+"Lv"+(k+1), 28,38+i*21,4);
          // Each skill has four price entries, one per level. For example, skill 3 at level 2
          // reads skillprice[14].
          g.drawString(fmtPrice(m.skillprice[sshop[GM[4]][i][0]*4+k]),170,38+i*21,8);
        }//else2
      }//if1
    }
    MakeMoneyTab(g);
  }
  
  public void MakeShopMenu(Graphics g,int dir)
  {
    g.setColor(0x5d1014);
    g.fillRect(0,0,176,202);
    g.setColor(0xbb924b);
    g.fillRect(2,2,172,198);
    g.setColor(0x5d1014);
    g.fillRect(9,23,159,99);
    g.setColor(0x8c5e06);
    g.drawRect(11,25,154,94);
    g.setColor(0xead190);
    g.fillRect(12,26,153,93);
    g.drawImage(im.GM[4],9,116,4);
    g.drawImage(im.GM[5],162,116,4);
    g.drawImage(im.GM[6],9,23,4);
    g.drawImage(im.GM[7],162,23,4);
    
    if(dir==0)
    {
      // When GM[4] is 7 or more, the second tab and the side arrows are left out.
      if(GM[4]<7)
      {
      g.drawImage(im.GM[18],3,9,4);
      g.drawImage(im.GM[19],173,9,8);
      }
      // With dir 0, GM[0] is 5 or 6. (GM[0]-5)*2 picks image 0 or 2 for the first tab and 3 or 1
      // for the other, and the active one sits 1 px lower.
      g.drawImage(im.GM[(GM[0]-5)*2],20,4+(GM[0]-5),4);
      if(GM[4]<7)
      g.drawImage(im.GM[3-(GM[0]-5)*2],96,4+(1-(GM[0]-5)),8);
    }//dir==0
    else
    {
      if(GM[0]==7)
      g.drawImage(im.GM[20],88,2,1);
      else if(GM[0]==11)
      g.drawImage(im.GM[21],88,2,1);
      else
      g.drawImage(im.GM[22],88,2,1);
    }
    
    g.setColor(0x5d1014);
    g.fillRect(9,127,159,50);
    g.setColor(0x8c5e06);
    g.drawRect(11,129,154,45);
    g.setColor(0xead190);
    g.fillRect(12,130,153,44);
    g.drawImage(im.GM[4],9,171,4);
    g.drawImage(im.GM[5],162,171,4);
    g.drawImage(im.GM[6],9,127,4);
    g.drawImage(im.GM[7],162,127,4);
    
    g.setColor(0xfff6df);
    g.drawLine(12,152,164,152);
    g.setColor(0xce9c41);
    g.drawLine(12,151,164,151);
    
    // Shop GM[4] below 7 lists seeds from shop[GM[4]], 7 lists items from shop[4] and 8 lists
    // crops from shop[5].
    if(GM[0]==5)
    {
      if(GM[4]<7)
      {
        // 物品展示
        MakeBasketWindow(18,30,2,g);
      }//if
      else if(GM[4]==7)
      {
        MakeBasketWindow(18,30,3,g);
      }
      else if(GM[4]==8)
      {
        MakeBasketWindow(18,30,4,g);
      }
    }//if
    else if(GM[0]==6||GM[0]==7||GM[0]==11||GM[0]==12)
    {
      
      g.setColor(0x8c5e06);
      g.drawRect(155,29,7,85);
      g.setColor(0x000000);
      g.fillRect(156,30,6,84);
      g.drawImage(im.GM[15],155,23,4);
      g.drawImage(im.GM[16],155,114,4);
      MakeBasketWindow(18,30,1,g);
      
    }//else
    
    MakeMoneyTab(g);
  }
  
  public void MakeMoneyTab(Graphics g)
  {
    g.setColor(0x5d1014);
    g.fillRect(8,181,160,17);
    g.setColor(0xf0dfbe);
    g.drawRect(7,183,161,12);
    g.setColor(0xe8ce9d);
    g.fillRect(8,184,160,11);
    g.drawImage(im.MNum[10],4,181,4);
    g.drawImage(im.MNum[11],168,181,4);
    g.drawImage(im.MNum[12],14,183,4);
    int i=140;
    int j=10;
    // dat3[0] is expected to be non-negative, because its remainders index MNum directly.
    g.drawImage(im.MNum[dat3[0]%10],151,184,4);
    for(int k=1;k<11;++k)
    {
      if(dat3[0]>=j)
      {
        // Digits are drawn right to left, 11 px apart, from the ones digit at x=151. Example: 1234
        // puts 4 at 151, 3 at 140, 2 at 129 and 1 at 118, then j=10000 exceeds it and k=100 ends
        // the loop.
        g.drawImage(im.MNum[ dat3[0]%(j*10)/j ],i,184,4);
        // After every third digit a separator is drawn 10 px to its right, so 1234 gets one
        // between the 1 and the 2.
        if(k>0&&k%3==0 )
        g.drawImage(im.MNum[13],i+10,192,4);
      }//if j
      else k=100;
      i-=11;
      j*=10;
    }
    
  }
  
  public void MakeSkillWindow(Graphics g)
  {
    for(int i=0;i<12;++i)
    {
      g.setColor(0x5d1014);
      // The 12 skills form 3 rows of 4, with a pitch of 36 px across and 20 px down. For example,
      // skill 5 sits in column 1, row 1, at 70,98.
      g.drawRect(34+i%4*36,78+i/4*20,20,20);
      g.setColor(0xce9c41);
      g.drawRect(35+i%4*36,79+i/4*20,18,18);
      g.setColor(0xefe2c1);
      g.drawRect(36+i%4*36,80+i/4*20,16,16);
      g.setColor(0x280e04);
      g.drawRect(36+i%4*36,80+i/4*20,15,15);
      g.setColor(0x6d4900);
      g.fillRect(37+i%4*36,81+i/4*20,15,15);
      if(c.skill[i]>0)
      {
        g.drawImage(im.SKILL[i],36+i%4*36,80+i/4*20, 4);
        // Learned skills get a translucent overlay. Alpha is set back to 255 because the setting
        // stays on g and would tint everything drawn later.
        g.setAlpha(80);
        g.setColor(0x5d1014);
        g.fillRect(37+i%4*36,81+i/4*20,15,15);
        g.setAlpha(255);
      }
    }
  }
  
  public void MakeBasketWindow(int x,int y,int mode,Graphics g)
  {
    g.setColor(0x6d4900);
    g.fillRect(x,y,135,84);
    
    g.setColor(0x000000);
    // The grid is 8 columns by 5 rows of 17 px cells, and icons are centred 8 px into each cell.
    for(int i=0;i<8;++i)
      g.drawLine(x+i*17,y,x+i*17,y+84);
    for(int i=0;i<5;++i)
      g.drawLine(x,y+i*17,x+133,y+i*17);
    // The shop windows (y=30) get a darker outer grid than the game menu basket (y=36).
    if(y<=30)
      g.setColor(0x8c5e06);
    else
      g.setColor(0xd8a549);
    for(int i=0;i<9;++i)
    {
      g.drawLine(x-1+i*17,y,x-1+i*17,y+84);
    }//for
    for(int i=0;i<6;++i)
      g.drawLine(x-1,y-1+i*17,x+135,y-1+i*17);
    
    switch(mode)
    {
    case 0:
      //種子背包
      
      for(int i=0;i<40;++i)
      {
        if(seed[i][0]>=0)
        g.drawImage(im.Seed[seed[i][0]/18],x+8+(i%8)*17,y+8+(i/8)*17,3);
      }
      break;
    
      case 1:
      //使用者背包
        for(int i=GM[3]*8;i<40+GM[3]*8;++i)
        {
          if(i<120)
          {
          if(basket[i][0]>=0)
          {
          // Codes of 100 and up map to Item[19+code-100], 80–99 to Item1, and below 60 to Crop. In
          // 60–79, five codes share one image, e.g. 67 gives Item[1].
          if(basket[i][0]>=100)
          g.drawImage(im.Item[19+basket[i][0]-100],x+8+i%8*17,y+8+(i/8-GM[3])*17,3);
          else if(basket[i][0]>=80)
          g.drawImage(im.Item1[basket[i][0]-80],x+8+i%8*17,y+8+(i/8-GM[3])*17,3);
          else if(basket[i][0]>=60)
          g.drawImage(im.Item[(basket[i][0]-60)/5],x+8+i%8*17,y+8+(i/8-GM[3])*17,3);
          else
          g.drawImage(im.Crop[basket[i][0]],x+8+i%8*17,y+8+(i/8-GM[3])*17,3);
          }
          }//if<120
          else
          {
            // Slot indices of 120 and above are drawn as a crossed-out cell instead of reading
            // basket.
            g.setColor(0xbb924b);
            g.fillRect(x+i%8*17,y+(i/8-GM[3])*17,16,16);
            g.setColor(0xaa813a);
            g.drawLine(x+i%8*17+1,y+(i/8-GM[3])*17+1,x+i%8*17+14,y+(i/8-GM[3])*17+14);
            g.drawLine(x+i%8*17+1,y+(i/8-GM[3])*17+15,x+i%8*17+14,y+(i/8-GM[3])*17+1);
          }
        }
      break;
      
      case 2:
        for(int i=0;i<40;++i)
      {
        
          if(shop[GM[4]][i][0]>=0)
          g.drawImage(im.Seed[shop[GM[4]][i][0]/18],x+8+i%8*17,y+8+i/8*17,3);
      
      }
      break;
      
      case 3:
      for(int i=0;i<40;++i)
      {
          if(shop[4][i][0]>=0)
          g.drawImage(im.Item[(shop[4][i][0]-60)/5],x+8+i%8*17,y+8+i/8*17,3);
      
      }
      break;
      
      case 4:
      for(int i=0;i<40;++i)
      {
          if(shop[5][i][0]>=0)
          g.drawImage(im.Crop[shop[5][i][0]],x+8+i%8*17,y+8+i/8*17,3);
      
      }
      break;
    }
  }
  
}
