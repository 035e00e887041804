/*
 * Static state shared by the renderer, activity and sound code: audio switches and volumes, the ad
 * handshake flag, the three best scores, frame timing, and draw arrays with their fill counts.
 */
package com.galbenex.SmackIt;

import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Global
{
	public static FloatBuffer		textureBuffer;
	public static ByteBuffer		colourBuffer;
	public static ShortBuffer		vertexBuffer;
	public static AdView			ad;
	public static TextView 		text;

	public static boolean g_bMusic = true;
	public static boolean g_bSoundFX = true;
	public static int iTextureID = -1;
	
	public static boolean bTest = true;
	public static float timer = 0;
	public static float timerdiff = 0;
	public static float secsperframe = 0;
	
	/**
	 * Render sets 1 when a level starts and 0 on return to the menu; the activity's timer acts on
	 * it, then writes 99.
	 */
	public static int iBent = 0;
	
	public static float fVolume = 1;
	public static float fMusicVolume = 1;
	
	/**
	 * Render keeps these highest first and shifts lower entries down when a new score is inserted.
	 */
	public static int highscore0 = 0;
	public static int highscore1 = 0;
	public static int highscore2 = 0;
	
	public static int score = 0;
	public static boolean bShowHighScores = false;
	
	// store draw lists in here
	public static int SpriteCount = 6000;
	public static short vertices[] = new short[SpriteCount];
	public static byte colours[] = new byte[SpriteCount];
	public static float texture[] = new float[SpriteCount];
	
	public static int vertexCount = 0;
	public static int coloursCount = 0;
	public static int textureCount = 0;
}
