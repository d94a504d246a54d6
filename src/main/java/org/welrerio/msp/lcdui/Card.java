/*
 * A full-screen Canvas that reports a logical size instead of the physical one. It passes a
 * wrapper of the MIDP Graphics to the paint(Graphics) overload for subclasses, and turns key and
 * touch input into keyNotify calls. Keys pass through Tools.convertKey, while touches are first
 * mapped to a key code by screen region. The static currentCard lets nativeGameAction reach a live
 * Canvas.
 */
package org.welrerio.msp.lcdui;

import javax.microedition.lcdui.Canvas;

public class Card extends Canvas
{

	// 逻辑分辨率：物理屏不小于 320x380 时固定为 320x380，否则取物理尺寸。
	private int logicW = -1, logicH = -1;

	// 最近创建的 Card。
	private static Card currentCard;

	public Card()
	{
		// Set on construction rather than on display, so the newest Card wins even if another one
		// is showing.
		currentCard = this;
		setFullScreenMode( true );
	}

	static int nativeGameAction( int keyCode )
	{
		Card c = currentCard;
		if ( c == null )
			return 0;
		try
		{
			return c.getGameAction( keyCode );
		}
		catch ( Exception e )
		{
			// getGameAction rejects invalid key codes with an exception; that case and a missing
			// card both give 0.
			return 0;
		}
	}

	/**
	 * For example, 240x320 gives 240x320, 480x800 gives 320x380, and 0x0 before layout gives
	 * 320x380.
	 */
	private void recompute()
	{
		int pw = super.getWidth(), ph = super.getHeight();
		if ( pw >= 320 && ph >= 380 )
		{
			logicW = 320;
			logicH = 380;
		}
		else if ( pw > 0 && ph > 0 )
		{
			logicW = pw;
			logicH = ph;
		} // 物理屏更小
		else
		{
			logicW = 320;
			logicH = 380;
		} // 尚无物理尺寸
	}

	public int getWidth()
	{
		// The first computed size is kept until sizeChanged, even a 320x380 default taken before
		// the real size was known.
		if ( logicW <= 0 )
			recompute();
		return logicW;
	}

	public int getHeight()
	{
		if ( logicH <= 0 )
			recompute();
		return logicH;
	}

	public int physicalWidth()
	{
		return super.getWidth();
	}

	public int physicalHeight()
	{
		return super.getHeight();
	}

	public void sizeChanged( int w, int h )
	{
		super.sizeChanged( w, h );
		recompute();
	}

	public void paint( Graphics g )
	{
	}

	// 把 MIDP Graphics 包装后交给 paint(Graphics)；包装对象在同一目标上复用并重置状态，
	// 绘制期间 clip 设为整张卡片，之后恢复原 clip。
	public void paint( javax.microedition.lcdui.Graphics base )
	{
		if ( wrap != null && wrap.sameTarget( base ) )
		{
			wrap.resetState();
		}
		else
		{
			wrap = new Graphics( base );
		}
		try
		{
			int savedX = base.getClipX();
			int savedY = base.getClipY();
			int savedW = base.getClipWidth();
			int savedH = base.getClipHeight();
			base.setClip( 0, 0, getWidth(), getHeight() );
			paint( wrap );
			base.setClip( savedX, savedY, savedW, savedH );
		}
		catch ( Exception e )
		{
			// Reached when the clip calls or the subclass paint throw, so paint(wrap) can run a
			// second time with the clip left untouched.
			paint( wrap );
		}
	}

	private Graphics wrap;

	// 子类覆盖以处理隐藏/显示；mode: false=隐藏，true=显示。
	public void showNotify( boolean mode )
	{
	}

	protected void hideNotify()
	{
		showNotify( false );
	}

	protected void showNotify()
	{
		showNotify( true );
	}

	// 子类覆盖以处理按键；press: 1=按下，2=抬起。
	protected boolean keyNotify( int press, int raw )
	{
		return false;
	}

	// 转换后的键值为 194 或 195 时不派发。
	public void keyPressed( int raw )
	{
		int gk = Tools.convertKey( raw );
		if ( gk != 194 && gk != 195 )
		{
			keyNotify( 1, gk );
			return;
		}
	}

	public void keyReleased( int raw )
	{
		int gk = Tools.convertKey( raw );
		if ( gk != 194 && gk != 195 )
		{
			keyNotify( 2, gk );
			return;
		}
	}

	// 长按按“按下”派发。
	public void keyRepeated( int raw )
	{
		int gk = Tools.convertKey( raw );
		if ( gk != 194 && gk != 195 )
		{
			keyNotify( 1, gk );
			return;
		}
	}

	public boolean hasPointerEvents()
	{
		return true;
	}

	// 触点超出逻辑尺寸时按物理尺寸缩放到逻辑坐标，再按区域换算为键码。
	public void pointerPressed( int px, int py )
	{
		int w = getWidth(), h = getHeight();
		int lx = px, ly = py;
		// Points inside the logical rectangle are used as they are, even on a larger screen. For
		// example, with logical 320x380 on 640x760, a touch at (600,700) scales to (300,350),
		// which keyAt maps to -7.
		if ( px > w || py > h )
		{
			int pw = physicalWidth(), ph = physicalHeight();
			if ( pw > 0 && ph > 0 )
			{
				lx = px * w / pw;
				ly = py * h / ph;
			}
		}
		keyNotify( 1, Tools.convertKey( keyAt( lx, ly, w, h ) ) );
	}

	public void pointerReleased( int px, int py )
	{
		// Release always reports key value 2, whatever was pressed.
		keyNotify( 2, 2 );
	}

	// 底部 1/5 分三段：左软键 / 中键 / 右软键；其余区域按相对中心的方向给方向键，中心区域为中键。
	private int keyAt( int x, int y, int w, int h )
	{
		if ( w <= 0 || h <= 0 )
			return -5;
		if ( y >= h - h / 5 ) // 底栏区
		{
			if ( x < w / 3 )
				return -6; // 左软键
			if ( x >= w * 2 / 3 )
				return -7; // 右软键
			return -5; // 中键
		}
		int dx = x - w / 2, dy = y - h / 2;
		// For 320x380 the centre box is |dx|<80 and |dy|<95. The point (300,100) gives dx=140 and
		// dy=-90, so the result is -4. Equal |dx| and |dy| choose up or down.
		if ( Math.abs( dx ) < w / 4 && Math.abs( dy ) < h / 4 )
			return -5; // 中心
		if ( Math.abs( dx ) > Math.abs( dy ) )
			return dx > 0 ? -4 : -3; // 右 -4，左 -3
		return dy > 0 ? -2 : -1; // 下 -2，上 -1
	}
}
