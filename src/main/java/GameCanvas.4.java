import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;

public class GameCanvas extends Card implements Runnable
{
	ImageData im;            // 公用图像变量，各描画时需要的图像数据从中获得
	CharacterDat c;          // 角色类对象，相关数据和处理由此进行
	MapDat m;                // 地图类对象，相关数据和处理由此进行
	NPC n;                   // NPC类对象，相关数据和处理由此进行
	Effect e;                // 特效类对象，相关数据和处理由此进行
	boolean nownosound=false;
	int ThisSave;            // 现在保存着的文件序号
	int State;               // 游戏状态 0-Logo 1-标题画面 2-游戏开始菜单 5-游戏中 6-发生对话
	int h;                   // 上下边框高度
	int bh;                  // 主体窗口Y座标
	int w1;                  // 读取菜单窗口X座标
	int h1;                  // 读取菜单窗口Y座标
	int w2;                  // GM窗口X座标
	int h2;                  // GM窗口Y座标
	int KeyCode=-999;        // Event取得的瞬间的键盘编号 (-999为无输入)
 	boolean URepaint;        // 上侧重绘
 	boolean DRepaint;        // 下侧重绘
 	boolean Space;           // 上下侧活动变量绘制
    boolean OPTION;           // OPTION画面
    boolean EXPLAN;           // 说明画面
    boolean LOAD;             // 读取菜单画面
    boolean RANK;             // 排名画面
    boolean CASH;           // CashMenu画面
    boolean WAP;           // WapMenu画面
	int cashprice;
  	int cashState;           // 购买处理状态
	int Tou=-1;
	Image Buff;
	Image PBuff;              // Popup图背景图像
	Graphics pg;             // Popup图像
	Image GMBuff;              // 菜单窗口背景图像
	Graphics gmg;            // GMBuff的Graphics
	byte[] opdat=new byte[4];      // 选项设定值
	byte minikind;           // 迷你游戏种类
	Font f=Font.getDefaultFont();    // 字库
	byte[] opt=new byte[47];   // 游戏进行标志
	byte[] GM=new byte[5];     // 菜单光标等状态
	byte[] Menucur;    // 3-模式 4-槽 5-继续/重新开始选择 6-是/否选择
	int ani;                 // 一般动画
	int lani;                // 加载等待动画
	String Explan;           // 提示框文字
   	int ExplanDelay;         // 提示框显示时间
	int PInfo=0;             // 道具信息绘制
	int darkani=-1;          // Dark特效状况
 	String[] rankphone=new String[10];
 	int[] rankpoint=new int[10];
	int myrank;
	int mypoint;

   public void paint(Graphics g)
   {
 
   // 提示框：按键或超时后关闭
   if((State>=5 || State==2) && Explan!=null)
   {
   	if(KeyCode == 8 || KeyCode == 53 || KeyCode == 99 || ExplanDelay <= 0) Explan=null;
   	// KeyCode is consumed even when the box stays open, so no key reaches the item-info check or
   	// the current state in the same frame.
   	KeyCode=-999;
   	}
   	// 道具信息：任意键关闭
   	if((State>=5 || State==2) && KeyCode != -999 && PInfo>0)
   	{
   		PBuff=null;
   		pg=null;
 	   	PInfo=0;
 	   	// State 10 restores popup 55, and every other state restores popup 7.
 	   	if(State==10) m.LoadPopup(55,0,0);
		else 	m.LoadPopup(7,0,0);
   		KeyCode=-999;
   		}
     // Border bars are drawn only on frames that set Space. In states 5, 6, 7 and 9 the top and
     // bottom panels are also redrawn and flagged.
     if(Space)
      {
      	if(h>0)
      	{
      	g.setColor(0x6D4900);
      	g.fillRect(0,0,this.getWidth(),h);
      	g.fillRect(0,this.getHeight()-h,this.getWidth(),h);
      	if(State==5 || State==6 || State==7 || State==9)
      	{
         DrawUp(g);
         DrawDown(g,true);
		DRepaint=true;
		URepaint=true;
      	}
      	}
      Space=false;
      };

    switch(State)
      {
		case 0: 
        {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			if(ani<=50)
				g.drawImage(im.MN[0],(this.getWidth()-im.MN[0].getWidth())/2,(this.getHeight()-im.MN[0].getHeight())/2,0 | 4);
			else
				g.drawImage(im.MN[1],(this.getWidth()-im.MN[1].getWidth())/2,(this.getHeight()-im.MN[1].getHeight())/2,0 | 4);
    		ani++;
			// A key during the logo skips ahead: before ani 50 it jumps to the second image, and
			// after that to 100, which ends the logo at once.
			if(KeyCode!=-999)
				if(ani<50) ani=50;
				else ani=100;   				
    		// ani is reset here because State 16 reuses it as its own 30-frame timer.
    		if(ani>=100){
    			ani=0;
				im.LoadTitleMenu(3,this.getWidth(),0);
                State=16;
    			}
    		KeyCode=-999; 
			break;
		}   		
     	case 1: 
			{
DrawTitle(g);
break;
		}
		case 2: {
			DrawMenu(g);
			break;
		}
		// States 5, 127, 6 and 7 fall through to the same in-game drawing.
		case 5: ;
		case 127: ;
		case 6: ;
		case 7:
		{
		 PlayGame(g);
		 if(State==6) DrawUp(g);
		 if(darkani>=0) e.OpenDark(g);
		 if(State==6)
		 {
		 // The popup background is only drawn on screens at least 240 pixels wide.
		 if(m.PopBuff!=null  && this.getWidth()>=240) g.drawImage(m.PopBuff,(this.getWidth()-m.PopBuff.getWidth())/2,(this.getHeight()-m.PopBuff.getHeight())/2,4);
		 if(DRepaint) n.DrawTalk(g);
         if(n.Talkimg!=null) g.drawImage(n.Talkimg,this.getWidth()-5,h+bh-16,40);
         if(State==6 || State==9) DrawTalk(g);
		 }
		  if(opt[2]==1 || (Tou>=0 && Tou<=4) )
		  {
		  // During talk (State 6) the skip hint sits 12 pixels higher than in other states.
		  if(State==6) DrawStr("# ：跳过",0xFFDF16,this.getWidth()-72,h+bh-32,g);
		  else DrawStr("# ：跳过",0xFFDF16,this.getWidth()-72,h+bh-20,g);
		  }
		  break;
		}
		case 8:
		{
		  e.DrawDark(g);
		  break;
		}
		case 9:
			{
			// Any open NPC popup is cancelled while in State 9.
			if(n.popup>=0) n.popup=-1;
			if(GMBuff==null)PlayGame(g);
            if(State==9 && n.TBuff!=null){
            if(n.Talkimg!=null) g.drawImage(n.Talkimg,this.getWidth()-5,h+bh-16,40);
 			DrawTalk(g);}
            else {
            if(GMBuff!=null){
             DrawGameMenu(g);DrawPoint(g);
            }}
            if(GMBuff==null && n.TBuff==null){
            DrawDown(g,true);
                }
            DrawPopup(g);
			break;
		}
		case 10:
		{
		 DrawUp(g);
         DrawDown(g,true);
		 DrawDownAction(g);
		 DrawGameMenu(g);
		 break;
		}
		case 11:
		{
		switch(minikind)
		{
		case 0: PlayMini0(g);break;
		case 1: PlayMini1(g);break;
		case 2: PlayMini2(g);break;
		}
		break;
		}
		case 12:
		{
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		// Alpha rises from 50 to 250 over ani 0..20 and stays 255 in between. It then falls from
		// 250 at ani 80 to 60 at ani 99, and at 100 the state moves to 7.
		if(ani<=20) g.setAlpha(50+ani*10);
		else if(ani>=80) g.setAlpha(250-(ani-80)*10);
		g.drawImage(im.mini[0],this.getWidth()/2,this.getHeight()/2,3);
        g.setAlpha(255);
		ani++;
		if(ani>=100)
		{
		DrawUp(g);
        DrawDown(g,true);
		DRepaint=true;
		URepaint=true;
		im.mini=null;
		State=7;
		}
		break;
		}
        case 16:
        {
        g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.drawImage(im.MN[0],(this.getWidth()-im.MN[0].getWidth())/2,(this.getHeight()-im.MN[0].getHeight())/2,0 | 4);
       ani++;
       // The screen is left after 30 frames or on a key, and KeyCode is cleared only then.
       if(ani>=30 || KeyCode!=-999)
       {
       KeyCode=-999;
       LoadTitle();
       }
       break;
        }
        case 13:
        {
        DrawEnding0(g);
        break;
        }
        case 14:
        {
        DrawEnding1(g);
        break;
        }
        case 15:
        {
        DrawEnding2(g);
        break;
        }
      };
      // 限时事件倒计时
      if(State>=5)
  		    {
  		    if(opt[7]==1)
  		    {
			 if(State==5)ani--;
		     DrawMiniTime(g,ani,18);
             // The time-out fires only once ani is 4 or less and the character has stopped moving.
             // The flag is cleared at once, so it fires a single time.
             if(ani<=4 && c.movex==0 && c.movey==0) 
             {
             opt[7]=0;
 			 c.FindNearSpace(8);
 			 TalkSet(9,18,"");
 			 c.hp[0]=0;
 			 }
 			}
           else if(opt[13]==1)
           {
			 	if(State==5)ani--;
          	  DrawMiniTime(g,ani,22);
          	  if(ani<=4 && c.movex==0 && c.movey==0)
          	  {
          	    opt[13]=0;
         	    c.FindNearSpace(22);
          	    TalkSet(23,22,"");
          	    c.hp[0]=0;
            	c.HPFP(-5000,0,3);
 				}
          	  }
 			else if(opt[18]==1)
 			{
			 if(State==5)ani--;
   		      DrawMiniTime(g,ani,5);
    			if(ani<=4 && c.movex==0 && c.movey==0) 
                {
                opt[18]=0;
                c.FindNearSpace(46); 
                TalkSet(0,418,"");
 				}
 			}
            else if(opt[27]==1)
 			{
			 if(State==5)ani--;
   		     DrawMiniTime(g,ani,29);
    			if(ani<=4 && c.movex==0 && c.movey==0) 
                {
                c.FindNearSpace(19);
                c.FindNearSpace(20);
                opt[27]=0;
                TalkSet(20,9,"");
 				}
 			}
        if(PInfo>0)
        {
        
        // PBuff is centred on the assumption that it measures 134 by 132.
        g.drawImage(PBuff,(this.getWidth()-134)/2,(this.getHeight()-132)/2,4);
        }
 			}
    if(OPTION)
    {
    g.drawImage(GMBuff,w2,h2,4);
    g.drawImage(im.GM[14+GM[2]],w2+33,h2+56+GM[2]*29,1);
    g.drawImage(im.GM[8],w2+64-GM[3]/5,h2+59+GM[2]*29,8);
    g.drawImage(im.GM[9],w2+157+GM[3]/5,h2+59+GM[2]*29,4);
    if(GM[2]>2)g.drawImage(im.GM[4+opdat[GM[2]]],w2+110,h2+88+(GM[2]-1)*29,1);
    // GM[3] cycles 0..9, and GM[3]/5 gives 0 or 1, so the side arrows shift out by one pixel every
    // five frames.
    GM[3]=(byte)((GM[3]+1)%10);
    }
    else if(EXPLAN)
    { 
    g.drawImage(GMBuff,w2,h2,4);
  
    }
    else if(WAP==true)
    {
    g.setColor(0x69480C);
    g.fillRect(w2+25,h2+40,128,129);
   	g.setColor(0x000000);
   	g.drawRect(w2+24,h2+39,129,130);
 	g.setColor(0xFFF5DC);
   	g.drawRect(w2+25,h2+40,127,128);
	g.drawString("使用此功能",w2+88,h2+53,1);
   	g.drawString("使用此功能",w2+88,h2+70,1);
   	g.drawString("通话费用将",w2+88,h2+87,1);
        g.drawString("",w2+88,h2+124,1);
        g.setColor(0xEFD394);
        // GM[1] of 0 puts the selection box on 是 (x offset 36), and 1 puts it on 否 (x offset 95).
        g.drawRect(w2+88-52+GM[1]*59,h2+142,46,20);
        g.setColor(0xA57929);
   	g.fillRect(w2+88-51+GM[1]*59,h2+143,45,19);
        g.setColor(0xffffff);
        g.drawString("是",w2+88-30,h2+146,1);
        g.drawString("否",w2+88+30,h2+146,1);
    }
    else if(CASH==true)
    {
    g.setColor(0x69480C);
    g.fillRect(w2+25,h2+40,128,129);
   	g.setColor(0x000000);
   	g.drawRect(w2+24,h2+39,129,130);
 	g.setColor(0xFFF5DC);
   	g.drawRect(w2+25,h2+40,127,128);
	if(cashState==0 ) 
	{
	g.drawString("ZETA移植汉化，",w2+26,h2+53,4);
        g.drawString("童年已买过单啦！",w2+26,h2+70,4);
        g.drawString("感谢游玩~",w2+26,h2+87,4);
        g.drawString("是否领取。",w2+26,h2+104,4);
        g.drawString("购买后自动保存",w2+26,h2+124,4);
        g.setColor(0xEFD394);
        g.drawRect(w2+88-52+GM[1]*59,h2+142,46,20);
        g.setColor(0xA57929);
   	g.fillRect(w2+88-51+GM[1]*59,h2+143,45,19);
        g.setColor(0xffffff);
        g.drawString("领取",w2+88-30,h2+146,1);
        g.drawString("否",w2+88+30,h2+146,1);
      }
    else  switch(cashState)
	{
    case 1:
   { 
    String cn="否";
	// The dots grow from none to three as ani cycles 0..3.
	for(int i=0;i<ani;i++) cn+=".";
    g.drawString(cn,w2+88,h2+70,1);
	g.drawString("正在连接服务器",w2+88,h2+90,1);
	g.drawString("请不要断开连接.",w2+88,h2+107,1);
	ani++;
	ani%=4;
	break;
   	}
	case 2:
	g.drawString("购买成功",w2+88,h2+53,1);
	g.drawString("数据已存档.",w2+88,h2+140,1);break;
	case 3:
	g.drawString("OK:确认",w2+88,h2+53,1);
	g.drawString("购买失败",w2+88,h2+70,1);
	g.drawString("购买限额",w2+88,h2+87,1);
	g.drawString("数据已存档.",w2+88,h2+140,1);break;
	case 4:
	g.drawString("OK:确认",w2+88,h2+53,1);
	g.drawString("购买失败",w2+88,h2+70,1);
	g.drawString("购买失败",w2+88,h2+87,1);
	g.drawString("数据已存档.",w2+88,h2+140,1);break;
	case 5:
	g.drawString("OK:确认",w2+88,h2+53,1);
	g.drawString("连接失败",w2+88,h2+70,1);
	g.drawString("查看排名",w2+88,h2+87,1);
	g.drawString("数据已存档.",w2+88,h2+140,1);break;
	}
   }
   else if(RANK)
   {
   	g.drawImage(GMBuff,w2,h2,4);
	if(GM[1]==0)
	{
    g.setColor(0x69480C);
    g.fillRect(w2+25,h2+40,128,129);
    g.setColor(0xFFF5DC);
	g.drawString("OK:确认",w2+88,h2+53,1);
	g.drawString("登录排名服务器时",w2+88,h2+70,1);
	g.drawString("是否领取。",w2+88,h2+87,1);
	g.drawString("",w2+88,h2+114,1);
   	g.setColor(0xEFD394);
   	g.drawRect(w2+88-52+GM[2]*59,h2+137,46,20);
   	g.setColor(0xA57929);
   	g.fillRect(w2+88-51+GM[2]*59,h2+138,45,19);
   	g.setColor(0xffffff);
   	g.drawString("是",w2+88-30,h2+140,1);
   	g.drawString("否",w2+88+30,h2+140,1);
   	}
   	else if(GM[1]==1)
   	{
    g.setColor(0x69480C);
    String cn="否";
	for(int i=0;i<GM[2];i++) cn+=".";
	g.drawString(cn,w2+88,h2+90,1);
   	// The dot count cycles 0..4, wrapping through GM[2].
   	GM[2]=(byte)((GM[2]+1)%5);
	}
   	else if(GM[1]==2)
   	{
		// GM[3] picks a page of five: 0 shows ranks 1-5 and 1 shows ranks 6-10. The rank arrays
		// hold 10 entries, so no other page fits. A negative point marks an empty entry.
		for(int i=GM[3]*5;i<5+GM[3]*5;i++)
		if(rankpoint[i]>=0)
		{
        g.setColor(0x69480C);
		g.drawString((i+1)+"等 "+rankphone[i],w2+15,h2+40+(i%5)*22,0 | 4);
        g.setColor(0x000044);
		g.drawString(""+rankpoint[i]+"分",w2+166,h2+40+(i%5)*22,0 | 8);
		}
		else
		{
        g.setColor(0x69480C);
		g.drawString((i+1)+"名",w2+15,h2+40+(i%5)*22,0 | 4);
		g.drawString("---",w2+75,h2+40+(i%5)*22,0 | 4);
        g.setColor(0x000044);
		g.drawString("名 ",w2+166,h2+40+(i%5)*22,0 | 8);
		}
	g.drawImage(im.GM[2],w2+15,h2+180,0 | 4);
	g.drawImage(im.GM[3],w2+161,h2+180,0 | 8);
        g.setColor(0x000000);
	g.drawString("分"+myrank+"名",w2+15,h2+158,0 | 4);
	g.drawString(""+mypoint+"分",w2+166,h2+158,0 | 8);
   	}
	else if(GM[1]==3)
	{
	g.drawString("0分",w2+88,h2+53,1);
	g.drawString("查看排名",w2+88,h2+70,1);
	g.drawString("无储存数据.",w2+88,h2+140,1);
	}
    }
   else if(LOAD)
   {
    g.drawImage(GMBuff,w1,h1,4);
	// Menucur[3] picks the sub-screen: 0 is the slot list, 1 the continue/restart choice, 2 the
	// load confirmation and 3 the restart confirmation.
	if(Menucur[3]==0)
	for(int i=0;i<3;i++)
	{
	if(i==Menucur[4])
		{
		// Only the slot at Menucur[4] is redrawn highlighted.
		MakeTheFarmSub(g,Menucur[4],1,w1,h1);
		}
	}
	else if(Menucur[3]==1)
	{
	g.setColor(0x69480C);
    g.fillRect(w1+25,h1+40+Menucur[4]*44,128,41);
	g.setColor(0xFFF5DC);
    // The light bar moves 20 pixels down when Menucur[5] is 1.
    g.fillRect(w1+26,h1+41+Menucur[4]*44+Menucur[5]*20,126,19);
    if(Menucur[5]==0) 
    {
	g.setColor(0xCE9C41);
	g.drawString("继续游戏",w1+89,h1+45+Menucur[4]*44,1);
	g.setColor(0x5A1010);
	}
	else g.setColor(0x96640C);
	g.drawString("继续游戏",w1+88,h1+44+Menucur[4]*44,1);
    if(Menucur[5]==1) 
    { 
	g.setColor(0xCE9C41);
	g.drawString("重新开始",w1+89,h1+65+Menucur[4]*44,1);
	g.setColor(0x5A1010);
	}
	else g.setColor(0x96640C);
	g.drawString("重新开始",w1+88,h1+64+Menucur[4]*44,1);
    }
	else if(Menucur[3]==2)
	{
	g.setColor(0x69480C);
    g.fillRect(w1+25,h1+40,128,129);
    g.setColor(0xFFF5DC);
	g.drawString("未保存的",w1+88,h1+53,1);
	g.drawString("数据",w1+88,h1+70,1);
	g.drawString("将不会保留。",w1+88,h1+87,1);
	g.drawString("要读取吗？",w1+88,h1+114,1);
   	g.setColor(0xEFD394);
   	g.drawRect(w1+88-52+Menucur[6]*59,h1+137,46,20);
   	g.setColor(0xA57929);
   	g.fillRect(w1+88-51+Menucur[6]*59,h1+138,45,19);
   	g.setColor(0xffffff);
   	g.drawString("是",w1+88-30,h1+140,1);
   	g.drawString("否",w1+88+30,h1+140,1);
	}
	else if(Menucur[3]==3)
	{
	g.setColor(0x69480C);
    g.fillRect(w1+25,h1+40,128,129);
    g.setColor(0xFFF5DC);
	g.drawString("重新开始并保存后",w1+88,h1+43,1);
	g.drawString("原有数据",w1+88,h1+60,1);
	g.drawString("将全部删除。",w1+88,h1+77,1);
	g.drawString("重新开始",w1+88,h1+104,1);
	g.drawString("确定吗？",w1+88,h1+121,1);
   	g.setColor(0xEFD394);
   	g.drawRect(w1+88-52+Menucur[6]*59,h1+147,46,20);
   	g.setColor(0xA57929);
   	g.fillRect(w1+88-51+Menucur[6]*59,h1+148,45,19);
   	g.setColor(0xffffff);
   	g.drawString("是",w1+88-30,h1+150,1);
   	g.drawString("否",w1+88+30,h1+150,1);
	}
	if(State==17)
	{
	if(Menucur[3]!=2 && Menucur[3]!=3)
	{
 	g.setColor(0x69480C);
    g.fillRect(w1+25,h1+40+Menucur[4]*44,128,41);
	g.setColor(0xFFF5DC);
	g.drawString("加载中..",w1+88,h1+54+Menucur[4]*44,1);
	}
	else
	{
 	g.setColor(0x69480C);
    g.fillRect(w1+25,h1+40,128,129);
	g.setColor(0xFFF5DC);
	g.drawString("加载中..",w1+88,h1+90,1);
	}
		lani++;
		// lani lets the "加载中.." frame be painted at least once before GameSetup runs on a later
		// frame.
		if(lani>=2)
		{
  		// Title and menu images are released before GameSetup builds the game screen.
  		LOAD=false;
		im.mini=null;
		im.MN=null;
		GMBuff=null;
		gmg=null;
		Buff=null;
		// An ani of 0 takes the path that sets nownosound and only records the slot in ThisSave.
		// Any other value loads the save in slot Menucur[4].
		if(ani==0) nownosound=true;;
		GameSetup(true);
		Space=true;
		if(ani==0) ThisSave=Menucur[4];
		else
		{
		darkani=-1;
		LoadGame(Menucur[4]);
 		Space=true;
 		}
		}
	}
  }

   // This is drawn after all states and overlays, so the tip box stays on top. Its width is the
   // text width plus 10.
   if((State>=5 || State==2) && Explan!=null){
   	int Lenx=f.stringWidth(Explan)+10;
   	int Leny=this.getHeight()/2-20;
   	g.setColor(0xFFF4D7);
   	g.fillRect((this.getWidth()-Lenx)/2,Leny,Lenx,20);
   	g.setColor(0x5D1014);
   	g.drawRect((this.getWidth()-Lenx)/2,Leny,Lenx-1,19);
  	g.setColor(0xBB924B);
   	g.drawRect((this.getWidth()-Lenx)/2+1,Leny+1,Lenx-3,17);
  	g.setColor(0xFFE49E);
   	g.drawRect((this.getWidth()-Lenx)/2+2,Leny+2,Lenx-5,15);
   	g.setColor(0x000000);
   	g.drawString(Explan,this.getWidth()/2,Leny+4,1);
        g.setColor(0x000000);
        g.fillRect((this.getWidth()-30)/2,Leny+20,30,14);
   	g.setColor(0x5D1014);
   	g.drawRect((this.getWidth()-30)/2,Leny+20,29,14);
   	g.setColor(0xCCCC33);
   	g.drawString("确定",this.getWidth()/2,Leny+20,0 | 1);
     }
    	Tp.onPaint(this,g);

   }
   }
