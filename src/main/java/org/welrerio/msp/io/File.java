/*
 * Presents one RMS record store as a byte file. The whole content lives in memory and is read from
 * record 1 when the object is built. Reads advance a cursor through that buffer, while each write
 * appends to it and stores the full buffer back as record 1. Store errors are swallowed, so
 * without a store the object still works in memory only.
 */
package org.welrerio.msp.io;

import javax.microedition.rms.RecordStore;

public class File
{
	private RecordStore rs;
	private String name;
	private byte[] buf;
	private int cursor = 0;

	public File( String name, int mode )
	{
		this.name = name;
		try
		{
			rs = RecordStore.openRecordStore( name, true );
		}
		catch ( Exception e )
		{
			rs = null;
		}
		buf = loadBuf();
	}

	private byte[] loadBuf()
	{
		try
		{
			if ( rs != null && rs.getNumRecords() > 0 )
				return rs.getRecord( 1 );
		}
		catch ( Exception e )
		{
		}
		return new byte[0];
	}

	public int read( byte[] b )
	{
		return read( b, 0, b.length );
	}

	public int read( byte[] b, int off, int len )
	{
		if ( buf == null )
			return -1;
		// For example, with 10 bytes and the cursor at 8, a 5-byte read copies 2 and the next read
		// returns -1.
		int remain = buf.length - cursor;
		if ( remain <= 0 )
			return -1;
		int n = len < remain ? len : remain;
		System.arraycopy( buf, cursor, b, off, n );
		cursor += n;
		return n;
	}

	public int write( byte[] b )
	{
		return write( b, 0, b.length );
	}

	public int write( byte[] b, int off, int len )
	{
		// Writes always append after the existing bytes, regardless of where the read cursor is.
		byte[] nb = new byte[buf.length + len];
		System.arraycopy( buf, 0, nb, 0, buf.length );
		System.arraycopy( b, off, nb, buf.length, len );
		buf = nb;
		try
		{
			if ( rs != null )
			{
				if ( rs.getNumRecords() > 0 )
					rs.setRecord( 1, buf, 0, buf.length );
				else
					rs.addRecord( buf, 0, buf.length );
			}
		}
		catch ( Exception e )
		{
		}
		return len;
	}

	public int sizeOf()
	{
		return buf == null ? 0 : buf.length;
	}

	public void close()
	{
		try
		{
			if ( rs != null )
				rs.closeRecordStore();
		}
		catch ( Exception e )
		{
		}
	}

}
