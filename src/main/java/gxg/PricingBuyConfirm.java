/*
 * Parses a purchase reply: the header, the result code, then one message prefixed by its unsigned
 * length byte.
 */
package gxg;

public class PricingBuyConfirm extends Confirm {

	public byte[]	msg;

	protected void parse( byte[] v ) {
		if ( v == null ) {
			setResultCode( (byte)-10 );
			return;
		}

		super.parse( v );
	
		int offset = 26;
		// 结果代码 解析
		if(GXGNet.isDebug()){System.out.println( "code : " + getResultCode() );}

		int temp_len = v[offset++] & 0xFF;
		// A length of 5 with only 4 bytes left sets -10 and returns before msg is assigned.
		if ( temp_len > v.length - offset ) {
			setResultCode( (byte)-10 );
			return;
		}
		msg = new byte[temp_len];
		System.arraycopy(v, offset, msg, 0, temp_len);
		if(GXGNet.isDebug()){System.out.println( "msg : " + new String(msg) );}
	}
}
