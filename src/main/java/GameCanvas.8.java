import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;

public class GameCanvas extends Card implements Runnable{
	CharacterDat c;          //캐릭터 정보  
	MapDat m;                       //맵 정보
	Pet p;
	NPC n;
	SoundPlayer sn;
	
	int State;                       //화면 모드 번호

	int KeyCode=-999;

	int Where;
	
	boolean QExplan;
	int Tou=-1;

	Image FBuff;
	Graphics fg;
	Image GMBuff;
	Graphics gmg;

	byte basket[][];
	byte seed[][];
	byte shop[][][];
	byte sshop[][][];
	int lotto[][];

	Font f = Font.getDefaultFont();

	byte dat1[] = new byte[8];
	int dat3[] = new int[6];
	short cdat1[][];
	byte opt[] = new byte[47];
	byte GM[] = new byte[5];
	int milkprice[] = {1500,800,5000};

	public void GameMenuKey(){
		if(KeyCode==90||KeyCode==99){
			// On tab 10, key 99 with GM[2] of 10 or more empties slot GM[4] and reopens the basket
			// menu.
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
			// On tab 11, or when lotto[10][2] is 20 or less, the close key is swallowed.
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
						// The 12-slot grid has rows of 4. Going past either end wraps, so 11+4
						// gives 3.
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
						if(GM[2]==0&&dat3[5]>=0){
							MakeQuestExplan();
						}else if(opt[31+(GM[2]-1)*5]==-1){
							m.LoadPopup(68,0,0);
						}
						break;
					}
					// The cursor stays within 0..2, and moving up from 0 returns to the tab row.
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
			// Shops 7 and up have no sell tab, so switching tabs is ignored there.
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
								// The base price rises by the slot's percent, so base 200 at 10
								// costs 220. Skill 9, 10 or 11 then takes off 10, 20 or 30%, so
								// 220 at skill 10 costs 176.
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
								// Items 60..74 are priced from their offset. For item 67:
								// (7%5+1)*450 + (7/5)*200 = 1550, times 13 = 20150.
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
									// Outside shop 3 a sale pays only 80% of the full price.
									dat3[0]+=(cdat1[basket[GM[2]][0]][7] + (cdat1[basket[GM[2]][0]][7]*basket[GM[2]][1]/100))*80/100;
								}
								basket[GM[2]][0] = basket[GM[2]][1] = -1;
								MakeMoneyTab(gmg);
								MakeBasketWindow(18,30,1,gmg);
							}else if(basket[GM[2]][0]<75){
								// Selling uses the same offset rule with 300 per step, so item 67
								// sells for 3*300 + 200 = 1100.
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
						GameMenuToGame();
						if(Tou==3){
							State=7;
						}
						if(GM[0]==11){
							c.point[0] = Rand(57);
							c.point[1] = 1+Rand(98);
							c.point[2] = basket[GM[2]][0];
							c.point[3] = basket[GM[2]][1];
							c.point[4] = Rand(57);
							c.point[5] = 1+Rand(98);
							for(int i = 0;i<3;i++){
								// point[0..5] hold three (item, rate) pairs and point[6..8] their
								// prices. Items below 54 get 30% more when id%18 is 16 or 17, or
								// id%18/4 equals dat1[1]. For example, item 20 with a price of 100
								// becomes 130 when dat1[1] is 0.
								c.point[6+i]=cdat1[c.point[i*2]][7]+(cdat1[c.point[i*2]][7]*c.point[1+i*2]/100);
								if(c.point[i*2]<54){
									if(((c.point[i*2]%18)>=16||(c.point[i*2]%18)/4==dat1[1])){
										c.point[6+i]+=c.point[6+i]*30/100;
									}
								}
							}
							opt[29] = 3;
							n.LoadAnimation(110);
						}else if(GM[0]==12){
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
				// Only pets whose PDat first field is 0 are checked against funds before the
				// popup.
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
			// GM[3] is the first of five visible rows, and GM[2]-GM[3] stays within 0..4. Cursor 7
			// moves the top to 3.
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
		// Resetting the key here makes each press act only once.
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
			// A space at the start of a line does not advance. Text wraps once x reaches 90, with
			// 14 pixels per line.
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
		// The seed grid has 40 slots of 8 per row. Moving up past the top either leaves the grid
		// on KEY(10) or wraps to the last slot.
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
				// Ids 75 and up, other than 100 and 101, are not dropped. Id 75 becomes a lotto
				// and saves the game, and id 83 opens a talk. Other ids in that range do nothing.
				if(basket[GM[2]][0]>=75&&!(basket[GM[2]][0]>=100&&basket[GM[2]][0]<=101)){
					if(basket[GM[2]][0]==75){
						if(c.EmptySeed()>=0){

							basket[GM[2]][1] = basket[GM[2]][0] = -1;
							LoadLotto(true);
							SaveGame(false);
							// This returns before the cursor checks below, which are skipped for
							// this key.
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
				// The inventory has 120 slots of 8 per row and shows 5 rows, so top row 10 shows
				// rows 10..14, including slot 119.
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
}
