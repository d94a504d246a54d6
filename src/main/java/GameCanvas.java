import java.util.Random;

import org.welrerio.msp.io.File;
import org.welrerio.msp.io.FileSystem;
import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;
import org.welrerio.msp.lcdui.Jlet;

public class GameCanvas extends Card implements Runnable {
	
	static final byte 
		LOGO		= 0,
		TITLE		= 1,
		MENU		= 2,
		GAME		= 5,
		TALK		= 6,
		ANIMATION	= 7,
		DARK		= 8,
		POPUP		= 9,
		GAMEMENU	= 10,
		MINIGAME	= 11,
		ILL			= 12,
		ENDING0		= 13,
		ENDING1		= 14,
		ENDING2		= 15,
		GAMEDUNG	= 16,
		LOADING		= 17,
		TEST		= 127;
	static final byte
			N_Gongji	= 51;
	TheFarm2 tf;
	ImageData im;
	CharacterDat c;
	MapDat m;
	Pet p;
	NPC n;
	Effect e;
	NetWork net;
	SoundPlayer sn;
	boolean nownosound = false;
	int ThisSave;
	int
		State,ReturnState,
		w,h,width,height,bw,bh,
		maxx,maxy,w1,h1,w2,h2,bsize,mapx,mapy,scx,scy,sx,sy,ex,ey,sp,
		KeyCode = -999,Where;
		
	byte tiledat[][];
	byte objdat[];
	boolean 
		Repaint,URepaint,DRepaint,
		Space,OPTION,EXPLAN,LOAD,RANK,CASH,WAP;
	int cashprice,cashkind,cashState;
	String cashStr;
	boolean QExplan,Ending;
	
	int
		Tou = -1;
	Image 
		Buff,Buff1,Buff2,Buff3,FBuff,UBuff,DBuff;
	Graphics 
		bg,bg1,bg2,bg3,fg,ug,dg;
	Image
		PBuff;
	Graphics
		pg;
	Image
		GMBuff; 
	Graphics
		gmg;
	
	Thread thread;
	
	byte block[][][];
	byte tile[][];
	byte cpoint[][][];
	byte bpoint[][][];	
	short bat[][];
	int maxbat,maxcrop,RealKey;
	byte opdat[] = new byte[4];
	short crop[][];
	byte savedat[][];
	byte nowkey = 0;
	byte tick[];
	int pintime = 0,time = 6;
	byte basket[][];
	/**
	 * 작물씨앗들
	 */
	byte[][] seed;

	byte shop[][][];
	byte sshop[][][];
	byte minikind;
	byte mini[];
	Font f = Font.getDefaultFont();
	Font f1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Random ran = new Random();
	int big, ubig;
	boolean bigstate;
	int US[];
	boolean dat0[];
	byte dat1[] = new byte[8];
	short dat2[] = new short[0];
	int dat3[] = new int[6];
	byte DObj[][] = new byte[30][3];
	int maxob;
	int alpha;
	int alstay = -1;
	byte cdat0[][];
	short cdat1[][];
	String cname[];
	String Dark;
	int darkdelay;
	byte opt[] = new byte[47];
	byte GM[] = new byte[5];
	byte[] Menucur;
	byte[] utx = {-20,6,2,-20};
	int lig[][] = new int[10][2];
	byte maxlig = 0;
	byte backsound[] = new byte[2];
	byte monthweather[] = new byte[362];
	byte fade[] = new byte[4];
	byte ggameo[] = new byte[30];
	int ani,lani;
	int SadTalk = -1;
	String Explan;
	int ExplanDelay;
	int PInfo = 0;
	int darkani = -1;
	int tani[];
	int connectState;
	String rankphone[] = new String[10];
	int rankpoint[] = new int[10];
	int myrank, mypoint;
	int[][] lotto;
	public GameCanvas(TheFarm2 tf) {
		this.tf = tf;
		// 이미지 처리객체 생성.
		im = new ImageData();
		// 쓰레드생성 및 구동
		thread = new Thread(this);
		thread.start();
		// sn must exist before OPTSet, which ends by calling sn.SetVolume().
		sn = new SoundPlayer(this);
		OPTSet();
		im.LoadTitleMenu(0,  getWidth(), 0);
		State = LOGO;
		ani = 0;
	}
	
	public void OPTSet() {
		// A stored file is read as it is, and if reading throws, opdat keeps its zero bytes.
		// Defaults are written only when the file is absent.
		if(exist("Option.dat")){
			try{
				File f = new File("Option.dat", 1);
				f.read(this.opdat);
				f.close();
				f = null;
			}catch(Exception e){}
		}else{
			this.opdat[0] = 3;
			this.opdat[1] = 3;
			this.opdat[2] = 5;
			this.opdat[3] = 0;
			OPTSave();
		}
		sn.SetVolume();
	}
	
	public void OPTSave() {
		try{
			// The old file is removed before a new one is created. Errors are swallowed, so a
			// failed write can leave no file, and the next OPTSet then writes the defaults.
			if(exist("Option.dat"))FileSystem.remove("Option.dat");
			File f = new File("Option.dat", 2);
			byte[] temp = this.opdat;
			f.write(temp);
			f.close();
			f = null;
		}catch(Exception e){}
	}
	
	public void init() {
		this.bsize = 16;
		this.width = this.getWidth();
		// 48 pixels of the screen height are kept out of the play area.
		this.height = this.getHeight()-48;		
		// big centres a 176-pixel-wide layout, giving 32 at width 240. Screens 200 or wider use
		// 186 for ubig instead, giving 27 at width 240.
		this.big = (this.width-176)/2;
		this.ubig = (this.width-176)/2;		
		if(this.width>=200) {
			this.bigstate = true;
			this.ubig = (this.width-186)/2;
		}
		// w and h split what is left after whole 16-pixel tiles. A 240x320 screen gives height
		// 272, maxx 15, maxy 17, w 0 and h 16.
		this.w = (this.width%this.bsize)/2;
		this.h = (this.height%this.bsize)/2+16;
		this.maxx = this.width/this.bsize;
		this.maxy = this.height/this.bsize;
		this.bw = this.maxx*this.bsize;
		this.bh = this.maxy*this.bsize;
		this.mapx = 20;
		this.mapy = 20;
		
	}
	
	/**
	 * Builds the title scene for one of three width classes. tani[0] is the y of Buff, with Buff1
	 * 96 pixels above it; tani[2..4] are cloud x values, and tani[9]/tani[10] place the
	 * MN[4]/MN[5] sprite.
	 */
	public void LoadTitle() {
		tani = new int[11];
		int mx = this.getWidth(), my = this.getHeight();
		im.LoadTitleMenu(1,mx,my);
		if(mx>=320) {
			Buff = Image.createImage(mx,188);
			Buff1 = Image.createImage(mx,96);
			bg = Buff.getGraphics();
			bg1 = Buff1.getGraphics();
			
			bg.drawImage(im.MN[0],(mx-320)/2,0,0|4);
			
			tani[0] = my-188;
			tani[1] = tani[0]-96;
			tani[5] = 4;
			tani[6] = 118;
		} else if(mx>=240) {
			Buff = Image.createImage(mx,210);
			Buff1 = Image.createImage(mx,96);
			bg = Buff.getGraphics();
			bg1 = Buff1.getGraphics();
			
			bg.drawImage(im.MN[0],0,0,0|4);
			
			tani[0] = my-210;
			tani[1] = tani[0]-96;
			tani[5] = 17;
			tani[6] = 80;
		} else {
			Buff = Image.createImage(mx,150);
			Buff1 = Image.createImage(mx,96);
			bg = Buff.getGraphics();
			bg1 = Buff1.getGraphics();
			
			bg.drawImage(im.MN[0],0,0,0|4);
			
			tani[0] = my-150;
			tani[1] = tani[0]-96;
			tani[5] = 2;
			tani[6] = 40;
		}
		
		for(int i = 0;i<mx;i+=16)
			bg1.drawImage(im.MN[2],i,0,0|4);
		
		State = TITLE;
		sn.SoundPlay(0,true);
		tani[3] = 110;
		tani[4] = 246;
		tani[7] = tani[0]+10;
		tani[9] = tani[6]-40;
		tani[10] = tani[7]+15;
		// MN[0] and MN[2] are already drawn into the buffers and are freed here, so nothing may
		// draw them afterwards.
		im.MN[2] = null;
		im.MN[0] = null;
	}
	
	/**
	 * ani drives the phases. At 10 and 24 it is rewound by 3, so a step repeats every third frame.
	 * At 20 it is held while tani[0] moves one pixel per frame, until each phase reaches its
	 * limit.
	 */
	public void DrawTitle(Graphics g) {
		ani++;
		
		if(ani==10&&tani[9]<tani[6]-10) {
			tani[9]+=2;
			if(tani[10]==tani[7]+15) {
				tani[10]+=2;
			} else {
				tani[10]-=2;
			}
			ani-=3;
		} else if(ani==20&&this.getHeight()-tani[0]>=130) {	// 전체적으로 위로 올라가기  
			tani[0]++;
			tani[1]++;
			tani[7]++;
			tani[10]++;
			ani--;
		} else if(ani==24&&tani[6]+149>=0) {
			if(tani[7]==tani[0]+10) {
				tani[7]+=10;
			} else {
				tani[7]-=10;
			}
			tani[6]-=10;
			ani-=3;
		}
		
		if(ani>=20) {
			if(tani[10]>tani[5]+68) {
				if(tani[10]%2==0) {
					tani[10]-=3;
					if(tani[10]>tani[5]+108) tani[10]-=2;
				}
				else tani[10]+=1;
			}
			if(tani[10]<=tani[5]+100&&tani[9]>(this.getWidth()-115)/2-10) {
				if(tani[9]%2==0) {
					tani[9]-=3;
				}
				else tani[9]+=1;
			}
		}
		
	   	// tani[8] runs 0..3, so tani[8]/2 switches the sprite frame every two ticks.
	   	tani[8] = (tani[8]+1)%4;
		
		// any key skips the intro animation, key 99 quits
		if(KeyCode!=-999) {
			if(KeyCode==99)
				((Jlet)tf).notifyDestroyed();
			else {
				// Every value jumps to its end state, so the check below calls LoadMenu on this
				// same frame.
				tani[10] = tani[5]+68;
				tani[9] = (this.getWidth()-115)/2-10;
				tani[6] = -150;
				tani[1] += this.getHeight()-tani[0]-130;
				tani[0] += this.getHeight()-tani[0]-130;
			}
			KeyCode = -999;
		}		

			if(tani[1]>0) {
				g.setColor(0x4499FF);
				g.fillRect(0,0,this.getWidth(),tani[1]);
			}
			g.drawImage(Buff1,0,tani[1],4);			
			g.drawImage(Buff,0,tani[0],4);
			// Clouds wrap over 166+width and are drawn 116 pixels to the left, so each one travels
			// from x=-116 to width+49. At width 240 one cycle is 406 frames.
			tani[2] = (tani[2]+1)%(166+this.getWidth());
			tani[3] = (tani[3]+1)%(166+this.getWidth());
			tani[4] = (tani[4]+1)%(166+this.getWidth());
			g.drawImage(im.MN[3],tani[2]-116,tani[1]+68,4);
			g.drawImage(im.MN[3],tani[3]-116,tani[1]+22,4);
			g.drawImage(im.MN[3],tani[4]-116,tani[1]+60,4);
			g.drawImage(im.MN[1],tani[6],tani[7],4);
			g.drawImage(im.MN[6],this.getWidth()/2,tani[5],1);
			g.drawImage(im.MN[4+tani[8]/2],tani[9],tani[10],4);
			if(this.getWidth()<=176) {
				g.drawImage(im.MN[7],0,this.getHeight(),36);
			}
			else if(this.getWidth()<=240) {
				g.drawImage(im.MN[7],-20,this.getHeight()+20,36);
				g.drawImage(im.MN[8],this.getWidth()+20,this.getHeight()+20,40);
			}
			else {
				g.drawImage(im.MN[7],0,this.getHeight(),36);
				g.drawImage(im.MN[8],this.getWidth(),this.getHeight(),40);
			}
			if((tani[10]<=tani[5]+68)&&(tani[9]<=(this.getWidth()-115)/2-10)&&(tani[6]+149<0)) {
				// LoadMenu frees MN[1], MN[7] and MN[8], so only MN[9..11] may be drawn after this
				// call.
				LoadMenu();
			} else if(ani>=40) {
				// Keeps ani at 39/40 once the phases have passed, so it never grows.
				ani--;
			}
			g.drawImage(im.MN[9],this.getWidth()/2,this.getHeight()-30,0|1);
			g.drawImage(im.MN[10],this.getWidth()/2,this.getHeight()-20,0|1);
			g.setColor(0xFFFF00);
			g.drawString("按任意键",this.getWidth()/2,this.getHeight()-45,0|1);
			g.drawString("按任意键",this.getWidth()/2-1,this.getHeight()-45,0|1);
			g.drawImage(im.MN[11],this.getWidth()-2,2,0|8);
	}
	
	/**
	 * Draws the last title frame into one full-screen Buff2 and drops the title buffers.
	 */
	public void LoadMenu() {
		Buff2 = Image.createImage(this.getWidth(),this.getHeight());
		bg2 = Buff2.getGraphics();
		if(tani[1]>0) {
			bg2.setColor(0x4499FF);
			bg2.fillRect(0,0,this.getWidth(),tani[1]);	
		}	
		bg2.drawImage(Buff1,0,tani[1],4);
		bg2.drawImage(Buff,0,tani[0],4);
		Buff1 = null;
		Buff = null;
		bg1 = null;
		bg = null;
		State = MENU;
		ani = 0;
		if(this.getWidth()<=176) {
			bg2.drawImage(im.MN[7],0,this.getHeight(),36);
		}
		else if(this.getWidth()<=240) {
			bg2.drawImage(im.MN[7],-20,this.getHeight()+20,36);
			bg2.drawImage(im.MN[8],this.getWidth()+20,this.getHeight()+20,40);
		}
		else {
			bg2.drawImage(im.MN[7],0,this.getHeight(),36);
			bg2.drawImage(im.MN[8],this.getWidth(),this.getHeight(),40);
		}
		im.MN[8] = null;
		im.MN[7] = null;
		im.MN[1] = null;
		w = (this.getWidth()-115)/2;
		h = tani[5]+70;
		im.LoadTitleMenu(2,  this.getWidth(), this.getHeight());
		Menucur = new byte[7];
		w1 = (this.getWidth()-176)/2;
		h1 = (this.getHeight()-202)/2;
	}
	
	public void DrawMenu(Graphics g) {
		if(State!=MENU) return;
		g.drawImage(Buff2,0,0,4);
		tani[2] = (tani[2]+1)%(166+this.getWidth());
		tani[3] = (tani[3]+1)%(166+this.getWidth());
		tani[4] = (tani[4]+1)%(166+this.getWidth());
		tani[8] = (tani[8]+1)%4;
		g.drawImage(im.MN[3],tani[2]-116,tani[1]+68,4);
		g.drawImage(im.MN[3],tani[3]-116,tani[1]+22,4);
		g.drawImage(im.MN[3],tani[4]-116,tani[1]+60,4);
		g.drawImage(im.MN[6],this.getWidth()/2,tani[5],1);
		g.drawImage(im.MN[4+tani[8]/2],tani[9],tani[10],4);
		// Keys are taken only while no scroll step is pending in Menucur[1].
		if(KeyCode!=-999) {
			if(Menucur[1]==0)
				MenuKey();
			KeyCode = -999;
		}
		if(State==MENU&&!LOAD) {
			g.drawImage(im.mini[0],w,h,4);
			DrawMenuItem(g);
			g.drawImage(im.mini[2+tani[8]/2*2],w+58,h+30,33);
			g.drawImage(im.mini[3+tani[8]/2*2],w+58,h+96,1);
		}
	}
	
	public void DrawMenuItem(Graphics g) {
		int start,end = 4;
		int[] temp2 = new int[5];
		start = 1;
		// Lists the items from two above to two below the selection, wrapping over 4. Item 0 gives
		// 2,3,0,1,2.
		temp2[0] = (Menucur[0]+2)%4;
		temp2[1] = (Menucur[0]+3)%4;
		temp2[2] = Menucur[0];
		temp2[3] = (Menucur[0]+1)%4;
		temp2[4] = (Menucur[0]+2)%4;
		// While scrolling, four rows are drawn shifted by 11 of the 21-pixel row height for one
		// frame. At rest three rows are drawn, and only the selected row uses its highlight image.
		if(Menucur[1]>0) start = 1;
		else if(Menucur[1]<0) start = 0;
		else end = 3;
		g.setClip(w+20,h+30,75,66);
		for(int i = 0;i<end;i++) {
			g.drawImage(im.mini[1],w+20,h+31+i*21-Menucur[1]*11-(1-start)*21,4);				
			if(Menucur[1]!=0||temp2[start+i]!=Menucur[0])
				g.drawImage(im.mini[6+temp2[start+i]],w+58,h+42+i*21-Menucur[1]*11-(1-start)*21,3);
			else g.drawImage(im.mini[13+temp2[start+i]],w+58,h+42+i*21-Menucur[1]*11-(1-start)*21,3);
		}
		g.setClip(0,0,this.getWidth(),this.getHeight());
		// The move is applied after the in-between frame, and the selection wraps within 0..3.
		if(Menucur[1]<0) {
			Menucur[0]--;
			if(Menucur[0]<0) Menucur[0] = 3;
			Menucur[1] = 0;
		} else if(Menucur[1]>0) {
			Menucur[0]++;
			if(Menucur[0]>3) Menucur[0] = 0;
			Menucur[1] = 0;
		}
	}
	
	public void MenuKey() {
		// An open sub-screen takes every key before the main menu sees it.
		if(OPTION) {
			OptKey();
			return;
		} else if(EXPLAN) {
			ExplanKey();
			return;
		} else if(LOAD) {
			LoadKey();
			return;
		} else if(RANK) {
			RankKey();
			return;
		}
		if(KEY(10)) Menucur[1] = -1;
		else if(KEY(11)) Menucur[1] = 1;
		else if(KEY(14)) {
			switch(Menucur[0]) {
			case 0:
				MakeTheFarm();
				break;
			case 1:
				GM[2] = 0;
				MakeExplan();
				break;
			case 2:
				MakeOption();
				break;
			case 3:
			case 4:
				((Jlet)tf).notifyDestroyed();
				break;
			case 5:
				MakeWap(1);
				break;
			case 6:
				MakeWap(2);
				break;
			}
		}
	}
	
	public void RankKey() {
		if(KEY(12)||KEY(13)) {
			if(GM[1]==0){
				GM[2] = (byte) ((GM[2]+1)%2);
			} else if(GM[1]==2) {
				GM[3] = (byte) ((GM[3]+1) % 2);
			}
		} else if(KEY(14)) {
			// Confirming choice 0 on stage 0 loads the score and opens NetWork. Any other confirm,
			// or key 99, closes the screen and frees its images.
			if(GM[2]==0&&GM[1]==0) {
				connectState = 0;
				mypoint = LoadPoint();
				net = new NetWork(this);
				GM[1] = 1;
			} else {
				if(net!=null) net = null;
				RANK = false;
				im.GM = null;
				GMBuff = null;
				gmg = null;
				GM[1] = 0;
			}
		} else if(KeyCode==99) {
			if(net!=null) net = null;
			RANK = false;
			im.GM = null;
			GMBuff = null;
			gmg = null;
			GM[1] = 0;
		}
		KeyCode = -999;
	}
	
	public void ExplanKey() {
		if(KEY(12)) {
				GM[2]--;
				// Pages wrap over GM[4]. With 5 pages, going left from 0 lands on 4.
				if(GM[2]<0) GM[2] = (byte) (GM[4]-1);
				MakeExplan();
		} else if(KEY(13)) {
			GM[2]++;
			if(GM[2]>GM[4]-1) GM[2] = 0;
			MakeExplan();
		} else if(KEY(14)||KeyCode==99) {
			im.GM = null;
			EXPLAN = false;
			// When opened from the in-game menu, closing rebuilds that menu. Otherwise the shared
			// buffer is freed.
			if(State==GAMEMENU) {
				LoadGameMenu(4);
				GM[1] = 1;
				GM[2] = (byte)(3);
			} else { 
				GMBuff = null;
				gmg = null;
			}
		}
		KeyCode = -999;
	}
}
