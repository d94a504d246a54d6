/*
 * Parses a reply that lists subscription records. After the header and result code come one
 * unsigned count byte and then that many fixed 70-byte records. Each record holds a code, a
 * 10-byte pid, a 30-byte name, a status byte, and registration and end dates of 14 bytes each. The
 * count is checked against the remaining bytes before any record is built. getDataCount and
 * getData then read the result.
 */
package gxg;

import org.welrerio.msp.lcdui.Text;

public class MyPricingQueryConfirm extends Confirm {
	private byte[]	msg = new byte[0];	// the reply carries no message
	private int		data_cnt;

	private MyPricingData[] data;
	
	protected void parse( byte[] v ) {
		if ( v == null ) {
			setResultCode( (byte)-10 );
			return;
		}
		
		super.parse( v );
		
		int offset = 26;
		// 结果代码 解析
		if(GXGNet.isDebug()){System.out.println( "result code : " + getResultCode() );}

		// 数据数量
		data_cnt = v[offset++] & 0xFF;
		if(GXGNet.isDebug()){System.out.println( "data count : " + data_cnt );}

		// Each record is 70 bytes (1+10+30+1+14+14). With 3 records and 200 bytes left, 210 > 200,
		// so the reply is rejected with -10 and an empty list.
		if ( data_cnt * 70 > v.length - offset ) {
			setResultCode( (byte)-10 );
			data_cnt = 0;
			data = new MyPricingData[0];
			return;
		}

		data = new MyPricingData[data_cnt];
		
		// These buffers are reused for every record, and only the decoded, trimmed strings are
		// stored.
		byte[]	tName	= new byte[30];
		byte[]	tDate	= new byte[14];
		for( int i = 0; i < data_cnt; i++ ) {

			data[i] = new MyPricingData();
			
			data[i].code = v[offset++];

			if(GXGNet.isDebug()){
				switch( data[i].code ) {
				case 1:
					System.out.println( "code : " + data[i].code + "（通话费）" );
					break;
				case 2:
					System.out.println( "code : " + data[i].code + "（信息使用费）" );
					break;
				case 3:
					System.out.println( "code : " + data[i].code + "（混合型）" );
					break;
				default:
					System.out.println( "code is not defined " );
					break;
				}
			}
			
			// Each record gets its own pid array because the raw bytes are kept.
			data[i].pid = new byte[10];
			System.arraycopy(v, offset, data[i].pid, 0, 10);
			offset += 10;
			
			if(GXGNet.isDebug()){System.out.println( "pid : " + new String(data[i].pid) );}

			System.arraycopy(v, offset, tName, 0, 30);
			data[i].name = Text.decode( tName ).trim();
			offset += 30;
			
			if(GXGNet.isDebug()){System.out.println( "name : " + new String(data[i].name) );}
			
			data[i].status = v[offset++];
			
			switch( data[i].status ) {
			case 1:
				System.out.println( "code : " + data[i].status+ "（已签约状态）" );
				break;
			case 2:
				System.out.println( "code : " + data[i].status + "（已解约状态）" );
				break;
			default:
				System.out.println( "code is not defined " );
				break;
			}
			
			System.arraycopy(v, offset, tDate, 0, 14);
			data[i].regDate = Text.decode( tDate ).trim();
			
			if(GXGNet.isDebug()){System.out.println( "Registerd date : " + new String(data[i].regDate) );}
			
			// The offset advances only after the registration date is decoded, so the end date is
			// read from the next 14 bytes.
			offset += 14;
			System.arraycopy(v, offset, tDate, 0, 14);
			data[i].endDate = Text.decode( tDate ).trim();
			if(GXGNet.isDebug()){System.out.println( "End date : " + new String(data[i].endDate) );}

			offset += 14;
			
		}
	}
		
	/**
	 * msg is only ever assigned its empty initializer, so this returns an empty string.
	 */
	public String getMessage() {
		return new String( msg );
	}
	
	public int getDataCount() {
		return data_cnt;
	}
	
	/**
	 * idx must be between 0 and getDataCount() - 1.
	 */
	public MyPricingData getData( int idx ) {
		return data[idx];
	}
}
