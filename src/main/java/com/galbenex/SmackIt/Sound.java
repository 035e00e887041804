/*
 * Wraps one looping MediaPlayer for music and a SoundPool of up to four simultaneous effects, with
 * volumes taken from Global. SetContext must come first because it creates the pool, and PlayMusic
 * must run before StopMusic, SetMusicVolume or Release, which use the player.
 */
package com.galbenex.SmackIt;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class Sound
{
	Context m_context;
	private MediaPlayer m_music;
	private SoundPool m_sounds;
	
	void SetContext(Context context)
	{
		m_context = context;
		// Up to 4 streams play at once on the music stream.
		m_sounds = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
	}
	
	void PlayMusic(int iResource)
	{
		// Each call creates a new player and overwrites the field.
		m_music = MediaPlayer.create(m_context, iResource);
		m_music.setLooping(true);
		m_music.start(); 
		m_music.setVolume(Global.fMusicVolume, Global.fMusicVolume);
	}
	
	int LoadSound(int iResource)
	{
		return m_sounds.load(m_context, iResource, 1);
	}
	
	void SetMusicVolume(float fVolume)
	{
		 m_music.setVolume(fVolume, fVolume);
	}
	
	void PlaySound(int iID)
	{
		// Priority 1, loop 0 so the sound plays once, normal rate.
		m_sounds.play(iID, Global.fVolume, Global.fVolume, 1, 0, 1f);
	}
	
	/**
	 * Returns the stream ID that StopSound takes.
	 */
	int LoopSound(int iID)
	{
		// Loop 1 plays the sound one extra time.
		return m_sounds.play(iID, Global.fVolume, Global.fVolume, 1, 1, 1f);
	}
	
	/**
	 * Silences rather than stops the stream that LoopSound returned: looping is cleared and the
	 * volume set to 0.
	 */
	void StopSound(int iStreamID)
	{
		m_sounds.setLoop(iStreamID, 0);
		m_sounds.setVolume(iStreamID, 0, 0);
	}
	
	void StopMusic()
	{
		m_music.stop();
	}
	
	void Release()
	{
		m_music.stop();
		m_music.release();
		m_sounds.release();
	}
}
