/*
 * Runs the player character on a tile grid, one tick at a time, through the shared GameCanvas
 * `gm`. MoveCheck checks a step with CheckOk and CanMove and starts it. PlayCh then moves the
 * current `State` forward each tick: walking in MoveCh, timed farm and pen work, fishing, sleep
 * and scripted sequences. DrawCh paints the frame for that state. CheckDownAction works out the
 * hint and action code for the faced cell, and ActionOk turns the action key into talk, scripts,
 * pet commands or WorkSet. EndWork writes the finished work into the tile, crop, bat and basket
 * arrays held on `gm`. Setup must run first, because it allocates `work`, `imo` and `skill`.
 */
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.media.Vibrator;

public class CharacterDat{

	GameCanvas gm;

	/**
	 * Values of `State`. PlayCh also uses the literals 0 for STAY, 5 for FALLDOWN and 10 for
	 * GOHOME, so these numbers must not be renumbered.
	 */
	static final byte STAY=0,MOVE=1,DELAY=2,WORK=3,FISHING=4,FALLDOWN=5;
	static final byte S0=6,S1=7,S2=8,SLEEP=9,GOHOME=10,S3=11,S4=12,S5=13,S6=14,MAXBASKET=72;

	static final int SubDelay=4;
	static final int HeroDelay=3;

	/**
	 * `current` is the facing: 0 up, 1 down, 2 right, 3 left. Every direction switch in the class
	 * uses this order. `movex` and `movey` are the pixel offset inside the step in progress, and
	 * they go back to 0 when the step ends.
	 */
	int State,Where,x,y,current,movex,movey,speed;
	int difcurrent,delay;
	/**
	 * `chframe[0]` is the phase or frame counter of the current state, and `chframe[1]` is a
	 * sub-counter whose meaning depends on the state. `ImageWhat` remembers the last sprite set
	 * loaded, so CheckWorkImage can skip reloads.
	 */
	byte chframe[]=new byte[2]; int ImageWhat;
	/**
	 * `work` holds: [0] the job kind, [1] the animation frame, [2] the tick counter, [3] a job
	 * value such as the crop id or reward kind. `imo[0]` is the icon drawn over the head (-1 for
	 * none). `petdelay` counts ticks before the pet starts to follow. `nowact` caches the last
	 * CheckDownAction code.
	 */
	byte work[],imo[],petdelay,nowact=-1;
	/**
	 * Filled by CheckDownAction and Scriptcheck as the hint for the faced or standing cell.
	 * `downwork` is true only when the returned code came from the fishing or farm branch.
	 */
	String DownMent="";boolean downwork=false;
	/**
	 * `quest[0]` is the main quest index, compared against 17, 34, 49 and 50 across the class.
	 * `quest[1]` is a stage marker, set here to values such as -7, -5, -3, -1 and 0.
	 */
	boolean gohome; 	byte skill[],quest[]=new byte[2];
	String name="洛伊";
	/**
	 * HPFP caps both `hp` values at 5000 and floors `hp[1]` at 0. `hp[0]` reaching 0 triggers
	 * FALLDOWN instead. `tou` cycles 0..3 to pick the tutorial talk in EndWork.
	 */
	int hp[]=new int[2];	byte tou;	byte sleepment=0;
	/**
	 * `sleepstate[0]` picks the recovery rate and the wake rule in PlayCh's SLEEP branch, and
	 * `sleepstate[1]` is the wake hour. `Call[0]` is the number of frames left for the speech
	 * bubble, and `Call[1]` picks its text.
	 */
	byte sleepstate[]=new byte[2];	byte Call[]=new byte[2];
	/**
	 * `fdat` is the fishing state. [0] and [1] are the lure offsets, [2] and [3] modifiers, [4]
	 * and [5] the origin, [6] a timer or toggle, [7] the pull countdown, [8] the bar divisor.
	 * `fdat` is allocated outside this class.
	 */
	int fdat[],point[];
	int whe;
	/**
	 * NPC slot index saved before the popup opens, so the popup's handler knows who was addressed.
	 */
	int whotalk;

	public CharacterDat(GameCanvas g){
		gm=g;

	}

	/**
	 * Start position is (8,10) facing down, with both `hp` values full and all 15 skill levels at
	 * 0. `quest[1]` starts at -3, which is not the -2 that WakeUp's tutorial branch waits for.
	 */
	public void Setup(){
		difcurrent=-1;ImageWhat=-1;
		x=8;y=10;current=1;
		work=new byte[4];imo=new byte[4];imo[2]=imo[0]=-1;
		skill=new byte[15];imo[0]=-1;
		hp[0]=5000;hp[1]=5000;
		quest[0]=0;quest[1]=-3;
	}
	public void WakeUp(){

		gm.n.TimeCheck(gm.time);

		gm.opt[11]=0;
		// Each wake-up places the character at (12,11) on map 60, facing left. SetCenter runs
		// before LoadMap, and `Where` is copied from `gm.Where` after the load.
		current=3;x=12;y=11;
		gm.SetCenter(x,y);gm.m.LoadMap(60);
		Where=gm.Where;
		// Example: `dat1[2]`=6 gives 6%5==1, so NPC 37 moves to (12,16) on map 50. The guards on
		// `dat[37][0]` make repeated wake-ups on the same day do nothing. On other days it is sent
		// back only if it is still on map 50.
		if(gm.dat1[2]%5==1 && gm.n.dat[37][0]!=50){
			gm.n.NPCMove(37, 50, 12, 16);
		} else if(gm.dat1[2]%5!=1 && gm.n.dat[37][0]==50){
			gm.n.BackNPC(37);
		}

		// A pending `opt[0]` flag is consumed here. The character turns up and one of two talks is
		// chosen by `opt[10]`.
		if(gm.opt[0]==1){
			gm.opt[0]=0;current=0;
			if(gm.opt[10]==0){gm.TalkSet(7, 34, "");} else {gm.TalkSet(7, 37, "");}
		}
		// `opt[5]`==3 restores NPC 10 to the map and cell kept in `dat[10][16..18]`, then clears
		// the flag.
		if(gm.opt[5]==3){
			gm.n.NPCMove(10, gm.n.dat[10][16],gm.n.dat[10][17], gm.n.dat[10][18]); 
			gm.n.dat[10][19]=0;gm.n.TimeCheck(gm.time);
			gm.opt[5]=0;gm.n.dat[10][5]=25;
		}
		// `opt[21]` makes CheckDung run, unless a talk is already open. Otherwise the tutorial
		// opening fires once: `quest[1]` moves from -2 to -1, so the same condition cannot match
		// again.
		if(gm.opt[21]==1){
			if(gm.State!=GameCanvas.TALK){CheckDung();}
		} else if(sleepstate[0]<3 && gm.opt[9]==0 && quest[1]==-2 && gm.dat1[2]>1 && quest[0]<=48){
			quest[1]=-1;
			gm.MakeTile(gm.bg, 7, 11, 7*gm.bsize-gm.scx, 11*gm.bsize-gm.scy);
		    gm.TalkSet(0, 34, ""); 		
		}

		// Any SLEEP or GOHOME state ends here, whatever path led to the wake-up.
		State=STAY;
		gm.TickCheck();
		gm.URepaint=true; gm.DRepaint=true;
		gm.opt[14]=0;
		// NPCs 62 and 63 are sent back first, so only the placement matching today's `ggameo`
		// entry stays in effect. The index `dat1[2]`-1 needs `dat1[2]` to be at least 1.
		gm.n.BackNPC(62);
		gm.n.BackNPC(63);
		if(gm.ggameo[gm.dat1[2]-1]==1){
			gm.n.NPCMove(62, 10, 3, 6);
		} else if(gm.ggameo[gm.dat1[2]-1]==2){
			gm.n.NPCMove(63, 0, 18, 9);
		} else if(gm.ggameo[gm.dat1[2]-1]==3){
			gm.n.NPCMove(63, 1, 9, 2);
		} else if(gm.ggameo[gm.dat1[2]-1]==4){
			gm.n.NPCMove(63, 2, 2, 4);
		}
	}

	/**
	 * Chooses a talk by quest progress. Reaching exactly 49 raises `quest[0]` to 50 along with the
	 * talk. `opt[21]` is cleared only in the second branch, and only when `quest[0]`<50 and
	 * `opt[9]`==0.
	 */
	public void CheckDung(){
		if(gm.dat1[0]<=-1){
			if(quest[0]<49){gm.TalkSet(0, 718,"");}
			else if (quest[0]==49){
				gm.TalkSet(0, 534, "");quest[0]=50;
			} else {gm.TalkSet(0, 722, "");}
		} else {
			if(quest[0]<50 && gm.opt[9]==0){
				if (quest[0]>=49){gm.TalkSet(0, 534, "");quest[0]=50;	} else {
					gm.n.LoadAnimation(50); 
				}
				gm.opt[21]=0;
			}
		}
	}

	/**
	 * Starts sleep in phase 0 with wake hour 5. PlayCh then takes 4 ticks in phase 0, recovers
	 * `hp` in phase 1 until the wake rule holds, and calls WakeUp after 4 ticks of phase 2.
	 */
	public void Sleep(){
		chframe[0]=0;
		chframe[1]=0;State=SLEEP;
		sleepment=0;
		gm.opt[11]=0; gm.sn.SoundPlay(0, false);
		sleepstate[0]=0; sleepstate[1]=5;
	}

	public void NextQuest(){
		// `quest[1]`=0 marks the quest as active. TalkCheck tests for this pair before it offers
		// two of the day events.
		quest[1]=0;
		gm.MakeTile(gm.bg, 7, 11, 7*gm.bsize-gm.scx, 11*gm.bsize-gm.scy);
		gm.TalkSet(98, quest[0], "信");gm.m.QItem=-1;
	}

	/**
	 * The NPCSetup call happens before the increment, so it fires when quest 12 finishes. Reaching
	 * 17 or 34 raises `opt[12]` or `opt[16]`, and the SLEEP branch of PlayCh and CheckScript read
	 * those flags.
	 */
	public void EndQuest(){
		gm.ExplanSet("任务完成",2); gm.m.QItem=-1;
		if (quest[0]==12){gm.n.NPCSetup(11);}
		quest[0]++;
		if(quest[0]==17){gm.opt[12]=1;} else if(quest[0]==34){gm.opt[16]=1;}
		gm.dat3[5]=-1;quest[1]=-5;
	}
	/**
	 * Only acts while standing, and not while `opt[15]`==3. `current` is set even when the step is
	 * blocked, so a blocked press still turns the character.
	 */
	public void MoveCheck(int cu){
		int oldcurrent=current;
		if(State==STAY && gm.opt[15]!=3){

			current=cu;

			if(CheckOk(cu,x,y,0)){
				// An open step clears `difcurrent`, which ends any sidestep slide started by an
				// earlier blocked press.
				State=MOVE;difcurrent=-1;
				if(gm.p.nowpet>=0 && gm.p.State!=Pet.MOVE)petdelay=(byte)gm.Rand(3);
			} else {
				// Blocked with no slide running. If the cell ahead holds no NPC, wall script or
				// fixed stop, a repeated press in the same direction asks FindNextCurrent for a
				// sidestep. A fresh turn waits 6 DELAY ticks instead. A blocked cell still runs
				// CheckScript.
				if(difcurrent==-1){
					int dx=0,dy=0;
					switch(current){
					case 0:dy--;break;
					case 1:dy++;break;
					case 2:dx++;break;
					case 3:dx--;break;
					}
					if(NextMoveCheck(x+dx, y+dy)){
						if(oldcurrent==current){ cu=FindNextCurrent();} 
						else {
							State=DELAY;delay=6;
							CheckScript();
						}
					} else {
						CheckScript();
					}
				} else if (difcurrent>=0){
					cu=difcurrent;
				}
				// Example: facing up against a wall, with a way up 2 cells to the right and 4 to
				// the left. FindNextCurrent returns 2, so the character steps right and
				// `difcurrent`=2 keeps later presses sliding right.
				if(cu>=0 && CheckOk(cu,x,y,0)) {
					current=cu;State=MOVE;difcurrent=cu;
					if(gm.p.nowpet>=0 && gm.p.State!=Pet.MOVE)petdelay=(byte)gm.Rand(3);
				}
				nowact=CheckDownAction();
			}
		}	
	}
	/**
	 * Maps the direction to a unit offset: 0 is (0,-1), 1 is (0,1), 2 is (1,0), 3 is (-1,0). Any
	 * other `cu`, including -1, returns false. `mode` is passed to CanMove unchanged.
	 */
	boolean CheckOk(int cu,int x1,int y1,int mode){
		if((cu==0 && CanMove(x1,y1,0,-1,cu,mode))
				|| (cu==1  && CanMove(x1,y1,0,1,cu,mode))
				|| (cu==2 && CanMove(x1,y1,1,0,cu,mode))
				|| (cu==3  && CanMove(x1,y1,-1,0,cu,mode))
				){return true;} return false;
	}

	/**
	 * For a blocked up or down step, scans up to 5 columns left and right for the first column
	 * where that step is allowed. For left or right it scans rows instead. It returns the
	 * direction toward the nearer one, or -1 if neither exists. Only the first sideways step from
	 * the current cell is tested.
	 */
	int FindNextCurrent(){
		int next=-1;byte dist[]=new byte[2];dist[0]=-100;dist[1]=100;
		switch(current){
		// `sign` is -1 for up (`current` 0) and +1 for down (`current` 1). Setting the loop
		// variable to ±100 stops the scan once a match is found.
		case 0:case 1: byte sign=(byte)((current*2)-1);
		if(CanMove(x,y,-1,0,3,0)) { for(byte p_left=-1; p_left>=-5; p_left--){ if(CanMove(x+p_left, y, 0, sign, current, 0)){ dist[0]=p_left; p_left=-100; } } }
		if(CanMove(x,y,1,0,2,0)) { for(byte p_right=1; p_right<=5; p_right++){ if(CanMove(x+p_right, y, 0, sign, current, 0)){ dist[1]=p_right; p_right=100; } } }
		if(dist[0]<=-100 && dist[1]>=100){
		} else {
			// Example: left match at -3 and right match at 2 gives 3>2, so the result is 2
			// (right). A tie picks right when `x`<=`mapx`/2.
			if(-dist[0]>dist[1]){next=2;
			} else if (-dist[0]==dist[1]){
				if(x<=gm.mapx/2){next=2;} else {next=3;}
			} else {next=3;}
		}
		break;
		case 2:case 3:
		// `sign` works out to +1 for `current` 2 and -1 for `current` 3. Example: up match at -1
		// and down match at 4 gives 1<4, so the result is 0 (up). The tie also compares `x`
		// against `mapx`/2 here.
		sign=(byte)(((current+1)%2)*2-1);
		if(CanMove(x,y,0,-1,0,0)) { for(byte p_up=-1; p_up>=-5; p_up--){ if(CanMove(x, y+p_up, sign, 0, current, 0)){ dist[0]=p_up; p_up=-100; } } }
		if(CanMove(x,y,0,1,1,0)) { for(byte p_down=1; p_down<=5; p_down++){ if(CanMove(x, y+p_down, sign, 0, current, 0)){ dist[1]=p_down; p_down=100; } } }
		if(dist[0]<=-100 && dist[1]>=100){
		} else {
			if(-dist[0]>dist[1]){next=1;
			} else if (-dist[0]==dist[1]){
				if(x<=gm.mapx/2){next=1;} else {next=0;}
			} else {next=0;}
		}
		break;
		}

		return next;
	}

	/**
	 * False when an active NPC stands on the cell, when the cell is (13,11) on map 60, or when the
	 * cell's block script starts with "WA". Cells outside 0..19 skip the script test and return
	 * true.
	 */
	public boolean NextMoveCheck(int x2,int y2){
		byte a;
		for(a=0; a<gm.n.maxnpc; a++){
			if(gm.n.npc[a][0]>=0){
				if(x2==gm.n.npc[a][4] && y2==gm.n.npc[a][5]
				                                         ){return false;}
			}
		}
		if(gm.Where==60 && x2==13 && y2==11){return false;}

		if(x2<0 || x2>19 || y2<0 || y2>19){
		} else {
			if(gm.block[x2][y2][2]>=0) {
				if(gm.m.script[gm.block[x2][y2][2]].substring(0,2).equals("WA")){return false;}
			}
		}
		return true;
	}

	// tiledat[1] holds per-side wall bits: 0 top, 1 bottom, 2 right, 3 left
	public boolean CanMove(int x1,int y1,int diffx,int diffy,int direct,int mode){
		// The target cell must lie inside `mapx` by `mapy`. `mode` 1 checks walls and objects
		// only, `mode` 2 checks NPCs only, and `mode` 0 checks both plus pets and pens.
		if(x1+diffx<0 || x1+diffx>=gm.mapx || y1+diffy<0 || y1+diffy>=gm.mapy)return false;
		// A wall test looks at the current tile's bit for the direction and the neighbour's
		// opposite bit. Solid objects on block layers 0 and 1 are those with `objdat` bit 0 set.
		// `direct` picks the wall bits and `diffx`/`diffy` the target, so callers must pass
		// matching values.
		if(mode==0 || mode==1){
			switch(direct){
			case 0:
				if((gm.tiledat[1][gm.tile[x1][y1]] & 1)==1)return false;
				if(y1>0 && (gm.tiledat[1][gm.tile[x1][y1-1]] >> 1 & 1)==1){return false;}
				for(byte a=0; a<2;a++){
					if(gm.block[x1][y1-1][a]>=0){
						if((gm.objdat[gm.block[x1][y1-1][a]] & 1)==1){return false;}
					}	
				}
				break;
			case 1:
				if((gm.tiledat[1][gm.tile[x1][y1]] >> 1 & 1)==1)return false;
				if(y1<gm.mapy-1 && (gm.tiledat[1][gm.tile[x1][y1+1]] & 1)==1){return false;}
				for(byte a=0; a<2;a++){
					if(gm.block[x1][y1+1][a]>=0){
						if((gm.objdat[gm.block[x1][y1+1][a]] & 1)==1){return false;}
					}	
				}
				break;
			case 2:
				if((gm.tiledat[1][gm.tile[x1][y1]] >> 2 & 1)==1)return false;
				if(x1<gm.mapx-1 && (gm.tiledat[1][gm.tile[x1+1][y1]] >> 3 & 1)==1){return false;}
				for(byte a=0; a<2;a++){
					if(gm.block[x1+1][y1][a]>=0){
						if((gm.objdat[gm.block[x1+1][y1][a]] & 1)==1){return false;}
					}
				}
				break;
			case 3:
				if((gm.tiledat[1][gm.tile[x1][y1]] >> 3 & 1)==1)return false;
				if(x1>0 && (gm.tiledat[1][gm.tile[x1-1][y1]] >> 2 & 1)==1){return false;}
				for(byte a=0; a<2;a++){
					if(gm.block[x1-1][y1][a]>=0){
						if((gm.objdat[gm.block[x1-1][y1][a]] & 1)==1){return false;}
					}	
				}
				break;
			}
		}
		if(mode==0 || mode==2){
			// An active NPC is any slot with `npc[a][0]`>=0, and its cell is [4],[5].
			for(byte a=0; a<gm.n.maxnpc; a++){
				if(gm.n.npc[a][0]>=0){
					if(x1+diffx==gm.n.npc[a][4] && y1+diffy==gm.n.npc[a][5]
					                                                    ){return false;}
				}
			}
			if(mode==0){
				// On map 50 with pets out (`allstate`==1), a pet blocks only while at rest,
				// meaning its position [1],[2] equals its target [10],[11].
				if(gm.Where==50 && gm.p.nowmaxpet>0 && gm.p.allstate==1){
					for(byte a2=0; a2<gm.p.nowmaxpet; a2++){
						if(gm.p.dat[a2][0]>=0){
							if(gm.p.dat[a2][1]==gm.p.dat[a2][10] && gm.p.dat[a2][2]==gm.p.dat[a2][11]){
								if(x1+diffx==gm.p.dat[a2][1] && y1+diffy==gm.p.dat[a2][2]){return false;}
							}
						}
					}
				}
				// Pens on maps 0 and 2 are two columns wide, starting at `gaxy` x, and four rows
				// deep from `gaxy` y. A row blocks when its `gachuk` state [0] is at least 1. The
				// pen on map 1 is one column wide.
				if (gm.Where==0 || gm.Where==2) {
					if((x1+diffx==gm.p.gaxy[gm.Where][0]+1||x1+diffx==gm.p.gaxy[gm.Where][0]) 
							&& y1+diffy-gm.p.gaxy[gm.Where][1]>=0 && y1+diffy-gm.p.gaxy[gm.Where][1]<=3){
						if(gm.p.gachuk[gm.Where][y1+diffy-gm.p.gaxy[gm.Where][1]][0]>=1)return false;
					}

				} else if(gm.Where==1){
					if(x1+diffx==gm.p.gaxy[1][0]
					                          && y1+diffy-gm.p.gaxy[1][1]>=0 && y1+diffy-gm.p.gaxy[1][1]<=3){
						if(gm.p.gachuk[1][y1+diffy-gm.p.gaxy[1][1]][0]>=1)return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Called each MOVE tick. The offset grows by 5 pixels (2 when `opt[46]`==2), and the second
	 * tick of a full-speed step uses 6. For example the offsets run 5, 11, 16, 21 until they reach
	 * `bsize`.
	 */
	public void MoveCh(){
		boolean end=false;
		if(gm.opt[46]==2){ speed=2;} else {
		speed=5;
		}
		switch(current){
		case 0:
			if(movey==-5){speed=6;}
			movey-=speed;
			// The view scrolls only while it is not at the map edge and the character is at or
			// past the middle row or column of the screen.
			if(gm.sy>0 && y-gm.sy<=gm.maxy/2 ){gm.Scroll(0, 0, speed);}
			if(movey<=-gm.bsize)end=true;break;
		case 1:
			if(movey==5){speed=6;}
			movey+=speed;
			if(gm.ey<gm.mapy-1 && y-gm.sy>=gm.maxy/2){gm.Scroll(1, 0, -speed);}
			if(movey>=gm.bsize)end=true;break;
		case 2:
			if(movex==5){speed=6;}
			movex+=speed;
			if(gm.ex<gm.mapx-1 && x-gm.sx>=gm.maxx/2){gm.Scroll(2, -speed, 0);}
			if(movex>=gm.bsize)end=true;break;
		case 3:
			if(movex==-5){speed=6;}
			movex-=speed;
			if(gm.sx>0 && x-gm.sx<=gm.maxx/2 ){gm.Scroll(3, speed, 0);}
			if(movex<=-gm.bsize)end=true;break;
		}
		// `chframe[0]` cycles 0..3, and the switch below maps it to walk frames 1, 0, 2, 0.
		chframe[0]=(byte)((chframe[0]+1)%4);

		// The pet starts to follow after the random `petdelay` that MoveCheck set has counted
		// down.
		if (gm.p.nowpet>=0 && gm.p.State!=Pet.MOVE){
			petdelay--;
			if(petdelay<=0)gm.p.MoveSet();
		}
		switch(chframe[0]){
		case 0:
			chframe[1]=1;break;
		case 1:
			chframe[1]=0;break;
		case 2:
			chframe[1]=2;break;
		case 3:
			chframe[1]=0;break;
		}


		if(end){
			State=STAY;
			// Each finished step costs -8+`skill[11]` and -2 through HPFP mode 0, except on map 60
			// or with pet skill 32. Example: `skill[11]`=3 costs 5 by day, and 7 at night because
			// HPFP adds half again.
			if(Where!=60 && gm.p.skill!=32){HPFP(-8+skill[11],-2,0);}

			movey=0;movex=0;
			// The grid coordinates change only after the pixel offsets are cleared, so DrawCh
			// never adds a full offset to the new cell.
			switch(current){
			case 0:y--;break;
			case 1:y++;break;
			case 2:x++;break;
			case 3:x--;break;
			}

			gm.SetCenter(x,y);
			gm.sp=0;
			CheckScript();
			// CheckScript can warp to another map. On map 60 a FALLDOWN left over from HPFP is
			// reset to 0 (STAY).
			if(Where==60 && State==FALLDOWN)State=0;
			nowact=CheckDownAction();
		}
	}


	/**
	 * Two request slots live in `opt[31..35]` and `opt[36..40]`. The fields are: counter, NPC id,
	 * item kind, item index, quantity. Slot 1 advances only while slot 0 is -1. A negative counter
	 * stops the slot, and the counter otherwise runs 0..4.
	 */
	public void PlaySubQuest(){
		byte group;
		for(byte a=0; a<2; a++){
			if(a==0 || gm.opt[31]==-1){
				if(gm.opt[31+(a*5)]>=0){
					gm.opt[31+(a*5)]=(byte)((gm.opt[31+(a*5)]+1)%5);
					// On reaching 4, a new request is made. The NPC group comes from quest
					// progress: up to 17 is group 0, 18..34 group 1, above 34 group 2. The NPC is
					// `subnpc[group*3+gm.Rand(2)]`. Example: `quest[0]`=20 picks from `subnpc[3]`
					// onward.
					if(gm.opt[31+(a*5)]==4){
						if(quest[0]>34){
							group=2;
						} else if(quest[0]>17){
							group=1;
						} else {
							group=0;
						}
						for(byte b=0; b<1; b++){
							gm.opt[32+(a*5)]=subnpc[(int)(group*3+gm.Rand(2))];
							// Slot 1 draws again while it matches slot 0's NPC, because
							// decrementing `b` repeats the single-pass loop.
							if(a==1 && gm.opt[32]==gm.opt[37]){b--;}
						}
						gm.opt[33+(a*5)]=(byte)(gm.Rand(4));
						// Kinds 2 and up are, with a `gm.Rand(100)`<=50 roll, replaced by the
						// product kind for the quest group: 2, 3 or 4. If the roll fails they keep
						// the drawn value of 2 or 3.
						if (gm.opt[33+(a*5)]>=2){
							if(quest[0]<=17 && gm.Rand(100)<=50){
								gm.opt[33+(a*5)]=2;
							} else if(quest[0]>17 && quest[0]<=34 && gm.Rand(100)<=50){
								gm.opt[33+(a*5)]=3;
							} else if(quest[0]>34 && gm.Rand(100)<=50){
								gm.opt[33+(a*5)]=4;
							} 
						}
						if(gm.opt[33+(a*5)]==0){ 
							gm.opt[34+(a*5)]=(byte)gm.Rand(53);
						} else if (gm.opt[33+(a*5)]==1){
							gm.opt[34+(a*5)]=(byte)gm.Rand(14);
						}
						// Quantity is 1+`gm.Rand(4)`. TalkCheck compares this field against
						// CountBasket.
						gm.opt[35+(a*5)]=(byte)(1+gm.Rand(4));
					}
				}
			}
		}	

		// `opt[41]` counts 0, 1, 2 to schedule the hero visit. At 0 a new hero index `opt[42]` and
		// talk `opt[43]` are drawn, with fixed substitutes for hero 11 before quest 13 and for
		// hero 47 while `opt[20]`==0. TalkCheck uses the pick when the count is 2.
		if(gm.opt[46]<=1){
			if(gm.opt[41]==0){
				gm.opt[42]=(byte)gm.Rand(7);
				if(gm.n.hero[gm.opt[42]]==11 && quest[0]<13){gm.opt[42]=1;}
				else if(gm.n.hero[gm.opt[42]]==47 && gm.opt[20]==0){gm.opt[42]=5;}
				gm.opt[43]=(byte)gm.Rand(9);
			}
			gm.opt[41]++;
			if(gm.opt[41]>=3){gm.opt[41]=0;}
		}
	}

	/**
	 * `Kind` 0 offers the request held in slot `com`, and `Kind` 1 pays for a delivered one. In
	 * both, the text is built from the NPC greeting, the item part and the NPC closing.
	 */
	public void SubTalk(int com,int no,int Kind){

		String talk="";
		if(Kind==0){
			switch(gm.opt[32+(com*5)]){
			case 6:
				talk="来了吗？";
				break;
			case 7:
				talk="奥比来了~~？我"; 
				break;
			case 10:
				talk="正想去找你，你来了。"; 
				break;
			case 25:
				talk="啊～你好？有点事想拜托你..";
				break;
			case 27:
				talk="(心怦怦跳) 哈哈哈 欢迎你！";
				break;
			case 28:
				talk="一百万..一百二十一万..！到了吗？"; 
				break;
			case 40:
				talk="嘿嘿嘿！咦！你好～！我";
				break;
			case 43:
				talk="啊！来了吗？欢迎！"; 
				break;
			case 45:
				talk="你来了啊！正好";
				break;
			}

			String addment=talk;
			switch(gm.opt[33+(com*5)]){
			case 0: 
				// The item part puts the name and quantity inside /C1.../C0 markers. Kind 0 names
				// come from `cname`, kind 1 from `fname`, and kinds 2–4 are fixed product names.
				addment=addment+"/C1"+gm.cname[gm.opt[34+(com*5)]]+"/C0 需要 /C1"+gm.opt[35+(com*5)]+"个/C0"; 
				break;
			case 1:
				addment=addment+"/C1"+gm.fname[gm.opt[34+(com*5)]]+"/C0 需要 /C1"+gm.opt[35+(com*5)]+"条/C0"; 
				break;
			case 2:
				addment=addment+"/C1牛奶/C0 需要 /C1"+gm.opt[35+(com*5)]+"瓶/C0"; 
				break;
			case 3:
				addment=addment+"/C1鸡蛋/C0 需要 /C1"+gm.opt[35+(com*5)]+"个/C0"; 
				break;
			case 4:
				addment=addment+"/C1羊毛/C0 需要 /C1"+gm.opt[35+(com*5)]+"份/C0"; 
				break;
			}
			switch(gm.opt[32+(com*5)]){
			case 6:
				addment=addment+"，能帮我带来一点吗？"; 
				break;
			case 7:
				addment=addment+"，快点带来吧~！"; 
				break;
			case 10:
				addment=addment+"，能带点来吗朋友～"; 
				break;
			case 25:
				addment=addment+"，能带来吗？"; 
				break;
			case 27:
				addment=addment+"，需要它，快带来吧～"; 
				break;
			case 28:
				addment=addment+"，需要一点，拿来给我吧～"; 
				break;
			case 40:
				addment=addment+"，能帮我带来吗？"; 
				break;
			case 43:
				addment=addment+"，需要它，带来吧~"; 
				break;
			case 45:
				addment=addment+"不够了～多带点来吧～"; 
				break;
			}

			talk=addment+"/P67"; 
			// The slot number goes into `gm.p.choice` before the talk starts. The talk line ends
			// in "/P67".
			gm.p.choice=com;
			gm.TalkSet(no+1, talk, null); 
		} else if(Kind==1){
			int judge=gm.Rand(100);
			short taldata=(short)EmptySeed();
			switch(gm.opt[32+(com*5)]){
			case 6:
				talk="哦～辛苦了！我作为报答"; 
				break;
			case 7:
				talk="奥比太感谢了！！我"; 
				break;
			case 10:
				talk="咦！带来了呀～谢谢，我"; 
				break;
			case 25:
				talk="谢谢！！我瞒着妈妈攒的"; 
				break;
			case 27:
				talk="(心怦怦跳) 哈哈哈谢谢！！我作为奖品"; 
				break;
			case 28:
				talk="一百二十二万！带来了啊！这里"; 
				break;
			case 40:
				talk="嘿嘿！咦！带来了！作为报答"; 
				break;
			case 43:
				talk="啊！谢谢！！我作为报答"; 
				break;
			case 45:
				talk="呼～你没迟到太好了！我"; 
				break;
			}

			// Reward roll. `judge`<=10 with a free seed slot gives a seed of kind 54+`Rand(3)` and
			// quality 1+`Rand(98)`. If the seed slot is missing, 10 or less still falls through to
			// the petal branch, since it also satisfies `judge`<=40. A petal raises a random
			// hero's `dat[20]`.
			if(judge<=10 && taldata>=0){
				int kind=54+gm.Rand(3);
				talk=talk+"/C1"+gm.cname[kind]+"种子/C0";
				gm.ExplanSet(gm.cname[kind]+" 获得种子", 0);
				gm.seed[taldata][0]=(byte)kind;
				gm.seed[taldata][1]=(byte)(1+gm.Rand(98));
			} else if(judge<=40){
				byte hero=gm.n.hero[gm.Rand(7)];
				talk=talk+"/C2<"+gm.n.name[hero]+"> 获得了 /C1花瓣/C0";
				gm.ExplanSet("<"+gm.n.name[hero]+"> 获得了花瓣", 0);
				gm.n.dat[hero][20]++;
			} else {
				switch(gm.opt[33+(com*5)]){
				case 0:
					// Example: a `cdat1` price of 100 and quantity 3 gives (100+150)*3 = 750
					// coins.
					judge=(gm.cdat1[gm.opt[34+(com*5)]][7]+gm.cdat1[gm.opt[34+(com*5)]][7]*150/100)*gm.opt[35+(com*5)];
					break;
				case 1:
					// Example: index 7 gives (7%5+1)*300 + 7/5*200 = 1100, then 1100*140/100 =
					// 1540, times quantity 2 = 3080 coins.
					judge=((gm.opt[34+(com*5)]%5+1)*300+gm.opt[34+(com*5)]/5*200)*140/100*gm.opt[35+(com*5)];
					break;
				case 2:case 3:case 4:
					// Product reward is 120% of `milkprice[kind-2]` per unit.
					judge=gm.milkprice[gm.opt[33+(com*5)]-2]*120/100*gm.opt[35+(com*5)];
					break;
				}
				talk=talk+"/C1"+judge+"金/C0";
				gm.ExplanSet(judge+"金已收到", 0);
				gm.dat3[0]+=judge;
			}

			// Basket item codes: kind 0 is the item index, kind 1 is 60+index, kinds 2–4 are
			// 100..102. TalkCheck's counts and EndWork's 100+`Where` entries use the same codes.
			switch(gm.opt[33+(com*5)]){
			case 0:
				DeleteBasket(gm.opt[34+(com*5)], gm.opt[35+(com*5)]);break;
			case 1:
				DeleteBasket(60+gm.opt[34+(com*5)], gm.opt[35+(com*5)]);break;
			case 2:case 3:case 4:
				DeleteBasket(100+gm.opt[33+(com*5)]-2, gm.opt[35+(com*5)]);break;
			}

			switch(gm.opt[32+(com*5)]){
			case 6:
				talk=talk+"给你吧～";break;
			case 7:
				talk=talk+"给你哦～";break;
			case 10:
				talk=talk+"给你的~";break;
			case 25:
				talk=talk+"给你~真是太谢谢了~";break;
			case 27:
				talk=talk+"给你~哈哈哈！";break;
			case 28:
				talk=talk+"作为报答你拿去吧~";break;
			case 40:
				talk=talk+"给你的~";break;
			case 43:
				talk=talk+"准备好了吧~";break;
			case 45:
				talk=talk+"给你~！";break;
			}
			// Counts completed requests, frees the slot and saves at once, so the reward and the
			// item removal are stored together.
			gm.dat3[3]++;
			gm.TalkSet(no+1, talk, null);
			DeleteSubQuest(com); 
			gm.SaveGame(false);
		}
	}

	/**
	 * Finishing slot 0 while slot 1 is accepted (-1) moves all five fields of slot 1 into slot 0
	 * and restarts slot 1's counter. Otherwise the finished slot's counter goes back to 0,
	 * restarting its five-step cycle.
	 */
	public void DeleteSubQuest(int num){
		if(num==0){
			if(gm.opt[36]==-1){
				for (byte a=0; a<5; a++) {
					gm.opt[31+a]=gm.opt[36+a];
				}	
				gm.opt[36]=0;
			} else {
				gm.opt[31]=0;
			}
		} else {gm.opt[36]=0;}
	}

	/**
	 * Three requesting NPC ids per progress group, indexed as `group*3` plus an offset.
	 */
	byte subnpc[]={6,7,10,25,27,28,40,43,45};
	/**
	 * Computes the action code for the bottom hint and sets `DownMent`. The order is: fishing
	 * returns -1, then NPC ahead, scripts ahead, no-work areas, pets, a fishing spot underfoot,
	 * then farm work on maps 0..2. The first match wins.
	 */
	public byte CheckDownAction(){
		DownMent="";downwork=false;
		if(State==FISHING)return -1;
		if(NPCCheck(0))return 0;
		int a=Scriptcheck(0);
		// Scriptcheck results are remapped: 0 stays 0, "WA" becomes 6, "SL" becomes 7, and 9
		// passes only with the hint text set by the "BO" branch. Other values fall through.
		switch(a){
		case  0:return 0;
		case  1:return 6;
		case  2:return 7;
		case  9:if(DownMent.equals("确认金额")){ return (byte)9; }break; 
		}

		if(SpaceCheck(x, y))return -1;
		if(gm.Where==50 && gm.p.nowmaxpet>0){
			if(CheckPet(0))return 0;
		}

		downwork=true;
		// TDat splits `tiledat[2]` for the tile. Bit 0 marks ground that can be worked, and bit 3
		// marks ground not yet opened.
		boolean bb[]=TDat(gm.tiledat[2][gm.tile[x][y]]);
		if(gm.block[x][y][0]>=0){
			if((gm.objdat[gm.block[x][y][0]] >> 4 & 1)==1){
				DownMent="钓鱼";
				return 8;
			}
		}		
		if(Where<3 && gm.m.Kind<4){
			// Farm codes, in order: unopened ground 1, tile<100 2, no crop 3, crop stage -1 2,
			// stage>=5 5, tile 100 4, then 9 when `skill[7]`>0. A cell with any block on it gets
			// none of them.
			if(bb[0] && gm.block[x][y][0]==-1 && gm.block[x][y][1]==-1){
				if(bb[3]){
					DownMent="开垦";
					return 1;
				}
				if(gm.tile[x][y]<100){
					DownMent="耕作";
					return 2;
				}
				if(gm.cpoint[Where][x][y]<=-1){
					DownMent="播种";
					return 3;
				}

				if(gm.crop[gm.cpoint[Where][x][y]][2]==-1){
					DownMent="清理";
					return 2;
				}
				if(gm.crop[gm.cpoint[Where][x][y]][2]>=5){
					DownMent="收获";
					return 5;
				}
				if(gm.tile[x][y]==100){
					DownMent="浇水";
					return 4;
				}


				if(skill[7]>0){
					return 9;
				}
			}
		}
		downwork=false;
		return -1;
	}


	/**
	 * Standing-cell warp script with the format "MO", direction digit, 2-digit map, 2-digit x,
	 * 2-digit y. Example: "MO2520007" is direction 2, map 52, cell (0,7). The warp fires only when
	 * `current` equals the direction digit and MapCheck does not block it.
	 */
	public void CheckScript(){
		if(gm.block[x][y][2]>=0){	
			String s=gm.m.script[gm.block[x][y][2]];
			// This one warp is ignored while `opt[12]` is 0, which EndQuest sets at quest 17.
			if(s.equals("MO2520007") && gm.opt[12]==0){ } else {
			if(s.substring(0,2).equals("MO")){
				byte a=Byte.parseByte(s.substring(2,3));
				if(a==current) {
					if(gm.Ending){gm.TalkSet(0, 726, "???");return;}
					byte b=Byte.parseByte(s.substring(3,5));
					if(!MapCheck(b)){
						x=Integer.parseInt(s.substring(5,7));
						y=Integer.parseInt(s.substring(7,9));
						// The pet is put back to rest before the map changes.
						if(gm.p.nowpet>=0){
							gm.p.GetPos();gm.p.State=Pet.STAY;
							gm.p.frame[0]= gm.p.move[0]=gm.p.move[1]=0;

						}
						gm.SetCenter(x, y);
						gm.m.LoadMap(b);
						Where=gm.Where;
					}

				}
			}
			}
		}
	}

	/**
	 * Splits the low 5 bits. Example: 9 (binary 01001) sets `d[0]` and `d[3]`.
	 */
	public boolean[] TDat(int bin){
		boolean d[]=new boolean[5];int j;
		for(byte i=0; i<5; i++){
			j=((bin>> i) & 1);
			if(j==1){d[i]=true;} else {d[i]=false;}
		}
		return d;
	}

	/**
	 * Action key handler. It tries, in order: an NPC ahead, the Ending or blocking flags, a script
	 * ahead, the no-work areas, then a fishing spot, farm work and pet commands while standing.
	 */
	public void ActionOk(){
		if(NPCCheck(1))return;
		if(gm.Ending){gm.TalkSet(0, 726, "???");return;
		} else if (gm.opt[7]==1 ||  gm.opt[13]==1 || gm.opt[18]==1){
			gm.TalkSet(0, 725, "");return;
		}
		if(Scriptcheck(1)>=0)return;
		if(SpaceCheck(x, y))return;

		if(State==STAY){
			if(gm.block[x][y][0]>=0){
				if((gm.objdat[gm.block[x][y][0]] >> 4 & 1)==1){
					// Fishing spot: `opt[15]`==3 starts fishing. Map 10 with `opt[14]`==0 gives a
					// talk that depends on NPC 38. `skill[9]`<=0 refuses. Otherwise shop menu 4
					// opens.
					if(gm.opt[15]==3){
						gm.FishingSet(0);
					} else if(Where==10 && gm.opt[14]==0){
						if(gm.n.dat[38][0]==10){gm.TalkSet(39, 4, "");} else {	gm.TalkSet(0, 360, "");}
					} else if(skill[9]<=0) {
						gm.TalkSet(0, 346,"");
					} else {
						gm.LoadShopMenu(4);
					}
					return;
				}
			}

			if(gm.Where<10){
				boolean[] bb=TDat(gm.tiledat[2][gm.tile[x][y]]);
				if(bb[0] && gm.block[x][y][0]==-1 && gm.block[x][y][1]==-1){
					// `hp[1]`<=500 blocks all farm work. The first refusal shows talk 565 once,
					// because `opt[25]` is then set.
					if(hp[1]<=500) {	
						if(gm.opt[25]==0){
							gm.opt[25]=1;
							gm.TalkSet(0, 565, "");
						} else {		gm.TalkSet(0, 355, "");
						}
					}
					else if(bb[3]){WorkSet(0);return;}
					else if(gm.tile[x][y]>=100){
						if(gm.cpoint[gm.Where][x][y]<=-1){
							WorkSet(2);
						} else if(gm.crop[gm.cpoint[gm.Where][x][y]][2]==-1){
							WorkSet(6);
						} else if(gm.crop[gm.cpoint[gm.Where][x][y]][2]>=5){
							WorkSet(4);							
						} else if(gm.tile[x][y]==100){
							if(gm.dat1[4]>0){
								gm.dat1[4]--;
								WorkSet(3);return;
							} else {
								gm.TalkSet(0, 19, ""); 
								return;
							}						
						}
					}
					else {
						WorkSet(1);return;
					}		
				}
			} else if(gm.Where==50){
				// On map 50, a pet ahead opens its popup. Otherwise the key toggles the pets
				// between called and released, showing the speech bubble for 10 frames. Releasing
				// stores the active pet back at its current cell.
				if(gm.p.nowmaxpet>0){
					if(gm.p.nowmaxpet>0 && CheckPet(1))return;

					gm.p.CheckDrawOrder();
					if(gm.p.allstate==0){
						Call[0]=10;Call[1]=0;
						gm.p.CallPet();	gm.p.lastch=true;
					} else {
						gm.p.allstate=0;
						Call[0]=10;Call[1]=1;
						if(gm.p.nowpet>=0){
							gm.p.dat[gm.p.nowpet][0]=0;
							gm.p.dat[gm.p.nowpet][1]=gm.p.x;
							gm.p.dat[gm.p.nowpet][2]=gm.p.y;
							gm.p.nowpet=-1;
						}	
						gm.p.skill=-1;
					}
				}
			}
		}

	}

	/**
	 * Rectangles on maps 0, 1 and 2 that enclose the pen cells Scriptcheck matches. Farm actions
	 * and hints are suppressed inside them.
	 */
	public boolean SpaceCheck(int x1,int y1){
		if(Where==0){
			if(x1>=1 && x1<=3 && y1>=7 && y1<=10) { return true;}
		} else if (Where==1){
			if(x1>=1 && x1<=2 && y1>=2 && y1<=5){ return true;}
		} else if (Where==2){
			if(x1>=14 && x1<=16 && y1>=11 && y1<=14){return true;}
		}
		return false;
	}

	/**
	 * `mode` 0 only sets the hint and `mode` 1 performs the action; both use the same return
	 * codes. The faced cell must lie in 0..19.
	 */
	public int Scriptcheck(int mode){
		int diffx=x,diffy=y;
		switch(current){
		case 0:diffy--;break;
		case 1:diffy++;break;
		case 2:diffx++;break;
		case 3:diffx--;break;
		}
		if(diffx<0 || diffx>19 || diffy<0 || diffy>19)return -1;

		if(Where==0) {
			for (byte a1=0; a1<4; a1++) {
				// Pen rows are matched against the facing cell. whe keeps the row for WorkSet and
				// EndWork.
				if(gm.p.gachuk[0][a1][0]>0 && (diffx==1 || diffx==2) && diffy==7+a1){
					// A ready pen (`gachuk` state 2) starts work 8, 9 or 10 for maps 0, 1 and 2. A
					// pen with field [1]==-1 opens shop 6. In hint mode other pen states return
					// -1, while in action mode a matched pen always returns 0.
					if (mode==1){
						whe=diffy-7;
						if(gm.p.gachuk[0][a1][0]==2 ){
							WorkSet(8);
						} else {
							if(gm.p.gachuk[0][a1][1]==-1){
								gm.LoadShopMenu(6);
							}
						}
					}
					else  {
						if(gm.p.gachuk[0][a1][0]==2){DownMent="挤牛奶";
						} else {
							if(gm.p.gachuk[0][a1][1]==-1){
								DownMent="喂食";
							} else {
								return -1;
							}		
						}
					} return 0;
				}
			}		
		} else if(Where==1) {
			for (byte a1=0; a1<4; a1++) {
				if(gm.p.gachuk[1][a1][0]>0 && diffx==1   && diffy==2+a1){
					if (mode==1){
						whe=diffy-2;
						if(gm.p.gachuk[1][a1][0]==2 ){
							WorkSet(9);
						} else {
							if(gm.p.gachuk[1][a1][1]==-1){
								gm.LoadShopMenu(6);
							}
						}
					}
					else  {
						if(gm.p.gachuk[1][a1][0]==2){DownMent="捡鸡蛋";
						} else {
							if(gm.p.gachuk[1][a1][1]==-1){
								DownMent="喂食";
							} else {
								return -1;
							}		
						}
					} return 0;
				}
			}		
		} else if(Where==2) {
			for (byte a1=0; a1<4; a1++) {
				if(gm.p.gachuk[2][a1][0]>0 && (diffx==15 || diffx==16) && diffy==11+a1){
					if (mode==1){
						whe=diffy-11;
						if(gm.p.gachuk[2][a1][0]==2 ){WorkSet(10);
						} else {
							if(gm.p.gachuk[2][a1][1]==-1){
								gm.LoadShopMenu(6);
							}
						}
					}
					else  {
						if(gm.p.gachuk[2][a1][0]==2){DownMent="剪羊毛";
						} else {
							if(gm.p.gachuk[2][a1][1]==-1){
								DownMent="喂食";
							} else {
								return -1;
							}		
						}
					}	
					return 0;
				}
			}		
		}
		// Faced-cell scripts: "PE" plus a 2-digit background and a 3-digit talk shows a sign. "BO"
		// shows an amount. "WA" starts work 5. "SL" sleeps, except at (13,12), where animation 88
		// plays instead.
		if(gm.block[diffx][diffy][2]>=0) {
			String event=gm.m.script[gm.block[diffx][diffy][2]];
			if(event.substring(0,2).equals("PE")){
				int bg=Integer.parseInt(event.substring(2,4));
				int tn=Integer.parseInt(event.substring(4,7));
				if(mode==1){
					gm.TalkSet(bg, tn, "告示牌");
				} else {
					DownMent="告示牌";
				}
				return 0;
			}	else if(event.substring(0,2).equals("BO")){
				if(mode==1){
					// Example: `dat1[0]`=2 and `dat1[1]`=1 give 5000+(2*4+1)*1000 = 14000.
					gm.TalkSet(0, "这次要还 /C1"+(5000+(gm.dat1[0]*4+gm.dat1[1])*1000)+"金/C0 了..", null);
				} else {
					DownMent="确认金额";
				}
				return 9;
			}	else if(event.substring(0,2).equals("WA")){
				if (mode==1){
					WorkSet(5);
					gm.sn.SoundPlay(6, false);
				} else {
					DownMent="浇水";
				}
				return 1;
			}	else if(event.substring(0,2).equals("SL")){
				if (mode==1){
					if(x==13 && y==12){
						gm.n.LoadAnimation(88);
					} else {
						Sleep();
					}
				} else {
					DownMent="睡觉";
				}
				return 2;
			}	
		}
		return -1;
	}
	/**
	 * Same faced-cell pattern as CheckPet. In `mode` 1, a hero whose `dat[20]` is at least 50
	 * while `opt[46]`==1 gets popup 80 with `gm.p.choice` set to the hero index. NPC 55 before
	 * quest 50 always goes through TalkCheck.
	 */
	public boolean NPCCheck(int mode){
		int a=-1;
		switch(current){
		case 0:a=NPCCheck(x,y-1);break;
		case 1: a=NPCCheck(x,y+1);break;
		case 2:a=NPCCheck(x+1,y);break;
		case 3:a=NPCCheck(x-1,y);break;
		}
		if(a>=0){	
			if(mode==1){
				if(gm.opt[46]==1 && gm.n.dat[gm.n.npc[a][0]][20]>=50){
					if(gm.n.npc[a][0]==55 && quest[0]<50){
						TalkCheck(a);return true;
					}
					// Setting `c` to 10 ends the search at the first matching hero.
					for(byte c=0; c<8; c++){
						if(gm.n.npc[a][0]==gm.n.hero[c]){
							gm.p.choice=c;c=10;
						}
					}
					whotalk=(byte)a;
					gm.m.LoadPopup(80, 0, 1);
				} else {
					TalkCheck(a);}
			} else {
				DownMent=gm.n.name[gm.n.npc[a][0]];
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the first active NPC slot on the cell, or -1.
	 */
	public int NPCCheck(int x2,int y2){
		byte a=-1;
		for (a=0; a<gm.n.maxnpc; a++) {
			if(gm.n.npc[a][0]>=0){
				if(gm.n.npc[a][4]==x2 && gm.n.npc[a][5]==y2)return a;
			}
		}
		return -1;
	}

	/**
	 * Picks the talk, first match wins: the scheduled hero visit, then four one-day events (days
	 * 15, 20, 10, 25, before hour 12, once per flag), then NPC 37's shop, then request offers,
	 * then deliveries, then the default.
	 */
	public void TalkCheck(int a){
		byte j,k;
			if(gm.opt[46]<=1 && gm.n.npc[a][0]==gm.n.hero[gm.opt[42]] && gm.opt[41]==2){
				gm.TalkSet(gm.n.hero[gm.opt[42]]+1, gm.n.herot[gm.opt[42]], "");
			} else if(gm.n.dat[12][0]==51 && !(quest[0]==16 && quest[1]==0)
					&& gm.n.npc[a][0]==12 && skill[9]>0 && gm.dat1[2]==15 && gm.opt[15]==0 && gm.time<12){
				gm.TalkSet(13, 16, "");
			} else if(gm.n.dat[28][0]==52 && !(quest[0]==31 && quest[1]==0)
					&& gm.n.npc[a][0]==28 && gm.dat1[2]==20 && gm.opt[26]==0 && gm.time<12){
				gm.TalkSet(29, 36, "");
			} else if(gm.n.dat[45][0]==53
					&& gm.n.npc[a][0]==45 && gm.dat1[2]==10 && gm.opt[28]==0 && gm.time<12){
				gm.TalkSet(46, 14, "");
			} else if(gm.n.dat[55][0]==54
					&& gm.n.npc[a][0]==55 && gm.dat1[2]==25 && gm.opt[29]==0 && gm.time<12){
				gm.TalkSet(56, 6, ""); 
			} else if (gm.n.npc[a][0]==37){
				// Counts the 40 entries in `shop[3]`. With none stocked, NPC 37 gives talk 6.
				k=0;
				for (j=0; j<40; j++) {
					if(gm.shop[3][j][0]>=0){k++;}
				}
				if(k==0){
					gm.TalkSet(38, 6, "");return;
				}
				gm.TalkSet(38, gm.n.dat[gm.n.npc[a][0]][5], "");
			} else 
				if(gm.opt[32]==gm.n.npc[a][0] && gm.opt[31]==4){
					SubTalk(0, gm.n.npc[a][0],0);
				} else if(gm.opt[37]==gm.n.npc[a][0] && gm.opt[36]==4){
					SubTalk(1, gm.n.npc[a][0],0);
				}
				else if(gm.opt[32]==gm.n.npc[a][0] && gm.opt[31]==-1){
					switch(gm.opt[33]){
					case 0:
						if(CountBasket(gm.opt[34]) >=gm.opt[35]){
							SubTalk(0, gm.n.npc[a][0],1);
						} else {	CheckQuestTalk(a);
						} break;
					case 1: 
						if(CountBasket(60+gm.opt[34]) >=gm.opt[35]){
							SubTalk(0, gm.n.npc[a][0],1); 
						} else {	CheckQuestTalk(a);
						} break;
					case 2:case 3:case 4:
						if(CountBasket(100+gm.opt[33]-2) >=gm.opt[35]){
							SubTalk(0, gm.n.npc[a][0],1);
						} else {	CheckQuestTalk(a);
						} break;
					}
				}
				else if(gm.opt[37]==gm.n.npc[a][0] && gm.opt[36]==-1){
					switch(gm.opt[38]){
					case 0:
						if(CountBasket(gm.opt[39]) >=gm.opt[40]){
							SubTalk(1, gm.n.npc[a][0],1); 
						} else {	CheckQuestTalk(a);
						} break;
					case 1: 
						if(CountBasket(60+gm.opt[39]) >=gm.opt[40]){
							SubTalk(1, gm.n.npc[a][0],1); 
						} else {	CheckQuestTalk(a);
						} break;
					case 2:case 3:case 4:
						if(CountBasket(100+gm.opt[38]-2) >=gm.opt[40]){
							SubTalk(1, gm.n.npc[a][0],1); 
						} else {	CheckQuestTalk(a);
						} break;
					}
				}
				else {
					CheckQuestTalk(a);
				}
	}
	/**
	 * The NPC's override talk `dat[6]` is used when it is set (>=0). Otherwise its default
	 * `dat[5]` is used, and the talk background is the NPC id+1.
	 */
	public void CheckQuestTalk(int a){
		if(gm.n.dat[gm.n.npc[a][0]][6]>=0){
			gm.TalkSet(gm.n.npc[a][0]+1, gm.n.dat[gm.n.npc[a][0]][6], ""); 
		} else {
			gm.TalkSet(gm.n.npc[a][0]+1, gm.n.dat[gm.n.npc[a][0]][5], ""); 
		}
	}

	/**
	 * `mode` 1 opens pet popup 7 for the pet ahead. `mode` 0 puts its name in the hint.
	 */
	public boolean CheckPet(int mode){
		int a=-1;
		switch(current){
		case 0: a=PetCheck(x,y-1); break;
		case 1: a=PetCheck(x,y+1);  break;
		case 2: a=PetCheck(x+1,y);  break;
		case 3: a=PetCheck(x-1,y);  break;
		}
		if(a>=0){

			if(mode==1){
				gm.p.choice=a;
				gm.m.LoadPopup(7, 0, 0);
			} else {
				DownMent=gm.p.name[gm.p.dat[a][5]];
			}
			return true;
		}
		return false;
	}

	/**
	 * Only pets at rest, with position equal to target, count, so a walking pet is never picked.
	 */
	public int PetCheck(int x2,int y2){
		for(byte j=0; j<gm.p.nowmaxpet; j++){
			if(gm.p.dat[j][0]>=0){
				if(gm.p.dat[j][1]==gm.p.dat[j][10] && gm.p.dat[j][2]==gm.p.dat[j][11]){
					if(gm.p.dat[j][1]==x2 && gm.p.dat[j][2]==y2){
						return j;
					}	
				}
			}
		}
		return -1;
	}

	/**
	 * Clamps a column to 0..`mapx`-1. Example: -2 gives 0, and `mapx`+3 gives `mapx`-1.
	 */
	public int CheckInMap(int x2){
		if(x2<0){
			return 0;
		} else if (x2>= gm.mapx){
			return  gm.mapx-1;
		} else {
		return x2;
		}	
	}

	/**
	 * Starts job `kind` with the frame, tick and value fields cleared. PlayCh runs its timer and
	 * calls EndWork when the job finishes. Early returns leave the character standing, with a talk
	 * shown.
	 */
	public void WorkSet(int kind){

		work[0]=(byte)kind;work[1]=work[2]=work[3]=0;
		switch(kind){
		case 0: case 1: case 2: case 3: case 6:
			// Sowing uses seed slot 0, so an empty slot 0 refuses with talk 86.
			if(kind==2 && gm.seed[0][0]<0){
				current=1;
				gm.TalkSet(0, 86, ""); 
				return;
			}else {
			CheckWorkImage(0);State=WORK;break;
			}
		case 4:
			CheckWorkImage(0);State=WORK;
			// Harvest takes the crop out at the start, and `work[3]` keeps the crop id so DrawCh
			// can lift it.
			TakeCrop(true,x, y);			
			break;	
		case 5:
			if(gm.opt[26]!=4) {current=1;}
			State=WORK;
			break;
		case 7:
			CheckWorkImage(0);State=WORK;	
			break;
		case 10: case 8:
			// Pen products need a free basket slot up front, because EndWork writes into EmptySlot
			// without checking.
			byte a=(byte)EmptySlot(0);State=WORK;
			if(a==-1){
				State=STAY;gm.TalkSet(0, 66, ""); return;
			}
			break;
		case 9: case 11:
			State=WORK;
			if(work[0]==9){
				// Job 9 needs as many empty basket slots as the pen's remaining count
				// `gachuk[1][whe][4]`, then takes one count off at once.
				a=(byte)CountBasket(-1);
				if(a<gm.p.gachuk[1][whe][4]){
					State=STAY;
					gm.TalkSet(0, 66, "");
					return;
				} else {
					gm.p.gachuk[1][whe][4]--;
					CheckWorkImage(0);
				}	
			} else { CheckWorkImage(2);}
			break;
		}
		// The character turns down for the job, except while `opt[26]`==4 and for jobs 8 and 10.
		if(gm.opt[26]!=4 && work[0]!=8 && work[0]!=10) {current=1;}
	}

	/**
	 * With `edit` true this is the player's harvest: the crop id goes to `work[3]`, and a full
	 * basket cancels the job with talk 66. The crop's quality `crop[8]` goes into the basket with
	 * it.
	 */
	public void TakeCrop(boolean edit,int x1,int y1){
		byte a=-1;
		if(edit){
			work[3]=(byte)gm.crop[gm.cpoint[gm.Where][x1][y1]][1];
		} else {
			a=(byte)gm.crop[gm.cpoint[gm.Where][x1][y1]][1];
		}
		byte i=(byte)EmptySlot(0);
		if(i==-1){
			if(edit){	State=STAY; current=1;		
			gm.TalkSet(0, 66, "");}
			return;
		}
		// Mode 1 adds 30 and 40 to the `hp` values.
		HPFP(30,40,1);
		if(edit){
			gm.basket[i][0]=work[3];
		} else {
			gm.basket[i][0]=(byte)a;
		}
		gm.basket[i][1]=(byte)gm.crop[gm.cpoint[gm.Where][x1][y1]][8];
		// `crop[9]` counts the harvests left. The last one deletes the crop and resets the tile to
		// 100 with a bat entry. Earlier ones step the stage `crop[2]` back one, so the crop grows
		// again.
		if(gm.crop[gm.cpoint[gm.Where][x1][y1]][9]<=0){
			DeleteCrop(gm.cpoint[gm.Where][x1][y1],gm.Where);
			ChangeBlock(x1, y1, 100);
			InsertBat(x1,y1,0,96);
		} else {
			gm.crop[gm.cpoint[gm.Where][x1][y1]][3]=0;
			gm.crop[gm.cpoint[gm.Where][x1][y1]][2]--;
			gm.MakeTile(gm.bg, x1, y1, x1*gm.bsize-gm.scx, y1*gm.bsize-gm.scy);	
			gm.CheckAlpha(gm.bg, x1*gm.bsize-gm.scx, y1*gm.bsize-gm.scy, gm.bsize, gm.bsize);
			gm.crop[gm.cpoint[gm.Where][x1][y1]][9]--;
		}
		gm.dat3[1]++;
	}

	/**
	 * Applies the finished job. Jobs 0, 1 and 3 spread to neighbours by skill level: level 1 adds
	 * the cells above and below, level 2 left and right, level 3 the diagonals. Example:
	 * `skill[4]`=2 affects up to 5 cells. DrawCh previews the same tests.
	 */
	public void EndWork(){
		int a;
		switch(work[0]){
		case 0:
			ChangeBlock(x, y, 0);
			InsertBat(x,y,1,288);
			if(skill[4]>=1){
				// Job 0 spreads only to cells whose `tiledat[2]` has bits 0 and 3 and that carry
				// no blocks.
				if(y>0 && (gm.tiledat[2][gm.tile[x][y-1]] & 1)==1 && (gm.tiledat[2][gm.tile[x][y-1]] >> 3 & 1)==1 && gm.block[x][y-1][0]==-1 && gm.block[x][y-1][1]==-1){
					ChangeBlock(x, y-1, 0);
					InsertBat(x,y-1,1,288);
				}
				if(y<19 && (gm.tiledat[2][gm.tile[x][y+1]] & 1)==1 && (gm.tiledat[2][gm.tile[x][y+1]] >> 3 & 1)==1 && gm.block[x][y+1][0]==-1 && gm.block[x][y+1][1]==-1){
					ChangeBlock(x, y+1, 0);
					InsertBat(x,y+1,1,288);
				}
				if(skill[4]>=2){
					if(x>0 && (gm.tiledat[2][gm.tile[x-1][y]] & 1)==1 && (gm.tiledat[2][gm.tile[x-1][y]] >> 3 & 1)==1 && gm.block[x-1][y][0]==-1 && gm.block[x-1][y][1]==-1){
						ChangeBlock(x-1, y, 0);
						InsertBat(x-1,y,1,288);
					}
					if(x<19 && (gm.tiledat[2][gm.tile[x+1][y]] & 1)==1 && (gm.tiledat[2][gm.tile[x+1][y]] >> 3 & 1)==1 && gm.block[x+1][y][0]==-1 && gm.block[x+1][y][1]==-1){
						ChangeBlock(x+1, y, 0);
						InsertBat(x+1,y,1,288);
					}
					if(skill[4]>=3){
						if(y>0 && x>0 && (gm.tiledat[2][gm.tile[x-1][y-1]] & 1)==1 && (gm.tiledat[2][gm.tile[x-1][y-1]] >> 3 & 1)==1 && gm.block[x-1][y-1][0]==-1 && gm.block[x-1][y-1][1]==-1){
							ChangeBlock(x-1, y-1, 0);
							InsertBat(x-1,y-1,1,288);
						}
						if(y>0 && x<19 && (gm.tiledat[2][gm.tile[x+1][y-1]] & 1)==1 && (gm.tiledat[2][gm.tile[x+1][y-1]] >> 3 & 1)==1 && gm.block[x+1][y-1][0]==-1 && gm.block[x+1][y-1][1]==-1){
							ChangeBlock(x+1, y-1, 0);
							InsertBat(x+1,y-1,1,288);
						}
						if(y<19 &&  x>0 && (gm.tiledat[2][gm.tile[x-1][y+1]] & 1)==1 && (gm.tiledat[2][gm.tile[x-1][y+1]] >> 3 & 1)==1 && gm.block[x-1][y+1][0]==-1 && gm.block[x-1][y+1][1]==-1){
							ChangeBlock(x-1, y+1, 0);
							InsertBat(x-1,y+1,1,288);
						}
						if(y<19 && x<19  && (gm.tiledat[2][gm.tile[x+1][y+1]] & 1)==1 && (gm.tiledat[2][gm.tile[x+1][y+1]] >> 3 & 1)==1 && gm.block[x+1][y+1][0]==-1 && gm.block[x+1][y+1][1]==-1){
							ChangeBlock(x+1, y+1, 0);
							InsertBat(x+1,y+1,1,288);
						}
					}
				}
			}

			break;
		case 1:
			ChangeBlock(x, y, 100);
			InsertBat(x,y,0,288);
			if(skill[5]>=1){
				// Job 1 spreads only to open cells with bit 3 clear and tile below 100.
				if(y>0 && (gm.tiledat[2][gm.tile[x][y-1]] & 1)==1 && gm.tile[x][y-1]<100 && (gm.tiledat[2][gm.tile[x][y-1]] >> 3 & 1)==0 && gm.block[x][y-1][0]==-1 && gm.block[x][y-1][1]==-1){
					ChangeBlock(x, y-1, 100);
					InsertBat(x,y-1,0,288);
				}
				if(y<19 && (gm.tiledat[2][gm.tile[x][y+1]] & 1)==1&& gm.tile[x][y+1]<100 && (gm.tiledat[2][gm.tile[x][y+1]] >> 3 & 1)==0 && gm.block[x][y+1][0]==-1 && gm.block[x][y+1][1]==-1){
					ChangeBlock(x, y+1, 100);
					InsertBat(x,y+1,0,288);
				}
				if(skill[5]>=2){
					if(x>0 && (gm.tiledat[2][gm.tile[x-1][y]] & 1)==1 && gm.tile[x-1][y]<100 && (gm.tiledat[2][gm.tile[x-1][y]] >> 3 & 1)==0 && gm.block[x-1][y][0]==-1 && gm.block[x-1][y][1]==-1){
						ChangeBlock(x-1, y, 100);
						InsertBat(x-1,y,0,288);
					}
					if(x<19 && (gm.tiledat[2][gm.tile[x+1][y]] & 1)==1 && gm.tile[x+1][y]<100 && (gm.tiledat[2][gm.tile[x+1][y]] >> 3 & 1)==0 && gm.block[x+1][y][0]==-1 && gm.block[x+1][y][1]==-1){
						ChangeBlock(x+1, y, 100);
						InsertBat(x+1,y,0,288);
					}
					if(skill[5]>=3){
						if(y>0 && x>0 && (gm.tiledat[2][gm.tile[x-1][y-1]] & 1)==1 && gm.tile[x-1][y-1]<100 && (gm.tiledat[2][gm.tile[x-1][y-1]] >> 3 & 1)==0 && gm.block[x-1][y-1][0]==-1 && gm.block[x-1][y-1][1]==-1){
							ChangeBlock(x-1, y-1, 100);
							InsertBat(x-1,y-1,0,288);
						}
						if(y>0 && x<19 && (gm.tiledat[2][gm.tile[x+1][y-1]] & 1)==1 && gm.tile[x+1][y-1]<100 && (gm.tiledat[2][gm.tile[x+1][y-1]] >> 3 & 1)==0 && gm.block[x+1][y-1][0]==-1 && gm.block[x+1][y-1][1]==-1){
							ChangeBlock(x+1, y-1, 100);
							InsertBat(x+1,y-1,0,288);
						}
						if(y<19 &&  x>0 && (gm.tiledat[2][gm.tile[x-1][y+1]] & 1)==1 && gm.tile[x-1][y+1]<100 && (gm.tiledat[2][gm.tile[x-1][y+1]] >> 3 & 1)==0 && gm.block[x-1][y+1][0]==-1 && gm.block[x-1][y+1][1]==-1){
							ChangeBlock(x-1, y+1, 100);
							InsertBat(x-1,y+1,0,288);
						}
						if(y<19 && x<19  && (gm.tiledat[2][gm.tile[x+1][y+1]] & 1)==1 && gm.tile[x+1][y+1]<100 && (gm.tiledat[2][gm.tile[x+1][y+1]] >> 3 & 1)==0 && gm.block[x+1][y+1][0]==-1 && gm.block[x+1][y+1][1]==-1){
							ChangeBlock(x+1, y+1, 100);
							InsertBat(x+1,y+1,0,288);
						}
					}
				}
			}

			break;
		case 2:
			// `cpoint` points at index `maxcrop` before InsertCrop appends there, so the two stay
			// in step.
			gm.cpoint[gm.Where][x][y]=(byte)gm.maxcrop;
			InsertCrop(0);
			ChangeBlock(x, y, gm.tile[x][y]);
			break;		
		case 3:
			gm.tile[x][y]=101;
			gm.crop[gm.cpoint[gm.Where][x][y]][5]=9000;
			ChangeBlock(x, y, gm.tile[x][y]);
			// Watering spreads only to tile-100 cells that hold a crop, and each costs a unit of
			// `dat1[4]`.
			if(skill[6]>=1){
				if(y>0 && (gm.tiledat[2][gm.tile[x][y-1]] & 1)==1 && gm.tile[x][y-1]==100 && gm.cpoint[Where][x][y-1]>=0){
					gm.tile[x][y-1]=101;
					gm.crop[gm.cpoint[gm.Where][x][y-1]][5]=9000;
					ChangeBlock(x, y-1, gm.tile[x][y-1]);
					gm.dat1[4]--;
				}
				if(y<19 && (gm.tiledat[2][gm.tile[x][y+1]] & 1)==1 && gm.tile[x][y+1]==100 && gm.cpoint[Where][x][y+1]>=0){
					gm.tile[x][y+1]=101;
					gm.crop[gm.cpoint[gm.Where][x][y+1]][5]=9000;
					ChangeBlock(x, y+1, gm.tile[x][y+1]);
					gm.dat1[4]--;
				}
				if(skill[6]>=2){
					if(x>0 && (gm.tiledat[2][gm.tile[x-1][y]] & 1)==1 && gm.tile[x-1][y]==100 && gm.cpoint[Where][x-1][y]>=0){
						gm.tile[x-1][y]=101;
						gm.crop[gm.cpoint[gm.Where][x-1][y]][5]=9000;
						ChangeBlock(x-1, y, gm.tile[x-1][y]);
						gm.dat1[4]--;
					}
					if(x<19 && (gm.tiledat[2][gm.tile[x+1][y]] & 1)==1 && gm.tile[x+1][y]==100 && gm.cpoint[Where][x+1][y]>=0){
						gm.tile[x+1][y]=101;
						gm.crop[gm.cpoint[gm.Where][x+1][y]][5]=9000;
						ChangeBlock(x+1, y, gm.tile[x+1][y]);
						gm.dat1[4]--;
					}
					if(skill[6]>=3){
						if(y>0 && x>0 && (gm.tiledat[2][gm.tile[x-1][y-1]] & 1)==1 && gm.tile[x-1][y-1]==100 && gm.cpoint[Where][x-1][y-1]>=0){
							gm.tile[x-1][y-1]=101;
							gm.crop[gm.cpoint[gm.Where][x-1][y-1]][5]=9000;
							ChangeBlock(x-1, y-1, gm.tile[x-1][y-1]);
							gm.dat1[4]--;
						}
						if(y>0 && x<19 && (gm.tiledat[2][gm.tile[x+1][y-1]] & 1)==1 && gm.tile[x+1][y-1]==100 && gm.cpoint[Where][x+1][y-1]>=0){
							gm.tile[x+1][y-1]=101;
							gm.crop[gm.cpoint[gm.Where][x+1][y-1]][5]=9000;
							ChangeBlock(x+1, y-1, gm.tile[x+1][y-1]);
							gm.dat1[4]--;
						}
						if(y<19 &&  x>0 && (gm.tiledat[2][gm.tile[x-1][y+1]] & 1)==1 && gm.tile[x-1][y+1]==100 && gm.cpoint[Where][x-1][y+1]>=0){
							gm.tile[x-1][y+1]=101;
							gm.crop[gm.cpoint[gm.Where][x-1][y+1]][5]=9000;
							ChangeBlock(x-1, y+1, gm.tile[x-1][y+1]);
							gm.dat1[4]--;
						}
						if(y<19 && x<19  && (gm.tiledat[2][gm.tile[x+1][y+1]] & 1)==1 && gm.tile[x+1][y+1]==100 && gm.cpoint[Where][x+1][y+1]>=0){
							gm.tile[x+1][y+1]=101;
							gm.crop[gm.cpoint[gm.Where][x+1][y+1]][5]=9000;
							ChangeBlock(x+1, y+1, gm.tile[x+1][y+1]);
							gm.dat1[4]--;
						}
					}
				}
			}
			// ActionOk checked for one unit only, so spreading can go negative. Example: 1 unit
			// left and two neighbours gives -1, which is clamped to 0 with both neighbours still
			// watered.
			if(gm.dat1[4]<0)gm.dat1[4]=0;
			break;
		case 6:
			DeleteCrop(gm.cpoint[gm.Where][x][y],gm.Where);
			InsertBat(x,y,0,100);
			ChangeBlock(x, y, 100);	
			break;	
		case 7:
			if(gm.opt[17]==1 && gm.Where==1){
				gm.ExplanSet("获得了蛤蟆", 0);
				gm.opt[17]=0; gm.dat3[5]=113;
				gm.SaveGame(false);
			} else {
				gm.ExplanSet(gm.fname[work[3]]+" 获得", 0);
			}
			break;			
		case 8: case 10:
			a=EmptySlot(0);
			// Product code is 100+`Where`, and the pen row goes back to state 1.
			gm.basket[a][0]=(byte)(100+gm.Where);
			gm.p.gachuk[gm.Where][whe][0]=1;	
			break;
		case 9:
			gm.p.gachuk[1][whe][0]=1;
			break;
		}


		State=STAY;
		// `opt[3]` steps a tutorial: 1 cycles talks 24..27, 2 shows 30 and moves to 3, and 3 shows
		// 32 and clears the flag.
		if(gm.opt[3]==1){
			tou=(byte)((tou+1)%4); gm.TalkSet(0, 24+tou, "");
		} else if (gm.opt[3]==2){
			gm.TalkSet(0, 30, "");gm.opt[3]=3;
		} else if (gm.opt[3]==3){
			gm.TalkSet(0, 32, "");gm.opt[3]=0;
		}
		nowact=CheckDownAction();
		// Job 7 skips the bottom repaint while `gm.Tou`>=0.
		if(work[0]==7 && gm.Tou>=0){gm.DRepaint=false;
		} else { gm.DRepaint=true;}
	}

	/**
	 * Moves NPC `a` to the first open neighbour, trying right, left, up, down with full CanMove.
	 * With all four blocked the NPC stays where it is.
	 */
	public void FindNearSpace(int a){
		if(CheckOk(2,x,y,0)){
			gm.n.NPCMove(a,Where,x+1,y); 
		} else 	if(CheckOk(3,x,y,0)){
			gm.n.NPCMove(a,Where,x-1,y);
		} else 	if(CheckOk(0,x,y,0)){
			gm.n.NPCMove(a,Where,x,y-1);
		} else 	if(CheckOk(1,x,y,0)){
			gm.n.NPCMove(a,Where,x,y+1); 
		}
	}

	/**
	 * Keeps one bat entry per cell, removing the old one first. The new entry is appended at
	 * `maxbat`, and `bpoint` records its index.
	 */
	public void InsertBat(int x1,int y1,int type,int pic){
		if(gm.bpoint[Where][x1][y1]>=0){
			DeleteBat(gm.bpoint[Where][x1][y1],Where);
		}
		gm.bat[gm.maxbat][0]=(short)Where;
		gm.bat[gm.maxbat][1]=(short)type;
		gm.bat[gm.maxbat][2]=(short)pic;
		gm.bat[gm.maxbat][3]=(short)x1;
		gm.bat[gm.maxbat][4]=(short)y1;
		gm.bat[gm.maxbat][5]=0;
		gm.bpoint[Where][x1][y1]=(byte)gm.maxbat;
		gm.maxbat++;

	}
	/**
	 * Removes entry `a` by shifting later rows down one. Each shifted row's `bpoint` is
	 * decremented, looked up by its own map [0] and cell [3],[4], so the indexes stay valid across
	 * all maps.
	 */
	public void DeleteBat(int a,int Where2){
		byte b,c;
		c=(byte)gm.bat[0].length;
		gm.bpoint[Where2][gm.bat[a][3]][gm.bat[a][4]]=-1;
		for(b=(byte)a; b<gm.maxbat-1; b++){
			for(byte d=0; d<c; d++){
				gm.bat[b][d]=gm.bat[b+1][d];
			}
			gm.bpoint[gm.bat[b][0]][gm.bat[b][3]][gm.bat[b][4]]--;
		}
		if(gm.maxbat>0){gm.maxbat--;}
	}
	/**
	 * Same shift as DeleteBat for crops. The crop's map is [0] and its cell [6],[7], and `cpoint`
	 * is decremented for each shifted row.
	 */
	public void DeleteCrop(int a,int Where2){
		byte b,c;
		c=(byte)gm.crop[0].length;
		gm.cpoint[Where2][gm.crop[a][6]][gm.crop[a][7]]=-1;
		for(b=(byte)a; b<gm.maxcrop-1; b++){
			for(byte d=0; d<c; d++){
				gm.crop[b][d]=gm.crop[b+1][d];
			}
			gm.cpoint[gm.crop[b][0]][gm.crop[b][6]][gm.crop[b][7]]--;
		}
		if(gm.maxcrop>0){gm.maxcrop--;}
	}
	public void InsertCrop(int a){
		int c=gm.maxcrop,b=0;
		// A bat entry on the cell carries its [5] value into the crop as [5]=b*100 (3 becomes
		// 300), and is then removed.
		if(gm.bpoint[Where][x][y]>=0){
			b=gm.bat[gm.bpoint[Where][x][y]][5];
			DeleteBat(gm.bpoint[Where][x][y],Where);
		}

		gm.crop[c][0]=(short)gm.Where;
		gm.crop[c][1]=gm.seed[a][0];
		gm.crop[c][2]=0;
		gm.crop[c][3]=0;
		gm.crop[c][4]=0;
		gm.crop[c][5]=(short)(b*100);
		gm.crop[c][6]=(short)x;
		gm.crop[c][7]=(short)y;
		gm.crop[c][8]=gm.seed[a][1];
		// `crop[9]`, the harvest count TakeCrop counts down, comes from `cdat0[kind][3]`.
		// `crop[8]` takes the seed's quality.
		gm.crop[c][9]=gm.cdat0[gm.seed[a][0]][3];
		gm.maxcrop++;
		// The used seed in slot 0 is removed by shifting later slots down until the first empty
		// one. This reads seed[i+1] up to index 40.
		for(byte i=0; i<40; i++){
			if(gm.seed[i+1][0]>=0){
				gm.seed[i][0]=gm.seed[i+1][0];
				gm.seed[i][1]=gm.seed[i+1][1];
			} else {
				gm.seed[i][0]=-1;i=40;
			}
		}
	}

	/**
	 * Stores the tile and rebuilds the cell and its four neighbours, each only while InScreen
	 * holds.
	 */
	public void ChangeBlock(int x1,int y1,int block){
		gm.tile[x1][y1]=(byte)block;
		if(InScreen(x1,y1)){
			gm.MakeTile(gm.bg,x1,y1, x1*gm.bsize-gm.scx, y1*gm.bsize-gm.scy);
			gm.CheckAlpha(gm.bg,x1*gm.bsize-gm.scx, y1*gm.bsize-gm.scy, gm.bsize, gm.bsize); 
		}
		if(InScreen(x1,y1-1)) {
			gm.MakeTile(gm.bg,x1,y1-1, x1*gm.bsize-gm.scx, (y1-1)*gm.bsize-gm.scy); 
			gm.CheckAlpha(gm.bg,x1*gm.bsize-gm.scx, (y1-1)*gm.bsize-gm.scy, gm.bsize, gm.bsize);
		}
		if(InScreen(x1,y1+1)) {
			gm.MakeTile(gm.bg,x1,y1+1, x1*gm.bsize-gm.scx, (y1+1)*gm.bsize-gm.scy);
			gm.CheckAlpha(gm.bg,x1*gm.bsize-gm.scx, (y1+1)*gm.bsize-gm.scy, gm.bsize, gm.bsize);		
		}
		if(InScreen(x1+1,y1)) { 
			gm.MakeTile(gm.bg,x1+1,y1, (x1+1)*gm.bsize-gm.scx, y1*gm.bsize-gm.scy); 
			gm.CheckAlpha(gm.bg,(x1+1)*gm.bsize-gm.scx, y1*gm.bsize-gm.scy, gm.bsize, gm.bsize); 
		}
		if(InScreen(x1-1,y1)) { 
			gm.MakeTile(gm.bg,x1-1,y1, (x1-1)*gm.bsize-gm.scx, y1*gm.bsize-gm.scy); 
			gm.CheckAlpha(gm.bg,(x1-1)*gm.bsize-gm.scx, y1*gm.bsize-gm.scy, gm.bsize, gm.bsize); 
		}	

	}
	/**
	 * True only inside the map and inside the visible range `sx..ex`, `sy..ey`, both ends
	 * included.
	 */
	public boolean InScreen(int x1,int y1){
		if(x1<0 || x1>=gm.mapx){ return false;
		} else if (y1<0 || y1>=gm.mapy){ return false;
		} else if (x1<gm.sx || x1>gm.ex){ return false;
		} else if (y1<gm.sy || y1>gm.ey){ return false;
		} return true;
	}
	/**
	 * Reloads sprites only when the kind changes. Kind 1 always reloads, and the facing `current`
	 * is passed along.
	 */
	public void CheckWorkImage(int kind){
		if(ImageWhat!=kind || kind==1){
			gm.im.LoadCh(kind+1, current);	
		}	
		ImageWhat=kind;
	}

	public void DrawCh(Graphics g,ImageData img){

		// Screen anchor of the character: canvas offset, plus the cell times `bsize`, minus
		// scroll, plus the step offset, with a small fixed adjustment.
		int x1=gm.w+	x*gm.bsize-gm.scx+movex-3, y1=gm.h+	(y+1)*gm.bsize-gm.scy+movey-4;
		if(gm.opt[28]>=3)return;
		if(gm.opt[2]==0){

			switch(State){
			case STAY: case DELAY: case S6:
				// Outside mode 2 and the ending, the normal sprites `ChS` are used. Otherwise the
				// `ChW` set is used, plus a second sprite chosen by `gm.p.choice`.
				if(gm.opt[46]!=2 && !gm.Ending){
					g.drawImage(img.ChS[current*3]  ,x1,y1,36);
					if(gm.opt[30]==1 && Where==58 && point[2]>=0 ){g.drawImage(img.Crop[point[2]]  ,x1+22,y1,36);}
					break;
				}
				g.drawImage(img.ChW[current*3]  ,x1+2,y1,36);
				if(!gm.Ending){
					if (gm.opt[8]==1){
						g.drawImage(img.ChW[7+gm.p.choice]  ,x1+18,gm.h+11*gm.bsize-gm.scy-4,36);
					} else {
						g.drawImage(img.ChW[7+gm.p.choice]  ,x1+18,y1,36);
					}
				}
				break;

			case MOVE:
				if(gm.opt[46]!=2 && !gm.Ending){
					g.drawImage(img.ChS[current*3+chframe[1]]  ,x1,y1,36);
					break;
				}
				g.drawImage(img.ChW[current*3+chframe[1]]  ,x1+2,y1,36);
				if(!gm.Ending){
					if (gm.opt[8]==1){
						g.drawImage(img.ChW[7+gm.p.choice]  ,x1+18,gm.h+11*gm.bsize-gm.scy-4,36);
					} else {
						g.drawImage(img.ChW[7+gm.p.choice]  ,x1+18,y1+movey/4%2,36);
					}	}
				break;

			case WORK:
				switch(work[0]){
				// Neighbour previews in the row above are drawn before the character, and those in
				// the same row and below after it, so the overlaps stack by row. The cell tests
				// match EndWork.
				case 0:
					if(skill[4]>=1){
						if(y>0 && (gm.tiledat[2][gm.tile[x][y-1]] & 1)==1 
								&& (gm.tiledat[2][gm.tile[x][y-1]] >> 3 & 1)==1 && gm.block[x][y-1][0]==-1 && gm.block[x][y-1][1]==-1){
							g.drawImage(img.ChW[10+work[1]],gm.w+gm.bsize*x-gm.scx+8,gm.h+gm.bsize*(y-1)-gm.scy+2,3);
						}
						if(skill[4]>=3){
							if(y>0 && x>0 && (gm.tiledat[2][gm.tile[x-1][y-1]] & 1)==1 
									&& (gm.tiledat[2][gm.tile[x-1][y-1]] >> 3 & 1)==1 && gm.block[x-1][y-1][0]==-1 && gm.block[x-1][y-1][1]==-1){
								g.drawImage(img.ChW[10+work[1]],gm.w+gm.bsize*(x-1)-gm.scx+8,gm.h+gm.bsize*(y-1)-gm.scy+2,3);
							}
							if(y>0 && x<19 && (gm.tiledat[2][gm.tile[x+1][y-1]] & 1)==1
									&& (gm.tiledat[2][gm.tile[x+1][y-1]] >> 3 & 1)==1 && gm.block[x+1][y-1][0]==-1 && gm.block[x+1][y-1][1]==-1){
								g.drawImage(img.ChW[10+work[1]],gm.w+gm.bsize*(x+1)-gm.scx+8,gm.h+gm.bsize*(y-1)-gm.scy+2,3);
							}
						}
					}
					g.drawImage(img.ChW[0+work[1]],x1,y1,36);
					if(skill[4]>=1){
						if(y<19 && (gm.tiledat[2][gm.tile[x][y+1]] & 1)==1 
								&& (gm.tiledat[2][gm.tile[x][y+1]] >> 3 & 1)==1 && gm.block[x][y+1][0]==-1 && gm.block[x][y+1][1]==-1){
							g.drawImage(img.ChW[10+work[1]],gm.w+gm.bsize*x-gm.scx+8,gm.h+gm.bsize*(y+1)-gm.scy+2,3);
						}
						if(skill[4]>=2){
							if(x>0 && (gm.tiledat[2][gm.tile[x-1][y]] & 1)==1 
									&& (gm.tiledat[2][gm.tile[x-1][y]] >> 3 & 1)==1 && gm.block[x-1][y][0]==-1 && gm.block[x-1][y][1]==-1){
								g.drawImage(img.ChW[10+work[1]],gm.w+gm.bsize*(x-1)-gm.scx+8,gm.h+gm.bsize*(y)-gm.scy+2,3);
							}
							if(x<19 && (gm.tiledat[2][gm.tile[x+1][y]] & 1)==1 
									&& (gm.tiledat[2][gm.tile[x+1][y]] >> 3 & 1)==1 && gm.block[x+1][y][0]==-1 && gm.block[x+1][y][1]==-1){
								g.drawImage(img.ChW[10+work[1]],gm.w+gm.bsize*(x+1)-gm.scx+8,gm.h+gm.bsize*(y)-gm.scy+2,3);
							}
							if(skill[4]>=3){
								if(y<19 && x>0 && (gm.tiledat[2][gm.tile[x-1][y+1]] & 1)==1
										&& (gm.tiledat[2][gm.tile[x-1][y+1]] >> 3 & 1)==1 && gm.block[x-1][y+1][0]==-1 && gm.block[x-1][y+1][1]==-1){
									g.drawImage(img.ChW[10+work[1]],gm.w+gm.bsize*(x-1)-gm.scx+8,gm.h+gm.bsize*(y+1)-gm.scy+2,3);
								}
								if(y<19 && x<19 && (gm.tiledat[2][gm.tile[x+1][y+1]] & 1)==1
										&& (gm.tiledat[2][gm.tile[x+1][y+1]] >> 3 & 1)==1 && gm.block[x+1][y+1][0]==-1 && gm.block[x+1][y+1][1]==-1){
									g.drawImage(img.ChW[10+work[1]],gm.w+gm.bsize*(x+1)-gm.scx+8,gm.h+gm.bsize*(y+1)-gm.scy+2,3);
								}
							}
						}
					}
					break;
				case 1:
					if(skill[5]>=1){
						if(y>0 && (gm.tiledat[2][gm.tile[x][y-1]] & 1)==1
								&& gm.tile[x][y-1]<100 && (gm.tiledat[2][gm.tile[x][y-1]] >> 3 & 1)==0 && gm.block[x][y-1][0]==-1 && gm.block[x][y-1][1]==-1){
							g.drawImage(img.ChW[12+work[1]],gm.w+gm.bsize*x-gm.scx+8,gm.h+gm.bsize*(y-1)-gm.scy+2,3);
						}
						if(skill[5]>=3){
							if(y>0 && x>0 && (gm.tiledat[2][gm.tile[x-1][y-1]] & 1)==1 && gm.tile[x-1][y-1]<100
									&& (gm.tiledat[2][gm.tile[x-1][y-1]] >> 3 & 1)==0 && gm.block[x-1][y-1][0]==-1 && gm.block[x-1][y-1][1]==-1){
								g.drawImage(img.ChW[12+work[1]],gm.w+gm.bsize*(x-1)-gm.scx+8,gm.h+gm.bsize*(y-1)-gm.scy+2,3);
							}
							if(y>0 && x<19 && (gm.tiledat[2][gm.tile[x+1][y-1]] & 1)==1 && gm.tile[x+1][y-1]<100 
									&& (gm.tiledat[2][gm.tile[x+1][y-1]] >> 3 & 1)==0 && gm.block[x+1][y-1][0]==-1 && gm.block[x+1][y-1][1]==-1){
								g.drawImage(img.ChW[12+work[1]],gm.w+gm.bsize*(x+1)-gm.scx+8,gm.h+gm.bsize*(y-1)-gm.scy+2,3);
							}
						}
					}


					g.drawImage(img.ChW[2+work[1]],x1,y1,36);
					if(skill[5]>=1){
						if(y<19 && (gm.tiledat[2][gm.tile[x][y+1]] & 1)==1 && gm.tile[x][y+1]<100
								&& (gm.tiledat[2][gm.tile[x][y+1]] >> 3 & 1)==0 && gm.block[x][y+1][0]==-1 && gm.block[x][y+1][1]==-1){
							g.drawImage(img.ChW[12+work[1]],gm.w+gm.bsize*x-gm.scx+8,gm.h+gm.bsize*(y+1)-gm.scy+2,3);
						}
						if(skill[5]>=2){
							if(x>0 && (gm.tiledat[2][gm.tile[x-1][y]] & 1)==1 && gm.tile[x-1][y]<100
									&& (gm.tiledat[2][gm.tile[x-1][y]] >> 3 & 1)==0 && gm.block[x-1][y][0]==-1 && gm.block[x-1][y][1]==-1){
								g.drawImage(img.ChW[12+work[1]],gm.w+gm.bsize*(x-1)-gm.scx+8,gm.h+gm.bsize*(y)-gm.scy+2,3);
							}
							if(x<19 && (gm.tiledat[2][gm.tile[x+1][y]] & 1)==1 && gm.tile[x+1][y]<100
									&& (gm.tiledat[2][gm.tile[x+1][y]] >> 3 & 1)==0 && gm.block[x+1][y][0]==-1 && gm.block[x+1][y][1]==-1){
								g.drawImage(img.ChW[12+work[1]],gm.w+gm.bsize*(x+1)-gm.scx+8,gm.h+gm.bsize*(y)-gm.scy+2,3);
							}
							if(skill[5]>=3){
								if(y<19 && x>0 && (gm.tiledat[2][gm.tile[x-1][y+1]] & 1)==1 && gm.tile[x-1][y+1]<100
										&& (gm.tiledat[2][gm.tile[x-1][y+1]] >> 3 & 1)==0 && gm.block[x-1][y+1][0]==-1 && gm.block[x-1][y+1][1]==-1){
									g.drawImage(img.ChW[12+work[1]],gm.w+gm.bsize*(x-1)-gm.scx+8,gm.h+gm.bsize*(y+1)-gm.scy+2,3);
								}
								if(y<19 && x<19 && (gm.tiledat[2][gm.tile[x+1][y+1]] & 1)==1 && gm.tile[x+1][y+1]<100
										&& (gm.tiledat[2][gm.tile[x+1][y+1]] >> 3 & 1)==0 && gm.block[x+1][y+1][0]==-1 && gm.block[x+1][y+1][1]==-1){
									g.drawImage(img.ChW[12+work[1]],gm.w+gm.bsize*(x+1)-gm.scx+8,gm.h+gm.bsize*(y+1)-gm.scy+2,3);
								}
							}
						}
					}

					break;
				case 2:
					g.drawImage(img.ChW[4+work[1]],x1,y1,36);
					break;
				case 3:
					if(skill[6]>=1){
						if(y>0 && (gm.tiledat[2][gm.tile[x][y-1]] & 1)==1 && gm.tile[x][y-1]==100  && gm.cpoint[Where][x][y-1]>=0
								&& gm.block[x][y-1][0]==-1 && gm.block[x][y-1][1]==-1){
							g.drawImage(img.ChW[14+work[1]],gm.w+gm.bsize*x-gm.scx+8,gm.h+gm.bsize*(y-1)-gm.scy+2,3);
						}
						if(skill[6]>=3){
							if(y>0 && x>0 && (gm.tiledat[2][gm.tile[x-1][y-1]] & 1)==1 && gm.tile[x-1][y-1]==100  && gm.cpoint[Where][x-1][y-1]>=0
									&& gm.block[x-1][y-1][0]==-1 && gm.block[x-1][y-1][1]==-1){
								g.drawImage(img.ChW[14+work[1]],gm.w+gm.bsize*(x-1)-gm.scx+8,gm.h+gm.bsize*(y-1)-gm.scy+2,3);
							}
							if(y>0 && x<19 && (gm.tiledat[2][gm.tile[x+1][y-1]] & 1)==1 && gm.tile[x+1][y-1]==100  && gm.cpoint[Where][x+1][y-1]>=0
									&& gm.block[x+1][y-1][0]==-1 && gm.block[x+1][y-1][1]==-1){
								g.drawImage(img.ChW[14+work[1]],gm.w+gm.bsize*(x+1)-gm.scx+8,gm.h+gm.bsize*(y-1)-gm.scy+2,3);
							}
						}
					}
					g.drawImage(img.ChW[6+work[1]],x1-1,y1+1,36);
					if(skill[6]>=1){
						if(y<19 && (gm.tiledat[2][gm.tile[x][y+1]] & 1)==1 && gm.tile[x][y+1]==100  && gm.cpoint[Where][x][y+1]>=0
								&& gm.block[x][y+1][0]==-1 && gm.block[x][y+1][1]==-1){
							g.drawImage(img.ChW[14+work[1]],gm.w+gm.bsize*x-gm.scx+8,gm.h+gm.bsize*(y+1)-gm.scy+2,3);
						}
						if(skill[6]>=2){
							if(x>0 && (gm.tiledat[2][gm.tile[x-1][y]] & 1)==1 && gm.tile[x-1][y]==100  && gm.cpoint[Where][x-1][y]>=0
									&& gm.block[x-1][y][0]==-1 && gm.block[x-1][y][1]==-1){
								g.drawImage(img.ChW[14+work[1]],gm.w+gm.bsize*(x-1)-gm.scx+8,gm.h+gm.bsize*(y)-gm.scy+2,3);
							}
							if(x<19 && (gm.tiledat[2][gm.tile[x+1][y]] & 1)==1 && gm.tile[x+1][y]==100  && gm.cpoint[Where][x+1][y]>=0
									&& gm.block[x+1][y][0]==-1 && gm.block[x+1][y][1]==-1){
								g.drawImage(img.ChW[14+work[1]],gm.w+gm.bsize*(x+1)-gm.scx+8,gm.h+gm.bsize*(y)-gm.scy+2,3);
							}
							if(skill[6]>=3){
								if(y<19 && x>0 && (gm.tiledat[2][gm.tile[x-1][y+1]] & 1)==1 && gm.tile[x-1][y+1]==100  && gm.cpoint[Where][x-1][y+1]>=0
										&& gm.block[x-1][y+1][0]==-1 && gm.block[x-1][y+1][1]==-1){
									g.drawImage(img.ChW[14+work[1]],gm.w+gm.bsize*(x-1)-gm.scx+8,gm.h+gm.bsize*(y+1)-gm.scy+2,3);
								}
								if(y<19 && x<19 && (gm.tiledat[2][gm.tile[x+1][y+1]] & 1)==1 && gm.tile[x+1][y+1]==100 && gm.cpoint[Where][x+1][y+1]>=0
										&& gm.block[x+1][y+1][0]==-1 && gm.block[x+1][y+1][1]==-1){
									g.drawImage(img.ChW[14+work[1]],gm.w+gm.bsize*(x+1)-gm.scx+8,gm.h+gm.bsize*(y+1)-gm.scy+2,3);
								}
							}
						}
					}
					break;
				case 4:
					g.drawImage(img.ChW[8+work[1]],x1,y1,36);
					g.drawImage(img.Crop[work[3]],x1+2,y1-work[1]*gm.bsize, 36);
					break;
				case 5:
					g.drawImage(img.ChS[25+work[3]],x1,y1,36);
					break;
				case 6:
					g.drawImage(img.ChW[2+work[1]],x1,y1,36);
					break;
				case 7:
					g.drawImage(img.ChW[8+work[1]],x1,y1,36);
					if(gm.opt[17]==1 && gm.Where==1){
						g.drawImage(img.Item[15],x1+2,y1-work[1]*gm.bsize, 36);
					} else {
						g.drawImage(img.Item[work[3]/5],x1+2,y1-work[1]*gm.bsize, 36);
					}
					break;
				// Pen progress bar is 32 pixels tall, and the white fill grows with `work[2]` up
				// to 30 before EndWork.
				case 8:
					g.drawImage(img.ChS[current*3],x1,y1,36);
					g.setColor(0x000000);
					g.fillRect(x1+25,y1-32,5,32);
					g.setColor(0xffffff);
					g.fillRect(x1+26,y1-work[2]-1,3,work[2]);
					break;
				case 9:
					g.drawImage(img.ChW[8+work[2]/10],x1,y1,36);
					g.drawImage(img.Item[20], x1+5,y1-work[2]/10*gm.bsize, 36);
					break;
				case 10:
					g.drawImage(img.ChS[current*3],x1,y1,36);
					g.setColor(0x000000);
					g.fillRect(x1-10,y1-32,5,32);
					g.setColor(0xffffff);
					g.fillRect(x1-9,y1-work[2]-1,3,work[2]);
					break;
				case 11:
					g.drawImage(img.ChS[current*3],x1,y1,36);
					if(work[2]<=10){
						g.drawImage(img.ChW[0], x1+3,y1,36);
					} else {
						g.drawImage(img.ChW[1+work[3]], x1+3,y1,36);
					}
					break;
				}
				break;
			// Fishing `chframe[0]`: 0 is waiting, 1 is a bite that bobs with `fdat[6]`, 2 is
			// reeling, with the line, lure and a tension bar `fdat[7]`/`fdat[8]` pixels wide.
			case FISHING:
				g.setColor(0xffffff);
				switch(chframe[0]){
				case 0:
					g.drawImage(img.ChW[0],x1-2,y1,36);
					g.drawLine(x1,y1-28, gm.w+fdat[4]+fdat[0], gm.h+fdat[5]+fdat[1]);
					break;
				case 1:
					g.drawImage(img.ChW[0],x1-2,y1,36);
					g.drawLine(x1,y1-28, gm.w+fdat[4]+fdat[0]+fdat[6]%2, gm.h+fdat[5]+fdat[1]);
					g.drawImage(img.ChW[7+fdat[6]%2],gm.w+fdat[4]+fdat[0]+fdat[6]%2,gm.h+fdat[5]+fdat[1],3);
					if(gm.Tou==1)g.drawImage(img.mini[fdat[6]%2],x1+11,y1-35, 33);
					break;
				case 2:
					g.drawImage(img.ChW[1+current*2+chframe[1]],x1-2,y1,36);
					int zx=0,zy=0;
					switch(current){
					case 0:
						if(chframe[1]==0){
							zx=12;zy=-36;
						} else {
							zx=8;zy=-30;
						}
						break;
					case 1:
						if(chframe[1]==0){
							zx=15;zy=-36;
						} else {
							zx=14;zy=-33;
						}
						break;
					case 2:
						if(chframe[1]==0){
							zx=7;zy=-35;
						} else {
							zx=7;zy=-33;
						}
						break;
					}
					g.drawLine(x1+zx,y1+zy, gm.w+fdat[4]+fdat[0], gm.h+fdat[5]+fdat[1]);
					g.drawImage(img.ChW[7+fdat[6]],gm.w+fdat[4]+fdat[0],gm.h+fdat[5]+fdat[1],3);
					g.setColor(0xfe5ff1);
					g.fillRect(gm.w+fdat[4]+1, gm.h+fdat[5]-60, fdat[7]/fdat[8], 3);

					if(gm.Tou==1){
						if(fdat[1]>30 )g.drawImage(img.mini[fdat[6]]  ,x1+11,y1-35,33);
						if(fdat[0]>30 ) { g.drawImage(img.mini[2+fdat[6]]  ,x1-5,y1-20,8);
						} else if (fdat[0]<18 ){ g.drawImage(img.mini[4+fdat[6]]  ,x1+27,y1-20,4); }
					}
					break;
				}
				break;
			case FALLDOWN:
				switch(chframe[0]){
				case 0: g.drawImage(img.ChS[17],x1-10,y1,36); break;
				case 1: g.drawImage(img.ChS[18],x1-25,y1,36); break;
				case 2: g.drawImage(img.ChS[19+chframe[1]/2%2],x1-10,y1,36); break;
				}
				break;		
			case SLEEP:
				switch(chframe[0]){
				case 0: case 2: g.drawImage(img.ChS[21],x1+14,y1-10,36); break;
				case 1: g.drawImage(img.ChS[22+chframe[1]/4],x1+26,y1-10,36); break;
				}
				break;
			case S3:
				g.drawImage(img.ChS[19+chframe[0]%2],x1-10,y1,36); break;
			case S4:
				switch(chframe[0]){
				case 0: g.drawImage(img.ChS[18],x1-25,y1,36); break;
				case 1: g.drawImage(img.ChS[19+chframe[1]/2%2],x1-10,y1,36); break;
				}
				break;
			case S5:
				g.drawImage(img.ChW[work[1]],x1,y1,36); 
				break;
			}
			if(gm.opt[46]==2 ){
				g.drawImage(img.ChW[16],gm.w+8*gm.bsize-gm.scx-8,gm.h+15*gm.bsize-gm.scy,36);
				if(gm.Where==94){
					g.drawImage(img.ChW[16],gm.w+8*gm.bsize-gm.scx-8,gm.h+7*gm.bsize-gm.scy-10,36);
					g.drawImage(img.ChW[15],gm.w+7*gm.bsize-gm.scx,gm.h+13*gm.bsize-gm.scy,36);
					g.drawImage(img.ChW[15],gm.w+12*gm.bsize-gm.scx,gm.h+13*gm.bsize-gm.scy,36);
					g.drawImage(img.ChW[15],gm.w+7*gm.bsize-gm.scx,gm.h+8*gm.bsize-gm.scy,36);
					g.drawImage(img.ChW[15],gm.w+12*gm.bsize-gm.scx,gm.h+8*gm.bsize-gm.scy,36);
					if(gm.e.snowdat != null){gm.e.DrawSnow(g);}		

				}
			}
			// The bubble is counted down by paint calls, not by PlayCh ticks.
			if(	Call[0]>0){
				Call[0]--;
				g.setColor(0x5577cf);
				g.fillArc((int)(x1-8),(int)(y1-24-32),36,25,0, 360);
				g.setColor(0xffffff);
				switch(Call[1]){
				case 0: g.drawString("集合！", x1+(5+6),y1-(24+26),1); break;
				case 1: g.drawString("玩吧~", x1+(5+6),y1-(24+26),1); break;
				}
			}
		} else {
			// With `opt[2]` set, a separate sprite layout is used for the scripted states S0..S2.
			switch(State){
			case STAY: case DELAY:
				g.drawImage(img.ChW[4+current*3],x1,y1,36);
				break;
			case MOVE:
				g.drawImage(img.ChW[4+current*3+chframe[1]],x1,y1,36);
				break;
			case S0:
				g.drawImage(img.ChW[chframe[1]],x1,y1+4, 36);
				if(chframe[0]<=57 && chframe[0]%4==0) {
					gm.TickPlay(g);
					gm.DrawTime(g);
				}
				break;
			case S1:
				g.drawImage(img.ChW[2],x1,y1,36); break;
			case S2:
				int pic=0;
				switch(chframe[0]%4){
				case 0: pic=4; break;
				case 1: pic=10; break;
				case 2: pic=7; break;
				case 3: pic=13; break;
				}
				if(chframe[0]<=12){
					g.drawImage(img.ChW[pic],x1,y1,36);
				} else {
					g.drawImage(img.ChS[pic-4],x1,y1,36);
				}
				if(chframe[0]>=10 && chframe[0]<14){
					g.drawImage(img.ChW[16],x1-6+chframe[0]%2,y1+8,36);
				} else if(chframe[0]>=14 && chframe[0]<18){
					g.drawImage(img.ChW[17],x1-7+chframe[0]%2,y1+8,36);
				}
				break;
			}
		}
		if(imo[0]>=0)g.drawImage(img.imo[imo[0]]  ,x1+3,y1-30,36);
	}

	/**
	 * Advances one tick of the current `State`. Several branches move to another state by
	 * assigning `State` directly.
	 */
	public void PlayCh(){
		switch(State){
		case MOVE:
			MoveCh(); 
			break;
		case DELAY:
			delay--;
			if(delay==0)State=0; break;
		case WORK:
			work[2]++;
			// Harvest and job 7 take 20 ticks: frame 0 for ticks 1–10, frame 1 for ticks 11–20,
			// and EndWork on tick 21.
			if(work[0]==4  ||  work[0]==7){
				if(work[2]<=10){
					work[1]=0;
				} else if (work[2]<=20){
					work[1]=1;
				} else {
					EndWork();
				}
				if(work[0]==4 && work[2]==10){	gm.sn.SoundPlay(7,false);	}
			} else if (work[0]==5){
				// Every 3 ticks adds a water unit up to (`skill[3]`+1)*5, which is 10 when
				// `skill[3]`=1. It ends at the cap, or at once while `opt[26]`==4.
				work[1]++;
				if(work[1]>=3){
					if(gm.dat1[4]<(skill[3]+1)*5)gm.dat1[4]++;
					if(gm.dat1[4]>=(skill[3]+1)*5 || gm.opt[26]==4 ){
						EndWork();
						if(gm.opt[26]!=4) gm.dat1[4]=(byte)((skill[3]+1)*5);
					}
					work[1]=0; work[3]=(byte)((work[3]+1)%2);
				}
			} else if (work[0]==8 || work[0]==10 ){
				if(work[2]>=30){
					EndWork();
				}
				if(work[2]%10==0){
					if(work[0]==8){ gm.sn.SoundPlay(2,false);	} else { gm.sn.SoundPlay(4,false); }
				}
			} else if (work[0]==9){
				// Each 20-tick round adds an item at tick 10 and then uses one pen count. The job
				// ends when the count is gone.
				if(work[2]>=20){
					if(gm.p.gachuk[1][whe][4]<=0){
						EndWork();
					} else {
						gm.p.gachuk[1][whe][4]--;
						work[2]=0;
					}
				}
				if(work[2]==10){
					gm.sn.SoundPlay(7,false);
					gm.basket[EmptySlot(0)][0]=101;
				}
			} else if (work[0]==11){
				if(work[2]==10){
					gm.sn.SoundPlay(11,false);
					// The special item in the basket (code 83) gives every hero 5 petals. The
					// break then leaves the state switch, skipping the random reward this tick.
					if(gm.opt[19]==2){
						gm.opt[19]=0;
						DeleteBasket(83, 1);
						for (byte b=0; b<8; b++) {
							gm.n.dat[gm.n.hero[b]][20]+=5;
						}
						gm.ExplanSet("获得了女主角花瓣5张套装！", 0);
						work[3]=1;
						gm.SaveGame(false); break;
					}
					point=new int[2];
					point[0]=gm.Rand(100);
					// The random reward roll at tick 10: 50 or less gives coins, 1 to 10000
					// (`work[3]`=2). 51–80 gives a petal (1). Otherwise a seed (0), refused when
					// no seed slot is free.
					if(point[0]<=50){
						work[3]=2;
					} else if (point[0]<=80){
						work[3]=1;
					} else {
						work[3]=0;
					}
					switch(work[3]){
					case 0:
						point[0]=54+gm.Rand(3);
						point[1]=EmptySeed();
						if(point[1]==-1){
							gm.ExplanSet("无法携带种子。", 1);
						} else {
							gm.ExplanSet(gm.cname[point[0]]+" 获得了种子！",0); 
							gm.seed[point[1]][0]=(byte)point[0];
							gm.seed[point[1]][1]=(byte)(1+gm.Rand(98));
						}
						break;
					case 1:
						point[0]=gm.n.hero[gm.Rand(7)];
						gm.ExplanSet("<"+gm.n.name[point[0]]+"> 获得了花瓣！",0); 
						gm.n.dat[point[0]][20]++;break;
					case 2:
						point[0]=1+gm.Rand(10000);
						gm.ExplanSet(point[0]+"金已收到！",0);
						gm.dat3[0]+=point[0];

						break;
					}
					 break;
				} else if(work[2]==40){
					EndWork();
				}
			} else {
				// Every 3 ticks the frame flips and stamina is charged. Pet skill 0..2 lowers the
				// first cost: skill 1 gives -14+6 = -8. Pet skill 3..5 lowers the second: skill 4
				// gives -10+4 = -6.
				if(work[2]%3==0){
					work[1]=(byte)((work[1]+1)%2);
					if(gm.p.skill>=0 && gm.p.skill<=2){
						HPFP(-14+(gm.p.skill+1)*3, -10,0);
					} else if (gm.p.skill>=3 && gm.p.skill<=5){
							HPFP(-14, -10+(gm.p.skill-2)*2,0);
					} else {
					HPFP(-14, -10,0);
					}
				}
				if(work[2]%6==1){gm.sn.SoundPlay(3+work[0]%5, false);}
				int work2;
				// Duration is 30 ticks minus 6 per skill level. Kinds above 3 use `skill[1]`.
				// Example: `skill[1]`=2 ends at `work[2]`>=18.
				if(work[0]>3){work2=skill[1]*6;} else {work2=skill[work[0]]*6;}
				if(work[2]>=5*6-work2){EndWork();}
			}
			break;
		case FISHING:
			switch(chframe[0]){
			case 0:
				// Phase 0 counts down to the bite, then opens a bite window of 25+`Rand(30)`
				// ticks. If the window runs out, fishing ends with talk 127.
				fdat[6]--;
				if(fdat[6]<=0 ){ chframe[0]=1; fdat[6]=25+gm.Rand(30); } 
				break;
			case 1:
				fdat[6]--;
				if(fdat[6]<=0 ) { gm.FishingEnd();gm.TalkSet(0, 127, ""); }
				DownMent="请拉吧";nowact=8;
				break;
			case 2:
				fdat[6]=(fdat[6]+1)%2;
				fdat[7]--;
				// CatchFish may drop `fdat`, hence the null check before FishAI.
				if(fdat[7]<=0){	gm.CatchFish();}
				if(fdat!=null) FishAI();
				break;
			}
			break;
		// FALLDOWN: 3 ticks of collapse, then phase 1 waits. With `gohome` set, it waits for an
		// hour before 6 or `opt[11]`>=15, then fades out and switches to GOHOME (10).
		case 5:
			switch(chframe[0]){
			case 0: 
				chframe[1]++;
				if(chframe[1]>=3){
					chframe[0]=1; chframe[1]=0;	
				} break;
			case 1:
				if(gohome){
					if(gm.time<6 || gm.opt[11]>=15){
						gm.fade[3]=1;
						gm.opt[0]=1;
						State=10;
					}
				}
				break;
			case 2: 
				chframe[1]++;
				if(chframe[1]>=12){
					State=0;chframe[0]=0;chframe[1]=0;
					current=1;gm.TalkSet(0, 724, ""); 
				} break;
		}break;
	case S0:
			// S0 lasts 57 ticks, then plays animation 6.
			chframe[0]++;
			if(chframe[0]>=57){
				chframe[0]=0;			    
				gm.n.LoadAnimation(6);
				chframe[1]=1;current=1;
			} break;
		case S5:
			work[2]++;
			if(work[2]%3==0)work[1]=(byte)((work[1]+1)%2);
			// S5 lasts 31 ticks, with the frame flipping every 3 ticks.
			if(work[2]>=31){
				State=STAY;current=2;
				gm.TalkSet(0, 306, "");	
			} break;
			case S2:
				chframe[0]++;
				if(chframe[0]==1) {gm.sn.SoundPlay(14, false);
				}else if(chframe[0]==12) {gm.sn.SoundPlay(7, false);
				}	
				// S2 plays sounds on ticks 1 and 12, and at tick 48 restores the normal sprite
				// mode (`opt[2]`=0).
				if(chframe[0]>=48){
					gm.opt[2]=0;current=1;
					chframe[0]=0;State=STAY;
					gm.TalkSet(0, 124, "");
				} 
			break;
		case SLEEP:
			switch(chframe[0]){
			case 0: case 2:
				chframe[1]++; 
			if(chframe[1]>=4){
				chframe[1]=0;
				if(chframe[0]==0) {chframe[0]=1;	gm.TickCheck(); } else { chframe[0]=0; WakeUp();	}		
			} break;
			case 1:
				chframe[1]=(byte)((chframe[1]+1)%12);
				// Phase 1 recovers 100, 200 or 300 to `hp[0]` per tick, picked by `sleepstate[0]`.
				// Example: from GOHOME's 4000 at 100 per tick, full 5000 takes 10 ticks.
				if(sleepstate[0]==2){
					HPFP(2*100, 25, 1);
				} else if(sleepstate[0]==3){
					HPFP(3*100, 25, 1);
				} else {
					HPFP(1*100, 25, 1);
				}
				gm.DRepaint=true;
				// story events on sleep take over; otherwise wake at the set hour or when rested
				if((gm.opt[12]!=0 && gm.opt[12]!=3 && (gm.dat1[2]!=1 || gm.time>6) || gm.opt[16]!=0 && gm.opt[16]!=4)
						&& (gm.opt[16]!=1 && gm.opt[12]!=1 || gm.opt[9]!=1)){
					if(gm.opt[12]==1 && gm.opt[9]==0){
						if(gm.dat1[2]==30 || (gm.dat1[2]==1 && gm.time<=6)){
						} else {
						gm.opt[0]=gm.opt[1]=1;
						gm.URepaint=true;
						gm.time=6;gm.pintime=0;
						gm.SetAlpha(gm.time,false);
						gm.n.LoadAnimation(24);
						if(gm.p.nowpet>=0)gm.p.dat[gm.p.nowpet][0]=0;
						gm.p.nowpet=-1;gm.p.skill=-1;
						gm.opt[12]=2;
						gm.NextDay();
						quest[1]=-7;
						}
					} else if(gm.opt[16]==1&& gm.opt[9]==0){
						gm.opt[0]=gm.opt[1]=1;
						gm.URepaint=true;
						gm.n.LoadAnimation(55);
						gm.opt[16]=2;current=3;
						hp[0]=hp[1]=5000;quest[1]=-7;
					}	
				} else {
					// Modes 0, 2 and 3 wake at the hour `sleepstate[1]`. Mode 1 wakes at full
					// `hp[0]`. Phase 2 then runs 4 ticks before WakeUp.
					if(sleepstate[0]==0||sleepstate[0]==2||sleepstate[0]==3){
						if(gm.time==sleepstate[1]){chframe[0]=2;chframe[1]=0; }
					} else if (sleepstate[0]==1){
						if(hp[0]>=5000){chframe[0]=2;chframe[1]=0;}
					}
				}
				break;
			} break;
		case GOHOME:
			// Runs for a single tick. It brings the character home at 4000 stamina, starts a new
			// day if it is past 6:00, applies WakeUp's NPC 37 rule, and goes straight into sleep
			// phase 1 in mode 1.
			gm.fade[3]=0;
			x=12;y=11;
			hp[0]=4000;
			gm.SetCenter(x,y);
			gm.opt[9]=1;
			if(gm.time>6 || gm.time==6 && gm.pintime>0){gm.NextDay();}
			if(gm.dat1[2]%5==1){gm.n.NPCMove(37, 50, 12, 16);}
			gm.m.LoadMap(60);
			Where=gm.Where;
			if(gm.p.nowpet>=0){gm.p.x=x-1;gm.p.y=y;}
			State=SLEEP;
			sleepstate[0]=1;
			chframe[0]=1;chframe[1]=0;
			gm.n.NPCMove(6, 60, 12, 10);
			gm.alstay=gm.time;
			gm.SadTalk=-1;
			break;
		case S3:
			// Advances the frame every 2 ticks, up to 20, with talk 134 at 18. While a talk is
			// open the frame is held at 19.
			chframe[1]++;
			if(chframe[1]>=2){
				chframe[1]=0;
				if(chframe[0]<20)chframe[0]++;
				if(chframe[0]==18)gm.TalkSet(0, 134, "");
			} 
			if(gm.State==GameCanvas.TALK)chframe[0]=19;
			break;
		case S4:
			// Phase 0 lasts 30 ticks. Phase 1 increments twice per tick, here and below, so its 12
			// is reached in 6 ticks.
			chframe[1]++;
			switch(chframe[0]){
			case 0:
				if(chframe[1]>=30){
					chframe[0]=1;chframe[1]=0;
				}
				break;
			case 1:
				chframe[1]++;
				if(chframe[1]>=12){
					State=STAY;chframe[0]=0;chframe[1]=0;
					current=0;gm.TalkSet(0, 154, "");	}
				break;
			} break;
		case S6:
			// Scripted cutscene keyed on the tick count. It toggles `npc[0..2][6]` and opens talks
			// at 12, 29 and 33. At 14, 31 and 35 it steps back while a talk is open, so the
			// sequence waits for each talk to close.
			chframe[1]++;
			switch (chframe[1]){
			case 3: case 8: gm.n.npc[0][6]=1;break;
			case 5: case 10: gm.n.npc[0][6]=0;break;
			case 12: gm.TalkSet(60, 0, "");break;
			case 14: if(gm.State==GameCanvas.TALK){chframe[1]=13;} 
		 break;
			case 20: case 25: gm.n.npc[1][6]=1;break;
			case 22: case 27: gm.n.npc[1][6]=0;break;
			case 29: gm.TalkSet(61, 0, ""); break;
			case 31: if(gm.State==GameCanvas.TALK){chframe[1]=30;} 
		  break;
			case 33: gm.TalkSet(62, 0, "");break;
			case 35: if(gm.State==GameCanvas.TALK){chframe[1]=34;}
		  break;
			case 37:
				gm.n.npc[2][6]=gm.n.npc[1][6]=gm.n.npc[0][6]=2;State=STAY;chframe[1]=0;
				gm.n.LoadAnimation(97);break;
			} break;
		}
}
/**
 * Automatic version of the reel input. A bite window at 10 ticks or fewer starts reeling. While
 * reeling, the lure is pulled back by 5 toward x 12..36 and y<=36, at a stamina cost per pull.
 */
public void AIFishing(){
	if(fdat[6]<=10 && chframe[0]==1){
		chframe[0]=2;fdat[6]=0;
		gm.bg.setColor(0xffffff);
		// Draws the empty tension bar straight into the background buffer `gm.bg` once, when
		// reeling begins.
		gm.bg.fillRect(fdat[4]+1, fdat[5]-60, 46, 3);
		gm.bg.setColor(0x000000);
		gm.bg.drawRect(fdat[4], fdat[5]-61, 47,4);
		gm.sn.SoundPlay(14, false);
	} else {
		if(chframe[0]==2){
			if(fdat[1]>36){
				fdat[1]-=5; chframe[1]=(byte)((chframe[1]+1)%2);
				HPFP(-5, 5, 0);	gm.sn.SoundPlay(14, false);
			} else if(fdat[0]<12){
				fdat[0]+=5; chframe[1]=(byte)((chframe[1]+1)%2); 
				HPFP(-5, 5, 0);gm.sn.SoundPlay(14, false);
			} else if(fdat[0]>36){
				fdat[0]-=5; chframe[1]=(byte)((chframe[1]+1)%2); 
				HPFP(-5, 5, 0);gm.sn.SoundPlay(14, false);
			}
		}
	}
}

	/**
	 * Phase 0: a confirm key cancels with talk 128. Phase 1: confirm starts reeling. Phase 2: keys
	 * 1/50, 2/52 and 5/54 move the lure by 3, or 2 net when `fdat[2]`>3, at a cost of HPFP(-5,5,0)
	 * per press.
	 */
	public void FishingKey(int key){
		if(chframe[0]==0 && (gm.KEY(14)||gm.KEY(10)) ){
			gm.sn.SoundPlay(14, false);
			gm.TalkSet(0, 128, "");gm.FishingEnd();
		} else {
			switch(chframe[0]){
			case 1:
				if(gm.KEY(14)||gm.KEY(10)){
					chframe[0]=2;fdat[6]=0;
					gm.bg.setColor(0xffffff);
					gm.bg.fillRect(fdat[4]+1, fdat[5]-60, 46, 3);
					gm.bg.setColor(0x000000);
					gm.bg.drawRect(fdat[4], fdat[5]-61, 47,4);
					gm.sn.SoundPlay(14, false);
				}
				break;
			case 2:
				switch(key){
				case 1:case 50:  
					if(fdat[1]>0)fdat[1]-=3;
					if(fdat[2]>3)fdat[1]++;
					current=0;
				 	chframe[1]=(byte)((chframe[1]+1)%2); 
				 		 	HPFP(-5, 5, 0);gm.sn.SoundPlay(14, false);
					break;	
				case 2:case 52:  
					fdat[0]-=3;if(fdat[2]>3)fdat[0]++;current=2;
					chframe[1]=(byte)((chframe[1]+1)%2); 
					HPFP(-5, 5, 0);gm.sn.SoundPlay(14, false);
					break;	
				case 5:case 54:  
					fdat[0]+=3;if(fdat[2]>3)fdat[0]--;current=1;
					chframe[1]=(byte)((chframe[1]+1)%2); 
					HPFP(-5, 5, 0);gm.sn.SoundPlay(14, false);
					break;	
				} break;
			}
		}
	}

/**
 * The lure must stay in x 0..48 and y<=48, or fishing ends with talk 129. Each tick `fdat[1]` may
 * rise against the threshold 40+8*`fdat[3]`-8*`fdat[2]` (30 base once at 40 or above). `fdat[0]`
 * drifts away from the centre 24.
 */
public void FishAI(){
	if (fdat[0]>=0 && fdat[0]<=48 && fdat[1]<=48) {
		if(fdat[1]<40){
				// Example: `fdat[3]`=2 and `fdat[2]`=1 give a threshold of 40+16-8 = 48 against
				// `gm.Rand(100)`.
				if(gm.Rand(100)<=(50-10)+fdat[3]*8 -fdat[2]*8){ fdat[1]++;}
			} else {
				if(gm.Rand(100)<=(50-20)+fdat[3]*8 -fdat[2]*8){ fdat[1]++;}
			}
		if(fdat[0]>(12+36)/2){
			if(gm.Rand(100)<=34+fdat[3]*8){
				if(gm.Rand(100)<=70+fdat[3]*4){ fdat[0]++;} else { fdat[0]--;}
			}
		} else {
			if(gm.Rand(100)<=34+fdat[3]*8){
				if(gm.Rand(100)<=70+fdat[3]*4){ fdat[0]--;} else { fdat[0]++;}
			}
		}
	} else {
		gm.FishingEnd();
		gm.TalkSet(0, 129, "");
	}
	}

/**
 * Group -1 sets the head icon only when none is showing, or when clearing it with -1. Other groups
 * just store `group` and `num` in `imo[2]` and `imo[3]`.
 */
public void Imo(int group,int num){
		if(group==-1){
			 if(imo[0]==-1 ||  num==-1){imo[0]=(byte)num; imo[1]=0;}
		} else {
			imo[2]=(byte)group;
			imo[3]=(byte)num;
		}
	}

// mode 0 costs more at night; mode 100 sets the values; mode 3 leaves gohome off
public void HPFP(int a,int b,int mode){
		// Nothing changes while `opt[1]` is set. Mode 0 adds as given from 6 to 18. Outside those
		// hours a negative `a` costs half again, with `b` doubled. Example: -8 becomes -8 + -4 =
		// -12.
		if(gm.opt[1]==0){
			switch(mode){
			case 0:
				if(gm.time<18 && gm.time>=6){
					if(gm.time>=6 && gm.time<24){
						hp[0]+=a;	hp[1]+=b;
				}
				}else if(a<0){
				 		hp[0]+=a+a/2;
							hp[1]+=b*2;

				 }
				// `opt[11]`>=16 adds another one and a half times `a` on top. Example: -8 at night
				// with this flag totals -24.
				if(gm.opt[11]>=16){ hp[0]+=a+a/2; }
				break;
			case 1: case 3:
				hp[0]+=a;	hp[1]+=b; break;
			case 100:
				hp[0]=a;	hp[1]=b; break;
			default:
				hp[0]+=a;	hp[1]+=b; break;
			}		
			if(hp[0]>5000)hp[0]=5000;
			if(hp[1]>5000)hp[1]=5000;if(hp[1]<0)hp[1]=0;
			if(mode==3){gohome=false;} else { gohome=true; }
			// With `opt[30]` at 0, stamina at or below 0 ends any fishing and starts FALLDOWN from
			// frame 0.
			if(gm.opt[30]==0 && hp[0]<=0) {
				if(State==FISHING){gm.FishingEnd();	}
				hp[0]=0;State=FALLDOWN;chframe[0]=0;chframe[1]=0;
				gm.TickCheck();
			}
			gm.DRepaint=true;
			// Vibrates while `hp[0]` is in 450..500 on a decrease, unless `opdat[3]` is set.
			if(gm.opdat[3]==0 && hp[0]>=450 && hp[0]<=500 && a<0){
				Vibrator.on(1,500);
			}
		}
	}

	/**
	 * Returns true to cancel a warp. On map 50, tutorial steps `opt[3]` 1 and 2 block given exits
	 * with a talk. Elsewhere, listed door maps are locked before 6:00, and MoveCheck(1) then turns
	 * the character down and tries a step.
	 */
	public boolean MapCheck(int b){
			if(gm.Where == 50){
				if(gm.opt[3]==1){
				if((x==0 && (y==8||y==9) )||( y==19 &&(x==10|| x==11))  ){ gm.TalkSet(0, 13, ""); return true;}
			} else  if(gm.opt[3]==2){
				if((x==19 && (y==13||y==14)) || (y==19 &&(x==10|| x==11) ) ){ gm.TalkSet(0, 17, ""); return true;}
			}
			} else {
				if(gm.Where!=64 && gm.Where!=65 && (b==61||b==62||b==80) && gm.time<6){ gm.ExplanSet("门已锁上", 1);	MoveCheck(1);return true;}
				
				if((b==66||b==68||b==81||b==69||b==71||b==82) && gm.time<6){ gm.ExplanSet("门已锁上", 1);	MoveCheck(1);return true;}
			}
		
		return false;
	}
	/**
	 * Returns the first of the 120 slots holding item `a` with quality [1]>=`b`, or -1. With `d`
	 * true the slot is emptied.
	 */
	public int FindBasket(int a, int b,boolean d){
		int slot=-1;
		for(byte c=0; c<120; c++){
			if(gm.basket[c][0]==a && gm.basket[c][1]>=b ){
				slot=c; if(d){gm.basket[c][0]=-1;gm.basket[c][1]=-1;}c=120;
			}
		}
		return slot;
	}

	/**
	 * Only `a`==0 searches. Returns the first empty slot (-1 item), or -1 when the basket is full.
	 */
	public int EmptySlot(int a){
		int d=-1;
		switch(a){
		case 0:
		for(byte c=0; c<120; c++){
			if(gm.basket[c][0]==-1){
				d=c;c=120;
			}
		}break;
	} return d;
	}

	/**
	 * Counts slots holding `item`. CountBasket(-1) counts free slots, as WorkSet job 9 uses it.
	 */
	public int CountBasket(int item){
		int d=0;
		for(byte c=0; c<120; c++){
			if(gm.basket[c][0]==item){
				d++;
			}
		} return d;
		}
	/**
	 * Empties up to `num` matching slots from the front. The count is tested only after a removal,
	 * so `num`<=0 still removes the first match.
	 */
	public void DeleteBasket(int item,int num){
		for(byte c=0; c<120; c++){
			if(gm.basket[c][0]==item){
				gm.basket[c][0]=-1;gm.basket[c][1]=-1;num--;
				if(num<=0) c=120;
				
			}
		}
		}

	/**
	 * Returns the first of 40 seed slots whose kind is -1 or lower, or -1 when all are taken.
	 */
	public int EmptySeed(){
		int d;
		for(byte c=0; c<40; c++){
			if(gm.seed[c][0]<=-1){
				d=c;c=40;return d;
			}
		} return -1;
	}

	int fpoint[][]={{1,-29, 18,-29,17,-26},{0,-27 ,7,-35, 3,-32},{22,-22,9,-32,10,-29},{ -1,-22 ,11,-32,11,-30}};
}
