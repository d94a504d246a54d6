/*
 * Translates soft and side key codes to game-action numbers and shows Cards on the Jlet.active
 * display.
 */
package org.welrerio.msp.lcdui;

public class Display
{

	public static Display getDefaultDisplay()
	{
		return new Display();
	}

	public static int getGameAction( int keyCode )
	{
		switch ( keyCode )
		{
		case -7:
			return 99;
		case -6:
			return 90;
		case -4:
			return 5;
		case -3:
			return 2;
		default:
			// Any other key code, including up and down, gives 0.
			return 0;
		}
	}

	public void pushCard( Card card )
	{
		javax.microedition.lcdui.Display.getDisplay( Jlet.active ).setCurrent( card );
	}

}
