/*
 * Runs the game headless and prints Host.seen() after start and after each tap given in the taps
 * property, e.g. -Dtaps="90,160 5,5".
 */
package com.galbenex.SmackIt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: SmackIt in its host, one second of play, then each tap of -Dtaps="x,y x,y" followed
 * by one second of play, printing what can be seen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run()
	{
		Host.start();
		Host.play(1);
		System.out.println("start: " + Host.seen());
		// An unset property splits to one empty string, which is skipped. A pair without a comma
		// or with a non-number throws.
		for ( String szTap : System.getProperty("taps", "").trim().split("\\s+") )
		{
			if ( szTap.isEmpty() ) continue;
			String[] szXY = szTap.split(",");
			Host.tap(Integer.parseInt(szXY[0]), Integer.parseInt(szXY[1]));
			Host.play(1);
			System.out.println("tap " + szTap + ": " + Host.seen());
		}
	}
}
