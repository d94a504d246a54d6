package gxg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * GXG.01.00.03 Packet Information
 *
 * 1. Version : 12 bytes
 * 2. Packet Specifier : 2 bytes
 * 3. Tag : 1 byte (J)
 * 4. Data Length : 10 bytes
 * 5. DATA : Variable
 * 6. Paritybit : 1 byte (23).
 */
public class GXGNet
{
	/** Current GXG Protocol Version For Communication with GXG Server */
	private static final String GXG_PROTOCOL_VERSION = "GXG.01.00.03";

	// 서버와 요청 결과에 따른 결과코드.
	/** 패킷 수신 결과를 나타내는 결과 코드. */
	public static final byte GE_SUCCESS					=   0;  // 성공
	public static final byte GE_ERR_GWSERVERR			=   1;  // G/W 서버 에러
	public static final byte GE_ERR_CPSERVER			=   2;  // CP 서버 접속 에러
	public static final byte GE_MAXCON_EXCESS			=   3;  // 서버에서 정의한 최대 접속수 초과
	public static final byte GE_INVALID_REQ				=   4;  // 클라이언트의 잘못된 요청
	public static final byte GE_RETURN_URL				=   5;  // URL 리턴
	public static final byte GE_RECON_GW				=   6;  // 서비스를 이용할 G/W서버를 다시 접속함.
	public static final byte GE_RECON_BP				=   7;  // 서비스를 이용할 BP서버를 다시 접속함.
	public static final byte GE_RECON_BP_CHARGE	        =   8;  // BP에서 과금 기능을 호출해야만 서비스 이용할수 있는 재접속위임 
	public static final byte GE_SESSIONKEY_FAIL		    =   9;  // 단말에서 G/W server 로 Init Request 시에 SessionKey 가 없음  
	public static final byte GE_ERR_AUTHSERVER		    =  10;  // 인증 서버 접속 에러 
	public static final byte GE_PRICING_AUTH_FAIL		=  11;  // 수신방안 인증 실패
	public static final byte GE_PRICING_QUERY_FAIL		=  12;  // 수신방안 조회 실패
	public static final byte GE_PRICING_BUY_FAIL		=  13;  // 수신방안 구매 실패
	public static final byte GE_PRICING_SECEDE_FAIL		=  14;  // 수신방안 탈퇴 실패
	public static final byte GE_PRODUCT_BUY_FAIL		=  15;  // 일반상품 구매로 인한 실패

	// 클라이언트 에러
	/** 클라이언트측 에러를 나타내는 결과 코드. */
	public static final byte GXG_ERR_ALREADYCONNECTED	=  -1;  // 이미 접속 상태.
	public static final byte GXG_ERR_DISCONNECTED		=  -2;  // 접속 상태 아님.
	public static final byte GXG_ERR_CONNECT_FAIL		=  -3;  // 접속 실패.
	public static final byte GXG_ERR_SEND_FAIL			=  -4;  // 데이터 전송 실패.
	public static final byte GXG_ERR_RECV_FAIL			=  -5;  // 수신 실패.
	public static final byte GXG_ERR_NOTINIT			=  -6;  // G/W 서버로부터 Init 확답 전.
	public static final byte GXG_ERR_ALREADYINIT		=  -7;  // G/W 서버로부터 Init 확답 받은 후에 재시도.
	public static final byte GXG_ERR_INVALIDPARITY		=  -8;  // 패리티 오류.
	public static final byte GXG_ERR_DOWNLOADING		=  -9;  // 아직 패킷을 다 수신하지 못함.
	public static final byte GXG_ERR_PARSE_FAIL			= -10;  // 패킷 분석 실패.

	// 연결 상태 플래그
	/** 클라이언트 측 연결 상태를 나타내는 플래그. */
	public static final byte GXG_NET_DISCONNECTED		=   0;  // 접속 끊어진 상태.
	public static final byte GXG_NET_CONNECTED			=   1;  // 접속한 상태.
	public static final byte GXG_NET_CONNECTING			=   2;  // 접속 중인 상태.

	/** 패킷 구분자. */
	public static final byte GXG_PARITY_BIT				=   23;

	// 길이 상수
	/** 패킷 헤더 사이즈 정의 */
	public static final int	GXG_PACKET_HEADER_SIZE	=   25;

	/** 요금 납부 유무 상태 */
	public static final boolean GXG_PAY_CHARGE		=   true;
	public static final boolean GXG_PAY_FREE		=   false;

	public static final byte GXG_CALLCHARGE_EXPIRE	=	1;	// 통화과금 만료일이 되었음.
	public static final byte GXG_INFOCHARGE_EXPIRE	=	2;	// 정보료 과금 만료일이 되었음.
	public static final byte GXG_BOTHCHARGE_EXPIRE	=	3;	// 통화과금, 정보료과금 모두 만료되었음.
	
	// 부가서비스 단가 표시 구분 플래그
	public static final byte GXG_VAD_AMOUNT	        =	0;	// 부가서비스 - 금액 단위
	public static final byte GXG_VAD_QUANTITY	    =	1;  // 부가서비스 - 수량 단위
	
	public static final byte GXG_CLOSE_BETA        =	1;  // GXG CLOSE BETA TEST
	public static final byte GXG_OPEN_BETA        =	2;  // GXG OPEN BETA TEST
	public static final byte GXG_PRODUCTION       =	3;  // GXG PRODUCT SERVICE
	
	// Init 패킷의 시작 타입 : 클라이언트 기동.
	public static final byte GXG_INIT_TYPE_CLIENT      =	1;
	
	// (일반상품/이통사) 가입방안 상태 플래그.
	public static final byte GXG_PRICE_REGISTERED		=	1;	// 가입 상태
	public static final byte GXG_PRICE_TERMINATED		=	2;	// 해지 상태
	
	/** 디버깅 출력 여부. */
	private static boolean isDebugMode;

	/** 서버와의 연결 포인터. */
	private static StreamConnection connection;

	/** 단말 식별자 값. */
	private static byte[] MCID;
	
	/** 전화번호 정보. */
	private static byte[] MIN;
	
	/** BP 서버 아이피 정보. */
	private static byte[] bpServerIP;

	/** BP 서버의 포트 정보. */
	private static int bpServerPort;

	/** Socket 통신하에 읽어들이기 위함 스트림 */
	private static InputStream is;

	/** Socket 통신하에 내보내기 위함 스트림 */
	private static OutputStream os;

	/** 시스템의 활동 플랙. */
	private static boolean active;
	
	/** 현재 연결되어 있는 상태인지 검사하는 플래그.*/
	private static boolean connect;

	/** Server에 성공적으로 Init Packet을 전송한 상태인지 검사하는 플래그 */
	private static boolean isInit;

	/** 비동기 수신용 헤더 버퍼 */
	private static byte[] headerBuf = null;
	/** 비동기 수신용 데이터 버퍼 */
	private static byte[] dataBuf = null;

	/** 수신한 데이터 길이.	 */
	private static int recvBytes = 0;

	/** 서버 수신 패킷에 대한 결과 코드를 포함하고 있다. */
	private static Confirm cfm;

	/** G/W 서버 재접속 요청에 대한 결과 코드를 포함하고 있다. */
	private static InitConfirm initCfm;

	/** 정보료 과금에 대한 수신 데이터를 포함하고 있다. */
	private static PricingBuyConfirm buyCfm;

	/** 정보료 과금에 대한 수신 데이터를 포함하고 있다. */
	private static PricingQueryConfirm queryCfm;

	/** 정보료 과금 가입자 본인에 대한 수신 데이터를 포함하고 있다. */
	private static MyPricingQueryConfirm myqueryCfm;

	/**
	 * GXGStore 최초 단말 구동시, G/W 서버에 대한 로그인을 지시하는 메서드.
	 *  
	 * @param url 서버 연결을 위한 해당 URL.
	 * @param mcid 단말 식별자 값.
	 * @param min 전화번호값 값.
	 * @param ip 아답터 서버 아이피.
	 * @param port 해당 아답터 포트 번호.
	 * @param debug 디버깅 모드 유무.
	 * @return Reconnect(URL url, byte[] key) 메서드에 대한 결과값을 포함하고 있는 객체 반환.
	 * 
	 * @see GXGNet#gxgReconnect(String url, byte[] key)
	 */
	public static InitConfirm gxgConnect(String url, String mcid, String min, String ip, int port, boolean debug)
	{
		MCID = mcid.getBytes();
		MIN = min.getBytes();
		bpServerIP = ip.getBytes();
		bpServerPort = port;
		isDebugMode = debug;

		return gxgReconnect(url, null);
	}

	/**
	 * <p>
	 * 시스템에서 서버와 접속을 시도하는 메서드.<br/>
	 * 이때 클라이언트가 아답터 서버로 단말 정보(MCID, MIN)를 전송하게 되며, 결과는 Init Confirm을 통해 확인한다.
	 * </p>
	 * 
	 * @param url 서버 연결을 위한 해당 URL.
	 * @param key 고객의 기본 과금 방안에 대한 키값.
	 * @return 접속에 대한 결과값을 포함하고 있는 객체를 반환한다.
	 */
	public static InitConfirm gxgReconnect(String url, byte[] key)
	{
		// 각 상태 플래그 설정
		initCfm = null;
		initCfm = new InitConfirm();

		if (isDebugMode)
		{
			System.out.println( "[ DEBUG ] 连接 - 开始" );
		}

		active = true;

		// 현재 GXG 가 아직 접속 상태인 경우.
		if (connect)
		{
			active = false;
			initCfm.setResultCode(GXG_ERR_ALREADYCONNECTED);
			return initCfm;
		}

		// 새로 연결 시작합니다.
		try
		{
			connection = (StreamConnection)Connector.open(url);
			is = connection.openInputStream();
			os = connection.openOutputStream();
		}
		catch (Exception e)
		{
			if (isDebugMode)
				System.out.println("[ Exception ] gxgConnect() " + e);
			// 열린 스트림과 접속 해제
			try { if (is != null) is.close(); if (connection != null) connection.close(); } catch (Exception ex) { }
			is = null;
			connection = null;
			connect = false;
			active = false;
			initCfm.setResultCode(GXG_ERR_CONNECT_FAIL);
			return initCfm;
		}

		active = false;
		connect = true;

		if (isDebugMode)
		{
			System.out.println( "[ DEBUG ] 连接 - 完成" );
		}

		// 서버측에 GXG Init 요청 전송
		gxgSendInit(bpServerIP, bpServerPort, key);

		// 전송 실패인 경우
		if (initCfm.getResultCode() != GE_SUCCESS)
		{
			// 이미 Init했다면 isInit 값을 여기서 바꾸면 안됨.
			if (initCfm.getResultCode() != GXG_ERR_ALREADYINIT)
				isInit = false;
			return initCfm;
		}

		// InitConfirm 결과 수신
		byte[] recv = gxgReceive(initCfm);

		// 수신 실패
		if (initCfm.getResultCode() != GE_SUCCESS)
		{
			isInit = false;
			return initCfm;
		}

		// 수신 성공한 경우 데이터 파싱 시작.
		initCfm.parse(recv);

		return initCfm;
	}

	/**
	 * <p>
	 * 서버와 접속을 해제하는 메서드.<br/>
	 * 이 메서드는 앱이 종료하기 전에 필요한 자원을 해제하게된다.
	 * </p>
	 * 
	 * @param isResRelease 자원 해제 여부.
	 * @return 0 or GXG_ERR_DISCONNECTED
	 */
	public static int gxgClose(boolean isResRelease)
	{
		active = true;

		// 현재 접속 상태가 아닌 경우
		if (!connect)
		{
			active = false;
			return GXG_ERR_DISCONNECTED;
		}

		try
		{
			// Input Stream 해제
			if (is != null)
			{
				is.close();
				is = null;
			}
		} 
		catch (Exception e)
		{
			if (isDebugMode)
				System.out.println("[ Exception ] gxgClose() - input stream " + e);
		}
		finally
		{
			try
			{
				// output stream 해제
				if (os != null)
				{
					os.close();
					os = null;
				}
			}
			catch (Exception e)
			{
				if (isDebugMode)
					System.out.println("[ Exception ] gxgClose() - output stream " + e);
			}
			finally
			{
				try
				{
					// 접속 자원 해제
					if (connection != null)
					{
						connection.close();
						connection = null;
					}
				}
				catch (Exception e)
				{
					if (isDebugMode)
						System.out.println("[ Exception ] gxgClose() - connection " + e);
				}
				finally
				{
					//변수 초기화
					connect = false;
					active = false;
					isInit = false;
					dataBuf = null;
					recvBytes = 0;
				}
			}
		}

		if (isResRelease)
		{
			// 내부 메모리용 데이터 해제
			cfm = null;
			initCfm = null;
			buyCfm = null;
			queryCfm = null;
			MCID = null;
			MIN = null;
			headerBuf = null;
			dataBuf = null;
			bpServerIP = null;
		}

		return GE_SUCCESS;
	}

	/**
	 * <p>
	 * 아답터 서버와 처음 접속시 단말의 정보를 전송하는 메서드.<br/>
	 * 단말의 ID인 MCID와 단말의 전화번호인 MIN 정보를 서버로 전송하는 과정이다.
	 * 결과는 initCfm 의 결과 코드에 설정된다.
	 * </p>
	 * 
	 * @param ip 해당 서버 아이피.
	 * @param port 해당 서비스 포트.
	 * @param key 요금 납부 방안 key 값.
	 */
	private static void gxgSendInit(byte[] ip, int port, byte[] key)
	{
		// 이미 Init함
		if (isInit)
		{
			initCfm.setResultCode(GXG_ERR_ALREADYINIT);
			return;
		}

		byte[] portBytes = String.valueOf(port).getBytes();

		if (isDebugMode)
		{
			System.out.println("[ DEBUG ] gxgSendInitPacket()");
		}

		/**
		 *  패킷의 크기 = GXG_PACKET_HEADER_SIZE(25) + MCID.length(10) + MIN.length(21)
		 *  + 1 + ip.length + 7 + 1 + 100 + 1
		 */
		byte[] packetBytes = new byte[GXG_PACKET_HEADER_SIZE + 40 + ip.length + 101];
		int packet_len = packetBytes.length;

		// 데이터 초기화
		for (int i = 0; i < packet_len; i++)
			packetBytes[i] = 0;

		int offset = 0;
		
		// PACKET 버퍼 생성
		// Data 길이 = 전체 패킷크기 - HEADER SIZE(25)
		byte[] header = gxgMakePacketHeader("IP", packet_len - GXG_PACKET_HEADER_SIZE);
		System.arraycopy(header, 0, packetBytes, offset,  header.length);
		offset += GXG_PACKET_HEADER_SIZE;

		// 단말식별자 copy
        System.arraycopy(MCID, 0, packetBytes, offset,  Math.min(MCID.length, 10));
		offset += 10;

		// 전화번호 copy
       System.arraycopy(MIN, 0, packetBytes, offset,  Math.min(MIN.length, 21));
   	   offset += 21;
       
       //server ip
   	   packetBytes[offset] = (byte)ip.length;
       offset++;
       System.arraycopy(ip, 0, packetBytes, offset, ip.length);			// 아답터 IP
       offset += ip.length;

       System.arraycopy(portBytes, 0, packetBytes, offset, portBytes.length);	// 아답터 PORT
       offset +=7;	//port 최대값 나올수 있는 자릿수

		packetBytes[offset] = GXG_INIT_TYPE_CLIENT;		// 시작 타입시 client 기동 플래그 항목 세팅
		offset++;
      	// 고객 키값 copy
		if (key != null)
			System.arraycopy(key, 0, packetBytes, offset, key.length);

		offset += 100;

		packetBytes[packet_len - 1] = GXG_PARITY_BIT;

		byte ret = gxgWrite(packetBytes);

		if (ret != GE_SUCCESS)
		{
			initCfm.setResultCode(ret);
			return;
		}

		initCfm.setResultCode(GE_SUCCESS);
		isInit = true;
	}

	/**
	 * <p>
	 * 접속키가 변경되었을때 사용한다.
	 * 접속키 없이 Init 요청을 다시 보내 접속키 값을 갱신하는 역할을 한다.
	 * </p>
	 * @return 수신 데이터 포함 객체 반환.
	 */
	public static InitConfirm gxgReAuth()
	{
		// 각 상태 플래그 설정
		initCfm = null;
		initCfm = new InitConfirm();

		isInit = false;

		// 서버측에 GXG Init 요청 전송
		gxgSendInit(bpServerIP, bpServerPort, null);

		// 전송 실패인 경우
		if (initCfm.getResultCode() != GE_SUCCESS)
		{
			return initCfm;
		}

		// InitConfirm 결과 수신
		byte[] recv = gxgReceive(initCfm);

		// 수신 실패
		if (initCfm.getResultCode() != GE_SUCCESS)
		{
			return initCfm;
		}

		// 수신 성공한 경우 데이터 파싱 시작.
		initCfm.parse(recv);

		return initCfm;
	}

	/**
	 * <p>
	 * 해당 고객이 가입한 수신방안에 대한 정보를 알아 오는 메서드.
	 * </p>
	 * 
	 * @return 수신 데이터 포함 객체 반환.
	 */
	public static PricingQueryConfirm gxgSendPricingQuery()
	{
		// 각 상태 플래그 설정 및 생성
		queryCfm = null;
		queryCfm = new PricingQueryConfirm();

		// Server로 부터 GXG_Init_Confirm 받지 못해서 G/W Server와 Handshake 되어있는 상태가 아님
		if (!isInit)
		{
			queryCfm.setResultCode(GXG_ERR_NOTINIT);
			return queryCfm;
		}

		if (isDebugMode)
		{
			System.out.println( "[ DEBUG ] gxgSendPricingQuery()" );
		}

		byte[] packetBytes = new byte[GXG_PACKET_HEADER_SIZE + 32];
		int packet_len = packetBytes.length;

		// 데이터 초기화
		for (int i = 0; i < packet_len; i++) packetBytes[i] = 0;

		// HEADER 버퍼 생성 (MCID(10) + MIN(21)) = 31
		byte[] header = gxgMakePacketHeader("QP", packet_len - GXG_PACKET_HEADER_SIZE);
		System.arraycopy(header, 0, packetBytes, 0, header.length);
		System.arraycopy(MCID, 0, packetBytes, GXG_PACKET_HEADER_SIZE, MCID.length);
		System.arraycopy(MIN, 0, packetBytes, GXG_PACKET_HEADER_SIZE + 10, MIN.length);
		packetBytes[packet_len - 1] = GXG_PARITY_BIT;

		byte ret = gxgWrite(packetBytes);

		if (ret != GE_SUCCESS)
		{
			queryCfm.setResultCode(ret);
			return queryCfm;
		}

		// QueryConfirm 결과 수신
		byte[] recv = gxgReceive(queryCfm);

		// 수신 실패한 경우
		if (queryCfm.getResultCode() != GE_SUCCESS)
			return queryCfm;

		// 성공적으로 수신완료 한 경우에는 데이터 파싱 작업 시작.
		queryCfm.parse(recv);

		return queryCfm;
	}

	/**
	 * <p>
	 * 해당 고객이 가입하고자 하는 수신방안을 G/W서버에 전송하는 메서드.
	 * </p>
	 * 
	 * @param pid_cnt 수신방안 아이디 개수.
	 * @param pids 수신방안 아이디 값.
	 * @return 수신 데이터를 포함한 객체.
	 */
	public static PricingBuyConfirm gxgSendPricingBuy(int pid_cnt, String pids)
	{
		// 각 상태 플래그 설정 및 생성
		buyCfm = null;
		buyCfm = new PricingBuyConfirm();

		// Server로 부터 GXG_Init_Confirm 받지 못해서 G/W Server와 Handshake 되어있는 상태가 아님
		if (!isInit)
		{
			buyCfm.setResultCode(GXG_ERR_NOTINIT);
			return buyCfm;
		}

		byte[] pidsBytes = pids.getBytes();

		if (isDebugMode)
		{
			System.out.println( "[ DEBUG ] gxgSendPricingBuy()" );
		}

		// 구매자 정보 및 과금정보 데이터를 생성한다.
		byte[] packetBytes = new byte[GXG_PACKET_HEADER_SIZE + 22 + pidsBytes.length + 1];
		int packet_len = packetBytes.length;

		// 데이터 초기화
		for (int i = 0; i < packet_len; i++) packetBytes[i] = 0;

		// (Header + Data ) 버퍼 생성
		byte[] header = gxgMakePacketHeader("RP", packet_len - GXG_PACKET_HEADER_SIZE);
		System.arraycopy(header, 0, packetBytes, 0, header.length);

		// 전화번호 + 수신 방안 개수 pid_cnt + 요청 수신 방안 ID값
		System.arraycopy(MIN, 0, packetBytes, GXG_PACKET_HEADER_SIZE, MIN.length);
		packetBytes[46] = (byte)pid_cnt;
		System.arraycopy(pidsBytes, 0, packetBytes, 47, pidsBytes.length);
		packetBytes[packet_len - 1] = GXG_PARITY_BIT;

		byte ret = gxgWrite(packetBytes);

		if (ret != GE_SUCCESS)
		{
			buyCfm.setResultCode(ret);
			return buyCfm;
		}

		// PricingBuyConfirm 결과 수신
		byte[] recv = gxgReceive(buyCfm);

		// 수신 실패한 경우
		if (buyCfm.getResultCode() != GE_SUCCESS)
			return buyCfm;

		// 완료 했을 경우
		buyCfm.parse(recv);

		return buyCfm;
	}

	/**
	 * <p>
	 * 가입자 본인의 수신방안 상태를 조회하는 메서드.<br/>
	 * Init 상태와 관계없이 요청을 전송한다.
	 * </p>
	 * 
	 * @return 수신 데이터를 포함한 객체.
	 */
	public static MyPricingQueryConfirm gxgSendMyPriceQuery()
	{
		// 각 상태 플래그 설정 및 생성
		myqueryCfm = null;
		myqueryCfm = new MyPricingQueryConfirm();

		isInit = true;

		if (isDebugMode)
		{
			System.out.println( "[ DEBUG ] gxgSendMyPriceQuery()" );
		}

		byte[] packetBytes = new byte[GXG_PACKET_HEADER_SIZE + 32];
		int packet_len = packetBytes.length;

		// 데이터 초기화
		for (int i = 0; i < packet_len; i++) packetBytes[i] = 0;

		// Header 버퍼 생성 (MCID(10) + MIN(21)) = 31
		byte[] header = gxgMakePacketHeader("JP", packet_len - GXG_PACKET_HEADER_SIZE);
		System.arraycopy(header, 0, packetBytes, 0, header.length);
		System.arraycopy(MCID, 0, packetBytes, GXG_PACKET_HEADER_SIZE, MCID.length);
		System.arraycopy(MIN, 0, packetBytes, GXG_PACKET_HEADER_SIZE + 10, MIN.length);
		packetBytes[packet_len - 1] = GXG_PARITY_BIT;

		byte ret = gxgWrite(packetBytes);

		if (ret != GE_SUCCESS)
		{
			myqueryCfm.setResultCode(ret);
			return myqueryCfm;
		}

		// MyPricingQueryConfirm 결과 수신
		byte[] recv = gxgReceive(myqueryCfm);

		// 수신 실패한 경우
		if (myqueryCfm.getResultCode() != GE_SUCCESS)
			return myqueryCfm;

		// 성공적으로 수신완료 한 경우에는 데이터 파싱 작업 시작.
		myqueryCfm.parse(recv);

		return myqueryCfm;
	}

	/**
	 * <p>
	 * 해당 고객의 수신방안 해지 요청을 G/W 서버에 전송하고 
	 * 결과를 얻기위한 메서드.<br/>
	 * </p>
	 * 
	 * @param pids 수신방안 아이디 값.
	 * @return 수신 데이터를 포함한 객체.
	 */
	public static PricingBuyConfirm gxgSendPriceTerminate(String pids) // 수신 탈퇴
	{
		// 각 상태 플래그 설정 및 생성
		buyCfm = null;
		buyCfm = new PricingBuyConfirm();

		isInit = true;

		byte[] pidsBytes = pids.getBytes();

		if (isDebugMode)
		{
			System.out.println( "[ DEBUG ] gxgSendPriceTerminate()" );
		}

		// 구매자 정보 및 과금정보 데이터를 생성한다.
		byte[] packetBytes = new byte[GXG_PACKET_HEADER_SIZE + 22 + pidsBytes.length + 1];
		int packet_len = packetBytes.length;

		// 데이터 초기화
		for (int i = 0; i < packet_len; i++)
			packetBytes[i] = 0;

		// Header + Data 버퍼 생성
		byte[] header = gxgMakePacketHeader("AP", packet_len - GXG_PACKET_HEADER_SIZE);
		System.arraycopy(header, 0, packetBytes, 0, header.length);
		
		// 전화번호 + 서비스 ID값
		System.arraycopy(MIN, 0, packetBytes, GXG_PACKET_HEADER_SIZE, MIN.length);
		System.arraycopy(pidsBytes, 0, packetBytes, 21 + GXG_PACKET_HEADER_SIZE, pidsBytes.length);
		packetBytes[packet_len - 1] = GXG_PARITY_BIT;

		byte ret = gxgWrite(packetBytes);

		if (ret != GE_SUCCESS)
		{
			buyCfm.setResultCode(ret);
			return buyCfm;
		}

		byte[] recv = gxgReceive(buyCfm);

		if (buyCfm.getResultCode() != GE_SUCCESS)
			return buyCfm;

		buyCfm.parse(recv);
		
		return buyCfm;
	}

	/**
	 * <p>
	 * 해당 고객의 요금 납부처리를 알리기 위한 메서드.
	 * </p>
	 * 
	 * 
	 * @param pay_type
	 *            요금 납부 유형.
	 * @param pid
	 *            과금과 연관된 구매 ID값.
	 * @return 수신 데이터를 포함한 객체 반환.
	 */
	public static Confirm gxgSendCharge(boolean pay_type, String pid)
	{
		// 초기화
		cfm = null;
		cfm = new Confirm();

		// Server로 부터 GXG_Init_Confirm 받지 못해서 G/W Server와 Handshake되어있는 상태가 아님
		if (!isInit)
		{
			cfm.setResultCode(GXG_ERR_NOTINIT);
			return cfm;
		}

		byte[] pidBytes = pid.getBytes();

		if (isDebugMode)
		{
			System.out.println( "[ DEBUG ] gxgSendCharge()" );
		}

		// pid, 폰번호, 요금납부 유형을 한번에 전송한다.
		byte[] packetBytes = new byte[GXG_PACKET_HEADER_SIZE + 33];
		int packet_len = packetBytes.length;

		// 데이터 초기화
		for (int i = 0; i < packetBytes.length; i++)
			packetBytes[i] = 0;

		// HEAD 정보 생성 (요금납부 유형 : Y or N, 서비스 ID, 전화번호)
		byte[] header = gxgMakePacketHeader("CP", packetBytes.length - GXG_PACKET_HEADER_SIZE);
		System.arraycopy(header, 0, packetBytes, 0, header.length);
		packetBytes[GXG_PACKET_HEADER_SIZE] = pay_type ? (byte)'Y' : (byte)'N';
        System.arraycopy(pidBytes, 0, packetBytes, GXG_PACKET_HEADER_SIZE + 1,  Math.min(pidBytes.length, 10) );
        System.arraycopy(MIN, 0, packetBytes, GXG_PACKET_HEADER_SIZE + 11,  Math.min(MIN.length, 21));
		packetBytes[packet_len - 1] = GXG_PARITY_BIT;

		byte ret = gxgWrite(packetBytes);

		if (ret != GE_SUCCESS)
		{
			cfm.setResultCode(ret);
			return cfm;
		}

		byte[] recv = gxgReceive(cfm);

		if (cfm.getResultCode() != GE_SUCCESS)
			return cfm;

		cfm.parse(recv);

		return cfm;
	}

	/**
	 * <p>
	 * 접속한 고객의 서버 변경 요청 처리 메서드.
	 * </p>
	 * 
	 * @param ip 교체할 서버 아이피.
	 * @param port 교체할 서버 포트 정보.
	 * @return 수신 데이터를 포함한 객체 반환.
	 */
	public static Confirm gxgSendServerChange(String ip, int port)
	{
		// 초기화
		cfm = null;
		cfm = new Confirm();

		// Server로 부터 GXG_Init_Confirm 받지 못해서 G/W Server와 Handshake되어있는 상태가 아님
		if (!isInit)
		{
			cfm.setResultCode(GXG_ERR_NOTINIT);
			return cfm;
		}

		// IP, PORT 데이터 저장
		byte[] ipBytes = ip.getBytes();
		byte[] portBytes = String.valueOf(port).getBytes();

		if (isDebugMode)
		{
			System.out.println( "[ DEBUG ] gxgSendServerChange()" );
		}

		// 대상 IP, PORT 데이터 전송 버퍼 생성.
		byte[] packetBytes = new byte[GXG_PACKET_HEADER_SIZE + 8 + ipBytes.length + 1];
		int packet_len = packetBytes.length;

		// 데이터 초기화
		for (int i = 0; i < packetBytes.length; i++)
			packetBytes[i] = 0;

		// Header + IP/PORT 데이터 생성
		byte[] header = gxgMakePacketHeader("SP", packetBytes.length - GXG_PACKET_HEADER_SIZE);
		System.arraycopy(header, 0, packetBytes, 0, header.length);
		packetBytes[GXG_PACKET_HEADER_SIZE] = (byte)ipBytes.length;
        System.arraycopy(ipBytes, 0, packetBytes, GXG_PACKET_HEADER_SIZE + 1,  Math.min(ipBytes.length, 21));
        System.arraycopy(portBytes, 0, packetBytes, GXG_PACKET_HEADER_SIZE + 1 + ipBytes.length,  Math.min(portBytes.length, 7));
		packetBytes[packet_len - 1] = GXG_PARITY_BIT;

		byte ret = gxgWrite(packetBytes);

		if (ret != GE_SUCCESS)
		{
			cfm.setResultCode(ret);
			return cfm;
		}

		byte[] recv = gxgReceive(cfm);

		if (cfm.getResultCode() != GE_SUCCESS)
			return cfm;

		cfm.parse(recv);

		return cfm;
	}

	/**
	 * <p>
	 * 데이터를 전송하기 위한 메서드.<br/>
	 * 응답을 기다리지 않는다.
	 * </p>
	 * 
	 * @param data 전송할 데이터.
	 * @return 전송 결과 코드.
	 */
	public static int gxgSendData(byte[] data)
	{
		if (isDebugMode)
			System.out.println( "[ DEBUG ] gxgSendData()" );

		int packet_len = GXG_PACKET_HEADER_SIZE + data.length + 1;

		byte[] packetBytes = new byte[packet_len];

		// 데이터 초기화
		for (int i = 0; i < packet_len; i++)
			packetBytes[i] = 0;

		// 데이터 전송덩어리 생성
		byte[] header = gxgMakePacketHeader("DP", data.length + 1);
		System.arraycopy(header, 0, packetBytes, 0, header.length);

		System.arraycopy(data, 0, packetBytes, GXG_PACKET_HEADER_SIZE, data.length);

		packetBytes[packet_len - 1] = GXG_PARITY_BIT;

		return gxgWrite(packetBytes);
	}

	/**
	 * <p>
	 * 서버로 전송하기 위한 통신 메서드. (동기 전송)<br/>
	 * 만들어진 패킷 버퍼를 그대로 서버에 전송한다.
	 * </p>
	 * 
	 * @param sendBuf 전송 데이터 버퍼.
	 * @return 전송 결과 코드.
	 */
	public static byte gxgWrite(byte[] sendBuf)
	{
		active = true;

		// 현재 접속 상태가 아닌경우 SEND 요청 취소시킴.
		if (!connect)
		{
			active = false;
			return GXG_ERR_DISCONNECTED;
		}

		try
		{
			os.write(sendBuf, 0, sendBuf.length);
			os.flush();
		} 
		catch (IOException e)
		{
			if (isDebugMode)
			{
				System.out.println( "[ DEBUG ] gxgWrite() " + e );
			}
			active = false;
			return GXG_ERR_SEND_FAIL;
		}

		active = false;
		return GE_SUCCESS;
	}

	/**
	 * 서버로부터 데이터를 수신하기 위한 메서드. (동기 수신)<br/>
	 * 수신 과정은 항상 Packet Header로부터 데이터를 접수 받는다.
	 * 
	 * @param c 서버에서 가져온 정보를 저장할 데이터.
	 * @return 받아온 데이터를 저장하는 변수.
	 */
	private static byte[] gxgReceive(Confirm c)
	{
		// Init 전에는 수신하지 않음
		if (!isInit)
		{
			c.setResultCode(GXG_ERR_NOTINIT);
			return null;
		}

		byte[] header = null;		// HEADER 버퍼
		byte[] data = null;			// DATA 버퍼
		byte[] returnData = null;	// RETURN DATA 버퍼

		int receivedBytes = 0;	// 수신받은 데이터
		int reads = 0;			// 읽어온 데이터
		int data_len = 0;		// 읽어온 데이터 길이

		try
		{
			//HEADER 변수에 데이터 적재
			header = new byte[GXG_PACKET_HEADER_SIZE];
			while (receivedBytes < GXG_PACKET_HEADER_SIZE)
			{
				reads = is.read(header, receivedBytes, header.length - receivedBytes);

				if (reads == -1)
					break;
				else
					receivedBytes += reads;
			}

			if (isDebugMode)
				System.out.println("[ DEBUG ] Header 接收完成");

			// DATA 길이 가져옴.
			data_len = Integer.parseInt(new String(header, 15, 10).trim());
			
			if (isDebugMode)
				System.out.println("[ DEBUG ] Data 长度：" + data_len);

			data = new byte[data_len];

            for(receivedBytes=0; receivedBytes<data_len; receivedBytes+=reads)
            {
                reads=is.read(data, receivedBytes, data.length-receivedBytes);
                if(reads==-1)
                    break;
            }
            
			if (isDebugMode)
				System.out.println("[ DEBUG ] 接收数据量：" + receivedBytes);

			if (GXG_PARITY_BIT != data[data_len - 1])
			{
				c.setResultCode(GXG_ERR_INVALIDPARITY);
				return null;
			}
		}
		catch (Exception e)
		{
			if (isDebugMode)
				System.out.println("[ Exception ] gxgReceive() " + e);
			c.setResultCode(GXG_ERR_RECV_FAIL);
			return null;
		}

		// RETURN BUFFER 생성
		returnData = new byte[header.length + data.length];

		// 데이터 백업 (패리티 제외)
		System.arraycopy(header, 0, returnData, 0, header.length);
		System.arraycopy(data, 0, returnData, header.length, data.length - 1);

		if (c != null)
		{
			c.setResultCode(GE_SUCCESS);
		}

		return returnData;
	}

	/**
	 * 서버로부터 데이터를 수신하기 위한 메서드. (비동기 수신)<br/>
	 * 수신된 데이터가 존재할 경우 읽은 만큼 누적하며,
	 * 패킷이 완성되면 파싱하여 반환한다.
	 * 
	 * @return 서버로부터 수신된 데이터 패킷. Init 전이면 null.
	 */
	public static DataPacket gxgReceiveData()
	{
		DataPacket dpkt = new DataPacket();

		// Server 로 부터 GXG_Init_Confirm 받지 못해서 G/W Server 와 Handshake 되어있는 상태가 아님
		if (!isInit)
		{
			dpkt.setResultCode(GXG_ERR_NOTINIT);
			return null;
		}

		byte[] returnData = null;			// RETURN DATA 버퍼

		int reads = 0;				// 읽어온 데이터
		int data_len = 0;			// 읽어온 데이터 길이

		try
		{
			// 비동기시 누적처리 체크를 위한 변수
			if (headerBuf == null)
				headerBuf = new byte[GXG_PACKET_HEADER_SIZE];

			if (is.available() > 0)
			{
				if (recvBytes < GXG_PACKET_HEADER_SIZE)
				{
					reads = is.read(headerBuf, recvBytes, headerBuf.length - recvBytes);

					if (reads == -1)
					{
						dpkt.setResultCode(GXG_ERR_RECV_FAIL);
						return dpkt;
					}
					else
						recvBytes += reads;
				}
				
				if(recvBytes >= GXG_PACKET_HEADER_SIZE)
				{
					// DATA 길이 가져옴.
					data_len = Integer.parseInt(new String(headerBuf, 15, 10).trim());
		
					if (isDebugMode)
						System.out.println("[ DEBUG ] Data 长度：" + data_len);
					
					if (dataBuf == null)
						dataBuf = new byte[data_len];
		
					dpkt.setHeader(headerBuf);
					
					if (isDebugMode)
						System.out.println( new String(dpkt.getVersion()) );
					
					if (isDebugMode)
						System.out.println( new String(dpkt.getSpecifier()) );
		
					if (recvBytes < data_len + GXG_PACKET_HEADER_SIZE )
					{
						reads = is.read(dataBuf, recvBytes - GXG_PACKET_HEADER_SIZE, dataBuf.length - (recvBytes - GXG_PACKET_HEADER_SIZE) );
		
						if (reads == -1)
						{
							dpkt.setResultCode(GXG_ERR_RECV_FAIL);
							return dpkt;
						}
						else
							recvBytes += reads;
					}
				}

				if(recvBytes >= GXG_PACKET_HEADER_SIZE && recvBytes == data_len + GXG_PACKET_HEADER_SIZE )
				{
					if (isDebugMode)
						System.out.println("[ DEBUG ] 接收数据量：" + recvBytes);
	
					if (GXG_PARITY_BIT != dataBuf[data_len - 1])
					{
						headerBuf = null;
						dataBuf = null;
						recvBytes = 0;
						dpkt.setResultCode(GXG_ERR_INVALIDPARITY);
						return dpkt;
					}
	
					// RETURN BUFFER 생성
					returnData = new byte[headerBuf.length + dataBuf.length];
	
					// 데이터 백업 (패리티 제외)
					System.arraycopy(headerBuf, 0, returnData, 0, headerBuf.length);
					System.arraycopy(dataBuf, 0, returnData, headerBuf.length, dataBuf.length - 1);
					
					headerBuf = null;
					dataBuf = null;
					recvBytes = 0;
					
					dpkt.parse(returnData);
					
					dpkt.setResultCode(GE_SUCCESS);
					return dpkt;
				}
			}

			// 아직 패킷을 다 수신하지 못함
			dpkt.setResultCode(GXG_ERR_DOWNLOADING);
			return dpkt;
		}
		catch (Exception e)
		{
			if (isDebugMode)
				System.out.println("[ Exception ] gxgReceiveData() " + e);
			headerBuf = null;
			dataBuf = null;
			recvBytes = 0;
			dpkt.setResultCode(GXG_ERR_RECV_FAIL);
			return dpkt;
		}
	}

	/**
	 * <p>
	 * GXG.01.00.xx 규격 패킷 헤더를 생성하는 메서드.<br/>
	 * 
	 * GXG Packet Information (Total 25 bytes)
	 *
	 *   패킷 헤더는 GXG.01.00.03 버젼 기준으로 다음과 같이 구성된다.
	 *   Version, PacketType, Tag, Data Length
	 *   1. Version : 12 bytes
	 *   2. PacketType : 2 bytes
	 *   3. Tag : 1 byte
	 *   4. Data Length : 10 bytes
	 * </p>
	 * 
	 * @param packet_type Packet Specifier. (캐릭터 2문자열 패킷 구별 구분자)
	 * @param datalen Packet의 데이터 길이.
	 * @return 생성된 Packet Header 정보를 담고있는 바이트 배열을 반환한다.
	 */
	private static byte[] gxgMakePacketHeader(String packet_type, int datalen)
	{
		byte[] buf = new byte[GXG_PACKET_HEADER_SIZE];

		// 데이터 초기화
		for (int i = 0; i < GXG_PACKET_HEADER_SIZE; i++)
			buf[i] = 0;

		byte[] ver = GXG_PROTOCOL_VERSION.getBytes();
		System.arraycopy(ver, 0, buf, 0, 12);

		byte[] type = packet_type.getBytes();
		System.arraycopy(type, 0, buf, 12, 2);

		buf[14] = 0x4a;
		
		byte[] data_len = String.valueOf(datalen).getBytes();
		System.arraycopy(data_len, 0, buf, 15, data_len.length);

		return buf;
	}

	/**
	 * 서버와의 연결 상태 확인.<br/>
	 * 
	 * GXG 시스템이 서버와 연결되어 있는 상태 인지 확인하는 메서드.
	 * 
	 * @return 연결 여부 반환.
	 */
	public static boolean isConnect()
	{
		return connect;
	}

	/**
	 * 접속 상태 검사 메서드.
	 * 
	 * @return 활동 여부 반환.
	 */
	public static boolean isActive()
	{
		return active;
	}

	/**
	 * 디버깅 상태 검사 메서드.
	 * 
	 * @return 디버깅 유무 반환.
	 */
	public static boolean isDebug()
	{
		return isDebugMode;
	}

	/**
	 * 에러 메시지 반환 메서드.
	 * 
	 * @param result 에러 상태 정보.
	 * @return 에러 메시지.
	 */
	public static String getException(byte result)
	{
		switch (result)
		{
		case GXG_ERR_PARSE_FAIL:
			return "数据包解析失败。";
		case GXG_ERR_INVALIDPARITY:
			return "数据包的奇偶位校验错误。";
		case GXG_ERR_ALREADYINIT:
			return "已从 G/W 获得认证。";
		case GXG_ERR_NOTINIT:
			return "未从 G/W 获得认证。";
		case GXG_ERR_RECV_FAIL:
			return "接收失败。";
		case GXG_ERR_SEND_FAIL:
			return "发送失败。";
		case GXG_ERR_CONNECT_FAIL:
			return "连接失败。";
		case GXG_ERR_DISCONNECTED:
			return "不在连接状态。";
		case GXG_ERR_ALREADYCONNECTED:
			return "已处于连接状态。";
		case GE_ERR_GWSERVERR:
			return "G/W 服务器内部错误。";
		case GE_ERR_CPSERVER:
			return "无法连接 CP 服务器。";
		case GE_MAXCON_EXCESS:
			return "超出服务器设定的最大同时连接人数。";
		case GE_INVALID_REQ:
			return "客户端请求的数据包结构有误。";
		case GE_ERR_AUTHSERVER:
			return "无法连接认证服务器。";
		case GE_PRICING_QUERY_FAIL:
			return "收费方案查询失败。";
		case GE_PRICING_BUY_FAIL:
			return "收费方案购买失败。";
		case GE_PRICING_SECEDE_FAIL:
			return "收费方案退出失败。";
		case GE_PRODUCT_BUY_FAIL:
			return "普通商品购买失败。";
		}

		return null;
	}
}
