/*
 * Parses the header, then keeps every byte after it as the payload. setHeader parses only the
 * header and leaves the payload untouched.
 */
package gxg;

public class DataPacket extends Header {

	private byte	resultCode;
	
	private byte[] 	data;
	
	protected void parse( byte[] v ) {
		super.parse( v );
		// A 30-byte input gives a 5-byte payload. Input shorter than 25 bytes already throws
		// inside Header.parse.
		int len = v.length - HEADER_SIZE;
		data = new byte[len];
		System.arraycopy( v, HEADER_SIZE, data, 0, len );
	}
	
	public void setHeader( byte[] v ) {
		super.parse( v );
	}
	
	public byte getResultCode() {
		return resultCode;
	}

	public void setResultCode( byte code ) {
		this.resultCode = code;
	}
	
	public byte[] getData() {
		return data;
	}
}
