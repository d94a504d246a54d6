/*
 * Parses the reply that opens a session. After the header and result code come a length-prefixed
 * message, a length-prefixed URL, a 7-byte port in text, a product-type byte, a price-code byte
 * and a 100-byte session key. Fields are read in order with one running offset, so each position
 * depends on the lengths read before it. An exception while reading the body sets the parse-fail
 * code instead of propagating.
 */
package gxg;

import org.welrerio.msp.lcdui.Text;

public class InitConfirm extends Confirm {
	
	private byte[]	msg;
	private String	return_url;
	private int		recon_port;
	private byte	productType;
	private byte	priceCode;
	private byte[]	sessionKey;
	
	public InitConfirm() {
		productType			= 0;
		priceCode			= 0;
		// parse copies into this fixed 100-byte array, so it holds the key of the latest reply.
		sessionKey			= new byte[100];
	}
	
	protected void parse( byte[] v ) {

		// A null reply only sets the parse-fail code, and every body field keeps its previous
		// value.
		if ( v == null ) {
			setResultCode( GXGNet.GXG_ERR_PARSE_FAIL );
			return;
		}
		
		super.parse( v );

		if(GXGNet.isDebug()){System.out.println( "[ DEBUG ] InitConfirm 分析 - 开始" );}

		// result code 解析
		try{
			// Skips the 25 header bytes and the result-code byte at index 25.
			int offset = 26;
			if(GXGNet.isDebug()){System.out.println( "result code : " + getResultCode() );}

			// The length byte is unsigned, 0 to 255. A length reaching past the end makes
			// arraycopy throw, and the outer catch turns that into the parse-fail code.
			int temp_len = v[offset++] & 0xFF;
			msg = new byte[temp_len];
			System.arraycopy(v, offset, msg, 0, temp_len);
			offset += temp_len;
			
			if(GXGNet.isDebug()){System.out.println( "msg : " + new String(msg) );}

			// url
			temp_len = v[offset++] & 0xFF;
			byte[] tUrl = new byte[temp_len];
			System.arraycopy(v, offset, tUrl, 0, temp_len);
			offset += temp_len;

			return_url = Text.decode( tUrl ).trim();
			if(GXGNet.isDebug()){System.out.println( "url : " + return_url );}

			// port
			byte[] port = new byte[7];
			try{
				System.arraycopy(v, offset, port, 0, 7);
				String temp = Text.decode( port ).trim();
				if (temp.length() > 0) {
					// Blank port text leaves recon_port as it was, and a NumberFormatException is
					// swallowed. Either way the port stays 0 unless an earlier parse set it.
					recon_port = Integer.parseInt( Text.decode( port ).trim() );
				}
			}catch(NumberFormatException e){
			}
			// Advances past all 7 port bytes even when the port could not be parsed, so later
			// fields stay aligned.
			offset += 7;
			if(GXGNet.isDebug()){System.out.println( "port : " + recon_port );}

			// product type
			productType = v[offset];
			offset += 1;
			if(GXGNet.isDebug()){System.out.println( "product type : " + productType );}
			
			// price code
			priceCode = v[offset];
			offset += 1;
			if(GXGNet.isDebug()){System.out.println( "price code : " + priceCode );}

			// session key
			System.arraycopy(v, offset, sessionKey, 0, 100);
		
			if( GXGNet.isDebug() ) {
				System.out.println( "Session Key : " + new String(sessionKey).trim() );
			}
			
		}catch(Exception e){
			// Fields read before the failure keep the values just written.
			setResultCode(GXGNet.GXG_ERR_PARSE_FAIL);
			return;
		}
		
		if(GXGNet.isDebug()){System.out.println( "[ DEBUG ] InitConfirm 分析 - 完成" );}
	}
	
	/**
	 * @return msg
	 */
	public byte[] getMessage() {
		return msg;
	}
	/**
	 * @return url
	 */
	public String getReturnURL() {
		return return_url;
	}
	/**
	 * @return recon_port
	 */
	public int getReconPort() {
		return recon_port;
	}

	public byte getProductType() {
		return productType;
	}
	
	public byte getExpiredCode() {
		return priceCode;
	}
	
	public byte[] getSession() {
		return sessionKey;
	}

}
