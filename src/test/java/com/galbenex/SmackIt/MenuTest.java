/*
 * Tests cMainMenu as SmackIt.render runs it. setUp starts the host, plays a second and keeps the
 * menu object. Taps then move between the menu, OPTIONS and HIGH_SCORES screens. text(i) reads the
 * menu's shared label array, which each screen relabels, so the same index shows START on one
 * screen and MUSIC_ON on another.
 */
package com.galbenex.SmackIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	private cMainMenu m_Menu;

	@Before
	public void setUp()
	{
		Host.start();
		Host.play(1);
		m_Menu = Host.get(SmackIt.render, "m_MainMenu");
	}

	private String text(int i)
	{
		cText[] texts = Host.get(SmackIt.render, "m_MainMenu", "m_Text");
		return texts[i].GetText();
	}

	private boolean critterShows()
	{
		for ( cMainMenu.Enemy enemy : m_Menu.m_Enemies )
			if ( enemy.sprite.GetAlpha() > 0 && enemy.sprite.GetY() < 450 ) return true;
		return false;
	}

	// Job 2: the menu loads its texture and music; clouds drift; a risen critter is hit, sinks and
	// is put back in its hole, and a critter shows again soon after.
	@Test
	public void menuAnimatesAndATappedCritterGoesBackToItsHole()
	{
		MediaPlayer music = Host.get(m_Menu, "m_sound", "m_music");
		assertEquals(R.raw.rag, shadowOf(music).getSourceResId());
		assertTrue(music.isPlaying());
		cSprite[] clouds = Host.get(m_Menu, "m_Clouds");
		assertTrue(clouds[0].GetX() < 350);

		cMainMenu.Enemy critter = null;
		// Up to 600 frames for a critter at the top. The last one found in that frame is taken,
		// and none found leaves critter null.
		for ( int i = 0; critter == null && i < 600; i++ )
		{
			Host.play(SmackIt.render, 1);
			for ( cMainMenu.Enemy enemy : m_Menu.m_Enemies )
				if ( enemy.state == cMainMenu.Enemy.Top ) critter = enemy;
		}
		Host.tap((int) critter.sprite.GetX() + 40, (int) critter.sprite.GetY() + 40);
		Host.play(SmackIt.render, 2);
		assertEquals(cMainMenu.Enemy.Hit, critter.state);
		assertEquals(200, critter.sprite.m_iRed);
		assertTrue(Host.hitSoundPlayed(m_Menu));

		for ( int i = 0; critter.state != cMainMenu.Enemy.Hidden && i < 600; i++ )
			Host.play(SmackIt.render, 1);
		// Once hidden, the critter's sprite is back at its hole's bottom y.
		assertEquals(critter.iBottomY, critter.sprite.GetY(), 0);
		int iFrames = 0;
		for ( ; !critterShows() && iFrames < 600; iFrames++ )
			Host.play(SmackIt.render, 1);
		// Under 30 frames is less than half a second at 60 frames a second.
		assertTrue(iFrames < 30);
	}

	// Job 2: a tap on the flying item turns it to smoke with the hitplane sound.
	@Test
	public void aTappedItemTurnsToSmoke()
	{
		cMainMenu.cItem item = Host.get(m_Menu, "m_Item");
		// Waits until the item flies between x 20 and 200, so the tap at x + 20, y 70 lands on it
		// on the surface.
		for ( int i = 0; i < 600 && !(item.state == cMainMenu.cItem.Flying && item.sprite.GetX() > 20 && item.sprite.GetX() < 200); i++ )
			Host.play(SmackIt.render, 1);
		Host.tap((int) item.sprite.GetX() + 20, 70);
		Host.play(SmackIt.render, 1);
		assertEquals(cMainMenu.cItem.Hit, item.state);
		assertTrue(Host.sounds(m_Menu).wasResourcePlayed(R.raw.hitplane));
	}

	// Job 4: both toggles flip their labels and volumes; MAIN_MENU saves them and the next surface
	// change reads them back.
	@Test
	public void optionsToggleSaveAndReloadTheSettings()
	{
		MediaPlayer music = Host.get(m_Menu, "m_sound", "m_music");
		// (70, 220) opens OPTIONS. There (10, 160) toggles the music, (10, 220) toggles the sound
		// effects and (10, 280) is MAIN_MENU.
		Host.tap(70, 220);
		Host.play(1);
		assertEquals("MUSIC_ON", text(1));
		assertEquals("SOUND_FX_ON", text(2));
		assertEquals("MAIN_MENU", text(3));

		Host.tap(10, 160);
		Host.play(1);
		assertEquals("MUSIC_OFF", text(1));
		assertEquals(0, Global.fMusicVolume, 0);
		// The volume reaches the playing MediaPlayer itself, not only Global.
		assertEquals(0, shadowOf(music).getLeftVolume(), 0);
		Host.tap(10, 160);
		Host.play(1);
		assertEquals("MUSIC_ON", text(1));
		assertEquals(1, shadowOf(music).getLeftVolume(), 0);
		// A third music tap, so music ends off before the sound effects are turned off.
		Host.tap(10, 160);
		Host.play(1);
		Host.tap(10, 220);
		Host.play(1);
		assertEquals("SOUND_FX_OFF", text(2));
		assertEquals(0, Global.fVolume, 0);

		Host.tap(10, 280);
		Host.play(1);
		assertEquals("START", text(1));
		SharedPreferences settings = Host.activity.getSharedPreferences("MyPrefsFile", 0);
		assertFalse(settings.getBoolean("music", true));
		assertFalse(settings.getBoolean("sound", true));

		// The Globals are set back to on, so the next asserts can only pass if onSurfaceChanged
		// reads the saved false values.
		Global.g_bMusic = Global.g_bSoundFX = true;
		Global.fMusicVolume = Global.fVolume = 1;
		SmackIt.render.onSurfaceChanged(Host.gl.gl, 320, 480);
		assertFalse(Global.g_bMusic || Global.g_bSoundFX);
		assertEquals(0, Global.fMusicVolume, 0);
		assertEquals(0, Global.fVolume, 0);
	}

	// Job 5: HIGH_SCORES shows the saved top three; a tap returns to the menu.
	@Test
	public void highScoresShowTheSavedTopThree()
	{
		// commit writes synchronously, so the reload on the next line sees these values.
		Host.activity.getSharedPreferences("MyPrefsFile", 0).edit().putInt("highscore0", 500)
			.putInt("highscore1", 300).putInt("highscore2", 100).commit();
		SmackIt.render.onSurfaceChanged(Host.gl.gl, 320, 480);
		Host.play(1);
		// (30, 280) is HIGH_SCORES, and (160, 100) leaves it.
		Host.tap(30, 280);
		Host.play(1);
		assertEquals("1: 500", text(2));
		assertEquals("2: 300", text(3));
		assertEquals("3: 100", text(4));

		Host.tap(160, 100);
		Host.play(1);
		assertEquals("START", text(1));
		assertEquals("HIGH_SCORES", text(3));
	}
}
