/*
 * Reads a one-byte result code from the byte right after the 25-byte header.
 */
package gxg;

public class Confirm extends Header {

	private byte	resultCode;
	
	protected void parse( byte[] v ) {
		super.parse( v );
		resultCode = v[HEADER_SIZE];
	}
	
	public byte getResultCode() {
		return resultCode;
	}

	public void setResultCode( byte code ) {
		this.resultCode = code;
	}
}
