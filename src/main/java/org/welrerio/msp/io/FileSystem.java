/*
 * Checks for and deletes named RMS record stores, treating any failure as absence or ignoring it.
 */
package org.welrerio.msp.io;

import javax.microedition.rms.RecordStore;

public class FileSystem
{

	public static boolean isFile( String name )
	{
		boolean exists = false;
		try
		{
			// With create set to false, a missing store throws, which yields false.
			RecordStore rs = RecordStore.openRecordStore( name, false );
			if ( rs != null )
			{
				rs.closeRecordStore();
				exists = true;
			}
		}
		catch ( Exception e )
		{
			exists = false;
		}
		return exists;
	}

	public static void remove( String name )
	{
		try
		{
			RecordStore.deleteRecordStore( name );
		}
		catch ( Exception e )
		{
		}
	}

}
