/*
 * Tests the SmackIt activity itself. These cover its layout and views, the ad's fade and listener,
 * the switch between menu and level with the ad following it, and the lifecycle calls made through
 * Host.controller. music(owner) reaches the MediaPlayer of m_MainMenu or m_Level through the
 * render.
 */
package com.galbenex.SmackIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmackItTest
{
	@Before
	public void setUp()
	{
		Host.start();
		Host.play(1);
	}

	private static MediaPlayer music(String szOwner)
	{
		return Host.get(SmackIt.render, szOwner, "m_sound", "m_music");
	}

	// Job 1: the layout, the ad's fade-in and listener, Render on the surface, the menu on surface change.
	@Test
	public void startShowsTheLayoutTheAdAndTheMenu()
	{
		GLSurfaceView surface = Host.activity.findViewById(R.id.glsurfaceview);
		// mRenderer is GLSurfaceView's private field holding the renderer given to it.
		assertSame(SmackIt.render, ReflectionHelpers.getField(surface, "mRenderer"));
		assertSame(Global.text, Host.activity.findViewById(R.id.text));
		assertSame(Global.ad, Host.activity.findViewById(R.id.ad));
		assertEquals(View.VISIBLE, Global.ad.getVisibility());
		AlphaAnimation fade = (AlphaAnimation) Global.ad.getAnimation();
		assertEquals(400, fade.getDuration());
		assertEquals("SmackItListener", Host.get(Global.ad, "m_Listener").getClass().getSimpleName());

		assertNotNull(Host.get(SmackIt.render, "m_MainMenu"));
		assertEquals(R.raw.rag, shadowOf(music("m_MainMenu")).getSourceResId());
		// StandInGL keeps the last glDrawArrays call's vertex count divided by six, so the menu's
		// last draw holds 37 quads.
		assertEquals(37, Host.gl.m_iQuads);
	}

	// Job 3 and the ad timer: START runs level 1 from score 0 and the ad hides; back at the menu it shows.
	@Test
	public void startRunsLevelOneAndTheAdFollowsIt()
	{
		// A non-zero score beforehand, so the check below proves START resets it.
		Global.score = 70;
		Host.tap(90, 160);
		Host.play(1);
		assertNotNull(Host.get(SmackIt.render, "m_Level"));
		assertEquals(R.raw.tabac, shadowOf(music("m_Level")).getSourceResId());
		assertEquals(0, Global.score);
		assertEquals(View.INVISIBLE, Global.ad.getVisibility());
		assertEquals(99, Global.iBent);

		// Pause corner, then MAIN_MENU. The extra second lets the ad timer show the ad at the
		// menu.
		Host.tap(5, 5);
		Host.play(SmackIt.render, 1);
		Host.tap(55, 280);
		Host.play(SmackIt.render, 1);
		assertNotNull(Host.get(SmackIt.render, "m_MainMenu"));
		Host.play(1);
		assertEquals(View.VISIBLE, Global.ad.getVisibility());
		assertEquals(99, Global.iBent);
	}

	// Job 11: pausing stops the music of the menu or level that plays; destroying cleans up the ad
	// and ends the ad timer.
	@Test
	public void pauseStopsTheMusicAndDestroyCleansUpTheAd()
	{
		MediaPlayer menuMusic = music("m_MainMenu");
		// pause() reaches the activity's onPause, which must stop whichever player is live.
		Host.controller.pause();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(menuMusic).getState());

		Host.controller.resume();
		Host.tap(90, 160);
		Host.play(1);
		MediaPlayer levelMusic = music("m_Level");
		assertTrue(levelMusic.isPlaying());
		Host.controller.pause();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(levelMusic).getState());

		// destroy must run the ad's cleanup, which clears the listener.
		Host.controller.stop().destroy();
		assertNull(Host.get(Global.ad, "m_Listener"));
		// If any timer still ran after destroy, three seconds of looper time would change iBent
		// from 1.
		Global.iBent = 1;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, Global.iBent);
	}
}
