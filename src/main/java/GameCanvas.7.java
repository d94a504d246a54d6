import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;

// This file is one section of the GameCanvas class. It covers the mini-game drawing and
// logic, the shop and game-menu setup routines, the pet info panel, and a key-state check.
// Members used here but declared in other sections of the class:
//   public void ExplanKey()
//   public void LoadKey()
//   public void OptKey()
//   public void GameMenuKey()
//   public void DrawPoint(Graphics graphics)
//   public void MakeGameMenu(Graphics graphics)
//   public void MakePetShop(Graphics graphics)
//   public void MakeSkillShop(Graphics graphics)
//   public void MakeShopMenu(Graphics graphics, int i)
//   public int Rand(int i)
//   public void ExplanSet(String s, int i)
public class GameCanvas extends Card implements Runnable{
	
	ImageData im;
	CharacterDat c;
	MapDat m;
	Pet p;
	NPC n;
	SoundPlayer sn;
	int State;
	int w1,h1;
	int w2,h2;
	int KeyCode=-999;
	boolean Repaint,URepaint,DRepaint;
	boolean Space;
	boolean OPTION;
	boolean EXPLAN;
	boolean LOAD;
	boolean QExplan;
	int Tou=-1;
	Image FBuff;
	Graphics fg;

	Image PBuff;
	Graphics pg;
	
	Image GMBuff;
	Graphics gmg;
	byte[] mini;
	
	Font f=Font.getDefaultFont();
	
	int[] dat3=new int[6];
	String[] cname;
	byte[] opt=new byte[47];
	byte[] GM=new byte[5];
	byte[] fade=new byte[4];
	int PInfo=0;		
	int[] tani;
	
	// Mini-game where each character is told to raise or lower its hand
	public void PlayMini1(Graphics g)
	{
		// mini[0] is the phase, mini[1] counts rounds passed (shown plus one), mini[4] is a frame
		// countdown, and mini[9]/mini[10] are the left and right hand states (0 untouched).
		g.drawImage(GMBuff,w1,h1,4);
		g.setColor(0);
		g.drawString(""+(mini[1]+1),w1+85,h1+55,8);
		switch(mini[0])
		{
			case 0:
				mini[4]--;
				if(mini[4]<=0)
				{
					mini[0]=5;
					mini[4]=50;
				}
				g.setColor(0xffffff);
				g.drawString("\u52a0\u6cb9\u5427~",w1+8,h1+150,4);
			break;
			case 1:
				mini[4]--;
				if(mini[4]<=0)
				{
					MakeQuestion();
				}
			break;
			case 2:
				g.setColor(0xaaaaff);
				// mini[5] picks which of the two characters is addressed, so
				// cname[mini[2+mini[5]]] is that character's name.
				g.drawString(cname[mini[2+mini[5]]],w1+8,h1+150,4);
				g.setColor(0xffffff);
				g.drawString(mini1[mini[6]],w1+8+f.stringWidth(cname[mini[2+mini[5]]]),h1+150,4);
				// mini[7] is -1 when the order has no second part.
				if(mini[7]>=0)
				{
					g.setColor(0xaaffaa);
					g.drawString(cname[mini[2+mini[7]]],w1+8,h1+164,4);
					g.setColor(0xffffff);
					g.drawString(mini1[mini[8]],w1+8+f.stringWidth(cname[mini[2+mini[7]]]),h1+164,4);
				}
				switch(KeyCode)
				{
					// A hand can be set only once per question because each key acts only while
					// the hand is still 0.
					case '7':
						if(mini[9]==0){mini[9]=1;sn.SoundPlay(7,false);}
					break;
					case '9':
						if(mini[10]==0){mini[10]=1;sn.SoundPlay(7,false);}
					break;
					case '1':
						if(mini[9]==0){mini[9]=-1;sn.SoundPlay(7,false);}
					break;
					case '3':
						if(mini[10]==0){mini[10]=-1;sn.SoundPlay(7,false);}
					break;
				}
				mini[4]--;
				if(mini[4]<=0)// time is up: check the answer
				{
					// mini[9+(mini[5]+1)%2] is the other hand; for mini[5]=1 that is mini[9].
					// Orders 0 and 1 also require the other hand untouched.
					if(mini[6]==0&&mini[9+mini[5]]==-1&&mini[9+(mini[5]+1)%2]==0)
					{
						mini[0]=4;
					}
					else if(mini[6]==1&&mini[9+mini[5]]==1&&mini[9+(mini[5]+1)%2]==0)
					{
						mini[0]=4;
					}
					else if((mini[6]==2||mini[6]==3)&&(mini[9]==0&&mini[10]==0))
					{
						mini[0]=4;
					}
					else if((mini[6]==4&&mini[9+mini[5]]==-1)||(mini[6]==5&&mini[9+mini[5]]==1)||((mini[6]==6||mini[6]==7||mini[6]==8)&&mini[9+mini[5]]==0))
					{
						if(mini[8]==0&&mini[9+mini[7]]==-1)
						{
							mini[0]=4;
						}
						else if(mini[8]==1&&mini[9+mini[7]]==1)
						{
							mini[0]=4;
						}
						else if((mini[8]==2||mini[8]==3)&&mini[9+mini[7]]==0)
						{
							mini[0]=4;
						}
					}
					// Success waits 20 frames in phase 4; failure overrides this to 30 frames in
					// phase 3.
					mini[4]=20;
					if(mini[0]!=4){mini[0]=3;sn.SoundPlay(10,false);mini[4]=30;}
					else{sn.SoundPlay(9,false);}
				}
			break;
			case 3:
				g.setColor(0xffffff);
				g.drawString("\u597d\u50cf\u9519\u4e86\uff5e",w1+8,h1+150,4);
				mini[4]--;
				if(mini[4]<=0)
				{
					mini[0]=1;
					mini[4]=(byte)(15+Rand(15));
					// The payout is 50 per passed round, so 7 rounds give 350.
					ExplanSet((mini[1]*50)+"\u83b7\u5f97\u4e86\u91d1",0);
					dat3[0]+=mini[1]*50;
					this.GotoGame();
				}
			break;
			case 4:
				g.setColor(0xffffff);
				g.drawString("\u505a\u7684\u4e0d\u9519\uff5e",w1+8,h1+150,4);
				mini[4]--;
				if(mini[4]<=0)
				{
					mini[1]++;
					mini[0]=1;
					mini[4]=(byte)(15+Rand(15));
					// After 20 passed rounds the game ends with the fixed 1200 bonus instead.
					if(mini[1]>=20)
					{
						dat3[4]=dat3[4]+1;
						ExplanSet("\u83b7\u5f971200\u91d1",0);
						dat3[0]+=1200;
						this.GotoGame();
					}
				}
			break;
			case 5:
				mini[4]--;
				if(mini[4]<=0)
				{
					mini[0]=6;
					mini[4]=30;
				}
				g.setColor(0xaaaaff);
				g.drawString(cname[mini[2]],w1+8,h1+150,4);
				g.setColor(0xffffff);
				g.drawString("\u548c ",w1+8+f.stringWidth(cname[mini[2]]),h1+150,4);
				if(mini[7]>=0)
				{
					g.setColor(0xaaffaa);
					g.drawString(cname[mini[3]],w1+8,h1+164,4);
					g.setColor(0xffffff);
					g.drawString("\u5440~",w1+8+f.stringWidth(cname[mini[3]]),h1+164,4);
				}
			break;
			case 6:
				mini[4]--;
				if(mini[4]<=0)
				{
					mini[0]=1;
					mini[4]=(byte)(15+Rand(15));
				}
				g.setColor(0xffffff);
				g.drawString("\u597d~\u73b0\u5728\u5f00\u59cb~",w1+8,h1+150,4);
			break;
		}
		// GotoGame nulls mini and sets State to 5, so this check keeps the hand drawing from
		// reading a null array.
		if(State!=5)
		{
			// A hand at -1 is drawn 16 pixels higher and at 1 16 pixels lower.
			g.drawImage(im.Crop[mini[2]],w1+52,h1+101+ mini[9]*16,4);
			g.drawImage(im.Crop[mini[3]],w1+108,h1+101+mini[10]*16,4);
		}
	}
	String[] mini1={"\u4e3e\u8d77\u6765!","\u653e\u4e0b!","\u4e0d\u8981\u4e3e\u8d77\u6765!","\u4e0d\u8981\u653e\u4e0b!","\u4e3e\u8d77","\u653e\u4e0b","\u4e0d\u8981\u4e3e\u8d77","\u4e0d\u8981\u653e\u4e0b","\u4e0d\u8981\u52a8"};
	// Pet race mini-game
	public void PlayMini2(Graphics g)
	{
		
		g.drawImage(GMBuff,w1,h1,4);
		for(int i=0;i<3;i++)
		{
			// Each racer has four sprites from index 7+i*4, and mini[4+i] selects the frame.
			g.drawImage(im.mini[7+i*4+mini[4+i]],w1+165-mini[1+i],h1+90+i*21,40);
		}
		g.setColor(0xffffff);
		if(mini[0]<=1)
		{
			// Before the race, every 4 frames each racer toggles between frame 0 and frame 3.
			for(int i=0;i<3;i++)
			{
				mini[7+i]++;
				if(mini[7+i]>=4)
				{
					mini[7+i]=0;
					if(mini[4+i]==0)
					{
						mini[4+i]=3;
					}
					else
					{
						mini[4+i]=0;
					}
				}
			}
		}
		gmg.drawImage(im.mini[3+mini[10]],29,78+mini[10]*21,1);
		switch(mini[0])
		{
			case 0:
				g.drawImage(im.mini[0],w1+12,h1+78+mini[10]*21,4);
				g.drawString("\u8bf7\u9009\u62e9\u5ba0\u7269.",w1+12,h1+168,4);
				if(KEY(10))
				{
					mini[10]--;
					if(mini[10]<0){mini[10]=2;}
				}
				else if(KEY(11))
				{
					mini[10]=(byte)((mini[10]+1)%3);
				}
				else if(KEY(14))
				{
					gmg.setColor(0x94B900);
					gmg.fillRect(22,73+mini[10]*21,14,19);
					gmg.fillRect(40,73+mini[10]*21,124,19);
					mini[0]=1;
					mini[11]=0;
				}
				// Clearing the key makes one press move the cursor one row.
				KeyCode=-999;
			break;
			case 1:
				mini[11]++;
				if(mini[11]<=30)
				{
					g.drawString("\u6bd4\u8d5b\u5f00\u59cb\u4e86!!",w1+12,h1+168,4);		
				}
				else if(6-(mini[11]-20)/10==0)
				{
					g.drawString("\u51fa\u53d1!",w1+12,h1+168,4);	
				}
				else
				{
					g.drawString((6-(mini[11]-20)/10)+"!",w1+12,h1+168,4);	
				}
				if(mini[11]>=89)
				{
					mini[0]=2;
				}
			break;
			case 2:
				for(int i=0;i<3;i++)
				{
					// Racers advance at random, gaining one pixel on frame 2 and one on wrapping
					// to frame 0, so two pixels every four frame steps.
					if(Rand(100)<=60)
					{
						mini[4+i]++;
						if(mini[4+i]>=4)
						{
							mini[4+i]=0;
							mini[1+i]++;
						}
						else if(mini[4+i]==2)
						{
							mini[1+i]++;
						}
						// mini is a byte array, so positions wrap past 127. The finish at 131
						// minus sprite width stays in range only for sprites at least 4 pixels
						// wide.
						if(mini[1+i]>=165-im.mini[7+i*4].getWidth()-34)// reached the finish line
						{
							mini[0]=3;
							// Setting i to 3 ends the loop, so no racer moves after the first
							// finisher.
							i=3;
							mini[11]=0;
							CheckFirst();
						}
					}
				}
				// c.point[0] serves as a 4-frame counter, so the leader is refreshed every fourth
				// frame.
				c.point[0]=(c.point[0]+1)%4;
				if(c.point[0]==0)
				{
					CheckFirst();
				}
				g.drawString("\u9886\u5148\u7684\u662f "+p.name[mini[12+c.point[1]]]+"!",w1+12,h1+168,4);
			break;
			case 3:
				mini[11]++;
				g.drawString("\u6bd4\u8d5b\u7ed3\u675f~~!!!!!\u7b2c\u4e00\u540d\u662f\uff5e",w1+12,h1+168,4);
				if(mini[11]>=20)
				{	
					mini[0]=4;
					mini[11]=0;
				}
			break;
			case 4:
				mini[11]++;
				g.drawString(p.name[mini[12+c.point[1]]]+"\u662f!",w1+12,h1+168,4);
				if(mini[11]>=20)
				{
					mini[0]=5;
					mini[11]=0;
				}
			break;
			case 5:
				mini[11]++;
				if(c.point[1]==mini[10])
				{
					g.drawString("\u795d\u8d3a~!~!",w1+12,h1+168,4);
				}
				else
				{
					g.drawString("\u5f88\u53ef\u60dc~!",w1+12,h1+168,4);
				}
				if(mini[11]>=20)
				{
					if(c.point[1]==mini[10])
					{
						dat3[4]++;
						ExplanSet("\u83b7\u5f972000\u91d1",0);
						dat3[0]+=2000;
					}
					GotoGame();
				}
			break;
		}
	}
	// Stores in c.point[1] the racer that is closest to the finish line
	public void CheckFirst()
	{
		// Smaller remaining distance means closer to the finish. With a tie for the lead neither
		// strict test holds, and racer 2 is chosen.
		if(165-im.mini[7].getWidth()-mini[1]<165-im.mini[11].getWidth()-mini[2]&&165-im.mini[7].getWidth()-mini[1]<165-im.mini[15].getWidth()-mini[3])
		{
			c.point[1]=0;
		}
		else if(165-im.mini[11].getWidth()-mini[2]<165-im.mini[7].getWidth()-mini[1]&&165-im.mini[11].getWidth()-mini[2]<165-im.mini[15].getWidth()-mini[3])
		{
			c.point[1]=1;
		}
		else
		{
			c.point[1]=2;	
		}
	}
	public void MakeQuestion()
	{
		mini[0]=2;
		mini[4]=30;
		mini[5]=(byte)Rand(1);
		// From round 10 on, only two-part orders starting at 4 are drawn.
		if(mini[1]>=10)
		{
			mini[6]=(byte)(4+Rand(4));
		}
		else
		{
			mini[6]=(byte)(Rand(3));
		}
		if(mini[6]>=4)// two-part order: the other character gets an instruction too
		{
			mini[7]=(byte)((mini[5]+1)%2);
			mini[8]=(byte)(Rand(3));
		}
		else
		{
			mini[7]=-1;
		}
		// Both hands are reset, so every question starts untouched.
		mini[10]=mini[9]=0;
	}
	public void GotoGame()
	{
		// mini is null after this, so callers must not read it afterwards.
		im.mini=null;
		GMBuff=null;
		gmg=null;
		mini=null;
		DRepaint=true;
		URepaint=true;
		State=5;
		sn.Stop();
		sn.backsnd[0]=sn.backsnd[2];
		sn.backsnd[1]=30;
		Space=true;
	}
	public void LoadSkillShop(int what)
	{
		// Centers the 176x202 panel; a 240-pixel-wide screen gives w1=32.
		w1=(getWidth()-176)/2;
		h1=(getHeight()-202)/2;
		State=10;
		im.ChW=null;
		c.ImageWhat=-1;
		GMBuff=Image.createImage(176,202);
		gmg=GMBuff.getGraphics();
		GM[0]=(byte)8;
		GM[2]=(byte)0;
		GM[4]=(byte)what;
		im.LoadSkill();
		im.LoadMoneyTab();
		MakeSkillShop(gmg);
		sn.SoundPlay(8,false);
	}
	
	public void LoadPetShop()
	{
		w1=(getWidth()-176)/2;
		h1=(getHeight()-202)/2;
		State=10;
		im.ChW=null;
		c.ImageWhat=-1;
		im.CropB=null;
		im.Crop=null;
		im.LoadPetShop(p.checkpet);
		GM[0]=(byte)9;
		GM[2]=GM[3]=0;
		GMBuff=Image.createImage(176,202);
		gmg=GMBuff.getGraphics();
		MakePetShop(gmg);
		sn.SoundPlay(8,false);
	}
	public void LoadShopMenu(int kind)
	{
		w1=(getWidth()-176)/2;
		h1=(getHeight()-202)/2;
		State=10;
		im.ChW=null;
		c.ImageWhat=-1;
		GMBuff=Image.createImage(176,202);
		gmg=GMBuff.getGraphics();
		im.LoadShopMenu();
		switch(kind)
		{
			case 0:case 1:case 2:case 3:
				case 7:case 8:
				GM[0]=(byte)5;
				GM[4]=(byte)kind;
				GM[1]=(byte)0;
				GM[3]=(byte)0;
				if(GM[4]==7||GM[4]==8){GM[1]=1;GM[2]=0;};
				MakeShopMenu(gmg,0);
				break;
			case 4:
				GM[0]=(byte)7;
				GM[1]=(byte)1;
				GM[3]=GM[2]=0;
				MakeShopMenu(gmg,1);
			break;
			case 5:
				GM[0]=(byte)11;
				GM[1]=(byte)1;
				GM[3]=GM[2]=0;
				MakeShopMenu(gmg,1);
			break;
			case 6:
				GM[0]=(byte)12;
				GM[1]=(byte)1;
				GM[3]=GM[2]=0;
				MakeShopMenu(gmg,1);
			break;
		}
		sn.SoundPlay(8,false);
	}
	public void DrawGameMenu(Graphics g)
	{
		if(OPTION)
		{
			OptKey();
		}
		else if(EXPLAN)
		{
			ExplanKey();
		}
		else if(LOAD)
		{
			LoadKey();
			tani[8]=(tani[8]+1)%4;
			KeyCode=-999;
			// LOAD handling may have already returned to the game, so the panel buffer must not be
			// drawn.
			if(State==5){return ;}
		}
		if(!OPTION&&!EXPLAN&&!LOAD)
		{
			g.drawImage(GMBuff,w1,h1,4);
			if(GM[0]==10)
			{
				g.drawImage(FBuff,w2,h2,4);
			}if(State==10)
			{
				DrawPoint(g);
			}
			if(QExplan==true)
			{
				g.drawImage(FBuff,getWidth()/2,h1+101,3);
			}
		}
		if(!OPTION)
		{
			if(Tou==0||Tou==3)
			{
				if(c.movex==0&&c.movey==0&&fade[0]==-1)
				{
					n.AniPlay();
				}
			}
			if(State!=9&&KeyCode!=-999)
			{
				if(QExplan==true)// any key closes the explanation
				{
					QExplan=false;
					FBuff=null;
					fg=null;
					KeyCode=-999;
				}
				else
				{
					GameMenuKey();
				}
			}
		}
	}
		
	public void LoadGameMenu(int kind)
	{
		w1=(getWidth()-176)/2;
		h1=(getHeight()-202)/2;
		State=10;
		GM[0]=(byte)kind;
		// Kind 4 keeps the previous GM[1].
		if(kind!=4)
		{
			GM[1]=(byte)0;
		}
		im.ChW=null;
		c.ImageWhat=-1;
		// An existing panel buffer is reused.
		if(GMBuff==null)
		{
			GMBuff=Image.createImage(176,202);
			gmg=GMBuff.getGraphics();
		}
		im.LoadGameMenu();
		if(c.quest[1]==0)
		{
			m.LoadQuest(c.quest[0]);
		}
		MakeGameMenu(gmg);
		sn.Stop();	
		sn.backsnd[0]=sn.backsnd[2];
		sn.SoundPlay(8,false);
	}
	public void LoadPetInfo(int what)
	{
		int b=1;

		// drawRect covers width+1 by height+1 pixels, so the 133x131 outline needs a 134x132
		// image.
		PBuff=Image.createImage(133+1,131+1);
		pg=PBuff.getGraphics();
		pg.setColor(0x5d1014);
		pg.drawRect(0,0,133,131);
		pg.setColor(0xd3c08e);
		pg.drawRect(3,3,127,125);
		pg.setColor(0xbb924b);
		pg.fillRect(5,5,124,55);
		pg.setColor(0xead190);
		pg.fillRect(5,60+1,124,66);
		pg.setColor(0x6D4900);
		pg.drawRect(1,1,131,129);
		pg.drawRect(1+3,1+3,125,123);
		pg.drawLine(5,60,127+1,60);
		pg.drawRect(6+b,33+b,119,21);
		pg.drawRect(55+b,8+b,21,21);
		pg.setColor(0xFDF9E1);
		pg.fillRect(6+b+1,33+b+1,118,20);
		pg.fillRect(55+b+1,8+b+1,20,20);
		pg.setColor(0xefe2c1);
		pg.drawRect(1+b,1+b,129,127);
		pg.fillRect(6+b,63,120,62);
		pg.drawImage(p.APet[what][4],66+b,27+b,33);
		pg.setColor(0x5d1014);
		pg.drawString(p.name[p.dat[what][5]],66+b,36+b,1);
		p.DrawSkillE(pg,10,65+b,p.PDat[p.dat[what][5]][2],110);
		PInfo=1;
		return ;
	}
	public void GameMenuToGame()
	{
		GM[0]=0;
		if(GM[0]==9)
		{
			im.LoadCrop();
		}
		State=5;
		GMBuff=null;
		gmg=null;
		im.MNum=null;
		im.GM=null;
		im.LoadCh(0,0);
		Repaint=true;
		DRepaint=true;
		URepaint=true;
		im.SKILL=null;
		m.QImg=null;m.QTitle=null;
		Space=true;
		sn.SoundPlay(8,false);
		FBuff=null;
		fg=null;
		opt[44]=0;
		return ;
	}
	// 10: up, 11: down, 12: left, 13: right, 14: select
	public boolean KEY(int Key)
	{
		// KEY only reads KeyCode and never clears it; callers reset it to -999, or the same press
		// is seen again next frame. Codes outside 10 to 14 return false.
		switch(Key)
		{
			
			case 10:
				if(KeyCode==1||KeyCode=='2'||KeyCode==-1)
				{
					return true;
				}
				else
				{
					return false;
				}
			case 11:
				if(KeyCode==6||KeyCode=='8'||KeyCode==-2)
				{
					return true;
				}
				else
				{
					return false;
				}
			case 12:
				if(KeyCode==2||KeyCode=='4')
				{
					return true;
				}
				else
				{
					return false;
				}
				case 13:
				if(KeyCode==5||KeyCode=='6')
				{
					return true;
				}
				else
				{
					return false;
				}
			case 14:
				if(KeyCode==8||KeyCode=='5')
				{
					return true;
				}
				else
				{
					return false;
				}
		}
		return false;
	}
	}
