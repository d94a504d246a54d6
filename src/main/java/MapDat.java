/*
 * Loads map, crop, skill, quest, item and popup data from packed resource files into the shared
 * GameCanvas, and drives the popup menus whose choices change game state. Setup must run first: it
 * allocates the tile cache and block tables, fills the cache from the map files and sets gm.Where
 * to -1. LoadMap then parses one map file, saves and restores edited tiles for maps below 10,
 * loads the two tile sets and ends with MapCheck for per-map events and sound. LoadPopup builds a
 * menu image and option list, PopKey moves the cursor, and PopUpOk or PopUpOk1 run the chosen
 * action code, picked by which popup file was read.
 */
import java.io.InputStream;

import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;
import org.welrerio.msp.lcdui.Text;

public class MapDat 
{
	GameCanvas gm;
	/**
	 * tile caches the tile layer of maps 0 to MaxCount-1 as [map][y][x], so edits made while
	 * standing on those maps survive leaving them.
	 */
	byte MaxCount=3,tile[][][];
	String PName[],script[];
	byte Kind;
	String MapName;
	
	int maxpop;
    /**
     * popact[i] is the two-digit action code run when option i is confirmed, popment[i] is its
     * text, and popcur is the highlighted index, which PopKey keeps within 0..maxpop-1.
     */
    byte popact[];
    int popcur;
    String popment[];
    Image PopBuff;
    Graphics pg;
    
    String Skillname[],Skillexplan[];
    int QNPC;
    String QTitle;
    Image QImg;
    int QItem;
    String QItemStr;
    String QExplan;
    /**
     * ClearOK lets key 99 close the current popup; LoadPopup sets it per popup number and both
     * PopUpOk methods set it true.
     */
    boolean ClearOK=false;
    /**
     * pkind records which popup file was read, so PopKey sends the choice to PopUpOk for 0 and to
     * PopUpOk1 for any other value.
     */
    int pkind;
	public MapDat(GameCanvas _gm)
	{
		 gm=_gm;
	}
	
	public void Setup()
	{
		PName=new String[2];
		 PName[0]=PName[1]="";
		 tile=new byte[MaxCount][20][20];
		 
		 // Indices 100 and 101 of tiledat rows 0 to 2 get fixed values; LoadMap reads only 100
		 // bytes into each row, so a block file never overwrites these two entries.
		 gm.objdat=new byte[150];
		 gm.tiledat=new byte[4][150];
		 gm.tiledat[0][100]=gm.tiledat[0][101]=32;
		 gm.tiledat[1][100]=gm.tiledat[1][101]=0;
		 gm.tiledat[2][100]=gm.tiledat[2][101]=1;
		 SetMap();
		 // Where becomes -1 after SetMap, so the first LoadMap copies nothing back into the cache
		 // and, unless it is called with -1, runs NPCCheck.
		 gm.Where=-1;
		
	}
	public void SetMap()
	{
		try
		{
		// Each map file stores 400 cells row by row, three bytes per cell (a tile byte, then the
		// two block bytes LoadMap reads), so only every third byte is kept here. An exception ends
		// the loop silently, and the cache of any later map stays all zero.
		for(int i=0;i<MaxCount;i++)
		{
			InputStream is=getClass().getResourceAsStream("/Map/"+i+".fmd");
			byte bt[]=new byte[is.available()];	is.read(bt,0,bt.length);is.close();is=null;
			int tile=0;
			for(int y=0;y<20;y++)for(int x=0;x<20;x++){this.tile[i][y][x]=bt[tile];tile+=3;}
		}
		}catch(Exception e){}
		
	}

	//loadmap
	public void LoadMap(int mapno)
	{
		
		int c;
		byte objdat[]=new byte[100],obj2dat[]=new byte[150];
		String tp[]=new String[2];
		
		gm.im.Ga=null;
		
		//save
		if(gm.Where<10 && gm.Where>=0)
		{
			// Before switching, the tile layer of the map being left is copied back into the
			// cache, but only for maps 0 to 9.
			for(int y=0;y<20;y++)
				System.arraycopy(gm.tile[y],0,tile[gm.Where][y],0,20);
		}
		// Maps below 10 take their tile layer from the cache, so edits persist; maps 10 and up get
		// it from the file in the loop below, written into the existing gm.tile array.
		if(mapno<10)
		{
			gm.tile=new byte[20][20];
			for(int y=0;y<20;y++)System.arraycopy(tile[mapno][y],0,gm.tile[y],0,20);
		}
		
		try{
		InputStream is=getClass().getResourceAsStream("/Map/"+mapno+".fmd");
		byte dat[]=new byte[is.available()];	is.read(dat,0,dat.length);is.close();is=null;
		
		int tile=0;
			for(int y=0;y<20;y++)for(int x=0;x<20;x++)
			{
				// tile++ always runs, even when the tile byte is not used, which keeps the
				// three-byte cell stride.
				if(mapno>=10)gm.tile[y][x]=dat[tile];tile++;
				for(int zc=0;zc<2;zc++)
				{
			    gm.block[y][x][zc]=dat[tile];tile++;
				}
				// Layer 2 of each cell holds a script index; -1 means no script until the script
				// section below fills it.
				gm.block[y][x][2]=-1;
			}
							
			// Two tile-set names follow, each a length byte plus a fixed 10-byte field of which
			// the first c bytes form the name; tp[0] is the background set and tp[1] the object
			// set.
			for(int zc=0;zc<2;zc++)
			{
				c=dat[tile];tile++;
				byte bt[]=new byte[c];
				System.arraycopy(dat,tile,bt,0,c);
				tp[zc]=Text.decode(bt);
				tile+=10;
				
			}
			// One byte between the names and Kind is skipped.
			tile++;
			Kind=dat[tile];tile++;
			//objdata
			for(int i=0;i<100;i++)
			{
				// Object data is a fixed 100-byte area that a byte of 2 ends early: tile then
				// jumps over the rest of the area, and i=110 stops the loop. Example: a 2 at i=40
				// moves tile on 60 bytes, to the start of the 150-byte area below.
				if(dat[tile]==2){tile+=100-i;i=110;}
				else 
				{
				  objdat[i]=dat[tile];tile++;
				}
			}
			// The second object area has the same layout and is 150 bytes long.
			for(int i=0;i<150;i++)
			{
				if(dat[tile]==2){tile+=150-i;i=150;}
				else 
				{
				  obj2dat[i]=dat[tile];tile++;
				}
			}
			
			//script
		    byte max=dat[tile];
		    // The count byte gives max entries, each two coordinate bytes and a 10-byte name
		    // field; script is sized for all of them, though effect entries take no slot in it.
		    script=new String[max];
		    tile++;
		    byte bx,by,bt[]=new byte[10];
		    int scc=0;
		    gm.e.maxeffect=0;
		    //effect
			for(int i=1;i<gm.e.img.length;i++)gm.e.img[i]=0;
		    for(int i=0;i<max;i++)
		    {
		    	bx=dat[tile];tile++;
		    	by=dat[tile];tile++;
		    	// The name ends at the first 0 byte or fills all 10 bytes, and c=100 stops the
		    	// scan. Example: a zero at c=4 copies 4 bytes.
		    	for(c=0;c<10;c++)
		    	{
		    		if(dat[tile+c]==0){bt=new byte[c];System.arraycopy(dat,tile,bt,0,c);c=100;}
		    		else if(c==9){bt=new byte[10];System.arraycopy(dat,tile,bt,0,10);}
		    			
		    	}
		    	String ts=Text.decode(bt);
		    	// Names starting with EF are effects: characters 2-3 are a two-digit effect kind,
		    	// and kinds 3, 4 and 5 also read the digit at character 4 into eff[...][3]. A name
		    	// shorter than two characters throws here and, through the outer catch, ends the
		    	// parse.
		    	if(ts.substring(0,2).equals("EF"))
		    	{
		    		gm.e.eff[gm.e.maxeffect][0]=bx;
		    		gm.e.eff[gm.e.maxeffect][1]=by;
		    		gm.e.eff[gm.e.maxeffect][2]=(byte)Integer.parseInt(ts.substring(2,4));
		    		if(gm.e.eff[gm.e.maxeffect][2]==3 || gm.e.eff[gm.e.maxeffect][2]==4 || gm.e.eff[gm.e.maxeffect][2]==5)
		    			gm.e.eff[gm.e.maxeffect][3]=(byte)Integer.parseInt(ts.substring(4,5));	
		    		gm.e.LoadImg(gm.e.eff[gm.e.maxeffect][2],gm.e.maxeffect);
		    		gm.e.maxeffect++;
		    	}
		    	else
		    	{
		    	// Other names become scripts in the order they appear, and layer 2 of the cell
		    	// stores that index.
		    	script[scc]=ts;
		    	gm.block[bx][by][2]=(byte)scc;scc++;}
		    	// The full 10-byte name field is skipped whatever the name length.
		    	tile+=10;
		    	bt=null;
		    }
		    // The map name is a length byte followed by that many bytes.
		    bt=new byte[dat[tile]];System.arraycopy(dat,tile+1,bt,0,dat[tile]);
		    MapName=Text.decode(bt);bt=null;
		
		//BG
		gm.im.LoadTileObject(0,tp[0],Kind,gm.dat1[1],mapno,objdat);
		
			//block
		is=getClass().getResourceAsStream("/Data/Block/"+tp[0]+".ftd");
		// Each of the four tiledat rows gets 100 bytes from the block file of the background set.
		for(int i=0;i<4;i++)
			is.read(gm.tiledat[i],0,100);
		is.close();is=null;
		
		PName[0]=tp[0];
		
		//F
		gm.im.LoadTileObject(1,tp[1],Kind,gm.dat1[1],mapno,obj2dat);
		
		//objfod
		is=getClass().getResourceAsStream("/Data/Block/"+tp[1]+".fod");
		is.read(gm.objdat,0,150);
		is.close();is=null;
		
		PName[1]=tp[1];
		// Map 50 sets objdat[100] to 1, over the value from the file.
		if(mapno==50)gm.objdat[100]=1;
		
		}catch(Exception e){}

		// A failure above leaves the rest of that parse undone, but the steps below still run with
		// whatever was loaded.
		tp=null;objdat=null;obj2dat=null;
		// NPCCheck runs only on a real map change and must see the old Where, so Where is updated
		// after it; MapCheck below reads the new value.
		if(gm.Where!=mapno)gm.n.NPCCheck(mapno);
		gm.Where=mapno;
		
		gm.im.LoadMap(MapName,Kind);
		
		gm.US[1]=gm.US[2]=0;
		
		gm.e.CheckEffect(Kind);
		
		MapCheck();
		gm.MakeBackground();
	}
	
	
	//mapcheck
	public void MapCheck()
	{
		// Every map numbered 60 or more plays sound 1 once and sets backsnd; map 92 puts 7 in
		// backsnd[0] and the others put 10.
		if(gm.Where>=60)
		{                  
			gm.sn.SoundPlay(1,false);
			if(gm.Where==92)gm.sn.backsnd[0]=7;
			else gm.sn.backsnd[0]=10;
			gm.sn.backsnd[1]=30;
		}
		// On maps 0 to 2 where gachuk slot 0 is taken, its image is loaded and each of the four
		// slots gets a new [3] value from Rand(40).
		if(gm.Where<=2 && gm.p.gachuk[gm.Where][0][0]>=1)
		{
		gm.im.LoadGachuk(gm.Where);
		for(int i=0;i<4;i++)
		{
			if(gm.p.gachuk[gm.Where][0][0]>=1)
				gm.p.gachuk[gm.Where][i][3]=(byte)gm.Rand(40);
		}
		}
		// Per-map events and background sound; maps without a case get only the common checks
		// above and the nowact update below.
		switch(gm.Where)
		{
		case 0:
			if(gm.opt[2]==0)gm.sn.SoundPlay(3,true);
			break;
		case 1:
			// While opt[12] is 0, layer 0 of six cells (rows 16-18, columns 15-16) is set to -1.
			if(gm.opt[12]==0){
				
				gm.block[16][15][0]=
				gm.block[17][15][0]=
				gm.block[18][15][0]=
				gm.block[16][16][0]=
				gm.block[17][16][0]=
				gm.block[18][16][0]=-1;
			}
			gm.sn.SoundPlay(5,true);
			break;
		case 2:
			gm.sn.SoundPlay(6,true);
			break;
		case 10:
			if(gm.opt[15]==2)gm.im.LoadMeet(0);
			gm.sn.SoundPlay(4,true);
			break;
		case 50:
			// Pets are lined up around the middle: [1] gets (20-n)/2+i and [2] gets 13. Example: 3
			// pets get 8, 9 and 10.
			for(int i=0;i<gm.p.nowmaxpet;i++)
			{
				gm.p.dat[i][1]=(20-gm.p.nowmaxpet)/2+i;gm.p.dat[i][2]=13;	
			}
			
			// NPC 37 decides first; the time-based events are checked only when dat[37][0] is not
			// 50.
			if(gm.n.dat[37][0]==50 && gm.n.dat[37][5]==0)
			{
				gm.TalkSet(0,344,"");
			}
			else if(gm.n.dat[37][0]==50)
				gm.block[13][16][0]=100;
			else
			{
			// From time 21 on, at most one event fires per load, in this order; every branch
			// except the first sets its [8] flag to 2 so it does not fire again.
			if(gm.time>=21 )
			{
				if(gm.n.dat[2][8]==1 || gm.n.dat[8][8]==1 ||gm.n.dat[11][8]==1 )
				{
					// choice records which of NPCs 2, 8 or 11 has its flag set, checked in that
					// order.
					if(gm.n.dat[2][8]==1)gm.p.choice=0;
					else if(gm.n.dat[8][8]==1)gm.p.choice=1;
					else gm.p.choice=2;
					gm.n.NearMoveNPC(7);
					gm.TalkSet(0,604,"");
				}
				else if(gm.n.dat[23][8]==1)
				{
					gm.n.dat[23][8]=2;
					gm.n.NearMoveNPC(21);
					gm.TalkSet(0,631,"");
				}
				else if(gm.n.dat[33][8]==1)
				{
					gm.n.dat[33][8]=2;
					gm.n.NearMoveNPC(31);
					gm.TalkSet(0,642,"");
				}
				else if(gm.n.dat[44][8]==1)
				{
					gm.n.dat[44][8]=2;
					gm.n.NearMoveNPC(45);
					gm.TalkSet(46,22,"");
				}
				
				else if(gm.n.dat[47][8]==1)
				{
					gm.n.dat[47][8]=2;
					gm.n.NearMoveNPC(45);
					gm.TalkSet(46,23,"");
				}
				
				else if(gm.n.dat[55][8]==1)
				{
					gm.n.dat[55][8]=2;
					gm.n.NearMoveNPC(10);
					gm.TalkSet(11,43,"");
				}
			}}
			
			if(gm.opt[2]==0)gm.sn.SoundPlay(3,true);
			gm.p.allstate=0;
			break;
		case 51:
			if(gm.opt[2]==0)gm.sn.SoundPlay(4,true);
			break;
		case 52:
			gm.sn.SoundPlay(5,true);
			break;
		case 53:
			gm.sn.SoundPlay(6,true);
			break;
		case 54:
			gm.sn.SoundPlay(4,true);
			break;
		case 55:
			if(gm.opt[26]==2)
			{
				gm.time=12;gm.pintime=0;gm.URepaint=true;
				gm.im.LoadMeet(1);
			}
			gm.sn.SoundPlay(5,true);
			break;
		case 56:
			if(gm.opt[23]==1)
			{
				// When opt[23] is 1, eighteen tile cells become 38 and opt[23] moves to 2 so this
				// runs once; since map 56 takes its tiles from its file, the change lasts until
				// the map is loaded again.
				gm.tile[7][3]=gm.tile[8][3]=gm.tile[11][3]=gm.tile[12][3]=gm.tile[6][4]=gm.tile[9][4]=gm.tile[13][4]=gm.tile[6][5]=gm.tile[13][5]=
				gm.tile[6][6]=gm.tile[13][6]=gm.tile[9][9]=gm.tile[10][9]=gm.tile[10][4]=gm.tile[7][7]=gm.tile[12][7]=gm.tile[8][8]=gm.tile[11][8]=38;
				gm.opt[23]=2;
			}
			else if(gm.opt[28]==2)
			{
				gm.time=12;
				gm.pintime=0;
				gm.URepaint=true;
				gm.im.LoadMeet(2);
			}
			gm.sn.SoundPlay(6,true);
			break;
		case 57:
			if(gm.opt[29]>=2)
			{
				gm.time=12;gm.pintime=0;gm.URepaint=true;
				gm.im.LoadMeet(3);
			}
			gm.sn.SoundPlay(10,true);
			
			break;
		case 58:
			gm.sn.Stop();
			break;
		case 60:
			if(gm.opt[5]==1)
			{
				if(gm.opt[9]==0)
					gm.n.LoadAnimation(21);
			}
			else if(gm.opt[7]==1)
			{
				gm.TalkSet(0,118,"");
			}
			else if(gm.opt[21]==1)
				gm.c.CheckDung();
			else if(gm.opt[22]==1)
			{
				gm.opt[22]=0;
				gm.n.LoadAnimation(69);
			}
			// If gm.c.State is 10, entering map 60 sets time to 6, after any of the events above.
			if(gm.c.State==10){gm.time=6;gm.pintime=0;gm.URepaint=true;}
			break;
		case 90:
			gm.sn.SoundPlay(8,true);
			break;
		case 91:
			gm.sn.SoundPlay(9,true);
			break;
		case 93:
		case 94:
			// Maps 93 and 94 advance two days, set time 12, set both hp values to 5000 and stop
			// the sound; sound 2 starts again only when choice is 1.
			gm.NextDay();gm.NextDay();gm.time=12;gm.pintime=0;gm.c.hp[0]=gm.c.hp[1]=5000;
			gm.URepaint=gm.DRepaint=true;gm.c.CheckWorkImage(3);gm.sn.Stop();
			if(gm.p.choice==1)gm.sn.SoundPlay(2,true);
			break;
		}
		// nowact is recomputed on every map check, after all map-specific changes.
		gm.c.nowact=gm.c.CheckDownAction();
	}

	public void LoadCropData()
	{
		try
		{
			InputStream is=getClass().getResourceAsStream("/Data/cropdat.dat");
			byte dat[]=new byte[is.available()];
			is.read(dat,0,dat.length);
			is.close();is=null;
			// The crop file is a count followed by 37-byte records from offset 4: bytes 0-15 hold
			// eight shorts, byte 16 the first cdat0 value, byte 17 the name length, the name
			// starts at byte 18, and bytes 30-36 hold seven more cdat0 values. Example: record 2
			// starts at 4+2*37=78, with its name length at 95.
			int count=gm.getInt(dat,0);
			gm.cdat0=new byte[count][8];
			gm.cdat1=new short[count][8];
			gm.cname=new String[count];
			
			for(int i=0;i<count;i++)
			{
				byte len=dat[4+i*37+17];
				byte bt[]=new byte[len];
				System.arraycopy(dat,4+i*37+18,bt,0,len);
				gm.cname[i]=Text.decode(bt);
				
				for(int c=0;c<8;c++)gm.cdat1[i][c]=gm.getShort(dat,4+i*37+c*2);
				gm.cdat0[i][0]=dat[4+i*37+16];
				
				
				for(int c=0;c<7;c++)gm.cdat0[i][1+c]=dat[4+i*37+30+c];
				
			}
				
		}catch(Exception e){}
		
	}
	
		
	public void LoadSkill()
	{
		try{
	    // Skill.dat starts with a count, then count pairs of ints (offset, length) at 4+8*i, each
	    // pointing at one encoded text.
	    InputStream is=getClass().getResourceAsStream("/Data/Skill.dat");
	    byte dat[]=new byte[is.available()];is.read(dat,0,dat.length);
	    int max=gm.getInt(dat,0);is.close();is=null;
	    Skillname=new String[max];Skillexplan=new String[max];
	    
	    for(int i=0;i<max;i++)
	    {
	    	int offset=gm.getInt(dat,4+8*i);
	    	int len=gm.getInt(dat,8+8*i);
	    	byte bt[]=new byte[len];
	    	System.arraycopy(dat,offset,bt,0,len);
	    	String str=Text.decode(bt);
	    	
	    	// Each text is a one-digit name length, the name, a two-digit explanation length and
	    	// the explanation. Example: "3abc05hello" gives name "abc", then len2=6, digits 4-5
	    	// read 5, and the explanation is "hello".
	    	int len2=Integer.parseInt(str.substring(0,1));
	    	Skillname[i]=str.substring(1,1+len2);
	    	len2=3+len2;
	    	int len3=Integer.parseInt(str.substring(len2-2,len2));	    	
	    	Skillexplan[i]=str.substring(len2,len2+len3);	    	
	    }
		}catch(Exception e){}
		
	}
	
	public void LoadQuest(int num)
	{
		String str=null;
	    try{
	    // Quest.dat uses the same count and offset/length index; entry num is the quest text.
	    InputStream is=getClass().getResourceAsStream("/Data/Quest.dat");
	    byte dat[]=new byte[is.available()];is.read(dat,0,dat.length);is.close();is=null;
	    gm.getInt(dat,0);
	    int offset=gm.getInt(dat,4+num*8);
	    int len=gm.getInt(dat,8+num*8);
	    byte bt[]=new byte[len];
	    System.arraycopy(dat,offset,bt,0,len);
	     str=Text.decode(bt);
		// A nonnegative dat3[5] selects the QExplan.dat entry for QExplan; a negative one leaves
		// QExplan as it was.
		if(gm.dat3[5]>=0)
		{
	       is=getClass().getResourceAsStream("/Data/QExplan.dat");
	       dat=new byte[is.available()];is.read(dat,0,dat.length);is.close();is=null;
		    gm.getInt(dat,0);
		    offset=gm.getInt(dat,4+gm.dat3[5]*8);
		    len=gm.getInt(dat,8+gm.dat3[5]*8);
		    bt=new byte[len];
		    System.arraycopy(dat,offset,bt,0,len);
		    QExplan=Text.decode(bt);
		}       
		}catch(Exception e){}
		
		// The quest text starts with a two-digit NPC number, used for the portrait, and the rest
		// is the title; if reading failed, str stays null and no quest field changes.
		if(str!=null)
		{
			QNPC=Integer.parseInt(str.substring(0,2));
			QTitle=str.substring(2,str.length());

			try
			{
				byte dat1[]=gm.n.GetNPCBuff(QNPC);
				// The portrait is built from the NPC buffer starting at byte 47, with the length
				// read as an int at byte 34.
				QImg=Image.createImage(dat1,47,gm.getInt(dat1,34));
				dat1 = null;
				// QItem must be set before this call; a negative QItem leaves QItemStr unchanged.
				if(QItem>=0)LoadItemName(QItem);
			}catch(Exception e2){}
				
		}
	}
	public void LoadItemName(int num)
	{
	   try{
	    // Item.dat uses the same count and offset/length index, and the decoded text becomes
	    // QItemStr.
	    InputStream is=getClass().getResourceAsStream("/Data/Item.dat");
	    byte dat[]=new byte[is.available()];is.read(dat,0,dat.length);is.close();is=null;
	    int max=gm.getInt(dat,0);
	    int offset=gm.getInt(dat,4+QItem*8);
	    int len=gm.getInt(dat,8+QItem*8);
	    byte bt[]=new byte[len];
	    System.arraycopy(dat,offset,bt,0,len);
	    QItemStr=Text.decode(bt);
	   }catch(Exception e2){}
		
	}
	
	
	public void LoadPopup(int num,int mode,int kind)
	{
		String str=null;
		pkind=kind;
		// kind 0 reads Popup.dat and any other kind reads Popup1.dat; entry num is found through
		// the offset/length index at 4+num*8.
		try{
		InputStream is;
		if(kind==0)
			is=getClass().getResourceAsStream("/Data/Popup.dat");
		else is=getClass().getResourceAsStream("/Data/Popup1.dat");
		byte dat[]=new byte[is.available()];
		is.read(dat,0,dat.length);
		is.close();is=null;
		
		int count=gm.getInt(dat,0);
		int offset=gm.getInt(dat,4+num*8);
		int len=gm.getInt(dat,8+num*8);
		byte bt[]=new byte[len];
		System.arraycopy(dat,offset,bt,0,len);
		str=Text.decode(bt);

		}catch(Exception e){}
		
		if(str!=null)
		{
		    // The first character is the option count.
		    maxpop=Integer.parseInt(str.substring(0,1));
		    // A count of 0 in mode 0 is a plain message: a two-digit length, the message shown
		    // with ExplanSet, then a two-digit action run at once through PopUpOk with off 0, so
		    // no popup state is entered. A count of 0 in any other mode shows nothing.
		    if(mode==0 && maxpop==0)
		    {
		    	int len=Integer.parseInt(str.substring(1,3));
		    	gm.ExplanSet(str.substring(3,3+len),0);
		    	PopUpOk(Integer.parseInt(str.substring(3+len,5+len)),0);
		    }
		    else if(maxpop>0){

		  // Each option is a one-digit text length, the text and a two-digit action code, with
		  // count walking the string. Example: "23Yes052No07" gives Yes with action 5 and No with
		  // action 7.
		  int count=1;
		  popact=new byte[maxpop];
		  popment=new String[maxpop];
		  Font font = Font.getDefaultFont(); 
		  int tsw=0,tw;
		  for(int i=0;i<maxpop;i++)
		  {
			int	len=Integer.parseInt(str.substring(count,count+1));count++;
			
			popment[i]=str.substring(count,count+len);
			tw=font.stringWidth(popment[i]);
			if(tw>tsw)tsw=tw;
		   count+=len;
		   String ts=str.substring(count,count+2);
		   popact[i]=(byte)Integer.parseInt(ts);
		   count+=2;
		   ts=null;
		  }
		  
		  
		  
		  // The box is 30 pixels wider than the widest text and 6 plus 18 per option high.
		  // Example: 3 options give a height of 60.
		  tw=tsw+30;
		  int th=6+maxpop*18;
		  PopBuff=Image.createImage(tw,th);
   	      pg=PopBuff.getGraphics();

		  // Colors are packed as red*65536+green*256+blue, and the three nested fills leave a
		  // one-pixel outer and a one-pixel inner border.
		  pg.setColor(93*65536+16*256+20);pg.fillRect(0,0,tw,th);
		  pg.setColor(240*65536+223*256+190);pg.fillRect(1,1,tw-2,th-2);
		  pg.setColor(232*65536+206*256+157);pg.fillRect(2,2,tw-4,th-4);
	
		  pg.setColor(145*65536+116*256+58);
		  for(int i=0;i<maxpop;i++)
		  {
			  // Options are drawn at x=tw/2, 18 pixels apart starting at y=5.
			  pg.drawString(popment[i],tw/2,5+i*18,1);
		  }
		  
		  // The cursor starts on the first option, and only mode 0 switches the game to the POPUP
		  // state.
		  popcur=0;
	  		if(mode==0)gm.State=GameCanvas.POPUP;
		    }
		}
		// Only these popup numbers can be closed with key 99; ClearOK is set here even when the
		// entry failed to load.
		if(num==3 || num==7 || num==22 || num==23 || num==54 || num==55 || num==56 || (num>=63 && num<=65) || num==68 || num==69)ClearOK=true;
		else ClearOK=false;
	  	str=null;
	}
	
	public void PopKey(int key)
	{
	  switch(key)
	  {
		// Keys 6 and 56 move down and wrap from the last option to 0. Example: with 3 options, 2
		// becomes 0.
		case 6:
		case 56:
			popcur++;
  			if(popcur>=maxpop)popcur=0;
  			break;
		// Keys 1 and 50 move up and wrap from 0 to maxpop-1.
		case 1:
		case 50:
			popcur--;
  			if(popcur<0)popcur=maxpop-1;
			break;
		// Confirm sends the selected action code to the handler for the file the popup came from.
		case 8:case 53:if(pkind==0)PopUpOk(popact[popcur],1);else PopUpOk1(popact[popcur],1);break;
		// Cancel works only when ClearOK is set: action 7 goes back to the game menu if GMBuff
		// exists, otherwise -1 matches no case and only closes the popup.
		case 99:if(ClearOK){if(gm.GMBuff!=null)PopUpOk(7,1);else PopUpOk(-1,1);}break;
		
	  }
	  // KeyCode is reset so the same key is handled only once.
	  gm.KeyCode=-999;
	}
	
	/**
	 * Fills six shops of up to 40 slots each, a slot being an item value in [0] and a second byte
	 * in [1]; slots past the random count hold -1 in [0] to mark them empty.
	 */
	public void MakeShopDat()
	{
		gm.shop=new byte[6][40][2];
		for(int c=0;c<3;c++)
		{
			// Shops 0-2 get 20+Rand(20) items: the first 20 come from c*18+Rand(4)+4*dat1[1] and
			// later ones from c*18+Rand(15), so each shop's values start 18 above the previous
			// shop's.
			int count=20+gm.Rand(20);
			for(int i=0;i<40;i++)
			{
				if(i<count)
				{
				   if(i<20)
				   {
					   gm.shop[c][i][0]=(byte)(c*18+gm.Rand(4)+4*gm.dat1[1]);
				   }
				   else 
				   {
					   gm.shop[c][i][0]=(byte)(c*18+gm.Rand(15));
				   }
				   gm.shop[c][i][1]=(byte)(1+gm.Rand(98));
				}
				else gm.shop[c][i][0]=-1;
			}
		}
		// Shops 3, 4 and 5 share one loop with their own counts; shop 4 always has 1 in [1] and
		// values from 60+Rand(14).
		int count=4+gm.Rand(5);
		int count2=3+gm.Rand(5);
		int count3=5+gm.Rand(7);
		for(int i=0;i<40;i++)
	    {
			if(i<count)
			{
				gm.shop[3][i][0]=(byte)(gm.Rand(2)*18+16+gm.Rand(1));
			    gm.shop[3][i][1]=(byte)(1+gm.Rand(98));
			}
			else gm.shop[3][i][0]=-1;
			
			if(i<count2)
			{
			  gm.shop[4][i][0]=(byte)(60+gm.Rand(14));
			  gm.shop[4][i][1]=1;
			}
			else gm.shop[4][i][0]=-1;
			
			if(i<count3)
			{
			  gm.shop[5][i][0]=(byte)(gm.Rand(57));
			  gm.shop[5][i][1]=(byte)(40+gm.Rand(59));
			}
			else gm.shop[5][i][0]=-1;
	    }
	}
	public void MakeSShopDat()
	{
	   // The three special shops are reset ([0]=-1, [2]=0), then each of their five slots gets a
	   // fixed pair in [0] and [1].
	   for(int c=0;c<3;c++)for(int i=0;i<5;i++){gm.sshop[c][i][0]=-1;gm.sshop[c][i][2]=0;}
	   gm.sshop[0][0][0]=0;gm.sshop[0][0][1]=4;
	   gm.sshop[0][1][0]=1;gm.sshop[0][1][1]=2;
	   gm.sshop[0][2][0]=4;gm.sshop[0][2][1]=1;
	   gm.sshop[0][3][0]=5;gm.sshop[0][3][1]=1;
	   gm.sshop[0][4][0]=7;gm.sshop[0][4][1]=2;
	   
	   gm.sshop[1][0][0]=1;gm.sshop[1][0][1]=2;
	   gm.sshop[1][1][0]=2;gm.sshop[1][1][1]=4;
	   gm.sshop[1][2][0]=3;gm.sshop[1][2][1]=2;
	   gm.sshop[1][3][0]=6;gm.sshop[1][3][1]=1;
	   gm.sshop[1][4][0]=11;gm.sshop[1][4][1]=1;
	   
	   gm.sshop[2][0][0]=3;gm.sshop[2][0][1]=2;
	   gm.sshop[2][1][0]=4;gm.sshop[2][1][1]=1;
	   gm.sshop[2][2][0]=5;gm.sshop[2][2][1]=2;
	   gm.sshop[2][3][0]=6;gm.sshop[2][3][1]=2;
	   gm.sshop[2][4][0]=8;gm.sshop[2][4][1]=2;
	   
	}
	
	int skillprice[]=new int[]
					{
				    3000,5000,8000,10000,
					4000,7000,10000,13000,
					9000,15000,21000,27000,
					6000,10000,15000,20000,
					10000,15000,20000,0,
					20000,30000,40000,0,
					30000,50000,70000,0,
					2000,10000,20000,0,
					10000,20000,30000,40000,
					5000,0,0,0,
					15000,0,0,0,
					20000,30000,40000,50000
					};
	
	/**
	 * Runs action tp. off 1 means a popup was on screen: its image and gm.n.TBuff are dropped,
	 * both screen parts are marked for repaint and the state becomes GAME before the action, so
	 * actions that open a menu set their own state afterwards.
	 */
	public void PopUpOk(int tp,int off)
	{
		ClearOK=true;
		if(off==1){PopBuff=null;gm.n.TBuff=null;gm.DRepaint=gm.URepaint=true;gm.State=GameCanvas.GAME;}
		// imo[0] changes only when it is 0, while imo[2] is set to -1 on every call.
		if(gm.c.imo[0]==0)gm.c.imo[0]=-1;gm.c.imo[2]=-1;
		// maxpop 0 leaves no options for PopKey to move through.
		maxpop=0;
		switch(tp)
		{
		case 0:gm.TalkSet(14,26,"");break;
		case 1:gm.TalkSet(14,25,"");break;
		case 2:gm.TalkSet(11,14,"");break;
		case 3:gm.TalkSet(11,15,"");break;
		case 4:gm.TalkSet(3,10,"");break;
		case 5:gm.TalkSet(3,11,"");break;
		// Eats the item in basket slot GM[2]. Values below 60 take cdat1[...][7], raise it by the
		// slot's [1] percent and scale it by 80/100/5; example: 100 with 50 gives 150, 120, 24, so
		// HPFP gets 224 and 524. 100 and 101 are fixed, and other values use 500+(id-60)%5*300, so
		// 63 gives 1400.
		case 6:
			if(gm.basket[gm.GM[2]][0]<60)
			{
				gm.c.HPFP(200+(gm.cdat1[gm.basket[gm.GM[2]][0]][7]+(gm.cdat1[gm.basket[gm.GM[2]][0]][7]*gm.basket[gm.GM[2]][1]/100))*80/100/5,500+(gm.cdat1[gm.basket[gm.GM[2]][0]][7]+(gm.cdat1[gm.basket[gm.GM[2]][0]][7]*gm.basket[gm.GM[2]][1]/100))*80/100/5,1);
				gm.basket[gm.GM[2]][0]=-1;
			}
			else if(gm.basket[gm.GM[2]][0]==100)
			{
				gm.c.HPFP(2500,1500,1);
				gm.basket[gm.GM[2]][0]=-1;
			}
			else if(gm.basket[gm.GM[2]][0]==101)
			{
				gm.c.HPFP(1500,2500,1);
				gm.basket[gm.GM[2]][0]=-1;
			}
			else
			{
				gm.c.HPFP(500+(gm.basket[gm.GM[2]][0]-60)%5*300,1500,1);
				gm.basket[gm.GM[2]][0]=-1;
			}
			gm.sn.SoundPlay(12,false);
			gm.MakeBasketWindow(18,36,1,gm.gmg);gm.State=GameCanvas.GAMEMENU;
			break;
		case 7:gm.State=GameCanvas.GAMEMENU;break;
		case 8:
			// When dat3[0] cannot cover a cost, money stays unchanged and the refusal line is
			// chosen; cases 17, 35, 47-50 and 75 follow the same pattern.
			if(gm.dat3[0]>=5000)
			{
			gm.TalkSet(11,19,"");
			gm.dat3[0]-=5000;
			}
			else
			{gm.TalkSet(11,20,"");}
				break;
		case 9:gm.TalkSet(11,18,"");break;
		case 10:gm.TalkSet(14,2,"");break;
		case 11:gm.TalkSet(14,3,"");break;
		case 12:gm.TalkSet(13,5,"");break;
		case 13:gm.TalkSet(13,6,"");break;
		case 14:
			gm.p.TakePet();
			break;
		case 15:
			gm.LoadPetInfo(gm.p.choice);
			break;
		case 16:
			gm.TalkSet(0,578,"");
			break;
		case 17:
			if(gm.dat3[0]>=300)
			{
				gm.dat3[0]-=300;
				gm.LoadMini(0);
			}
			else gm.TalkSet(15,11,"");
			break;
		case 18:
			gm.opt[7]=1;
			gm.ani=180;
			break;
		case 19:gm.TalkSet(30,5,"");break;
		case 20:gm.TalkSet(30,7,"");break;
		case 21:gm.TalkSet(0,220,"");break;
		case 22:gm.TalkSet(22,19,"");break;
		case 23:gm.TalkSet(0,226,"");break;
		case 24:gm.TalkSet(0,227,"");break;
		case 25:gm.opt[13]=1;gm.ani=220;break;
		case 26:gm.TalkSet(0,242,"");break;
		case 27:gm.TalkSet(0,241,"");break;
		case 28:gm.TalkSet(0,257,"");break;
		case 29:gm.TalkSet(34,7,"");break;
		case 30:gm.TalkSet(22,26,"");break;
		case 31:gm.TalkSet(22,27,"");break;
		case 32:gm.TalkSet(36,13,"");break;
		case 33:
			// The price is charged only when PDat[GM[2]][0] is 0, and nowmaxpet grows after
			// InsertPet.
			if(gm.p.PDat[gm.GM[2]][0]==0)gm.dat3[0]-=gm.p.PDat[gm.GM[2]][1];
			gm.p.InsertPet(gm.GM[2]);
			gm.p.nowmaxpet++;gm.GameMenuToGame();gm.TalkSet(3,32,"");
			break;
		case 34:
			gm.basket[gm.GM[2]][0]=-1;gm.basket[gm.GM[2]][1]=-1;
			gm.MakeBasketWindow(18,36,1,gm.gmg);gm.State=GameCanvas.GAMEMENU;
			break;
		case 35:
			// skill[9] must be set first; paying 500 then sets opt[14] to 24.
			if(gm.c.skill[9]==0){gm.TalkSet(39,3,"");break;}
			if(gm.dat3[0]>=500){gm.dat3[0]-=500;gm.opt[14]=24;}else{gm.TalkSet(39,2,"");}
			break;
		case 36:gm.TalkSet(13,19,"");break;
		case 37:gm.TalkSet(13,18,"");break;
		case 38:gm.TalkSet(46,3,"");break;
		case 39:gm.TalkSet(46,4,"");break;
		case 40:gm.TalkSet(42,7,"");break;
		case 41:gm.TalkSet(42,8,"");break;
		case 42:
			gm.opt[18]=1;
			gm.ani=50;break;
		case 43:
			// The slot FindBasket(80,0,false) returns gets the value 83, or slot 0 when it returns
			// a negative value.
			if(gm.c.FindBasket(80,0,false)>=0)gm.basket[gm.c.FindBasket(80,0,false)][0]=83;else gm.basket[0][0]=83;
			break;
		case 44:gm.TalkSet(54,3,"");break;
		case 45:gm.TalkSet(54,4,"");break;
		case 46:gm.TalkSet(54,5,"");break;
		case 47:
			if(gm.dat3[0]>=500){gm.dat3[0]-=500;gm.LoadMini(1);}else{gm.TalkSet(33,6,"");}
			break;
		case 48:
			if(gm.dat3[0]>=500){gm.dat3[0]-=500;gm.c.HPFP(0,2500,1);gm.TalkSet(6,33,"");gm.sn.SoundPlay(12,false);}else{gm.TalkSet(6,32,"");}
			break;
		case 49:
			if(gm.dat3[0]>=500){gm.dat3[0]-=500;gm.c.HPFP(0,2500,1);gm.TalkSet(25,27,"");gm.sn.SoundPlay(12,false);}else{gm.TalkSet(25,26,"");}
			break;
		case 50:
			if(gm.dat3[0]>=500){gm.dat3[0]-=500;gm.c.HPFP(0,2500,1);gm.TalkSet(43,20,"");gm.sn.SoundPlay(12,false);}else{gm.TalkSet(43,19,"");}
			break;
		case 51:
			if(gm.c.EmptySlot(0)>=0)gm.MakeCash(50,1);else gm.TalkSet(59,4,"");
			gm.n.dat[58][5]=(byte)(1+gm.Rand(2));
			break;
		case 52:
			if(gm.c.CountBasket(-1)>=5)gm.MakeCash(200,2); else gm.TalkSet(59,4,"");
			gm.n.dat[58][5]=(byte)(1+gm.Rand(2));
			break;
		case 53:
			gm.LoadPetInfo(gm.p.nowpet);
			gm.State=GameCanvas.GAMEMENU;
			break;
		case 54:
			gm.p.dat[gm.p.nowpet][0]=0;
			gm.p.nowpet=-1;
			gm.MakeGameMenu(gm.gmg);gm.State=GameCanvas.GAMEMENU;gm.p.skill=-1;
			
			break;
		case 55:
			// Money is checked first, then capacity, where a nonzero slot 3 counts as full; the
			// first free slot of the four gets [0]=1 and [1]=-1, and i=5 stops the loop. The image
			// reloads only when the player is on that map, and cases 68 and 70 do the same for
			// gachuk rows 1 and 2.
			if(gm.dat3[0]>=30000)
			{
				if(gm.p.gachuk[0][3][0]==0)
				{
			     for(int i=0;i<4;i++)
			     {
				   if(gm.p.gachuk[0][i][0]==0)
				   {
					   gm.p.gachuk[0][i][0]=1;gm.p.gachuk[0][i][1]=-1;i=5;
				   }
			     }
			     if(gm.Where==0)gm.im.LoadGachuk(0);
			     gm.TalkSet(14,23,"");
			     gm.dat3[0]-=30000;
			     gm.ExplanSet("\u4f60\u8d2d\u4e70\u4e86\u5976\u725b\u3002",0);
				}
				else
					gm.TalkSet(14,22,"");
			}
			else gm.TalkSet(14,21,"");
			break;
		case 56:gm.TalkSet(14,37,"");break;
		case 57:gm.TalkSet(29,38,"");break;
		case 58:gm.TalkSet(29,37,"");break;
		case 59:
			gm.opt[27]=1;gm.ani=290;
			gm.n.NPCMove(8,59,11,6);
			gm.n.dat[8][5]=48;
			gm.n.dat[8][6]=gm.n.dat[8][7]=gm.n.dat[8][8]=gm.n.dat[8][9]=-1;
			break;
		case 60:
			gm.TalkSet(46,15,"");
			break;
		case 61:gm.TalkSet(46,16,"");break;
		case 62:gm.p.DeletePet(gm.p.choice);break;
		case 63:
			for(int i=0;i<3;i++){gm.seed[i][0]=(byte)i;gm.seed[i][1]=10;}
			gm.Tou=2;gm.TalkSet(14,27,"");
			break;
		case 64:
			gm.im.LoadTou();
			gm.basket[0][0]=0;gm.basket[0][1]=10;
			gm.c.skill[9]=1;
			gm.Tou=0;
			gm.TalkSet(14,31,"");
			break;
		case 65:
			if(gm.Where!=60)
			{
				gm.n.LoadAnimation(105);
			}
			else
			gm.TalkSet(14,34,"");
			break;
		case 66:
			gm.c.point=new int[9];
			gm.c.point[2]=-1;gm.TalkSet(56,9,"");
			break;
		case 67:gm.TalkSet(56,8,"");break;
		case 68:
			if(gm.dat3[0]>=40000)
			{
				if(gm.p.gachuk[1][3][0]==0)
				{
			     for(int i=0;i<4;i++)
			     {
				   if(gm.p.gachuk[1][i][0]==0)
				   {
					   gm.p.gachuk[1][i][0]=1;gm.p.gachuk[1][i][1]=-1;i=5;
				   }
			     }
			     if(gm.Where==1)gm.im.LoadGachuk(1);
			     gm.TalkSet(30,21,"");
			     gm.dat3[0]-=40000;
			     gm.ExplanSet("\u4f60\u8d2d\u4e70\u4e86\u6bcd\u9e21\u3002",0);
				}
				else
					gm.TalkSet(30,20,"");
			}
			else gm.TalkSet(30,19,"");
			break;
		case 69:gm.TalkSet(30,22,"");break;
		case 70:
			if(gm.dat3[0]>=50000)
			{
				if(gm.p.gachuk[2][3][0]==0)
				{
			     for(int i=0;i<4;i++)
			     {
				   if(gm.p.gachuk[2][i][0]==0)
				   {
					   gm.p.gachuk[2][i][0]=1;gm.p.gachuk[2][i][1]=-1;i=5;
				   }
			     }
			     if(gm.Where==2)gm.im.LoadGachuk(2);
			     gm.TalkSet(51,11,"");
			     gm.dat3[0]-=50000;
			     gm.ExplanSet("\u4f60\u8d2d\u4e70\u4e86\u7ef5\u7f8a\u3002",0);
				}
				else
					gm.TalkSet(51,10,"");
			}
			else gm.TalkSet(51,9,"");
			break;
		case 71:gm.TalkSet(51,12,"");break;
		
		case 72:
			// Where is set to 60 here without loading that map.
			gm.p.gachuk[0][0][0]=1;gm.p.gachuk[0][1][0]=1;gm.p.gachuk[0][0][1]=-1;gm.p.gachuk[0][1][1]=-1;
			gm.basket[0][0]=0;gm.basket[1][0]=8;gm.basket[0][1]=10;gm.basket[1][1]=10;gm.Tou=3;
			gm.Where=60;
			gm.TalkSet(14,39,"");
			break;
		case 73:gm.Tou=4;gm.TalkSet(14,42,"");break;
		case 74:
			// The seed at GM[2] is removed by shifting every later entry down one and clearing
			// slot 39. Example: GM[2]=3 moves 4 to 3 and so on, up to 39 to 38.
			for(int i=gm.GM[2];i<39;i++){gm.seed[i][0]=gm.seed[i+1][0];gm.seed[i][1]=gm.seed[i+1][1];}
	    	gm.seed[39][0]=gm.seed[39][1]=-1;
	    	gm.MakeBasketWindow(18,36,0,gm.gmg);gm.State=GameCanvas.GAMEMENU;
			break;
		case 75:
			if(gm.dat3[0]>=500){gm.dat3[0]-=500;gm.LoadMini(2);}else{gm.TalkSet(47,13,"");}
			break;
case 76:
	// The opt entries for each choice sit five apart from 33: choice 1 uses opt[36] as the flag
	// and opt[37]+1 as the speaker.
	gm.opt[33+gm.p.choice*5-2]=-1;
	gm.TalkSet(gm.opt[33+gm.p.choice*5-1]+1,"\u8c22\u8c22~~",null);
break;
case 77:
	gm.TalkSet(gm.opt[33+gm.p.choice*5-1]+1,"\u5bf9\u5427~\u6211\u5c31\u77e5\u9053\u4f1a\u8fd9\u6837~",null);
	gm.opt[33+gm.p.choice*5-2]=0;
break;
case 78:
	gm.c.DeleteSubQuest(gm.GM[2]-1);gm.State=GameCanvas.GAMEMENU;gm.c.HPFP(0,-1000,1);
	gm.ExplanSet("FP\u4e0b\u964d",1);
	break;
case 79:gm.n.dat[58][5]=(byte)(1+gm.Rand(2));break;
case 80:
	gm.MakeCash(gm.p.petprice[gm.GM[2]],0);
	gm.State=10;
	break;
case 81:
gm.m.LoadPopup(7,0,0);
break;
		}

	}
	
	/**
	 * Handles action codes from Popup1.dat, with the same closing steps as PopUpOk.
	 */
	public void PopUpOk1(int tp,int off)
	{
		ClearOK=true;
		if(off==1){PopBuff=null;gm.n.TBuff=null;gm.DRepaint=gm.URepaint=true;gm.State=GameCanvas.GAME;}
		if(gm.c.imo[0]==0)gm.c.imo[0]=-1;gm.c.imo[2]=-1;
		maxpop=0;
		switch(tp)
		{
		case 0:gm.TalkSet(gm.n.talk[7],gm.n.herot[gm.opt[42]]+11+gm.opt[43]*2,"");
		gm.n.Favor(gm.n.talk[7]-1,40);
		break;
		case 1:gm.TalkSet(gm.n.talk[7],gm.n.herot[gm.opt[42]]+12+gm.opt[43]*2,"");
		// Case 1 gives +20 favor when talk[7]-1 is 8 and -10 otherwise, while case 0 always gives
		// +40.
		if(gm.n.talk[7]-1==8)
			gm.n.Favor(gm.n.talk[7]-1,20);
		else gm.n.Favor(gm.n.talk[7]-1,-10);
		break;
			case 2:
				gm.c.TalkCheck(gm.c.whotalk);
				break;
			case 3:
				gm.sn.SoundPlay(7,true);
				gm.TalkSet(0,684+gm.p.choice,"");
				if(gm.p.choice==7)gm.e.SnowSet();
				break;
				
		}

	}
	
}
