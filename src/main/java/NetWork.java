/*
 * Runs a background thread that talks to a GXG gateway for one of two flows, chosen on each pass
 * by gm.connectState: 0 submits the player's score and reads the ranking, and 1 runs a cash
 * payment exchange. Each pass joins the gateway if no session is open, then uses subState to move
 * from building and sending a request (SENDDATA) to polling for and handling the reply
 * (RECEIVEDATA). Packets are built by hand in big-endian form through GameCanvas helpers. Results
 * go back through fields of the shared GameCanvas such as GM[1], cashState, rankphone, rankpoint,
 * myrank and mypoint. Final replies and most failures clear Conn, which ends the loop, and call
 * EndNet to drop the session and the plain socket opened by Connect.
 */
import gxg.Confirm;
import gxg.DataPacket;
import gxg.GXGNet;
import gxg.InitConfirm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.welrerio.msf.io.Network;
import org.welrerio.msf.io.Socket;
import org.welrerio.msf.io.URL;
import org.welrerio.msp.lcdui.Text;

public class NetWork extends Thread
{
/*==================[ 랭킹 ]==================*/
	String RANK_URL="socket://203.0.113.10:18002";
	// -Dtf2.gxg.url=socket://127.0.0.1:<port> points both flows at a stand-in (stubs/RankServer.java).
	final String CASH_URL=System.getProperty("tf2.gxg.url")!=null?System.getProperty("tf2.gxg.url"):"socket://ngw.gxg.com:7300";
	/**
	 * Pair used by GXGJoin when connectState is 0; the pair below is used when it is 1.
	 */
	final String RANK_IP="203.0.113.11"; final int RANK_PORT=18007;
	final String CASH_IP="203.0.113.12"; final int CASH_PORT=15135;
	final String MCID="YOUR_MCID";
	
	Socket so; private InputStream inS = null; private OutputStream outS = null;
	DataInputStream in; 	DataOutputStream out;
	GameCanvas gm;
	/**
	 * subState is reset to SENDDATA by a successful GXGJoin and moved to RECEIVEDATA once a send
	 * succeeds.
	 */
	final int SENDDATA=0;  	final int RECEIVEDATA=1;int subState;
	/**
	 * Loop flag for run(); clearing it lets the thread finish after its current pass.
	 */
	boolean Conn;
	/**
	 * mynum holds the carrier-prefixed number from GetPhonenum and is the id written into every
	 * outgoing packet.
	 */
	InitConfirm initCfm=null; Confirm cfm=null; DataPacket dp;String mynum;
	/*===================[ 결제 ]===================*/
	
	public NetWork(GameCanvas gm)
	{
		this.gm=gm; 
		try{			
			// GetPhonenum can throw when a system property it reads is missing, which skips
			// start() and lands in the catch below.
			mynum = GetPhonenum();
			// Both branches do the same thing, so the thread starts whenever a number was found.
			if(gm.connectState==0){
				Conn=true;
				start();
			}
			else{
				Conn=true;
				start();
			}
		}catch(Exception e){
			// No phone number, so the thread is not started: end the rank screen that waits on it.
			if(gm.connectState==0) gm.GM[1]=3;
		}
	}



	
	/**
	 * Size for a 10-digit number: 13 header bytes, 1+10 for the id, 1+8 for the nickname and 1+1+4
	 * at the end, 39 bytes in all. The length counts mynum.length() characters while the copy
	 * below uses getBytes(), so both agree only for single-byte characters such as digits.
	 */
	public void SendChargeRank() {
		int packetlength=2/*패킷길이*/+1/*버젼*/+4/*CMD*/+2/*SEQ*/+1/*IDTYPE*/+1+2/*SN*/;
		packetlength+=1/*아이디 길이*/+mynum.length();
		packetlength+=1/*닉네임 길이*/+8/*닉네임*/;
		packetlength+=1/*레벨*/+1/*레벨*/+4/*점수*/;
		byte[] SendRankData =new byte[packetlength]; int pos=0;
		gm.Short_ByteBig(SendRankData, (short)packetlength, pos); pos+=2; //패킷 길이
		SendRankData[pos++]=0x01; //버젼
		gm.Int_ByteBig(SendRankData, 1010, pos); pos+=4; //CMD
		gm.Short_ByteBig(SendRankData, (short)1, pos); pos+=2; //SEQ
		SendRankData[pos++]=0x01; //ID TYPE
		SendRankData[pos++]=2; //SN길이
		gm.Short_ByteBig(SendRankData, (short)100, pos); pos+=2; //SN길이
	
		byte[] temp = mynum.getBytes(); //SN
		SendRankData[pos++]=(byte)temp.length; //SN길이
		System.arraycopy(temp, 0, SendRankData, pos, temp.length);
		pos+=temp.length;
		
		
		temp = "thefarm2".getBytes(); //닉네임
		SendRankData[pos++]=(byte)temp.length; //닉네임길이
		System.arraycopy(temp, 0, SendRankData, pos, temp.length);
		pos+=temp.length;
		SendRankData[pos++]=0;
		SendRankData[pos++]=0x01; //레벨
		
		// CheckPoint(false) runs with fresh CharacterDat and NPC objects in gm.c and gm.n, which
		// are released right after, before the stored point total is loaded and packed.
		gm.c=new CharacterDat(gm);
		gm.n=new NPC(gm);
		gm.CheckPoint(false);
		gm.c=null;
		gm.n=null;

		gm.mypoint = gm.LoadPoint();
		gm.Int_ByteBig(SendRankData,gm.mypoint,pos); pos+=4; //PASS랭킹
		
		// A successful send moves the thread to polling; a failed one ends the loop.
		if(GXGNet.gxgSendData(SendRankData)==0) //랭킹데이터 패킷
		{	subState=RECEIVEDATA; 	}
		else
		{	Conn=false; EndNet();  GXGNet.gxgClose(true);}	
		
	}

	/**
	 * The fields written below fill 81 bytes (11 header bytes, then 20+16+16+10+8); the remaining
	 * 22 of the 103 stay zero. Each string must fit its fixed width, since short ones are
	 * zero-padded by moving pos a full field width.
	 */
	public void SendChargePacket() {
		int packetlength=103;
		byte[] SendCashData =new byte[packetlength]; int pos=0;
		
		gm.Short_ByteBig(SendCashData, (short)packetlength, pos);; pos+=2; //패킷 길이
		SendCashData[pos++]=0x00;; //SN 요청
		SendCashData[pos++]=0x00;
		SendCashData[pos++]=0x00;
		
		gm.Short_ByteBig(SendCashData, (short)0x03EE, pos);; pos+=2; 
		gm.Short_ByteBig(SendCashData, (short)0, pos);; pos+=2; //버젼미지원
		
		SendCashData[pos++]=0x00; //영역
		SendCashData[pos++]=0x07; //전문 구분
		
		byte[] temp = "1.0.0".getBytes();
		System.arraycopy(temp, 0, SendCashData, pos, temp.length);
		// Adds exactly 20, leaving the unused bytes of the field at zero.
		pos+=temp.length+(20-temp.length);

		temp = mynum.getBytes(); //전화번호 16
		System.arraycopy(temp, 0, SendCashData, pos, temp.length);
		pos+=temp.length+(16-temp.length);
		temp = "0".getBytes(); //회원ID 16
		System.arraycopy(temp, 0, SendCashData, pos, temp.length);
		pos+=temp.length+(16-temp.length);
		temp = "0".getBytes(); //회원 PW 10
		System.arraycopy(temp, 0, SendCashData, pos, temp.length);
		pos+=temp.length+(10-temp.length);
		
		temp = "THEFARM2".getBytes(); //유저정의 8 
		System.arraycopy(temp, 0, SendCashData, pos, temp.length);
		pos+=temp.length+(8-temp.length);
		
		if(GXGNet.gxgSendData(SendCashData)==0) //캐쉬데이터 패킷
		{	subState=1; 	}
		else
		{ 	gm.cashState=5; Conn=false; EndNet();  GXGNet.gxgClose(true);}	
		
	}
	/**
	 * Polls every 100 ms until the result code is not -9, then acts on the packet type in byte 3.
	 * Unless a branch closes the session, subState stays RECEIVEDATA, so the next pass polls for
	 * the following packet.
	 */
	public void ReceiveCash() {
		
		byte receiveData[];
		int result=0;
		
		byte[] pbuf = new byte[1];
		
		do {	
			
			dp = GXGNet.gxgReceiveData();
			try {
				sleep(100);
			} catch (Exception e) { }
		}while( dp.getResultCode() == -9 );
		
		if( dp.getResultCode() != 0 ) {
			
			gm.cashState=5;
			Conn=false; EndNet();  GXGNet.gxgClose(true);
		} else {
			
			receiveData = dp.getData();
			// Byte 3 is read below, so shorter packets are treated as failures with cashState 5.
			if( receiveData == null || receiveData.length < 4 ) {
				gm.cashState=5;
				Conn=false; EndNet();  GXGNet.gxgClose(true);
				return;
			}
			int endOfmsg=0;
			
			// Find Server Packet
			switch( receiveData[3] )  {
			// The status byte here is read from the socket stream that Connect opens, not from the
			// packet; below, 0x0B gives cashState 3 and any other value gives 4.
			case 0x03 :
				int recvDataLen = gm.getShortBig( receiveData, 0) - 6;
				
				pbuf=read(1); //이통사 코드
				result = 0;
				break;
			// A byte of 0xCA sign-extends to 0xFFFFFFCA when compared as an int, so this constant
			// matches it. The packet must hold 5+12 = 17 bytes: a 4-byte result code, then an
			// 8-byte SN.
			case 0xFFFFFFCA :
				
				if( receiveData.length < 17 ) {
					result = -1;
					break;
				}
				byte[] tempmsg = new byte[12];
				System.arraycopy(receiveData, 5, tempmsg, 0, 12);
				 //결과값
				int resCod=gm.getIntBig(tempmsg, 0);
				
				
				byte[] SN = new byte[8];
				System.arraycopy(tempmsg, 4, SN, 0, 8);
				Text.decode( SN );
				
				
				byte[] mydata=null;
				// The 0xCB reply echoes the result code and SN: 2 length bytes, 3 header bytes, 4
				// code bytes and 8 SN bytes make 17.
				mydata =new byte[17]; int pos=0;
				gm.Short_ByteBig(mydata, (short)mydata.length, pos);; pos+=2; //패킷 길이
				mydata[pos++]=0x00;
				mydata[pos++]=(byte)0xCB;
				mydata[pos++]=0x00;
				
				gm.Int_ByteBig(mydata, (int)resCod, pos);; 
				pos+=4;
				System.arraycopy(SN, 0, mydata, pos, 8); pos+=8;
		
				result = GXGNet.gxgSendData(mydata);
				// Only a sent reply marks the message as ended, which triggers gm.processCash()
				// below.
				if( result == 0 ) {
					endOfmsg=1;					
				}
				break;
				
			// Answers 0xC8 with an 11-byte 0xC9 packet: 2 length and 3 header bytes, a 2-byte
			// value of 10 and the 4-byte gm.cashprice.
			case 0xFFFFFFC8 :
				byte[] realdata=null;
				realdata =new byte[11]; pos=0;
				gm.Short_ByteBig(realdata, (short)realdata.length, pos);; pos+=2; //패킷 길이
				realdata[pos++]=0x00;
				realdata[pos++]=(byte)0xC9;
				realdata[pos++]=0x00;
				
				gm.Short_ByteBig(realdata, (short)10, pos);; pos+=2; 
				gm.Int_ByteBig(realdata, gm.cashprice, pos);; pos+=4;

				result = GXGNet.gxgSendData(realdata);
				break;
			}
			
			// Close GXG session
			if( receiveData[3] == 0xFFFFFFCC || receiveData[3] == 0x03)
			{
				if( receiveData[3] == 0x03 ) {
					if(pbuf[0]==0x0B) //성공
						gm.cashState=3; 
					else //실패
						gm.cashState=4; 	
				} else
					gm.cashState=2;
				
				GXGNet.gxgClose(true);
				Conn=false; EndNet();  
				
			} else {
				
				if( result != 0 ) {
					
					gm.cashState=5;
					Conn=false; EndNet();  GXGNet.gxgClose(true);
					
				} else {
					if( endOfmsg==1 ) {
						gm.processCash();
					}
				} 
			}        
		}      
	}
	
	/**
	 * Returns true only for code 0; negative codes and every other value, including the listed
	 * ones that fall through to default, give false.
	 */
	public boolean result(byte result) {
		if( result < 0 ) return false;
		switch( result ) {
		
		case 0x0B :  
		case 0x0C :   
		case 0x0D :   
		case 0x29 :   
		default :
			return false;
			
		case 0x00 :  
			return true;	
		}
	}
	/**
	 * A failed connect sets cashState 4 whatever the flow and closes the session, but Conn stays
	 * true, so run() tries to join again on its next pass.
	 */
	public void GXGJoin(String ip, int port) {
		if( !GXGNet.isConnect() ) {
			
			System.out.println(CASH_URL+" - "+ip + ":" + port);
			initCfm = GXGNet.gxgConnect(CASH_URL, MCID, mynum,
					ip, port, false );
			
			if( !result( initCfm.getResultCode() ) ) {
				
				gm.cashState=4;
				GXGNet.gxgClose(true);
			} else {
				subState=0;
			}
		} else {
			initCfm = GXGNet.gxgReAuth();
		}        
	}
	/**
	 * Prepends a carrier prefix to the device number, for example carrier "SKT" with m.MIN
	 * "1234567" gives "0111234567". Unlisted carrier codes are used as they are. On the LG model
	 * 56 the first 3 characters of MIN are dropped when it starts with '0', otherwise 2.
	 */
	public String GetPhonenum() {
		String phnno = null;
		// for real device
		String vendor = System.getProperty("m.CARRIER"); //통신사 코드( KTF, SKT, LGT 등 );
		
		// LG 단말 (m.MODEL = 56)
		if( System.getProperty("m.VENDER").equals("LG") && System.getProperty("m.MODEL").equals("56") ) {
			String strMin = System.getProperty("MIN"); //폰번호
			if( strMin.charAt(0) == '0' )
				phnno = strMin.substring(3);
			else 
				phnno = strMin.substring(2);
		} else {
			phnno = System.getProperty("m.MIN"); //폰번호
		}
		
		if( vendor.equals("SKT") ) {
			vendor = "011"; 
		} else if( vendor.equals("STI") ) {
			vendor = "017"; 
		} else if( vendor.equals("KTF") ) {
			vendor = "016"; 
		} else if( vendor.equals("HSP") ) {
			vendor = "018"; 
		} else if( vendor.equals("LGT") ){
			vendor = "019";
		} else if( vendor.equals("010") ){
			vendor = "010";
		}
		
		phnno = vendor + phnno;      
		return phnno;
		
	}
	 
	/**
	 * Opens the socket only once while so is null and reuses it on later calls; EndNet nulls it so
	 * it can be reopened.
	 */
	public boolean Connect(){
		
	 if(Network.connect()==-1){
		 
		 Network.disconnect();
		 return false;}
	 
		try {
			if(so==null)
			{
				so=URL.find(RANK_URL);
				inS = so.getInputStream();
				outS = so.getOutputStream();
				in = new DataInputStream(inS);
				out = new DataOutputStream(outS);			
				System.out.println("connected....");
			}
			return true;
		} catch(Exception e) { 
			
			Network.disconnect();
			Conn=false;
			
			return false;
		}
		
	}

	/**
	 * Clears the cached gateway results, closes the gateway session, the socket and its output
	 * stream, then nulls every stream so Connect starts over.
	 */
	public void EndNet(){
		
		initCfm=null; cfm=null; dp=null;
		
		GXGNet.gxgClose(true);
		try {
			if(so!=null) so.close();
			if(outS!=null) outS.close();
		} catch (Exception e) {}
		
		Network.disconnect();
		in=null; out=null; inS=null; outS=null; so=null;
	}
	
	/**
	 * Sleeps about 100 ms per pass; connectState values other than 0 and 1 leave the thread idling
	 * until Conn is cleared.
	 */
	public void run()
	{
		while(Conn)
		{
			try {Thread.yield(); Thread.sleep(100);}catch(Exception e){}
			switch(gm.connectState)
			{
				case 0: //랭킹
					if( !GXGNet.isConnect() ) {
						GXGJoin(RANK_IP, RANK_PORT);
						
					}else{
						switch(subState)
						{
						case SENDDATA:
							SendChargeRank();		
							break;
						case RECEIVEDATA: 	ReceiveRank();		 			
							break;
						}
					}
					break;
				case 1://결제  
					if( !GXGNet.isConnect() ) {
						GXGJoin(CASH_IP, CASH_PORT);
					}else{
						
						switch(subState)
						{
							case SENDDATA: SendChargePacket();			break;
							case RECEIVEDATA: 	ReceiveCash();		 			break;
						}
					}	
					break;
			}
		}
	}
	
	/**
	 * Loops until len bytes have arrived, since one read may return fewer; any exception yields
	 * null instead of a partial buffer.
	 */
	public byte[] read(int len) {
		byte[] buffer = new byte[len];
		int index = 0;
		try {
			while (index < len) {
				int requestLen = len - index;
				int readLen = in.read(buffer, index, requestLen);
				index += readLen;
			}
			
			return buffer;
		} 
		catch (IOException ioe) {
			buffer = null;
		}
		catch(Exception e) {
			buffer = null;
		}
		return buffer;
	}
	
	
/**
 * Acts on byte 2 of the packet: 2 ends the session with GM[1]=3, 7 sends SendPassMyRank, 6 fills
 * the top-10 table and 10 stores the own rank with GM[1]=2. Other values change nothing, so the
 * next pass polls again.
 */
public void ReceiveRank()
{
	do {
		dp=GXGNet.gxgReceiveData();
		try {
			sleep(100);
		}catch (Exception e) { }
		
	} while(dp.getResultCode()==GXGNet.GXG_ERR_DOWNLOADING );
	
	if( dp.getResultCode() != 0 ) {
		Conn=false;
		EndNet();
		GXGNet.gxgClose(true);
		return;
	}
	
	byte[] pBuf = dp.getData();
	if( pBuf == null || pBuf.length < 3 ) {
		Conn=false;
		EndNet();
		GXGNet.gxgClose(true);
		return;
	}
	 				
	byte[] header = new byte[3];
	System.arraycopy(pBuf, 0, header, 0, 3);
	
	byte[] phoneBuf = null;
	
	// Byte 3 is skipped; the entry count sits at byte 4 and the entries start at byte 5.
	int index = 4; 
	
	switch(header[2])
	{
		case 2: //접속종료
			
			Conn=false;
			gm.GM[1]=3;
			EndNet();
			
			GXGNet.gxgClose(true);
			break;
			
		case 7: //이전 데이터 성공 
			
			SendPassMyRank();
			
			break;
		case 6: //랭킹 데이터
			
			byte Count = (index < pBuf.length) ? pBuf[index++] : 0;//총 개수
			for(int i=0;i<10;i++) {	
				String phone = null;
				// A missing or malformed entry clears its slot and lowers Count to i, so every
				// later slot is cleared too.
				if( i<Count && index+5 <= pBuf.length )
				{
					// Each entry's head is 5 bytes, with the number's length last, then the phone
					// number, then a 4-byte score.
					byte[] entryHead = new byte[5];
					System.arraycopy(pBuf, index, entryHead, 0, 5); index+=5;
					if( entryHead[4] >= 0 && index+entryHead[4]+4 <= pBuf.length ) {
						phoneBuf = new byte[entryHead[4]];
						System.arraycopy(pBuf, index, phoneBuf, 0, entryHead[4]); index+=entryHead[4];
						phone = Text.decode(phoneBuf);
						// The length check keeps the substrings below in range: 10-byte numbers
						// need 10 characters, others 11.
						if( phone == null || phone.length() < ((phoneBuf.length==10) ? 10 : 11) )
							phone = null;
					}
				}
				if( phone != null )
				{
					gm.rankphone[i]= phone;
					// Masks the middle digits, for example "0111234567" becomes "011***4567" and
					// an 11-digit "01012345678" becomes "010****5678".
					if(phoneBuf.length==10)gm.rankphone[i]=
						gm.rankphone[i].substring(0,3)+"***"+
							gm.rankphone[i].substring(6,10);
					else gm.rankphone[i]=
						gm.rankphone[i].substring(0,3)+"****"+
							gm.rankphone[i].substring(7,11);
				
					// The bound checked above, index+length+4, guarantees these 4 score bytes
					// exist.
					byte[] pntBuf= new byte[4];
					System.arraycopy(pBuf, index, pntBuf, 0, 4); index+=4;
					
					gm.rankpoint[i]=gm.getIntBig(pntBuf,0);
					
					
				} else 	{Count=(byte)i; gm.rankpoint[i]=-1; gm.rankphone[i]=null;}
			}
			break;

		case 10: //랭킹등록
			// Rank is read from bytes 3 to 6 and points from bytes 7 to 10, which needs at least
			// 11 bytes; shorter packets leave the old values.
			if( pBuf.length >= 11 ) {
				gm.myrank = gm.getIntBig(pBuf, 3);
				gm.mypoint = gm.getIntBig(pBuf, 7);
			}
							
			Conn=false;
			gm.GM[1]=2;
			EndNet();
			
			GXGNet.gxgClose(true);
			break;
	}
}
/**
 * Same header as SendChargeRank but with version byte 0x08 and two zero bytes in place of
 * nickname, level and score: 13+1+10+2 = 26 bytes for a 10-digit number. It re-authenticates
 * before sending; on success subState stays RECEIVEDATA for the reply.
 */
public void SendPassMyRank()
{
	int packetlength=2/*패킷길이*/+1/*버젼*/+4/*CMD*/+2/*SEQ*/+1/*IDTYPE*/+1+2/*SN*/;
	packetlength+=1/*아이디 길이*/+mynum.length();
	packetlength+=1+1/*닉네임 길이*/;
	
	byte[] mydata =new byte[packetlength]; int pos=0;
	gm.Short_ByteBig(mydata, (short)packetlength, pos); pos+=2; //패킷 길이
	mydata[pos++]=0x08; //버젼
	gm.Int_ByteBig(mydata, 1010, pos); pos+=4; //CMD
	gm.Short_ByteBig(mydata, (short)1, pos); pos+=2; //SEQ
	mydata[pos++]=0x01; //ID TYPE
	mydata[pos++]=2; //SN길이
	gm.Short_ByteBig(mydata, (short)100, pos); pos+=2; //SN길이
	
	mydata[pos++]=(byte)mynum.length();
	byte[] temp = mynum.getBytes(); //SN
	System.arraycopy(temp, 0, mydata, pos, temp.length); pos+=temp.length;
	
	
	mydata[pos++]=0;
	mydata[pos++]=0;
	
	initCfm = GXGNet.gxgReAuth();
			
	if(GXGNet.gxgSendData(mydata)!= 0) //결과값 0이 아니면 실패
	{Conn=false; EndNet();   GXGNet.gxgClose(true);}
	
}

}
