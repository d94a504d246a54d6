/*
 * Draws and animates the map's ambient layer: birds that fly in, perch and flee, crabs and rabbits
 * pacing along one row, night lights, rain and snow, plus the screen fades, the darkness spotlight
 * and the dark-title transitions. CheckEffect scans the 20 by 20 map into lists of free tiles and
 * light tiles, loads image sets when needed and places the birds. DrawEffect draws a lower pass
 * (mode 0) and an overlay pass (mode 1), and only the overlay pass calls EffectPlay to move every
 * bird and animal one tick. Positions are tile index times gm.bsize minus the scroll
 * gm.scx/gm.scy; they are tested by InScreen and then shifted by the play-area origin w,h. The
 * fade and dark methods keep their progress in counters on gm.
 */
import java.io.InputStream;

import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;

public class Effect{
	GameCanvas gm;
	int w,h;
	
	/**
	 * Loaded flags indexed by LoadImg's n. A 0 lets CheckEffect drop the matching image array and
	 * lets LoadImg's crab and rabbit cases read the file again.
	 */
	byte [] img;
	Image [] bird,Crab,Rabbit,Scor,Bee;
	Image Butt[][];
	Image Rain;
	
	/**
	 * Pixels per counter step that a flying bird is offset from its tile: at 60 steps out it sits
	 * 240 px across and 120 px up.
	 */
	byte maxbird=4;
	byte birdmovex=4,birdmovey=2;
	/**
	 * One row per bird: [0] state (0 flying in, 1 perched, 2 flying off, 3 away), [1],[2] tile
	 * x,y, [3] index into tile, [4] facing, [5] wing frame, [6] hop timer, [7] state counter.
	 */
	short [][] bdat;
	int ani;
	
	int maxeffect;
	/**
	 * One row per animal: [0] left tile bound, [1] row, [2] kind, [3] width then right bound, [4]
	 * pixel offset inside the tile, [5] current tile x, [6] state, [7] frame, [8] tick divider,
	 * [9] counter, [10] facing row. Only the first maxeffect rows are read.
	 */
	byte [][] eff=new byte[20][11];
	
	/**
	 * Free tiles that birds may land on; 400 rows hold every cell of the grid. lig holds the tiles
	 * that get a night light.
	 */
	byte [][] tile=new byte[20*20][2];
	int maxtile;
	byte [][] lig=new byte[10][2];
	int maxlig;
		
	int [][] raindat;
	int [][] snowdat;
	
	/**
	 * w and h are copied once, so they do not follow later changes to gm.w or gm.h.
	 */
	public Effect(GameCanvas gm){
		this.gm=gm;
		w=gm.w;
		h=gm.h;
		img=new byte[10];
		bdat=new short[maxbird][8];
	}
	
	public void CheckAnimalMap(){
		maxtile=0;maxlig=0;
		for(byte x=0;x<20;x++){
			for(byte y=0;y<20;y++){
				boolean t=true;
				// A tile is free only when both block layers are empty (negative) and bit 4 of its
				// tile data is clear.
				if(gm.block[x][y][0]<0&&gm.block[x][y][1]<0&&(gm.tiledat[2][gm.tile[x][y]]>>4&1)==0){
					for(int j=0;j<gm.n.maxnpc;j++){
						// An NPC blocks its own tile and the tile directly above it; setting j to
						// 100 ends the NPC scan after the first match.
						if((x==gm.n.npc[j][4]&&y==gm.n.npc[j][5])||(x==gm.n.npc[j][4]&&y==gm.n.npc[j][5]-1)){
							t=false;j=100;
						}
					}
					if(t){
						tile[maxtile][0]=x;
						tile[maxtile][1]=y;
						maxtile++;
					}
				}
				// Lights are collected only on maps of Kind 4, from tiles where either layer's
				// object has bit 3 of objdat set.
				if(gm.m.Kind==4&&((gm.block[x][y][0]>=0&&(gm.objdat[gm.block[x][y][0]]>>3&1)==1)||(gm.block[x][y][1]>=0&&(gm.objdat[gm.block[x][y][1]]>>3&1)==1))){
					lig[maxlig][0]=x;
					lig[maxlig][1]=y;
					maxlig++;
				}
			}
		}
		// maxtile ends as the count minus one and is used as the gm.Rand bound when a tile is
		// picked. For example, 37 free tiles give 36, and no free tiles give -1.
		maxtile--;
	}
	
	public void SetBird(){
		for(int i=0;i<maxbird;i++){
			// On a duplicate tile, i steps back, so the lines below re-randomise the previous bird
			// (it keeps its tile), and the loop then tries bird i again.
			bdat[i][3]=(short)gm.Rand(maxtile);
			for(int j=0;j<i;j++){
				if(bdat[j][3]==bdat[i][3]){
					i--;j=maxbird+1;
				}	
			}
			bdat[i][0]=(short)gm.Rand(3);
			bdat[i][1]=tile[bdat[i][3]][0];
			bdat[i][2]=tile[bdat[i][3]][1];
			bdat[i][4]=(short)gm.Rand(1);
			// Only birds that start mid-flight need a random flight counter.
			if(bdat[i][0]==0||bdat[i][0]==2){
				bdat[i][7]=(short)gm.Rand(20);
			}
			bdat[i][5]=1;
			// At night every bird starts away, waiting on a counter of 10 that only counts down in
			// daytime.
			if(gm.time<6||gm.time>=18){
				bdat[i][0]=3;
				bdat[i][7]=10;
			}
		}
	}
	
	/**
	 * Mode 5 skips the map rescan and bird setup. Mode 2 rescans but removes the birds. Any other
	 * mode places birds, except at place 50 while a pet is present.
	 */
	public void CheckEffect(byte mode){
		maxlig=0;
		if(mode!=5){
			CheckAnimalMap();
			if(mode!=2){
				if(gm.Where==50&&gm.p.nowmaxpet>=1){
					bird=null;
					img[0]=0;
				}else{
				if(img[0]==0){
					LoadImg(0,0);
				}
				SetBird();
				}
			}else{
				bird=null;
			img[0]=0;	
			}
		}
		// Frees each image set whose flag has been cleared, so it is not kept while unused.
		if(img[1]==0&&Butt!=null){
			Butt=null;
		}
		if(img[2]==0&&Bee!=null){
			Bee=null;
		}
		if(img[3]==0&&Crab!=null){
			Crab=null;
		}
		if(img[4]==0&&Rabbit!=null){
			Rabbit=null;
		}
		if(img[5]==0&&Scor!=null){
			Scor=null;
		}
	}
	
	public void RainSet(){
		LoadImg(99,0);
		// alstay is derived from the hour: hour 13 gives 13/6+1 = 3.
		gm.alstay=gm.time/6+1;
	}
	
	public void EndRain(){
		Rain=null;
		gm.alstay=gm.time/6+1;
	}
	
	public void SnowSet(){
		// Each flake holds [0] diameter, [1] x and [2] y in map pixels, and [3] frames left before
		// it respawns.
		snowdat=new int[25][4];
		for(int i=0;i<25;i++){
			snowdat[i][0]=3+gm.Rand(2);
			snowdat[i][1]=gm.Rand(400);
			snowdat[i][2]=gm.Rand(400);
			snowdat[i][3]=20+gm.Rand(20);
		}
	}
	
	public void EndSnow(){
		snowdat=null;
	}
	
	/**
	 * Each .dat file holds equal-size images back to back, cut by byte offset. For example, bird
	 * image i is the 220 bytes starting at i*220.
	 */
	public void LoadImg(int n,int m){
		InputStream in;
		try{
			byte [] b;
			switch(n){
				case 0:
					bird=new Image[8];
					in=this.getClass().getResourceAsStream("/Image/Effect/Bird.dat");
					b=new byte[in.available()];
					in.read(b);
					in.close();
					for(int i=0;i<8;i++){
						bird[i]=Image.createImage(b,i*220,220);
					}
					break;
				case 3:
					if(img[3]==0){
						Crab=new Image[2];
						in=this.getClass().getResourceAsStream("/Image/Effect/Crab.dat");
						b=new byte[in.available()];
						in.read(b);
						in.close();
						for(int i=0;i<2;i++){
							Crab[i]=Image.createImage(b,i*290,290);
						}
					}
					// Field [3] comes in as a width and leaves as the right bound, so this must
					// run only once per slot. For example, left 5 and width 4 start the crab at
					// 5+Rand(4) with right bound 9.
					eff[m][5]=(byte)(eff[m][0]+gm.Rand(eff[m][3]));
					eff[m][3]+=eff[m][0];
					eff[m][6]=0;
					eff[m][7]=0;
					eff[m][9]=(byte)(2+gm.Rand(3));
					break;
				case 4:
					if(img[4]==0){
						Rabbit=new Image[6];
						in=this.getClass().getResourceAsStream("/Image/Effect/Rabbit0.dat");
						b=new byte[in.available()];
						in.read(b);
						in.close();
						for(int i=0;i<6;i++){
							Rabbit[i]=Image.createImage(b,i*312,312);
						}
					}
					eff[m][5]=(byte)(eff[m][0]+gm.Rand(eff[m][3]));
					eff[m][3]+=eff[m][0];
					eff[m][6]=1;
					eff[m][7]=0;
					eff[m][9]=(byte)(2+gm.Rand(3));
					break;
				case 99:
					Rain=Image.createImage("/Image/Effect/Rain.lbm");
					break;
			}
		}catch(Exception e){
		}
		// Only sets below 10 have a flag; the rain image is tracked by Rain being non-null.
		if(n<10){
			img[n]=1;
		}
		in=null;
	}
	
	public void DrawEffect(Graphics g,int mode){
		int i,x,y,x2;
		if(mode==1){
			// Lights are drawn before 6, and from 18 on when at least one light exists, at alpha
			// 100. Each one is shifted 4 px left and 6 px up from its tile corner.
			if(gm.time<6||(gm.time>=18&&maxlig>0)){
				g.setAlpha(100);
				for(i=0;i<maxlig;i++){
					if(InScreen(lig[i][0]*gm.bsize-gm.scx-4,lig[i][1]*gm.bsize-gm.scy-6,24,24)){
						g.drawImage(gm.im.Light[0],w+lig[i][0]*gm.bsize-gm.scx-4,h+lig[i][1]*gm.bsize-gm.scy-6,4);
					}
				}
				g.setAlpha(255);
			}
		}
		// gm.dat1[3] selects the weather: 0 to 2 show birds and animals, 3 rain, 4 snow.
		switch(gm.dat1[3]){
			case 0:
			case 1:
			case 2:
				if(mode==0&&bird!=null&&gm.m.Kind!=2&&gm.m.Kind!=5){
					for(i=0;i<maxbird;i++){
						switch(bdat[i][0]){
							case 0:
								// Flying in, the offset shrinks as the counter rises: at counter
								// 20 the bird is 160 px to the side and 80 px above its tile.
								y=bdat[i][2]*gm.bsize-gm.scy-birdmovey*(60-bdat[i][7]);
								if(bdat[i][4]==0){
									x=bdat[i][1]*gm.bsize-gm.scx-birdmovex*(60-bdat[i][7]);
									if(InScreen(x,y,14,12)){
										// Frame = facing*2 + 4 while flying (states 0 and 2) +
										// wing frame. For example, facing 1, flying, wing 0 gives
										// image 6; a perched bird uses images 0 to 3.
										g.drawImage(bird[bdat[i][4]*2+(bdat[i][0]+1)%2*4+bdat[i][5]],w+x,h+y,4);
									}
								}else{
									x=bdat[i][1]*gm.bsize-gm.scx+birdmovex*(60-bdat[i][7]);
									if(InScreen(x,y,14,12)){
										g.drawImage(bird[bdat[i][4]*2+(bdat[i][0]+1)%2*4+bdat[i][5]],w+x,h+y,4);
									}
								}
								break;
							case 1:
								x=bdat[i][1]*gm.bsize-gm.scx;
								y=bdat[i][2]*gm.bsize-gm.scy;
								if(InScreen(x,y,14,12)){
									g.drawImage(bird[bdat[i][4]*2+(bdat[i][0]+1)%2*4+bdat[i][5]],w+x,h+y,4);
								}
								break;
							case 2:
								// Flying off, the offset grows with the counter, in the facing
								// direction and upward.
								y=bdat[i][2]*gm.bsize-gm.scy-birdmovey*(bdat[i][7]);
								if(bdat[i][4]==0){
									x=bdat[i][1]*gm.bsize-gm.scx+birdmovex*(bdat[i][7]);
									if(InScreen(x,y,14,12)){
										g.drawImage(bird[bdat[i][4]*2+(bdat[i][0]+1)%2*4+bdat[i][5]],w+x,h+y,4);
									}
								}else{
									x=bdat[i][1]*gm.bsize-gm.scx-birdmovex*(bdat[i][7]);
									if(InScreen(x,y,14,12)){
										g.drawImage(bird[bdat[i][4]*2+(bdat[i][0]+1)%2*4+bdat[i][5]],w+x,h+y,4);
									}
								}
								break;
						}
					}
				}
				// Animals are drawn, and moved in EffectPlay, only from hour 6 up to but not
				// including 21.
				if(gm.time>=6&&gm.time<21){
					for(i=0;i<maxeffect;i++){
						if(mode==0){
							switch(eff[i][2]){
								case 3:
									x=eff[i][5]*gm.bsize-gm.scx+eff[i][4];
									y=eff[i][1]*gm.bsize-gm.scy;
									if(InScreen(x,y,19,12)){
										g.drawImage(Crab[eff[i][7]],w+x,h+y,4);
									}
									break;
								case 4:
									x=eff[i][5]*gm.bsize-gm.scx+eff[i][4];
									y=eff[i][1]*gm.bsize-gm.scy-4;
									if(InScreen(x,y,16,16)){
										if(eff[i][6]==0){
											// An idle rabbit cycles frames 0 to 5, which /3 maps
											// to images 0 and 1; a hopping rabbit's 0/1 frame maps
											// to 0 and 2. eff[10] picks the facing row of three.
											g.drawImage(Rabbit[eff[i][10]*3+(eff[i][7]/3)],w+x,h+y,4);
										}else{
											g.drawImage(Rabbit[eff[i][10]*3+(eff[i][7]*2)],w+x,h+y,4);
										}
									}
									break;
							}
						}
					}
				}
				break;
			case 3:
				if(gm.m.Kind<5&&mode==1){
					for(i=0;i<5;i++){
						// Each drop is three joined segments rising up and to the right, shading
						// from white to grey, of random length x2.
						x2=5+gm.Rand(5);
						x=w+gm.Rand(gm.bw);y=h+gm.Rand(gm.bh);
						g.setColor(0xffffff);
						g.drawLine(x,y,x+x2/2,y-x2);
						g.setColor(0xe5e5e5);
						g.drawLine(x+x2/2,y-x2,x+x2,y-x2*2);
						g.setColor(0xcbcbcb);
						g.drawLine(x+x2,y-x2*2,x+x2+x2/2,y-x2*3);
					}
					g.drawImage(Rain,w+gm.Rand(gm.bw),h+gm.Rand(gm.bh),4);
				}
				break;
			case 4:
				if(gm.m.Kind<5&&mode==1){
					DrawSnow(g);
				}
				break;
		}
		// Motion advances only after the overlay pass, so each frame draws the state from the
		// previous tick.
		if(mode==1){
			EffectPlay();
		}
	}
	
	public void DrawSnow(Graphics g){
		// With opt 46 set to 2, flakes use a sprite, and the colour is left as it is.
		if(gm.opt[46]!=2){
			if(gm.alpha==1){
				g.setColor(0x999999);
			}else{
				g.setColor(0xffffff);
			}
		}
		for(int i=0;i<25;i++){
			if(gm.opt[46]==2){
				g.drawImage(gm.im.ChW[17],w+snowdat[i][1]-gm.scx,h+snowdat[i][2]-gm.scy,4);
			}else{
				g.fillArc(w+snowdat[i][1]-gm.scx,h+snowdat[i][2]-gm.scy,snowdat[i][0],snowdat[i][0],0,360);
			}
			// Flakes fall 1 px and drift sideways by -1+2*Rand(1) each frame. A flake whose life
			// runs out is respawned at a random spot with diameter 4+Rand(2).
			snowdat[i][2]++;
			snowdat[i][1]+=-1+gm.Rand(1)*2;
			snowdat[i][3]--;
			if(snowdat[i][3]<0){
				snowdat[i][0]=4+gm.Rand(2);
				snowdat[i][1]=gm.Rand(400);
				snowdat[i][2]=gm.Rand(400);
				snowdat[i][3]=20+gm.Rand(20);
			}
		}
	}
	
	/**
	 * Overlap test of a box, given relative to the play area, against 0..gm.width by 0..gm.height.
	 * Touching an edge does not count.
	 */
	public boolean InScreen(int x,int y,int w,int h){
		if(x<gm.width&&x+w>0&&y<gm.height&&y+h>0){
			return true;
		}
		return false;
	}
	
	public void EffectPlay(){
		int i,j;
		// Birds are neither moved nor drawn on maps of Kind 2 or 5.
		if(gm.m.Kind!=2&&gm.m.Kind!=5){
		for(i=0;i<maxbird;i++){
			switch(bdat[i][0]){
				case 0:
					// After 60 ticks of flying in, the bird perches for 20+Rand(30) hops.
					bdat[i][7]++;
					bdat[i][5]=(short)((bdat[i][5]+1)%2);
					if(bdat[i][7]>=60){
						bdat[i][0]=1;
						bdat[i][7]=(short)(20+gm.Rand(30));
					}
					break;
				case 1:
					// A perched bird hops every 2+Rand(7) ticks. Each hop flips its wing frame,
					// uses one of its hops and sometimes turns (Rand(100)<=15).
					bdat[i][6]--;
					if(bdat[i][6]<=0){
						bdat[i][6]=(short)(2+gm.Rand(7));
						bdat[i][5]=(short)((bdat[i][5]+1)%2);
						bdat[i][7]--;
						if(bdat[i][7]<=0){
							bdat[i][0]=2;
						}
						if(gm.Rand(100)<=15){
							bdat[i][4]=(short)((bdat[i][4]+1)%2);
						}
					}
					// If the player comes within 2 tiles on both axes, the bird flies off at once,
					// starting from offset 0.
					if(Math.abs(bdat[i][1]-gm.c.x)<=2&&Math.abs(bdat[i][2]-gm.c.y)<=2){
						bdat[i][0]=2;
						bdat[i][7]=0;
					}
					break;
				case 2:
					bdat[i][7]++;
					bdat[i][5]=(short)((bdat[i][5]+1)%2);
					if(bdat[i][7]>=60){
						bdat[i][0]=3;
						bdat[i][7]=(short)(20+gm.Rand(20));
					}
					break;
				case 3:
					// The wait counts down only from 6 to 18. A bird that is away at night stays
					// away.
					if(gm.time>=6&&gm.time<18){
						bdat[i][7]--;
					}
					if(bdat[i][7]<=0){
						// [7] is 0 on entry and serves as a clash flag: it is set to 1 when
						// another bird holds the picked tile, then cleared before retrying.
						while(true){
							bdat[i][3]=(short)gm.Rand(maxtile);
							for(j=0;j<maxbird;j++){
								if(i!=j&&bdat[j][3]==bdat[i][3]){
									bdat[i][7]=1;
								}
							}
							if(bdat[i][7]!=0){
								bdat[i][7]=0;
							}else{
								break;
							}
						}
						bdat[i][0]=0;
						bdat[i][1]=tile[bdat[i][3]][0];
						bdat[i][2]=tile[bdat[i][3]][1];
						bdat[i][4]=(short)gm.Rand(1);
						bdat[i][7]=0;
						bdat[i][5]=0;
					}
					break;
			}
		}
		}
		if(gm.time>=6&&gm.time<21){
			for(i=0;i<maxeffect;i++){
				switch(eff[i][2]){
					case 3:
						// A crab acts every third call.
						eff[i][8]++;
						if(eff[i][8]>=3){
							switch(eff[i][6]){
								case 0:
									eff[i][9]--;
									if(eff[i][9]<=0){
										// When its idle count runs out, the crab starts walking
										// left (1) or right (2). A player on its tile makes it run
										// (3 or 4).
										eff[i][6]=(byte)(1+gm.Rand(1));
										eff[i][9]=(byte)(2+gm.Rand(3));
									}
									if(gm.c.y==eff[i][1]&&eff[i][5]==gm.c.x){
										eff[i][6]=(byte)(3+gm.Rand(1));
										eff[i][9]=(byte)(2+gm.Rand(3));
									}
									break;
								case 1:
								case 3:
									// A walk left ends at the left bound by turning right. If the
									// player is one tile to the left, the crab switches to running
									// right.
									if(eff[i][5]<=eff[i][0]){
										eff[i][6]=2;
									}else if(eff[i][6]==1&&gm.c.y==eff[i][1]&&eff[i][5]==gm.c.x){
										eff[i][6]=3;
									}else if(gm.c.y==eff[i][1]&&eff[i][5]-1==gm.c.x){
										eff[i][6]=4;
									}else{
										// Running moves 2 px per action and walking 1 px. Crossing
										// a whole tile moves [5] by one and uses one step of the
										// walk count. When the count is spent, the crab idles for
										// 20+Rand(25).
										if(eff[i][6]==3){
											eff[i][4]--;
										}
										eff[i][4]--;
										if(eff[i][4]<=-gm.bsize){
											eff[i][9]--;
											if(eff[i][9]<=0){
												eff[i][6]=0;
												eff[i][9]=(byte)(20+gm.Rand(25));
											}
											eff[i][5]--;
											eff[i][4]=0;
										}
									}
									break;
								case 2:
								case 4:
									if(eff[i][5]>=eff[i][3]){
										eff[i][6]=1;
									}else if(eff[i][6]==2&&gm.c.y==eff[i][1]&&eff[i][5]==gm.c.x){
										eff[i][6]=4;
									}else if(gm.c.y==eff[i][1]&&eff[i][5]+1==gm.c.x){
										eff[i][6]=3;
									}else{
										if(eff[i][6]==4){
											eff[i][4]++;
										}
										eff[i][4]++;
										if(eff[i][4]>=gm.bsize){
											eff[i][9]--;
											if(eff[i][9]<=0){
												eff[i][6]=0;
												eff[i][9]=(byte)(20+gm.Rand(25));
											}
											eff[i][5]++;
											eff[i][4]=0;
										}
									}
									break;
							}
							eff[i][7]=(byte)((eff[i][7]+1)%2);
							eff[i][8]=0;
						}
						break;
					case 4:
						eff[i][8]++;
						// A rabbit acts every second call.
						if(eff[i][8]>=2){
							switch(eff[i][6]){
								case 0:
									eff[i][9]--;
									if(eff[i][9]<=0){
										eff[i][6]=(byte)(1+gm.Rand(1));
										eff[i][9]=(byte)(2+gm.Rand(3));
										// The frame is reset to 0 on a state change so that the
										// increment below starts the new state at frame 1.
										eff[i][7]=0;
									}
									if(gm.c.y==eff[i][1]&&eff[i][5]==gm.c.x){
										eff[i][6]=(byte)(3+gm.Rand(1));
										eff[i][9]=(byte)(2+gm.Rand(3));
										eff[i][7]=0;
									}
									eff[i][7]=(byte)((eff[i][7]+1)%6);
									break;
								case 1:
								case 3:
									if(eff[i][5]<=eff[i][0]){
										// Landing exactly on a bound makes the rabbit rest. Past
										// the bound, it turns back.
										if(eff[i][5]==eff[i][0]){
											eff[i][6]=0;
											eff[i][9]=(byte)(20+gm.Rand(25));
										}else{
											eff[i][6]=2;
										}
									}else if(eff[i][6]==1&&gm.c.y==eff[i][1]&&eff[i][5]==gm.c.x){
										eff[i][6]=1;
									}else if(gm.c.y==eff[i][1]&&eff[i][5]-1==gm.c.x){
										eff[i][6]=2;
									}else{
										// Rabbits hop 4 px per action.
										eff[i][4]-=4;
										if(eff[i][4]<=-gm.bsize){
											eff[i][9]--;
											if(eff[i][9]<=0){
												eff[i][6]=0;
												eff[i][9]=(byte)(20+gm.Rand(25));
											}
											eff[i][5]--;
											eff[i][4]=0;
										}
										eff[i][10]=1;
									}
									eff[i][7]=(byte)((eff[i][7]+1)%2);
									break;
								case 2:
								case 4:
									if(eff[i][5]>=eff[i][3]){
										if(eff[i][5]==eff[i][3]){
											eff[i][6]=0;
											eff[i][9]=(byte)(20+gm.Rand(25));
										}else{
											eff[i][6]=1;
										}
									}else if(eff[i][6]==2&&gm.c.y==eff[i][1]&&eff[i][5]==gm.c.x){
										eff[i][6]=2;
									}else if(gm.c.y==eff[i][1]&&eff[i][5]+1==gm.c.x){
										eff[i][6]=1;
									}else{
										eff[i][4]+=4;
										if(eff[i][4]>=gm.bsize){
											eff[i][9]--;
											if(eff[i][9]<=0){
												eff[i][6]=0;
												eff[i][9]=(byte)(20+gm.Rand(25));
											}
											eff[i][5]++;
											eff[i][4]=0;
										}
										eff[i][10]=0;
									}
									eff[i][7]=(byte)((eff[i][7]+1)%2);
									break;
							}
							eff[i][8]=0;
						}
						break;
					case 5:
						// Kind 5 acts every third call, like the crab. Its fast states move 4 px
						// per action, and it also records its facing in eff[10].
						eff[i][8]++;
						if(eff[i][8]>=3){
							switch(eff[i][6]){
								case 0:
									eff[i][9]--;
									if(eff[i][9]<=0){
										eff[i][6]=(byte)(1+gm.Rand(1));
										eff[i][9]=(byte)(2+gm.Rand(3));
									}
									if(gm.c.y==eff[i][1]&&eff[i][5]==gm.c.x){
										eff[i][6]=(byte)(3+gm.Rand(1));
										eff[i][9]=(byte)(2+gm.Rand(3));
									}
									break;
								case 1:
								case 3:
									if(eff[i][5]<=eff[i][0]){
										eff[i][6]=2;
									}else if(eff[i][6]==1&&gm.c.y==eff[i][1]&&eff[i][5]==gm.c.x){
										eff[i][6]=3;
									}else if(gm.c.y==eff[i][1]&&eff[i][5]-1==gm.c.x){
										eff[i][6]=4;
									}else{
										if(eff[i][6]==3){
											eff[i][4]-=3;
										}
										eff[i][4]--;
										if(eff[i][4]<=-gm.bsize){
											eff[i][9]--;
											if(eff[i][9]<=0){
												eff[i][6]=0;
												eff[i][9]=(byte)(20+gm.Rand(25));
											}
											eff[i][5]--;
											eff[i][4]=0;
										}
										eff[i][10]=1;
									}
									break;
								case 2:
								case 4:
									if(eff[i][5]>=eff[i][3]){
										eff[i][6]=1;
									}else if(eff[i][6]==2&&gm.c.y==eff[i][1]&&eff[i][5]==gm.c.x){
										eff[i][6]=4;
									}else if(gm.c.y==eff[i][1]&&eff[i][5]+1==gm.c.x){
										eff[i][6]=3;
									}else{
										if(eff[i][6]==4){
											eff[i][4]+=3;
										}
										eff[i][4]++;
										if(eff[i][4]>=gm.bsize){
											eff[i][9]--;
											if(eff[i][9]<=0){
												eff[i][6]=0;
												eff[i][9]=(byte)(20+gm.Rand(25));
											}
											eff[i][5]++;
											eff[i][4]=0;
										}
										eff[i][10]=0;
									}
									break;
							}
							eff[i][7]=(byte)((eff[i][7]+1)%2);
							eff[i][8]=0;
						}
						break;
				}
			}
		}
	}
	
	public void DrawFade(Graphics g){
		int p0=0;
		int p=h-16;
		// fade[0] picks the effect (-1 means none), fade[1] its variant, fade[2] the frame
		// counter, and fade[3] is raised when a closing effect finishes.
		switch(gm.fade[0]){
			case 0:
				gm.fade[3]=0;
				g.setColor(0);
				
				// After OpenDark has started, a forward effect closes two bars toward the band 60
				// px either side of the centre, growing 1 px per frame until 63.
				if(gm.darkani>=0&&gm.fade[1]==0){
					g.setClip(gm.w,gm.h-1,gm.width,gm.bh+1);
					g.fillRect(0,gm.getHeight()/2-60-gm.h,gm.getWidth(),gm.fade[2]);
					g.fillRect(0,gm.getHeight()/2+60-gm.h-5-gm.fade[2],gm.getWidth(),gm.fade[2]);
					gm.fade[2]++;
					if(gm.fade[2]>=63){
						gm.fade[0]=-1;
						gm.fade[3]=1;
					}
				}else{
					g.setClip(gm.w,gm.h,gm.width,gm.bh);
					if(gm.fade[1]==0){
						// Variant 0 closes four black bars inward from the edges, 10 px per frame.
						// Other variants draw the complementary sizes so that the black opens out
						// instead.
						g.fillRect(gm.w,gm.h,gm.width,gm.fade[2]*10);
						g.fillRect(gm.w,gm.h,gm.fade[2]*10,gm.bh);
						g.fillRect(gm.w+gm.width-gm.fade[2]*10,gm.h,gm.fade[2]*10,gm.bh);
						g.fillRect(gm.w,gm.h+gm.bh-gm.fade[2]*10,gm.width,gm.fade[2]*10);
					}else{
						g.fillRect(gm.w,gm.h,gm.width,gm.bh-gm.fade[2]*10);
						g.fillRect(gm.w,gm.h,gm.width-gm.fade[2]*10,gm.bh);
						g.fillRect(gm.w+gm.fade[2]*10,gm.h,gm.width-gm.fade[2]*10,gm.bh);
						g.fillRect(gm.w,gm.h+gm.fade[2]*10,gm.width,gm.bh-gm.fade[2]*10);
					}
					gm.fade[2]++;
					// With gm.height 200, this ends after 20 frames. Only the closing variant sets
					// fade[3].
					if(gm.fade[2]*10>=gm.height){
						gm.fade[0]=-1;
						if(gm.fade[1]==0){
							gm.fade[3]=1;
						}
					}
				}
				g.setClip(0,0,gm.getWidth(),gm.getHeight());
				break;
			case 1:
				// blinking frame around the highlighted menu item
				g.setClip(0,0,gm.getWidth(),gm.getHeight());
				// p0 shifts every frame right when bigstate is set. Cases 0, 4, 5 and 6 override
				// it.
				if(gm.bigstate){
					p0=10;
				}
				// The colour toggles every 4 frames between red and yellow.
				if(gm.fade[2]/4%2==0){
					g.setColor(0xff0000);
				}else{
					g.setColor(0xffff00);
				}
				switch(gm.fade[1]){
					case 0:
						if(!gm.bigstate){
							p0=7;
						}
						g.drawRect(gm.ubig+p0-5,p+1,52,12);
						g.drawRect(gm.ubig+p0-6,p,54,14);
						break;
					case 1:
						g.drawRect(gm.ubig+p0+57,p+2,37,11);
						g.drawRect(gm.ubig+p0+56,p+1,39,13);
						break;
					case 2:
						g.drawRect(gm.ubig+p0+95,p+1,31,14);
						g.drawRect(gm.ubig+p0+94,p,33,16);
						break;
					case 3:
						g.drawRect(gm.ubig+p0+128,p+1,47,14);
						g.drawRect(gm.ubig+p0+127,p,49,16);
						break;
					case 4:
						if(gm.bigstate){
							p0=-3;
						}
						g.drawRect(gm.big+4+p0,gm.h+gm.bh+5,116,21);
						g.drawRect(gm.big+3+p0,gm.h+gm.bh+4,118,23);
						break;
					case 5:
						if(gm.bigstate){
							p0=3;
						}
						g.drawRect(gm.big+p0+120,gm.h+gm.bh+7,53,8);
						g.drawRect(gm.big+p0+119,gm.h+gm.bh+6,55,10);
						break;
					case 6:
						if(gm.bigstate){
							p0=3;
						}
						g.drawRect(gm.big+p0+120,gm.h+gm.bh+16,53,8);
						g.drawRect(gm.big+p0+119,gm.h+gm.bh+15,55,10);
						break;
				}
				gm.fade[2]++;
				// The blink lasts 46 frames. Variant 6 also clears Tou. Both repaint flags are
				// raised so the covered areas are redrawn.
				if(gm.fade[2]>=46){
					if(gm.fade[1]==6){
						gm.Tou=-1;
					}
					gm.fade[0]=-1;
					gm.URepaint=gm.DRepaint=true;
				}
				break;
		}
		// GoToGame runs on every call made while no fade is active, not only on the frame where a
		// fade ends.
		if(gm.fade[0]==-1){
			gm.n.GoToGame();
		}
	}
	
	public void FillDark(Graphics g){
		int margin,x2,y2,sx,sy;
		int corner;
		margin=30;
		g.setClip(gm.w,gm.h,gm.bw,gm.bh);
		// A spotlight box 30 px beyond the player sprite on each side, its corners relative to the play
		// area at (w,h). Everything outside it is filled black.
		sx=gm.c.x*gm.bsize-gm.scx+gm.c.movex-3-margin;
		sy=(gm.c.y+1)*gm.bsize-gm.scy+gm.c.movey-4-gm.im.ChS[0].getHeight()-margin;
		x2=gm.c.x*gm.bsize-gm.scx+gm.c.movex-3+gm.im.ChS[0].getWidth()+margin;
		y2=(gm.c.y+1)*gm.bsize-gm.scy+gm.c.movey-4+margin;
		// ani cycles through 15 frames. The corner square is 15 px on frames 0 to 3, 17 px on
		// frames 7 to 11, and 16 px otherwise, so the light's edge pulses.
		ani=(ani+1)%15;
		if(ani<=3){
			corner=15;
		}else if(ani>6&&ani<12){
			corner=17;
		}else{
			corner=16;
		}
		g.setColor(0);
		// Offsets here are relative to the play area, so widths are bw-x2 and bh-y2. A box that
		// reaches past the edge gives a negative size and draws nothing.
		g.fillRect(gm.w,gm.h,sx,gm.bh);
		g.fillRect(gm.w+x2,gm.h,gm.bw-x2,gm.bh);
		g.fillRect(gm.w,gm.h,gm.bw,sy);
		g.fillRect(gm.w,gm.h+y2,gm.bw,gm.bh-y2);
		// Solid corners round off the spotlight. The strips between them are drawn at alpha 100 so
		// the edge looks soft.
		g.fillRect(gm.w+sx,gm.h+sy,corner,corner);
		g.fillRect(gm.w+x2-corner,gm.h+sy,corner,corner);
		g.fillRect(gm.w+sx,gm.h+y2-corner,corner,corner);
		g.fillRect(gm.w+x2-corner,gm.h+y2-corner,corner,corner);
		g.setAlpha(100);
		g.setColor(0);
		g.fillRect(gm.w+sx,gm.h+sy+corner,corner,y2-sy-corner*2);
		g.fillRect(gm.w+x2-corner,gm.h+sy+corner,corner,y2-sy-corner*2);
		g.fillRect(gm.w+sx+corner,gm.h+sy,x2-sx-corner*2,corner);
		g.fillRect(gm.w+sx+corner,gm.h+y2-corner,x2-sx-corner*2,corner);
		g.setAlpha(255);
		// The clip is restored 48 px taller than the canvas height.
		g.setClip(0,0,gm.width,gm.height+48);
	}
	
	public void DrawDark(Graphics g){
		g.setColor(0);
		g.fillRect(gm.w,gm.h,gm.bw,gm.bh);
		g.setColor(0xffffff);
		// The map's dark caption is shown centred on a black play area.
		g.drawString(gm.Dark,gm.w+gm.bw/2,gm.h+gm.bh/2-7,1);
		// After 30 frames, play resumes, or an animation runs if EndScriptCheck reports an
		// unfinished script.
		gm.darkdelay++;
		if(gm.darkdelay>=30){
			if(gm.n.EndScriptCheck(gm.n.anipos,gm.n.AniScript)==0){
				gm.State=GameCanvas.GAME;
			}else{
				gm.State=GameCanvas.ANIMATION;
			}
		}
	}
	
	public void OpenDark(Graphics g){
		int am=60;
		g.setColor(0);
		gm.darkani++;
		// For 60 frames, the two black bars move apart from the centre by 1 px per frame.
		if(gm.darkani<=am){
			g.fillRect(0,0,gm.getWidth(),gm.getHeight()/2-gm.h-gm.darkani);
			g.fillRect(0,gm.getHeight()/2+gm.darkani-gm.h-5,gm.getWidth(),gm.getHeight()/2-gm.darkani+gm.h+6);
		}else if(gm.darkani<=am+10){
			g.fillRect(0,0,gm.getWidth(),gm.getHeight()/2-am-gm.h+(gm.darkani-am)/2);
			g.fillRect(0,gm.getHeight()/2+am-(gm.darkani-am)/2-h-5,gm.getWidth(),gm.getHeight()/2-am+(gm.darkani-am)/2+gm.h+6);
		}
		// From 70 on, each call undoes its own increment, so darkani stays at 70 and the last bars
		// are drawn again on every call.
		if(gm.darkani>=am+10){
			gm.darkani--;
		}
	}
}
