/*
 * Host's static fields (activity, controller, gl) are shared by every test class, so start must
 * run first in each test: it clears the loop record, sets the media length, resets Global and only
 * then builds the activity and its surface. After that, play drives frames and looper time, tap
 * sends input, and get, sounds, hitSoundPlayed and seen read private state by reflection. Nothing
 * here calls back into Host, so tests may mix these calls freely once start has run.
 */
package com.galbenex.SmackIt;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for SmackIt under Robolectric: creates the activity, gives its renderer
 * the stand-in GL and a 320 x 480 surface, draws 60 frames and runs one second of main-looper
 * time per second of play, and hands taps to the activity as ACTION_UP touches.
 */
class Host
{
	static StandInGL gl;
	static SmackIt activity;
	static ActivityController<SmackIt> controller;

	/** Robolectric's sound pool, which also keeps the streams that setLoop is given. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool
	{
		/**
		 * Static, so it spans a whole test. start clears it. Stream IDs are added in the order
		 * setLoop(…, 0) arrives, and duplicates are kept.
		 */
		static final List<Integer> s_LoopsCleared = new ArrayList<>();

		@Implementation
		protected void setLoop(int iStreamID, int iLoop)
		{
			// Only a loop count of 0 is recorded. Other counts are dropped, and super is not
			// called.
			if ( iLoop == 0 ) s_LoopsCleared.add(iStreamID);
		}
	}

	static SmackIt start()
	{
		Pool.s_LoopsCleared.clear();
		// A day long, so that looping players do not flood the looper.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
		// Global's fields are static and outlive one test, so they are reset here, before setup,
		// for every test to start from the same values.
		Global.score = 0;
		Global.iBent = 0;
		Global.fVolume = 1;
		Global.fMusicVolume = 1;
		Global.bShowHighScores = false;
		// setup() takes the activity through create, start and resume, so SmackIt.render exists
		// before the next lines use it.
		controller = Robolectric.buildActivity(SmackIt.class).setup();
		activity = controller.get();
		gl = new StandInGL();
		// Created, then changed, in the order a GLSurfaceView calls them. The surface change is
		// what builds the menu.
		SmackIt.render.onSurfaceCreated(gl.gl, null);
		SmackIt.render.onSurfaceChanged(gl.gl, 320, 480);
		return activity;
	}

	static void play(GLSurfaceView.Renderer renderer, int iFrames)
	{
		for ( int i = 0; i < iFrames; i++ )
		{
			// No GL thread runs. Frames are drawn on the test thread, and the looper idle after
			// each one runs the timers and posted work due by then.
			renderer.onDrawFrame(gl.gl);
			// 40 steps of 17 ms and 20 of 16 ms make a second of 60 frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i % 3 == 2 ? 16 : 17));
		}
	}

	static void play(int iSeconds)
	{
		// Sixty frames a second. An iSeconds of 0 plays nothing.
		play(SmackIt.render, 60 * iSeconds);
	}

	static void tap(int iX, int iY)
	{
		// A lone ACTION_UP with down and event times of 0 and no DOWN before it, so the game must
		// act on the UP alone.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, iX, iY, 0));
	}

	/** Follows a path of fields, private ones too: get(render, "m_MainMenu", "m_sound"). */
	@SuppressWarnings("unchecked")
	static <T> T get(Object object, String... szPath)
	{
		// Each name is looked up on the previous result. An empty path returns the object itself,
		// and a wrong name makes ReflectionHelpers throw.
		for ( String szField : szPath )
			object = ReflectionHelpers.getField(object, szField);
		return (T) object;
	}

	/** The sound pool of a menu or level. */
	static ShadowSoundPool sounds(Object owner)
	{
		SoundPool pool = get(owner, "m_sound", "m_sounds");
		return shadowOf(pool);
	}

	static boolean hitSoundPlayed(Object owner)
	{
		ShadowSoundPool sounds = sounds(owner);
		// Any one of the three hit sounds counts.
		return sounds.wasResourcePlayed(R.raw.hit2) || sounds.wasResourcePlayed(R.raw.hit3) || sounds.wasResourcePlayed(R.raw.hit4);
	}

	static String seen()
	{
		int iState = get(SmackIt.render, "m_iState");
		// m_iLevel is 0-based, so it is printed plus one. m_iQuads holds only the last
		// glDrawArrays call's count.
		return (iState == 0 ? "menu" : "level " + ((int) get(SmackIt.render, "m_iLevel") + 1)) + ": quads drawn " + gl.m_iQuads + ", texture " + gl.m_iBoundTexture + ", ad "
			+ (Global.ad.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", score " + Global.score;
	}
}
