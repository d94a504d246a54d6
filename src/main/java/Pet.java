/*
 * Keeps the game's pets and the livestock slots of three areas. Pet metadata and skill texts come
 * from resource files, and the class animates and draws one pet that follows the character plus a
 * roster of owned pets. Setup fills name, ver, PDat and SkillE, which TakePet and DrawSkillE then
 * read. InsertPet loads a roster row's images into APet at the same index, and TakePet turns the
 * row in choice into the followed pet, whose position comes from GetPos and advances in PetPlay on
 * each DrawPet. Roster rows share dat: 0 mode (0 standing, 1 walking, -1 taken), 1-2 tile, 3
 * direction, 4 frame counter, 5 pet id, 6-7 pixel offset, 8 steps left, 9 walk frame, 10-11 gather
 * target, 12-13 blocked branch and its lifetime.
 */
import java.io.InputStream;

import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;
import org.welrerio.msp.lcdui.Text;

public class Pet {
	GameCanvas gm;
	/**
	 * Number of pet files CheckVersion scans, ids 0 to 24; petprice has one entry per id.
	 */
	final int MaxPet=25;
	/**
	 * Sizes the roster: dat rows and APet rows are indexed by roster slot, not pet id.
	 */
	final int MMPet=15;//宠物可被抓到持有上限
	static final byte STAY=0,MOVE=1;
	int ver[];
	String name[];
	int nowpet;//现在持有宠物
	int choice;//要抓哪只宠物
	byte checkpet;
	String SkillE[];
	
	Image APet[][];//宠物影像
	int PDat[][];//类型，跑速，宠物技能
	//位置、组合动画第几帧、移动中的补间动画第几帧、每次移动
	int x,y,current,dat[][],delay,State;
	/**
	 * frame[1] is a 0..3 tick counter and frame[0] the image frame derived from it; move holds the
	 * pixel offset x,y of a step in progress.
	 */
	byte frame[],move[];
	byte nowmaxpet;//区域中宠物数量
	byte allstate;//0:地图散放 1:被叫在身边
	byte lastpet;
	boolean lastch;
	/**
	 * Roster indices in drawing order, rebuilt by CheckDrawOrder and read by DrawAllPet.
	 */
	byte dp[];//存绘图排序
	int speed;//移动速度
	int skill;//技能
	/**
	 * Indexed [area 0..2][slot 0..3][field 0..4]; the field meanings are listed on GaUp.
	 */
	byte gachuk[][][];//各区域四个槽位的家畜数据
	/**
	 * Tile column and row per area; slot j is drawn at that column, j+1 rows below the row.
	 */
	byte gaxy[][];
	short petprice[]={50,50,100,100,150,150,200,200,250,250,300,300,350,350,400,400,400,400,400,
			400,450,450,450,450,500};
	
	/**
	 * nowpet -1 means no pet follows yet, and skill -1 matches no case of PetPlay's skill switch.
	 */
	public Pet(GameCanvas gm){
		nowpet=-1;
		skill=-1;
		PDat=new int[MaxPet][3];
		ver=new int[MaxPet];
		name=new String[MaxPet];
		dat=new int[MMPet][14];
		frame=new byte[3];
		move=new byte[2];
		this.gm=gm;
		nowmaxpet=0;
		// Twenty image slots per row, of which LoadPet2 fills the first MMPet+1 = 16.
		APet=new Image[MMPet][MMPet+5];
		gachuk=new byte[3][4][5];
		gaxy=new byte[3][2];
		gaxy[0][0]=1;
		gaxy[0][1]=7;
		gaxy[1][0]=1;
		gaxy[1][1]=2;
		gaxy[2][0]=15;
		gaxy[2][1]=11;
	}
	public void Setup(){
		CheckVersion();
		LoadSkillExplan();
	}
	/**reads version, name, skill, type and speed of every pet file**/
	public void CheckVersion(){
		// One scratch buffer reused for the 4-byte version, the 1-byte name length and the
		// trailing 5 bytes.
		byte b[] = new byte[15];
		// The try wraps the whole loop, so the first failing file ends the scan and checkpet keeps
		// the count of files read before it.
		try {
			checkpet=0;
			for (int i = 0; i < MaxPet; i++) {
				InputStream in = getClass().getResourceAsStream(
						"/Data/Pet/" + i + ".pet");
				in.read(b, 0, 4);
				ver[i] = gm.getInt(b, 0);
				in.read(b, 0, 1);
				byte nameBytes[] = new byte[b[0]];
				in.read(nameBytes, 0, b[0]);
				name[i]=Text.decode(nameBytes);
				// The name field is padded to 10 bytes; a 4-byte name skips 6 more to reach the
				// skill bytes.
				in.skip(10-b[0]);
				byte skillBytes[]=new byte[2];
				in.read(skillBytes, 0, 2);
				// Of the two skill bytes only the second is kept, as PDat column 2.
				PDat[i][2]=skillBytes[1];
				skillBytes=null;
				// Jumps to the final five bytes as counted by available(): one type byte, then a
				// 4-byte speed.
				in.skip(in.available()-5);
				in.read(b,0,5);
				PDat[i][0]=b[0];
				PDat[i][1]=gm.getInt(b, 1);
				in.close();
				checkpet++;
			}
		} catch (Exception e) {
		}
		b=null;
	}
	/**
	 * Puts the pet one tile behind the character's facing; facing 2 (right) at (5,5) gives (4,5).
	 */
	public void GetPos(){
		x=gm.c.x;
		y=gm.c.y;
		current=gm.c.current;
		switch(gm.c.current){
		case 0:y++;break;
		case 1:y--;break;
		case 2:x--;break;
		case 3:x++;break;
		}
	}
	/**
	 * Turns toward the character first, so PetPlay's MOVE branch steps in that direction.
	 */
	public void MoveSet(){
		CheckCurrent();
		State=MOVE;
	}
	public void DrawPet(Graphics g){
		// Areas 58 and 59 return before PetPlay, so the pet neither draws nor advances there.
		if(gm.Where==58||gm.Where==59)return;
		switch(State){
		// Standing uses image current*4 + frame[0]*3, so frame 0 or 1 facing down picks image 4 or
		// 7.
		case STAY:g.drawImage(APet[nowpet][current*4+frame[0]*3],gm.w+x*gm.bsize-gm.scx-1,gm.h+(y+1)*gm.bsize-gm.scy-3,36);
		break;
		// Walking uses current*4 + frame[0] with frame 0..2, shifted by the in-step pixel offset.
		case MOVE:g.drawImage(APet[nowpet][current*4+frame[0]],gm.w+x*gm.bsize-gm.scx-1+move[0],gm.h+(y+1)*gm.bsize-gm.scy-3+move[1],36);
		break;
		default:break;
		}
		// Animation advances once per draw, so the pet's pace follows the draw rate.
		PetPlay();
	}
	public void DrawGachuk(Graphics g){
		for(int j=0;j<4;j++){
			// Only stages 1 and 2 are drawn; stage 0 marks an empty slot.
			if(gachuk[gm.Where][j][0]>=1&&gachuk[gm.Where][j][0]<3){
			// Image index is (stage-1)*2 + counter/25; the counter runs 0..49, so stage 2 with
			// counter 30 shows Ga[3].
			g.drawImage(gm.im.Ga[(gachuk[gm.Where][j][0]-1)*2+gachuk[gm.Where][j][3]/25],gm.w+gaxy[gm.Where][0]*gm.bsize-gm.scx,gm.h+(gaxy[gm.Where][1]+1+j)*gm.bsize-gm.scy,36);
			// In area 1 a grown animal with field 4 above zero gets the extra Item[20] icon beside
			// it.
			if(gm.Where==1)
			if(gachuk[1][j][0]==2&&gachuk[1][j][4]>0)g.drawImage(gm.im.Item[20],gm.w+gaxy[gm.Where][0]*gm.bsize-gm.scx+18,gm.h+(gaxy[gm.Where][1]+1+j)*gm.bsize-gm.scy,36);
			// A fed crop (field 1 at 0 or above) is drawn beside the animal at an offset chosen
			// per area.
			if(gachuk[gm.Where][j][1]>=0){
			if(gm.Where==0)g.drawImage(gm.im.Crop[gachuk[gm.Where][j][1]],gm.w+gaxy[gm.Where][0]*gm.bsize-gm.scx+28,gm.h+(gaxy[gm.Where][1]+1+j)*gm.bsize-gm.scy,36);
			else if(gm.Where==1)g.drawImage(gm.im.Crop[gachuk[gm.Where][j][1]],gm.w+gaxy[gm.Where][0]*gm.bsize-gm.scx+12,gm.h+(gaxy[gm.Where][1]+1+j)*gm.bsize-gm.scy,36);
			else g.drawImage(gm.im.Crop[gachuk[gm.Where][j][1]],gm.w+gaxy[gm.Where][0]*gm.bsize-gm.scx-12,gm.h+(gaxy[gm.Where][1]+1+j)*gm.bsize-gm.scy,36);
			}
			gachuk[gm.Where][j][3]+=1+gm.Rand(1);
			// Wrapping at 50 keeps counter/25 at 0 or 1, matching the two frames per stage.
			if(gachuk[gm.Where][j][3]>=50)gachuk[gm.Where][j][3]=0;
			}
		}
	}
	/**
	 * Slot fields: 0 stage (0 empty), 1 fed crop or -1, 2 unfed count, 3 animation counter, 4
	 * area-specific value. Each call, a fed stage-1 animal reaches stage 2. Three unfed calls in a
	 * row delete it, and the fed mark of each animal kept is cleared for the next call.
	 */
	public void GaUp(){
		for(int j=0;j<4;j++){
			boolean del=false;
			if(gachuk[0][j][0]>0){
				// Area 0: a fed stage-1 animal grows at once and its unfed count restarts.
				if(gachuk[0][j][0]==1 && gachuk[0][j][1]>=0){gachuk[0][j][0]=2;gachuk[0][j][2]=0;}
				else if(gachuk[0][j][1]==-1){gachuk[0][j][2]++;if(gachuk[0][j][2]>=3){DeleteGa(0,j);del=true;}}
				else gachuk[0][j][2]=0;
			// Clearing the fed crop makes each call require new feeding; skipped after a delete
			// because slot j then holds the next animal.
			if(!del)gachuk[0][j][1]=-1;
			}
			// DeleteGa shifted the next animal into slot j, so it is examined again; shifted-in
			// empty slots have stage 0 and are passed over.
			if(del)j--;
		}
		for(int j=0;j<4;j++){
			boolean del=false;
			if(gachuk[1][j][0]>0){
				if(gachuk[1][j][0]==1 && gachuk[1][j][1]>=0){gachuk[1][j][0]=2;gachuk[1][j][2]=0;
				// Two separate draws: field 4 becomes 3 if the first hits, else 2 if the second
				// hits, else 1.
				if(gm.Rand(100)<=20)gachuk[1][j][4]=3;
				else if(gm.Rand(100)<=30)gachuk[1][j][4]=2;
				else gachuk[1][j][4]=1;
				}
				else if(gachuk[1][j][1]==-1){gachuk[1][j][2]++;if(gachuk[1][j][2]>=3){DeleteGa(1,j);del=true;}}
				else gachuk[1][j][2]=0;
			if(!del)gachuk[1][j][1]=-1;
			}
			if(del)j--;
		}
		for(int j=0;j<4;j++){
			boolean del=false;
			if(gachuk[2][j][0]>0){
				// Area 2 needs three fed calls in a row, counted in field 4; an unfed call resets
				// it, so fed, fed, unfed, fed leaves 1.
				if(gachuk[2][j][0]==1 && gachuk[2][j][1]>=0){gachuk[2][j][4]++;gachuk[2][j][2]=0;
				if(gachuk[2][j][4]>=3){gachuk[2][j][4]=0;gachuk[2][j][0]=2;gachuk[2][j][2]=0;}}
				else if(gachuk[2][j][1]==-1){gachuk[2][j][2]++;gachuk[2][j][4]=0;if(gachuk[2][j][2]>=3){DeleteGa(2,j);del=true;}}
				else gachuk[2][j][2]=0;
			if(!del)gachuk[2][j][1]=-1;
			}
			if(del)j--;
		}
	}
	/**
	 * Keeps occupied slots packed from 0: deleting slot 1 moves 2 to 1 and 3 to 2, then zeroes
	 * slot 3.
	 */
	public void DeleteGa(int where,int slot){
		// Needed when slot is 3, where the shift loop does not run and only this marks the slot
		// empty.
		gachuk[where][slot][0]=0;
			for(int i=slot;i<3;i++){
				for(int j=0;j<5;j++){
					gachuk[where][i][j]=gachuk[where][i+1][j];
					gachuk[where][i+1][j]=0;
				}
			}
	}
	public void TakePet(){
		// The previous follower returns to its roster row as standing, at the follow position.
		if(nowpet>=0){
			lastch=false;
			dat[nowpet][0]=0;
			dat[nowpet][1]=x;
			dat[nowpet][2]=y;
		}
		nowpet=choice;
		GetPos();
		frame=new byte[3];
		move=new byte[2];
		State=STAY;
		// Mode -1 keeps the new follower out of DrawAllPet's drawing and PlayAllPet's switch.
		dat[choice][0]=-1;
		// The skill comes from the pet id stored in dat column 5, not from the roster index.
		skill=PDat[dat[choice][5]][2];
	}
	public void PetPlay(){
		frame[1]=(byte)((++frame[1])%4);
		switch(State){
		case STAY://站立
			// frame[1] 0,1,2,3 gives frame[0] 0,0,1,1; the pet re-faces the character on frame 0.
			frame[0]=(byte)(frame[1]/2);
			if(frame[0]==0)CheckCurrent();
			// delay only counts outside TALK, so skills and the sidestep pause during dialogue.
			if(gm.State!=GameCanvas.TALK)delay++;
			//宠物挡路时让角色让开
			if(delay==2&&x>=0&&x<=19&&y>=0&&y<=19&&!gm.c.CheckOk(0, x, y+1, 2))
				if(gm.c.CheckOk(1, gm.c.x, gm.c.y, 0)){gm.c.MoveCheck(1);}
				else if(gm.c.CheckOk(0, gm.c.x, gm.c.y, 0)){gm.c.MoveCheck(0);}
				else if(gm.c.CheckOk(2, gm.c.x, gm.c.y, 0)){gm.c.MoveCheck(2);}
				else if(gm.c.CheckOk(3, gm.c.x, gm.c.y, 0)){gm.c.MoveCheck(3);}
			// Every fifth counted tick the skill acts, only while gm.c.Where is at most 3.
			if(delay>=5){
				delay=0;
				if(gm.c.Where<=3)
			      switch(skill){
			  	case 22:
			  	// The target tile needs tiledat bits 0 and 3 set, both block layers at -1 and
			  	// SpaceCheck false; the ternary keeps indexes inside the 20x20 grid.
			  	case 23:if((x>=0&&y>=0&&x<=19&&y<=19)?(gm.tiledat[2][gm.tile[x][y]]&1)==1&&(gm.tiledat[2][gm.tile[x][y]]>>3&1)==1&&gm.block[x][y][0]==-1&&gm.block[x][y][1]==-1&&!gm.c.SpaceCheck(x, y):false){
			  		gm.c.ChangeBlock(x, y, 0);
			  		gm.c.InsertBat(x, y, 1, 288);
			  		gm.c.HPFP(-10, 0, 0);
			  	}
			  	// The odd skill also acts on both side tiles: left and right when facing up or
			  	// down (current 0 or 1), otherwise above and below.
			  	if(skill==23)
				  	if(current<=1){
				  		if(x-1>=0&&y>=0&&x-1<=19&&y<=19&&(gm.tiledat[2][gm.tile[x-1][y]]&1)==1&&(gm.tiledat[2][gm.tile[x-1][y]]>>3&1)==1&&gm.block[x-1][y][0]==-1&&gm.block[x-1][y][1]==-1&&!gm.c.SpaceCheck(x-1, y)){
							gm.c.ChangeBlock(x-1, y, 0);
					  		gm.c.InsertBat(x-1, y, 1, 288);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  		if(x+1>=0&&y>=0&&x+1<=19&&y<=19&&(gm.tiledat[2][gm.tile[x+1][y]]&1)==1&&(gm.tiledat[2][gm.tile[x+1][y]]>>3&1)==1&&gm.block[x+1][y][0]==-1&&gm.block[x+1][y][1]==-1&&!gm.c.SpaceCheck(x+1, y)){
							gm.c.ChangeBlock(x+1, y, 0);
					  		gm.c.InsertBat(x+1, y, 1, 288);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  	}else{
				  		if(x>=0&&y-1>=0&&x<=19&&y-1<=19&&(gm.tiledat[2][gm.tile[x][y-1]]&1)==1&&(gm.tiledat[2][gm.tile[x][y-1]]>>3&1)==1&&gm.block[x][y-1][0]==-1&&gm.block[x][y-1][1]==-1&&!gm.c.SpaceCheck(x, y-1)){
							gm.c.ChangeBlock(x, y-1, 0);
					  		gm.c.InsertBat(x, y-1, 1, 288);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  		if(x>=0&&y+1>=0&&x<=19&&y+1<=19&&(gm.tiledat[2][gm.tile[x][y+1]]&1)==1&&(gm.tiledat[2][gm.tile[x][y+1]]>>3&1)==1&&gm.block[x][y+1][0]==-1&&gm.block[x][y+1][1]==-1&&!gm.c.SpaceCheck(x, y+1)){
							gm.c.ChangeBlock(x, y+1, 0);
					  		gm.c.InsertBat(x, y+1, 1, 288);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  	}break;
			  	case 24:
			  	// Needs bit 0 set, bit 3 clear and a tile id under 100; the tile becomes 100.
			  	case 25:if((x>=0&&y>=0&&x<=19&&y<=19)?(gm.tiledat[2][gm.tile[x][y]]&1)==1&&gm.tile[x][y]<100&&(gm.tiledat[2][gm.tile[x][y]]>>3&1)==0&&gm.block[x][y][0]==-1&&gm.block[x][y][1]==-1&&!gm.c.SpaceCheck(x, y):false){
			  		gm.c.ChangeBlock(x, y, 100);
			  		gm.c.InsertBat(x, y, 0, 288);
			  		gm.c.HPFP(-10, 0, 0);
			  	}
			  	if(skill==25)
				  	if(current<=1){
				  		if(x-1>=0&&y>=0&&x-1<=19&&y<=19&&(gm.tiledat[2][gm.tile[x-1][y]]&1)==1&&gm.tile[x-1][y]<100&&(gm.tiledat[2][gm.tile[x-1][y]]>>3&1)==0&&gm.block[x-1][y][0]==-1&&gm.block[x-1][y][1]==-1&&!gm.c.SpaceCheck(x-1, y)){
							gm.c.ChangeBlock(x-1, y, 100);
					  		gm.c.InsertBat(x-1, y, 0, 288);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  		if(x+1>=0&&y>=0&&x+1<=19&&y<=19&&(gm.tiledat[2][gm.tile[x+1][y]]&1)==1&&gm.tile[x+1][y]<100&&(gm.tiledat[2][gm.tile[x+1][y]]>>3&1)==0&&gm.block[x+1][y][0]==-1&&gm.block[x+1][y][1]==-1&&!gm.c.SpaceCheck(x+1, y)){
							gm.c.ChangeBlock(x+1, y, 100);
					  		gm.c.InsertBat(x+1, y, 0, 288);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  	}else{
				  		if(x>=0&&y-1>=0&&x<=19&&y-1<=19&&(gm.tiledat[2][gm.tile[x][y-1]]&1)==1&&gm.tile[x][y-1]<100&&(gm.tiledat[2][gm.tile[x][y-1]]>>3&1)==0&&gm.block[x][y-1][0]==-1&&gm.block[x][y-1][1]==-1&&!gm.c.SpaceCheck(x, y-1)){
							gm.c.ChangeBlock(x, y-1, 100);
					  		gm.c.InsertBat(x, y-1, 0, 288);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  		if(x>=0&&y+1>=0&&x<=19&&y+1<=19&&(gm.tiledat[2][gm.tile[x][y+1]]&1)==1&&gm.tile[x][y+1]<100&&(gm.tiledat[2][gm.tile[x][y+1]]>>3&1)==0&&gm.block[x][y+1][0]==-1&&gm.block[x][y+1][1]==-1&&!gm.c.SpaceCheck(x, y+1)){
							gm.c.ChangeBlock(x, y+1, 100);
					  		gm.c.InsertBat(x, y+1, 0, 288);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  	}break;
			  	case 26:
			  	// A tile of exactly 100 with a crop index becomes 101 and that crop's field 5 is
			  	// set to 300*30 = 9000.
			  	case 27:if((x>=0&&y>=0&&x<=19&&y<=19)?(gm.tiledat[2][gm.tile[x][y]]&1)==1&&gm.tile[x][y]==100&&gm.cpoint[gm.c.Where][x][y]>=0&&!gm.c.SpaceCheck(x, y):false){
			  		gm.tile[x][y]=101;
			  		gm.crop[gm.cpoint[gm.Where][x][y]][5]=300*30;
			  		gm.c.ChangeBlock(x, y, gm.tile[x][y]);
			  		gm.c.HPFP(-10, 0, 0);
			  	}
			  	if(skill==27)
				  	if(current<=1){
				  		if(x-1>=0&&y>=0&&x-1<=19&&y<=19&&(gm.tiledat[2][gm.tile[x-1][y]]&1)==1&&gm.tile[x-1][y]==100&&gm.cpoint[gm.c.Where][x-1][y]>=0&&!gm.c.SpaceCheck(x-1, y)){
				  			gm.tile[x-1][y]=101;
					  		gm.crop[gm.cpoint[gm.Where][x-1][y]][5]=300*30;
					  		gm.c.ChangeBlock(x-1, y, gm.tile[x-1][y]);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  		if(x+1>=0&&y>=0&&x+1<=19&&y<=19&&(gm.tiledat[2][gm.tile[x+1][y]]&1)==1&&gm.tile[x+1][y]==100&&gm.cpoint[gm.c.Where][x+1][y]>=0&&!gm.c.SpaceCheck(x+1, y)){
				  			gm.tile[x+1][y]=101;
					  		gm.crop[gm.cpoint[gm.Where][x+1][y]][5]=300*30;
					  		gm.c.ChangeBlock(x+1, y, gm.tile[x+1][y]);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  	}else{
				  		if(x>=0&&y-1>=0&&x<=19&&y-1<=19&&(gm.tiledat[2][gm.tile[x][y-1]]&1)==1&&gm.tile[x][y-1]==100&&gm.cpoint[gm.c.Where][x][y-1]>=0&&!gm.c.SpaceCheck(x, y-1)){
				  			gm.tile[x][y-1]=101;
					  		gm.crop[gm.cpoint[gm.Where][x][y-1]][5]=300*30;
					  		gm.c.ChangeBlock(x, y-1, gm.tile[x][y-1]);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  		if(x>=0&&y+1>=0&&x<=19&&y+1<=19&&(gm.tiledat[2][gm.tile[x][y+1]]&1)==1&&gm.tile[x][y+1]==100&&gm.cpoint[gm.c.Where][x][y+1]>=0&&!gm.c.SpaceCheck(x, y+1)){
				  			gm.tile[x][y+1]=101;
					  		gm.crop[gm.cpoint[gm.Where][x][y+1]][5]=300*30;
					  		gm.c.ChangeBlock(x, y+1, gm.tile[x][y+1]);
					  		gm.c.HPFP(-10, 0, 0);
				  		}
				  	}break;
			  	case 28:
			  	// Any tile of 100 or more whose crop field 2 is at least 5 is harvested with
			  	// TakeCrop.
			  	case 29:if(x>=0&&y>=0&&x<=19&&y<=19&&gm.tile[x][y]>=100&&gm.cpoint[gm.Where][x][y]>=0&&
			  	gm.crop[gm.cpoint[gm.Where][x][y]][2]>=5){
			  		gm.c.TakeCrop(false, x, y);
			  		gm.c.HPFP(-10, 0, 0);
			  	}if(skill==29)
		  		if(current<=1){
			  		if(x-1>=0&&y>=0&&x-1<=19&&y<=19&&gm.tile[x-1][y]>=100&&gm.cpoint[gm.Where][x-1][y]>=0&&gm.crop[gm.cpoint[gm.Where][x-1][y]][2]>=5){
			  			gm.c.TakeCrop(false, x-1, y);
				  		gm.c.HPFP(-10, 0, 0);
			  		}
			  		if(x+1>=0&&y>=0&&x+1<=19&&y<=19&&gm.tile[x+1][y]>=100&&gm.cpoint[gm.Where][x+1][y]>=0&&gm.crop[gm.cpoint[gm.Where][x+1][y]][2]>=5){
			  			gm.c.TakeCrop(false, x+1, y);
				  		gm.c.HPFP(-10, 0, 0);
			  		}
			  	}else{
			  		if(x>=0&&y-1>=0&&x<=19&&y-1<=19&&gm.tile[x][y-1]>=100&&gm.cpoint[gm.Where][x][y-1]>=0&&gm.crop[gm.cpoint[gm.Where][x][y-1]][2]>=5){
			  			gm.c.TakeCrop(false, x, y-1);
				  		gm.c.HPFP(-10, 0, 0);
			  		}
			  		if(x>=0&&y+1>=0&&x<=19&&y+1<=19&&gm.tile[x][y+1]>=100&&gm.cpoint[gm.Where][x][y+1]>=0&&gm.crop[gm.cpoint[gm.Where][x][y+1]][2]>=5){
			  			gm.c.TakeCrop(false, x, y+1);
				  		gm.c.HPFP(-10, 0, 0);
			  		}
			  	}break;
			      }
			}
			break;
		case MOVE://走路
			// Speed restarts at 5 each tick and becomes 6 only when the offset already equals one
			// 5-pixel step.
			speed=5;
			// frame[1] 0,1,2,3 maps to walk frames 0,1,0,2.
			switch(frame[1]){
			case 0:
			case 2:frame[0]=0;break;
			case 1:frame[0]=1;break;
			case 3:frame[0]=2;break;
			}
			switch(current){
			case 0:
				// With bsize 16 the offsets run -5, -11, -16 and the step ends on the third tick.
				if(move[1]==-1*speed)speed++;
				move[1]-=speed;
			break;
			case 1:
				if(move[1]==+1*speed)speed++;
				move[1]+=speed;
			break;
			case 2:
				if(move[0]==+1*speed)speed++;
				move[0]+=speed;
			break;
			case 3:
				if(move[0]==-1*speed)speed++;
				move[0]-=speed;
			break;
			}
			// The step ends when both offsets are multiples of bsize; delay is reset so skills
			// wait a fresh five ticks.
			if(move[0]%gm.bsize==0&&move[1]%gm.bsize==0){
				switch(current){
				case 0:y--;break;
				case 1:y++;break;
				case 2:x++;break;
				case 3:x--;break;
				}
				State=STAY;
				frame[0]=0;
				move[0]=move[1]=0;
				delay=0;
			}
			break;
		}
	}
	public void CheckDrawOrder(){
		dp=new byte[nowmaxpet];
		int cc=0;
		boolean up=false;
		// In gather mode cc counts pets at their targets; up ends true only when exactly one has
		// not arrived.
		for(byte i=0;i<nowmaxpet;i++){
			dp[i]=i;
			if(allstate==1)
			if(dat[i][1]==dat[i][10]&&dat[i][2]==dat[i][11]){
				cc++;
				if(cc==nowmaxpet-1)up=true;
				else if(cc==nowmaxpet){up=false;lastpet=-1;}
			}
		}
		// Swaps whenever an earlier entry has a larger row, giving ascending y so lower pets are
		// drawn over upper ones.
		for(byte i=0;i<nowmaxpet;i++){
			for(byte j=i;j<nowmaxpet;j++)
				if(dat[dp[i]][2]>dat[dp[j]][2]){
					byte t=dp[i];
					dp[i]=dp[j];
					dp[j]=t;
				}
			if(lastch&&up)
			if(dat[i][1]!=dat[i][10]||dat[i][2]!=dat[i][11])lastpet=i;
		}
	}
	public void DrawAllPet(Graphics g,int type){
		for(int i=0;i<nowmaxpet;i++){
			// Type 0 draws pets above the character's row and type 1 the rest, so the character
			// can be drawn between the two passes.
			if(dat[dp[i]][0]>=0&&(type==0&&dat[dp[i]][2]<gm.c.y||type==1&&dat[dp[i]][2]>=gm.c.y)){
			switch(dat[dp[i]][0]){
			// A standing row uses image dir*4 + (counter/2)*3, like the standing follower in
			// DrawPet.
			case 0:g.drawImage(
					APet[dp[i]][dat[dp[i]][3]*4+dat[dp[i]][4]/2*3],gm.w+dat[dp[i]][1]*gm.bsize-gm.scx-1,gm.h+(dat[dp[i]][2]+1)*gm.bsize-gm.scy-3,36);
			 break;
			case 1:g.drawImage(
					APet[dp[i]][dat[dp[i]][3]*4+dat[dp[i]][9]],gm.w+dat[dp[i]][1]*gm.bsize-gm.scx-1+dat[dp[i]][6],gm.h+(dat[dp[i]][2]+1)*gm.bsize-gm.scy-3+dat[dp[i]][7],36);
			 break;
			}
			// The bubble appears only in gather mode, with at least five pets, over the row named
			// by lastpet.
			if(allstate==1&&nowmaxpet>=5&&lastpet==dp[i]){
				g.setColor(0xffffff);
				g.fillArc(gm.w+dat[dp[i]][1]*gm.bsize-gm.scx-1+dat[dp[i]][6]-6,gm.h+(dat[dp[i]][2]+1)*gm.bsize-gm.scy-3+dat[dp[i]][7]-37,32,20,0,360);
				g.setColor(0);
				g.drawString("\u4eb2\u4eb2;",gm.w+dat[dp[i]][1]*gm.bsize-gm.scx-1+dat[dp[i]][6]+12,gm.h+(dat[dp[i]][2]+1)*gm.bsize-gm.scy-3+dat[dp[i]][7]-33,1);
			}
			gm.CheckObj(dat[dp[i]][1],dat[dp[i]][2],dat[dp[i]][6],dat[dp[i]][7],1);
			}
		}
	}
	public void PlayAllPet(){
		for(int i=0;i<nowmaxpet;i++)
			switch(dat[i][0]){
			// A standing pet either wanders (free mode) or, when gathering, faces down at its
			// target or takes a routing step.
			case 0:dat[i][4]=(dat[i][4]+1)%4;
				if(allstate==0){
					if(gm.Rand(100)<50)
					MovePet(i,gm.Rand(3),gm.Rand(3));
				}else if(dat[i][1]==dat[i][10]&&dat[i][2]==dat[i][11]) dat[i][3]=1;
				else PetFindRoad(i);
				// In gather mode a character standing on the pet's tile is pushed with
				// MoveCheck(1).
				if(allstate==1&&gm.c.x==dat[i][1]&&gm.c.y==dat[i][2])gm.c.MoveCheck(1);
			break;
			case 1:
				switch(dat[i][3]){
				case 0:
					// At these four fixed tiles a pet between steps turns sideways at random
					// instead of continuing.
					if(dat[i][7]==0&&dat[i][6]==0&&dat[i][1]==12&&dat[i][2]==17){
						if(gm.Rand(100)<=50){
							dat[i][6]=-4;
							dat[i][3]=3;
						}else{
							dat[i][6]=4;
							dat[i][3]=2;
						}
					}else if(dat[i][7]==0&&gm.c.CheckOk(0, dat[i][1], dat[i][2], 1)&&(dat[i][2]>7)&&(dat[i][1]!=10||dat[i][2]!=10)&&(dat[i][1]!=13||dat[i][2]!=9))dat[i][7]-=4;
					else if(dat[i][7]!=0) dat[i][7]-=4;
					else dat[i][0]=0;
				break;
				case 1:
					if(dat[i][7]==0&&dat[i][6]==0&&dat[i][1]==12&&dat[i][2]==15){
						if(gm.Rand(100)<=50){
							dat[i][6]=-4;
							dat[i][3]=3;
						}else{
							dat[i][6]=4;
							dat[i][3]=2;
						}
					}else if(dat[i][7]==0&&gm.c.CheckOk(1, dat[i][1], dat[i][2], 1))dat[i][7]+=4;
					else if(dat[i][7]!=0) dat[i][7]+=4;
					else dat[i][0]=0;
				break;
				case 2:
					if(dat[i][7]==0&&dat[i][6]==0&&dat[i][1]==11&&dat[i][2]==16){
						if(gm.Rand(100)<=50){
							dat[i][7]=-4;
							dat[i][3]=0;
						}else{
							dat[i][7]=4;
							dat[i][3]=1;
						}
					}else if(dat[i][6]==0&&gm.c.CheckOk(2, dat[i][1], dat[i][2], 1))dat[i][6]+=4;
					else if(dat[i][6]!=0) dat[i][6]+=4;
					else dat[i][0]=0;
				break;
				case 3:
					if(dat[i][7]==0&&dat[i][6]==0&&dat[i][1]==13&&dat[i][2]==16){
						if(gm.Rand(100)<=50){
							dat[i][7]=-4;
							dat[i][3]=0;
						}else{
							dat[i][7]=4;
							dat[i][3]=1;
						}
					}else if(dat[i][6]==0&&gm.c.CheckOk(3, dat[i][1], dat[i][2], 1))dat[i][6]-=4;
					else if(dat[i][6]!=0) dat[i][6]-=4;
					else dat[i][0]=0;
				break;
				}
				dat[i][4]=(dat[i][4]+1)%4;
				switch(dat[i][4]){
				case 0:dat[i][9]=0;break;
				case 1:dat[i][9]=1;break;
				case 2:dat[i][9]=0;break;
				case 3:dat[i][9]=2;break;
				}
				// Sixteen pixels completes one tile: the offset resets, the tile coordinate moves
				// and steps left drops, stopping at 0.
				if(Math.abs(dat[i][6])==16||Math.abs(dat[i][7])==16) {
					dat[i][7]=dat[i][6]=0;
					dat[i][8]--;
					switch(dat[i][3]){
					case 0:dat[i][2]--;break;
					case 1:dat[i][2]++;break;
					case 2:dat[i][1]++;break;
					case 3:dat[i][1]--;break;
					}
					if(dat[i][8]<=0)dat[i][0]=0;
				}
				if(dat[i][0]==0){dat[i][4]=0;
				}
				break;
			}
	}
	/**
	 * Each move counts down the ban set by NoMove; at zero the banned branch is cleared to -1.
	 */
	public void MovePet(int i,int dir,int step){
		dat[i][3]=dir;
		dat[i][8]=step;
		dat[i][0]=1;
		if(dat[i][12]>=0){dat[i][13]--;if(dat[i][13]<=0)dat[i][12]=-1;}
	}
	public void LoadAllPet(){
		for(int i=0;i<nowmaxpet;i++){}
	}
	public void InsertPet(int m){
		// Appends at index nowmaxpet with a fresh zeroed row.
		dat[nowmaxpet]=new int[14];
		dat[nowmaxpet][5]=(byte)m;
		LoadPet2(dat[nowmaxpet][5],nowmaxpet);
		// Column (20-n)/2+n for n existing pets; with n = 2 the new pet starts at column 11, row
		// 13.
		dat[nowmaxpet][1]=(20-nowmaxpet)/2+nowmaxpet;
		dat[nowmaxpet][2]=13;
		dat[nowmaxpet][3]=gm.Rand(3);
		dat[nowmaxpet][4]=gm.Rand(1);
		// Adding a pet returns the whole roster to free wandering.
		allstate=0;
	}
	public void DeletePet(int t){
		// Keeps nowpet on the same pet after rows above t shift down.
		if(nowpet>t)nowpet--;
		dat[t][5]=-1;
		for(int i=t;i<nowmaxpet-1;i++){
			for(int j=0;j<14;j++)dat[i][j]=dat[i+1][j];
			for(int j=0;j<16;j++)APet[i][j]=APet[i+1][j];
		}
		nowmaxpet--;dat[nowmaxpet][5]=-1;
		for(int i=0;i<16;i++){
			APet[nowmaxpet][i]=null;
		}
		// Gather targets are recentred for the new count: four pets minus one gives columns 8, 9,
		// 10.
		for(int i=0;i<nowmaxpet;i++)
			dat[i][10]=(20-nowmaxpet)/2+i;
	}
	public void LoadPet2(int id,int i){
		if(id<0)return;
		try{InputStream in = getClass().getResourceAsStream(
			"/Data/Pet/" + id + ".pet");
		byte[] buffer=new byte[in.available()];
		in.read(buffer, 0, buffer.length);
		in.close();
		in=null;
		// Images start at byte 28, each as a 4-byte length then that many image bytes.
		int pos=28;
		for(int j=0;j<MMPet+1;j++){
			int len=gm.getInt(buffer, pos);
			pos+=4;
			APet[i][j]=Image.createImage(buffer, pos, len);
			pos+=len;
		}
		buffer=null;
		}catch(Exception e){
		}
	}
	public void CallPet(){
		allstate=1;
		for(int i=0;i<nowmaxpet;i++){
			// Centres the row of pets on a 20-wide grid at row 14; three pets get columns 8, 9,
			// 10.
			dat[i][10]=(20-nowmaxpet)/2+i;
			dat[i][11]=14;
			dat[i][12]=-1;//reset
		}
		lastpet=-1;
	}
	public void CheckCurrent(){
		// Rows are compared first, so a character diagonal from the pet makes it face up or down;
		// same tile gives 3.
		if(gm.c.y<y) current=0;
		else if(gm.c.y>y)current=1;
		else if(gm.c.x>x)current=2;
		else current=3;
	}
	public void PetFindRoad(int i){
		// FindRoad[d] holds CheckOk for direction d from the pet's tile.
		boolean FindRoad[]=new boolean[4];
		for(int j=0;j<4;j++)FindRoad[j]=gm.c.CheckOk(j, dat[i][1], dat[i][2], 1);
		//dat[i][12]: 暂时禁止的方向
		if(dat[i][2]>dat[i][11]&&dat[i][12]!=0){
			// Below target: go up, else sidestep toward the target column, else down, else left
			// with a ban.
			if(FindRoad[0])MovePet(i,0,1);
			else if(dat[i][1]<dat[i][10]-1){
				if(FindRoad[2])MovePet(i,2,1);
				else {if(FindRoad[1])MovePet(i,1,1);
				else {MovePet(i,3,1);NoMove(i, 3);}
				if(dat[i][12]==-1)NoMove(i, 0);}
			}else if(FindRoad[3])MovePet(i,3,1);
			else {if(FindRoad[1])MovePet(i,1,1);
			else {MovePet(i,2,1);NoMove(i, 2);}
			if(dat[i][12]==-1)NoMove(i, 0);}
		}else if(dat[i][2]<dat[i][11]&&dat[i][12]!=1){
			if(FindRoad[1])MovePet(i,1,1);
			else if(dat[i][1]<dat[i][10]){
				if(FindRoad[2]&&dat[i][12]!=2){MovePet(i,2,1);
				NoMove(i, 3);}
				else {if(FindRoad[3])MovePet(i,3,1);
				else MovePet(i,0,1);
				if(dat[i][12]==-1)NoMove(i, 1);}
			}else if(FindRoad[3]&&dat[i][12]!=3){
				if(dat[i][12]==3) MovePet(i,2,1);
				else{MovePet(i,3,1);
				NoMove(i, 2);}
			}else {if(FindRoad[2]){MovePet(i,2,1);NoMove(i, 3);}
			else MovePet(i,0,1);
			if(dat[i][12]==-1)NoMove(i, 1);}
		}else if(dat[i][1]>dat[i][10]&&dat[i][12]!=3){
			if(FindRoad[3])MovePet(i,3,1);
			else if(dat[i][2]<dat[i][11]-1){
				if(FindRoad[1])MovePet(i,1,1);
				else {if(FindRoad[0])MovePet(i,0,1);
				else {MovePet(i,2,1);NoMove(i, 2);}
				if(dat[i][12]==-1)NoMove(i, 3);}
			}else if(FindRoad[0])MovePet(i,0,1);
			else {if(FindRoad[2])MovePet(i,2,1);
			else {MovePet(i,1,1);NoMove(i, 1);}
			if(dat[i][12]==-1)NoMove(i, 3);}
		}else if(dat[i][1]<dat[i][10]&&dat[i][12]!=2){
			if(FindRoad[2])MovePet(i,2,1);
			else if(dat[i][2]<dat[i][11]-1){
				if(FindRoad[1])MovePet(i,1,1);
				else {if(FindRoad[0])MovePet(i,0,1);
				else {MovePet(i,3,1);NoMove(i, 3);}
				if(dat[i][12]==-1)NoMove(i, 2);}
			}else if(FindRoad[0])MovePet(i,0,1);
			else {if(FindRoad[3])MovePet(i,3,1);
			else {MovePet(i,1,1);NoMove(i, 1);}
			if(dat[i][12]==-1)NoMove(i, 2);}
		}else {dat[i][12]=-1;MovePet(i,gm.Rand(3),1);}
	}
	public void NoMove(int i,int d){
		dat[i][12]=d;
		// Lifetime 2 means the ban holds through the next two MovePet calls.
		dat[i][13]=2;
	}
	public void LoadSkillExplan(){
		try{
			InputStream in = getClass().getResourceAsStream("/Data/PetSkill.dat");
			byte[] buffer=new byte[in.available()];
			in.read(buffer, 0, buffer.length);
			in.close();
			in=null;
			// Header: 4-byte count, then a 4-byte offset and 4-byte length per entry; entry 2 is
			// read at bytes 20 and 24.
			int amount = gm.getInt(buffer, 0);
			SkillE=new String[amount];
			for(int i=0;i<amount;i++){
				
				int start = gm.getInt(buffer, 4+i*8);
				int length = gm.getInt(buffer, 8+i*8);
				byte[] str = new byte[length];
				// Offsets are absolute positions in the whole file buffer.
				System.arraycopy(buffer, start, str, 0, length);
				SkillE[i]=Text.decode(str);
				str=null;
			}
			buffer=null;
		}catch(Exception e){}
	}
	public void DrawSkillE(Graphics g,int x,int y,int move,int Ignore){
		int xx=0,yy=0;
		// An index past the loaded texts draws nothing.
		if(move>=SkillE.length)return;
		for(int i=0;i<SkillE[move].length();i++){
			// Spaces at the start of a line are skipped; all others are drawn one character at a
			// time.
			if(xx>0||!SkillE[move].substring(i, i+1).equals(" ")){
			g.drawString(SkillE[move].substring(i, i+1), x+xx, y+yy, 4);
			xx+=gm.f.stringWidth(SkillE[move].substring(i, i+1));
			 if(xx>=Ignore-10){xx=0;yy+=16;}
			}
		}
	}
}
