/*
 * connect always returns 0 and disconnect does nothing, and neither keeps any state.
 */
package org.welrerio.msf.io;

public class Network {

	public static int connect() { return 0; }
	
	public static void disconnect() { }
}
