/*
 * Tests cBaseLevel as SmackIt.render runs it. setUp starts the host and taps START so that every
 * test begins inside a running first level. of, set and text read and write the current level's
 * private fields, so a test can jump to a case (a few seconds left, time up, game over) and then
 * draw a frame for the level to react. smack plays the player, tapping live critters frame by
 * frame. Host.Pool is installed as the shadow so that silenced loops can be checked.
 */
package com.galbenex.SmackIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Pool.class)
public class LevelTest
{
	@Before
	public void setUp()
	{
		Host.start();
		startLevel();
	}

	private static void startLevel()
	{
		// The first second lets the menu settle. (90, 160) is START, and the second second lets
		// the level begin.
		Host.play(1);
		Host.tap(90, 160);
		Host.play(1);
	}

	private static cBaseLevel level()
	{
		// Read afresh on each call because the render holds a new level once the next one starts,
		// as in the won-level test.
		return Host.get(SmackIt.render, "m_Level");
	}

	private static <T> T of(String szField)
	{
		return Host.get(level(), szField);
	}

	private static void set(String szField, Object value)
	{
		ReflectionHelpers.setField(level(), szField, value);
	}

	private static String text(String szField)
	{
		cText text = of(szField);
		return text.GetText();
	}

	/** Plays frames, tapping before each the first critter that a tap reaches. */
	private static void smack(int iFrames)
	{
		for ( int i = 0; i < iFrames; i++ )
		{
			// Re-read every frame. Only the first critter that is up, at the top or going down is
			// considered. If it is still fainter than alpha 20, no tap is made that frame, even
			// though a later critter might be visible.
			cBaseLevel.Enemy[] enemies = Host.get(level(), "m_Enemies");
			for ( cBaseLevel.Enemy enemy : enemies )
			{
				if ( enemy.state == cBaseLevel.Enemy.Up || enemy.state == cBaseLevel.Enemy.Top || enemy.state == cBaseLevel.Enemy.Down )
				{
					if ( enemy.sprite.GetAlpha() >= 20 )
						Host.tap((int) enemy.sprite.GetX() + 40, (int) enemy.sprite.GetY() + 40);
					break;
				}
			}
			// One frame per pass, so at most one tap per frame.
			Host.play(SmackIt.render, 1);
		}
	}

	// Job 6: the countdown; a hit scores 5; a miss costs 5 seconds only while more than 5 remain;
	// the flying item scores 25; critters come faster; the alarm sounds under 5 seconds.
	@Test
	public void hitsMissesTheItemAndTheCountdown()
	{
		Host.play(1);
		assertEquals(59, (int) of("m_iTimeLimit"));
		assertEquals("59", text("m_Timer"));
		// At most 600 frames (ten seconds). The loop stops at the first hit, so the score is
		// exactly 5.
		for ( int i = 0; i < 600 && (int) of("m_iEnemiesHit") == 0; i++ )
			smack(1);
		assertEquals(1, (int) of("m_iEnemiesHit"));
		assertEquals(5, Global.score);
		assertTrue(Host.hitSoundPlayed(level()));

		set("m_iTimeLimit", 6);
		set("m_startTime", System.currentTimeMillis());
		// With 6 seconds left, a miss costs 5 and leaves 1 (checked below), which is under 5, so
		// the alarm also sounds. 144 is 16 left of the tap's x of 160.
		Host.tap(160, 160);
		Host.play(SmackIt.render, 1);
		assertEquals(1, (int) of("m_iTimeLimit"));
		cSprite miss = of("m_Miss");
		assertEquals(144, miss.GetX(), 0);
		assertTrue(Host.sounds(level()).wasResourcePlayed(R.raw.missed1));
		assertTrue(Host.sounds(level()).wasResourcePlayed(R.raw.timewarning2));
		set("m_iTimeLimit", 5);
		set("m_startTime", System.currentTimeMillis());
		// With exactly 5 left, the miss is counted but costs no time, so the limit stays 5.
		Host.tap(160, 160);
		Host.play(SmackIt.render, 1);
		assertEquals(5, (int) of("m_iTimeLimit"));
		assertEquals(2, (int) of("m_iEnemiesMissed"));

		set("m_iTimeLimit", 60);
		int iAttempts = of("m_iHitAttempts");
		cBaseLevel.cItem item = of("m_Item");
		item.state = cBaseLevel.cItem.Flying;
		item.direction = cBaseLevel.cItem.Right;
		item.sprite.SetPosition(100, 60);
		// The item is put at (100, 60), flying right, and the tap at (150, 110) lands on it. The
		// score goes 5 + 25 = 30, and it counts as neither a miss nor an attempt.
		Host.tap(150, 110);
		Host.play(SmackIt.render, 1);
		assertEquals(30, Global.score);
		assertEquals(60, (int) of("m_iTimeLimit"));
		assertEquals(2, (int) of("m_iEnemiesMissed"));
		assertEquals(iAttempts, (int) of("m_iHitAttempts"));
		assertEquals(cBaseLevel.cItem.Hit, item.state);
		assertTrue(Host.sounds(level()).wasResourcePlayed(R.raw.hitplane));

		// Twenty seconds of hits, inside the 60 just set.
		smack(60 * 20);
		assertTrue((int) of("m_iLimit") < 40);
	}

	// Job 7: the top-left corner pauses; CONTINUE resumes; MAIN_MENU leaves for the menu.
	@Test
	public void pauseContinueAndLeave()
	{
		// (5, 5) is the pause corner. (65, 200) is CONTINUE, and (55, 280) is MAIN_MENU.
		Host.tap(5, 5);
		Host.play(1);
		assertEquals(cBaseLevel.eLevelState.ePause, of("m_LevelState"));
		assertEquals(View.VISIBLE, Global.ad.getVisibility());
		Host.tap(65, 200);
		Host.play(1);
		assertEquals(cBaseLevel.eLevelState.eRunning, of("m_LevelState"));
		assertEquals(View.INVISIBLE, Global.ad.getVisibility());

		Host.tap(5, 5);
		Host.play(1);
		Host.tap(55, 280);
		Host.play(1);
		// State 0 is the menu, and the level index goes back to the first.
		assertEquals(0, (int) Host.get(SmackIt.render, "m_iState"));
		assertEquals(0, (int) Host.get(SmackIt.render, "m_iLevel"));
	}

	// Job 8: both targets met at time up gives WELL_DONE, then the speed bonus, its results, and the
	// next level with its own texture, music and targets.
	@Test
	public void aWonLevelGoesThroughTheBonusToTheNextLevel()
	{
		// Sixty-one seconds of hitting runs past the 60-second limit with the targets met.
		smack(60 * 61);
		assertEquals(cBaseLevel.eLevelState.eWon, of("m_LevelState"));
		Host.play(2);
		assertEquals("WELL_DONE", text("m_Score"));
		int iScore = Global.score;

		Host.tap(160, 160);
		// Up to ten seconds of smacking until the bonus is scored. 50 is then expected on top of
		// the score at WELL_DONE.
		for ( int i = 0; i < 600 && (int) of("m_iBonusScore") == 0; i++ )
			smack(1);
		assertEquals(iScore + 50, Global.score);
		Host.play(SmackIt.render, 1);
		Host.tap(160, 160);
		Host.play(3);
		cText[] info = of("m_pInfoText");
		assertEquals("BONUS_SCORE:_50", info[2].GetText());

		// Moving on sets the level index to 1, the second level.
		Host.tap(160, 160);
		Host.play(SmackIt.render, 2);
		assertEquals(1, (int) Host.get(SmackIt.render, "m_iLevel"));
		assertEquals(cBaseLevel.eLevel.eAngels, of("m_Level"));
		assertEquals(50, (int) of("m_iTargetHit"));
		assertEquals(50, (int) of("m_iTargetAccuracy"));
		MediaPlayer music = Host.get(level(), "m_sound", "m_music");
		assertEquals(R.raw.unspeakable, shadowOf(music).getSourceResId());
	}

	/**
	 * Forces a running level to time up with the given counts, draws one frame and returns the
	 * state it reached.
	 */
	private static cBaseLevel.eLevelState timeUp(int iHits, int iAttempts)
	{
		set("m_LevelState", cBaseLevel.eLevelState.eRunning);
		set("m_iEnemiesHit", iHits);
		set("m_iHitAttempts", iAttempts);
		set("m_iTimeLimit", 0);
		Host.play(SmackIt.render, 1);
		return of("m_LevelState");
	}

	// Job 8: the level is won only when both the hit and the accuracy targets are met.
	@Test
	public void bothTargetsMustBeMet()
	{
		// The three cases bracket the targets the first level is expected to have. 40 hits of 100
		// attempts is exactly 40% and wins. 40 of 101 falls just under 40%. 39 of 39 is perfect
		// accuracy but one hit short.
		assertEquals(cBaseLevel.eLevelState.eWon, timeUp(40, 100));
		assertEquals(cBaseLevel.eLevelState.eLost, timeUp(40, 101));
		assertEquals(cBaseLevel.eLevelState.eLost, timeUp(39, 39));
	}

	// Job 9: a level with no tap at all is lost: GAME_OVER, with the alarm's stream silenced at time
	// up, then a tap returns to the menu.
	@Test
	public void anUntappedLevelIsLostAndReturnsToTheMenu()
	{
		set("m_iTimeLimit", 1);
		// With a 1-second limit and no taps, three seconds reach time up and the GAME_OVER screen.
		Host.play(3);
		assertEquals(cBaseLevel.eLevelState.eLost, of("m_LevelState"));
		assertEquals("GAME_OVER", text("m_Score"));
		// Robolectric's sound pool gives each played stream the ID 1.
		assertEquals(List.of(1), Host.Pool.s_LoopsCleared);
		Host.tap(160, 160);
		Host.play(1);
		assertEquals(0, (int) Host.get(SmackIt.render, "m_iState"));
		// Back at the menu the ad shows again.
		assertEquals(View.VISIBLE, Global.ad.getVisibility());
	}

	private static void finishFourthLevel(int iScore)
	{
		// Index 3 is the fourth level. A game over there with progress set is what sends the score
		// to the high scores; one second lets the render return to the menu.
		ReflectionHelpers.setField(SmackIt.render, "m_iLevel", 3);
		Global.score = iScore;
		set("m_bProgress", true);
		set("m_LevelState", cBaseLevel.eLevelState.eGameOver);
		Host.play(1);
	}

	// Job 10: the fourth level's score goes into the top three, in order, they are saved, and the
	// menu opens on the high scores.
	@Test
	public void theFourthLevelEntersTheHighScores()
	{
		Global.highscore0 = 500;
		Global.highscore1 = 300;
		Global.highscore2 = 100;
		// 400 falls between 500 and 300, so 300 moves to third and 100 drops out. The list is
		// saved under "MyPrefsFile".
		finishFourthLevel(400);
		cText[] texts = Host.get(SmackIt.render, "m_MainMenu", "m_Text");
		assertEquals("1: 500", texts[2].GetText());
		assertEquals("2: 400", texts[3].GetText());
		assertEquals("3: 300", texts[4].GetText());
		SharedPreferences settings = Host.activity.getSharedPreferences("MyPrefsFile", 0);
		assertEquals(400, settings.getInt("highscore1", 0));
		assertEquals(300, settings.getInt("highscore2", 0));

		// (160, 100) leaves the high scores for the menu, and a new level is then started from it.
		Host.tap(160, 100);
		startLevel();
		// 600 beats all three, so the list becomes 600, 500, 400.
		finishFourthLevel(600);
		assertEquals(600, Global.highscore0);
		assertEquals(500, Global.highscore1);
		assertEquals(400, Global.highscore2);
	}
}
