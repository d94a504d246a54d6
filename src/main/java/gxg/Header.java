/*
 * Reads the fixed 25-byte header that every packet type starts with: 12 version bytes, 2 specifier
 * bytes, one contents-type byte and a 10-byte length written as decimal text.
 */
package gxg;

import org.welrerio.msp.lcdui.Text;

public class Header {

	// header
	public final int HEADER_SIZE		= 25;
	
	private byte[]	version 			= new byte[12];	// version (12 bytes value)
	private byte[]	specifier		= new byte[2];		// specifier (2 bytes value)
	private byte	contentsType;						// contents type (1 bytes value)
	
	private int 	dataLength;							// data length (10 bytes value)
	
	/**
	 * b must hold at least 25 bytes, or one of the copies throws.
	 */
	protected void parse( byte[] b ) {
		System.arraycopy( b, 0, version, 0, 12 );
		
		System.arraycopy( b, 12, specifier, 0, 2 );
		
		contentsType = b[14];
		
		byte[] lengthField = new byte[10];	
		
		System.arraycopy(b, 15, lengthField, 0, 10);	
		// A length field of " 42" padded to 10 bytes trims to 42 and is stored as 41. Non-numeric
		// text makes parse throw NumberFormatException.
		dataLength = Integer.parseInt(Text.decode(lengthField).trim()) - 1;
	}
	
	public byte[] getVersion() {
		return version;
	}

	public byte[] getSpecifier() {
		return specifier;
	}

	public byte getContentsType() {
		return contentsType;
	}

	public int getDataLength() {
		return dataLength;
	}

}
