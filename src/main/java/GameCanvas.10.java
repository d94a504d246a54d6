import java.io.InputStream;

import org.welrerio.msp.io.File;
import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;
import org.welrerio.msp.lcdui.Text;

public class GameCanvas extends Card implements Runnable{
	ImageData im;
	CharacterDat c;
	Pet p;
	int    	State, w1, h1, w2, h2;
	int    	KeyCode = -999;
	boolean  	OPTION, EXPLAN, LOAD, RANK, CASH, WAP;
	int		cashprice, cashkind, cashState;
	
	Font f  = Font.getDefaultFont();
	Font f1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/*****************************************************************************************************************************************************/
	byte[] 		dat1 = new byte[8];
	short[]	 	dat2 = new short[0];
	int[]   	dat3 = new int[6];
	short[][]	cdat1;
	String[]        cname;
	byte[] 		opt = new byte[47];
	byte[] 		GM  = new byte[5];
	byte[][] 	savedat;
	byte[]		Menucur;
	byte[][]	basket; /* item & flag, NoItem = -1 */
	int ani;
	int[] tani;
	int[][] 	lotto;
	String[]	SeaDat = {"春","夏","秋","冬"};
	String[]	ItemName = {"幸运奖券","","","","","游戏地图","洁克的藏宝图","珍珠项链","真藏宝图"};
	String[]	Milk = {"牛奶","鸡蛋","羊毛"};
	int[]	milkprice = {1500,800,5000};

	Image GMBuff, FBuff;
	Graphics	gmg;		
	/****************************************************************************************************************************************************
	 * Key  처리 Logic ----------------------------------------------------------------------------------------------------------------------------------
	 ****************************************************************************************************************************************************
	 */
	
	public void LottoKey ( ){
		// While the counter in lotto[10][2] is 20 or less, keys are ignored once GM[1] is set or
		// the counter reaches 10.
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
				
				// Both fields of slot GM[4] are set to -1, the empty-slot mark, before the game
				// menu is rebuilt. The cursor then goes back to that slot.
				basket[GM[4]] [1] = basket[GM[4]][0] = -1;
				LoadGameMenu(2);
				GM[2] = GM[4];
				GM[1] = 1;
			}
			
			break;
		// Draws the five crops in lotto rows 2-6 and the three seeds in rows 7-9. GM[2] = 8 then
		// keeps both this branch and the first branch of key 8/53 from running again.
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
		// A negative item code means an empty slot, and nothing is drawn.
		if (this.basket[this.GM[2]][0] < 0)return; 
		
		
		if ( mode == 0){ // 값 표시 안하고	
			if ( this.basket[this.GM[2]][0] < 60){
				// Slots sit in an 8-wide grid of 17-pixel cells, scrolled by GM[3] rows. Slot 10
				// with GM[3] = 0 is drawn at column 2, row 1.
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
					// Base price column 7 is raised by slot value [1] percent, then cut to 80%
					// unless GM[4] is 3. Base 100 with value 20 gives 120, or 96.
					if ( this.GM[4] == 3)value = this.cdat1[this.basket[this.GM[2]][0]][7] + this.cdat1[this.basket[this.GM[2]][0]][7] * this.basket[this.GM[2]][1] /100;
					else value = (this.cdat1[this.basket[this.GM[2]][0]][7] + this.cdat1[this.basket[this.GM[2]][0]][7] * this.basket[this.GM[2]][1] /100 )*80 / 100;
					g.drawString(value+"金", this.w1 + 160, this.h1 + 159,  8);
				}else{ // 스톨에서 적합성 찍어줌. 
					// Crop codes 0-59 fall into four groups of 18: 0-17, 18-35, 36-53 and 54-59.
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
				// Price is 300 per step within a group of five plus 200 per group. Code 67 gives
				// (2+1)*300 + 1*200 = 1100.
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
		// The sub-menu is drawn once into a fixed 176x202 off-screen buffer and centred on the
		// screen: on a 240x320 screen, w2 = 32 and h2 = 59.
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
		// Bytes in one save record before the trailing time block: 47 + 8 + 0*2 + 6*4 = 79. The 12
		// extra bytes hold three ints, so 91 bytes are read.
		int s = opt.length + dat1.length + dat2.length * 2 + dat3.length * 4;
		for ( int i = 0 ;	i < 3; i++){
			// A missing file marks the slot -1, which MakeTheFarmSub shows as empty. If the read
			// throws, the slot keeps its zero bytes and is shown as a save.
			if ( exist("FSave"+i+".dat")){
				try{
					File fp = new File("FSave"+i+".dat",1);
					byte[] byt = new byte[s+12]; //시간도 12바이트(Int* 3) 추가
					fp.read(byt, 0, byt.length);
					fp.close();	fp = null;
					// The three bytes right after the opt block are shown as year, season index
					// and day.
					savedat[i][0] = byt[opt.length];
					savedat[i][1] = byt[opt.length+1];
					savedat[i][2] = byt[opt.length+2];
					// The second and third ints of the time block, at offsets 83 and 87, are shown
					// as hour and minute.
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
		// Slots read as -1 in MakeTheFarm have no save to show.
		if ( savedat[i][0] >= 0){
			if ( loadwh == 0){
				g.drawImage(im.GM[2],x+40,y+81+i*44, 36);
			}else {
				g.drawImage(im.GM[2+tani[8]/2],x+40,y+81+i*44, 36);
			}
			// The text is drawn first one pixel right and down in the lighter colour, then again
			// on top, so the highlighted slot gets a shadow.
			if ( loadwh == 1) {
				g.setColor ( 0xce9c41 );
				g.drawString((savedat[i][0]+1)+"年 "+SeaDat[savedat[i][1]]+" "+(savedat[i][2])+ "日", x+151, y+48+i*44,  8);			
				g.drawString((savedat[i][3])+"时 "+savedat[i][4]+ "分", x+151, y+64+i*44,  8);			
				g.setColor ( 0x5a1010 );
			}
		
			g.drawString((savedat[i][0]+1)+"年 "+SeaDat[savedat[i][1]]+" "+(savedat[i][2])+ "日", x+150, y+47+i*44,  8);			
			g.drawString((savedat[i][3])+"时 "+savedat[i][4]+ "分", x+150, y+63+i*44,  8);			
		}else{
			if ( State == 10){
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
			// Code 75 is the item DrawInven shows with ItemName[0].
			basket[c.EmptySlot(0)][0] = 75;
			break;
		case 2:
			// EmptySlot is called again on every pass, after the previous slot has been given 75.
			for ( int i = 0 ; i < 5 ; i++)basket[c.EmptySlot(0)][0] = 75;
			break;
		}
		// The purchase is written to storage as soon as it is applied.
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
		
		// Pages 15 and 16 are drawn from images and fixed text, not from Explan.dat. This keeps
		// the total page count at 17.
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
			// The file's first int is the number of text pages. Adding 2 counts the two fixed
			// pages.
			GM[4] = (byte) (getInt ( lst, 0 ) + 2);
			// Each page has an 8-byte index entry holding its offset, then its length. For page 3
			// these are the ints at 28 and 32.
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
		// '@' starts a new line, so a page may hold at most seven of them because ss has eight
		// entries.
		for ( int q = 0 ;	q < s.length(); q++){
			if ( s.substring(q,q+1).equals("@")){ // '@'로 줄을 나눔.
				i++;
				ss[i] = "";
			}else ss[i] = ss[i] + s.substring(q,q+1);
		}
		// The first line is drawn in red as the title. The rest are drawn in black, 16 pixels
		// apart.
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
	
	
}
