import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;
import org.welrerio.msp.media.Vibrator;

public class GameCanvas extends Card implements Runnable{
	ImageData im;
	CharacterDat c;
	MapDat m;
	Pet p;
	NPC n;
	Effect e;
	SoundPlayer sn;
	boolean nownosound=false;
	int ThisSave;
	int State;
	int h;
	int width;
	int bw,bh;
	int maxx,maxy,bsize;
	int mapx,mapy;
	int scx,scy,sx,sy,ex,ey,sp;
	int KeyCode=-999,Where;
	boolean Repaint,URepaint,DRepaint,OPTION,LOAD,Ending;
	Image Buff,Buff1,Buff2,Buff3,UBuff,DBuff;
	Graphics bg,bg1,bg2,bg3,ug,dg;
	Image GMBuff;
	Graphics gmg;
	byte [][][] block;
	byte [][] tile;
	byte [][][] cpoint;
	byte [][][] bpoint;
	short [][] bat;
	int maxbat;
	int maxcrop;
	byte [] opdat=new byte[4];
	short [][]crop;
	byte [][]savedat;
	byte []tick;
	byte [][]basket,seed;
	int time=6;
	byte [][][] sshop;
	int big,ubig;
	boolean bigstate;
	int [] US;
	byte [] dat1 = new byte[8];
	int [] dat3=new int[6];
	int alstay=-1;
	byte [] opt=new byte[47];
	byte []GM=new byte[5];
	byte [] Menucur;
	byte []monthweather=new byte[362];
	byte []fade=new byte[4],ggameo=new byte[30];
	int ani,lani;
	int darkani=-1;
	
	public void LoadKey()
	{
		// Menucur[3] is the sub-screen, Menucur[4] the save slot (0 to 2), and Menucur[5] and
		// Menucur[6] the two-choice cursors. Back (99) steps one sub-screen out.
		if(Menucur[3]==0)
		{
			if(KeyCode==99)
			{
				im.GM=null;
				OPTION=false;
				LOAD=false;
				if(State==10)
				{
					LoadGameMenu(4);
					GM[1]=1;
					GM[2]=1;
				}
				else
				{
					GMBuff=null;
					gmg=null;
				}
			}
			else
			{
				if(KEY(10))
				{
					Menucur[4]--;
					if(Menucur[4]<0)	Menucur[4]=2;
				}
				else if(KEY(11))
				{
					Menucur[4]++;
					if(Menucur[4]>2)	Menucur[4]=0;
				}
				else if(KEY(14))
				{
					// A negative first byte marks a slot with no save data.
					if(savedat[Menucur[4]][0]>=0)
					{
						if(State==10)
						{
							Menucur[6]=0;
							Menucur[3]=2;
						}
						else
						{
							Menucur[3]=1;
							Menucur[5]=0;
						}
					}
					else
					{
						if(State==10)	ExplanSet("\u50a8\u5b58\u7684\u5206\u6570\u6587\u4ef6\u6709\u8bef.",1);
						else
						{
							ani=0;
							State=17;
							lani=0;
						}
					}
				}
			}
		}
		else if(Menucur[3]==1)
		{
			if(KEY(10)||KEY(11))
			{
				Menucur[5]=(byte)((Menucur[5]+1)%2);
			}
			else if(KEY(14))
			{
				if(Menucur[5]==0)
				{
					ani=1;
					State=17;
					lani=0;
				}
				else
				{
					Menucur[6]=0;
					Menucur[3]=3;
				}
			}
			else if(KeyCode==99)
			{
				Menucur[3]=0;
			}
		}
		else if(Menucur[3]==2)
		{
			if(KEY(12)||KEY(13))
			{
				Menucur[6]=(byte)((Menucur[6]+1)%2);
			}
			else if(KEY(14))
			{
				if(Menucur[6]==0)
				{
					ani=1;
					State=17;
					lani=0;
				}
				else
				{
					Menucur[3]=0;
				}
			}
			else if(KeyCode==99)
			{
				Menucur[3]=0;
			}
		}
		else if(Menucur[3]==3)
		{
			if(KEY(12)||KEY(13))
			{
				Menucur[6]=(byte)((Menucur[6]+1)%2);
			}
			else if(KEY(14))
			{
				if(Menucur[6]==0)
				{
					ani=0;
					State=17;
					lani=0;
					// Only this branch records the chosen slot in ThisSave before switching to
					// state 17.
					ThisSave=Menucur[4];
				}
				else
				{
					Menucur[3]=1;
				}
			}
			else if(KeyCode==99)
			{
				Menucur[3]=1;
			}
		}
	}

	public void OptKey()
	{
		if(KEY(10))
		{
			GM[2]--;
			if(GM[2]<0)GM[2]=3;
		}
		else if(KEY(11))
		{
			GM[2]++;
			if(GM[2]>3)GM[2]=0;
		}
		else if(KEY(12))
		{
			switch(GM[2])
			{
			case 0:
			case 1:
			case 2:
				// Values 0 to 2 cycle through 0..5, and value 3 toggles between 0 and 1.
				opdat[GM[2]]--;	
				if(opdat[GM[2]]<0) opdat[GM[2]]=5;
				MakeOptData();
				if(GM[2]==0)
				{
					// Level 0 stops playback and restores backsnd[0] from backsnd[2]. Any other
					// level first saves the current track into backsnd[2], then plays it in a
					// loop.
					if(opdat[0]==0)	
					{
						sn.Stop();
						sn.backsnd[0]=sn.backsnd[2];
					}
					else
					{
						sn.backsnd[2]=sn.backsnd[0];
						if(opdat[GM[2]]==5) sn.backsnd[0]=-1;
						sn.SoundPlay(sn.backsnd[2],true);
					}
					sn.SetVolume();
				}
				else if(GM[2]==1)
				{
					if(opdat[1]==0)
					{
						sn.Stop();
						sn.backsnd[0]=sn.backsnd[2];
					}
					else
					{
						sn.SoundPlay(7,false);
					}
					sn.SetVolume();
				}
				break;
			case 3:
				opdat[GM[2]]=(byte) ((opdat[GM[2]]+1)%2);
				MakeOptData();
				if(GM[2]==3)
				{
					// Vibrates once when value 3 becomes 0, as immediate feedback.
					if(opdat[3]==0) Vibrator.on(1,100);
				}
				break;
			}
		}
		else if(KEY(13)||KEY(14))
		{
			switch(GM[2])
			{
			case 0:
			case 1:
			case 2:
				opdat[GM[2]]++;		
				if(opdat[GM[2]]>5) opdat[GM[2]]=0;
				MakeOptData();
				if(GM[2]==0)
				{
					if(opdat[0]==0)	
					{
						sn.Stop();
						sn.backsnd[0]=sn.backsnd[2];
					}
					else
					{
						sn.backsnd[2]=sn.backsnd[0];
						if(opdat[GM[2]]==1) sn.backsnd[0]=-1;
						sn.SoundPlay(sn.backsnd[2],true);
					}
					sn.SetVolume();
				}
				else if(GM[2]==1)
				{
					if(opdat[1]==0)
					{
						sn.Stop();
						sn.backsnd[0]=sn.backsnd[2];
					}
					else
					{
						sn.SoundPlay(7,false);
					}
					sn.SetVolume();
				}
				break;
			case 3:
				opdat[GM[2]]=(byte) ((opdat[GM[2]]+1)%2);
				MakeOptData();
				if(GM[2]==3)
				{
					if(opdat[3]==0) Vibrator.on(1,100);
				}
				break;
			}
		}
		else if(KeyCode==99)
		{
			OPTSave();
			im.GM=null;
			OPTION=false;
			if(State==10)	
				{
					LoadGameMenu(4);
					GM[1]=1;
					GM[2]=2;
				}
				else
				{
					GMBuff=null;
					gmg=null;
				}
		}
		// Clears the key so the same press is not handled again on the next pass.
		KeyCode=-999;
	}
	
	public void GameSetup(boolean newc)
	{
		Ending=false;
		init();
		// The buffers are sized from bw, bh, bsize and width, so those must hold their final
		// values before these calls.
		Buff = Image.createImage(bw,bh);
		bg = Buff.getGraphics();	
		Buff1 = Image.createImage(bw, bh);
		bg1 = Buff1.getGraphics();
		Buff2 = Image.createImage(bw, bsize);
		bg2 = Buff2.getGraphics();	
		Buff3 = Image.createImage(bsize, bh);
		bg3 = Buff3.getGraphics();
		UBuff = Image.createImage(width, 16);
		ug = UBuff.getGraphics();
		DBuff = Image.createImage(width, 32);
		dg = DBuff.getGraphics();
		c=new CharacterDat(this);
		m=new MapDat(this);
		p=new Pet(this);
		n=new NPC(this);
		e=new Effect(this);
		c.Setup();
		m.Setup();
		p.Setup();
		m.LoadCropData();
		m.LoadSkill();
		block=new byte[20][20][3];
		crop=new short[1000][10];
		// MaxCount is only valid after m.Setup() above.
		cpoint=new byte[m.MaxCount][20][20];
		bpoint=new byte[m.MaxCount][20][20];
		bat=new short[1000][6];
		tile= new byte[20][20];
		basket=new byte[120][2];
		seed=new byte[41][2];
		// Slot 40 lies outside the range NewGame clears and is forced to -1 here.
		seed[40][0]=-1;
		seed[40][1]=-1;
		KeyCode=-999;
		sp=0;
		MakeState();
		US=new int[3];
		US[0]=-1;
		US[1]=-1;
		sshop=new byte[3][5][3];
		tick=new byte[3];
		tick[1]=34;
		TickCheck();
		im.StandardLoad();
		im.LoadCh(0, 0);
		State=5;
		n.NewSetup();
		if(newc) NewGame();
		// Runs after NewGame, which sets time to 17, so alstay matches the starting hour.
		alstay=time;
		WeatherCheck(dat1[3]);
		fade[0]=-1;
		fade[3]=0;
		m.MakeShopDat();
	}
	
	/**
	 * Ends an active rain or snow effect before starting the one for the new weather. Passing the
	 * same weather keeps the effect running and sets it again.
	 */
	public void WeatherCheck(byte weather)
	{
		if(dat1[5]==3&&weather!=3)
		{
			e.EndRain();
		}
		else if(dat1[5]==4&&weather!=4)
		{
			e.EndSnow();
		}
		switch(weather)
		{
		case 3:
			e.RainSet();
			break;
		case 4:
			e.SnowSet();
			break;
		}
	}
	
	/**
	 * Picks the tick rate in priority order: opt[15]==3, then opt[30], then character state 9, and
	 * only then time of day. With tick[1]=34: 25 from hour 18, 17 before hour 6, otherwise 34. Pet
	 * skill 31 adds a quarter, so 34 becomes 42.
	 */
	public void TickCheck()
	{
		if(opt[15]==3)		tick[2]=70;
		else if(opt[30]>0)	tick[2]=2;
		else if(c.State==9)		tick[2]=1;
		else 
		{
			if(time>=18)		tick[2]=(byte)(tick[1]*75/100);
			else if(time<6)		tick[2]=(byte)(tick[1]/2);
			else tick[2]=tick[1];
			if(p.skill==31)		tick[2]=(byte)(tick[2]+(tick[2]/4));
		}
	}
	
	public void NewGame()
	{
		int x,y,k;
		maxcrop=0;
		maxbat=0;
		for(x=0;x<20;x++)
		{
			for(y=0;y<20;y++)
			{
				for(k=0;k<m.MaxCount;k++)
				{
					// -1 marks an empty cell in every map layer.
					cpoint[k][x][y]=bpoint[k][x][y]=-1;
				}
			}
		}
		for(x=0;x<opt.length;x++)		opt[x]=0;
		dat1[1]=dat1[0]=dat1[5]=dat1[6]=dat1[7]=0; 	dat1[2]=1;
		dat3[0]=dat3[1]=dat3[2]=dat3[3]=dat3[4]=0;
		c.quest[0]=0;
		// Leaves slot 360 at -1 so NewMonth treats this as a fresh start.
		for(x=0;x<361;x++)	monthweather[x]=-1;
		for(x=0;x<120;x++)	basket[x][0]=-1;
		for(x=0;x<40;x++)	seed[x][0]=-1;
		opt[31]=(byte)(Rand(3));
		opt[36]=(byte)(Rand(3));
		for(x=0;x<15;x++)	p.dat[x][5]=-1;
		c.y=12;
		c.current=2;
		SetCenter(c.x,c.y);
		nownosound=true;
		m.LoadMap(1);
		c.Where=Where;
		opt[2]=1;
		im.LoadCh(100, 0);
		n.LoadAnimation(117);
		time=17;
		dat3[0]=5000;
		sn.SoundPlay(1, true);
		darkani=0;
		n.TimeCheck(time);
		NewMonth();
		m.MakeSShopDat();
		dat3[5]=0;
	}

	public void MakeState()
	{
		im.LoadState();
		ug.setColor(14333551);
		ug.fillRect(1,1,width-2,14);
		ug.setColor(4270080);
		ug.drawRect(0,0,width-1,15);
		dg.setColor(14333551);
		dg.fillRect(0,0,width,32);
		dg.setColor(4270080);
		dg.drawRect(0,0,width-1,31);		//박스
		dg.setColor(12094000);
		dg.drawRect(1,1,width-3,29);
		if(bigstate)
		{
			ug.drawImage(im.DS[0], 0, 0, 4);
			ug.drawImage(im.DS[1], width, 0, 8);			//윈도우창
			ug.drawImage(im.DS[2], 10, 6, 4);
			ug.drawImage(im.DS[3], width-10, 6, 8);	//hp등
			ug.drawImage(im.DS[4], ubig+7, 2, 4);
			ug.drawImage(im.DS[5], ubig, 2, 4);
			ug.drawImage(im.DS[6], ubig+57, 2, 4);
			ug.drawImage(im.DS[7], ubig+67, 2, 4);
			ug.drawLine(ubig+185,1,ubig+185,14);
			ug.setColor(12094000);
			ug.drawLine(ubig+65,1,ubig+65,14);
			ug.drawLine(ubig+105,1,ubig+105,14);
			ug.drawLine(ubig+137,1,ubig+137,14);
			ug.drawLine(ubig+184,1,ubig+184,14);
			ug.drawImage(im.DS[8], ubig+106, 1, 4);
			ug.drawImage(im.DS[15], ubig+175, 4, 4);	//시간,날짜바
			dg.drawImage(im.DS[2], 7, 16, 4);
			dg.drawImage(im.DS[3], width-7, 16, 8);
			dg.drawImage(im.DS[9], 0, 0, 4);
			dg.drawImage(im.DS[10], width, 0, 8);		//윈도우창
			dg.drawImage(im.DS[11], 8, 22, 4);
			dg.drawImage(im.DS[12], width-8, 22, 8);	//hp등
			dg.drawImage(im.DS[13], big, 5, 4);
			dg.setColor(5709312);
			dg.fillRect(big+77, 6, 39, 20);
			dg.drawImage(im.DS[14], big+124, 8, 4);	//첫번째 아이템칸
		}
		else
		{
			ug.setColor(12094000);
			ug.drawLine(ubig+1,1,ubig+1,14);
			ug.drawLine(ubig+55,1,ubig+55,14);
			ug.drawLine(ubig+95,1,ubig+95,14);
			ug.drawLine(ubig+127,1,ubig+127,14);
			ug.drawLine(ubig+174,1,ubig+174,14);
			ug.drawImage(im.DS[4], ubig+4, 2, 4);
			ug.drawImage(im.DS[7], ubig+57, 2, 4);
			ug.drawImage(im.DS[8], ubig+96, 1, 4);
			ug.drawImage(im.DS[15], ubig+165, 4, 4);	//시간,날짜바
			dg.drawImage(im.DS[13], big+3, 5, 4);
			dg.setColor(5709312);
			dg.fillRect(big+80, 6, 39, 20);
			dg.drawImage(im.DS[14], big+121, 8, 4);	//첫번째 아이템칸
		}
		// Releases the status images after drawing, so MakeState reloads them each time through
		// im.LoadState().
		im.DS=null;
		URepaint=true;
		DRepaint=true;
	}
	
	/**
	 * Builds the weather table for the whole period and then places the seven ggameo markers. If
	 * slot 360 is still -1 (set by NewGame), the carry-over from the previous period is skipped.
	 */
	public void NewMonth()
	{
		int i,k,n,d,len;
		dat1[2]=1;
		if(monthweather[360]>=0)
		{
			monthweather[0]=dat1[3];
			monthweather[1]=dat1[6];
			monthweather[2]=dat1[7];
		}
		else 
		{
			monthweather[0]=0;
			monthweather[1]=0;
			dat1[5]=0;
		}
		for(i=2;i<362;i++)	monthweather[i]=0;
		for(i=2;i<362;i++)	
		{
			switch(dat1[1])
			{
			case 0:
			case 2:
				// The i>=4 and i<358 limits keep the two lead-in days at i-2 and i-1, and the two
				// trailing days, inside the array.
				if(i>=4&&i<358&&Rand(100)<=8)
				{
					monthweather[i-2]=(byte)(1+Rand(1));
					monthweather[i-1]=(byte)(1+Rand(1));
					monthweather[i]=3;
					len=Rand(5);
					// Shortens the spell so it never writes past slot 360. The i<361 check below
					// keeps i+1 within the 362 slots.
					if(i+len>360)	len=360-i;
					for(d=0;d<len;d++) monthweather[i+d]=3;
					i+=len;
					if(i<361)
					{
						monthweather[i]=(byte)(1+Rand(1));
						monthweather[i+1]=(byte)(1+Rand(1));
					}
				}
				else
				{
					if(Rand(100)<=10)
					{
						monthweather[i]=(byte)(1+Rand(1));
					}
				} 
				break;
			case 1:
				if(i>=4&&i<358&&Rand(100)<=20)
				{
					monthweather[i-2]=(byte)(1+Rand(1));
					monthweather[i-1]=(byte)(1+Rand(1));
					monthweather[i]=3;
					len=Rand(5);
					if(i+len>360)	len=360-i;
					for(d=0;d<len;d++) 
					{
						monthweather[i+d]=3;
					}
					i+=len;
					if(i<361)
					{
						monthweather[i]=(byte)(1+Rand(1));
						monthweather[i+1]=(byte)(1+Rand(1));
					}
				}
				else
				{
					if(Rand(100)<=5)
					{
						monthweather[i]=(byte)(1+Rand(1));
					}
				} 
				break;
			case 3:
				if(i>=4&&i<358&&Rand(100)<=10)
				{
					monthweather[i-2]=(byte)(1+Rand(1));
					monthweather[i-1]=(byte)(1+Rand(1));
					monthweather[i]=(byte)(3+Rand(1));
					len=Rand(5);
					if(i+len>360)	len=360-i;
					for(d=0;d<len;d++) 
					{
						if(Rand(100)<=50)		monthweather[i+d]=3;
						else					monthweather[i+d]=4;
					}
					i+=len;
					if(i<361)
					{
						monthweather[i]=(byte)(1+Rand(1));
						monthweather[i+1]=(byte)(1+Rand(1));
					}
				}
				else
				{
					if(Rand(100)<=15)
					{
						monthweather[i]=(byte)(1+Rand(1));
					}
				} 
				break;
			}
		}
		ggameo=new byte[30];
		// Retries with n-- until four distinct slots other than 1 are marked 1. The next loop then
		// adds three more marks of 2 or above on free slots.
		for(n=0;n<4;n++)
		{
			k=Rand(29);
			if(k!=1&&ggameo[k]==0) ggameo[k]=1;
			else n--;
		}
		for(n=0;n<3;n++)
		{
			k=Rand(29);
			if(k!=1&&ggameo[k]==0) ggameo[k]=(byte)(2+Rand(2));
			else n--;
		}
	}
	
	/**
	 * Whites out the missing part of each 5000-point bar from its right end. For hp 3000 the patch
	 * is 20 px wide, starting at big+155 (bigstate) or big+152.
	 */
	public void DrawHp(Graphics g)
	{
		g.setColor(0xFFFFFF);
		if(bigstate)
		{
			g.fillRect(big+175-((5000-c.hp[0])/100),h+bh+9,(5000-c.hp[0])/100,5);
			g.fillRect(big+175-((5000-c.hp[1])/100),h+bh+18,(5000-c.hp[1])/100,5);
		}
		else
		{
			g.fillRect(big+172-((5000-c.hp[0])/100),h+bh+9,(5000-c.hp[0])/100,5);
			g.fillRect(big+172-((5000-c.hp[1])/100),h+bh+18,(5000-c.hp[1])/100,5);
		}
	}

	public void MakeBackground()
	{
		int x,y,px,py,k;
		for (x = sx; x <= ex; x++) 
		{
			for (y = sy; y <= ey; y++) 
			{
				MakeTile(bg, x, y, x * bsize-scx,y * bsize-scy);
			}
		}
		CheckAlpha(bg,0,0,bw,bh);
		Repaint = true;
		// In state 4 a dashed 48-px square is drawn from one tile left of and one below the
		// character, with 2-px dashes every 4 px.
		if(c.State==4)
		{
			bg.setColor(0xfffc00);
			px=(c.x-1)*bsize-scx;
			py=(c.y+1)*bsize-scy;
			for(k=0;k<48;k+=4)
			{
				bg.drawLine(px+k,py,px+k+2,py);
				bg.drawLine(px+k,py+47,px+k+2,py+47);
				bg.drawLine(px,py+k,px,py+k+2);
				bg.drawLine(px+47,py+k,px+47,py+k+2);
			}
			if(c.chframe[0]>=2)
			{
				bg.setColor(0xffffff);
				bg.fillRect(c.fdat[4]+1, c.fdat[5]-60, 46, 3);
				bg.setColor(0x000000);
				bg.drawRect(c.fdat[4], c.fdat[5]-61, 47, 4);
			}
		}
	}

	/**
	 * Centres the visible tile window on (x, y) and clamps it to the map. The left/top edge is
	 * clamped first, then the right/bottom, so a window near the far edge slides back to stay
	 * full. With maxx=10, mapx=30, x=28: sx=23, ex=32, clamped to ex=29, sx=20, scx=20*bsize.
	 */
	public void SetCenter(int x, int y) 
	{
		sx = x - maxx / 2;
		sy = y - maxy / 2;
		if (sx < 0) 
		{
			sx = 0;
		} 
		if (sy < 0) 
		{
			sy = 0;
		}
		ex = sx + maxx - 1;
		if (ex >= mapx) 
		{
			ex = mapx - 1;
			sx = ex - maxx + 1;
		}
		scx = sx * bsize;
		ey = sy + maxy - 1;
		if (ey >= mapy) 
		{
			ey = mapy - 1;
			sy = ey - maxy + 1;
		}
		scy = sy * bsize;
	}

}
