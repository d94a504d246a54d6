/*
 * Wraps a MIDP font. The face, style and size constants hold the MIDP values, getFont normalizes
 * face and size before asking MIDP for a font, and the measurement methods delegate to it.
 */
package org.welrerio.msp.lcdui;

public class Font
{

	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;

	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;

	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	final javax.microedition.lcdui.Font midp;

	Font( javax.microedition.lcdui.Font midp )
	{
		this.midp = midp;
	}

	public static Font getDefaultFont()
	{
		// Each call creates a new wrapper around the small plain system font.
		return new Font( javax.microedition.lcdui.Font.getFont( FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL ) );
	}

	public static Font getFont( int face, int style, int size )
	{
		return new Font( javax.microedition.lcdui.Font.getFont( toMidpFace( face ), style, toMidpSize( size ) ) );
	}

	private static int toMidpSize( int sz )
	{
		// For example, 0 maps to medium, up to 8 (negatives included) to small, 9 to 15 to medium,
		// and 16 or above to large.
		if ( sz == 0 )
			return SIZE_MEDIUM;
		if ( sz <= SIZE_SMALL )
			return SIZE_SMALL;
		if ( sz <= 15 )
			return SIZE_MEDIUM;
		return SIZE_LARGE;
	}

	private static int toMidpFace( int f )
	{
		if ( f == FACE_MONOSPACE )
			return FACE_MONOSPACE;
		if ( f == FACE_PROPORTIONAL )
			return FACE_PROPORTIONAL;
		// Any other face value, including combinations, falls back to the system face.
		return FACE_SYSTEM;
	}

	public int stringWidth( String s )
	{
		return midp.stringWidth( s );
	}

	public int getHeight()
	{
		return midp.getHeight();
	}

	public int getBaselinePosition()
	{
		return midp.getBaselinePosition();
	}

}
