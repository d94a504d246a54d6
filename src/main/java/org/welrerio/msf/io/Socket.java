/*
 * Stores the url it is built with and otherwise returns fixed values. read gives -1, write gives
 * 0, both stream getters give null, and close does nothing.
 */
package org.welrerio.msf.io;

import java.io.InputStream;
import java.io.OutputStream;

public class Socket {

	private String url;
	
	public Socket( String url ) {
		this.url = url;
	}
	
	public int read( byte[] buff ) { return -1; }
	
	public int write( byte[] buff ) { return 0; }
	
	public void close() { }
	
	public InputStream getInputStream() { return null; }
	
	public OutputStream getOutputStream() { return null; }
}
