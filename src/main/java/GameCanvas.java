/*
 * The class is the game's one canvas. Its thread paces each frame, and paint() draws and steps
 * whatever the State field selects: logo, title, menu, play, talks, dialogs, mini-games and
 * endings. keyNotify stores each key in KeyCode, and every handler sets it back to -999 once used,
 * so a key acts only once. The world lives in shared arrays such as opt, dat1, dat3, basket, seed,
 * crop, bat and shop. SaveGame and LoadGame copy these arrays to and from FSave files in one fixed
 * order. Options go to Option.dat and the best score to Point.dat.
 */
import java.util.Random;

import org.welrerio.msp.io.File;
import org.welrerio.msp.io.FileSystem;
import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;
import org.welrerio.msp.media.Vibrator;
import java.io.InputStream;
import org.welrerio.msp.lcdui.Text;
import com.skt.m.Device;
import org.welrerio.msp.lcdui.Display;

/**
 * The class is Runnable so the thread started in the constructor can call run(). Each pass of
 * run() sleeps and asks for a repaint, and paint() then does all the drawing and per-frame logic.
 */
public class GameCanvas extends Card implements Runnable {
	
	/**
	 * These are the screen states held in State. paint() reads State >= GAME as "in play", and
	 * that test also covers the higher values ENDING0..2, GAMEDUNG, LOADING and TEST. MENU is
	 * named separately wherever message boxes and the pet card apply. run() groups the same values
	 * to choose the repaint rectangle.
	 */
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
	/**
	 * Only run() tests this value. For it, run() repaints width by height instead of the full
	 * canvas.
	 */
	static final byte
			N_Gongji	= 51;
	TheFarm2 tf;
	ImageData im;
	CharacterDat c;
	MapDat m;
	Pet p;
	NPC n;
	Effect e;
	/**
	 * RankKey creates this when the player agrees to send the score. It is set back to null
	 * whenever the ranking or cash dialog closes.
	 */
	NetWork net;
	SoundPlayer sn;
	/**
	 * NewGame sets this to true, and so does the loading path in paint() before it starts a new
	 * game.
	 */
	boolean nownosound = false;
	/**
	 * This is the save slot 0..2 that SaveGame writes as FSave<slot>.dat. It is set when a new
	 * game starts from a slot, on the restart confirmation in LoadKey, and by LoadGame.
	 */
	int ThisSave;
	/**
	 * During play w,h are the top-left corner of the map area (set by init), but the title menu
	 * reuses them for its box. w1,h1 and w2,h2 centre the 176x202 dialogs. maxx/maxy count whole
	 * 16-px tiles on screen, and bw/bh are those tiles in pixels. sx..ey is the visible tile range
	 * from SetCenter, and scx/scy is its pixel origin. sp is the progress of a Scroll step.
	 * KeyCode holds the last key, with -999 meaning none. Where is the current map number.
	 */
	int
		State,ReturnState,
		w,h,width,height,bw,bh,
		maxx,maxy,w1,h1,w2,h2,bsize,mapx,mapy,scx,scy,sx,sy,ex,ey,sp,
		KeyCode = -999,Where;
		
	/**
	 * tiledat[0][t] is a set of bits for each ground tile kind. DrawGrass reads a neighbour's bit
	 * 0 (edge below), bit 1 (above), bit 2 (left) and bit 3 (right). MakeTile treats the value 32
	 * as grass that gets those edges.
	 */
	byte tiledat[][];
	/**
	 * A set of bits for each object id. Bit 1 makes CheckObj collect the object so DrawObj redraws
	 * it translucent over the character. Bit 2 hides the ground tile and the layer-0 object under
	 * it in MakeTile. Bit 3 makes the object record a light position at night.
	 */
	byte objdat[];
	/**
	 * Repaint, URepaint and DRepaint ask for the map, the top bar and the bottom bar to be
	 * redrawn. Space asks paint() to fill the border strips. OPTION, EXPLAN, LOAD, RANK, CASH and
	 * WAP mark which overlay dialog is open. MenuKey and DrawGameMenu give the key to the first
	 * one that is set.
	 */
	boolean 
		Repaint,URepaint,DRepaint,
		Space,OPTION,EXPLAN,LOAD,RANK,CASH,WAP,
		hidden; // the game is hidden or the MIDlet paused: the music countdown waits
	/**
	 * MakeCash fills these. cashState 0 shows the offer, 1 a connecting animation, and 2..5 the
	 * result messages that paint() draws. keyNotify moves cashState on when select is pressed.
	 */
	int cashprice,cashkind,cashState;
	String cashStr;
	/**
	 * QExplan is true while the quest card in FBuff is shown, and any key closes it. Ending is set
	 * once play resumes after the ending scene. It stops key 42 from saving and turns the menu key
	 * into a talk.
	 */
	boolean QExplan,Ending;
	
	/**
	 * Tou is -1 in normal play. While it is 0 or more, keyNotify drops every key except 35 outside
	 * TALK, and key 35 with a value of 0..4 cancels the scripted sequence. Value 1 makes PlayGame
	 * call c.AIFishing and makes CatchFish start a talk. Values 0 and 3 let DrawGameMenu keep
	 * calling n.AniPlay.
	 */
	int
		Tou = -1;
	/**
	 * Off-screen images, with their Graphics objects declared below. In play, Buff holds the
	 * rendered map and Buff1 a same-size copy used while scrolling. Buff2 is a one-tile row strip
	 * and Buff3 a one-tile column strip. UBuff and DBuff are the 16-px top bar and the 32-px
	 * bottom bar. FBuff holds small cards such as the lottery ticket and the quest text. On the
	 * title screen Buff, Buff1 and Buff2 hold title art instead.
	 */
	Image 
		Buff,Buff1,Buff2,Buff3,FBuff,UBuff,DBuff;
	Graphics 
		bg,bg1,bg2,bg3,fg,ug,dg;
	/**
	 * The pet detail card built by LoadPetInfo. paint() draws it centred while PInfo > 0, and any
	 * key frees it.
	 */
	Image
		PBuff;
	Graphics
		pg;
	/**
	 * The 176x202 background for the game menu, shops, mini-games and the option, help, load and
	 * ranking dialogs. Builders draw its fixed parts once through gmg, and cursors are drawn over
	 * it each frame.
	 */
	Image
		GMBuff; 
	Graphics
		gmg;
	
	Thread thread;
	
	/**
	 * block[x][y][k] is the object id on layer k (0 or 1) of each tile of the current 20x20 map,
	 * or -1 for none.
	 */
	byte block[][][];
	/**
	 * Ground tile ids of the current map. Ids below 100 index im.Tile and ids from 100 index
	 * im.WTile. CropUp and BatUp switch field tiles between 100 and 101 as their weather counters
	 * rise and fall.
	 */
	byte tile[][];
	/**
	 * cpoint[map][x][y] is the row in crop for that tile, or -1 for none. NewGame fills both this
	 * grid and bpoint with -1.
	 */
	byte cpoint[][][];
	/**
	 * bpoint[map][x][y] is the row in bat for that tile, or -1 for none.
	 */
	byte bpoint[][][];	
	/**
	 * Each row holds six shorts: [0] map, [1] stage, [2] ticks left until the next stage, [3] and
	 * [4] tile x and y, and [5] a counter that weather 3 and 4 raise up to 80. BatUp advances the
	 * rows, and SaveGame stores the first 100.
	 */
	short bat[][];
	/**
	 * maxbat and maxcrop count the rows in use at the front of bat and crop. TickPlay skips CropUp
	 * and BatUp when the count is 0. RealKey keeps the raw code from before keyNotify maps game
	 * actions.
	 */
	int maxbat,maxcrop,RealKey;
	/**
	 * The options saved in Option.dat. [0] is the music level 0..5 and [1] the effect level 0..5.
	 * [2] is the speed 0..5, which run() turns into a sleep of 40+(5-speed)*20 ms. [3] is a 0/1
	 * toggle, and OptKey gives a short vibration when it becomes 0.
	 */
	byte opdat[] = new byte[4];
	/**
	 * Each crop row holds ten shorts. [0] is the map, [1] the kind, and [2] the stage (-1 dead, 0
	 * sown, 1..4 growing, 5 and up ripe). [3] is growth toward 10000, [4] a counter that ends the
	 * crop at 10000, and [5] a counter raised by weather 3 and 4 and capped at 10000. [6] and [7]
	 * are the tile x and y, [8] is a divisor in the growth formula, and [9] is a flag that gives
	 * DrawCrop an extra image.
	 */
	short crop[][];
	/**
	 * For each slot, [year, season, day, hour, minute] as read by MakeTheFarm. [0] is -1 for an
	 * empty slot.
	 */
	byte savedat[][];
	/**
	 * A handshake between keyNotify and run(): 1 means pressed, 2 seen by a run() pass, 3 released
	 * before run() saw it, and 0 idle. A release at 2 clears KeyCode at once. A release at 1
	 * leaves KeyCode set until run()'s next pass turns 3 into 0, so a quick tap still reaches one
	 * paint.
	 */
	byte nowkey = 0;
	/**
	 * [0] counts frames, [1] is the base interval (34), and [2] is the current interval from
	 * TickCheck. PlayGame calls TickPlay and clears [0] when [0] reaches [2].
	 */
	byte tick[];
	/**
	 * pintime holds the minutes in 15-minute steps (0, 15, 30, 45), and time holds the hour 0..23.
	 * TickPlay advances both.
	 */
	int pintime = 0,time = 6;
	/**
	 * 120 bag slots of [item id, grade], with id -1 for an empty slot. Ids below 60 are crops
	 * named by cname, 60..74 are fish named by fname[id-60], and 75 is a lottery ticket. Ids 80
	 * and up are named by ItemName[id-75], and 100..102 are priced by milkprice[id-100].
	 */
	byte basket[][];
	/**
	 * 작물씨앗들
	 */
	byte[][] seed;

	/**
	 * shop[kind][slot] holds [item id, grade] for 40 slots per kind. Kinds 0..3 are the seed stock
	 * for shop menus 0..3. Row 4 is the fish stock of menu 7 and row 5 the crop stock of menu 8. A
	 * bought slot is set to -1.
	 */
	byte shop[][][];
	/**
	 * Skill shop stock: sshop[table][row] = [skill id, levels left], with 3 tables of 5 rows.
	 * GM[4] picks the table.
	 */
	byte sshop[][][];
	/**
	 * minikind picks which PlayMini routine paint() calls. mini is that game's state array, and
	 * LoadMini sets its size and layout.
	 */
	byte minikind;
	byte mini[];
	Font f = Font.getDefaultFont();
	Font f1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * The one generator behind Rand().
	 */
	Random ran = new Random();
	/**
	 * Left offsets that centre the 176-px status bar content: (width-176)/2. ubig uses 186 instead
	 * when the screen is 200 px or wider (bigstate). On a 240-px screen big is 32 and ubig is 27.
	 */
	int big, ubig;
	boolean bigstate;
	/**
	 * [0] is the frame of the time banner, [1] the phase of the sliding panel and [2] its offset.
	 * Each is -1 when idle, and DrawUpState advances them.
	 */
	int US[];
	boolean dat0[];
	/**
	 * dat1 holds [0] year from 0, [1] season 0..3, [2] day 1..30, [3] current weather, [4] a gauge
	 * drawn 3 px per unit, [5] previous weather, and [6],[7] the next two forecast slots. dat2 is
	 * empty, so it adds no bytes to the save. dat3 holds [0] money, [1]..[4] the counters
	 * CheckPoint scores, and [5], which NewGame sets to 0.
	 */
	byte dat1[] = new byte[8];
	short dat2[] = new short[0];
	int dat3[] = new int[6];
	/**
	 * Up to 30 [x, y, layer] entries that CheckObj gathers each frame for DrawObj. maxob is the
	 * count, and DrawObj sets it back to 0.
	 */
	byte DObj[][] = new byte[30][3];
	int maxob;
	/**
	 * The darkness level from SetAlpha: -1 by day, and 1, 2 or 4 at night; CheckAlpha applies it.
	 * alstay holds an hour to apply later. PlayGame passes it to SetAlpha once the character
	 * stands still, then sets it to -1.
	 */
	int alpha;
	int alstay = -1;
	/**
	 * Crop tables. cdat0[kind][0] holds season bits (0xf for all four), and [3+stage] holds growth
	 * image indices. cdat1[kind][0..4] are growth rates per stage, [5] a drain rate, [6] the seed
	 * price and [7] the sale price. cname holds the crop names.
	 */
	byte cdat0[][];
	short cdat1[][];
	String cname[];
	String Dark;
	int darkdelay;
	/**
	 * Story and event flags, saved first in every save file. This class reads, among others: [0]
	 * (the clock stops when it is 1), [2] (the opening is running), [7], [13], [18] and [27]
	 * (timed events), [11] (hours counted by TickPlay), [15] (3 during the points event), [30],
	 * [31..40] (two request records) and [46] (ending state).
	 */
	byte opt[] = new byte[47];
	/**
	 * The shared dialog cursor. [0] is the open page: tabs 0..4, 5/6 shop buy/sell, 7/11/12 bag
	 * pickers, 8 skill shop, 9 pet shop, 10 lottery. [1] is the focus level or sub-stage and [2]
	 * the selected entry. [3] is the scroll row or an animation count. [4] holds extra data such
	 * as the shop kind, page count or bag slot.
	 */
	byte GM[] = new byte[5];
	/**
	 * State for the title menu and the load dialog: [0] item 0..6, [1] pending scroll -1/0/1, [3]
	 * load dialog stage 0..3, [4] slot, [5] continue/restart choice, [6] yes/no.
	 */
	byte[] Menucur;
	/**
	 * The x offsets DrawUpState uses for the time banner as it enters, holds and leaves.
	 */
	byte[] utx = {-20,6,2,-20};
	/**
	 * Screen positions of night lights found by MakeTile. CheckAlpha draws and clears them, and
	 * maxlig counts them.
	 */
	int lig[][] = new int[10][2];
	byte maxlig = 0;
	byte backsound[] = new byte[2];
	/**
	 * The weather for the month: 30 days of 12 two-hour slots starting at index 2, read at
	 * (day-1)*12 + time/2 + 2. Day 30 at 22:00 gives 29*12+11+2 = 361, the last entry. [0] and [1]
	 * carry the last forecast over from the month before.
	 */
	byte monthweather[] = new byte[362];
	/**
	 * fade[0] is -1 when no fade is running. While fade[3] is 0, PlayGame draws the map; otherwise
	 * it fills the area with black.
	 */
	byte fade[] = new byte[4];
	/**
	 * One byte per day of the month, set by NewMonth: four days get 1 and three get 2..4.
	 */
	byte ggameo[] = new byte[30];
	/**
	 * Frame counters reused by whichever state is active. lani counts the loading frames.
	 */
	int ani,lani;
	/**
	 * A talk id that TickPlay queues from opt[11]. PlayGame shows it once the character is idle
	 * and no script runs, then sets it to -1.
	 */
	int SadTalk = -1;
	/**
	 * The message box text set by ExplanSet, with a delay of 20. paint() draws it, and clears it
	 * on key 8, 53 or 99 or when the delay is 0 or less.
	 */
	String Explan;
	int ExplanDelay;
	/**
	 * Nonzero while the pet card in PBuff is shown.
	 */
	int PInfo = 0;
	/**
	 * paint() calls e.OpenDark while this is 0 or more. NewGame sets it to 0, and skipping or
	 * loading sets it to -1.
	 */
	int darkani = -1;
	/**
	 * Title animation values set up by LoadTitle: [0] ground y, [1] sky y, [2..4] cloud x, [5]
	 * logo y, [6],[7] a sprite crossing the screen, [8] a 0..3 frame toggle, and [9],[10] the
	 * character position. DrawMenu keeps using the clouds, logo, toggle and character.
	 */
	int tani[];
	int connectState;
	/**
	 * The top ten names and scores drawn on the ranking list. A score below 0 draws an empty row.
	 */
	String rankphone[] = new String[10];
	int rankpoint[] = new int[10];
	int myrank, mypoint;
	/**
	 * The lottery ticket. [0][0] is the prize type (0 money, 1 pet) and [0][2] the amount or pet
	 * id. [1][0] is the ticket's number and [2..6][0] the five drawn numbers. [7..9][0] are three
	 * card symbols, and [10][2] counts reveal presses.
	 */
	int[][] lotto;
	/**
	 * Creates the image helper, starts the frame thread, reads the options, loads the logo images
	 * and enters LOGO.
	 */
	public GameCanvas(TheFarm2 tf) {
		this.tf = tf;
		// 이미지 처리객체 생성.
		im = new ImageData();
		// 쓰레드생성 및 구동
		thread = new Thread(this);
		thread.start();
		// The sound player must exist before OPTSet, which ends with sn.SetVolume().
		sn = new SoundPlayer(this);
		OPTSet();
		im.LoadTitleMenu(0,  getWidth(), 0);
		State = LOGO;
		ani = 0;
	}
	
	/**
	 * Loads the four option bytes from Option.dat. If the file is missing, it writes the defaults:
	 * music 3, effects 3, speed 5, toggle 0. A failed read is ignored and leaves opdat as it was.
	 * The volume is applied either way.
	 */
	public void OPTSet() {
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
	
	/**
	 * Rewrites Option.dat by removing it and creating it again. Throughout this class, mode 1
	 * opens a file for reading and mode 2 for writing. Errors are ignored.
	 */
	public void OPTSave() {
		try{
			if(exist("Option.dat"))FileSystem.remove("Option.dat");
			File f = new File("Option.dat", 2);
			f.write(this.opdat);
			f.close();
			f = null;
		}catch(Exception e){}
	}
	
	/**
	 * Derives the play layout from the canvas, keeping 48 px for the bars. On 240x320 this gives
	 * width 240, height 272, big 32, bigstate true, ubig 27, w 0, h 16, 15x17 tiles and bw/bh
	 * 240/272. On 176x208 it gives height 160, big and ubig 0, and 11x10 tiles. Maps are always
	 * 20x20.
	 */
	public void init() {
		this.bsize = 16;
		this.width = this.getWidth();
		this.height = this.getHeight()-48;		
		this.big = (this.width-176)/2;
		this.ubig = (this.width-176)/2;		
		if(this.width>=200) {
			this.bigstate = true;
			this.ubig = (this.width-186)/2;
		}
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
	 * Builds the title scene in one of three layouts by width (320 or more, 240 or more, smaller).
	 * Buff is the ground art pinned to the bottom edge. Buff1 is a 96-px sky strip above it, tiled
	 * with MN[2] every 16 px. tani gets its start positions. The two source images are dropped
	 * once copied, and the title music starts.
	 */
	public void LoadTitle() {
		tani = new int[11];
		ani = 0;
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
			
			// On a 240x320 screen, tani[0] is 320-210 = 110 and the sky strip starts at y 14.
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
		im.MN[2] = null;
		im.MN[0] = null;
	}
	
	/**
	 * Steps the intro with ani as a script pointer. At 10 the character moves right 2 px, looping
	 * back 3 frames until it is 10 px short of tani[6]; on 240 px it climbs from 40 to 70 in 15
	 * rounds. At 20 the ground moves down 1 px per pass until less than 130 px of it shows. At 24
	 * the sprite moves left 10 px per pass until it is fully off screen.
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
		
		// From frame 20 the character drifts toward its final spot. Steps of -3 and +1 alternate,
		// so it bobs while moving 2 px every two frames.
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
		
	   	tani[8] = (tani[8]+1)%4;
		
		// any key skips the intro animation, key 99 quits
		if(KeyCode!=-999) {
			if(KeyCode==99)
				tf.notifyDestroyed();
			else {
				// Jumps every value to its end position (ground leaving exactly 130 px), so the
				// check below calls LoadMenu on this frame.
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
			// Clouds wrap over width+166. Drawn 116 px left of their counters, each one runs from
			// -116 to width+49.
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
			// The intro ends once the character is at its spot and the sprite has left the screen.
			// Until then ani is held at 40, so none of the earlier steps runs again.
			if((tani[10]<=tani[5]+68)&&(tani[9]<=(this.getWidth()-115)/2-10)&&(tani[6]+149<0)) {
				LoadMenu();
			} else if(ani>=40) {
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
	 * Flattens the last title frame (sky fill, sky strip, ground and corner art) into a
	 * full-screen Buff2 so DrawMenu can blit one image. It then frees the title buffers and corner
	 * images, places the menu box at w,h and centres the 176x202 dialog at w1,h1.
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
	
	/**
	 * Redraws the backdrop, clouds, logo and character every frame. Keys are taken only when no
	 * scroll step is pending, so each move shows its in-between frame first. The menu wheel is
	 * hidden while the load dialog is open.
	 */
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
		int[] items = new int[5];
		start = 1;
		// Lists the items from two above to two below the selection, wrapping over 7. Item 0 gives
		// 5,6,0,1,2.
		items[0] = (Menucur[0]+5)%7;
		items[1] = (Menucur[0]+6)%7;
		items[2] = Menucur[0];
		items[3] = (Menucur[0]+1)%7;
		items[4] = (Menucur[0]+2)%7;
		// At rest, three items are drawn and the centre one is highlighted. During a step, four
		// rows are drawn shifted by 11 px (half a row); they include the incoming row from below
		// (start 1) or above (start 0).
		if(Menucur[1]>0) start = 1;
		else if(Menucur[1]<0) start = 0;
		else end = 3;
		// Clips to the 75x66 window so the extra row drawn during a step stays inside it.
		g.setClip(w+20,h+30,75,66);
		for(int i = 0;i<end;i++) {
			g.drawImage(im.mini[1],w+20,h+31+i*21-Menucur[1]*11-(1-start)*21,4);				
			if(Menucur[1]!=0||items[start+i]!=Menucur[0])
				g.drawImage(im.mini[6+items[start+i]],w+58,h+42+i*21-Menucur[1]*11-(1-start)*21,3);
			else g.drawImage(im.mini[13+items[start+i]],w+58,h+42+i*21-Menucur[1]*11-(1-start)*21,3);
		}
		g.setClip(0,0,this.getWidth(),this.getHeight());
		// The move is applied after the in-between frame, and the selection wraps within 0..6.
		if(Menucur[1]<0) {
			Menucur[0]--;
			if(Menucur[0]<0) Menucur[0] = 6;
			Menucur[1] = 0;
		} else if(Menucur[1]>0) {
			Menucur[0]++;
			if(Menucur[0]>6) Menucur[0] = 0;
			Menucur[1] = 0;
		}
	}
	
	/**
	 * Open dialogs get the key first. Otherwise up/down schedule a one-step scroll, and select
	 * runs the item: 0 load/start (MakeTheFarm), 1 help from page 0, 2 options, 3 quit, 4 ranking,
	 * 5 and 6 the two WAP prompts.
	 */
	public void MenuKey() {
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
				tf.notifyDestroyed();
				break;
			case 4:
				MakeRank();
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
	
	/**
	 * GM[1] is the page: 0 the yes/no prompt with GM[2] as the choice, 1 connecting, 2 the list.
	 * On the list, GM[3] flips between ranks 1..5 and 6..10. Select on "yes" loads the stored best
	 * score, moves to page 1 and creates NetWork. Any other select, or key 99, closes the dialog
	 * and frees its images.
	 */
	public void RankKey() {
		if(KEY(12)||KEY(13)) {
			if(GM[1]==0){
				GM[2] = (byte) ((GM[2]+1)%2);
			} else if(GM[1]==2) {
				GM[3] = (byte) ((GM[3]+1) % 2);
			}
		} else if(KEY(14)) {
			if(GM[2]==0&&GM[1]==0) {
				connectState = 0;
				mypoint = LoadPoint();
				GM[1] = 1;
				net = new NetWork(this);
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
	
	/**
	 * Left and right turn pages and wrap within the GM[4] pages; with 17 pages, left on page 0
	 * gives 16. Select or 99 closes the dialog. If it was opened from the game menu, tab 4 is
	 * rebuilt with the cursor on the help entry (3); otherwise the dialog buffer is freed.
	 */
	public void ExplanKey() {
		if(KEY(12)) {
				GM[2]--;
				if(GM[2]<0) GM[2] = (byte) (GM[4]-1);
				MakeExplan();
		} else if(KEY(13)) {
			GM[2]++;
			if(GM[2]>GM[4]-1) GM[2] = 0;
			MakeExplan();
		} else if(KEY(14)||KeyCode==99) {
			im.GM = null;
			EXPLAN = false;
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

	
	/**
	 * Runs the save slot dialog by stage Menucur[3]. Stage 0 picks a slot. Stage 1 chooses
	 * continue or restart for a used slot from the title. Stage 2 confirms a load over the current
	 * game, and stage 3 confirms a restart that overwrites the slot. Each committing path sets
	 * State to LOADING with lani 0, and ani 1 to load or 0 for a new game. paint() does the work
	 * two frames later.
	 */
	public void LoadKey()
	{
		if(Menucur[3]==0)
		{
			if(KeyCode==99)
			{
				im.GM=null;
				OPTION=false;
				LOAD=false;
				if(State==GAMEMENU)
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
					// A used slot (year 0 or more) asks for confirmation. From the title, an empty
					// slot starts a new game at once; from the game menu it only shows a message.
					if(savedat[Menucur[4]][0]>=0)
					{
						if(State==GAMEMENU)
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
						if(State==GAMEMENU)	ExplanSet("\u50a8\u5b58\u7684\u5206\u6570\u6587\u4ef6\u6709\u8bef.",1);
						else
						{
							ani=0;
							State=LOADING;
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
					State=LOADING;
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
					State=LOADING;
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
					State=LOADING;
					lani=0;
					// On restart, the chosen slot becomes the save target for the fresh game.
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

	/**
	 * Up and down pick one of four rows in GM[2]. Left lowers the level, and right or select
	 * raises it, wrapping 0..5 on rows 0..2 and toggling row 3. On the music row, level 0 stops
	 * playback and keeps the track in sn.backsnd[0]; other levels replay the track in
	 * sn.backsnd[2]. Key 99 saves Option.dat and closes, returning to tab 4 on the options entry
	 * (2) when opened from the game menu.
	 */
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
				opdat[GM[2]]--;	
				if(opdat[GM[2]]<0) opdat[GM[2]]=5;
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
						// A level of 5 here means it wrapped down past 0, so music is switching
						// back on; backsnd[0] is cleared before backsnd[2] is replayed.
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
						// Plays effect 7 as a sample of the new effect level.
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
						// A level of 1 here means it rose from 0, so music is switching back on.
						// The same reset happens as on the left key.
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
			if(State==GAMEMENU)	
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
		KeyCode=-999;
	}
	
	/**
	 * Creates a fresh play session. init() runs first because the map buffers are sized from
	 * bw/bh. The helper objects are built and set up before the arrays that use m.MaxCount, and
	 * TickCheck needs c and p to exist. With newc true, NewGame resets the world; LoadGame relies
	 * on a call with true and then overwrites that state from the file. Setting alstay to time
	 * lets the first idle frame apply the night darkness.
	 */
	public void GameSetup(boolean newc)
	{
		Ending=false;
		init();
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
		// Per-session world data: 20x20 tiles with object layers, 1000 crop and bat rows, and one
		// cpoint/bpoint grid per map.
		block=new byte[20][20][3];
		crop=new short[1000][10];
		cpoint=new byte[m.MaxCount][20][20];
		bpoint=new byte[m.MaxCount][20][20];
		bat=new short[1000][6];
		tile= new byte[20][20];
		basket=new byte[120][2];
		seed=new byte[41][2];
		// Row 40 is a sentinel of -1 after the 40 usable seed slots.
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
		State=GAME;
		n.NewSetup();
		if(newc) NewGame();
		alstay=time;
		WeatherCheck(dat1[3]);
		fade[0]=-1;
		fade[3]=0;
		m.MakeShopDat();
	}
	
	/**
	 * Stops the rain or snow effect when the previous weather dat1[5] was 3 or 4 and the new value
	 * differs. It then starts e.RainSet for 3 or e.SnowSet for 4; values 0..2 start nothing.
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
	 * Sets tick[2], the number of frames between clock ticks. With tick[1] at 34, daytime gives
	 * 34, from 18:00 34*75/100 = 25, and before 6:00 17. Pet skill 31 adds a quarter, so 34
	 * becomes 42. The points event (opt[15] 3) uses 70, opt[30] > 0 uses 2, and c.State 9 uses 1,
	 * so time then passes every frame.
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
	
	/**
	 * Clears every world table and starts year 0, season 0, day 1 at 17:00 with 5000 money on map
	 * 1. monthweather[360] is set to -1 so NewMonth starts the weather at 0 instead of carrying a
	 * forecast over. opt[2] = 1 marks the opening, which SkipOpening ends.
	 */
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
					cpoint[k][x][y]=bpoint[k][x][y]=-1;
				}
			}
		}
		for(x=0;x<opt.length;x++)		opt[x]=0;
		dat1[1]=dat1[0]=dat1[5]=dat1[6]=dat1[7]=0; 	dat1[2]=1;
		dat3[0]=dat3[1]=dat3[2]=dat3[3]=dat3[4]=0;
		c.quest[0]=0;
		// Setting only 0..360 is enough, since NewMonth tests index 360.
		for(x=0;x<361;x++)	monthweather[x]=-1;
		for(x=0;x<120;x++)	basket[x][0]=-1;
		for(x=0;x<40;x++)	seed[x][0]=-1;
		// Random values 0..3 for the two request records.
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

	/**
	 * Paints the fixed frames of the top bar into UBuff and the bottom bar into DBuff once, with a
	 * wider layout when bigstate is set, then drops the source images. DrawUp, DrawDown and
	 * DrawDownAction draw the clock, date, weather, hp and action area over these every frame.
	 */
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
		im.DS=null;
		URepaint=true;
		DRepaint=true;
	}
	
	/**
	 * Sets the day to 1 and rolls the weather for all 360 two-hour slots of the current season.
	 * Each slot from 4 to 357 may start a wet spell. A spell puts weather 1 or 2 on the two slots
	 * before, 3 on the slot and up to five more (a mix of 3 and 4 in season 3), and 1 or 2 on the
	 * two slots after. Other slots may get 1 or 2. ggameo then gets its days.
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
				// Chance per slot: Rand(100) <= 8 is 9 in 101 in seasons 0 and 2, season 1 uses 21
				// in 101, and season 3 uses 11 in 101. Rand(1) gives 0 or 1, so 1+Rand(1) is 1 or
				// 2.
				if(i>=4&&i<358&&Rand(100)<=8)
				{
					monthweather[i-2]=(byte)(1+Rand(1));
					monthweather[i-1]=(byte)(1+Rand(1));
					monthweather[i]=3;
					len=Rand(5);
					if(i+len>360)	len=360-i;
					for(d=0;d<len;d++) monthweather[i+d]=3;
					// Skips past the spell so no new one starts inside it. The two slots after it
					// are written only while i < 361.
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
		// Picks four distinct days for 1 and three more for 2..4. Day index 1 is never picked, and
		// a clash retries by stepping n back.
		ggameo=new byte[30];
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
	 * Covers the missing part of each bar in white from its right end, (5000-hp)/100 px wide. At
	 * 5000 nothing is covered, and at 3000 20 px are, up to 50 px.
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

	/**
	 * Renders every visible tile into Buff, shades it for the time of day and draws the lights
	 * MakeTile collected. While fishing (c.State 4) it also draws the dashed 48x48 frame starting
	 * one tile left and one tile below the character, with 3-px dashes every 4 px. From chframe[0]
	 * 2 a bar above the frame is added.
	 */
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
	 * Centres the view on tile (x, y) and clamps it to the map. With maxx 11 on the 20-tile map, x
	 * 18 gives sx 13 and ex 23, clamped to ex 19 and sx 9. x 2 gives sx 0 and ex 10.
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

	/**
	 * Starts fishing with a power taken from the bait's value. fdat holds [2] the catch table (the
	 * map, random 0..2 on map 10, or 3), [3] the size, [4],[5] the frame position and [6] a wait
	 * of 30..80. [7] is 138+46*size and [8] = [7]/46, which is 3+size. Quest conditions on maps 1
	 * and 2 decide the result before any roll.
	 */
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
		// A value of 2 marks the early-hour catch as taken. It goes back to 1 so the check below
		// can fire again.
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
			// Pet skills 12..14 add 700, 1400 or 2100 to the power.
			if (p.skill >= 12 && p.skill <= 14) {
				power += (p.skill - 11) * 700;

			}
			int x;
			// Chance of table 3: Rand(100) <= x, so power 6000 gives x = 6, which is 7 in 101. Map
			// 10 adds 5. There is no roll during the points event or while Tou is set.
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
			if ((opt[15] != 3) && (count <= x) && (Tou == -1)) {
				c.fdat[2] = 3;

			}
			if (opt[15] == 3) {
				c.fdat[3] = Rand(4);
			} else if (c.fdat[2] == 3) {
				c.fdat[3] = 0;
			} else {
				if (power <= 0) {
					power = 1;
				}
				// Size grows with power: 1000 gives 4-4 = 0, 2000 gives 2, 4000 gives 3, and above
				// 4000 gives 4. Then 31 casts in 101 replace it with a random 0..4.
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
		c.fdat[8] = c.fdat[7] / 46;
	}

	/**
	 * Ends a bite. Outside the quest cases and the points event, a fish from tables 0..2 goes into
	 * the first empty bag slot as id 60 + table*5 + size with grade 10; table 1, size 2 gives 67.
	 * The character then plays work 7, or work 11 for table 3. During the points event, table*5 +
	 * (size+1)*10 points are added. The game autosaves unless Tou is set or the map-2 quest ran.
	 */
	public void CatchFish() {
		int rot = c.EmptySlot(0);
		if (Where == 1 && opt[17] == 1) {
			m.QItem = 11;
		} else if ((Where == 2) && (opt[24] == 1)) {
			n.NPCMove(53, 2, 5, 14);
			TalkSet(54, 0, "");
		} else {
			if ((opt[15] != 3) && (c.fdat[2] <= 2) && (c.fdat[2] != 3)) {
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

	/**
	 * Restores the tiles under the fishing overlay: the 3x3 area below the character and the row
	 * four tiles up where the bar sits (drawn at fdat[5]-61). Both are shaded again, and the
	 * character goes back to idle unless it is working (State 3).
	 */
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
		if (c.State != 3) {
			c.State = 0;
		}
		c.fdat = null;
		c.chframe[1] = c.chframe[0] = 0;
		c.current = 1;

	}

	/**
	 * Paces the game with a sleep of 40+(5-speed)*20 ms, so speed 5 gives 40 ms and speed 0 gives
	 * 140 ms. Unless the option dialog is open, keys 96 and 97 change the music level and save it
	 * at once. Then the region for the state is repainted and the music restart countdown is
	 * stepped.
	 */
	public void run() {
		while (true) {
			try {
				Thread.sleep(40 + ((5 - opdat[2]) * 20));
			} catch (Exception e) {
			}
			// volume up / down keys
			if (!OPTION && KeyCode == 96) {
				if (opdat[0] < 5) {
					opdat[0]++;
					sn.SetVolume();
					OPTSave();
					// Going from 0 to 1 restarts the track that was silenced.
					if ((opdat[0] == 1) && (sn.backsnd[0] >= 0)) {
						sn.backsnd[2] = sn.backsnd[0];
						sn.backsnd[0] = -1;
						sn.SoundPlay(sn.backsnd[2], true);

					}
				}
				KeyCode = -999;
			} else if (!OPTION && KeyCode == 97) {
				if (opdat[0] > 0) {
					opdat[0]--;
					sn.SetVolume();
					OPTSave();
					if (opdat[0] == 0) {
						sn.backsnd[2] = sn.backsnd[0];
						sn.Stop();
						sn.backsnd[0] = sn.backsnd[2];
					}
				}
				KeyCode = -999;
			}
			switch (State) {
				case LOGO:
				case TITLE:
				case MENU:
				case ILL:
				case ENDING0:
				case ENDING1:
				case ENDING2:
				case GAMEDUNG:
				case LOADING:
					repaint(0, 0, getWidth(), getHeight());
					break;
				case GAME:
				case TALK:
				case ANIMATION:
				case DARK:
				case POPUP:
				case GAMEMENU:
				case MINIGAME:
				case TEST:
					repaint(0, 0, width, getHeight());
					break;
				case N_Gongji:
					repaint(0, 0, width, height);
					break;
			}
			// restart the background music once its delay runs out
			if (State != GAMEMENU && !hidden && sn.backsnd[0] >= 0 && sn.backsnd[1] >= 0
					&& !(State == POPUP && GMBuff != null)) {
				// c.State 9 pauses the countdown. The surrounding test already stops it on the
				// game menu, while hidden and behind a dialog popup. The track replays when the
				// countdown reaches 0.
				if (c == null || c.State != 9) {
					sn.backsnd[1]--;
				}
				if (sn.backsnd[1] <= 0) {
					sn.SoundPlay(sn.backsnd[0], true);
				}
			}
			Thread.yield();
			// This is run()'s half of the nowkey handshake. A key this pass sees becomes 2, and a
			// tap already released (3) is cleared here after paint has had one chance at it.
			if (nowkey == 1) {
				nowkey = 2;
			} else if (nowkey == 3) {
				nowkey = 0;
				KeyCode = -999;
			}
		}
	}

	public void showNotify(boolean mode) {
		hidden = !mode;
		if (!mode) {
			if (sn.backsnd[0] >= 0) {
				sn.Stop();
				sn.backsnd[0] = sn.backsnd[2];
				// Hiding stops the music and sets a 10-tick countdown; once shown again, run()
				// replays backsnd[0] when it reaches 0.
				sn.backsnd[1] = 10;
			}
		} else {
			// When shown again, any key pressed in the meantime is dropped, and the borders and
			// both bars are repainted.
			KeyCode = -999;
			Space = true;
			DRepaint = URepaint = true;
		}
	}

   /**
    * Runs one frame. It closes the message box or pet card on a key, fills the border strips when
    * Space asks, and draws the current State, which also steps that state's logic. Then it counts
    * down timed events and draws the open overlay dialog and the message box. Tp.onPaint is called
    * last.
    */
   public void paint(Graphics g)
   {
 
   // 提示框：按键或超时后关闭
   if((State>=GAME || State==MENU) && Explan!=null)
   {
   	// KeyCode is cleared whether or not the box closes, so a key pressed while a message shows
   	// does nothing else.
   	if(KeyCode == 8 || KeyCode == 53 || KeyCode == 99 || ExplanDelay <= 0) Explan=null;
   	KeyCode=-999;
   	}
   	// 道具信息：任意键关闭
   	if((State>=GAME || State==MENU) && KeyCode != -999 && PInfo>0)
   	{
   		PBuff=null;
   		pg=null;
 	   	PInfo=0;
 	   	// Closing the pet card returns to the popup it came from: 55 in the game menu, 7
 	   	// otherwise.
 	   	if(State==GAMEMENU) m.LoadPopup(55,0,0);
		else 	m.LoadPopup(7,0,0);
   		KeyCode=-999;
   		}
     if(Space)
      {
      	// The strips above and below the play area are h pixels tall. In play states the bars are
      	// redrawn over them.
      	if(h>0)
      	{
      	g.setColor(0x6D4900);
      	g.fillRect(0,0,this.getWidth(),h);
      	g.fillRect(0,this.getHeight()-h,this.getWidth(),h);
      	if(State==GAME || State==TALK || State==ANIMATION || State==POPUP)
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
		case LOGO: 
        {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			// The first logo shows for 50 frames and the second until 100. A key jumps to 50, or
			// to 100 during the second logo. Then the stage 3 images load and GAMEDUNG shows the
			// next screen.
			if(ani<=50)
				g.drawImage(im.MN[0],(this.getWidth()-im.MN[0].getWidth())/2,(this.getHeight()-im.MN[0].getHeight())/2,0 | 4);
			else
				g.drawImage(im.MN[1],(this.getWidth()-im.MN[1].getWidth())/2,(this.getHeight()-im.MN[1].getHeight())/2,0 | 4);
    		ani++;
			if(KeyCode!=-999)
				if(ani<50) ani=50;
				else ani=100;   				
    		if(ani>=100){
    			ani=0;
				im.LoadTitleMenu(3,this.getWidth(),0);
                State=GAMEDUNG;
    			}
    		KeyCode=-999; 
			break;
		}   		
     	case TITLE: 
			{
DrawTitle(g);
break;
		}
		case MENU: {
			DrawMenu(g);
			break;
		}
		case GAME: ;
		case TEST: ;
		case TALK: ;
		case ANIMATION:
		{
		 PlayGame(g);
		 if(State==TALK) DrawUp(g);
		 if(darkani>=0) e.OpenDark(g);
		 if(State==TALK)
		 {
		 if(m.PopBuff!=null  && this.getWidth()>=240) g.drawImage(m.PopBuff,(this.getWidth()-m.PopBuff.getWidth())/2,(this.getHeight()-m.PopBuff.getHeight())/2,4);
		 if(DRepaint) n.DrawTalk(g);
         if(n.Talkimg!=null) g.drawImage(n.Talkimg,this.getWidth()-5,h+bh-16,40);
         if(State==TALK || State==POPUP) DrawTalk(g);
		 }
		  // The skip hint shows while the opening runs or Tou is 0..4. In TALK it sits higher so
		  // it clears the talk box.
		  if(opt[2]==1 || (Tou>=0 && Tou<=4) )
		  {
		  if(State==TALK) DrawStr("# ：跳过",0xFFDF16,this.getWidth()-72,h+bh-32,g);
		  else DrawStr("# ：跳过",0xFFDF16,this.getWidth()-72,h+bh-20,g);
		  }
		  break;
		}
		case DARK:
		{
		  e.DrawDark(g);
		  break;
		}
		case POPUP:
			{
			if(n.popup>=0) n.popup=-1;
			// The map is drawn under the popup only when no dialog buffer is open.
			if(GMBuff==null)PlayGame(g);
            if(State==POPUP && n.TBuff!=null){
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
		case GAMEMENU:
		{
		 DrawUp(g);
         DrawDown(g,true);
		 DrawDownAction(g);
		 DrawGameMenu(g);
		 break;
		}
		case MINIGAME:
		{
		switch(minikind)
		{
		case 0: PlayMini0(g);break;
		case 1: PlayMini1(g);break;
		case 2: PlayMini2(g);break;
		}
		break;
		}
		case ILL:
		{
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		// Fades in over 20 frames (alpha 50 to 250) and out from frame 80 (250 down to 60 at frame
		// 99). At 100 the bars return and ANIMATION resumes.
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
		State=ANIMATION;
		}
		break;
		}
        case GAMEDUNG:
        {
        g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.drawImage(im.MN[0],(this.getWidth()-im.MN[0].getWidth())/2,(this.getHeight()-im.MN[0].getHeight())/2,0 | 4);
       ani++;
       // This screen lasts 30 frames or until a key, then the title is built.
       if(ani>=30 || KeyCode!=-999)
       {
       KeyCode=-999;
       LoadTitle();
       }
       break;
        }
        case ENDING0:
        {
        DrawEnding0(g);
        break;
        }
        case ENDING1:
        {
        DrawEnding1(g);
        break;
        }
        case ENDING2:
        {
        DrawEnding2(g);
        break;
        }
      };
      // 限时事件倒计时
      if(State>=GAME)
  		    {
  		    // Timed events. ani counts down only in GAME, so talks and menus pause it, and
  		    // DrawMiniTime shows ani/base; with base 18, ani 540 shows 30. When ani reaches 4 with
  		    // the character standing still, the event ends: the character is moved to a spot and a
  		    // talk starts. The first two events also set hp[0] to 0.
  		    if(opt[7]==1)
  		    {
			 if(State==GAME)ani--;
		     DrawMiniTime(g,ani,18);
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
			 	if(State==GAME)ani--;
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
			 if(State==GAME)ani--;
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
			 if(State==GAME)ani--;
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
        
        g.drawImage(PBuff,(this.getWidth()-134)/2,(this.getHeight()-132)/2,4);
        }
 			}
    if(OPTION)
    {
    // The arrows beside the selected row bob by GM[3]/5, which is 0 or 1 px, as GM[3] cycles 0..9.
    // Row 3 shows the toggle image for opdat[3].
    g.drawImage(GMBuff,w2,h2,4);
    g.drawImage(im.GM[14+GM[2]],w2+33,h2+56+GM[2]*29,1);
    g.drawImage(im.GM[8],w2+64-GM[3]/5,h2+59+GM[2]*29,8);
    g.drawImage(im.GM[9],w2+157+GM[3]/5,h2+59+GM[2]*29,4);
    if(GM[2]>2)g.drawImage(im.GM[4+opdat[GM[2]]],w2+110,h2+88+(GM[2]-1)*29,1);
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
        // The highlight moves 59 px between the two buttons with GM[1], which keyNotify toggles.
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
    // While connecting, ani cycles 0..3 dots.
    String cn="否";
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
	// GM[1] 0 shows the prompt with yes/no in GM[2]. 1 shows connecting dots from GM[2] cycling
	// 0..4. 2 shows five ranks per page from GM[3]*5, plus the player's rank and score. 3 shows
	// the no-data message.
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
   	GM[2]=(byte)((GM[2]+1)%5);
	}
   	else if(GM[1]==2)
   	{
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
	// Stage 0 redraws only the selected slot, highlighted over the baked list. Stages 1..3 draw
	// their choice boxes.
	if(Menucur[3]==0)
	for(int i=0;i<3;i++)
	{
	if(i==Menucur[4])
		{
		MakeTheFarmSub(g,Menucur[4],1,w1,h1);
		}
	}
	else if(Menucur[3]==1)
	{
	g.setColor(0x69480C);
    g.fillRect(w1+25,h1+40+Menucur[4]*44,128,41);
	g.setColor(0xFFF5DC);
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
	if(State==LOADING)
	{
	// The loading text covers the slot, or the whole box for the confirmation stages.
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
		// The work waits for the second frame, so the loading text has been painted once before
		// GameSetup blocks. A new game (ani 0) keeps the fresh world and takes the slot. A load
		// (ani 1) then calls LoadGame over it.
		if(lani>=2)
		{
  		LOAD=false;
		im.mini=null;
		im.MN=null;
		GMBuff=null;
		gmg=null;
		Buff=null;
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

   // The message box is sized to the text plus 10 px and centred 20 px above mid-screen, with a
   // small OK tab under it.
   if((State>=GAME || State==MENU) && Explan!=null){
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
	/**
	 * Credits stored as pairs. DrawEnding1 draws entry 2i in one colour and entry 2i+1 in another,
	 * 20 px lower.
	 */
	String[] Ment = { "PM / Program", "Park Jin-ho", "Main Design", "Choi Yu-na", "Sub / Interface Design",
			"Han Seo-jin", "Scenario", "Studio Brightleaf", "Nabi", "Studio Brightleaf, Sa Jang-nim", "Q/A",
			"Northwind Q/A Team", "", "", "Special Thanks", "You" };

	/**
	 * Shows the end text for 50 frames, then starts the credits with music 2.
	 */
	public void DrawEnding0(Graphics g3) { // THE END
		g3.setColor(0);
		g3.fillRect(0, 0, getWidth(), getHeight());
		g3.setColor(16777215);
		g3.drawString("THE END", getWidth() / 2, getHeight() / 2 - 8, 1);

		ani++;
		if (ani >= 50) {
			ani = 0;
			State = ENDING1;
			sn.SoundPlay(2, true);
		}
	}

	/**
	 * Scrolls the pairs up 1 px per frame, 50 px apart, starting from the bottom edge. With eight
	 * pairs, the last starts at height+350 and is 50 px above the top when ani reaches height+400,
	 * where scoring begins.
	 */
	public void DrawEnding1(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int i = 0; i < Ment.length / 2; i++) {
			g.setColor(65535);
			g.drawString(Ment[i * 2], getWidth() - 5, getHeight() + i * 50 - ani, 8);
			g.setColor(16777215);
			g.drawString(Ment[i * 2 + 1], getWidth() - 5, getHeight() + i * 50 + 20 - ani, 8);
		}
		ani++;
		if (ani >= getHeight() + (Ment.length / 2) * 50) {
			CheckPoint(true);
		}
	}

	/**
	 * Puts the stored best score in c.point[0] and the current score in c.point[1]. The current
	 * score is money + dat3[1]*15 + favour*5 + quests*1000 + dat3[2]*10000 + dat3[3]*500 +
	 * dat3[4]*100, plus 50000 at 50 quests, capped at 9999999. For example, money 10000, dat3[1]
	 * 20, favour 100, 10 quests and dat3[2..4] of 1, 2, 3 give 32100. A higher score is saved.
	 */
	public void CheckPoint(boolean ending) {
		c.point = new int[2];
		c.point[0] = LoadPoint();
		c.point[1] = dat3[0] + dat3[1] * 15 + n.SumFavor() * 5 + c.quest[0] * 1000 + dat3[2] * 10000 + dat3[3] * 500 + dat3[4] * 100;
		if (c.quest[0] >= 50) {
			c.point[1] += 50000;
		}
		if (c.point[1] >= 9999999) {
			c.point[1] = 9999999;
		}
		if (c.point[0] < c.point[1]) {
			SavePoint();
		}
		if (ending) {
			State = ENDING2;
		}
		KeyCode = -999;
		ani = 0;
	}

	/**
	 * Writes the seven score inputs and the total as little-endian ints at offsets 0, 4, ... 28 of
	 * Point.dat. LoadPoint recomputes the total from the seven inputs and checks it against the
	 * eighth.
	 */
	public void SavePoint() {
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

	/**
	 * Returns the stored best score. It returns 0 when the file is missing, unreadable, or its
	 * total does not match the recomputed one; a mismatch also shows a message. Only the first 32
	 * bytes are used.
	 */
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
				// This is the same formula and cap as in CheckPoint.
				point = dat4[0] + dat4[1] * 15 + dat4[2] * 5 + dat4[3] * 1000 + dat4[4] * 10000 + dat4[5] * 500 + dat4[6] * 100;
				if (dat4[3] >= 50) {
					point += 50000;
				}
				if (point >= 9999999) {
					point = 9999999;
				}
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

	/**
	 * Shows the best and current scores with a blinking prompt, visible for frames 0..4 of every
	 * 10. On a key, if opt[46] is 3, play resumes after the ending: season 2, day 20, 18:00, with
	 * the clock stopped (opt[0] 1) and the hero's talk from endtalk. Otherwise BackToMenu runs.
	 */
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
				State = GAME;
				fade[3] = 0;
				TalkSet(0, 727, "???");
			} else {
				BackToMenu();
			}
			KeyCode = -999;
		}
	}

	/**
	 * Talk ids given to the hero NPC at the ending, indexed by opt[42].
	 */
	byte[] endtalk = { 79, 99, 61, 77, 71, 65, 59, 61 };

	/**
	 * Draws the talk box and name plate above the bottom bar. When the speaker is a heroine and
	 * opt[46] <= 1, a favour bar follows. Its width is dat[..][21]*2/5, so 100 fills 40 of its 41
	 * px. The level number bobs while fav[2] is set. A +n or -n change floats up 1 px every two
	 * frames for 20 frames.
	 */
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
				g.fillRect(x + 2, h + bh - 14, n.dat[n.talk[7] - 1][21] * 2 / 5, 2);

				if (n.fav[2] == 0) {
					DrawStr(n.dat[n.talk[7] - 1][20] + "", 16776960, x + 62, h + bh - 20, g);
				} else {
					DrawStr(n.dat[n.talk[7] - 1][20] + "", 16776960, x + 62, h + bh - 20 - n.fav[1] / 3 % 2, g);
				}

				if (n.fav[0] != 0) {
					if (n.fav[1] <= 20) {
						g.setColor(16777215);
						n.fav[1]++;
						if (n.fav[1] >= 10) {
							// Alpha drops by 20 per frame from frame 10, giving 235 at frame 10
							// and 35 at frame 19.
							g.setAlpha(255 - (n.fav[1] - 9) * 20);
						}
						if (n.fav[0] > 0) {
							DrawStr("+" + n.fav[0], 16777215, x + 2, h + bh - 30 - n.fav[1] / 2, g);
						} else {
							DrawStr(n.fav[0] + "", 16777215, x + 2, h + bh - 30 - n.fav[1] / 2, g);
						}
						if (n.fav[1] >= 10) {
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

	/**
	 * Draws outlined text: black copies 1 px left, right, up and down, then the text in its colour
	 * on top.
	 */
	public void DrawStr(String txt, int col, int x, int y, Graphics g) {
		g.setColor(0);
		g.drawString(txt, x - 1, y, 4);
		g.drawString(txt, x, y - 1, 4);
		g.drawString(txt, x + 1, y, 4);
		g.drawString(txt, x, y + 1, 4);
		g.setColor(col);
		g.drawString(txt, x, y, 4);
	}

	/**
	 * Draws a timer box centred at the top of the play area, showing tick/base as a whole number.
	 */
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
		g.drawString(tick / base + "秒", (getWidth() - 40) / 2 + 33, h + 3, 8);
	}

	/**
	 * Draws tile (i,j) at (x,y). The ground, grass edges and crop appear only if no object on the
	 * tile has bit 2. Layer 0 is skipped under a layer-1 object with bit 2, and layer 1 is drawn
	 * whenever present. Before 6:00 or from 21:00, objects with bit 3 record their position in lig
	 * for CheckAlpha. Maps 60, 55 and 56 get extra images tied to opt values.
	 */
	public void MakeTile(Graphics g, int i, int j, int x, int y) {
		if ((block[i][j][0] < 0 || (objdat[block[i][j][0]] >> 2 & 1) == 0) && (block[i][j][1] < 0 || (objdat[block[i][j][1]] >> 2 & 1) == 0)) {
			if (tile[i][j] < 100) {
				g.drawImage(im.Tile[tile[i][j]], x, y, 4);
			}
			if (tile[i][j] >= 100) {
				g.drawImage(im.WTile[tile[i][j] - 100], x, y, 4);
			}
			if (tiledat[0][tile[i][j]] == 32 && m.Kind < 5) {
				DrawGrass(g, i, j, x, y);
			}
			if (tile[i][j] >= 100) {
				if (cpoint[Where][i][j] > -1) {
					DrawCrop(g, i, j, x, y, cpoint[Where][i][j]);
				}
			}
		}
		for (int k = 0; k < 2; k++) {
			if (block[i][j][k] >= 0) {
				if ((k == 1) || (k == 0 && (block[i][j][1] < 0 || (objdat[block[i][j][1]] >> 2 & 1) == 0))) {
					// Object 100 is skipped here on map 50. TickPlay places it there at 6:00 on
					// days 1, 6, 11 and so on.
					if (!(Where == 50 && block[i][j][k] == 100)) {
						g.drawImage(im.Obj[block[i][j][k]], x, y, 4);
					}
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
				// j/2/8 picks the image: j 13 and 15 give 0, and j 17 gives 1.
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

	/**
	 * Chooses the image by stage: -1 uses Crop[58], 0 the sown image, 1..4 the growth image
	 * cdat0[kind][3+stage], and 5 or more the crop itself, drawn over an extra image when [9] > 0.
	 */
	public void DrawCrop(Graphics g, int i, int j, int x, int y, short cate) {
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

	/**
	 * Draws edge images on a grass tile wherever a neighbour's bit calls for one, checking map
	 * bounds first. The four edge images follow the base tiles at im.tmax..tmax+3 and are anchored
	 * on the shared edge.
	 */
	public void DrawGrass(Graphics g, int i, int j, int x, int y) {
		if (j > 0) {
			if ((tiledat[0][tile[i][j - 1]] >> 1 & 1) == 1) { // Br up
				g.drawImage(im.Tile[im.tmax], x, y, 4);
			}
		}
		if (j < mapy - 1) {
			if ((tiledat[0][tile[i][j + 1]] & 1) == 1) { // Br down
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

	/**
	 * Runs one frame of play. Keys go to the talk handler in TALK or to GameKey in GAME, but only
	 * when no script runs. The map and its layers are drawn back to front inside the play area:
	 * effects, p.DrawGachuk on maps 0..2, the pet, NPCs, the character, translucent objects, front
	 * effects and NPCs, and the banner. Clock ticks, shop openings after a talk, scripts and
	 * queued talks follow.
	 */
	public void PlayGame(Graphics g) {
		if (Tou == 1 && c.State == 4) {
			c.AIFishing();
		} else {
			if (KeyCode != -999) {
				if (State != POPUP) {
					if (n.TScript == 0) {
						if (State == TALK) {
							n.TalkKey(KeyCode);
						} else {
							if (State != ANIMATION) {
								if (opt[30] == 0) {
									GameKey();
								}
							}
						}
					}
					if (State == TITLE || State == ENDING0) {
						return;
					}
				}
			}
		}

		if (fade[3] == 0) {
			DrawBackGround(g);
		}
		if (State == TALK) {
			g.setClip(w, h, bw, bh - 16);
		} else {
			g.setClip(w, h, bw, bh);
		}

		if (fade[3] == 0) {
			e.DrawEffect(g, 0);
			if (Where >= 0 && Where <= 2) {
				p.DrawGachuk(g);
			}
			// The pet is drawn before the character when the character is lower on screen or
			// moving down. The later check draws it after the character otherwise.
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
			if (c.x == 8 && c.y == 19 && State != TALK && n.TScript == 0) {
				TalkSet(99, 14, "钓鱼的开发者");
			}
		}
		g.setClip(0, 0, width, height + 48);

		// States 6 (TALK) and 9 (POPUP) and the cash dialog freeze the tick count. On map 60 time
		// runs only while c.State is 9 or 5.
		if (State != 6 && State != 9 && !CASH) {
			if (PInfo == 0 && (!(Where == 60) || c.State == 9 || c.State == 5)) {
				tick[0]++;
			}

			if (tick[0] >= tick[2] && (!(Where == 60) || c.State == 9 || c.State == 5) && State != TALK) {
				tick[0] = 0;
				TickPlay(g);
			}
			if (n.TScript == 0) {
				DrawDownAction(g);
				if (n.lasttalk >= 0) {
					if (n.dat[n.lasttalk][15] > 0) {
						if (!(n.dat[n.lasttalk][0] == 60)) {
							// After a talk with an NPC whose field 15 names a shop: 1..4 open shop
							// menus 0..3, 5..7 skill tables 0..2, and 8 the pet shop. 9 opens a
							// talk or popup 30, and 10 and 11 open shop menus 7 and 8.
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
						n.lasttalk = -1;
					}
				}
			}
			DrawHp(g);
		}
		if (State == GAME && n.TScript > 0) {
			n.TScript();
		} else if (State == ANIMATION && c.movex == 0 && c.movey == 0 && fade[0] == -1) {
			n.AniPlay();
		}
		// Queued darkness is applied only while the character stands still. SetAlpha rebuilds Buff
		// when the level changes.
		if (alstay >= 0 && c.movex == 0 && c.movey == 0) {
			SetAlpha(alstay, true);
			alstay = -1;
		}

		if (State == GAME && c.State == 0 && SadTalk >= 0) {
			if (n.TScript == 0) {
				TalkSet(0, SadTalk, "");
				SadTalk = -1;
			}
		}
	}

	/**
	 * Score boxes for the points event, one above each of tiles 6, 9 and 12 of row 3, for
	 * c.point[0..2]. Before 18:00 and outside talks, the two rivals in c.point[0] and c.point[2]
	 * each gain 0..50 (Rand(2)*5 + Rand(4)*10) when their counter c.point[3] or [4] runs out. The
	 * counters restart at 300..650 frames.
	 */
	public void DrawPointBox(Graphics g) {
		for (int i = 0; i < 3; i++) {
			g.setColor(16773599);
			g.fillRect(w + (6 + i * 3) * bsize - scx - 10, h + 3 * bsize - scy, 36, 17);
			g.setColor(2686986);
			g.drawRect(w + (6 + i * 3) * bsize - scx - 10, h + 3 * bsize - scy, 35, 16);
			g.drawString(c.point[i] + "分", w + (6 + i * 3) * bsize - scx + 23, h + 3 * bsize - scy + 2, 8);
		}

		if (time >= 18 || State == TALK) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			c.point[3 + i]--;
			if (c.point[3 + i] <= 0) {
				c.point[3 + i] = 300 + Rand(350);
				c.point[i * 2] += Rand(2) * 5 + Rand(4) * 10;
			}
		}
	}

	/**
	 * Opens the lottery ticket as page 10 in a 100x98 FBuff centred at w2,h2, keeping the bag
	 * cursor in GM[4]. With lal true a new ticket is rolled. From here on gmg draws into FBuff,
	 * which DrawPoint and LottoKey rely on.
	 */
	public void LoadLotto(boolean lal){
		w2 = (getWidth() - 100) / 2;
		h2 = (getHeight() - 98) / 2;
		State = GAMEMENU;
		im.LoadLotto();

		GM[0] = 10;
		GM[1] = 0;
		GM[4] = GM[2];
		GM[2] = 0;

		ani = 0;

		FBuff = Image.createImage( 100, 98 );
		gmg = FBuff.getGraphics();

		if(lal){
			lotto = new int [11] [3];

			// lotto [0] [0] 0 돈 , 1 펫				
			// lotto [1~6] [0] 로또번호
			// lotto [7~9] [0] 카드 번호
			// lotto [0] [2] 돈 또는 펫 번호		 

			int random = Rand( 100 );
			// Money comes up in 91 of 101 rolls. Rand(150) then gives: 0..1 → 1000000, 2..3 →
			// 500000, 4..7 → 300000, 8..12 → 100000, 13..20 → 50000, 21..50 → 10000, and the rest
			// 5000.
			if( random <= 90 ){
				// 돈
				lotto[ 0 ][0] = 0;
				random = Rand( 150 );
				if(random <= 1){
					lotto[ 0 ][ 2] = 1000000;
				}else if(random <= 3){
					lotto[ 0 ][ 2] = 500000;
				}else if(random <= 7){
					lotto[ 0 ][ 2] = 300000;
				}else if(random <= 12){
					lotto[ 0 ][ 2] = 100000;
				}else if(random <= 20){
					lotto[ 0 ][ 2] = 50000;				
				}else if(random <= 50){
					lotto[ 0 ][ 2] = 10000;
				}else{
					lotto[ 0 ][ 2] = 5000;				
				}																			
			}else{
				// 펫
				lotto[ 0 ][0] = 1;
				// Otherwise the prize is a random pet whose PDat[..][0] is 0.
				do{
					lotto[ 0 ][ 2] = Rand(p.checkpet - 1);
				}while( p.PDat[lotto[0][2]][0] != 0);
			}
			
			// Draws the ticket number and five numbers 0..53. lotto[3..6] may not repeat any of
			// lotto[2..] before them, and a clash steps h back to draw again. lotto[1] and
			// lotto[2] are not compared here.
			for(int h=0;h<6;h++){
				lotto[1+h][0] = Rand( 53 );
				if(h > 1){
					for(int g=1;g<h;g++){
						if(lotto[1+h][0] == lotto[1+g][0]){
							g=100;
							h--;
						}
					}
				}
			}

			// 첫 번호가 나머지 번호와 겹치는지
			boolean same = false;
			for(int g=2;g<=6;g++){
				if(lotto[g][0] == lotto[1][0]) same = true;
			}

			// The symbols decide the prize in DrawPoint: three equal symbols give seeds, otherwise
			// the money or pet above. If the ticket number is among the five, one symbol is
			// changed so they differ. If not, all three match: symbol 3 in 6 of 101 rolls,
			// otherwise 0..2.
			if(!same){
				if(Rand( 100 ) <= 5){
					lotto[ 9 ][0] = 3;
					lotto[ 8 ][0] = 3;
					lotto[ 7 ][0] = 3;
				}else{
					int chan = Rand( 2 );
					lotto[ 9 ][0] = chan;
					lotto[ 8 ][0] = chan;
					lotto[ 7 ][0] = chan;
				}
			}else{
				int chan = Rand( 3 );
				lotto[ 9 ][0] = chan;
				lotto[ 8 ][0] = chan;
				lotto[ 7 ][0] = chan;
				lotto[ 7 + Rand(2) ][0] = ( chan + 1 + Rand( 1 ) ) % 4;
			}

		}
		
		gmg.setColor( 0x5d1014 );
		gmg.fillRect( 0, 0, 100, 98 );

		gmg.setColor( 0xffe49e );
		gmg.fillRect( 2, 2, 96, 94 );

		gmg.setColor( 0x6b2501 );
		gmg.drawRect( 8, 4, 83, 19);
		gmg.setColor( 0xffb655 );
		gmg.drawRect( 9, 5, 81, 17);
		gmg.setColor(0x924a00);
		gmg.drawLine( 9, 22, 90,22);
		gmg.drawLine( 90, 6, 90,22);
		gmg.setColor( 0xc68241 );
		gmg.fillRect( 10, 6, 80, 16);

		gmg.setColor( 0x835f1f );
		gmg.drawRect( 3, 26, 72, 19);
		gmg.setColor( 0xffffff );
		gmg.drawLine( 4, 27, 74,27);	
		gmg.setColor( 0xFFF4D7);
		gmg.fillRect( 4, 28, 71, 17);
		gmg.setColor( 0xff44bb );
		gmg.drawRect( 77, 26, 19, 19);	
		gmg.drawImage(im.Crop[ lotto[ 1 ][ 0 ]], 79, 28, 0|4);
  	
        gmg.drawImage(im.GM[ 0 ], 14, 6, 0|4);
		gmg.drawImage(im.GM[ 1 ], 5, 26, 0|4);

		for(int h=0;h<5;h++){
			gmg.drawImage( im.WTile [ 0 ], 4 + h*19, 47, 0|4);
			gmg.drawImage( im.CropB [ 0 ], 4 + h*19, 47, 0|4);
		}

		gmg.setColor( 0xD8A549 );
		for(int h=0;h<3;h++){
			gmg.drawRect( 38 + h*20, 65, 17, 17);	
			gmg.drawImage(im.GM[ 9 ], 39 + h*20, 66, 0|4);
		}

		gmg.setColor( 0x835f1f );
		gmg.drawRect( 3, 85, 93, 9);
		gmg.setColor( 0xffffff );
		gmg.drawLine( 4, 86, 95,86);	
		gmg.setColor( 0xFFF4D7);
		gmg.fillRect( 4, 87, 92, 7);
		gmg.drawImage(im.GM[ 7 ], 6, 87, 0|4);
		gmg.drawImage(im.GM[ 8 ], 71, 87, 0|4);
		gmg.drawImage(im.GM[ 2 ], 9, 64, 0|4);
	
		gmg.setColor( 0x000000 );
		// Money of 10000 or more is shown in units of ten thousand, and smaller amounts as
		// thousands followed by ",000". So 50000 shows 5 and 5000 shows 5,000, each with a unit
		// string.
		if(lotto[ 0 ][ 0]==0){
			String str;
			if(lotto[ 0 ][ 2] >= 10000) str = (lotto[ 0 ][ 2] / 10000) + "\u4e07\u91d1";
			else str = (lotto[ 0 ][ 2] / 1000)+ ",000\u91d1";
			gmg.drawString(str, 74, 29, 8);

		}else if(lotto[ 0 ][ 0]==1){
			gmg.drawString(p.name[ lotto[ 0 ][ 2] ], 74, 29, 8);
		}
	}

	public void LoadMini(int h){
		
		w1 = (getWidth() - 176) / 2;
		h1 = (getHeight() - 202) / 2;
		im.LoadMini(h);
		State = MINIGAME;
		minikind = (byte)h;

		sn.backsnd[2] = sn.backsnd[0];
		sn.backsnd[0] = -1;

		GM[0] = 100;
		
		int i = 175;
		if(h == 2) i += 17;
		GMBuff = Image.createImage( 176, 202 );
		gmg = GMBuff.getGraphics();

		gmg.setColor( 0x5d1014 );
		gmg.fillRect( 0, 0, 176, 202 );
		gmg.setColor( 0xbb924b );
		gmg.fillRect( 2, 2, 172, 198 );
		gmg.setColor( 0x885f1a );
		gmg.fillRect( 3, 3, 170, 196 );
		gmg.setColor( 0x5d1014 );
		gmg.fillRect( 5, 5, 166, i );
		gmg.setColor( 0xDAB66F );
		gmg.drawRect( 7, 7, 161, i-5 );
		gmg.setColor( 0x845700 );
		gmg.drawRect( 8, 8, 160, i-6 );
		gmg.setColor( 0xbb924b );
		gmg.fillRect( 8, 8, 160, i-6 );

		sn.SoundPlay( 15 + h, false);
		switch( h ){
			case 0:
				gmg.setColor( 0x5d1014 );
				gmg.fillRect( 15, 10, 146, 35 );
				gmg.setColor( 0x885f1a );
				gmg.fillRect( 17, 12, 142, 31 );
				gmg.drawImage(im.mini[0], 88, 18, 0|1);

				gmg.drawImage(im.mini[1], 27, 49, 0|4);
				gmg.drawImage(im.mini[1], 134, 49, 0|4);
				
				gmg.drawImage(im.mini[2], 42, 49, 0|4);
				gmg.drawImage(im.mini[2], 42, 104, 0|4);

				gmg.setColor( 0xa77e37);
				gmg.drawRect( 26, 48, 123, 71 );
				gmg.setColor( 0x845700);
				gmg.drawRect( 42, 64, 91, 39 );

				for(int j=0;j<3;j++){
					gmg.drawImage(im.mini[3], 43 + j*30, 68, 0|4);
				}
				gmg.drawImage(im.mini[4], 58, 119, 0|4);

				gmg.setColor( 0x5d1014 );
				gmg.fillRect( 15, 146, 146, 27 );
				gmg.setColor( 0x885f1a );
				gmg.drawRect( 17, 148, 141, 22 );
				gmg.setColor( 0x280e04 );
				gmg.fillRect( 18, 149, 140, 21 );

				MakeMoneyTab( gmg );

				mini = new byte[5];
				mini[0] = -1;
				for(int j=0;j<3;j++){
					mini[ 2 + j] = (byte)Rand(2);
				}
				break;	
			case 1:
				gmg.setColor( 0x5d1014 );
				gmg.fillRect( 15, 10, 146, 35 );
				gmg.setColor( 0x885f1a );
				gmg.fillRect( 17, 12, 142, 31 );
				gmg.drawImage(im.mini[0], 88, 16, 0|1);

				gmg.setColor( 0xd8a961 );
				gmg.drawRect( 50, 51, 75, 20 );
				gmg.drawRect( 50, 83, 75, 51 );

				gmg.setColor( 0x5d1014 );
				gmg.drawRect( 51, 52, 73, 18 );
				gmg.drawRect( 51, 84, 17, 49 );
				gmg.drawRect( 51, 84, 56, 49 );
				gmg.drawRect( 51, 84, 73, 49 );

				gmg.setColor( 0xd9c38c );
				gmg.drawRect( 52, 53, 71, 16 );
				gmg.drawRect( 69, 85, 37, 47 );

				gmg.setColor( 0xFFECCD );
				gmg.fillRect( 53, 54, 70, 15 );
				gmg.fillRect( 70, 86, 36, 46 );

				gmg.setColor( 0xcfd2a0 );
				gmg.fillRect( 52, 85, 16, 16 );
				gmg.fillRect( 108, 85, 16, 16 );
				gmg.setColor( 0xbdc17f );
				gmg.fillRect( 52, 101, 16, 16 );				
				gmg.fillRect( 108, 101, 16, 16 );				
				gmg.setColor( 0xabb056 );
				gmg.fillRect( 52, 117, 16, 16 );
				gmg.fillRect( 108, 117, 16, 16 );				

				gmg.setColor( 0x1a1205 );
				gmg.fillRect( 7, 148, 162, 30 );

				gmg.drawImage(im.mini[1], 26, 83, 0|4);
				gmg.drawImage(im.mini[2], 134, 83, 0|4);
				gmg.drawImage(im.ChS[3], 78, 96, 0|4);

				gmg.setColor( 0x885f1a );
				gmg.drawString( "/ 20", 88, 55, 0|4 );

				MakeMoneyTab( gmg );
				
				mini = new byte[11];
				mini[0] = 0;
				mini[2] = (byte)Rand(57);
				for(int j=0;j<1;j++){
					mini[3] = (byte)Rand(57);
					if(mini[2] == mini[3]) j--;
				}
				mini[4] = 30;
				break;
			case 2:

				byte [] s = new byte[3];
				try{
					InputStream in = null;				
					for(int j=0;j<3;j++){s[j] = -1;}
					for(int j=0;j<3;j++){
						s[j] = (byte)Rand(24);
						for(int k=0;k<3;k++){
							if(j!=k){
								if(s[j] == s[k]) {j--;k=3;}
							}
						}
					}
					for(int j=0;j<3;j++){
						in = getClass().getResourceAsStream( "/Data/Pet/"+s[j]+".pet" );
						byte[] data = new byte[ in.available() ];
						in.read( data, 0, data.length );
						in.close();
						in = null;
						int now = 28;
						for(int k=0;k<16;k++){
							int size = getInt(data, now);
							now += 4;
							if(k>=12){
								im.mini[ 7+ j * 4 + ( k - 12) ] = Image.createImage(data, now, size);
							}
							now += size;
						}
						data = null;
					}
				}catch( Exception ex ){}

				gmg.setColor( 0x5d1014 );
				gmg.fillRect( 15, 10, 146, 35 );
				gmg.setColor( 0x885f1a );
				gmg.fillRect( 17, 12, 142, 31 );
				gmg.drawImage(im.mini[1], 88, 16, 0|1);
				
				gmg.setColor( 0x5d1014 );
				gmg.fillRect( 8, 54, 160, 98 );
				gmg.fillRect( 9, 165, 158, 20 );
				
				for(int j=0;j<13;j++){
					gmg.drawImage(im.mini[6], 10 + j*12, 56, 0|4);
					gmg.drawImage(im.mini[6], 10 + j*12, 138, 0|4);
				}
				
				gmg.drawImage(im.mini[2], 88, 56, 0|1);

				gmg.setColor( 0x228300 );
				gmg.fillRect( 10, 70, 10, 66 );
				gmg.setColor( 0xb0b566 );
				gmg.fillRect( 12, 72, 6, 62 );
				gmg.fillRect( 20, 70, 146, 66 );
				gmg.setColor( 0xcfd2a0 );
				gmg.drawRect( 20, 71, 145, 64 );
				gmg.drawRect( 21, 72, 143, 62 );

				gmg.drawRect( 21, 92, 143, 22 );
				gmg.drawRect( 21, 93, 143, 20 );

				gmg.setColor( 0xefe2c1 );
				gmg.drawRect( 36, 71, 3, 63 );
				gmg.setColor( 0x5f622b );
				gmg.drawRect( 37, 72, 1, 61 );

				gmg.setColor( 0x000000 );
				gmg.fillRect( 10, 166, 156, 18 );			

				for(int j=0;j<3;j++){
					gmg.drawImage(im.mini[3 + j], 29, 78 + j*21 , 0|1);
				}

				mini = new byte[15];
				mini[ 12 ] = s[0];
				mini[ 13 ] = s[1];
				mini[ 14 ] = s[2];

				s = null;
				for(int j=0;j<3;j++){
					mini[7+j] = (byte)Rand(3);
				}
				c.point = new int[ 2 ];
				
				break;
		}
		if(c.imo[0]==0){
			c.imo[0] = -1;
		}
		c.imo[2] = -1;	
	}

	public void PlayMini0(Graphics g){
		
		g.drawImage(GMBuff,w1,h1,0|4);
		g.setColor( 0xffffff );

		if(mini[0]==-1){
			g.drawString("\u6765~\u8f6c\u8d77\u6765\u5427!", w1 +20, h1 + 153, 0|4);
		}

		if(mini[0]<3){
			switch(mini[0]){
				case 0:
					g.drawString("\u770b\u770b\u4f60\u7684\u5b9e\u529b\u5427?", w1 +20, h1 + 153, 0|4);
					break;
				case 1:
					g.drawString("\u770b\u770b\u4f60\u7684\u5b9e\u529b\u5427?", w1 +20, h1 + 153, 0|4);
					break;
				case 2:
					if(mini[2]==mini[3]){
						g.drawString("\u6765~\u4e00\u4e2a\u505c\u4f4f\u4e86~",w1+20, h1 + 153, 0|4);
					}else{
						g.drawString("\u54e6~\u76ee\u524d\u8fdb\u5c55\u4e0d\u9519~",w1+20, h1 + 153, 0|4);
					}
					break;
			}
			mini[1]++;
			if(KeyCode == 8 || KeyCode == 53){
				mini[0]++;
				mini[1] = 0;
			}else{
				if( mini[1] >= 40){
					mini[0]++;
					mini[1] = 0;
				}
			}

		}else if(mini[0]==3){
			
			if(mini[2] == mini[3] && mini[2] == mini[4]){
				g.drawString("\u5df2\u7ecf\u6cc4\u6c14\u4e86~",w1+20, h1 + 153, 0|4);				
			}else if(mini[2] == mini[3] || mini[2] == mini[4] || mini[3] == mini[4]){
				g.drawString("\u554a~\u5dee\u4e00\u4e2a\u53ef\u60dc\u4e86~",w1+20, h1 + 153, 0|4);				
			}else{
				g.drawString("\u60f3\u62bd\u5f97\u4e0d\u4e00\u6837\u4e5f\u5f88\u96be.",w1+20, h1 + 153, 0|4);				
			}
			mini[1]++;
			if(mini[1]>=20){
				mini[0] = 4;
			}
		}
		KeyCode = -999;
	
		if(mini[0] >= 0){
			for(int h=mini[0];h<3;h++){
				mini[ 2 + h] = (byte)(( mini[ 2 + h] + 1 + Rand( 1 )) % 3);
			}
		}
		if( mini[1] < 0 ){
			int wait = 0;
		}
		for(int h=0;h<3;h++){				
			g.drawImage( im.Item[ mini[ 2 + h] ], w1 + 49 + h*30, h1 + 75 , 0|4);
		}

		if(mini[0]==4){

			if(mini[2] == mini[3] && mini[2] == mini[4]){
				dat3[4]++;
				ExplanSet("\u83b7\u5f973000\u91d1!",0);
				dat3[0]+=3000;
			}
			GotoGame();	
		}
	}
	
	// Mini-game where each character is told to raise or lower its hand
	public void PlayMini1(Graphics g)
	{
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
				g.drawString(cname[mini[2+mini[5]]],w1+8,h1+150,4);
				g.setColor(0xffffff);
				g.drawString(mini1[mini[6]],w1+8+f.stringWidth(cname[mini[2+mini[5]]]),h1+150,4);
				if(mini[7]>=0)
				{
					g.setColor(0xaaffaa);
					g.drawString(cname[mini[2+mini[7]]],w1+8,h1+164,4);
					g.setColor(0xffffff);
					g.drawString(mini1[mini[8]],w1+8+f.stringWidth(cname[mini[2+mini[7]]]),h1+164,4);
				}
				switch(KeyCode)
				{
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
		if(State!=GAME)
		{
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
			g.drawImage(im.mini[7+i*4+mini[4+i]],w1+165-mini[1+i],h1+90+i*21,40);
		}
		g.setColor(0xffffff);
		if(mini[0]<=1)
		{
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
						if(mini[1+i]>=165-im.mini[7+i*4].getWidth()-34)// reached the finish line
						{
							mini[0]=3;
							i=3;
							mini[11]=0;
							CheckFirst();
						}
					}
				}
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
		// Smaller remaining distance means closer to the finish. Racer 0 wins a tie with racer 1; a
		// tie with racer 2 goes to racer 2.
		if(165-im.mini[7].getWidth()-mini[1]<=165-im.mini[11].getWidth()-mini[2]&&165-im.mini[7].getWidth()-mini[1]<165-im.mini[15].getWidth()-mini[3])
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
		mini[10]=mini[9]=0;
	}
	public void GotoGame()
	{
		im.mini=null;
		GMBuff=null;
		gmg=null;
		mini=null;
		GM[0]=0;
		DRepaint=true;
		URepaint=true;
		State=GAME;
		sn.Stop();
		sn.backsnd[0]=sn.backsnd[2];
		sn.backsnd[1]=30;
		Space=true;
	}
	public void LoadSkillShop(int what)
	{
		w1=(getWidth()-176)/2;
		h1=(getHeight()-202)/2;
		State=GAMEMENU;
		im.ChW=null;
		c.ImageWhat=-1;
		GMBuff=Image.createImage(176,202);
		gmg=GMBuff.getGraphics();
		GM[0]=8;
		GM[2]=0;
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
		State=GAMEMENU;
		im.ChW=null;
		c.ImageWhat=-1;
		im.CropB=null;
		im.Crop=null;
		im.LoadPetShop(p.checkpet);
		GM[0]=9;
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
		State=GAMEMENU;
		im.ChW=null;
		c.ImageWhat=-1;
		GMBuff=Image.createImage(176,202);
		gmg=GMBuff.getGraphics();
		im.LoadShopMenu();
		switch(kind)
		{
			case 0:case 1:case 2:case 3:
				case 7:case 8:
				GM[0]=5;
				GM[4]=(byte)kind;
				GM[1]=0;
				GM[3]=0;
				if(GM[4]==7||GM[4]==8){GM[1]=1;GM[2]=0;};
				MakeShopMenu(gmg,0);
				break;
			case 4:
				GM[0]=7;
				GM[1]=1;
				GM[3]=GM[2]=0;
				MakeShopMenu(gmg,1);
			break;
			case 5:
				GM[0]=11;
				GM[1]=1;
				GM[3]=GM[2]=0;
				MakeShopMenu(gmg,1);
			break;
			case 6:
				GM[0]=12;
				GM[1]=1;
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
			if(State==GAME){return ;}
		}
		if(!OPTION&&!EXPLAN&&!LOAD)
		{
			g.drawImage(GMBuff,w1,h1,4);
			if(GM[0]==10)
			{
				g.drawImage(FBuff,w2,h2,4);
			}if(State==GAMEMENU)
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
			if(State!=POPUP&&KeyCode!=-999)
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
		State=GAMEMENU;
		GM[0]=(byte)kind;
		if(kind!=4)
		{
			GM[1]=0;
		}
		im.ChW=null;
		c.ImageWhat=-1;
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
		if(GM[0]==9)
		{
			im.LoadCrop();
		}
		GM[0]=0;
		State=GAME;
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
	int milkprice[] = {1500,800,5000};

	public void GameMenuKey(){
		if(KeyCode==90||KeyCode==99){
			if(GM[0]==10&&KeyCode==99){
				if(GM[2]>=10){
					GMBuff = FBuff = null;
					basket[GM[4]][0] = basket[GM[4]][1]= -1;
					LoadGameMenu(2);
					GM[2] = GM[4];
					GM[1]=1;
				}
				KeyCode=-999;
				return;
			}
			if(GM[0]==11||(GM[0]==10&&lotto[10][2]<=20)){
				KeyCode=-999;
				return;
			}
			GameMenuToGame();
			if(GM[0]==10){
				LoadGameMenu(2);
				GM[2] = GM[4];
				GM[1]=1;
			}
			KeyCode=-999;
			return;
		}
		if(GM[0]<=4){
			if(KeyCode==9||KeyCode==49||(GM[1]==0&&KEY(12))){
				GM[0]--;
				if(GM[0]<0){
					GM[0]=4;
				}
				GM[1]=GM[3]=0;
				MakeGameMenu(gmg);
			}else if(KeyCode==10||KeyCode==51||(GM[1]==0&&KEY(13))){
				GM[0]++;
				if(GM[0]>4){
					GM[0]=0;
				}
				GM[1]=GM[3]=0;
				MakeGameMenu(gmg);
			}else if(GM[1]==0&&KEY(11)){
				GM[1]=1;
				GM[2]=0;
				GM[3]=0;
			}else if(GM[1]>0){
				switch(GM[0]){
				case 0:
					if(GM[1]==1){
						if(KEY(11)){
							GM[1]=2;
						}else if(KEY(10)){
							GM[1]=0;
						}else if(KEY(14)&&p.nowpet>=0){
							m.LoadPopup(55,0,0);
						}
					}else if(GM[1]==2){
						switch(KeyCode){
						case 1:
						case 50:
							GM[2]-=4;
							break;
						case 6:
						case 56:
							GM[2]+=4;
							break;
						case 2:
						case 52:
							GM[2]--;
							break;
						case 5:
						case 54:
							GM[2]++;
							break;
						}
						if(GM[2]<0){
							if(KEY(10)){
								GM[1]=1;
								GM[2]=0;
							}else{
								GM[2]=11;
							}
						}else if(GM[2]>=12){
							GM[2]-=12;
						}
					}
					break;
				case 1:
					if(KeyCode==48&&seed[GM[2]][0]>=0){
						m.LoadPopup(65,0,0);
					}else if(KEY(14)){
						//선택한 씨앗을 첫 칸과 맞바꾼다
						if(seed[GM[2]][0]>=0){
							byte[] temp = new byte[2];
							temp[0] = seed[GM[2]][0];
							temp[1] = seed[GM[2]][1];
							seed[GM[2]][0] = seed[0][0];
							seed[GM[2]][1] = seed[0][1];
							seed[0][0] = temp[0];
							seed[0][1] = temp[1];
							MakeBasketWindow(18,36,0,gmg);
						}
					}else{
						SeedKey();
					}
					break;
				case 2:
					if(KeyCode==48&&basket[GM[2]][0]>=0){
						if(basket[GM[2]][0]>=80){
							ExplanSet("不能丢弃", 1);
						}else{
							m.LoadPopup(23,0,0);
						}
					}else{
						InvenKey(36);
					}
					break;
				case 3:
					switch(KeyCode){
					case 1:
					case 50:
						GM[2]--;
						break;
					case 6:
					case 56:
						GM[2]++;
						break;
					case 8:
					case 53:
						if(GM[2]==0&&dat3[5]>=0&&m.QExplan!=null){
							MakeQuestExplan();
						}else if(opt[31+(GM[2]-1)*5]==-1){
							m.LoadPopup(68,0,0);
						}
						break;
					}
					if(GM[2]<0){
						GM[1]=0;
						GM[2]=0;
					}else if(GM[2]>=3){
						GM[2]=0;
					}
					break;
				case 4:
					switch(KeyCode){
					case 1:
					case 50:
						GM[2]--;
						break;
					case 6:
					case 56:
						GM[2]++;
						break;
					case 8:
					case 53:
						switch(GM[2]){
						case 0:
							SaveGame(true);
							break;
						case 1:
							MakeTheFarm();
							break;
						case 2:
							MakeOption();
							break;
						case 3:
							GM[2]=0;
							MakeExplan();
							break;
						case 4:
							BackToMenu();
							break;

						}
						break;
					}
					if(GM[2]<0){
						GM[1]=0;
						GM[2]=0;
					}else if(GM[2]>=5){
						GM[2]=0;
					}
					break;
				}
			}
		}else if(GM[0]==5||GM[0]==6){
			if(KeyCode==9||KeyCode==49||(GM[1]==0&&KEY(12))||KeyCode==10||KeyCode==51||(GM[1]==0&&KEY(13))){
				if(GM[4]<7){
					if(GM[0]==5) GM[0]=6;
					else GM[0]=5;
					GM[1]=GM[3]=0;
					MakeShopMenu(gmg,0);
				}
			}else if(GM[1]==0&&KEY(11)){
				GM[1]=1;
				GM[2]=0;
				GM[3]=0;
			}else if(GM[1]>0){
				switch(GM[0]){
				case 5:
					if(KEY(14)){
						if(GM[4]<7){
							if(shop[GM[4]][GM[2]][0]>=0){
								int price= cdat1[shop[GM[4]][GM[2]][0]][6] + (cdat1[shop[GM[4]][GM[2]][0]][6]*shop[GM[4]][GM[2]][1]/100);
								if(p.skill>=9&&p.skill<=11){
									price=price-(price*(10*(p.skill-8))/100);
								}
								if(dat3[0]<price){
									ExplanSet("资金不足.", 1);
								}else{
									BuySeed(price);
									MakeMoneyTab(gmg);
									MakeBasketWindow(18,30,2,gmg);
								}
							}
						}else if(GM[4]==7){
							if(shop[4][GM[2]][0]>=0){
								int price = 13 * (((shop[4][GM[2]][0]-60)%5+1)*450+(((shop[4][GM[2]][0]-60)/5)*200));
								if(dat3[0]<price){
									ExplanSet("资金不足.", 1);
								}else if(c.EmptySlot(0)==-1){
									ExplanSet("背包已满.", 1);
								}else{
									dat3[0]-=price;
									int slot = c.EmptySlot(0);
									basket[slot][0] = shop[4][GM[2]][0];
									basket[slot][1] = 10;
									shop[4][GM[2]][0]=-1;
									MakeMoneyTab(gmg);
									MakeBasketWindow(18,30,3,gmg);
								}
							}
						}else if(GM[4]==8){
							if(shop[5][GM[2]][0]>=0){
								int price = 13 * (cdat1[shop[5][GM[2]][0]][7] + (cdat1[shop[5][GM[2]][0]][7]*shop[5][GM[2]][1]/100));
								if(dat3[0]<price){
									ExplanSet("资金不足.", 1);
								}else if(c.EmptySlot(0)==-1){
									ExplanSet("背包已满.", 1);
								}else{
									dat3[0]-=price;
									int slot = c.EmptySlot(0);
									basket[slot][0] = shop[5][GM[2]][0];
									basket[slot][1] = shop[5][GM[2]][1];
									shop[5][GM[2]][0]=-1;
									MakeMoneyTab(gmg);
									MakeBasketWindow(18,30,4,gmg);
								}
							}
						}
					}else{
						SeedKey();
					}
					break;
				case 6:
					if(KEY(14)){
						if(basket[GM[2]][0]>=0){
							if(basket[GM[2]][0]<60){
								if(GM[4]==3){
									dat3[0]+=cdat1[basket[GM[2]][0]][7] + (cdat1[basket[GM[2]][0]][7]*basket[GM[2]][1]/100);
								}else{
									dat3[0]+=(cdat1[basket[GM[2]][0]][7] + (cdat1[basket[GM[2]][0]][7]*basket[GM[2]][1]/100))*80/100;
								}
								basket[GM[2]][0] = basket[GM[2]][1] = -1;
								MakeMoneyTab(gmg);
								MakeBasketWindow(18,30,1,gmg);
							}else if(basket[GM[2]][0]<75){
								dat3[0] += ((basket[GM[2]][0]-60)%5+1)*300+(((basket[GM[2]][0]-60)/5)*200);
								basket[GM[2]][0] = basket[GM[2]][1] = -1;
								MakeMoneyTab(gmg);
								MakeBasketWindow(18,30,1,gmg);
							}else if(basket[GM[2]][0]>=100){
								dat3[0] += milkprice[basket[GM[2]][0]-100];
								basket[GM[2]][0] = basket[GM[2]][1] = -1;
								MakeMoneyTab(gmg);
								MakeBasketWindow(18,30,1,gmg);
							}else{
								ExplanSet("请选择农作物",1);
							}
						}
					}else{
						InvenKey(30);
					}
					break;
				}
			}
		}else if(GM[0]==7||GM[0]==11||GM[0]==12){
			if(KEY(14)){
				if(basket[GM[2]][0]>=0){
					if(basket[GM[2]][0]<60){
						byte k=GM[0];
						GameMenuToGame();
						if(Tou==3){
							State=ANIMATION;
						}
						if(k==11){
							c.point[0] = Rand(57);
							c.point[1] = 1+Rand(98);
							c.point[2] = basket[GM[2]][0];
							c.point[3] = basket[GM[2]][1];
							c.point[4] = Rand(57);
							c.point[5] = 1+Rand(98);
							for(int i = 0;i<3;i++){
								c.point[6+i]=cdat1[c.point[i*2]][7]+(cdat1[c.point[i*2]][7]*c.point[1+i*2]/100);
								if(c.point[i*2]<54){
									if(((c.point[i*2]%18)>=16||(c.point[i*2]%18)/4==dat1[1])){
										c.point[6+i]+=c.point[6+i]*30/100;
									}
								}
							}
							opt[29] = 3;
							n.LoadAnimation(110);
						}else if(k==12){
							if(Where==0){
								p.gachuk[0][c.whe][1]=basket[GM[2]][0];
							}else if(Where==1){
								p.gachuk[1][c.whe][1]=basket[GM[2]][0];
							}else{
								p.gachuk[2][c.whe][1]=basket[GM[2]][0];
							}
						}else{
							FishingSet(cdat1[basket[GM[2]][0]][7] + (cdat1[basket[GM[2]][0]][7]*basket[GM[2]][1]/100));
							sn.SoundPlay(13, false);
						}
						basket[GM[2]][0] = basket[GM[2]][1] = -1;
					}else{
						ExplanSet("请选择农作物", 1);
					}
				}
			}else{
				InvenKey(30);
			}
		}else if(GM[0]==8){
			switch(KeyCode){
			case 1:
			case 50:
				GM[2]--;
				if(GM[2]<0){
					GM[2]=4;
				}
				break;
			case 6:
			case 56:
				GM[2]++;
				if(GM[2]>=5){
					GM[2]=0;
				}
				break;
			case 8:
			case 53:
				if(sshop[GM[4]][GM[2]][1]<=0){
					ExplanSet("已精通该技能",1);
				}else if(m.skillprice[4*sshop[GM[4]][GM[2]][0]+c.skill[sshop[GM[4]][GM[2]][0]]]>dat3[0]){
					ExplanSet("资金不足.",1);
				}else{
					dat3[0]-=m.skillprice[4*sshop[GM[4]][GM[2]][0]+c.skill[sshop[GM[4]][GM[2]][0]]];
					c.skill[sshop[GM[4]][GM[2]][0]]++;
					sshop[GM[4]][GM[2]][1]--;
					MakeMoneyTab(gmg);
					MakeSkillShop(gmg);
					ExplanSet(m.Skillname[sshop[GM[4]][GM[2]][0]]+" 获得",0);
				}
				break;
			}
		}else if(GM[0]==9){

			switch(KeyCode){
			case 1:
			case 50:
				GM[2]-=1;
				break;
			case 6:
			case 56:
				GM[2]+=1;
				break;
			case 8:
			case 53:
			{
				boolean isRide = false;
				for(int i = 0;i < 15;i++){
					System.out.println(p.dat[i][5]);
					if(p.dat[i][5]==GM[2]){
						isRide = true;
					}
				}
				if(p.PDat[GM[2]][0]==0){
					if(p.nowmaxpet>=15){
						ExplanSet("宠物数量已满",1);
					}else if(dat3[0]<p.PDat[GM[2]][1]){
						if(isRide){
							ExplanSet("已有相同的宠物",1);
						}else{
							m.LoadPopup(69, 0, 0);
						}
					}else{
						if(isRide){
							ExplanSet("已有相同的宠物",1);
						}else{
							m.LoadPopup(22, 0, 0);
						}
					}
				}else{
					if(p.nowmaxpet>=15){
						ExplanSet("宠物数量已满",1);
					}else if(isRide){
						ExplanSet("已有相同的宠物",1);
					}else{
						m.LoadPopup(22, 0, 0);
					}
				}
			}
			break;
			}
			if(GM[2]-GM[3]<0&&GM[3]>0){
				GM[3]-=1;
			}
			if(GM[2]>=p.checkpet){
				GM[2]=GM[3]=0;
			}else if(GM[2]<0){
				GM[2]=(byte) (p.checkpet-1);
			}
			if(GM[2]-GM[3]>4){
				GM[3] = (byte) (GM[2]-4);
			}
		}else if(GM[0]==10){
			LottoKey();
		}
		KeyCode=-999;
	}
	public void MakeQuestExplan(){
		//앞 두 글자는 NPC 번호, 나머지는 퀘스트 설명
		int charactered = Integer.parseInt(m.QExplan.substring(0,2));
		FBuff = Image.createImage(106,120);
		fg = FBuff.getGraphics();
		String t = m.QExplan.substring(2,m.QExplan.length());
		fg.setColor(0x5D1014);
		fg.fillRect(0, 0, 106, 120);
		fg.setColor(0xEFE2C1);
		fg.drawRect(1, 1, 103,117);
		if(charactered>=0)fg.drawString(n.name[charactered],4,6,0|4);
		else fg.drawString("洛伊",4,6,0|4);

		fg.setColor(0xFFFFFF);
		int sx=4, sy=22;
		for(int i = 0;i < t.length(); i++){
			fg.drawString(t.substring(i,i+1), sx, sy, 0|4);
			if(!(t.substring(i,i+1).equals(" ")&&sx==4))sx+=f.stringWidth(t.substring(i,i+1));
			if(sx>=20+70){
				sx=4 ;
				sy+=14;
			}
		}
		QExplan=true;
	}
	public void SeedKey(){
		switch(KeyCode){
		case 1:
		case 50:
			GM[2]-=8;
			break;
		case 6:
		case 56:
			GM[2]+=8;
			break;
		case 2:
		case 52:
			GM[2]--;
			break;
		case 5:
		case 54:
			GM[2]++;
			break;
		}
		if(GM[2]<0){
			if(KEY(10)){
				GM[1]=0;
				GM[2]=0;
				GM[3]=0;
			}else{
				GM[2]=39;
			}
		}else if(GM[2]>=40){
			GM[2]%=40;
		}
	}
	public void InvenKey(int yy){
		switch(KeyCode){
		case 1:
		case 50:
			GM[2]-=8;
			break;
		case 6:
		case 56:
			GM[2]+=8;
			break;
		case 2:
		case 52:
			GM[2]--;
			break;
		case 5:
		case 54:
			GM[2]++;
			break;
		case 8:
		case 53:
			if(basket[GM[2]][0]>=0){
				if(basket[GM[2]][0]>=75&&!(basket[GM[2]][0]>=100&&basket[GM[2]][0]<=101)){
					if(basket[GM[2]][0]==75){
						if(c.EmptySeed()>=0){

							basket[GM[2]][1] = basket[GM[2]][0] = -1;
							LoadLotto(true);
							SaveGame(false);
							return;
						}else{
							ExplanSet("种子数量已满",1);
						}
					}else if(basket[GM[2]][0]==83){
						TalkSet(0,561,"");
					}
				}else{
					m.ClearOK = true;
					m.LoadPopup(3, 0, 0);
				}
			}
			break;
		}
		if(GM[2]<0){
			if(KEY(10)){
				GM[1]=0;
				GM[2]=0;
				GM[3]=0;
			}else{
				GM[2]=119;
				GM[3]=10;
				MakeBasketWindow(18,yy,1,gmg);
			}
		}else if(GM[2]>=120){
			GM[2]%=120;
			GM[3]=0;
			MakeBasketWindow(18,yy,1,gmg);
		}
		//한 화면에 5줄(40칸)씩 스크롤
		if(GM[2]-GM[3]*8>=40){
			GM[3]++;
			MakeBasketWindow(18,yy,1,gmg);
		}else if(GM[2]-GM[3]*8<0){
			GM[3]--;
			MakeBasketWindow(18,yy,1,gmg);
		}
	}

    String[] GMOPT = {"储存", "读取", "设置", "游戏帮助", "主菜单"};

    String[] SeaDat = {"春", "夏", "秋", "冬"};

    String[] Milk = {"牛奶", "鸡蛋", "羊毛"};

    public void DrawPoint(Graphics g) {
        g.setFont(f);
        String s = "";
        switch (GM[0]) {
            case 6:
            case 7:
            case 11:
            case 12:
                if (GM[3] == 4) {
                    g.drawImage(im.GM[17], w1 + 155, h1 + 107, 4);
                } else {
                    g.drawImage(im.GM[17], w1 + 155, h1 + 30 + 77 / ((120 - 40) / 8) * GM[3], 4);
                }
                break;
            case 9:
                if (GM[3] == p.checkpet - 5) {
                    g.drawImage(im.GM[4], w1 + 14, h1 + 136, 4);
                } else {
                    g.drawImage(im.GM[4], w1 + 14, h1 + 38 + 104 / (p.checkpet - 5) * GM[3], 4);
                }
                break;
            case 2:
                if (GM[3] == 4) {
                    g.drawImage(im.GM[28], w1 + 155, h1 + 113, 4);
                } else {
                    g.drawImage(im.GM[28], w1 + 155, h1 + 36 + 77 / ((120 - 40) / 8) * GM[3], 4);
                }
                break;
        }
        if (GM[0] < 5) {
            if (GM[1] == 0)
            {
                if (GM[0] < 5) {
                    g.drawImage(im.GM[17], w1 + 66 + GM[0] * 19, h1 + 20, 4);
                }
            } else {
                switch (GM[0])
                {
                    case 0:
                        if (GM[1] == 1) {
                            g.setColor(0xff0000);
                            g.drawRect(w1 + 36, h1 + 53, 21, 21);
                            g.drawImage(im.GM[17], w1 + 54, h1 + 70, 4);
                        } else {
                            g.setColor(0xff0000);
                            g.drawRect(w1 + 35 + GM[2] % 4 * 36, h1 + 79 + GM[2] / 4 * 20, 17, 17);
                            g.drawImage(im.GM[17], w1 + 48 + GM[2] % 4 * 36, h1 + 93 + GM[2] / 4 * 20, 4);

                            if (c.skill[GM[2]] > 0) {
                                g.setColor(0x000000);
                                g.drawImage(im.SKILL[GM[2]], w1 + 36 + GM[2] % 4 * 36, h1 + 80 + GM[2] / 4 * 20, 4);
                                g.drawString(m.Skillname[GM[2]], w1 + 17, h1 + 145, 4);
                                g.setColor(0x5d1014);
                                g.drawString(m.Skillexplan[GM[2]], w1 + 17, h1 + 161, 4);
                                g.drawString("Lv." + c.skill[GM[2]], w1 + 161, h1 + 145, 8);
                            } else {
                                g.setColor(0xc6a756);
                                g.drawString("未学习", w1 + 17, h1 + 145, 4);
                            }
                        }
                        break;
                    case 1:
                        g.setColor(0xffffff);
                        g.fillRect(w1 + 18 + GM[2] % 8 * 17, h1 + 36 + GM[2] / 8 * 17, 16, 16);
                        if (seed[GM[2]][0] >= 0) {
                            g.drawImage(im.Seed[seed[GM[2]][0] / 18], w1 + 26 + GM[2] % 8 * 17, h1 + 44 + GM[2] / 8 * 17, 3);
                            g.drawImage(im.Crop[seed[GM[2]][0]], w1 + 14, h1 + 140, 4);
                            g.setColor(0);
                            if (c.skill[7] > 0) {
                                g.drawString(cname[seed[GM[2]][0]], w1 + 32, h1 + 132, 4);
                                g.drawString("等级 (" + seed[GM[2]][1] + ")", w1 + 32, h1 + 147, 4);
                            } else {
                                g.drawString(cname[seed[GM[2]][0]], w1 + 32, h1 + 141, 4);
                            }
                            if (seed[GM[2]][0] >= 0) {
                                // low four bits mark the growing seasons; 0xf means all four
                                if (cdat0[seed[GM[2]][0]][0] != 0xf) {
                                    for (int i = 0; i < 4; i++) {
                                        if ((cdat0[seed[GM[2]][0]][0] >> i & 1) == 1) {
                                            if (s.length() > 0) {
                                                s += ",";
                                            }
                                            s += SeaDat[i];
                                        }
                                    }
                                } else {
                                    s = "四季";
                                }
                            }
                            g.drawString(s, w1 + 158, h1 + 132, 8);
                            g.setColor(0x5d1014);
                            if (seed[GM[2]][0] / 18 == 0) {
                                g.drawString("平原", w1 + 158, h1 + 147, 8);
                            } else if (seed[GM[2]][0] / 18 == 1) {
                                g.drawString("沿海", w1 + 158, h1 + 147, 8);
                            } else if (seed[GM[2]][0] / 18 == 2) {
                                g.drawString("山岭", w1 + 158, h1 + 147, 8);
                            } else if (seed[GM[2]][0] / 18 == 3) {
                                g.drawString("全地带", w1 + 158, h1 + 147, 8);
                            }
                        }
                        g.drawImage(im.GM[17], w1 + 26 + GM[2] % 8 * 17, h1 + 46 + GM[2] / 8 * 17, 4);
                        break;
                    case 2:
                        g.setColor(0xffffff);
                        g.fillRect(w1 + 18 + GM[2] % 8 * 17, h1 + 36 + (GM[2] / 8 - GM[3]) * 17, 16, 16);
                        DrawInven(g, 0);
                        g.drawImage(im.GM[17], w1 + 26 + GM[2] % 8 * 17, h1 + 46 + (GM[2] / 8 - GM[3]) * 17, 4);
                        break;
                    case 3:
                        g.setColor(0xfff4d7);
                        if (GM[2] == 0) {
                            g.fillRect(w1 + 27, h1 + 40, 123, 57);
                        } else if (GM[2] == 1) {
                            g.fillRect(w1 + 27, h1 + 115, 123, 29);
                        } else {
                            g.fillRect(w1 + 27, h1 + 146, 123, 29);
                        }
                        break;
                    case 4:
                        g.setColor(0x5d1014);
                        g.drawRect(w1 + 23, h1 + 42 + GM[2] * 26, 130, 19);
                        g.setColor(0xead190);
                        g.drawRect(w1 + 24, h1 + 43 + GM[2] * 26, 128, 17);
                        g.setColor(0xfff4d7);
                        g.fillRect(w1 + 25, h1 + 44 + GM[2] * 26, 127, 16);
                        g.setColor(0x6d4900);
                        g.drawString(GMOPT[GM[2]], w1 + 88, h1 + 45 + GM[2] * 26, 1);
                        g.drawImage(im.GM[17], w1 + 110, h1 + 53 + GM[2] * 26, 4);

                        if (GM[2] == 0)
                        {
                        }
                        break;
                }
            }
            if (GM[0] == 3) {
                if (c.quest[1] == 0) {
                    g.setColor(0x5d1014);
                    g.drawRect(w1 + 125, h1 + 47, 20, 20);
                    g.setColor(0xce9c41);
                    g.drawRect(w1 + 126, h1 + 48, 18, 18);
                    g.drawImage(m.QImg, w1 + 30, h1 + 70, 36);
                    g.setColor(0);
                    g.drawString(n.name[m.QNPC], w1 + 85, h1 + 52, 1);
                    g.setColor(0xd3be88);
                    g.drawLine(w1 + 31, h1 + 71, w1 + 144, h1 + 71);
                    g.setColor(0xfffcf4);
                    g.drawLine(w1 + 31, h1 + 72, w1 + 144, h1 + 72);
                    g.setColor(0x5a3000);
                    g.drawString(m.QTitle, w1 + 33, h1 + 79, 4);

                    if (m.QItem >= 0) {
                        g.setColor(0x6d4900);
                        g.fillRect(w1 + 127, h1 + 49, 17, 17);
                        g.drawImage(im.Item[4 + m.QItem], w1 + 128, h1 + 66, 36);
                    } else {
                        g.setColor(0xd3be88);
                        g.fillRect(w1 + 127, h1 + 49, 17, 17);
                        g.drawImage(im.GM[32], w1 + 131, h1 + 66, 36);
                    }
                } else {
                    g.setColor(0x5c3201);
                    g.drawString("没有任务", w1 + 88, h1 + 60, 1);
                }
                g.setColor(0xd3be88);
                g.drawLine(w1 + 31, h1 + 144, w1 + 144, h1 + 144);
                g.setColor(0xfffcf4);
                g.drawLine(w1 + 31, h1 + 145, w1 + 144, h1 + 145);
                for (int i = 0; i < 2; i++) {
                    int ic = 0;
                    if (opt[31 + i * 5] == -1) {
                        g.setColor(0x5d1014);
                        g.drawString(n.name[opt[32 + i * 5]], w1 + 30, h1 + 123 + i * 32, 4);
                        g.setColor(0x000000);
                        switch (opt[33 + i * 5]) {
                            case 0:
                                g.drawString(cname[opt[34 + i * 5]], w1 + 146, h1 + 116 + i * 32, 8);
                                ic = c.CountBasket(opt[34 + i * 5]);

                                break;
                            case 1:
                                g.drawString(fname[opt[34 + i * 5]], w1 + 146, h1 + 116 + i * 32, 8);
                                ic = c.CountBasket(60 + opt[34 + i * 5]);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                g.drawString(Milk[opt[33 + i * 5] - 2], w1 + 146, h1 + 116 + i * 32, 8);
                                ic = c.CountBasket(100 + opt[33 + i * 5] - 2);
                                break;
                        }
                        if (ic >= opt[35 + i * 5]) {
                            g.setColor(0x2222ff);
                        } else {
                            g.setColor(0x336633);
                        }
                        g.drawString("x" + opt[35 + i * 5], w1 + 146, h1 + 129 + i * 32, 8);
                    }
                }
                if (GM[1] > 0) {
                    switch (GM[2]) {
                        case 0:
                            g.drawImage(im.GM[17], w1 + 148, h1 + 70, 4);
                            break;
                        case 1:
                            g.drawImage(im.GM[17], w1 + 148, h1 + 133, 4);
                            break;
                        case 2:
                            g.drawImage(im.GM[17], w1 + 148, h1 + 165, 4);
                            break;
                    }
                }
            }
        } else {
            if (GM[0] <= 6) {
                int ii = GM[0] - 5;
                if (GM[1] == 0) {
                    g.drawImage(im.GM[14], w1 + 60 + ii * 20, h1 + 19, 4);
                } else {
                    if (GM[0] == 5) //商店
                    {
                        g.setColor(0xffffff);
                        g.fillRect(w1 + 18 + GM[2] % 8 * 17, h1 + 30 + (GM[2] / 8 - GM[3]) * 17, 16, 16);
                        if (GM[4] < 7) {
                            if (shop[GM[4]][GM[2]][0] >= 0) {
                                g.drawImage(im.Seed[shop[GM[4]][GM[2]][0] / 18], w1 + 26 + GM[2] % 8 * 17, h1 + 38 + (GM[2] / 8 - GM[3]) * 17, 3);
                                g.drawImage(im.Crop[shop[GM[4]][GM[2]][0]], w1 + 13, h1 + 132, 4);
                                g.setColor(0);
                                g.drawString(cname[shop[GM[4]][GM[2]][0]], w1 + 34, h1 + 133, 4);
                                if (shop[GM[4]][GM[2]][1] <= 33) {
                                    g.setColor(0x009900);
                                    g.drawString("(初级)", w1 + 160, h1 + 133, 8);
                                } else if (shop[GM[4]][GM[2]][1] <= 66) {
                                    g.setColor(0x000099);
                                    g.drawString("(中级)", w1 + 160, h1 + 133, 8);
                                } else {
                                    g.setColor(0x990000);
                                    g.drawString("(高级)", w1 + 160, h1 + 133, 8);
                                }
                                g.setColor(0x29020e);

                                if (cdat0[shop[GM[4]][GM[2]][0]][0] != 0xf) {
                                    for (int i = 0; i < 4; i++) {
                                        if ((cdat0[shop[GM[4]][GM[2]][0]][0] >> i & 1) == 1) {
                                            if (s.length() > 0) {
                                                s += ",";
                                            }
                                            s += SeaDat[i];
                                        }
                                    }
                                } else {
                                    s = "四季";
                                }
                                g.drawString(s, w1 + 20, h1 + 155, 4);
                                int price = cdat1[shop[GM[4]][GM[2]][0]][6] + cdat1[shop[GM[4]][GM[2]][0]][6] * shop[GM[4]][GM[2]][1] / 100;
                                // pet skills 9..11 lower the price by 10/20/30%
                                if (p.skill >= 9 && p.skill <= 11) {
                                    price -= price * (10 * (p.skill - 8)) / 100;
                                }
                                g.drawString("" + price, w1 + 160, h1 + 159, 8);
                            }
                        } else if (GM[4] == 7) {
                            if (shop[4][GM[2]][0] >= 0) {
                                g.drawImage(im.Item[(shop[4][GM[2]][0] - 60) / 5], w1 + 26 + GM[2] % 8 * 17, h1 + 38 + (GM[2] / 8 - GM[3]) * 17, 3);
                                g.drawImage(im.Item[(shop[4][GM[2]][0] - 60) / 5], w1 + 13, h1 + 132, 4);
                                g.setColor(0);
                                g.drawString(fname[shop[4][GM[2]][0] - 60], w1 + 34, h1 + 133, 4);
                                int price = (450 * ((shop[4][GM[2]][0] - 60) % 5 + 1) + 200 * ((shop[4][GM[2]][0] - 60) / 5)) * 13;
                                g.drawString("" + price, w1 + 160, h1 + 159, 8);
                            }
                        } else if (GM[4] == 8) {
                            if (shop[5][GM[2]][0] >= 0) {
                                g.drawImage(im.Crop[shop[5][GM[2]][0]], w1 + 26 + GM[2] % 8 * 17, h1 + 38 + (GM[2] / 8 - GM[3]) * 17, 3);
                                g.drawImage(im.Crop[shop[5][GM[2]][0]], w1 + 13, h1 + 132, 4);
                                g.setColor(0);
                                g.drawString(cname[shop[5][GM[2]][0]], w1 + 34, h1 + 133, 4);
                                int price = (cdat1[shop[5][GM[2]][0]][7] + cdat1[shop[5][GM[2]][0]][7] * shop[5][GM[2]][1] / 100) * 13;
                                g.drawString("" + price, w1 + 160, h1 + 159, 8);
                            }
                        }
                    } else if (GM[0] == 6)
                    {
                        g.setColor(0xffffff);
                        g.fillRect(w1 + 18 + GM[2] % 8 * 17, h1 + 30 + (GM[2] / 8 - GM[3]) * 17, 16, 16);
                        DrawInven(g, 1);
                    }
                    g.drawImage(im.GM[14], w1 + 26 + GM[2] % 8 * 17, h1 + 40 + (GM[2] / 8 - GM[3]) * 17, 4);
                }
            } else if (GM[0] == 7 || GM[0] == 11 || GM[0] == 12)
            {
                g.setColor(0xffffff);
                g.fillRect(w1 + 18 + GM[2] % 8 * 17, h1 + 30 + (GM[2] / 8 - GM[3]) * 17, 16, 16);
                DrawInven(g, 2);
                g.drawImage(im.GM[14], w1 + 26 + GM[2] % 8 * 17, h1 + 40 + (GM[2] / 8 - GM[3]) * 17, 4);
            } else if (GM[0] == 8)
            {
                g.setColor(0xffffff);
                g.fillRect(w1 + 7, h1 + 35 + GM[2] * 21, 162, 18);
                if (sshop[GM[4]][GM[2]][0] >= 0) {
                    g.drawImage(im.SKILL[sshop[GM[4]][GM[2]][0]], w1 + 8, h1 + 36 + GM[2] * 21, 4);
                    g.setColor(0x280e04);
                    g.drawString(m.Skillexplan[sshop[GM[4]][GM[2]][0]], w1 + 15, h1 + 149, 4);
                    if (sshop[GM[4]][GM[2]][1] <= 0) {
                        g.drawString(m.Skillname[sshop[GM[4]][GM[2]][0]] + " 已精通", w1 + 28, h1 + 38 + GM[2] * 21, 4);
                    } else {
                        if (m.skillprice[sshop[GM[4]][GM[2]][0] * 4 + c.skill[sshop[GM[4]][GM[2]][0]]] > dat3[0]) {
                            g.setColor(0xff0000);
                        }
                        g.drawString(m.Skillname[sshop[GM[4]][GM[2]][0]] + "Lv" + (c.skill[sshop[GM[4]][GM[2]][0]] + 1), w1 + 28, h1 + 38 + GM[2] * 21, 4);
                        g.drawString("" + fmtPrice(m.skillprice[sshop[GM[4]][GM[2]][0] * 4 + c.skill[sshop[GM[4]][GM[2]][0]]]), w1 + 170, h1 + 38 + GM[2] * 21, 8);
                    }
                } else {
                    g.setColor(0);
                    g.fillRect(w1 + 8, h1 + 36 + GM[2] * 21, 16, 16);
                }
            } else if (GM[0] == 9)
            {
                g.setColor(0xffffff);
                g.fillRect(w1 + 23, h1 + 33 + (GM[2] - GM[3]) * 24, 20, 20);
                for (int i = 0; i < 5; i++) {
                    g.drawImage(im.PS[GM[3] + i], w1 + 33, h1 + 52 + i * 24, 33);
                }
                g.drawImage(im.GM[5], w1 + 38, h1 + 45 + (GM[2] - GM[3]) * 24, 4);
                if (dat3[0] < p.PDat[GM[2]][1]) {
                    g.setColor(0xff0000);
                }
                g.drawString(new StringBuffer().append(fmtPrice(p.PDat[GM[2]][1])).toString(), w1 + 114, h1 + 156, 8);
                g.setColor(0xffffff);
                g.drawString(p.petprice[GM[2]] + "金", w1 + 19, h1 + 156, 4);
                g.setColor(0);
                g.drawString(p.name[GM[2]], w1 + 103, h1 + 36, 1);
                p.DrawSkillE(g, w1 + 62, h1 + 60, p.PDat[GM[2]][2], 80);
            } else if (GM[0] == 10) //彩票
            {
                if (GM[2] < 5) {
                    g.drawImage(im.GM[3 + GM[1] % 4 / 2], w2 + 9 + GM[2] * 19, h2 + 42 + ani / 2, 0 | 4);
                } else if (GM[2] < 8) {
                    g.drawImage(im.GM[5 + GM[1] % 4 / 2], w2 + 44 + (GM[2] - 5) * 20, h2 + 64 + ani / 2, 0 | 4);
                }
                if (GM[2] < 8) {
                    ani = (ani + 1) % 4;
                } else if (ani < 20) {
                    ani++;
                }
                if (GM[1] > 0) {
                    GM[1]++;
                    if (GM[1] >= 12) {
                        if (GM[2] < 5) {
                            gmg.drawImage(im.WTile[1], 4 + GM[2] * 19, 42 + 5, 0 | 4);
                            gmg.drawImage(im.Crop[lotto[2 + GM[2]][0]], 4 + GM[2] * 19, 42 + 5, 0 | 4);
                        } else {
                            gmg.drawImage(im.WTile[0], 38 + 1 + (GM[2] - 5) * 20, 64 + 2, 0 | 4);
                            gmg.drawImage(im.Seed[lotto[GM[2] - 5 + 7][0]], 38 + 1 + (GM[2] - 5) * 20, 64 + 2, 0 | 4);
                        }
                        GM[1] = 0;
                        GM[2]++;
                    }
                }
                if (ani == 20) {
                    ani = 21;
                    if (lotto[7][0] == lotto[8][0] && lotto[8][0] == lotto[9][0]) {
                        int i = c.EmptySeed();
                        if (i == -1) {
                            ExplanSet("种子已满所以没有奖励.", 1);
                        } else {
                            if (lotto[7][0] == 3) {
                                seed[i][0] = (byte) (54 + Rand(3));
                            } else {
                                seed[i][0] = (byte) (lotto[7][0] * 18 + Rand(17));
                            }
                            seed[i][1] = (byte) (50 + Rand(49));
                            ExplanSet(cname[seed[i][0]] + " 获得种子", 0);
                        }
                    } else {
                        if (lotto[0][0] == 0) {
                            ExplanSet(lotto[0][2] + "获得了金", 0);
                            dat3[0] += lotto[0][2];
                        } else {
                            if (p.nowmaxpet >= 15) {
                                ExplanSet("宠物已满所以没有奖励", 1);
                            } else {
                                p.InsertPet(lotto[0][2]);
                                p.nowmaxpet++;
                                ExplanSet(p.name[lotto[0][2]] + " 获得", 0);
                            }
                        }
                    }
                    GM[2] = 10;
                    SaveGame(false);
                }
            }
        }
    }		
	/****************************************************************************************************************************************************
	 * Key  처리 Logic ----------------------------------------------------------------------------------------------------------------------------------
	 ****************************************************************************************************************************************************
	 */
	
	public void LottoKey ( ){
		if ((GM[1] != 0 || lotto[10][2] >= 10) && lotto[10][2] <= 20) return;
		switch (KeyCode){
		default:
			break;
		case 8: case 53:
			if ( GM[2] < 8){
				GM[1] = 1;
				lotto[10][2]++;
			}
			else if (GM[2] >= 10){
				GMBuff = null;
				FBuff = null;
				
				basket[GM[4]] [1] = basket[GM[4]][0] = -1;
				LoadGameMenu(2);
				GM[2] = GM[4];
				GM[1] = 1;
			}
			
			break;
		case 48:
			if ( GM[2] < 8){
				for ( int i = 0 ; i < 5; i++){
					gmg.drawImage(im.WTile[1], 4 + i * 19 , 47 , 0 | 4);
					gmg.drawImage(im.Crop[lotto[2+i][0]], 4 + i * 19 , 47, 0 | 4);
				}
				for ( int i = 0 ; i < 3; i++){
					gmg.drawImage(im.WTile[0], 39 + (i) * 20 , 66 , 0 | 4);
					gmg.drawImage(im.Seed[lotto[7+i][0]], 39 + (i) * 20 , 66 , 0 | 4);
				}
				GM[2] = 8;
			}
			break;
		}
	}
	
	public void DrawInven(Graphics g, int mode){
		if (this.basket[this.GM[2]][0] < 0)return; 
		
		
		if ( mode == 0){ // 값 표시 안하고	
			if ( this.basket[this.GM[2]][0] < 60){
				g.drawImage(this.im.Crop[this.basket[this.GM[2]][0]], this.w1 + 26 + this.GM[2]%8 * 17, this.h1 + 44 + (this.GM[2]/8-this.GM[3]) * 17 , 3);
				g.drawImage(this.im.Crop[this.basket[this.GM[2]][0]], this.w1 + 14, this.h1 + 140, 4);
				String s = cname[this.basket[this.GM[2]][0]];
				if ( c.skill[7] > 0)s=s+"("+this.basket[this.GM[2]][1]+")";
				
				g.setColor ( 0x000000 );
				g.drawString(s, this.w1 + 32, this.h1 + 141,  4);
			}else if ( this.basket[this.GM[2]][0] < 75){
				g.drawImage(this.im.Item[(this.basket[this.GM[2]][0]-60)/5], this.w1 + 26 + this.GM[2]%8 * 17, this.h1 + 44 + (this.GM[2]/8-this.GM[3]) * 17 , 3);
				g.drawImage(this.im.Item[(this.basket[this.GM[2]][0]-60)/5], this.w1 + 14, this.h1 + 140, 4);
				g.setColor ( 0x000000 );
				g.drawString(this.fname[this.basket[this.GM[2]][0] - 60], this.w1 + 32, this.h1 + 141,  4);
			}else if ( this.basket[this.GM[2]][0] == 75){ 
				g.drawImage(this.im.Item[3], this.w1 + 26 + this.GM[2]%8 * 17, this.h1 + 44 + (this.GM[2]/8-this.GM[3]) * 17 , 3);
				g.drawImage(this.im.Item[3], this.w1 + 15, this.h1 + 140, 4);
				g.setColor ( 0x000000 );
				g.drawString(this.ItemName[0], this.w1 + 32, this.h1 + 141,  4);
			}else if ( this.basket[this.GM[2]][0] >= 100){ 
				g.drawImage(this.im.Item[19+this.basket[this.GM[2]][0]-100], this.w1 + 26 + this.GM[2]%8 * 17, this.h1 + 44 + (this.GM[2]/8-this.GM[3]) * 17 , 3);
				g.drawImage(this.im.Item[19+this.basket[this.GM[2]][0]-100], this.w1 + 15, this.h1 + 140, 4);
				g.setColor ( 0x000000 );
				g.drawString(this.Milk[this.basket[this.GM[2]][0]-100], this.w1 + 32, this.h1 + 141,  4);
			}else if ( this.basket[this.GM[2]][0] >= 80){ // 맵등등
				g.drawImage(this.im.Item1[this.basket[this.GM[2]][0]-80], this.w1 + 26 + this.GM[2]%8 * 17, this.h1 + 44 + (this.GM[2]/8-this.GM[3]) * 17 , 3);
				g.drawImage(this.im.Item1[this.basket[this.GM[2]][0]-80], this.w1 + 15, this.h1 + 140, 4);
				g.setColor ( 0x000000 );
				g.drawString(this.ItemName[this.basket[this.GM[2]][0]-75], this.w1 + 32, this.h1 + 141,  4);
			}
		}else{ /* 값을 표시해 줌. */
			if ( this.basket[this.GM[2]][0] < 60){ 
				g.drawImage(this.im.Crop[this.basket[this.GM[2]][0]], this.w1 + 26 + this.GM[2]%8 * 17, this.h1 + 38 + (this.GM[2]/8-this.GM[3]) * 17 , 3);
				g.drawImage(this.im.Crop[this.basket[this.GM[2]][0]], this.w1 + 14, this.h1 + 132, 4);
				g.setColor ( 0x000000 );
				g.drawString(cname[this.basket[this.GM[2]][0]], this.w1 + 32, this.h1 + 133,  4);
				g.drawString("("+this.basket[this.GM[2]][1]+")", this.w1 + 160, this.h1 + 133,  8);
				int value;
				if ( mode == 1){
					if ( this.GM[4] == 3)value = this.cdat1[this.basket[this.GM[2]][0]][7] + this.cdat1[this.basket[this.GM[2]][0]][7] * this.basket[this.GM[2]][1] /100;
					else value = (this.cdat1[this.basket[this.GM[2]][0]][7] + this.cdat1[this.basket[this.GM[2]][0]][7] * this.basket[this.GM[2]][1] /100 )*80 / 100;
					g.drawString(value+"金", this.w1 + 160, this.h1 + 159,  8);
				}else{ // 스톨에서 적합성 찍어줌. 
					switch ( this.basket[this.GM[2]][0]/18){
					case 0:
						g.drawString("平原", this.w1 + 160, this.h1 + 156,  8);
						break;
					case 1:
						g.drawString("沿海", this.w1 + 160, this.h1 + 156,  8);
						break;
					case 2:
						g.drawString("山岭", this.w1 + 160, this.h1 + 156,  8);
						break;
					case 3:
						g.drawString("全地带", this.w1 + 160, this.h1 + 156,  8);
						break;
					}
				}
				
			}else if ( this.basket[this.GM[2]][0] < 75){ 
				g.drawImage(this.im.Item[(this.basket[this.GM[2]][0]-60)/5], this.w1 + 26 + this.GM[2]%8 * 17, this.h1 + 38 + (this.GM[2]/8-this.GM[3]) * 17 , 3);
				g.drawImage(this.im.Item[(this.basket[this.GM[2]][0]-60)/5], this.w1 + 14, this.h1 + 132, 4);
				g.setColor ( 0x000000 );
				g.drawString(this.fname[this.basket[this.GM[2]][0] - 60], this.w1 + 32, this.h1 + 133,  4);
				int price = ((this.basket[this.GM[2]][0]-60)%5+1)*300 + (this.basket[this.GM[2]][0]-60)/5*200;
				g.drawString(price+"金", this.w1 + 160, this.h1 + 159,  8);
			}else if ( this.basket[this.GM[2]][0] == 75){ 
				g.drawImage(this.im.Item[3], this.w1 + 26 + this.GM[2]%8 * 17, this.h1 + 38 + (this.GM[2]/8-this.GM[3]) * 17 , 3);
				g.drawImage(this.im.Item[3], this.w1 + 14, this.h1 + 132, 4);
				g.setColor ( 0x000000 );
				g.drawString(this.ItemName[0], this.w1 + 32, this.h1 + 133,  4);
			}else if ( this.basket[this.GM[2]][0] >= 100){ 
				g.drawImage(this.im.Item[19+this.basket[this.GM[2]][0]-100], this.w1 + 26 + this.GM[2]%8 * 17, this.h1 + 38 + (this.GM[2]/8-this.GM[3]) * 17 , 3);
				g.drawImage(this.im.Item[19+this.basket[this.GM[2]][0]-100], this.w1 + 15, this.h1 + 132, 4);
				g.setColor ( 0x000000 );
				g.drawString(this.Milk[this.basket[this.GM[2]][0]-100], this.w1 + 32, this.h1 + 133,  4);
				g.drawString(this.milkprice[this.basket[this.GM[2]][0]-100]+"金", this.w1 + 160, this.h1 + 159,  8);
			}else if ( this.basket[this.GM[2]][0] >= 80){
				g.drawImage(this.im.Item1[this.basket[this.GM[2]][0]-80], this.w1 + 26 + this.GM[2]%8 * 17, this.h1 + 38 + (this.GM[2]/8-this.GM[3]) * 17 , 3);
				g.drawImage(this.im.Item1[this.basket[this.GM[2]][0]-80], this.w1 + 14, this.h1 + 132, 4);
				g.setColor ( 0x000000 );
				g.drawString(this.ItemName[this.basket[this.GM[2]][0]-75], this.w1 + 32, this.h1 + 133,  4);
			}
		}
	}
	
	int[]	lottoxy = {112,5,24,25,46,25,68,25,90,25,112,25,68,47,90,47,112,47};
	
	
	
	/*******************************************************************************
	 * Sub Buffer Init
	 */
	
	public void MakeSubBuf(){
		GMBuff = Image.createImage(176, 202);
		gmg = GMBuff.getGraphics();
		w2 = (getWidth() - 176)/2; h2 = (getHeight() - 202)/2;
		
		gmg.setColor(0xbb924b);
		gmg.drawRect(1,1,173,199);			
		gmg.setColor(0xead190);
		gmg.fillRect(2,2,172,198);
		gmg.setColor(0x5a1010);			/* Deep Brown_border */
		gmg.drawRect(0,0,175,201);		
		gmg.drawRect(7,7,161,187);			
		gmg.drawRect(7,30,161,148);
		gmg.setColor(0xce9c41);			/* Mild Yellow_border */
		gmg.drawRect(8,8,159,21);			/* Top */
		gmg.drawRect(8,31,159,146);		//Main
		gmg.drawRect(8,179,159,14);		//띠
		gmg.setColor(0xa2782c);
		gmg.fillRect(9,9,158,20);			/* Top */
		gmg.fillRect(9,180,158,13);		/* 하단 */
		gmg.setColor(0xefe2c1);
		gmg.fillRect(9,32,158,145);		//Main
		
		
		
		
	}
	/****************************************************************************8
	 * 
	 * 세이브 게임 
	 */
	public void MakeTheFarm(){
		savedat = new byte[3][5];
		int s = opt.length + dat1.length + dat2.length * 2 + dat3.length * 4;
		for ( int i = 0 ;	i < 3; i++){
			if ( exist("FSave"+i+".dat")){
				try{
					File fp = new File("FSave"+i+".dat",1);
					byte[] byt = new byte[s+12]; //시간도 12바이트(Int* 3) 추가
					fp.read(byt, 0, byt.length);
					fp.close();	fp = null;
					savedat[i][0] = byt[opt.length];
					savedat[i][1] = byt[opt.length+1];
					savedat[i][2] = byt[opt.length+2];
					savedat[i][3] = (byte) getInt (byt, opt.length+dat1.length+dat2.length*2+dat3.length*4+4);
					savedat[i][4] = (byte) getInt (byt, opt.length+dat1.length+dat2.length*2+dat3.length*4+8);
					byt = null;
				}catch(Exception e){
				}
			}
			else savedat[i][0] = -1;
		}
		Menucur[3] = 0;
		Menucur[4] = 0;
		LOAD = true;
		MakeSubBuf();
		im.LoadMenu(2); // 2번은 세이브 메뉴. 
		gmg.drawImage(im.GM[0],88,9,1);
		gmg.drawImage(im.GM[1],88,181,1);
		for ( int i = 0 ; i < 3; i++) MakeTheFarmSub (gmg,i,0,0,0);
	}
	
	/********************************************************************************/
	
	public void MakeTheFarmSub(Graphics g, int i, int loadwh, int x, int y){
		g.setColor(0x5a1010);
		g.drawRect(x+23,y+38+i*44,131,44);
		g.setColor(0xce9c41);
		g.drawRect(x+24,y+39+i*44,129,42);
		if ( loadwh == 0)g.setColor(0x69480c);
		else g.setColor(0xfff5dc);
		g.fillRect(x+25,y+40+i*44,128,41);
		if ( loadwh == 0) g.setColor(0x96640c);
		else g.setColor(0x5a1010);
		if ( savedat[i][0] >= 0){
			if ( loadwh == 0){
				g.drawImage(im.GM[2],x+40,y+81+i*44, 36);
			}else {
				g.drawImage(im.GM[2+tani[8]/2],x+40,y+81+i*44, 36);
			}
			if ( loadwh == 1) {
				g.setColor ( 0xce9c41 );
				g.drawString((savedat[i][0]+1)+"年 "+SeaDat[savedat[i][1]]+" "+(savedat[i][2])+ "日", x+151, y+48+i*44,  8);			
				g.drawString((savedat[i][3])+"时 "+savedat[i][4]+ "分", x+151, y+64+i*44,  8);			
				g.setColor ( 0x5a1010 );
			}
		
			g.drawString((savedat[i][0]+1)+"年 "+SeaDat[savedat[i][1]]+" "+(savedat[i][2])+ "日", x+150, y+47+i*44,  8);			
			g.drawString((savedat[i][3])+"时 "+savedat[i][4]+ "分", x+150, y+63+i*44,  8);			
		}else{
			if ( State == GAMEMENU){
				g.drawString("-空-", x+88, y+54+i*44,  1);			
			}
			else {
				g.drawString("-新的开始-", x+88, y+54+i*44,  1);
			}					
			
		}
	}
	/* ************************************************* */
	public void MakeCash(int cashprice, int cashkind){
		/* 가격과 종류   0: 동물, 1: 복주머니, 2: 슈퍼복주머니 */
		w2 = (getWidth() - 176)/2; h2 = (getHeight() - 202)/2;
		this.cashprice = cashprice;
		this.cashkind = cashkind;
		this.cashState = 0;
		CASH = true;
		ani = 0;
		GM[1] = 0;
	}
	public void processCash(){
		switch (cashkind){
		case 0:
			p.InsertPet(GM[2]);
			p.nowmaxpet++;
			break;
		case 1:
			basket[c.EmptySlot(0)][0] = 75;
			break;
		case 2:
			for ( int i = 0 ; i < 5 ; i++)basket[c.EmptySlot(0)][0] = 75;
			break;
		}
		SaveGame (false);
	}
	/* ****************************************************************8 */
	public void MakeRank(){
		MakeSubBuf();
		im.LoadMenu(3);
		gmg.drawImage(im.GM[0],86,10,1);
		gmg.drawImage(im.GM[1],88,181,1);
		RANK = true;
		
		
		GM[1] = GM[2] = GM[3]
		                   = 0;
	}
	/******************************************************************************
	 *   와프 
	 */
	  	
	public void MakeWap(int wpnum){
		w2 = (getWidth() - 176)/2; h2 = (getHeight() - 202)/2;
		GM[1] = 0;
		GM[2] = (byte) wpnum;
		WAP = true;
	}
	/******************************************************************************
	 *  설명 초기화
	 */
	public void MakeExplan(){
		EXPLAN = true;
		MakeSubBuf();
		im.LoadMenu(1); // 1번은 설명 메뉴
		gmg.drawImage(im.GM[0],86,10,1);
		gmg.drawImage(im.GM[1],88,181,1);
		gmg.drawImage(im.GM[2],10,181,4);
		gmg.drawImage(im.GM[3],166,181,8);
		LoadExplanDat();
	}
	
	public void LoadExplanDat (){
		int widt = 158, hei = 145;
		gmg.setColor(0xefe2c1);
		gmg.fillRect(9,32,widt,hei);
		
		if ( GM[2] == 15){
			GM[4] = 17;
			
			gmg.setColor(0);
			gmg.drawImage(im.GM[4], (GMBuff.getWidth()-34)/2, 54, 0 | 4);
			gmg.drawImage(im.GM[5], (GMBuff.getWidth()-83)/2-2, 81, 0 | 4);
			gmg.drawImage(im.GM[6], (GMBuff.getWidth()-64)/2, 104, 0 | 4);
			gmg.drawImage(im.GM[7], (GMBuff.getWidth()-56)/2, 139, 0 | 4);
			
			gmg.setColor ( 0xa2782c );
			gmg.fillRect(124, 13, 43, 19);
			gmg.setColor(0xffffff);
			gmg.setFont(f1);
			gmg.drawString("<" + (GM[2]+1)+"/"+GM[4]+">", 166,14,8);
			gmg.setFont(f);
			return;
		}else if ( GM[2] == 16){
			GM[4] = 17;
			
			gmg.setColor ( 0x00b6ff );
			gmg.fillRect(9,32,widt,hei);
			gmg.setColor(0xffffff);
			gmg.drawRect(9,32,widt-1,hei-1);
			
			int i =0 ;
			for ( i = 0 ; i < 5 ; i++)gmg.drawLine(9,56+i*24,166,56+i*24);
			gmg.drawLine(84,32,84,176);
			gmg.setColor(0);
			
			gmg.drawString("名     称",47,38, 0 | 1);
			gmg.drawString("使 用 等 级",47,62, 0 | 1);
			gmg.drawString("制 作 日 期",47,86, 0 | 1);
			gmg.drawString("商    号",47,110, 0 | 1);
			gmg.drawString("产品分类号",47,134, 0 | 1);
			gmg.drawString("产品序号",47,158, 0 | 1);
			
			gmg.drawString("农场2",125,38, 0 | 1);
			gmg.drawString("12岁以下",125,62, 0 | 1);
			gmg.drawString("2008.01.31",125,86, 0 | 1);
			gmg.drawString("(株)SAMPLEGAMES",125,110, 0 | 1);
			gmg.drawImage(im.GM[8], 125, 136, 0 | 1);
			gmg.drawImage(im.GM[9], 125, 160, 0 | 1);
			
			gmg.setColor ( 0xa2782c );
			gmg.fillRect(124, 13, 43, 19);
			gmg.setColor(0xffffff);
			gmg.setFont(f1);
			gmg.drawString("<" + (GM[2]+1)+"/"+GM[4]+">", 166,14,8);
			gmg.setFont(f);
			return;
		}
		/*******************************************************************************************************************8	
		 */
		String s = "";
		String[] ss = new String[8];
			
		try{
			
			InputStream bain = getClass().getResourceAsStream ( "/Data/Explan.dat" );
			byte[] lst = new byte[bain.available()];
			bain.read(lst, 0, lst.length);
			bain.close();
			bain = null;
			GM[4] = (byte) (getInt ( lst, 0 ) + 2);
			int str = getInt ( lst, 4 + GM[2]*8 );
			int strlen = getInt ( lst, 8 + GM[2]*8 );
			byte[] scr = new byte[strlen];
			System.arraycopy ( lst, str, scr, 0, strlen);
			s = Text.decode(scr);
		}catch(Exception e){}
		gmg.setColor ( 0xa2782c );
		gmg.fillRect(124, 13, 43, 19);
		gmg.setColor(0xffffff);
		gmg.setFont(f1);
		gmg.drawString("<" + (GM[2]+1)+"/"+GM[4]+">", 166,14,8);
		gmg.setFont(f);
		int i = 0;
		ss[0] = "";
		for ( int q = 0 ;	q < s.length(); q++){
			if ( s.substring(q,q+1).equals("@")){ // '@'로 줄을 나눔.
				i++;
				ss[i] = "";
			}else ss[i] = ss[i] + s.substring(q,q+1);
		}
		gmg.setColor(0xbb1111);
		gmg.drawString(ss[0],10,36, 4);
		gmg.setColor(0);
		for ( int q = 0 ; q < i; q++ )gmg.drawString(ss[q+1],11,56+q*16, 4);
		
	}
	/* *****************************************************************8
	 * 
	 * 옵션 초기화 
	 */
	public void MakeOption(){
		MakeSubBuf();
		im.LoadMenu(0); // 0번은 옵션 메뉴
		OPTION = true;
		
		gmg.drawImage(im.GM[0],88,10,1);
		gmg.drawImage(im.GM[1],88,181,1);
		GM[2] = 0;
		MakeOptData ();
		
	}
  
  public void MakeOptData()
  {
    gmg.setColor(0xefe2c1);
    gmg.fillRect(9,32,158,145);
    for(int i=0;i<4;++i)
    gmg.drawImage(im.GM[10+i],33,56+i*29,1);
  for(int i=0;i<5;++i)
  {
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
      MakeBasketWindow(18,36,GM[0]-1,g);
    }
    
    for(int i=0;i<5;++i)
  {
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
      
    g.drawString("第"+(dat1[0]+1)+"年  "+SeaDat[dat1[1]]+" , "+dat1[2]+"日",88,31,1);
    g.setColor(0xc6a756);
    for(int i=0;i<3;++i)
      g.drawLine(55,89+i*19,141,89+i*19);
      
    g.drawImage(im.GM[29],14,57,4);
      
    g.drawImage(im.GM[30],14,101,4);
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
      if(sshop[GM[4]][i][0]>=0)
      {
        g.drawImage(im.SKILL[sshop[GM[4]][i][0]],8,36+i*21, 4);
        g.setColor(0xbb924b);
        if(sshop[GM[4]][i][1]<=0)
        g.drawString(m.Skillname[sshop[GM[4]][i][0]]+" 已精通", 28,38+i*21,4);
        else
        {
          byte k=c.skill[sshop[GM[4]][i][0]];
          g.drawString(m.Skillname[sshop[GM[4]][i][0]]+"Lv"+(k+1), 28,38+i*21,4);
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
      if(GM[4]<7)
      {
      g.drawImage(im.GM[18],3,9,4);
      g.drawImage(im.GM[19],173,9,8);
      }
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
    g.drawImage(im.MNum[dat3[0]%10],151,184,4);
    for(int k=1;k<11;++k)
    {
      if(dat3[0]>=j)
      {
        g.drawImage(im.MNum[ dat3[0]%(j*10)/j ],i,184,4);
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
    for(int i=0;i<8;++i)
      g.drawLine(x+i*17,y,x+i*17,y+84);
    for(int i=0;i<5;++i)
      g.drawLine(x,y+i*17,x+133,y+i*17);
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

    public void DrawUpState(Graphics graphics) {
        if (US[0] >= 0) {
            if (US[0] <= 1) {
                graphics.drawImage(im.UT, w + utx[US[0]], h + 2, 4);
            } else if (US[0] <= 50) {
                graphics.drawImage(im.UT, w + utx[2], h + 2, 4);
            } else if (US[0] == 51) {
                graphics.drawImage(im.UT, w + utx[3], h + 2, 4);
            } else {
                US[0] = -2;
            }
            US[0]++;
        }
        if (US[1] >= 0) {
            switch (US[1]) {
                case 0:
                    graphics.drawImage(im.MN[0], w + width - 16 - US[2], h + 2, 4);
                    graphics.drawImage(im.MN[1], w + width - 10, h + 2, 4);
                    if (US[2] > 0) {
                        graphics.setClip(w + width - 10 - US[2], h + 2, US[2], 21);
                        graphics.drawImage(im.MN[6], w + width - 10 - US[2], h + 2, 4);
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
                if (DObj[i][0] == x && DObj[i][1] == y && DObj[i][2] == k) {
                    return;
                }
            }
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
                if (DObj[i][2] == k && block[DObj[i][0]][DObj[i][1]][k] >= 0) {
                    graphics.drawImage(im.Obj[block[DObj[i][0]][DObj[i][1]][k]], w + DObj[i][0] * bsize - scx, h + DObj[i][1] * bsize - scy, 4);
                }
            }
        }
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
            pintime += 15;
            if (pintime >= 60) {
                time = (time + 1) % 24;
                if (opt[14] > 0) {
                    opt[14]--;
                }
                if (time == 0) {
                    NextDay();
                }
                DrawDay(graphics);
                if (time % 6 == 0) {
                    im.LoadUpTime(time / 6);
                    US[0] = 0;
                }
                alstay = time;
                if (time % 2 == 0) {
                    dat1[5] = dat1[3];
                    dat1[3] = dat1[6];
                    dat1[6] = dat1[7];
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
                    if (dat1[2] % 5 == 1) {
                        n.NPCMove(37, 50, 12, 16);
                        if (Where == 50) {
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
            if (c.hp[0] >= 600) {
                c.chframe[0] = 2;
                TickCheck();
            }
        }
        if (pintime == 45 && n.maxnpc > 0) {
            for (int i = 0; i < n.maxnpc; i++) {
                if (n.npc[i][0] >= 0 && n.dat[n.npc[i][0]][13] == (time + 1) % 24 && n.dat[n.npc[i][0]][10] != Where && n.dat[n.npc[i][0]][19] == 0) {
                    n.Imo(n.npc[i][0], 2, 2);
                }
            }
        }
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
                graphics.drawRect(big + 26 + offset2, h + bh + 22, ((c.skill[3] + 1) * 15) + 1, 2);
                graphics.setColor(65535);
                graphics.fillRect(big + 27 + offset2, h + bh + 23, dat1[4] * 3, 1);
            } else if (c.nowact == 9 && !c.DownMent.equals("\u786e\u8ba4\u91d1\u989d")) {
                if (c.Where < 3 && cpoint[c.Where][c.x][c.y] >= 0) {
                    graphics.drawString(cname[crop[cpoint[c.Where][c.x][c.y]][1]], big + 26 + offset2, h + bh + 7, 4);
                    if (c.skill[7] > 1) {
                        graphics.setColor(16769024);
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
        graphics.drawImage(im.State[16 + dat1[1]], ubig + offset + 137, baseY + 2, 1);
        graphics.setColor(3805184);
        graphics.drawString((dat1[2] + ""), ubig + offset + 160, baseY + 2, 8);
    }

  public void CropUp() {
    for(int i = 0; i < this.maxcrop; i++) {
      short kind = this.crop[i][1];
      if(this.p.skill == 18 && this.crop[i][8] < 99 && this.Rand(100) <= 3) {
        this.crop[i][8]++;
      }

      if(this.crop[i][2] >= 0 && this.crop[i][2] < 5) {
        int grow = this.cdat1[kind][this.crop[i][2]] + this.cdat1[kind][this.crop[i][2]] * 100 / this.crop[i][8] / 100;
        if(this.p.skill >= 15 && this.p.skill <= 17) {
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

        if(this.crop[i][3] >= 10000 && (this.c.x != this.bat[i][3] || this.c.y != this.bat[i][4] || this.c.State != 3)) {
          this.crop[i][3] = 0;
          ++this.crop[i][2];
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

        if((this.Where == this.crop[i][0] ? this.tile : this.m.tile[this.crop[i][0]])[this.crop[i][6]][this.crop[i][7]] == 101) {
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

        if(this.crop[i][1] < 54) {
          if(this.crop[i][0] != this.crop[i][1] / 18) {
            this.crop[i][4] += 60;
          }

          if(this.crop[i][1] % 18 / 4 != this.dat1[1]) {
            this.crop[i][4] += 15;
          }
        }

        if(this.crop[i][4] < 0) {
          this.crop[i][4] = 0;
        }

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
      if(this.c.x != this.bat[i][3] || this.c.y != this.bat[i][4] || this.c.State != 3) {
        --this.bat[i][2];
      }

      if(this.bat[i][1] == 0) {
        if(this.dat1[3] != 3 && this.dat1[3] != 4) {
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
      this.KeyCode = -999;
    } else if(this.opt[26] == 4) {
      if(this.c.point[10] == 0 && this.c.State != 3) {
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

    if(this.DRepaint && this.State != TALK) {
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

      g.setAlpha(255);
    }

    if(this.im != null) {
      for(int i = 0; i < this.maxlig; i++) {
        g.drawImage(this.im.Light[1], this.lig[i][0], this.lig[i][1], 4);
      }
    }

    this.maxlig = 0;
  }

  public void Scroll(int a, int x, int y) {
    this.scx -= x;
    this.scy -= y;
    this.bg1.drawImage(this.Buff, x, y, 4);
    this.bg.drawImage(this.Buff1, 0, 0, 4);
    switch(a) {
    case 0:
      if(this.sp == 0) {
        for(int i = this.sx; i <= this.ex; i++) {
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
      this.opt[16] = 4;
    }

    if(Tp.onKey(this, type, code)) {
      return false;
    } else {
      if(type == 1) {
        this.RealKey = code;
        if(Display.getGameAction(code) > 0) {
          this.KeyCode = Display.getGameAction(code);
        } else {
          this.KeyCode = code;
        }

        this.nowkey = 1;
        // While Tou is set, every key except 35 is swallowed, unless State is TALK.
        if(this.Tou >= 0 && this.KeyCode != 35 && this.State != TALK) {
          this.KeyCode = -999;
          return false;
        }

        // Key 35 with Tou 0..4 leaves the game menu or fishing, stops the movement and returns the
        // character to State 0. On map 60 the talk CheckQuest 84 shows closes into play.
        if(this.Tou >= 0 && this.Tou <= 4 && this.KeyCode == 35) {
          if(this.State == GAMEMENU) {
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
            this.ReturnState = GAME;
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
        if(this.nowkey != 1) {
          this.KeyCode = -999;
        } else if(this.nowkey == 1) {
          this.nowkey = 3;
        }

        if(this.State == GAMEDUNG) {
          return false;
        }

        if(this.State >= GAME && this.State != LOADING) {
          this.c.difcurrent = -1;
        }
      }

      return false;
    }
  }

  public void BackToMenu() {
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
    return Math.abs(this.ran.nextInt()) % (number + 1);
  }

  public void TalkSet(int i, int j, String script) {
    this.n.TalkScript = null;
    // The current State is kept in ReturnState before switching to TALK.
    this.ReturnState = this.State;
    this.State = TALK;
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
    this.State = TALK;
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
    dat[off] = (byte)(num >> 24 & 255);
    dat[off + 1] = (byte)(num >> 16 & 255);
    dat[off + 2] = (byte)(num >> 8 & 255);
    dat[off + 3] = (byte)(num & 255);
  }

  // reads a big-endian int from dat at off
  public int getIntBig(byte[] dat, int off) {
    return (dat[off] & 255) << 24 | (dat[off + 1] & 255) << 16 | (dat[off + 2] & 255) << 8 | dat[off + 3] & 255;
  }

  // writes num into dat at off, little-endian
  public void Int_Byte(byte[] dat, int num, int off) {
    dat[off + 3] = (byte)(num >> 24 & 255);
    dat[off + 2] = (byte)(num >> 16 & 255);
    dat[off + 1] = (byte)(num >> 8 & 255);
    dat[off] = (byte)(num & 255);
  }

    public int getInt(byte[] a, int idx) {
        return (a[idx+3]&0xff)<<24 | (a[idx+2]&0xff)<<16 | (a[idx+1]&0xff)<<8 | (a[idx]&0xff);
    }
    
    public void Short_ByteBig(byte[] s, short v, int off) {
        s[off] = (byte)(v >> 8 & 0xff);
        s[off+1] = (byte)(v & 0xff);
    }

    public short getShortBig(byte[] a, int idx) {
        return (short)((a[idx]&0xff) << 8 | (a[idx+1]&0xff));
    }

    public void Short_Byte(byte[] s, short v, int off) {
        s[off+1] = (byte)(v >> 8 & 0xff);
        s[off] = (byte)(v & 0xff);
    }
    
    public short getShort(byte[] a, int idx) {
        return (short)((a[idx+1]&0xff) << 8 | (a[idx]&0xff));
    }

    public void ExplanSet(String a, int b) {
        Explan = a;
        ExplanDelay = 20;
        sn.SoundPlay(9+b, false);
    }
    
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
        State = GAME;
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
        byte tmpl[] = new byte[opt.length+dat1.length+dat2.length*2+dat3.length*4+4+4+4+monthweather.length+4+20000+m.MaxCount*20*20*2+
                              4+4+4+c.skill.length+n.MaxNPC*24+4+1+15*14*4+tick.length+120*2+82+
                              480+45+c.quest.length+4+4+8+12000+4+m.MaxCount*20*20+4+4+4+60+30+tmpinta.length*4];
        int tmp;
        tmp = 0;
        if(Where < 50 && Where >= 0 && Where != 10) {
            for(i = 0; i < 20; i++) System.arraycopy(tile[i], 0, m.tile[Where][i], 0, 20);
        }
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
        CopyData(tmpinta, tmpl, tmp);
        
        try {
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
            // The file's data is already in the game: the new game set up before the load is
            // made again, as when the slot holds no file.
            GameSetup(true);
            ExplanSet("加载失败", 1);
            return;
        }
        tmpb = null;
        
        WeatherCheck(dat1[3]);
        SetAlpha(time, false);
        SetCenter(c.x, c.y);
        GMBuff = null;
        gmg = null;
        GM[0] = 0;
        sn.delay = true;
        m.LoadMap(i);
        c.Where = Where;
        URepaint = true;
        DRepaint = true;
        State = GAME;
        c.State = 0;
        p.allstate = 0;

        for(i = 0; i < p.nowmaxpet; i++) p.LoadPet2(p.dat[i][5], i);
        if(p.nowpet >= 0) p.skill = p.PDat[p.dat[p.nowpet][5]][2];

        ExplanSet("加载完成", 0);
    }

    static boolean exist(String a) {
        boolean tmti = false;
        try {
            tmti = FileSystem.isFile(a);
        } catch(Exception e) {}
        return tmti;
    }

    /**
     * Copies dst.length bytes from offset pos and returns the offset just past them.
     */
    public int LoadData(byte[] src, byte[] dst, int pos) {
        System.arraycopy(src, pos, dst, 0, dst.length);
        return pos + dst.length;
    }
    
    /**
     * Reads dst.length little-endian shorts, 2 bytes each.
     */
    public int LoadData(byte[] src, short[] dst, int pos) {
        for(int i = 0; i < dst.length; i++) {
            dst[i] = getShort(src, pos);
            pos += 2;
        }
        return pos;
    }
    
    public int LoadData(byte[] src, int[] dst, int pos) {
        for(int i = 0; i < dst.length; i++) {
            dst[i] = getInt(src, pos);
            pos += 4;
        }
        return pos;
    }
    
    /**
     * The CopyData overloads write at offset pos and return the next free offset: 1 byte per byte, 2
     * per short, 4 per int.
     */
    public int CopyData(byte val, byte[] dst, int pos) {
        dst[pos] = val;
        return pos + 1;
    }
    
    public int CopyData(int val, byte[] dst, int pos) {
        Int_Byte(dst, val, pos);
        return pos + 4;
    }
    
    public int CopyData(byte val[], byte[] dst, int pos) {
        System.arraycopy(val, 0, dst, pos, val.length);
        return pos + val.length;
    }
    
    public int CopyData(short[] val, byte[] dst, int pos) {
        for(int i = 0; i < val.length; i++) {
            Short_Byte(dst, val[i], pos);
            pos += 2;
        }
        return pos;
    }
    
    public int CopyData(int[] val, byte[] dst, int pos) {
        for(int i = 0; i < val.length; i++) {
            Int_Byte(dst, val[i], pos);
            pos += 4;
        }
        return pos;
    }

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
    String[] fname = { "臭泥鳅", "热乎乎的冰鱼", "干巴巴的鲣鱼", "精力鳗鱼", "鲤鱼", "小鲫鱼", "臭虾",
            "胖乎乎的盘鱼", "闪光的金枪鱼", "贪吃的鲨鱼", "剃刀鲶鱼", "斑鳜鱼", "弹涂鱼", "凶恶的琵琶鱼", "疯狂的乌鳢" };
    String[] ItemName = { "幸运奖券" , "", "", "", "", "玩具地图", "杰克的藏宝图", "珍珠项链", "真的藏宝图" };
}
