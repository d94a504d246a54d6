/*
 * Parses a price-list reply. After the header and result code come a length-prefixed message, an
 * unsigned count byte, and then that many 51-byte entries. Each entry holds a code, a 10-byte pid,
 * a 30-byte name and a 10-byte price in text. The message length and the entry count are both
 * checked against the remaining bytes, and a failed check sets -10 with empty results.
 */
package gxg;

import org.welrerio.msp.lcdui.Text;

public class PricingQueryConfirm extends Confirm {
	private byte[]	msg;
	private int		data_cnt;

	private PricingData[]	data;
	
	protected void parse( byte[] v ) {
		if ( v == null ) {
			setResultCode( (byte)-10 );
			return;
		}
		
		super.parse( v );
	
		int offset = 26;
		// 结果代码 解析
		if(GXGNet.isDebug()){System.out.println( "result code : " + getResultCode() );}

		int temp_len = v[offset++] & 0xFF;
		// Uses >= because the count byte must still follow the message. With 10 bytes left, the
		// message can be at most 9 bytes.
		if ( temp_len >= v.length - offset ) {
			setResultCode( (byte)-10 );
			msg = new byte[0];
			data_cnt = 0;
			data = new PricingData[0];
			return;
		}
		msg = new byte[temp_len];
		System.arraycopy(v, offset, msg, 0, temp_len);
		if(GXGNet.isDebug()){System.out.println( "msg : " + new String(msg) );}
		offset += temp_len;

		// 数据数量
		data_cnt = v[offset++] & 0xFF;
		if(GXGNet.isDebug()){System.out.println( "data count : " + data_cnt );}

		// Each entry is 51 bytes (1+10+30+10), so 2 entries need 102 bytes after the count byte.
		if ( data_cnt * 51 > v.length - offset ) {
			setResultCode( (byte)-10 );
			data_cnt = 0;
			data = new PricingData[0];
			return;
		}

		data = new PricingData[data_cnt];
		
		// These buffers are reused across entries, and only the decoded, trimmed strings are
		// stored.
		byte[]	tName	= new byte[30];
		byte[]	tPrice	= new byte[30];
		for( int i = 0; i < data_cnt; i++ ) {
			data[i] = new PricingData();
			
			data[i].code = v[offset++];
			if(GXGNet.isDebug()){System.out.println( "code : " + data[i].code );}

			data[i].pid = new byte[10];
			System.arraycopy(v, offset, data[i].pid, 0, 10);
			offset += 10;
			
			if(GXGNet.isDebug()){System.out.println( "pid : " + new String(data[i].pid) );}

			System.arraycopy(v, offset, tName, 0, 30);
			data[i].name = Text.decode( tName ).trim();
			offset += 30;
			if(GXGNet.isDebug()){System.out.println( "name : " + new String(data[i].name) );}

			System.arraycopy(v, offset, tPrice, 0, 10);
			data[i].price = Text.decode( tPrice ).trim();
			if(GXGNet.isDebug()){System.out.println( "price : " + new String(data[i].price) );}

			offset += 10;
		}
	}
		
	public String getMessage() {
		return new String( msg );
	}
	
	public int getDataCount() {
		return data_cnt;
	}
	
	/**
	 * idx must be between 0 and getDataCount() - 1.
	 */
	public PricingData getData( int idx ) {
		return data[idx];
	}
}
