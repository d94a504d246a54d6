import java.io.InputStream;
import org.welrerio.msp.lcdui.Card;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;

public class GameCanvas extends Card implements Runnable{

	ImageData im;
	CharacterDat c;
	Pet p;
	SoundPlayer sn;	

	int State;
	
	int w1,h1,w2,h2;

	int KeyCode = -999;
	
	Image FBuff;
	Image GMBuff;

	Graphics gmg;

	byte minikind;

	byte [] mini;

	int [][] lotto;

	int [] dat3 = new int [6];
	
		// dat3[0] 돈

	byte	GM [] = new byte [5];

	int ani;

	public void LoadLotto(boolean lal){
		// Centres the 100x98 lotto panel; a 240-pixel-wide screen gives w2 = 70.
		w2 = (getWidth() - 100) / 2;
		h2 = (getHeight() - 98) / 2;
		State = 10;
		im.LoadLotto();

		// GM[2] is copied into GM[4] before it is cleared, so these two lines must stay in this
		// order.
		GM[0] = 10;
		GM[1] = 0;
		GM[4] = GM[2];
		GM[2] = 0;

		ani = 0;

		FBuff = Image.createImage( 100, 98 );
		gmg = FBuff.getGraphics();

		// When lal is false the previous draw in lotto is reused, so lotto must already have been
		// filled by an earlier call.
		if(lal){
			lotto = new int [11] [3];

			// lotto [0] [0] 0 돈 , 1 펫				
			// lotto [1~6] [0] 로또번호
			// lotto [7~9] [0] 카드 번호
			// lotto [0] [2] 돈 또는 펫 번호		 

			int random = Rand( 100 );
			// Each bracket is cumulative: a draw at or below a threshold takes the first matching
			// amount, so a draw of 8 to 12 pays 100000.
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
				// Keeps drawing until the pet at that index has PDat[..][0] == 0, so at least one
				// such pet must exist in range or this never ends.
				do{
					lotto[ 0 ][ 2] = Rand(p.checkpet - 1);
				}while( p.PDat[lotto[0][2]][0] != 0);
			}
			
			for(int h=0;h<6;h++){
				lotto[1+h][0] = Rand( 53 );
				if(h > 1){
					// Only entries 2 to 6 are compared; setting g to 100 ends the scan and h--
					// redraws the same slot, so lotto[1] alone may repeat another number.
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

			// If no number repeats, all three cards match; if lotto[1] repeats, one of cards 7 or
			// 8 is moved forward and wrapped into 0 to 3.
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
		if(lotto[ 0 ][ 0]==0){
			String str;
			// Amounts of 10000 or more are shown in units of 10000, so 50000 prints "5"; smaller
			// ones print thousands, so 5000 prints "5,000".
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
		State = 11;
		minikind = (byte)h;

		// The current background sound is saved into slot 2 before slot 0 is cleared; swapping
		// these lines would lose it.
		sn.backsnd[2] = sn.backsnd[0];
		sn.backsnd[0] = -1;

		GM[0] = 100;
		
		// Game 2 needs a panel 17 pixels taller.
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

				// mini[0] is the stage, starting at -1 for the intro; mini[1] counts frames;
				// mini[2..4] hold the three reel values.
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
				// j-- repeats the draw until mini[3] differs from mini[2].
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
					// Slots start at -1 so an unfilled slot does not match a draw of 0; j--
					// redraws on a clash and k=3 ends the scan.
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
						// Skips a 28-byte header, then reads 16 length-prefixed images; only
						// images 12 to 15 are kept, so pet 1 fills im.mini[11..14].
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
			c.imo[0] = (byte)-1;
		}
		c.imo[2] = -1;	
	}

	public void PlayMini0(Graphics g){
		
		g.drawImage(GMBuff,w1,h1,0|4);
		g.setColor( 0xffffff );

		if(mini[0]==-1){
			g.drawString("\u6765~\u8f6c\u8d77\u6765\u5427!", w1 +20, h1 + 153, 0|4);
		}

		// Stages 0 to 2 each stop one reel, advancing on key 8 or 53 or after 40 frames.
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
		// The key is consumed every frame, so one press advances only one stage.
		KeyCode = -999;
	
		// Reels from index mini[0] onward keep turning through values 0 to 2; stopped reels keep
		// their value, and none turn during the intro.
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

			// Only three matching reels pay: 3000 goes into dat3[0] and the win count in dat3[4]
			// rises.
			if(mini[2] == mini[3] && mini[2] == mini[4]){
				dat3[4]++;
				ExplanSet("\u83b7\u5f973000\u91d1!",0);
				dat3[0]+=3000;
			}
			GotoGame();	
		}
	}
}
