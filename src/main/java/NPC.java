/*
 * Keeps the state of up to 65 non-player characters and the dialogue and animation scripts that
 * move them. Per-character data lives in dat and name, loaded from resource records by NPCSetup.
 * Characters on the current map are copied into up to 20 slots in npc and img, which DrawNPC
 * animates and draws. The time table indexes each character's schedule by hour so TimeCheck can
 * move them as hours pass. Dialogue runs LoadTalk, then repeated DrawTalk calls, then TalkKey,
 * which can arm TScript to run the talk's command script; animations run through LoadAnimation and
 * AniPlay/AScript, and both script readers share CommonScript and CheckQuest.
 */
import java.io.InputStream;

import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;
import org.welrerio.msp.lcdui.Text;

public class NPC
{
	/**
	 * Owning canvas; almost every method reads or writes its fields, so it must be set (by the
	 * constructor) before any other call.
	 */
	GameCanvas gm;
	/**
	 * Name plate image built by MakeNameBuf for the current speaker; TalkKey drops it when a
	 * dialogue closes.
	 */
	Image NameBuf;
	/**
	 * Text box image 48 pixels high that DrawTalk rebuilds whenever talk[3] is 0 or less; tg draws
	 * into it and keeps its current colour between calls.
	 */
	Image TBuff;
	Graphics tg;

	/**
	 * Sizes dat and name; GetNPCBuff sends ids 48 and above to the fourth NPC data file, so ids 48
	 * to 64 come from there.
	 */
	int MaxNPC=65;
	/**
	 * Written by Favor: fav[0] is the value applied after pet bonuses, fav[1] is cleared, fav[2]
	 * is 1 when the favor level rolled over and 0 otherwise.
	 */
	byte fav[]=new byte[3];
	/**
	 * Used both to measure dialogue characters in DrawTalk and to size the name plate in
	 * MakeNameBuf, so both must use the same font for the layout to line up.
	 */
	Font f=Font.getDefaultFont();

	//0:location 1:x 2:y 5:action 6-9:quest 10-15:schedule 16-18:home location 19:stay flag 20:favor 21:favor points 22-23:imo
	byte dat[][]=new byte[MaxNPC][24];
	//0:id 1-3:frame delay 4:x 5:y 6:frame 7:delay counter 8-13:frame offsets
	byte npc[][]=new byte[20][14];
	/**
	 * Count of npc slots in use; slots below it can hold id -1 after DeleteNPC, and InsertNPC
	 * reuses those before growing the count.
	 */
	byte maxnpc;
	/**
	 * Three animation frames per slot, filled by LoadNPC and indexed by npc[slot][6].
	 */
	Image img[][]=new Image[20][3];
	/**
	 * Decoded character names by id, filled by NPCSetup; MakeNameBuf reads name[i-1] because talk
	 * numbers are one above character ids.
	 */
	String name[]=new String[MaxNPC];
	/**
	 * Talk holds the current dialogue text with inline slash codes, TalkScript the commands run
	 * after it (null when none), AniScript the current animation script.
	 */
	String Talk,TalkScript,AniScript;
	/**
	 * Taken from byte 0 of the talk record; a value above 0 loads the illustration Talkimg for
	 * this talk.
	 */
	int TalkImg;
	Image Talkimg;
	Image TalkBuff;
	/**
	 * Replaced with a new 9-entry array by each LoadTalk, so DrawTalk, TalkKey, TScript and
	 * EndScriptCheck need a talk to have been loaded first; after a talk closes, talk[0] is reused
	 * as the read position in TalkScript.
	 */
	int talk[];
	/**
	 * Read position in AniScript; each AScript call consumes one command and moves it past that
	 * command's fields.
	 */
	int anipos;
	/**
	 * Popup numbers from the /P and /Z text codes; -1 means none, and LoadTalk resets both before
	 * each talk.
	 */
	byte popup=-1,popup1=-1;
	/**
	 * 1 while TalkScript still has commands to run, 0 when it is consumed; set by TalkKey and by
	 * EndScriptCheck after each command.
	 */
	byte TScript;
	/**
	 * Schedule index by hour: time[h][k] holds a character id and a kind (0 go to schedule spot, 1
	 * go home), and time[h][40][0] counts entries, so each hour holds at most 40; NPCSetup only
	 * registers hours 0 to 23.
	 */
	byte time[][][]=new byte[25][41][2];
	/**
	 * Character id of the last talk (talk number minus 1), or -1 when the talk had an explicit
	 * speaker name or a script ran its S command.
	 */
	byte lasttalk=-1;
	/**
	 * Frames AniPlay still waits before the next AScript step; set by the W command and cleared by
	 * LoadAnimation.
	 */
	int anidelay=0;

	public NPC(GameCanvas gm)
	{
		this.gm=gm;
	}

	/**
	 * Resets every character to its starting state; the -1 defaults are written first so a
	 * character whose record fails to load keeps no location, no quest steps and no emote.
	 */
	public void NewSetup()
	{
		// Location -1 matches no map, quest slots 6 to 9 at -1 are empty for InsertQuest, and
		// emote -1 hides the bubble in DrawNPC.
		for(int i=0;i<MaxNPC;i++)
		{
			dat[i][0]=-1;
			dat[i][6]=-1;
			dat[i][7]=-1;
			dat[i][8]=-1;
			dat[i][9]=-1;
			dat[i][22]=-1;
		}

		for(int i=0;i<MaxNPC;i++)
		{
			NPCSetup(i);
		}

		// Fixed starting actions for ids 2 to 5, then ids 8, 14, 15, 16 and 37 are hidden with
		// location -1 after NPCSetup placed them; id 8 is also pinned by its stay flag so
		// TimeCheck leaves it alone.
		dat[2][5]=5;
		dat[3][5]=13;
		dat[4][5]=4;
		dat[5][5]=4;
		dat[8][0]=-1;
		dat[8][19]=1;

		dat[14][0]=-1;
		dat[15][0]=-1;
		dat[16][0]=-1;
		dat[37][0]=-1;
	}

	/**
	 * Loads one character's record: bytes 1 to t[0] hold the name, bytes 31 to 33 the home
	 * location, x and y, then three frame blocks, then six schedule bytes (10 to 12 schedule spot,
	 * 13 start hour, 14 end hour, 15).
	 */
	public void NPCSetup(int i)
	{
		try
		{
			byte[] t=GetNPCBuff(i);
			byte[] b=new byte[t[0]];
			System.arraycopy(t,1,b,0,t[0]);
			name[i]=Text.decode(b);

			// The home position goes into both the current slots 0 to 2 and the home slots 16 to
			// 18, so BackNPC and ReturnNPC can always send the character back there.
			for(int m=0;m<3;m++)
			{
				dat[i][0+m]=t[31+m];
				dat[i][16+m]=t[31+m];
			}

			// Each frame block is a 4-byte image length, a delay byte, two 4-byte offsets and the
			// image bytes, so skipping one moves 13 plus the length; the schedule bytes follow the
			// third block.
			int curpos=34;
			for(int m=0;m<3;m++)
				curpos+=13+gm.getInt(t,curpos);
			for(int m=0;m<6;m++)
			{
				dat[i][10+m]=t[curpos+m];
				// Only the start hour (m 3) and end hour (m 4) are registered, with kind m-3, so
				// the start hour gives kind 0 and the end hour kind 1; hours outside 0 to 23 are
				// not registered.
				if((m==3||m==4)&&dat[i][10+m]>=0&&dat[i][10+m]<24)
				{
					// Appends at index time[h][40][0], the current count for that hour, then the
					// count is raised.
					time[dat[i][10+m]][time[dat[i][10+m]][40][0]][0]=(byte)i;
					time[dat[i][10+m]][time[dat[i][10+m]][40][0]][1]=(byte)(m-3);
					time[dat[i][10+m]][40][0]++;
				}
			}
			// The schedule spot is used only strictly between start and end: start 8, end 17
			// places it there at hours 9 to 16; start 20, end 6 wraps midnight and places it there
			// at 21 to 23 and 0 to 5. Equal start and end never match.
			if(dat[i][13]<dat[i][14])
			{
				if((gm.time>dat[i][13])&&(gm.time<dat[i][14]))
					for(int m=0;m<3;m++)
						dat[i][m]=dat[i][10+m];
			}
			else if(dat[i][13]>dat[i][14])
			{
				if((gm.time>dat[i][13])||(gm.time<dat[i][14]))
					for(int m=0;m<3;m++)
						dat[i][m]=dat[i][10+m];
			}
		}
		catch(Exception e){}
	}

	/**
	 * Rebuilds all slots for map where: slots and images are cleared, then every character whose
	 * location equals where is loaded in ascending id order.
	 */
	public void NPCCheck(int where)
	{
		maxnpc=0;
		for(int i=0;i<20;i++)
		{
			npc[i][0]=-1;
			img[i][0]=null;
			img[i][1]=null;
			img[i][2]=null;
		}
		for(byte i=0;i<MaxNPC;i++)
		{
			if(dat[i][0]==where)
			{
				npc[maxnpc][0]=i;
				LoadNPC(i,maxnpc);
				maxnpc++;
			}
		}
	}

	/**
	 * The parameter time is the hour and shadows the field, so this.time is the schedule index;
	 * every character registered for this hour is moved to its schedule spot or home.
	 */
	public void TimeCheck(int time)
	{
		for(int i=0;i<this.time[time][40][0];i++)
		{
			byte id=this.time[time][i][0];
			// Ids 15 and 16 follow their schedule only while opt[4] is 1, and any character with a
			// non-zero stay flag in dat[id][19] is skipped.
			if((id<15||id>16||gm.opt[4]==1)&&dat[id][19]==0)
			{
				byte t=this.time[time][i][1];
				if(t==0)
				{
					// After the move, a character now on the player's map (except map 60) gets
					// emote 3 with picture 2, which DrawNPC shows above it.
					NPCMove(id,dat[id][10],dat[id][11],dat[id][12]);
					if(gm.Where!=60)
					{
						if(dat[id][0]==gm.Where)
						{
							dat[id][22]=3;
							dat[id][23]=2;
						}
					}
				}
				else
				if(t==1)
				{
					NPCMove(id,dat[id][16],dat[id][17],dat[id][18]);
					if(gm.Where!=60)
					{
						if(dat[id][0]==gm.Where)
						{
							dat[id][22]=3;
							dat[id][23]=2;
						}
					}
				}
				if(id==37&&gm.Where==50)
				{
					//Make it be able to go through
					gm.block[13][16][0]=-1;
				}
			}
		}
		// Id 55 has its own rule: unless opt[46] is 3 with opt[42] equal to 55, and while it is
		// not pinned, it goes to map 54 (5,3) at hour 6 when dat1[2] is 25 and opt[29] is 0, and
		// is sent back by BackNPC once dat1[2] is past 25, or past hour 12 on 25, while it is
		// still on map 54.
		if((gm.opt[46]!=3||gm.opt[42]!=55)&&dat[55][19]==0)
		{
			if(gm.dat1[2]==25&&time==6&&gm.opt[29]==0)
				NPCMove(55,54,5,3);
			else
				if((gm.dat1[2]>25||(gm.dat1[2]==25&&time>12))&&dat[55][0]==54)
					BackNPC(55);
		}
	}

	/**
	 * The old slot is freed while dat still holds the old location, then the character is inserted
	 * if its new location is the current map; moving within the current map removes and reloads
	 * it, which also reloads its images.
	 */
	public void NPCMove(int i,int where,int x,int y)
	{
		if(dat[i][0]==gm.Where)
			DeleteNPC(i);
		dat[i][0]=(byte)where;
		dat[i][1]=(byte)x;
		dat[i][2]=(byte)y;
		if(dat[i][0]==gm.Where)
			InsertNPC(i);
	}

	/**
	 * Reuses the first freed slot below maxnpc (setting m to 999 ends the search); if none is
	 * free, the character is appended at maxnpc.
	 */
	public void InsertNPC(int i)
	{
		int pos=-1;
		for(int m=0;m<maxnpc;m++)
		if(npc[m][0]==-1)
		{
			npc[m][0]=(byte)i;
			LoadNPC(i,m);
			pos=m;
			m=999;
		}
		if(pos==-1)
		{
			npc[maxnpc][0]=(byte)i;
			LoadNPC(i,maxnpc);
			pos=maxnpc;
			maxnpc++;
		}

		// If the new character stands on the player's tile, the player is pushed out in the first
		// direction CheckOk accepts, tried in the order 1, 0, 2, 3; if none is accepted the player
		// stays.
		if(npc[pos][4]==gm.c.x&&npc[pos][5]==gm.c.y)
		{
			if(gm.c.CheckOk(1,gm.c.x,gm.c.y,0))
				gm.c.MoveCheck(1);
			else
			if(gm.c.CheckOk(0,gm.c.x,gm.c.y,0))
				gm.c.MoveCheck(0);
			else
			if(gm.c.CheckOk(2,gm.c.x,gm.c.y,0))
				gm.c.MoveCheck(2);
			else
			if(gm.c.CheckOk(3,gm.c.x,gm.c.y,0))
				gm.c.MoveCheck(3);
		}
	}

	/**
	 * Frees every slot holding id i without lowering maxnpc, so later slots keep their indexes and
	 * DrawNPC skips the -1 entries.
	 */
	public void DeleteNPC(int i)
	{
		for(int m=0;m<maxnpc;m++)
			if(npc[m][0]==i)
			{
				npc[m][0]=-1;
				img[m][0]=null;
				img[m][1]=null;
				img[m][2]=null;
			}
	}

	/**
	 * Returns record num from a packed file: fn+"Size.dat" gives the record count in s[0] and the
	 * lengths in s[1..], and fn+".dat" holds the records back to back. With lengths 10, 20, 5 and
	 * num 2, jump reaches 30 and 5 bytes are copied.
	 */
	public byte[] LoadData(String fn,int num)
	{
		try
		{
			int s[]=gm.im.GetSize(fn+"Size.dat");
			int jump=0;
			// The whole file is read in one read call sized by available(), and the needed record
			// is sliced from that buffer.
			InputStream in = getClass().getResourceAsStream(fn+".dat");
		    byte b[]=new byte[in.available()];
		    in.read(b);
		    in.close();
		    in = null;

			byte ret[];
			for(int i=0;i<s[0];i++)
			{
				if(num==i)
				{
					ret=new byte[s[i+1]];
					System.arraycopy(b,jump,ret,0,s[i+1]);
					b=null;
					s=null;
					return ret;
				}
				jump+=s[i+1];
			}
			b=null;
			s=null;
		}
		catch(Exception e){}
			// A num outside 0 to count-1, or any exception, gives a one-byte array; callers that
			// then read past it throw, which their own catch blocks absorb.
			return new byte[1];
	}

	/**
	 * Maps a character id to its data file and record: 0 to 11 use file 0, 12 to 30 file 1 from
	 * record 0, 31 to 47 file 2 from record 0, and 48 up file 3, so id 40 reads file 2 record 9.
	 */
	public byte[] GetNPCBuff(int i)
	{
		// Id 11 switches to record 12 of file 0 once quest[0] reaches 13, and id 47 to record 17
		// of file 2 while opt[20] is 1; the same conditions change their favor gains in TalkFavor.
		if(i>=0&&i<=11)
			if(gm.c.quest[0]>=13&&i==11)
				return LoadData("/Data/NPC/0",12);
			else
				return LoadData("/Data/NPC/0",i);
		else
		if(i>=12&&i<=30)
			return LoadData("/Data/NPC/1",i-12);
		else
		if(i>=31&&i<=47)
			if(gm.opt[20]==1&&i==47)
				return LoadData("/Data/NPC/2",17);
			else
				return LoadData("/Data/NPC/2",i-31);
		else
			return LoadData("/Data/NPC/3",i-48);
	}

	/**
	 * Fills slot pos for character i: each of the three frame blocks gives a delay
	 * (npc[pos][1..3]), an x/y offset pair (npc[pos][8..13]) and an image.
	 */
	public void LoadNPC(int i,int pos)
	{
	try
	{
		byte[] t=GetNPCBuff(i);
		int curpos=34;
		for(int m=0;m<3;m++)
		{
			int len=gm.getInt(t,curpos);
			npc[pos][1+m]=t[curpos+4];
			curpos+=5;
			npc[pos][8+m*2]=(byte)gm.getInt(t,curpos);
			npc[pos][9+m*2]=(byte)gm.getInt(t,curpos+4);
			curpos+=8;
			img[pos][m]=Image.createImage(t,curpos,len);
			curpos+=len;
		}
		t=null;
		npc[pos][4]=dat[i][1];
		npc[pos][5]=dat[i][2];
		// Ids 59 to 61 and 63 always start on frame 0; others start on a frame from gm.Rand(2).
		if(i>=59&&i<=61)
			npc[pos][6]=0;
		else if(i==63)
			npc[pos][6]=0;
		else
			npc[pos][6]=(byte)gm.Rand(2);
		// The first delay counter is the frame's delay minus 5 plus gm.Rand(10), so characters
		// loaded together do not change frames in step.
		npc[pos][7]=(byte)(npc[pos][1+npc[pos][6]]-5+gm.Rand(10));
	}
	catch(Exception e){}
	}

	/**
	 * Each on-map character is drawn in exactly one of the two passes: top 0 takes rows above the
	 * player, and the player's row while movey is above 0; top 1 takes rows below, and the
	 * player's row otherwise. Pass 1 also draws minigame overlays and emote bubbles.
	 */
	public void DrawNPC(Graphics g,int top)
	{
		for(int i=0;i<maxnpc;i++)
		{
			if(npc[i][0]>=0&&((npc[i][5]<gm.c.y&&top==0)||(npc[i][5]>gm.c.y&&top==1)||(npc[i][5]==gm.c.y&&top==0&&gm.c.movey>0)||(npc[i][5]==gm.c.y&&top==1&&gm.c.movey<=0)))
			{
				// Id 63 is held on frame 2 during talk 64 or once opt[44] is 1, and id 23 is held
				// on frame 0 while it is on map 1.
				if(npc[i][0]==63)
				{
					if((gm.State==GameCanvas.TALK&&gm.n.talk[7]==64)||gm.opt[44]==1)
					{
						npc[i][6]=2;
						npc[i][7]=2;
					}
				}
				else
				if(npc[i][0]==23&&dat[npc[i][0]][0]==1)
					npc[i][6]=0;
				// Screen position is the tile position times bsize, shifted by the view origin (w,
				// h) and scroll (scx, scy), plus the current frame's own offset; y uses the bottom
				// of the tile row minus 4.
				int x=gm.w+npc[i][4]*gm.bsize-gm.scx+npc[i][8+npc[i][6]*2];
				int y=gm.h+(npc[i][5]+1)*gm.bsize-gm.scy-4+npc[i][9+npc[i][6]*2];
				// Ids 59 to 61 never count down, so they keep the frame chosen in LoadNPC.
				if(npc[i][0]<59||npc[i][0]>61)
					npc[i][7]--;
				// During some opt stages ids 10, 45, 12, 13 and 3 are drawn with fixed images
				// instead of their frames; id 3 is also placed at tile (9,15) whatever its own
				// position.
				if(gm.opt[29]>=2&&npc[i][0]==10)
					g.drawImage(gm.im.mini[0],x,y,36);
				else
				if(gm.opt[29]>=2&&npc[i][0]==45)
					g.drawImage(gm.im.mini[1],x,y,36);
				else
				if(gm.opt[15]>=3&&npc[i][0]==12)
					g.drawImage(gm.im.mini[0],x-5,y-2,36);
				else
				if(gm.opt[15]>=3&&npc[i][0]==13)
					g.drawImage(gm.im.mini[1],x-4,y-2,36);
				else
				if(gm.opt[46]==2&&npc[i][0]==3)
				{
					x=gm.w+9*gm.bsize-gm.scx+8;
					y=gm.h+15*gm.bsize-gm.scy+8;
					g.drawImage(gm.im.ChW[6],x,y,36);
				}
				else
				if(gm.e.InScreen(x-gm.w,y-gm.h-img[i][npc[i][6]].getHeight(),img[i][npc[i][6]].getWidth(),img[i][npc[i][6]].getHeight()))
					g.drawImage(img[i][npc[i][6]],x,y,36);

				// When the counter runs out the frame advances: id 63 alternates 0 and 1 (or stays
				// at 2), id 23 on map 1 stays at 0, and the rest cycle 0, 1, 2.
				if(npc[i][7]<=0)
				{
					if(npc[i][0]==63)
					{
						if((gm.State==GameCanvas.TALK&&gm.n.talk[7]==64)||gm.opt[44]==1)
							npc[i][6]=2;
						else
							npc[i][6]=(byte)((npc[i][6]+1)%2);
					}
					else
					if(npc[i][0]==23&&dat[npc[i][0]][0]==1)
					{
						npc[i][6]=0;
					}
					else
						npc[i][6]=(byte)((npc[i][6]+1)%3);
					// Later delays use minus 15 instead of the minus 5 used at load; a frame delay
					// of 20 gives 5 plus gm.Rand(10).
					npc[i][7]=(byte)(npc[i][1+npc[i][6]]-15+gm.Rand(10));
				}
				// Id 37 also draws an extra object at column 13 on its own y.
				if(npc[i][0]==37)
				{
					g.drawImage(gm.im.RObj[1],gm.w+13*gm.bsize-gm.scx,y,36);
				}
			}
		}
		// Only the second pass draws the overlays, chosen by opt[26] first, then opt[28], then
		// opt[29].
		if(top==1)
		{
			// opt[26] from 3 up shows this scene: point[5] (0 to 6) shifts one sprite by columns,
			// and point[8] and point[9] choose the frames of the two sprites.
			if(gm.opt[26]>=3)
			{//dog&head
				g.drawImage(gm.im.mini[2+gm.c.point[8]],gm.w+(5+gm.c.point[5])*gm.bsize-gm.scx,gm.h+(18)*gm.bsize-gm.scy,36);
				g.drawImage(gm.im.mini[8+gm.c.point[9]],gm.w+5*gm.bsize-gm.scx,gm.h+(16)*gm.bsize-gm.scy,36);
				// The clip limits the two ellipse outlines to a 107 by 30 band, and is then reset
				// to the full canvas so later drawing is not cut off.
				if(gm.c.point[9]==3&&gm.c.point[7]%5<=1)
				{
					g.setClip(gm.w+5*gm.bsize-gm.scx+21,gm.h+15*gm.bsize-gm.scy-10,107,30);
					g.setColor(0x00d6e9);
					g.drawArc(gm.w+5*gm.bsize-gm.scx,gm.h+15*gm.bsize-gm.scy-10,160,60,0,360);
					g.setColor(0x0094e9);
					g.drawArc(gm.w+5*gm.bsize-gm.scx,gm.h+15*gm.bsize-gm.scy-9,160,60,0,360);
					g.setClip(0,0,gm.getWidth(),gm.getHeight());
				}
				// Three score bars: each score is capped at 5000 and the fill is point[i]/100
				// pixels, so 5000 fills exactly the 50-pixel inner width.
				if(gm.opt[26]>=4)
				{
					for(int i=0;i<3;i++)
					{
						if(gm.c.point[i]>=5000)
							gm.c.point[i]=5000;
						g.setColor(0x000000);
						g.drawRect(gm.w+11*gm.bsize-gm.scx+3,gm.h+(12+i*2)*gm.bsize-gm.scy,52,5);
						g.setColor(0xffffff);
						g.fillRect(gm.w+11*gm.bsize-gm.scx+4,gm.h+(12+i*2)*gm.bsize-gm.scy+1,50,4);
						g.setColor(0x00d6e9);
						g.fillRect(gm.w+11*gm.bsize-gm.scx+4,gm.h+(12+i*2)*gm.bsize-gm.scy+1,gm.c.point[i]/100,4);
					}
				}
				// With opt[26] at 4 the scene's logic runs once per draw call; while point[10] is
				// 1, each call moves 50 into point[0] from dat1[4], one unit of dat1[4] per call,
				// until dat1[4] is 0.
				if(gm.opt[26]==4)
				{
					if(gm.c.point[10]==1)
					{
						if(gm.dat1[4]>0)
						{
							gm.c.point[0]+=50;
							gm.dat1[4]--;
						}
						else
							gm.c.point[10]=0;
					}
					gm.c.point[6]++;//Movement delay
					gm.c.point[7]++;//Movement delay
					// point[6] paces the left/right moves and point[7] the second sprite; a
					// point[2] above 18 drops by 18 each call.
					if(gm.c.point[2]>18)//Time to change action
						gm.c.point[2]-=18;

					// point[3] 0 steps left every 2 calls with frames 0 to 2 and turns right at
					// column 0 with frame 3; 1 steps right every 3 calls with frames 3 to 5, and
					// at column 6 turns left and adds 750 plus gm.Rand(150) to point[2].
					switch(gm.c.point[3])
					{
						//move left
						case 0:
							if(gm.c.point[6]>=2)
							{
								gm.c.point[6]=0;
								gm.c.point[8]=(gm.c.point[8]+1)%3;
								if(gm.c.point[5]>0)
									gm.c.point[5]--;
								else
								{
									gm.c.point[3]=1;
									gm.c.point[8]=3;
								}
							}
							break;
						//move right
						case 1:
							if(gm.c.point[6]>=3)
							{
								gm.c.point[6]=0;
								gm.c.point[8]++;
								if(gm.c.point[8]>=6)
									gm.c.point[8]=3;
								if(gm.c.point[5]<6)
									gm.c.point[5]++;
								else
								{
									gm.c.point[2]+=750+gm.Rand(150);
									gm.c.point[3]=0;
									gm.c.point[8]=0;
								}
							}
							break;
					}
					// point[4] 0 waits until point[7] reaches 10, or 5 with a gm.Rand(100) test,
					// then starts state 1; state 1 raises point[9] from 1 to 3 every 5 calls, then
					// holds 3 for 20 calls.
					switch(gm.c.point[4])
					{
						//dog not bark
						case 0:
							if(gm.c.point[7]>=10||(gm.c.point[7]>=5&&gm.Rand(100)<=40))
							{
								gm.c.point[7]=0;
								gm.c.point[4]=1;
								gm.c.point[9]=1;
							}
							break;
						//dog bark
						case 1:
							if(gm.c.point[9]<=2)
							{
								if(gm.c.point[7]>=5)
								{
									gm.c.point[7]=0;
									gm.c.point[9]++;
								}
							}
							else
							{
								if(gm.c.point[7]>=20)
								{
									gm.c.point[7]=0;
									gm.c.point[9]=0;
									gm.c.point[4]=0;
								}
								// point[7] restarts at 0 when point[9] becomes 3, so point[1]
								// gains 40 plus gm.Rand(40) at counts 1, 6, 11 and 16, four times
								// per hold.
								if(gm.c.point[7]%5==1)
									gm.c.point[1]+=40+gm.Rand(40);
							}
							break;
					}
					// The first score to reach 5000 ends the scene: opt[26] becomes 5, so this
					// logic stops running, and talk 23/49 starts.
					if(gm.c.point[0]>=5000||gm.c.point[1]>=5000||gm.c.point[2]>=5000)
					{
						gm.time=6;
						gm.URepaint=true;
						gm.opt[26]=5;
						gm.TalkSet(23,49,"");
					}
				}
			}
			else
			if(gm.opt[28]>=3)
			{
				g.drawImage(gm.im.mini[8+gm.c.point[12]],gm.w+8*gm.bsize-gm.scx,gm.h+(8)*gm.bsize-gm.scy-2,36);
				g.drawImage(gm.im.mini[11+gm.c.point[13]],gm.w+11*gm.bsize-gm.scx-1,gm.h+(8)*gm.bsize-gm.scy,36);
				if(gm.c.point[14]==1&&gm.c.point[11]>=3)
				{
					g.drawImage(gm.im.mini[14],gm.w+14*gm.bsize-gm.scx-2,gm.h+(8)*gm.bsize-gm.scy-2,36);
					g.drawImage(gm.im.mini[16+(gm.c.point[11]%2)],gm.w+14*gm.bsize-gm.scx+2,gm.h+(6)*gm.bsize-gm.scy+8,36);
				}
				else
					g.drawImage(gm.im.mini[14+gm.c.point[14]],gm.w+14*gm.bsize-gm.scx-2,gm.h+(8)*gm.bsize-gm.scy-2,36);

				// For each animal: its picture while its state is 0 or more, one overlay unless
				// the state is 1, and in state 1 a timed overlay set; then a box with its count.
				for(int i=0;i<3;i++)
				{
					if(gm.c.point[3+i]>=0)
						g.drawImage(gm.im.mini[gm.c.point[6+i]],gm.w+(8+i*3)*gm.bsize-gm.scx,gm.h+(8)*gm.bsize-gm.scy-2,4);
					if(gm.c.point[3+i]!=1)
						g.drawImage(gm.im.mini[4],gm.w+(8+i*3)*gm.bsize-gm.scx+4,gm.h+(8)*gm.bsize-gm.scy-8,4);
					else
					if(gm.c.point[3+i]==1)
					{
						if(gm.c.point[9+i]<=1)
						{
							g.drawImage(gm.im.mini[5],gm.w+(8+i*3)*gm.bsize-gm.scx-6,gm.h+(8)*gm.bsize-gm.scy-8,4);
							g.drawImage(gm.im.mini[7],gm.w+(8+i*3)*gm.bsize-gm.scx+1,gm.h+(8)*gm.bsize-gm.scy-9,4);
						}
						else
						if(gm.c.point[9+i]<5)
						{
							g.drawImage(gm.im.mini[6],gm.w+(8+i*3)*gm.bsize-gm.scx-14,gm.h+(8)*gm.bsize-gm.scy+7,4);
						}
					}
					g.setColor(0xfff1df);
					g.fillRect(gm.w+(8+i*3)*gm.bsize-gm.scx-9,gm.h+(8)*gm.bsize-gm.scy+22,30,17);
					g.setColor(0x29000a);
					g.drawRect(gm.w+(8+i*3)*gm.bsize-gm.scx-9,gm.h+(8)*gm.bsize-gm.scy+22,29,16);
					g.drawString(gm.c.point[i]+"只",gm.w+(8+i*3)*gm.bsize-gm.scx+19,gm.h+(8)*gm.bsize-gm.scy+24,8);
				}
				// Each timer advances every call, and a state of -1 returns that animal to idle
				// with a new picture from gm.Rand(3) and cleared timer and action.
				if(gm.opt[28]==4)
				{//sheep
					for(int i=0;i<3;i++)
					{
						gm.c.point[9+i]++;
						if(gm.c.point[3+i]==-1)
						{//-1:back to idle
							gm.c.point[3+i]=0;
							gm.c.point[6+i]=gm.Rand(3);
							gm.c.point[9+i]=0;//time
							gm.c.point[12+i]=0;//action
						}
					}
					//idle
					switch(gm.c.point[3])
					{
						// Idle starts an action after 8 calls, or 5 with a gm.Rand(100) test; a
						// second test (85 or less) picks state 1, otherwise state 2.
						case 0:
							if(gm.c.point[9]>=8||(gm.c.point[9]>=5&&gm.Rand(100)<=30))
							{
								if(gm.Rand(100)<=85)
								{
									gm.c.point[3]=1;
									gm.c.point[12]=1;
									gm.c.point[9]=0;
								}
								else
								{
									gm.c.point[3]=2;
									gm.c.point[12]=2;
									gm.c.point[9]=0;
								}
							}
							break;
						// State 1 ends after 5 calls and adds one to point[0]; state 2 ends after
						// 12 calls with no gain.
						case 1:
							if(gm.c.point[9]>=5)
							{
								gm.c.point[3]=-1;
								gm.c.point[0]++;
							}
							break;
						case 2:
							if(gm.c.point[9]>=12)
							{
								gm.c.point[3]=-1;
							}
							break;
					}
					//chiken
					switch(gm.c.point[4])
					{
						// The second animal's switch only handles states 1 and 2; state 1 ends
						// after 5 calls and adds one to point[1].
						case 1:
							if(gm.c.point[10]>=5)
							{
								gm.c.point[4]=-1;
								gm.c.point[1]++;
							}
							break;
						case 2:
							if(gm.c.point[10]>=15)
							{
								gm.c.point[4]=-1;
							}
							break;
					}
					//cow
					switch(gm.c.point[5])
					{
						// The third animal starts after 9 calls, or 6 with a gm.Rand(100) test,
						// and adds one to point[2] after 10 calls in state 1.
						case 0:
							if(gm.c.point[11]>=9||(gm.c.point[11]>=6&&gm.Rand(100)<=40))
							{
								gm.c.point[5]=1;
								gm.c.point[14]=1;
								gm.c.point[11]=0;
							}
							break;
						case 1:
							if(gm.c.point[11]>=10)
							{
								gm.c.point[5]=-1;
								gm.c.point[2]++;
							}
							break;
					}

					// The first count to reach 50 ends the scene: opt[28] becomes 5 and talk 40/39
					// starts.
					if(gm.c.point[0]>=50||gm.c.point[1]>=50||gm.c.point[2]>=50)
					{
						gm.time=6;
						gm.URepaint=true;
						gm.opt[28]=5;
						gm.TalkSet(40,39,"");
					}
				}
			}
			else
			if(gm.opt[29]==3)
			{
				// opt[29] at 3 draws three crop images from point[0], point[2] and point[4] at
				// columns 7, 9 and 11.
				for(int i=0;i<3;i++)
				{
					g.drawImage(gm.im.Crop[gm.c.point[i*2]],gm.w+(7+i*2)*gm.bsize-gm.scx,gm.h+(10)*gm.bsize-gm.scy,4);
				}
			}
			else
			if(gm.opt[29]>=4)
			{
				// From 4 up the same three images move to columns 7, 8 and 9 on row 6; from 5 up
				// score boxes follow for point[6] to point[8].
				for(int i=0;i<3;i++)
				{
					g.drawImage(gm.im.Crop[gm.c.point[i*2]],gm.w+(7+i)*gm.bsize-gm.scx,gm.h+(6)*gm.bsize-gm.scy,4);
				}
				// The first box needs id 10 on map 57, the second opt[29] from 6, the third
				// opt[29] from 7 and id 45 on map 57.
				if(gm.opt[29]>=5)
				{
					int y=gm.h+(13)*gm.bsize-gm.scy;
					if(dat[10][0]==57)
					{
						g.setColor(0xfff1df);
						g.fillRect(gm.w+7*gm.bsize-gm.scx-12,y,34,18);
						g.setColor(0x29000a);
						g.drawRect(gm.w+7*gm.bsize-gm.scx-12,y,33,17);
						g.drawString(gm.c.point[6]+"",gm.w+7*gm.bsize-gm.scx+20,y+1,8);
					}
					if(gm.opt[29]>=6)
					{
						g.setColor(0xfff1df);
						g.fillRect(gm.w+9*gm.bsize-gm.scx-9,y,34,18);
						g.setColor(0x29000a);
						g.drawRect(gm.w+9*gm.bsize-gm.scx-9,y,33,17);
						g.drawString(gm.c.point[7]+"",gm.w+9*gm.bsize-gm.scx+23,y+1,8);
					}
					if(gm.opt[29]>=7&&dat[45][0]==57)
					{
						g.setColor(0xfff1df);
						g.fillRect(gm.w+11*gm.bsize-gm.scx-6,y,34,18);
						g.setColor(0x29000a);
						g.drawRect(gm.w+11*gm.bsize-gm.scx-6,y,33,17);
						g.drawString(gm.c.point[8]+"",gm.w+11*gm.bsize-gm.scx+26,y+1,8);
					}
				}
			}
			// One emote bubble per on-map character, checked in order: the player's emote target
			// (c.imo[2]) with picture c.imo[3], then the character's own emote in dat[22], then
			// image 5 for the characters named by opt[32] and opt[37], then image 4 for
			// hero[opt[42]].
			for(int k=0;k<maxnpc;k++)
			{
				// The bubble sits 2 pixels above the current frame's top, with x taken from the
				// frame-0 offset npc[k][8].
				if(npc[k][0]>=0&&gm.c.imo[2]==npc[k][0])
				{
					int x=gm.w+npc[k][4]*gm.bsize-gm.scx+npc[k][8]+1;
					int y=gm.h+(npc[k][5]+1)*gm.bsize-gm.scy-4+npc[k][9+npc[k][6]*2]-img[k][npc[k][6]].getHeight()-2;
					if(gm.e.InScreen(x-gm.w,y-gm.h-gm.im.imo[gm.c.imo[3]].getHeight(),gm.im.imo[gm.c.imo[3]].getWidth(),gm.im.imo[gm.c.imo[3]].getHeight()))
						g.drawImage(gm.im.imo[gm.c.imo[3]],x,y,36);
				}
				else
				if(npc[k][0]>=0&&dat[npc[k][0]][22]>=0)
				{
					// The on-screen test uses image 0's size while the image drawn is the one
					// chosen by dat[22].
					int x=gm.w+npc[k][4]*gm.bsize-gm.scx+npc[k][8]+1;
					int y=gm.h+(npc[k][5]+1)*gm.bsize-gm.scy-4+npc[k][9+npc[k][6]*2]-img[k][npc[k][6]].getHeight()-2;
					if(gm.e.InScreen(x-gm.w,y-gm.h-gm.im.imo[0].getHeight(),gm.im.imo[0].getWidth(),gm.im.imo[0].getHeight()))
						g.drawImage(gm.im.imo[dat[npc[k][0]][22]],x,y,36);
				}
				else
				if(gm.Where<93&&gm.Where!=60&&npc[k][0]>=0&&((gm.opt[31]==4&&gm.opt[32]==npc[k][0])||(gm.opt[36]==4&&gm.opt[37]==npc[k][0])))
				{
					int x=gm.w+npc[k][4]*gm.bsize-gm.scx+npc[k][8]+5;
					int y=gm.h+(npc[k][5]+1)*gm.bsize-gm.scy-4+npc[k][9+npc[k][6]*2]-img[k][npc[k][6]].getHeight()-2;
					if(gm.e.InScreen(x-gm.w,y-gm.h-gm.im.imo[0].getHeight(),gm.im.imo[0].getWidth(),gm.im.imo[0].getHeight()))
						g.drawImage(gm.im.imo[5],x,y,36);
				}
				else
				if(gm.opt[46]<=1&&gm.Where<93&&npc[k][0]>=0&&hero[gm.opt[42]]==npc[k][0]&&gm.opt[41]==2)
				{
					int x=gm.w+npc[k][4]*gm.bsize-gm.scx+npc[k][8]+1;
					int y=gm.h+(npc[k][5]+1)*gm.bsize-gm.scy-4+npc[k][9+npc[k][6]*2]-img[k][npc[k][6]].getHeight()-2;
					if(gm.e.InScreen(x-gm.w,y-gm.h-gm.im.imo[0].getHeight(),gm.im.imo[0].getWidth(),gm.im.imo[0].getHeight()))
						g.drawImage(gm.im.imo[4],x,y,36);
				}
			}
		}
	}

	/**
	 * Sets the emote shown above character i; an imo of -1 hides it.
	 */
	public void Imo(int i,int imo,int pic)
	{
		dat[i][22]=(byte)imo;
		dat[i][23]=(byte)pic;
	}

	/**
	 * Loads talk num at entry pos: num 0 reads the whole T0.tlk file, 1 to 65 map to records of
	 * Talk files 0 to 3, and higher numbers use file 3 from record num-78, so 80 reads file 3
	 * record 2.
	 */
	public void LoadTalk(int num,int pos,String name)
	{
		Talkimg=null;
		popup=-1;
		popup1=-1;
		gm.PBuff=null;
		TScript=0;
	try
	{
		byte b[];
		// Popups and the print buffer are cleared before loading so a failed load does not show
		// the previous talk's popups.
		if(num==0)
		{
			InputStream in = getClass().getResourceAsStream("/Data/Talk/T0.tlk");
			b=new byte[in.available()];
		    in.read(b,0,in.available());
		    in.close();
		    in = null;		
		}
		else
		if(num>=1&&num<=10)
			b=LoadData("/Data/Talk/0",num-1);
		else
		if(num>=11&&num<=25)
			b=LoadData("/Data/Talk/1",num-11);
		else
		if(num>=26&&num<=45)
			b=LoadData("/Data/Talk/2",num-26);
		else
		if(num>=46&&num<=65)
			b=LoadData("/Data/Talk/3",num-46);
		else
			b=LoadData("/Data/Talk/3",num-78);

		// The file starts with a table of 8-byte entries, a 4-byte offset and a 4-byte length per
		// pos.
		byte p[]=new byte[8];
		System.arraycopy(b,pos*8,p,0,8);
		int curpos=gm.getInt(p,0);
		int curlen=gm.getInt(p,4);
		byte record[]=new byte[curlen];
		// The source index reduces to curpos: pos 2 with offset 100 gives 16+(100-24)+8=100.
		System.arraycopy(b,pos*8+(curpos-((pos+1)*8))+8,record,0,curlen);
		b=null;
		// Record layout: byte 0 is the illustration number, bytes 1 to 4 the text length, then the
		// text, then any script.
		TalkImg=record[0];
		int len=gm.getInt(record,1);
		byte text[]=new byte[len];
		System.arraycopy(record,5,text,0,len);
		Talk=Text.decode(text);
		// A script exists only when bytes remain after the text; otherwise TalkScript is null and
		// TalkKey will not arm TScript.
		if(5+len<curlen)
		{
			text=new byte[curlen-(5+len)];
			System.arraycopy(record,5+len,text,0,curlen-(5+len));
			TalkScript=Text.decode(text);
		}
		else
			TalkScript=null;
		record=null;text=null;
		if(TalkImg>0)
		{
			Talkimg=Image.createImage("/Image/UI/Ilu/"+num+"_"+TalkImg+".png");
		}
	}
	catch(Exception e){}
		// Runs even if loading failed, so a fresh talk array is always in place; talk[3] 0 makes
		// the next DrawTalk build the box and reset the colour.
		lasttalk=(byte)(num-1);
		talk=new int[9];
		talk[0]=0;
		talk[3]=0;
		talk[7]=num;
		talk[8]=pos;
		// An explicit speaker name means the talk is not tied to a character, so lasttalk is
		// cleared.
		if(name.length()>0)
			lasttalk=-1;
		MakeNameBuf(num,name);
		// Clears the player's emote for this character, except for talk numbers 60 to 62.
		if(num!=60&&num!=61&&num!=62)
			gm.c.Imo(num-1,0);
		// Text ending in /P and two digits loads that popup at once in mode 1, for example "/P07"
		// gives popup 7; DrawTalk also meets the same code and records it in popup.
		if(Talk.length()>=4&&Talk.substring(Talk.length()-4,Talk.length()-2).equals("/P"))
		{
			gm.m.LoadPopup(Integer.parseInt(Talk.substring(Talk.length()-2,Talk.length())),1,0);
		}
	}

	/**
	 * Builds the speaker plate: number 0 uses the player's name, other numbers name[i-1], and a
	 * non-empty name argument overrides both.
	 */
	public void MakeNameBuf(int i,String name)
	{
		String now;
		if(name.length()<=0)
		{
			if(i==0)
				now=gm.c.name;
			else
				now=this.name[i-1];
		}
		else
			now=name;
		// Width is rounded up to the next whole 7-pixel tile above the text: a 30-pixel name gives
		// (4+1)*7=35, and 28 also gives 35.
		int w=(f.stringWidth(now)/7+1)*7;
		NameBuf=Image.createImage(w,23);
		Graphics g1=NameBuf.getGraphics();
		// Fills the plate with 7-pixel tiles, then draws the text twice, one pixel apart, as a
		// shadow under the main colour.
		for(int m=0;m<w;m+=7)
			g1.drawImage(gm.im.Reside[4],m,0,4);
		g1.setColor(0xcaa583);
		g1.drawString(now,w/2+1,5,1);
		g1.setColor(0x4f2602);
		g1.drawString(now,w/2,4,1);
		g1=null;
	}

	//talk 0:text pos 1:state 2:page start 3:init 4:x 5:y 6:color 7:talk num 8:talk id
	public void DrawTalk(Graphics g)
	{
		int i;
		// talk[3] 0 starts a talk and resets the colour; -1 (set by TalkKey) starts the next page
		// but keeps the current colour.
		if(talk[3]<=0)
		{
			TBuff=Image.createImage(gm.width,48);
			tg=TBuff.getGraphics();
			// Tiles the box body every 10 pixels from x 9, then draws the left and right end
			// pieces.
			for(i=9;i<=gm.width-9;i+=10)
				tg.drawImage(gm.im.Reside[1],i,0,4);
			tg.drawImage(gm.im.Reside[0],0,0,4);
			tg.drawImage(gm.im.Reside[2],gm.width,0,8);

			// Text starts at x 10 and y 10; talk[1] -1 means still typing, and talk[2] records
			// where this page began in Talk.
			talk[4]=10;
			talk[5]=0;
			talk[1]=-1;
			if(talk[3]==0)
				talk[6]=0;
			talk[3]=1;
			talk[5]+=10;
			talk[2]=talk[0];
		}
		// Keeps the box repainting while typing; cleared when the page fills or the text ends.
		gm.DRepaint=true;
		tg.setColor(talkColor[talk[6]]);
		String s;
		// Types up to five characters per call; skipped leading spaces and /Y codes lower i so
		// they do not use up the five.
		for(i=0;i<5;i++)
		{
			if(Talk.length()>talk[0])
				s=Talk.substring(talk[0],talk[0]+1);
			else
				s=null;
			if(s!=null)
			{
				// Slash codes: /C and one digit sets the colour; /N, /P, /Z and /S take two
				// digits; /Y breaks the line. After any code but /Y, s becomes the character after
				// it.
				if(s.equals("/"))
				{
					talk[0]++;
					String t=Talk.substring(talk[0],talk[0]+1);
					if(t.equals("C"))
					{
						talk[0]++;
						t=Talk.substring(talk[0],talk[0]+1);
						int a=Integer.parseInt(t);
						talk[6]=a;
						tg.setColor(talkColor[talk[6]]);
						talk[0]++;
					}
					// /N splices a name into the text: "Hi /N03!" becomes "Hi " + name[3] + "/C0!"
					// (a negative number uses the player's name), shown in colour 2 until the
					// spliced /C0.
					if(t.equals("N"))
					{
						t=Talk.substring(talk[0]+1,talk[0]+3);
						int a=Integer.parseInt(t);
						if(a>=0)
							Talk=Talk.substring(0,talk[0]-1)+name[a]+"/C0"+Talk.substring(talk[0]+3,Talk.length());
						else
							Talk=Talk.substring(0,talk[0]-1)+gm.c.name+"/C0"+Talk.substring(talk[0]+3,Talk.length());
						// Steps back to where the slash was, which now holds the first letter of
						// the name, so it is the next character drawn.
						talk[0]-=1;
						talk[6]=2;
						tg.setColor(talkColor[talk[6]]);
					}
					// /P and /Z store a popup for the end of the text, /S plays a sound at once;
					// each skips its letter and two digits.
					if(t.equals("P"))
					{
						t=Talk.substring(talk[0]+1,talk[0]+3);
						int a=Integer.parseInt(t);
						popup=(byte)a;
						talk[0]+=3;
					}
					if(t.equals("Z"))
					{
						t=Talk.substring(talk[0]+1,talk[0]+3);
						int a=Integer.parseInt(t);
						popup1=(byte)a;
						talk[0]+=3;
					}
					if(t.equals("S"))
					{
						t=Talk.substring(talk[0]+1,talk[0]+3);
						int a=Integer.parseInt(t);
						gm.sn.SoundPlay(a,false);
						talk[0]+=3;
					}
					// /Y moves x to the wrap limit unless already at the line start, so the wrap
					// check below starts a new line; at the line start it does nothing.
					if(t.equals("Y"))
					{
						s=null;
						if(talk[4]!=10)
							talk[4]=gm.width;
						i--;
					}
					else
					if(talk[0]<Talk.length())
						s=Talk.substring(talk[0],talk[0]+1);
					else
						s=null;
				}
			}
			// A space at the start of a line is dropped and not counted.
			if(talk[4]==10&&s!=null&&s.equals(" "))
				i--;
			else
			if(s!=null)
			{
				tg.drawString(s,talk[4],talk[5],4);
				talk[4]+=f.stringWidth(s);
			}
			talk[0]++;
			// Wraps 16 pixels before the right edge; lines sit at y 10 and 26, and the next would
			// be 42, which fills the page, so each page holds two lines.
			if(talk[4]>=gm.width-16)
			{
				talk[4]=10;
				talk[5]+=16;
				// talk[1] 0 marks a full page waiting for a key; i 100 ends the loop.
				if(talk[5]>=32)
				{
					talk[1]=0;
					gm.DRepaint=false;
					i=100;
				}
			}
			// End of text: talk[1] 1 waits for the closing key; a /P popup takes precedence over a
			// /Z popup, and either opens the popup state at once if popups are already queued
			// (maxpop above 0).
			if(talk[0]>=Talk.length())
			{
				talk[1]=1;
				gm.DRepaint=false;
				i=100;
				if(popup>=0)
				{
					if(gm.m.maxpop>0)
						gm.State=GameCanvas.POPUP;
					else
						gm.m.LoadPopup(popup,0,0);
				}
				else if(popup1>=0)
				{
					if(gm.m.maxpop>0)
						gm.State=GameCanvas.POPUP;
					else
						gm.m.LoadPopup(popup1,0,1);
				}
			}
		}
	}

	/**
	 * Keys 8 and 53 both advance; any other key is swallowed with no effect.
	 */
	public void TalkKey(int Key)
	{
		if(Key==8||Key==53)
		{
			// A full page (talk[1] 0) clears to the next page by setting talk[3] to -1 for
			// DrawTalk.
			if(talk[1]==0)
			{
				gm.DRepaint=true;
				talk[3]=-1;
			}
			else
			if(talk[1]==1)
			{
				// Text finished (talk[1] 1): the dialogue closes, and if a script exists talk[0]
				// is reset to 0 as its read position and TScript armed; talk 64 also sets opt[44],
				// which holds id 63 on frame 2.
				Talkimg=null;
				if(gm.c.imo[0]==0)
					gm.c.imo[0]=-1;
				gm.c.imo[2]=-1;
				if(TalkScript!=null)
				{
					TScript=1;
					talk[0]=0;
					if(talk[7]==64)
						gm.opt[44]=1;
				}
				else
					TScript=0;

				// Returns to the state saved before the talk; the special case below overrides it.
				gm.State=gm.ReturnState;
				// Talk 0 id 560 leaves in state 13 instead of the return state; THE END counts from
				// ani 0 (the wedding picture leaves it at 100).
				if(talk[8]==560&&talk[7]==0)
				{
					gm.State=GameCanvas.ENDING0;
					gm.ani=0;
				}
				gm.DRepaint=true;
				TBuff=null;
				NameBuf=null;
			}
		}
		// The key is consumed in every case so it is not handled again.
		gm.KeyCode=-999;
	}

	/**
	 * Runs one command of TalkScript at talk[0] per call and sets TScript from EndScriptCheck so
	 * the caller knows whether more remain; the first character picks the command and fixed-width
	 * digits follow.
	 */
	public void TScript()
	{
		// T: two-digit talk number and three-digit id for gm.TalkSet; talk[0] is left unchanged
		// and TScript is taken from the position six characters on.
		if(TalkScript.substring(talk[0],talk[0]+1).equals("T"))
		{//talk
			TScript=EndScriptCheck(talk[0]+1+5,TalkScript);
			CommonScript(0,TalkScript.substring(talk[0]+1,talk[0]+1+5));
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("A"))
		{//animation
			// A: three-digit animation number; LoadAnimation switches the state to ANIMATION.
			talk[0]++;
			LoadAnimation(Integer.parseInt(TalkScript.substring(talk[0],talk[0]+3)));
			talk[0]+=3;
			TScript=EndScriptCheck(talk[0],TalkScript);
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("M"))
		{//moveTo
			// M: a nine-character move record passed to CommonScript action 1.
			TScript=EndScriptCheck(talk[0]+9+1,TalkScript);
			CommonScript(1,TalkScript.substring(talk[0]+1,talk[0]+9+1));
			talk[0]+=9+1;
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("N"))
		{//Npc action
			// N: two-digit character id and three-digit action stored in dat[id][5].
			talk[0]+=1;
			int num=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+2));
			talk[0]+=2;
			byte action=(byte)Integer.parseInt(TalkScript.substring(talk[0],talk[0]+3));
			talk[0]+=3;
			dat[num][5]=action;
			TScript=EndScriptCheck(talk[0],TalkScript);
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("Y"))
		{//money
			// Y: a three-digit number stored in dat3[5].
			talk[0]++;
			String t=TalkScript.substring(talk[0],talk[0]+3);
			int a=Integer.parseInt(t);
			talk[0]+=3;
			gm.dat3[5]=a;
			TScript=EndScriptCheck(talk[0],TalkScript);
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("Q"))
		{//Quest
			// Q: two-digit character id and three-digit quest step added with InsertQuest.
			talk[0]+=1;
			String t=TalkScript.substring(talk[0],talk[0]+2);
			talk[0]+=2;
			int quest=Integer.parseInt(t);
			t=TalkScript.substring(talk[0],talk[0]+3);
			talk[0]+=3;
			int step=Integer.parseInt(t);
			InsertQuest(quest,step);
			TScript=EndScriptCheck(talk[0],TalkScript);
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("E"))
		{//End of quest
			talk[0]++;
			TScript=EndScriptCheck(talk[0],TalkScript);
			gm.c.EndQuest();
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("C"))
		{//Check for quest
			// C: two-digit case number for CheckQuest, which often starts a new talk, so TScript
			// is set first.
			talk[0]++;
			String t=TalkScript.substring(talk[0],talk[0]+2);
			talk[0]+=2;
			TScript=EndScriptCheck(talk[0],TalkScript);
			CheckQuest(Integer.parseInt(t));
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("O"))
		{//Change status opt
			// O: two-digit opt index and one-digit value through CommonScript action 2.
			CommonScript(2,TalkScript.substring(talk[0]+1,talk[0]+1+3));
			talk[0]+=1+3;
			TScript=EndScriptCheck(talk[0],TalkScript);
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("D"))
		{//Delete quest
			// D: two-digit character id and three-digit step removed with DeleteQuest.
			talk[0]++;
			String t=TalkScript.substring(talk[0],talk[0]+2);
			talk[0]+=2;
			int npc=Integer.parseInt(t);
			t=TalkScript.substring(talk[0],talk[0]+3);
			talk[0]+=3;
			int quest=Integer.parseInt(t);
			DeleteQuest(npc,quest);
			TScript=EndScriptCheck(talk[0],TalkScript);
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("B"))
		{//back to previous position
			// B: two-digit id sent back by BackNPC, then the current hour's schedule is applied
			// again.
			talk[0]++;
			int npc=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+2));
			talk[0]+=2;
			BackNPC(npc);
			TimeCheck(gm.time);
			TScript=EndScriptCheck(talk[0],TalkScript);
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("S"))
		{//End talk
			// S: clears lasttalk with no other effect.
			talk[0]++;
			lasttalk=-1;
			TScript=EndScriptCheck(talk[0],TalkScript);
		}
		else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("F"))
		{//Basket
			// F: a one-letter sub-command follows; m gives six-digit money, k a skill, s a seed, b
			// an item, d deletes basket items, q sets a quest item, p adds a pet.
			talk[0]++;
			String s=TalkScript.substring(talk[0],talk[0]+1);
			talk[0]++;
			if(s.equals("m"))
			{//Get money
				int money=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+6));
				gm.dat3[0]+=money;
				talk[0]+=6;
				TScript=EndScriptCheck(talk[0],TalkScript);
				gm.ExplanSet(money+"金已收到",0);
			}
			else
			if(s.equals("k"))//Skill
			{
				// k: two-digit skill and one-digit level.
				int skill=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+2));
				talk[0]+=2;
				int level=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+1));
				talk[0]+=1;
				TScript=EndScriptCheck(talk[0],TalkScript);
				// If the skill is already at or above the level it rises by one, capped at 4;
				// otherwise it becomes the level. Skill 2 with level 1 gives 3; skill 0 with level
				// 2 gives 2.
				if(gm.c.skill[skill]>=level)
				{
					if(gm.c.skill[skill]<4)
						gm.c.skill[skill]++;
					else
						gm.c.skill[skill]=4;
				}
				else
					gm.c.skill[skill]=(byte)level;
			}
			else
			if(s.equals("s"))//Seed
			{
				// s: when no seed slot is free, the seven characters of the fields (2+2+3) are
				// skipped so the rest of the script still parses.
				int slot=gm.c.EmptySeed();
				if(slot<0)
				{
					talk[0]+=7;
					gm.ExplanSet("种子已经全部种下.",1);
					TScript=EndScriptCheck(talk[0],TalkScript);
				}
				else
				{
					int num=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+2));
					talk[0]+=2;
					int quality=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+2));
					talk[0]+=2;
					gm.seed[slot][0]=(byte)num;
					gm.seed[slot][1]=(byte)quality;
					int tnum=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+3));
					talk[0]+=3;
					TScript=EndScriptCheck(talk[0],TalkScript);

					gm.TalkSet(0,tnum,"");
				}
			}
			else
			if(s.equals("b"))//Item
			{
				// b: same layout as s, stored in the first free basket slot; a full basket skips
				// the seven characters.
				int slot=gm.c.EmptySlot(0);
				if(slot<0)
				{
					talk[0]+=7;
					gm.ExplanSet("背包已满。",1);
					TScript=EndScriptCheck(talk[0],TalkScript);
				}
				else
				{
					int num=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+2));
					talk[0]+=2;
					int quality=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+2));
					talk[0]+=2;
					gm.basket[slot][0]=(byte)num;
					gm.basket[slot][1]=(byte)quality;
					int tnum=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+3));
					talk[0]+=3;
					TScript=EndScriptCheck(talk[0],TalkScript);

					gm.TalkSet(0,tnum,"");
				}
			}
			else
			if(s.equals("d"))//Delete Item
			{
				// d: two two-digit fields passed to DeleteBasket.
				int slot=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+2));
				talk[0]+=2;
				int num=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+2));
				talk[0]+=2;
				TScript=EndScriptCheck(talk[0],TalkScript);
				gm.c.DeleteBasket(slot,num);
			}
			else
			if(s.equals("q"))
			{
				// q: a two-digit item number stored in QItem; its name is shown only when it is 0
				// or more.
				String t=TalkScript.substring(talk[0],talk[0]+2);
				gm.m.QItem=Integer.parseInt(t);
				talk[0]+=2;
				TScript=EndScriptCheck(talk[0],TalkScript);
				if(gm.m.QItem>=0)
				{
					gm.m.LoadItemName(gm.m.QItem);
					gm.ExplanSet(gm.m.QItemStr+" 获得",0);
				}
			}
			else
			if(s.equals("p"))
			{
				// p: at 15 pets the five characters of type and talk id are skipped; otherwise the
				// pet is added and the count raised.
				if(gm.p.nowmaxpet>=15)
				{
					talk[0]+=5;
					gm.ExplanSet("宠物数量已满",1);
					TScript=EndScriptCheck(talk[0],TalkScript);
				}
				else
				{
					int type=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+2));
					talk[0]+=2;
					int tnum=Integer.parseInt(TalkScript.substring(talk[0],talk[0]+3));
					talk[0]+=3;
					gm.p.InsertPet(type);
					gm.p.nowmaxpet++;
					TScript=EndScriptCheck(talk[0],TalkScript);
					gm.TalkSet(0,tnum,"");
				}
			}
		}else
		if(TalkScript.substring(talk[0],talk[0]+1).equals("I"))
		{//Imo
			// I: two-digit character id, emote and picture passed to Imo.
			talk[0]++;
			String t=TalkScript.substring(talk[0],talk[0]+2);
			talk[0]+=2;
			int num=Integer.parseInt(t);
			t=TalkScript.substring(talk[0],talk[0]+2);
			talk[0]+=2;
			int imo=Integer.parseInt(t);
			t=TalkScript.substring(talk[0],talk[0]+2);
			talk[0]+=2;
			int pic=Integer.parseInt(t);
			Imo(num,imo,pic);
			TScript=EndScriptCheck(talk[0],TalkScript);
		}
	}
	/**
	 * Sends the character to its schedule spot if the hour is strictly inside its window (same
	 * rule as NPCSetup), else home, and unpins it. With start 20 and end 6, hour 23 gives the
	 * schedule spot and hour 6 gives home.
	 */
	public void BackNPC(int num)
	{
		if((dat[num][13]>dat[num][14]&&(gm.time>dat[num][13]||gm.time<dat[num][14]))||(dat[num][13]<dat[num][14]&&gm.time>dat[num][13]&&gm.time<dat[num][14]))
			NPCMove(num,dat[num][10],dat[num][11],dat[num][12]);
		else
			NPCMove(num,dat[num][16],dat[num][17],dat[num][18]);
		dat[num][19]=0;
	}

	/**
	 * Shared by both script readers; ustr holds only the fields after the command letter.
	 */
	public void CommonScript(int action,String ustr)
	{
		switch(action)
		{
			//talk
			case 0:
			{
				// Talk: two-digit talk number and three-digit id.
				int num=Integer.parseInt(ustr.substring(0,2));
				int id=Integer.parseInt(ustr.substring(2,5));
				gm.TalkSet(num,id,"");
				break;
			}
			//move to
			case 1:
			{
				// Move: two-digit id, map, x and y, then one digit; id -1 moves the player, with
				// the last digit as facing, and anyone else with the last digit as the stay flag.
				int id=Integer.parseInt(ustr.substring(0,2));
				int where=Integer.parseInt(ustr.substring(2,4));
				int x=Integer.parseInt(ustr.substring(4,6));
				int y=Integer.parseInt(ustr.substring(6,8));
				// For the player the map is loaded after centring, c.Where is copied from
				// gm.Where, and an existing pet is repositioned and set to STAY with its movement
				// cleared.
				if(id==-1)
				{
					gm.c.x=x;gm.c.y=y;
					ustr=ustr.substring(8,9);
					gm.c.current=Integer.parseInt(ustr);
					gm.SetCenter(x,y);
					gm.m.LoadMap(where);
					gm.c.Where=gm.Where;
					if(gm.p.nowpet>=0)
					{
						gm.p.GetPos();
						gm.p.State=Pet.STAY;
						gm.p.move[0]=0;
						gm.p.move[1]=0;
					}
				}
				else
				{
					NPCMove(id,where,x,y);
					ustr=ustr.substring(8,9);
					dat[id][19]=(byte)Integer.parseInt(ustr);
				}
				break;
			}
			//Status opt
			case 2:
			{
				// Opt: two-digit index and one-digit value; changing opt[1] also requests a full
				// repaint.
				int id=Integer.parseInt(ustr.substring(0,2));
				ustr=ustr.substring(2,3);
				gm.opt[id]=(byte)Integer.parseInt(ustr);
				if(id==1)
					gm.URepaint=true;
				break;
			}
		}
	}

	/**
	 * Runs one command at anipos per call; most commands end with GoToGame, which leaves the
	 * animation state once the script is used up. D does not, since it switches to the DARK state
	 * itself.
	 */
	public void AScript()//animation script
	{
		String s=AniScript.substring(anipos,anipos+1);

		// O: opt change through CommonScript action 2.
		if(s.equals("O"))
		{//Change opt status
			CommonScript(2,AniScript.substring(anipos+1,anipos+4));
			anipos+=1+3;
			GoToGame();
		}
		else
		if(s.equals("X"))
		{//Back to menu
			// X: back to the menu, with no end check.
			anipos++;
			gm.BackToMenu();
		}
		else
		if(s.equals("K"))
		{//Action on map(normal)
			// K: in the game menu injects key code 8; otherwise performs the player's action.
			if(gm.State==GameCanvas.GAMEMENU)
				gm.KeyCode=8;
			else
				gm.c.ActionOk();
			anipos++;
			GoToGame();
		}
		else
		if(s.equals("W"))
		{//Wait for time
			// W: two-digit wait in frames; AniPlay counts it down before the next command.
			anipos++;
			anidelay=Integer.parseInt(AniScript.substring(anipos,anipos+2));
			anipos+=2;
			GoToGame();
		}
		else
		if(s.equals("T"))
		{//Talk(Common Script)
			// T: the state is set to GAME before the talk starts.
			gm.State=GameCanvas.GAME;
			CommonScript(0,AniScript.substring(anipos+1,anipos+6));
			anipos+=1+5;
		}
		if(s.equals("M"))
		{//Move(animation)
			// M: one-digit direction; in the game menu only direction 2 has an effect, as key code
			// 5.
			anipos++;
			String t1=AniScript.substring(anipos,anipos+1);
			if(gm.State==GameCanvas.GAMEMENU)
			{
		        switch(Integer.parseInt(t1))
				{
				case 2:
					gm.KeyCode=5;
					break;
				}
			}
			else
			{
				gm.c.MoveCheck(Integer.parseInt(t1));
			}
			anipos++;
			GoToGame();
		}
		else
		if(s.equals("L"))
		{//Move to(Common Script May change map)
			// L: nine-character move through CommonScript action 1, which can change map.
			CommonScript(1,AniScript.substring(anipos+1,anipos+9+1));
			anipos+=1+9;
			GoToGame();
		}
		else
		if(s.equals("F"))//Fade in out
		{
			// F: two one-digit fade values; 0 then 1 ends a running darkness, and 9 first clears
			// the fade.
			anipos++;
			for(int i=0;i<2;i++)
			{
				String t1=AniScript.substring(anipos,anipos+1);
				gm.fade[i]=(byte)Integer.parseInt(t1);
				anipos++;
			}
			if(gm.fade[0]==0&&gm.fade[1]==1)
			{
				if(gm.darkani>0)
				{
					gm.darkani=-1;
					gm.DRepaint=true;
					gm.URepaint=true;
					gm.fade[0]=-1;
					gm.fade[3]=0;
				}
			}
			if(gm.fade[0]==9)
			{
				gm.fade[0]=-1;
				gm.fade[3]=0;
				gm.darkani=0;
			}
			gm.fade[2]=0;
			GoToGame();
		}
		else
		if(s.equals("D"))
		{//2 digit length + text
			// D: two-digit length then that much text shown in the DARK state.
			anipos++;
			int len=Integer.parseInt(AniScript.substring(anipos,anipos+2));
			anipos+=2;
			gm.Dark=AniScript.substring(anipos,anipos+len);
			anipos+=len;
			gm.State=GameCanvas.DARK;
			gm.darkdelay=0;
		}
		else
		if(s.equals("P"))
		{//where, position x, position y
			// P: two-digit map, x and y; map -1 means the player's own map and position, and the
			// map is reloaded only when it differs from the current one.
			anipos++;
			int where=Integer.parseInt(AniScript.substring(anipos,anipos+2));
			anipos+=2;
			int x=Integer.parseInt(AniScript.substring(anipos,anipos+2));
			anipos+=2;
			int y=Integer.parseInt(AniScript.substring(anipos,anipos+2));
			anipos+=2;
			GoToGame();
			if(where==-1)
			{
				where=gm.c.Where;
				x=gm.c.x;
				y=gm.c.y;
			}
			gm.SetCenter(x,y);
			if(where!=gm.Where)
				gm.m.LoadMap(where);
		}
		else
		if(s.equals("U"))
		{//sound
			// U: type digit then two-digit sound; type 0 passes true to SoundPlay, any other type
			// false.
			anipos++;
			int type=Integer.parseInt(AniScript.substring(anipos,anipos+1));
			anipos++;
			int snd=Integer.parseInt(AniScript.substring(anipos,anipos+2));
			if(type==0)
				gm.sn.SoundPlay(snd,true);
			else
				gm.sn.SoundPlay(snd,false);
			anipos+=2;
			GoToGame();
		}
		else
		if(s.equals("S"))
		{//State
			// S: type digit and two-digit value; only type 1, the player's state, is handled.
			anipos++;
			int type=Integer.parseInt(AniScript.substring(anipos,anipos+1));
			anipos++;
			String t1=AniScript.substring(anipos,anipos+2);
			switch(type)
			{
				case 1:
					gm.c.State=(byte)Integer.parseInt(t1);
					break;
			}
			anipos+=2;
			GoToGame();
		}
		else if(s.equals("B"))
		{
			// B: unlike the talk script's B, sends the character home whatever the hour, then
			// applies the current hour's schedule.
			anipos++;
			int num=Integer.parseInt(AniScript.substring(anipos,anipos+2));
			anipos+=2;
			ReturnNPC(num);
			TimeCheck(gm.time);
			GoToGame();
		}
		else if(s.equals("C"))
		{
			// C: two-digit time and pintime; alstay is set to the new time.
			anipos++;
			String t1=AniScript.substring(anipos,anipos+2);
			gm.time=(byte)Integer.parseInt(t1);
			anipos+=2;
			t1=AniScript.substring(anipos,anipos+2);
			gm.pintime=(byte)Integer.parseInt(t1);
			anipos+=2;
			gm.URepaint=true;
			gm.alstay=gm.time;
			GoToGame();
		}
		else if(s.equals("A"))
		{
			// A: two-digit CheckQuest case, run after the end check.
			anipos++;
			String t1=AniScript.substring(anipos,anipos+2);
			int num=Integer.parseInt(t1);
			anipos+=2;
			GoToGame();
			CheckQuest(num);
		}
		else if(s.equals("I"))
		{
			// I: two-digit id and emote passed to the player-side Imo.
			anipos++;
			String t1=AniScript.substring(anipos,anipos+2);
			anipos+=2;
			int num=Integer.parseInt(t1);
			t1=AniScript.substring(anipos,anipos+2);
			anipos+=2;
			gm.c.Imo(num,Integer.parseInt(t1));
			GoToGame();
		}
		
		else if(s.equals("i"))
		{
			// i: two-digit id, emote and picture passed to this class's Imo.
			anipos++;
			String t1=AniScript.substring(anipos,anipos+2);
			anipos+=2;
			int num=Integer.parseInt(t1);
			t1=AniScript.substring(anipos,anipos+2);
			anipos+=2;
			int imo=Integer.parseInt(t1);
			t1=AniScript.substring(anipos,anipos+2);
			anipos+=2;
			Imo(num,imo,Integer.parseInt(t1));
			GoToGame();
		}
		else if(s.equals("Q"))
		{
			// Q: advances the player's quest, after the end check.
			anipos++;
			GoToGame();
			gm.c.NextQuest();
		}
	}

	/**
	 * Always uses the home position, unlike BackNPC, and unpins the character.
	 */
	public void ReturnNPC(int num)
	{
		NPCMove(num,dat[num][16],dat[num][17],dat[num][18]);
		dat[num][19]=0;
	}

	/**
	 * Once AniScript is consumed the game resumes: in the game menu Tou is set to 1, otherwise the
	 * state becomes GAME.
	 */
	public void GoToGame()
	{
		if(EndScriptCheck(anipos,AniScript)==0)
		{
			if(gm.State==GameCanvas.GAMEMENU)
				gm.Tou = 1;
			else
				gm.State=GameCanvas.GAME;
		}
	}

	/**
	 * Called each frame while animating; W05 makes five calls wait before the next command.
	 */
	public void AniPlay()
	{
		if(anidelay<=0)
		{
			if(AniScript!=null)
				AScript();
		}
		else
			anidelay--;
	}

	/**
	 * Places the character on map 50 two tiles from the player in the facing direction: 0 up, 1
	 * down, 2 right, 3 left.
	 */
	public void NearMoveNPC(int num)
	{
		if(gm.c.current==0)
			NPCMove(num,50,gm.c.x,gm.c.y-2);
		else
		if(gm.c.current==1)
			NPCMove(num,50,gm.c.x,gm.c.y+2);
		else
		if(gm.c.current==2)
			NPCMove(num,50,gm.c.x+2,gm.c.y);
		else
		if(gm.c.current==3)
			NPCMove(num,50,gm.c.x-2,gm.c.y);
		// Pins the character so TimeCheck does not move it away; any other facing value only pins
		// it.
		dat[num][19]=1;
	}

	/**
	 * Animation.dat starts with a 4-byte value, then an 8-byte offset/length entry per animation;
	 * number 3 reads its offset at byte 28 and its length at byte 32.
	 */
	public void LoadAnimation(int num)//animation
	{
		// SadTalk is reset on every load.
		gm.SadTalk=-1;
		anidelay=0;
	try
	{
		InputStream in = getClass().getResourceAsStream("/Data/Animation.dat");
		byte b[]=new byte[in.available()];
		int len=b.length;
		in.read(b,0,len);
		in.close();
		in = null;

		gm.getInt(b,0);
		int curpos=gm.getInt(b,4+num*8);
		int curlen=gm.getInt(b,8+num*8);
		byte script[]=new byte[curlen];
		System.arraycopy(b,curpos,script,0,curlen);
		AniScript=Text.decode(script);
	}
	catch(Exception e){}
		// Set even when loading failed, so the state changes and anipos restarts at 0.
		anipos=0;
		gm.State=GameCanvas.ANIMATION;
	}

	/**
	 * Puts step in the first of quest slots 6 to 9 that is empty or already holds it, so a step is
	 * never stored twice; i 5 ends the search, and four full slots leave the step out.
	 */
	public void InsertQuest(int num,int step)
	{
		for(byte i=0;i<4;i++)
			if(dat[num][6+i]==-1||dat[num][6+i]==step)
			{
				dat[num][6+i]=(byte)step;
				i=5;
			}
	}

	/**
	 * Clears every slot holding step.
	 */
	public void DeleteQuest(int num,int step)
	{
		for(byte i=0;i<4;i++)
			if(dat[num][6+i]==step)
				dat[num][6+i]=-1;
	}

	/**
	 * Runs one numbered story check; many test the basket and start one of two talks, some remove
	 * items, move characters or change opts.
	 */
	public void CheckQuest(int step)
	{
		int i;
		switch(step)
		{
			//Seha use mushroom
			case 0:
				if(gm.c.FindBasket(6,0,true)>=0)
					gm.TalkSet(6,9,"");
				else
					gm.TalkSet(6,31,"");
				break;
			//Milly find mushroom
			case 1:
				if(gm.c.CountBasket(5)>=7)
				{
					gm.c.DeleteBasket(5,7);
					gm.TalkSet(3,14,"");
				}
				else
					gm.TalkSet(3,13,"");
				break;
			//Huga drunk
			case 2:
				if(gm.time<2)
				{
					NPCMove(15,dat[15][16],dat[15][17],dat[15][18]);
					NPCMove(16,dat[16][16],dat[16][17],dat[16][18]);
				}
				break;
			//Ella 2 HP 3 FP
			case 3:
				gm.c.HPFP(-3000,-3000,3);
				break;
			//Carla cry
			case 4:
				if(gm.dat3[0]>=5000)
				{
					gm.TalkSet(11,19,"");
					gm.dat3[0]-=5000;
				}
				else
					gm.TalkSet(11,20,"");
				break;
			//Carla 1 Cosmos1
			case 5:
				if(gm.c.FindBasket(12,0,true)>=0)
					gm.TalkSet(14,6,"");
				else
					gm.TalkSet(14,7,"");
				break;
			//Ella Cosmos
			case 6:
				if(gm.c.FindBasket(12,0,true)>=0)
				{
					gm.TalkSet(14,9,"");
				}
				else
					gm.TalkSet(14,7,"");
				break;
			//skill paini
			case 7:
				if(gm.c.FindBasket(6,0,true)>=0)
					gm.TalkSet(0,84,"");
				break;
			//honey paini
			case 8:
				if(gm.c.FindBasket(61,0,true)>=0)
					gm.TalkSet(0,85,"");
				break;
			//potion
			case 9:
				if(gm.c.FindBasket(61,0,false)>=0&&gm.c.FindBasket(62,0,false)>=0&&gm.c.FindBasket(11,0,false)>=0&&gm.c.FindBasket(14,0,false)>=0)
				{
					gm.c.DeleteBasket(61,1);
					gm.c.DeleteBasket(62,1);
					gm.c.DeleteBasket(11,1);
					gm.c.DeleteBasket(14,1);
					gm.TalkSet(7,16,"");
				}
				else
					gm.TalkSet(7,15,"");
				break;
			//Seha 1W
			case 10:
				if(gm.dat3[0]>=10000)
				{
					gm.dat3[0]-=10000;
					gm.TalkSet(6,24,"");
				}
				else
					gm.TalkSet(6,23,"");
				break;
			//elvira honey
			case 11:
				if(gm.c.FindBasket(63,0,true)>=0)
					gm.TalkSet(0,98,"");
				break;
			//plank
			case 12:
				if(gm.c.FindBasket(2,0,false)>=0&&gm.c.FindBasket(16,0,false)>=0)
				{
					gm.c.DeleteBasket(2,1);
					gm.c.DeleteBasket(16,1);
					gm.TalkSet(7,29,"");
				}
				else
					gm.TalkSet(7,30,"");
				break;
			//Half ill
			case 13:
				gm.c.HPFP(-5000,0,3);
				break;
			//First Dung flag
			case 14:
				gm.opt[8]++;
				if(gm.opt[8]>=8)
					gm.TalkSet(0,122,"");
				break;
			//Sleep
			case 15:
				gm.opt[0]=gm.opt[1]=0;
				gm.time=6;
				gm.pintime=0;
				gm.dat1[2]=2;
				gm.c.current=3;
				gm.URepaint=true;
				// time was just set to 6, so this test passes and LoadUpTime receives 1.
				if(gm.time%6==0)
				{
					gm.im.LoadUpTime(gm.time/6);
					gm.US[0]=0;
					gm.alstay=gm.time;
				}
				break;
			//Wake Up
			case 16:
				// Clears quest slot 9 for exactly the eight ids in hero.
				dat[2][9]=0;
				dat[8][9]=0;
				dat[11][9]=0;
				dat[23][9]=0;
				dat[33][9]=0;
				dat[44][9]=0;
				dat[47][9]=0;
				dat[55][9]=0;
				gm.c.WakeUp();
				gm.TalkSet(0,728,"");
				break;
			//Wink:worst:1W best:1000W
			case 17:
				if(gm.dat3[0]>=1000000)
					gm.TalkSet(7,39,"");
				else
				if(gm.dat3[0]>=100000)
					gm.TalkSet(7,40,"");
				else
				if(gm.dat3[0]>=10)
					gm.TalkSet(7,41,"");
				else
					gm.TalkSet(7,38,"");
				// Takes a tenth of the money, rounded down, once it is at least 10: 12345 loses
				// 1234 and keeps 11111.
				if(gm.dat3[0]>=10)
				{
					i=gm.dat3[0]/10;
					gm.ExplanSet("文森特拿走了"+i+"拿走了金。",1);
					gm.dat3[0]-=i;
				}
				break;
			//Save
			case 18:
				gm.c.hp[0]=gm.c.hp[1]=5000;
				gm.time=6;
				gm.pintime=0;
				gm.alstay=gm.time;
				gm.c.chframe[0]=gm.c.chframe[1]=0;

				NPCMove(11,1,14,13);
				NPCMove(4,1,16,11);
				NPCMove(2,1,13,11);
				NPCMove(3,1,15,13);
				NPCMove(9,1,15,11);
				NPCMove(7,1,12,12);

				// The six characters just moved onto map 1 are pinned so TimeCheck does not move
				// them.
				dat[2][19]=dat[3][19]=dat[4][19]=dat[7][19]=dat[9][19]=dat[11][19]=1;
				break;
			//S.F.C. Select First Dung
			case 19:
				gm.c.chframe[0]=0;
				gm.c.chframe[1]=0;
				gm.c.State=12;
				NPCMove(20,52,14,3);
				NPCMove(19,52,16,3);
				gm.opt[12]=3;
				break;
			//Give me lvl 5 Item
			case 20:
				if(gm.c.FindBasket(20,0,true)>=0)
					gm.TalkSet(0,190,"");
				break;
			//Find 5 Moss
			case 21:
				if(gm.c.CountBasket(24)>=5)
				{
					gm.c.DeleteBasket(24,5);
					gm.TalkSet(0,200,"");
				}
				break;
			//Give Greenpeach
			case 22:
				if(gm.c.FindBasket(23,0,true)>=0)
					gm.TalkSet(0,205,"");
				break;
			//Give ImporPeach
			case 23:
				if(gm.c.FindBasket(23,0,true)>=0)
					gm.TalkSet(0,207,"");
				break;
			//clean WaterPlant
			case 24:
				if(gm.c.CountBasket(22)>=3)
				{
					gm.c.DeleteBasket(22,3);
					gm.TalkSet(0,215,"");
				}
				break;
			//Give shoesA
			case 25:
				if(gm.c.CountBasket(67)>=3)
				{
					gm.c.DeleteBasket(67,3);
					gm.TalkSet(0,217,"");
				}
				break;
			//Sleep & iluA
			case 26:
				gm.c.HPFP(-5000,-1000,0);
				break;
			//Get Apple
			case 27:
				if(gm.c.CountBasket(6)>=10)
				{
					gm.c.DeleteBasket(6,10);
					gm.TalkSet(0,264,"");
				}
				break;
			//Egg&Cake
			case 28:
				if(gm.c.CountBasket(64)>=3&&gm.c.CountBasket(28)>=2)
				{
					gm.c.DeleteBasket(64,3);
					gm.c.DeleteBasket(28,2);
					gm.TalkSet(0,270,"");
				}
				break;
			//Get Paini Present
			case 29:
				if(gm.c.CountBasket(32)>=5)
				{
					gm.c.DeleteBasket(32,5);
					gm.TalkSet(0,284,"");
					gm.opt[17]=1;
				}
				break;
			//Send Letter
			case 30:
				if(gm.m.QItem==11)
				{
					gm.TalkSet(0,286,"");
				}
				break;
			//Get PainiCake
			case 31:
				if(gm.c.CountBasket(65)>=20)
				{
					gm.c.DeleteBasket(65,20);
					gm.TalkSet(0,297,"");
				}
				break;
			//Wake up A Scene
			case 32:
				gm.c.CheckWorkImage(0);
				gm.c.work[1]=gm.c.work[2]=0;
				if(gm.c.x==7&&gm.c.y==4)
					LoadAnimation(41);
				else
				if(gm.c.x==8&&gm.c.y==3)
					LoadAnimation(42);
				else
					gm.c.State=13;
				break;
			//Wake up spend 5 WP
			case 33:
				if(gm.dat1[4]>=5)
				{
					gm.dat1[4]-=5;
					gm.TalkSet(0,316,"");
				}
				break;
			//Ect DIE
			case 34:
				// Clears blocks and redraws tiles for columns 9 to 11, rows 15 to 17.
				for(int j=9;j<=11;j++)
				for(i=15;i<=17;i++)
				{
					gm.block[j][i][0]=-1;
					gm.c.ChangeBlock(j,i,gm.tile[j][i]);
				}
				gm.c.Where=1;
				LoadAnimation(44);
				break;
			//Paini give letter
			case 35:
				// Adds one step to eleven characters; case 36 swaps each for the next step.
				InsertQuest(30,8);
				InsertQuest(31,17);
				InsertQuest(23,18);
				InsertQuest(21,43);
				InsertQuest(27,11);
				InsertQuest(25,15);
				InsertQuest(26,3);
				InsertQuest(34,4);
				InsertQuest(33,18);
				InsertQuest(24,20);
				InsertQuest(29,13);
				break;
			//Finish paini's work
			case 36:
				// Each step removed here is replaced below by the same step plus one, for example
				// 30:8 by 30:9.
				DeleteQuest(30,8);
				DeleteQuest(31,17);
				DeleteQuest(23,18);
				DeleteQuest(21,43);
				DeleteQuest(27,11);
				DeleteQuest(25,15);
				DeleteQuest(26,3);
				DeleteQuest(34,4);
				DeleteQuest(33,18);
				DeleteQuest(24,20);
				DeleteQuest(29,13);

				InsertQuest(30,9);
				InsertQuest(31,18);
				InsertQuest(23,19);
				InsertQuest(21,44);
				InsertQuest(27,12);
				InsertQuest(25,16);
				InsertQuest(26,4);
				InsertQuest(34,5);
				InsertQuest(33,19);
				InsertQuest(24,21);
				InsertQuest(29,14);
				gm.opt[8]=0;
				break;
			//flower ely
			case 37:
				if(gm.c.FindBasket(19,0,true)>=0)
					gm.TalkSet(31,10,"");
				break;
			//cake elden
			case 38:
				if(gm.c.FindBasket(21,0,true)>=0)
					gm.TalkSet(32,19,"");
				break;
			//Hammer
			case 39:
				if(gm.c.FindBasket(11,0,true)>=0)
					gm.TalkSet(24,20,"");
				break;
			//Uniform
			case 40:
				if(gm.c.FindBasket(20,0,true)>=0)
					gm.TalkSet(22,45,"");
				break;
			//Umburra
			case 41:
				if(gm.c.FindBasket(31,0,true)>=0)
					gm.TalkSet(28,13,"");
				break;
			//Cosmso1
			case 42:
				if(gm.c.FindBasket(12,0,true)>=0)
					gm.TalkSet(26,17,"");
				break;
			//Mushroom
			case 43:
				if(gm.c.FindBasket(10,0,true)>=0)
					gm.TalkSet(27,5,"");
				break;
			//Festival
			case 44:
				if(gm.c.FindBasket(33,0,true)>=0)
					gm.TalkSet(35,6,"");
				break;
			//Fish02
			case 45:
				if(gm.c.FindBasket(32,0,true)>=0)
					gm.TalkSet(34,20,"");
				break;
			//Cosmso
			case 46:
				if(gm.c.FindBasket(12,0,true)>=0)
					gm.TalkSet(25,22,"");
				break;
			case 47:
				if(gm.c.FindBasket(23,0,true)>=0)
					gm.TalkSet(30,15,"");
				break;
			//First dung
			case 48:
				gm.opt[8]++;
				if(gm.opt[8]>=11)
					gm.TalkSet(0,337,"");
				break;
			//Finish private work
			case 49:
				// Removes the steps three above those of case 35 and sets each character's action
				// to four above.
				DeleteQuest(30,11);
				DeleteQuest(31,20);
				DeleteQuest(23,21);
				DeleteQuest(21,46);
				DeleteQuest(27,14);
				DeleteQuest(25,18);
				DeleteQuest(26,6);
				DeleteQuest(34,7);
				DeleteQuest(33,21);
				DeleteQuest(24,23);
				DeleteQuest(29,16);
				dat[30][5]=12;
				dat[31][5]=21;
				dat[23][5]=22;
				dat[21][5]=47;
				dat[27][5]=15;
				dat[25][5]=19;
				dat[26][5]=7;
				dat[34][5]=8;
				dat[33][5]=22;
				dat[24][5]=24;
				dat[29][5]=17;
				break;
			//Test wheather: 1*4+2
			case 50:
				// The index is dat1[1]+dat1[0]*4: 9 gives talk 16, and 13 gives talk 24.
				if(gm.dat1[1]+gm.dat1[0]*4<=12)
					gm.TalkSet(19,7+(gm.dat1[1]+gm.dat1[0]*4),"");
				else
					gm.TalkSet(19,11+(gm.dat1[1]+gm.dat1[0]*4),"");
				break;
			//wheather pay
			case 51:
				if(gm.dat3[0]>=(0+((gm.dat1[1]+gm.dat1[0]*4)*0)))
				{
					gm.dat3[0]-=(0+(gm.dat1[1]+gm.dat1[0]*4)*0);
					gm.TalkSet(0,348,"");
				}
				else
					gm.TalkSet(0,347,"");
				break;
			//Get into paini's house
			case 52:
				NPCMove(3,10,13,1);dat[3][19]=1;
				NPCMove(12,10,12,2);dat[12][19]=1;
				NPCMove(7,10,14,2);dat[7][19]=1;
				NPCMove(13,10,15,3);dat[13][19]=1;
				NPCMove(38,10,11,3);dat[38][19]=1;
				NPCMove(5,10,15,2);dat[5][19]=1;
				if(gm.c.x==8&&gm.c.y==17)
					LoadAnimation(51);
				else
				if(gm.c.x==7&&gm.c.y==18)
					LoadAnimation(52);
				else
				if(gm.c.x==8&&gm.c.y==19)
					LoadAnimation(53);
				gm.opt[0]=1;
				break;
			//Back to DayA
			case 53:
				gm.time=12;
				gm.pintime=0;
				gm.URepaint=true;
				
				gm.c.x=9;
				gm.c.y=7;
				gm.c.current=1;
				gm.SetCenter(gm.c.x,gm.c.y);

				//If there is a pet
				if(gm.p.nowpet>=0)
				{
					gm.p.x=gm.c.x;
					gm.p.y=gm.c.y-1;
					gm.p.current=gm.c.current;
				}

				NPCMove(12,10,6,7);
				NPCMove(13,10,12,7);
				NPCMove(3,10,10,3);
				NPCMove(7,10,6,4);
				NPCMove(38,10,14,4);
				NPCMove(5,10,6,3);

				// A new five-entry score array; point[3] and point[4] start at 300 plus
				// gm.Rand(350).
				gm.c.point=new int[5];
				gm.c.point[3]=300+gm.Rand(350);
				gm.c.point[4]=300+gm.Rand(350);
				gm.MakeBackground();
				break;
			//Paini Test Result
			case 54:
				// Picks the highest of three scores; ties favour the later index, so scores 5, 5,
				// 3 give 1, and only 1 brings the reward.
				int pos=0;
				if(gm.c.point[0]>gm.c.point[1])
					pos=0;
				else
					pos=1;
				if(gm.c.point[pos]<gm.c.point[2])
					pos=2;
				if(pos==1)
				{//reward
					gm.dat3[2]++;
				}	
				gm.TalkSet(4,58+pos,"");
				gm.opt[0]=gm.opt[1]=0;
				break;
			case 55:
				// Checked in order opt[26], opt[28], opt[46]; the third form varies the talk by
				// the pet choice.
				if(gm.opt[26]>0)
					gm.TalkSet(99,13,"村民们");
				else
				if(gm.opt[28]>0)
					gm.TalkSet(99,17,"村民们");
				else
				if(gm.opt[46]==2)
					gm.TalkSet(99,18+gm.p.choice,"婚礼宾客");
				else
					gm.TalkSet(99,0,"村民们");
				break;
			//Dog Test
			case 56:
				// Talk 358 when point[1] is at least both others; ties count for it.
				if(gm.c.point[1]>=gm.c.point[0]&&gm.c.point[1]>=gm.c.point[2])
					gm.TalkSet(0,358,"");
				else
					gm.TalkSet(0,359,"");
				break;
			//Night
			case 57:
				gm.opt[16]=3;
				gm.MakeTile(gm.bg,7,11,7*gm.bsize-gm.scx,11*gm.bsize-gm.scy);
				gm.time=6;
				gm.pintime=0;
				gm.SetAlpha(gm.time,false);
				gm.NextDay();
				break;
			//Letter Paini
			case 58:
				gm.TalkSet(98,51,"信");
				gm.MakeTile(gm.bg,7,11,7*gm.bsize-gm.scx,11*gm.bsize-gm.scy);
				NPCMove(3,62,7,7);
				dat[3][19]=1;
				break;
			//Open barrel
			case 59:
				for(i=0;i<3;i++)
				for(int m=0;m<2;m++)
				{
					gm.block[16+i][15+m][0]=-1;
					gm.MakeTile(gm.bg,16+i,15+m,(16+i)*gm.bsize-gm.scx,(15+m)*gm.bsize-gm.scy);
				}
				gm.TalkSet(9,25,"");
				break;
			//Broken
			case 60:
				gm.tile[10][2]=4;
				gm.MakeTile(gm.bg,10,2,10*gm.bsize-gm.scx,2*gm.bsize-gm.scy);
				NPCMove(8,2,11,3);
				gm.TalkSet(9,30,"");
				break;
			//Throw
			case 61:
				gm.tile[11][2]=4;
				gm.MakeTile(gm.bg,11,2,11*gm.bsize-gm.scx,2*gm.bsize-gm.scy);
				LoadAnimation(62);
				break;
			//TakE Stone
			case 62:
				if(gm.c.FindBasket(17,0,true)>=0)
					gm.TalkSet(0,412,"");
				break;
			//Get frut&round
			case 63:
				if(gm.c.FindBasket(73,0,false)>=0&&gm.c.FindBasket(45,0,false)>=0)
				{
					gm.c.DeleteBasket(73,1);
					gm.c.DeleteBasket(45,1);
					gm.TalkSet(0,442,"");
				}
				break;
			//smith
			case 64:
				gm.c.current=0;
				if(gm.c.x==7)
					CheckQuest(50);
				else
					LoadAnimation(47);
				break;
			case 65:
				gm.m.MapCheck();
				break;
			//first attack dag
			case 66:
				BackNPC(3);
				BackNPC(22);
				BackNPC(39);
				// Sets id 8's schedule spot, but start and end both 24 never match, so BackNPC
				// sends it home.
				dat[8][10]=69;
				dat[8][11]=6;
				dat[8][12]=10;
				dat[8][13]=dat[8][14]=24;
				BackNPC(8);
				break;
			//get 5 shell
			case 67:
				if(gm.c.CountBasket(63)>=5)
				{
					gm.c.DeleteBasket(63,5);
					gm.TalkSet(0,477,"");
				}
				break;
			//Show deth
			case 68:
				if(gm.c.FindBasket(43,0,true)>=0)
					gm.TalkSet(0,493,"");
				break;
			//Bring 10 deth
			case 69:
				if(gm.c.CountBasket(43)>=10)
				{
					gm.c.DeleteBasket(43,10);
					gm.TalkSet(0,495,"");
				}
				break;
			//Die
			case 70:
				gm.c.hp[0]=gm.c.hp[1]=0;
				gm.c.HPFP(0,0,0);
				gm.SadTalk=508;
				NPCMove(53,-1,0,0);
				break;
			//wake up 10 moss
			case 71:
				if(gm.c.CountBasket(24)>=10)
				{
					gm.c.DeleteBasket(24,10);
					gm.TalkSet(0,522,"");
				}
				break;
			case 72:
				gm.TalkSet(98,52,"西兰花王的信");
				break;
			case 73:
				// An eleven-entry score array for the opt[26] scene; five characters are pinned on
				// map 55.
				gm.c.point=new int[11];
				NPCMove(22,55,15,13);dat[22][19]=1;
				NPCMove(23,55,14,14);dat[23][19]=1;
				NPCMove(29,55,16,14);dat[29][19]=1;
				NPCMove(33,55,17,13);dat[33][19]=1;
				NPCMove(21,55,17,15);dat[21][19]=1;

				if(gm.c.x==8&&gm.c.y==3)
					LoadAnimation(92);
				else
				if(gm.c.x==8&&gm.c.y==1)
					LoadAnimation(94);
				else
				if(gm.c.x==9&&gm.c.y==2)
					LoadAnimation(93);
				break;
			case 74:
				// The first score at 5000, in order 0, 1, 2, decides the result; 0 is the player's
				// (the water poured), as in case 75. i=3 ends the loop.
				for(i=0;i<3;i++)
					if(gm.c.point[i]>=5000)
					{
						if(i==0)
							gm.dat3[2]++;
						gm.TalkSet(23,50+i,"");
						i=3;
					}
				break;
			case 75:
				//Back to normal
				BackNPC(22);
				BackNPC(23);
				BackNPC(29);
				BackNPC(21);
				BackNPC(33);
				gm.opt[0]=gm.opt[1]=0;
				gm.opt[26]=1;
				gm.im.mini=null;
				for(i=0;i<3;i++)
				for(int m=0;m<4;m++)
					gm.MakeTile(gm.bg,12+m%2,13+i*2+m/2,(12+m%2)*gm.bsize-gm.scx,(13+i*2+m/2)*gm.bsize-gm.scy);
				if(gm.c.point[0]>=5000)
					gm.TalkSet(0,566,"");
				else
					gm.TalkSet(0,567,"");
				gm.c.point=null;
				break;
			case 76:
				gm.m.MapCheck();
				gm.TalkSet(0,568+gm.Rand(2),"");
				break;
			case 77:
				gm.sn.SoundPlay(9,true);
				gm.c.State=14;
				gm.c.chframe[0]=gm.c.chframe[1]=0;
				break;
			//break pond
			case 78:
				gm.tile[7][9]=8;
				gm.MakeTile(gm.bg,7,9,gm.w+gm.bsize*7-gm.scx,gm.h+gm.bsize*9-gm.scy);
				break;
			case 79:
				gm.BackToMenu();
				break;
			case 80:
				// Fifteen entries for the opt[28] scene, with all three animal states at -1 so the
				// first update sets them to idle.
				gm.c.point=new int[15];
				gm.c.point[3]=gm.c.point[4]=gm.c.point[5]=-1;
				NPCMove(39,56,9,2);dat[39][19]=1;
				NPCMove(41,56,8,3);dat[41][19]=1;
				NPCMove(44,56,10,3);dat[44][19]=1;
				NPCMove(45,56,7,2);dat[45][19]=1;
				NPCMove(48,56,11,2);dat[48][19]=1;
				NPCMove(50,56,12,3);dat[50][19]=1;
				NPCMove(51,56,6,1);dat[51][19]=1;
				if(gm.c.x==8&&gm.c.y==8)
					LoadAnimation(100);
				else if(gm.c.x==9&&gm.c.y==7)
					LoadAnimation(101);
				break;
			case 81:
				// The first count at 50 in order 0, 1, 2 decides the talk; only index 1 brings the
				// reward.
				for(i=0;i<3;i++)
					if(gm.c.point[i]>=50)
					{
						if(i==1)
							gm.dat3[2]++;
						gm.TalkSet(40,40+i,"");
						i=3;
					}
				break;
			case 82:
				//Back to normal
				BackNPC(39);
				BackNPC(41);
				BackNPC(44);
				BackNPC(45);
				BackNPC(48);
				BackNPC(50);
				BackNPC(51);

				gm.opt[0]=gm.opt[1]=0;
				gm.opt[28]=1;
				gm.im.mini=null;
				for(i=0;i<3;i++)
				for(int m=0;m<2;m++)
					gm.MakeTile(gm.bg,8+i*3,7+m,(8+i*3)*gm.bsize-gm.scx,(7+m)*gm.bsize-gm.scy);
				if(gm.c.point[1]>=50)
					gm.TalkSet(0,580,"");
				else
					gm.TalkSet(0,579,"");
				gm.c.point=null;
				break;
			case 83:
				for(i=0;i<3;i++)
					gm.crop[i][2]=5;
				gm.n.LoadAnimation(19);
				break;
			case 84:
				for(i=0;i<3;i++)
					gm.seed[i][0]=gm.basket[i][0]=-1;
				gm.tile[9][6]=2;
				gm.c.DeleteCrop(0,0);
				gm.c.DeleteBat(0,0);
				gm.c.DeleteBat(0,0);
				gm.c.DeleteBat(0,0);
				gm.maxcrop=gm.maxbat=0;
				gm.tile[10][6]=19;
				gm.tile[11][6]=2;
				gm.TalkSet(14,30,"");
				gm.dat1[4]=0;
				gm.Tou=-1;
				break;
			case 85:
				gm.im.mini=null;
				gm.Tou=-1;
				gm.basket[0][0]=-1;
				gm.TalkSet(14,30,"");
				break;
			case 86:
				//Back to normal
				BackNPC(13);
				gm.opt[0]=gm.opt[1]=0;
				gm.p.gachuk[0][1][0]=gm.p.gachuk[0][0][0]=0;
				for(i=0;i<3;i++)
					gm.seed[i][0]=gm.basket[i][0]=-1;
				gm.tile[9][6]=2;
				gm.c.DeleteCrop(0,0);
				gm.c.DeleteBat(0,0);
				gm.c.DeleteBat(0,0);
				gm.c.DeleteBat(0,0);
				gm.maxcrop=gm.maxbat=0;
				gm.tile[10][6]=19;
				gm.tile[11][6]=2;
				
				gm.im.mini=null;
				gm.basket[0][0]=-1;
				gm.Tou=-1;
				gm.TalkSet(0,20,"");
				gm.c.skill[9]=0;
				gm.PBuff=null;
				break;
			case 87:
				// Counts basket entries holding items 0 to 57 among the first 40 plus 8 per level
				// of skill 8 slots; any opens shop 5.
				int num=0;
				for(i=0;i<40+gm.c.skill[8]*8;i++)
					if(gm.basket[i][0]>=0&&gm.basket[i][0]<58)
						num++;
				if(num>0)
					gm.LoadShopMenu(5);
				else
					gm.TalkSet(0,584,"");
				break;
			case 88:
				if(gm.c.point[6]<1000)
					gm.TalkSet(53,21,"");
				else
					gm.TalkSet(53,24,"");
				break;
			case 89:
				if(gm.c.point[7]<1000)
					gm.TalkSet(53,26,"");
				else
					gm.TalkSet(53,27,"");
				break;
			case 90:
				if(gm.c.point[8]<1000)
					gm.TalkSet(53,30,"");
				else
					gm.TalkSet(53,31,"");
				break;
			case 91:
				// Needs a strict lead; any tie gives talk 13.
				if(gm.c.point[6]>gm.c.point[7]&&gm.c.point[6]>gm.c.point[8])
					gm.TalkSet(59,11,"");
				else
				if(gm.c.point[7]>gm.c.point[6]&&gm.c.point[7]>gm.c.point[8])
				{
					gm.dat3[2]++;
					gm.TalkSet(59,12,"");
				}
				else
					gm.TalkSet(59,13,"");
				break;
			case 92:
				//Back
				BackNPC(17);
				BackNPC(58);
				BackNPC(10);
				BackNPC(45);

				BackNPC(6);
				BackNPC(4);
				BackNPC(26);
				
				gm.opt[0]=gm.opt[1]=0;
				gm.opt[29]=1;
				gm.time=15;
				gm.pintime=0;
				gm.URepaint=true;
				break;
				
			case 93:
				gm.p.gachuk[0][1][0]=gm.p.gachuk[0][0][0]=2;
				gm.p.gachuk[0][1][1]=gm.p.gachuk[0][0][1]=-1;
				gm.c.x--;
				gm.c.y--;
				gm.SetCenter(gm.c.x,gm.c.y);
				gm.MakeBackground();
				gm.c.current=3;
				break;	
			case 94:
				gm.p.gachuk[0][1][0]=gm.p.gachuk[0][0][0]=0;
				gm.basket[1][0]=gm.basket[0][0]=-1;
				gm.Tou=-1;
				gm.TalkSet(14,30,"");
				break;
			case 95:
				// Talk id is 1 plus herot for the chosen index opt[42] plus opt[43].
				gm.TalkSet(talk[7],1+herot[gm.opt[42]]+gm.opt[43],"");
				gm.opt[41]=0;
				break;
			case 96:
				if(gm.p.choice==1)
					gm.TalkSet(8,16,"");
				else
				if(gm.p.choice==2)
					gm.TalkSet(8,19,"");
				else
					gm.TalkSet(8,18,"");
				// Sets quest slot 8 of the chosen character to 2.
				dat[hero[gm.p.choice]][8]=2;
				break;
			case 97:
				// The chosen character's schedule spot and home both become map 60 (12,10), and
				// start and end 24 mean the home is always used.
				dat[hero[gm.p.choice]][16]=dat[hero[gm.p.choice]][10]=60;
				dat[hero[gm.p.choice]][17]=dat[hero[gm.p.choice]][11]=12;
				dat[hero[gm.p.choice]][18]=dat[hero[gm.p.choice]][12]=10;
				dat[hero[gm.p.choice]][14]=dat[hero[gm.p.choice]][13]=24;
				switch(gm.p.choice)
				{
				case 0:
					dat[11][15]=dat[2][15];
					dat[11][5]=50;
					dat[2][5]=76;
					dat[2][15]=0;
					break;
				case 1:
					dat[8][5]=95;
					break;
				case 2:
					dat[11][5]=56;
					break;
				case 3:
					dat[30][15]=dat[23][15];
					dat[30][5]=13;
					dat[23][5]=74;
					dat[23][15]=0;
					break;
				case 4:
					dat[33][5]=68;
					break;
				case 5:
					dat[48][15]=dat[44][15];
					dat[48][5]=10;
					dat[44][5]=62;
					dat[44][15]=0;
					break;
				case 6:
					dat[47][5]=56;
					break;
				case 7:
					dat[55][5]=58;
					dat[52][5]=35;
					dat[54][6]=dat[17][6]=dat[52][6]=-1;
					dat[17][5]=8;
					dat[54][5]=6;
					break;
				}
				// Records the choice in opt[42] and sets opt[46] to 3; from then on Favor ignores
				// gains.
				gm.opt[42]=(byte)gm.p.choice;
				gm.opt[46]=3;
				gm.State=GameCanvas.ILL;
				gm.ani=0;
				gm.im.ChW=null;
				gm.URepaint=true;
				gm.c.ImageWhat=-1;
				try
				{
					gm.im.mini=new Image[1];
					gm.im.mini[0]=Image.createImage("/Image/UI/Ilu/"+gm.p.choice+".png");
				}
				catch (Exception e){}
				gm.e.EndSnow();
				break;
			case 98:
				switch(gm.p.choice)
				{
				case 0:
					gm.TalkSet(0,696,"");
					break;
				case 1:
					gm.TalkSet(9,94,"");
					break;
				case 2:
					gm.TalkSet(0,703,"");
					break;
				case 3:
					gm.TalkSet(0,25,"");
					break;
				case 4:
					gm.TalkSet(0,26,"");
					break;
				case 5:
					gm.TalkSet(0,27,"");
					break;
				case 6:
					gm.TalkSet(0,711,"");
					break;
				case 7:
					gm.TalkSet(0,717,"");
					break;
				}
				break;
			case 99:
				switch(gm.p.choice)
				{
				case 0:
					gm.TalkSet(3,74,"");
					break;
				case 1:
					gm.TalkSet(9,98,"");
					break;
				case 2:
					gm.TalkSet(12,59,"");
					break;
				case 3:
					gm.TalkSet(24,72,"");
					break;
				case 4:
					gm.TalkSet(34,66,"");
					break;
				case 5:
					gm.TalkSet(45,60,"");
					break;
				case 6:
					gm.TalkSet(48,54,"");
					break;
				case 7:
					gm.TalkSet(56,56,"");
					break;
				}
				break;
		}
	}

	/**
	 * Returns 0 when Script is null or curpos is past its end, else 1; the end case can also
	 * trigger map-60 effects.
	 */
	public byte EndScriptCheck(int curpos,String Script)
	{
		if(Script==null||curpos>=Script.length())
		{
			// These tests read TalkScript and talk even when the check is for AniScript.
			if(TalkScript!=null&&gm.opt[5]!=1&&gm.opt[5]!=2&&talk[7]==0&&gm.Where==60&&gm.opt[21]==1)
			{
				if(gm.dat1[0]<-1)
					gm.c.CheckDung();
			}
			else
			if (TalkScript!=null&&gm.Where==60&&gm.opt[9]==0&&gm.opt[5]==1)
			{
				LoadAnimation(128);
			}
		return 0;
		}
	return 1;
	}

	//Check if it's heroine
	public boolean Heroine(int num)
	{
		// True only for these eight ids.
		if(num==3||num==9||num==12||num==24||num==34||num==45||num==48||num==56)
			return true;
		else
			return false;
	}

	/**
	 * Character ids by choice index (0 to 7), used by SumFavor, DrawNPC and cases 96 and 97.
	 */
	byte hero[]=new byte[]{2,8,11,23,33,44,47,55};
	/**
	 * Talk id offsets by choice index, used by case 95.
	 */
	byte herot[]=new byte[]{33,50,13,27,24,19,12,11};

	/**
	 * Raises character num's favor: dat[num][21] holds points and dat[num][20] the level; pet
	 * skills 6, 7 and 8 add 2, 5 and 10.
	 */
	public void Favor(int num,int value)
	{
		// Gains stop once opt[46] reaches 2.
		if(gm.opt[46]>=2)
			return;
		if(gm.p.skill==6)
			value+=2;
		else
		if(gm.p.skill==7)
			value+=5;
		else
		if(gm.p.skill==8)
			value+=10;
		fav[2]=0;
		// Points at or over 100 roll into a level: 95 points plus 12 gives 7 points and one more
		// level.
		if(dat[num][21]+value>=100)
		{
			dat[num][21]+=value-100;
			dat[num][20]++;
			// Reaching level 10 sets quest slot 8 to 1 if it held 0 or less.
			if(dat[num][20]>=10&&dat[num][8]<=0)
			{
				dat[num][8]=1;
			}
			// At level 100 both level and points are held at 100.
			if(dat[num][20]>=100)
			{
				dat[num][20]=100;
				dat[num][21]=100;
			}
			fav[2]=1;
		}
		else
			dat[num][21]+=value;

		// A negative value can only lower points, which stop at 0.
		if(dat[num][21]<0)
			dat[num][21]=0;
		fav[0]=(byte)value;
		fav[1]=0;
	}

	/**
	 * Base favor per talk for the hero ids; ids 11 and 47 gain 0 unless the same conditions as in
	 * GetNPCBuff hold.
	 */
	public void TalkFavor(int num)
	{
		switch(num)
		{
			case 2:Favor(2,5);break;
			case 8:Favor(8,12);break;
			case 11:if(gm.c.quest[0]>=13)Favor(11,6);else Favor(11,0);break;
			case 23:Favor(23,7);break;
			case 33:Favor(33,6);break;
			case 44:Favor(44,9);break;
			case 47:if(gm.opt[20]==1)Favor(47,10);else Favor(47,0);break;
			case 55:Favor(55,1);break;
		}
	}

	/**
	 * Colours chosen by talk[6]; /C digits 0 to 4 index it.
	 */
	int talkColor[]=new int[]{0xffffff,0xff0000,0x00ff00,0x00ffff,0xc31c1d};

	/**
	 * Total favor over the eight hero ids as level times 100 plus points; level 3 with 40 points
	 * adds 340.
	 */
	public int SumFavor()
	{
		int sum=0;
		for(int i=0;i<=7;i++)
			sum+=dat[hero[i]][20]*100+dat[hero[i]][21];
		return sum;
	}
};
