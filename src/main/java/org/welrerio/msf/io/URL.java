/*
 * find builds a new Socket for the given uri on every call, with no lookup or caching.
 */
package org.welrerio.msf.io;

public class URL {

	public static Socket find(String uri) { 
		return new Socket(uri);
	}
}
