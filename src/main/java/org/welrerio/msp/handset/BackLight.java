/*
 * Exposes a static alwaysOn call whose body performs no action.
 */
package org.welrerio.msp.handset;

public class BackLight
{

	public static void alwaysOn()
	{
		// 空实现
	}

}
