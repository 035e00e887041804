/*
 * Drives the Test view, a renderer that runs the menu and levels like SmackIt.render, by calling
 * its surface and frame methods directly through Host.play(view, n) and sending taps straight to
 * its onTouchEvent. Host.start is needed only for the activity and the GL object it provides.
 */
package com.galbenex.SmackIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TestViewTest
{
	private static void tap(Test view, int iX, int iY)
	{
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, iX, iY, 0));
	}

	// Job 12: the Test view builds the menu on surface change, START runs a level, a finished level
	// returns to the menu, a surface change releases the level it drops, setTextView fades the ad
	// in, and onPause stops the menu's music.
	@org.junit.Test
	public void theTestViewRunsTheMenuAndALevel()
	{
		Host.start();
		Test view = new Test(Host.activity);
		// A tap while the render thread has set state 1 but not yet made the level.
		ReflectionHelpers.setField(view, "m_iState", 1);
		// The view must take this tap without a level, or the test fails with the exception.
		tap(view, 90, 160);
		AdView ad = new AdView(Host.activity, null);
		ad.setVisibility(View.INVISIBLE);
		// Given an invisible ad, setTextView makes it visible with a 400 ms fade.
		view.setTextView(new TextView(Host.activity), ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(400, ((AlphaAnimation) ad.getAnimation()).getDuration());

		view.onSurfaceCreated(Host.gl.gl, null);
		view.onSurfaceChanged(Host.gl.gl, 320, 480);
		assertNotNull(Host.get(view, "m_MainMenu"));
		// A second of frames, START at (90, 160), then a second more, reaches state 1, a level.
		Host.play(view, 60);
		tap(view, 90, 160);
		Host.play(view, 60);
		assertEquals(1, (int) Host.get(view, "m_iState"));

		ReflectionHelpers.setField(Host.get(view, "m_Level"), "m_LevelState", cBaseLevel.eLevelState.eGameOver);
		// One frame after game over puts the view back at the menu.
		Host.play(view, 1);
		assertEquals(0, (int) Host.get(view, "m_iState"));

		Host.play(view, 60);
		tap(view, 90, 160);
		Host.play(view, 60);
		MediaPlayer levelMusic = Host.get(view, "m_Level", "m_sound", "m_music");
		// The level's player reaches END, the state MediaPlayer takes after release, and the view
		// is back at the menu.
		view.onSurfaceChanged(Host.gl.gl, 320, 480);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(levelMusic).getState());
		assertEquals(0, (int) Host.get(view, "m_iState"));
		MediaPlayer music = Host.get(view, "m_MainMenu", "m_sound", "m_music");
		view.onPause();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(music).getState());
	}
}
