package org.welrerio.msf.io;

public class URL {

	public static Socket find(String uri) { 
		Socket s = new Socket(uri);
		
		return s;
	}
}
