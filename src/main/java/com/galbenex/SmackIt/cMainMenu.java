/*
 * Runs an animated main menu on OpenGL ES. Update advances a state machine once per frame, Draw
 * renders the whole scene in one batched call, and HandleTap stores a touch that the next Update
 * consumes. The main, options and high-scores screens reuse the same six text objects by
 * relabelling and moving them. Behind those screens, three pop-up enemies, a flying item and three
 * clouds keep animating, and the enemies and item react to taps. SetData must supply the context
 * and GL handle before Load builds every sprite, frame, text and sound from one texture; the
 * caller then polls GetGameOver and GetSelection, and CleanUp or Clear release the sound and
 * texture.
 */
package com.galbenex.SmackIt;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;
import java.util.logging.Logger;

import javax.microedition.khronos.opengles.GL10;

public class cMainMenu 
{
	
	/**
	 * Update dispatches on this each frame; eFadeIn lasts one Update and then hands over to the
	 * main contents.
	 */
	private eMenuState m_State = eMenuState.eFadeIn;
	private cSprite m_Background;
	private cSprite m_Foreground;
	private cSprite m_OverlayMask;
	private cSprite m_TGC;
	private cSprite m_Overlay;
	private cSprite m_Logo;
	/**
	 * Sized for four, but Load creates and Draw and UpdateClouds use only indices 0 to 2.
	 */
	private cSprite m_Clouds[];
		
	private Random m_Generator;
	
	private Context m_Context;
	private GL10 m_gl;
	
	private int m_iClouds = 0;
	/**
	 * Pulse value driven by UpdateText, stepping by 8 between a floor just under 100 and a ceiling
	 * of 247 or 255.
	 */
	private int m_iTextAlpha;
	/**
	 * 0 means the pulse is falling and 1 means it is rising.
	 */
	private int m_iTextDirection;
	/**
	 * Advances 1, 2, 3, 1 each time a rise completes in UpdateText.
	 */
	private int m_iTextSelection;
	
	/**
	 * Step counter for DisplayOptions, 0 to 6; DisplayMainContents resets it to 0 on entry.
	 */
	private int m_iOptionsState;
	
	/**
	 * Reported by GetSelection: 1 when START begins the fade-out, otherwise the last label index
	 * tapped on the options screen.
	 */
	private int m_iSelection ;
	
	/**
	 * Step counter for DisplayHighScores, 0 to 6, reset to 0 on entry from the main contents.
	 */
	private int m_iHighScoresState;
	
	/**
	 * Becomes true only in eFadeOut once the overlay alpha stops rising, and nothing in this class
	 * clears it.
	 */
	private boolean m_bGameOver;
	
	private cText m_Text[];
	
	/**
	 * Set by HandleTap and cleared at the end of every Update, so each tap is seen by exactly one
	 * Update; only the last coordinates survive if several taps arrive between updates.
	 */
	private boolean m_bTap;
	private int m_iTapX;
	private int m_iTapY;
	
	private cTexture m_Texture;
	
	private Sound m_sound;
	private int[] m_iHitSound;
	/**
	 * Sound id returned by LoadSound for the item hit, played from UpdateItem.
	 */
	private int m_iHitItem;
	
	Logger logger = Logger.getLogger(cMainMenu.class.getName());
	
	// frame indices for the enemy sprites
	class Images
	{
	    public static final int iconpause = 0;
	    public static final int iconplay = 1;
	    public static final int looking0 = 0;
	    public static final int looking1 = 1;
	    public static final int looking2 = 2;
	    public static final int looking3 = 3;	    
	    public static final int wave0 = 4;
	    public static final int wave1 = 5;
	    public static final int wave2 = 6;
	    public static final int wave3 = 7;
	    public static final int hit0 = 8;
	    public static final int hit1 = 9;
	    public static final int hit2 = 10;

	}

	/**
	 * One flying item: frames 0 to 4 are its flight cycle and 5 to 10 its smoke; Left and Right
	 * fill direction, while Hidden, Flying and Hit fill state.
	 */
	class cItem
	{

	    public static final int item0 = 0;
	    public static final int item1 = 1;
	    public static final int item2 = 2;
	    public static final int item3 = 3;
	    public static final int item4 = 4;
	    public static final int smoke0 = 5;
	    public static final int smoke1 = 6;
	    public static final int smoke2 = 7;
	    public static final int smoke3 = 8;
	    public static final int smoke4 = 9;
	    public static final int smoke5 = 10;

	    public static final int Left = 0;
	    public static final int Right = 1;
	    public static final int Hidden = 2;
	    public static final int Flying = 3;
	    public static final int Hit = 4;

	    int state;
	    int iDelay;
	    int iTime;
	    int iFrame;
	    /**
	     * Highest flight frame before wrapping back to 0 in UpdateItem.
	     */
	    int iFrameCount;
	    int iMaxFrame;
	    /**
	     * Holds cItem.Left or cItem.Right, the way the item travels.
	     */
	    int direction;
	    
	    cSprite sprite;
	    public cItem()
	    {
	    	sprite = new cSprite();
	    }
	}

	
	// items
	private cItem m_Item;

	// item frames
	private cTexture m_ItemFrames[];
	
	enum eMenuState
	{
		eFadeIn,
		eDisplayMainContents,
		eDisplayStartGame,
		eDisplayOptions,
		eFadeOut,
		eDisplayHighScores
	};

	/**
	 * One pop-up enemy moving Hidden, Up, Top, Down, Hidden, or into Hit when tapped while
	 * visible; the Flying constant has no handler in UpdateEnemies.
	 */
	class Enemy
	{
		public static final int Hidden = 0;
		public static final int Up = 1;
		public static final int Down = 2;
		public static final int Top = 3;
		public static final int Hit = 4;
		public static final int Flying = 5;
		public static final int MAX_ENEMY = 9;
		
		int state;
		int iFrame;
		int iDelay;
		int iTime;

		/**
		 * Counts Top updates; it is reset only when the enemy is spawned, not when it leaves Top.
		 */
		int iTopDelay;
		int iTopY;
		int iBottomY;
		int iHitCycles;
		int iSpeedUp;
		int iSpeedDown;
		int iWaitAtTop;

		cSprite sprite;
		Enemy()
		{
			state = Hidden;
			iFrame = 0;
			// Updates to wait between animation frames; HandleEnemyHit lowers it to 4 and restores
			// 12 when the enemy hides.
			iDelay = 12;
			iTime = 0;
			iTopDelay = 0;
			iTopY = 0;
			iBottomY = 0;
			iHitCycles = 0;
			iSpeedUp = 0;
			iSpeedDown = 0;
			iWaitAtTop = 0;
			sprite = new cSprite();
		}
	}

	/**
	 * Filled by Load; Draw and UpdateEnemies index all three slots without null checks, so Load
	 * must run before either.
	 */
	Enemy m_Enemies[] = new Enemy[3];

	/**
	 * Index of the enemy last spawned, -1 at start so any index may pop up first.
	 */
	private int m_iLastPopup;
	
	/**
	 * Stops the music before releasing the player, then drops every reference; Texture.Delete
	 * needs m_gl still valid, and after this call Draw, Update and Load would hit null fields.
	 */
	public void CleanUp()
	{
		m_sound.StopMusic();
		m_sound.Release();

		m_iHitSound = null;
		m_sound = null;

		// Four matches the length of m_Clouds, including the unused last slot.
		for ( int i = 0; i < 4; ++i )
		    m_Clouds[i] = null;

		m_Background = null;
		m_Foreground = null;
		m_Logo = null;
		m_OverlayMask = null;
		m_Black = null;
		m_TGC = null;
		m_Overlay = null;

		m_Item = null;
		
		// cItem.smoke5 + 1 is 11, the length of m_ItemFrames.
		for ( int i = 0; i < cItem.smoke5 + 1; ++i )
		{
		    m_ItemFrames[i] = null;
		}
		m_Generator = null;

		for ( int i = 0; i < 6; ++i )
		    m_Text[i] = null;

		// Images.hit2 + 1 is 11, the length of m_EnemyFrames.
		for ( int i = 0; i < Images.hit2 + 1; ++i )
		    m_EnemyFrames[i] = null;

		for ( int i = 0; i < 3; ++i )
		    m_Enemies[i] = null;

		m_Texture.Delete(m_gl);
		m_Texture = null;
	}
	
	/**
	 * Must be called before Load, which passes m_Context and m_gl on to the texture, the text
	 * objects and the sound loader.
	 */
	public void SetData(Context context, GL10 gl)
	{
		m_Context = context;
		m_gl = gl;
		m_sound.SetContext(context);
	}
	
	/**
	 * Only allocates objects and sets counters; no texture or sound is loaded until Load.
	 */
	public cMainMenu()
	{
		m_bTap = false;
		m_iTapX = 0;
		m_iTapY = 0;
		m_Clouds = new cSprite[4];
		m_Background = new cSprite();
		m_Foreground = new cSprite();
		m_Logo = new cSprite();
		m_OverlayMask = new cSprite();
		m_TGC = new cSprite();
		m_Overlay = new cSprite();
		m_Item = new cItem();
		m_ItemFrames = new cTexture[cItem.smoke5 + 1];
		m_Generator = new Random();
		m_Text = new cText[6];
		m_Texture = new cTexture();
		m_sound = new Sound();
		m_iHitSound = new int[3];
		m_Black = new cSprite();
		m_iLastPopup = -1;

		m_iClouds = 0;

		m_iTextAlpha = 0;
		m_iTextDirection = 0;
		m_iTextSelection = 1;

		m_iSelection = 0;
		m_State = eMenuState.eFadeIn;
		m_iOptionsState = 0;
		m_iHighScoresState = 0;

		m_bGameOver = false;

		m_iHitItem = 0;
	}
	
	/**
	 * Releases only the sound and texture and leaves both fields null, so any later call that
	 * touches m_sound or m_Texture needs them rebuilt first.
	 */
	public void Clear()
	{
		m_sound.StopMusic();
        m_sound.Release();
        m_sound = null;
        m_Texture.Delete(m_gl);
        m_Texture = null;
	}
	
	public void StopMusic()
	{
        m_sound.StopMusic();
	}
	
	public void ClearGraphics()
	{
		
	}
	
	/**
	 * Loads a fresh copy of the menu texture, so Draw, which binds m_Texture's id for the whole
	 * batch, uses the reloaded one; only the foreground's own texture field is reassigned here.
	 */
	public void ReloadGraphics()
	{
		m_Texture  = new cTexture();
		m_Texture.Load(m_Context, m_gl, R.drawable.menu_texture);
		m_Foreground.m_Texture = m_Texture;
	}

	public void Load()
	{
		  // One-shot flag: the menu opens on the high-scores screen and the flag is cleared so
		  // later loads open normally.
		  if ( Global.bShowHighScores )
		    {
		        m_State = eMenuState.eDisplayHighScores;
		        Global.bShowHighScores = false;
		    }

		    m_Texture.Load(m_Context, m_gl, R.drawable.menu_texture);
		    // Every sprite, frame and text in the menu is cut from this one m_Texture, which is
		    // why Draw binds a single texture for the whole batch.
		    m_Background.AttachTexture(m_Texture, 0, 0, 320, 480);
		    m_Foreground.AttachTexture(m_Texture, 0, 736, 320, 110);
		    m_Foreground.SetPosition(0, 370);
		    m_Logo.AttachTexture(m_Texture, 0, 846, 181, 140);
		    m_Logo.SetPosition(69, 0);
		    // A tiny region is stretched to 320 by 100 and tinted black, placed at y 480 where the
		    // 320 by 480 background ends.
		    m_Black.AttachTexture(m_Texture, 214, 865, 2,2);
		    m_Black.SetPosition(0, 480);
		    m_Black.SetColour(0,0,0,255); 
		    m_Black.m_iWidth = 320;
		    m_Black.m_iHeight = 100;
		    // item, position and state
		    m_Item.state = cItem.Hidden;
		    // iFrameCount 4 makes the flight cycle use frames 0 to 4; the 11 frames below are 5
		    // flight frames followed by 6 smoke frames, matching the cItem constants.
		    m_Item.iFrame = 0;
		    m_Item.iDelay = 4;
		    m_Item.iTime = 0;
		    m_Item.iFrameCount = 4;
		    m_Item.sprite.CreateFrames(11);
		    m_Item.sprite.AddFrame(256, 480, 60, 88, m_Texture);
		    m_Item.sprite.AddFrame(256, 568, 60, 88, m_Texture);
		    m_Item.sprite.AddFrame(402, 165, 60, 88, m_Texture);
		    m_Item.sprite.AddFrame(462, 165, 60, 88, m_Texture);
		    m_Item.sprite.AddFrame(522, 165, 60, 88, m_Texture);    
		    m_Item.sprite.AddFrame(822, 165, 60, 60, m_Texture);
		    m_Item.sprite.AddFrame(762, 165, 60, 60, m_Texture);
		    m_Item.sprite.AddFrame(702, 165, 60, 60, m_Texture);
		    m_Item.sprite.AddFrame(642, 165, 60, 60, m_Texture);
		    m_Item.sprite.AddFrame(582, 165, 60, 60, m_Texture);
		    m_Item.sprite.AddFrame(256, 656, 60, 60, m_Texture);
		    m_Item.sprite.SetFrame(0);
		    m_Item.sprite.SetPosition(-150.0f, 30);
		    
		    // enemies
		    int enemyX[] = {-2,118,238,-2,118,238,-2,118,238};
		    // Only the first three x values are read because the loop runs three times: -2, 118
		    // and 238, spaced 120 apart.
		    int iEnemy = 0;
		    for ( int j = 0; j < 3; ++j )
		    {
		        m_Enemies[iEnemy] = new Enemy();
		        m_Enemies[iEnemy].state = Enemy.Hidden;
		        m_Enemies[iEnemy].iFrame = 0;
		        m_Enemies[iEnemy].iDelay = 12;
		        m_Enemies[iEnemy].iTime = 0;
		        // Each enemy rises from y 431 toward 386 at one pixel per update and waits at the
		        // top for about 100 updates.
		        m_Enemies[iEnemy].iBottomY = 431;
		        m_Enemies[iEnemy].iTopY = 386;
		        m_Enemies[iEnemy].iSpeedUp = 1;
		        m_Enemies[iEnemy].iSpeedDown = 1;
		        m_Enemies[iEnemy].iWaitAtTop = 100;
		        m_Enemies[iEnemy].sprite.CreateFrames(11);
		        m_Enemies[iEnemy].sprite.AddFrame(320, 77, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.AddFrame(181, 934, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.AddFrame(181, 846, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.AddFrame(320, 165, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.AddFrame(894, 77, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.AddFrame(812, 77, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.AddFrame(730, 77, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.AddFrame(648, 77, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.AddFrame(566, 77, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.AddFrame(484, 77, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.AddFrame(402, 77, 82, 88, m_Texture);
		        m_Enemies[iEnemy].sprite.SetFrame(0);
		        m_Enemies[iEnemy].sprite.SetPosition(enemyX[iEnemy], 431);
		        // Alpha 0 keeps a hidden enemy invisible even though Draw always draws it.
		        m_Enemies[iEnemy].sprite.SetAlpha(0);
		        iEnemy++;
		    }
		    
		    // overlay mask
		    m_OverlayMask.AttachTexture(m_Texture, 320, 0, 320, 30);
		    // Drawn after the enemies in Draw, so this strip from y 450 down covers their lower
		    // part while they sit at the bottom.
		    m_OverlayMask.SetPosition(0,450);
		    // clouds
		    for ( int i =0; i < 3; ++i )
		      m_Clouds[i] = new cSprite();

		    m_Clouds[0].AttachTexture(m_Texture, 514, 30, 89, 35);
		    m_Clouds[0].SetPosition(350, 350);
		    m_Clouds[1].AttachTexture(m_Texture, 640, 0, 67, 30);
		    m_Clouds[1].SetPosition(500, 200);
		    m_Clouds[2].AttachTexture(m_Texture, 263, 846, 44, 25);
		    m_Clouds[2].SetPosition(400, 130);

		    // load text
		    for ( int i = 0; i < 6; ++i )
		    {   
		    	// All six texts start off-screen at -1000 with a placeholder; index 0 is sized 36
		    	// and the rest 24, and Draw never draws index 0.
		    	m_Text[i] = new cText();
		    	m_Text[i].SetData(m_Context,m_gl);
				m_Text[i].AttachTexture(m_Texture, 0, 480, 256, 256);
				m_Text[i].SetText("0");
				m_Text[i].SetPosition(-1000,-1000);
			    if ( i == 0 )
			        	m_Text[i].SetDimensions(36, 36);
			    else
			        	m_Text[i].SetDimensions(24, 24);
			    m_Text[i].SetShiftingSize(true);
		    }

		    // The three main-menu labels; DisplayOptions and DisplayHighScores restore these same
		    // texts and positions when they return.
		    m_Text[1].SetText("START", 90, 160);
		    m_Text[2].SetText("OPTIONS", 70, 220);
		    m_Text[3].SetText("HIGH_SCORES", 30, 280);

		    m_sound.PlayMusic(R.raw.rag);
		    // The three ids are picked at random by UpdateEnemies for each enemy hit.
		    m_iHitSound[0] = m_sound.LoadSound(R.raw.hit2);
		    m_iHitSound[1] = m_sound.LoadSound(R.raw.hit3);
		    m_iHitSound[2] = m_sound.LoadSound(R.raw.hit4);
		    m_iHitItem = m_sound.LoadSound(R.raw.hitplane);
	}
	
	
	/**
	 * Resets the shared Global counters, lets each sprite append its geometry in painter's order
	 * with m_Black last and on top, then issues one draw call.
	 */
	public void Draw()
	{
		Global.vertexCount=0;
		Global.coloursCount=0;
		Global.textureCount=0;
		
		m_Background.Draw(m_gl);
		m_Foreground.Draw(m_gl);
		
		// Only the enemy draw is inside this loop; the lines after it run once.
		for ( int i = 0; i < 3; ++i )
		  m_Enemies[i].sprite.Draw(m_gl);
		  m_OverlayMask.Draw(m_gl);
		  m_Logo.Draw(m_gl);
		  
		  m_Item.sprite.Draw(m_gl);

		  for ( int i = 0; i < 3; ++i )
		    m_Clouds[i].Draw(m_gl);
		  // Starts at 1, so m_Text[0] is never drawn.
		  for ( int i = 1; i < 6; ++i )
		    m_Text[i].Draw();
		  m_Black.Draw(m_gl);
		  
		  Global.vertexBuffer = ShortBuffer.wrap(Global.vertices);
		  Global.textureBuffer = FloatBuffer.wrap(Global.texture);
		  Global.colourBuffer = ByteBuffer.wrap(Global.colours);
			
		  m_gl.glBindTexture(GL10.GL_TEXTURE_2D, m_Texture.m_iTextureID[0]);
		  m_gl.glVertexPointer(2,GL10.GL_SHORT,0,Global.vertexBuffer);
		  m_gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, Global.textureBuffer);
		  m_gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, Global.colourBuffer);
		  // vertexCount counts shorts at two per vertex, so a single quad of two triangles adds 12
		  // shorts and draws 12 / 2 = 6 vertices.
		  m_gl.glDrawArrays(GL10.GL_TRIANGLES, 0, Global.vertexCount/2);
		
		
	}

	
	public void Update()
	{
		
		switch ( m_State )
		{
		case eFadeIn:
			m_State = eMenuState.eDisplayMainContents;
			break;
		case eDisplayMainContents:
			// Wait for tap ...
			DisplayMainContents();
			break;
		case eDisplayStartGame:
			DisplayStartGame();
			break;
		case eDisplayOptions:
			DisplayOptions();
			break;
		// Each update raises the overlay alpha by 8; starting from 0, 31 steps reach 248 and the
		// next update sets m_bGameOver.
		case eFadeOut:
			if ( m_Overlay.m_iAlpha < 247 )
			  m_Overlay.m_iAlpha += 8;
			    else
			        m_bGameOver = true;
			break;
		case eDisplayHighScores:
			DisplayHighScores();
			break;

		}
		
		// Clearing here makes every handler above see a tap during one Update only.
		m_bTap = false;
	}

	private cSprite m_Black;
	private cTexture m_EnemyFrames[] = new cTexture[Images.hit2+1];
	
	/**
	 * Worked example from 255 falling: steps of 8 reach 103, then 95, which flips the direction;
	 * rising from 95 stops at 247, flips back and advances m_iTextSelection.
	 */
	private void UpdateText()
	{
		if ( m_iTextDirection == 0 ) // fading out
		{
		    if ( m_iTextAlpha > 100 ) // minimum text alpha
		        m_iTextAlpha -= 8;
		    else
		        m_iTextDirection = 1;
		}
		else
		{
		    if ( m_iTextAlpha < 247 )
		        m_iTextAlpha += 8;
		    else
		    {
		        m_iTextDirection = 0;
		        ++m_iTextSelection;
		        if ( m_iTextSelection > 3 )
		          m_iTextSelection = 1;
		    }
		}
	}


	/**
	 * The background updates run first and still see m_bTap, so a single tap can hit an enemy or
	 * the item and a label in the same frame.
	 */
	private void DisplayMainContents()
	{
		UpdateItem();
		UpdateClouds();
		UpdateEnemies();
		
		if (m_bTap) 
		{
			// Check which menu item was tapped
		    int iX = 0;
		    int iY = 0;
		    int iWidth = 0;
		    int iHeight = 0;
		    int iSelection = -1;
		    for ( int i = 1; i < 5; ++i )
		    {
		        // The box starts 15 left and 10 above the label, but width and height grow by the
		        // same amounts, so only the left and top edges are padded; START at x 90 accepts
		        // taps from x 75 to 90 plus its width.
		        iX = m_Text[i].GetX() - 15;
		        iY = m_Text[i].GetY() - 10;
		        iWidth = m_Text[i].GetWidth() + 15;
		        iHeight = m_Text[i].GetHeight() + 10;
		        if ( m_iTapX >= iX && m_iTapX <= iX + iWidth )
		        {
		            if ( m_iTapY >= iY && m_iTapY <= iY + iHeight )
		            {
		                iSelection = i;
		                break;
		            }
		        }
		    }
		    // START returns at once, leaving the fade-out to the eFadeOut state in Update.
		    if ( iSelection == 1 )
		    {
		        m_iSelection = 1;
		        m_State = eMenuState.eFadeOut;
		        return;
		    }
		    if ( iSelection == 2 )
		    {
		        m_State = eMenuState.eDisplayOptions;
		        m_iOptionsState = 0;
		        m_iTextAlpha = 255;
		    }
		    if ( iSelection == 3 )
		    {
		        m_State = eMenuState.eDisplayHighScores;
		        m_iHighScoresState = 0;
		        m_iTextAlpha = 255;
		    }

		}
	};

	private void DisplayStartGame()
	{

	};

	/**
	 * A small step machine: one idle step, one step that sets the labels from the Global flags,
	 * one idle step, then tap handling; choosing MAIN_MENU runs two more idle steps before saving
	 * and returning.
	 */
	private void DisplayOptions()
	{
		UpdateClouds();
		UpdateEnemies();
		UpdateItem();
		
		switch ( m_iOptionsState )
		{
		case 0:
		    m_iOptionsState = 1;
		    break;

		case 1:
		    // Step 1 also reapplies the stored volumes, so the labels, the Global values and the
		    // music player agree before any toggle.
		    if ( Global.g_bMusic )
		    {
		        m_Text[1].SetText("MUSIC_ON", 10, 160);
		        Global.fMusicVolume = 1.0f;
		        m_sound.SetMusicVolume(1.0f);
		    }
		    else
		    {
		        m_Text[1].SetText("MUSIC_OFF", 10, 160);
		        Global.fMusicVolume = 0.0f;
		        m_sound.SetMusicVolume(0.0f);
		    }
		    if ( Global.g_bSoundFX )
		    {
		        m_Text[2].SetText("SOUND_FX_ON", 10, 220);
		        Global.fVolume = 1.0f;
		    }
		    else
		    {
		        m_Text[2].SetText("SOUND_FX_OFF", 10, 220);
		        Global.fVolume = 0.0f;
		    }
		    m_Text[3].SetText("MAIN_MENU", 10, 280);
		    m_iOptionsState = 2;
		    break;
		case 2:
		    m_iOptionsState = 3;

		    break;
		case 3:
			UpdateText();
		    int iX = 0;
		    int iY = 0;
		    int iWidth = 0;
		    int iHeight = 0;
		    int iSelection = -1;
		    if (m_bTap) 
		    {

		        for ( int i = 1; i < 5; ++i )
		        {
		            // Unlike the main screen, this hit test uses the exact label bounds with no
		            // padding.
		            iX = m_Text[i].GetX();
		            iY = m_Text[i].GetY();
		            iWidth = m_Text[i].GetWidth();
		            iHeight = m_Text[i].GetHeight();
		            if ( m_iTapX >= iX && m_iTapX <= iX + iWidth )
		            {
		                if ( m_iTapY >= iY && m_iTapY <= iY + iHeight)
		                {
		                    // Recorded for any tapped label, including the music and sound
		                    // toggles.
		                    m_iSelection = i;
		                    iSelection = i;
		                    break;
		                }
		            }
		        }

		        if ( iSelection == 1 )
		        {
		            // The toggle reads the current label text, so label and flag must stay in
		            // step, as step 1 ensures.
		            if ( m_Text[1].GetText().equals("MUSIC_ON") )
		            {
		                
		                Global.g_bMusic = false;
		                Global.fMusicVolume = 0.0f;
		                m_sound.SetMusicVolume(0.0f);
		                m_Text[1].SetText("MUSIC_OFF", 10, 160);
		            }
		            else
		            {
		                Global.g_bMusic = true;
		                Global.fMusicVolume = 1.0f;
		                m_sound.SetMusicVolume(1.0f);
		                m_Text[1].SetText("MUSIC_ON", 10, 160);
		            }
		        }
		        if ( iSelection  == 2 )
		        {
		            if ( m_Text[2].GetText().equals("SOUND_FX_ON")  )
		            {
		                Global.g_bSoundFX = false;
		                Global.fVolume = 0.0f;
		                m_Text[2].SetText("SOUND_FX_OFF", 10, 220);
		            }
		            else
		            {
		                Global.g_bSoundFX = true;
		                Global.fVolume = 1.0f;
		                m_Text[2].SetText("SOUND_FX_ON", 10, 220);
		            }
		        }
		        if ( iSelection == 3 )
		        {
		            m_iOptionsState = 4;
		        }
		        // Index 4 records selection 4 and starts the same fade-out as START.
		        if ( iSelection == 4 )
		        {
		            m_iSelection = 4;
		            m_State = eMenuState.eFadeOut;
		        }
		    }
		    break;
		case 4:
		    m_iOptionsState = 5;
		    break;
		case 5:
		    m_iOptionsState = 6;
		    break;
		case 6:
		    // commit writes synchronously before the labels switch back.
		    SharedPreferences settings = m_Context.getSharedPreferences(Render.PREFS_NAME, Context.MODE_PRIVATE);
            // The flags are saved under the keys music and sound in the Render.PREFS_NAME
            // preferences file.
            SharedPreferences.Editor editor = settings.edit();

	        editor.putBoolean("music", Global.g_bMusic ); 
	        editor.putBoolean("sound", Global.g_bSoundFX ); 
	        editor.commit();
	         
			m_Text[1].SetText("START", 90, 160);
		    m_Text[2].SetText("OPTIONS", 70, 220);
		    m_Text[3].SetText("HIGH_SCORES", 30, 280);
		    
		    // m_iOptionsState is left at 6 here; DisplayMainContents resets it to 0 before the
		    // next visit.
		    m_State = eMenuState.eDisplayMainContents;
		    break;
		}
	};

	/**
	 * Shows the three stored scores until a tap, then restores the main labels; the idle steps
	 * give the screen a frame to redraw between changes.
	 */
	private void DisplayHighScores()
	{
		UpdateClouds();
		UpdateEnemies();
		UpdateItem();
		
		switch (m_iHighScoresState)
		{
		case 0:
		    m_iHighScoresState = 1;
		    break;
		case 1:
		    // update text
		    m_Text[1].SetText("HIGH_SCORES", 15, 180);
		    m_Text[2].SetText("1: " + Global.highscore0, 15, 220);
		    m_Text[3].SetText("2: " + Global.highscore1, 15, 260);
		    m_Text[4].SetText("3: " + Global.highscore2, 15, 300);
		    m_Text[5].SetText("TAP_TO_CONTINUE", 20, 350);
		    // Size shifting is turned off for all six texts while the scores show, and step 6
		    // turns it back on.
		    for ( int i = 0; i < 6; ++i )
		        m_Text[i].SetShiftingSize(false);
		    m_Text[5].SetDimensions(18, 18);
		    m_iHighScoresState = 2;
		    break;
		case 2:
		    m_iHighScoresState = 3;
		    break;
		case 3:
		    // A tap jumps straight to step 5, so step 4 is never reached from here.
		    if ( m_bTap )
		        m_iHighScoresState = 5;
		    break;
		case 4:
		    m_iHighScoresState = 5;
		    break;
		case 5:
		    m_iHighScoresState = 6;
		    break;
		case 6:
			m_Text[1].SetText("START", 90, 160);
		    m_Text[2].SetText("OPTIONS", 70, 220);
		    m_Text[3].SetText("HIGH_SCORES", 30, 280);
			
		    // Empty text at -1000 hides the two labels used only by this screen.
		    m_Text[4].SetText("", -1000, -1000);
		    m_Text[5].SetText("", -1000, -1000);

		    for ( int i = 0; i < 6; ++i )
		        m_Text[i].SetShiftingSize(true);

		    m_State = eMenuState.eDisplayMainContents;
		    break;
		}
	};

	private void UpdateEnemies()
	{
		// determine if need to spawn a new enemy
		int iCount = 0;
		// A new enemy is spawned only when all three are hidden.
		for ( int i = 0; i < 3; ++i )
		{
		    if ( m_Enemies[i].state == Enemy.Hidden )
		        iCount++;
		}
		// waves if all gone
		int i = m_Generator.nextInt(20);
		if ( iCount == 3 ) // all hidden
		{
		    i = m_Generator.nextInt(3);
		    // Repeating the last index spawns nothing this update, so the draw is retried on the
		    // next one.
		    if ( i != m_iLastPopup )
		    {
		        m_Enemies[i].iTopDelay = 0;
		        m_iLastPopup = i;
		        m_Enemies[i].state = Enemy.Up;
		    }
		}

		for ( i = 0; i < 3; ++i )
		{
			switch (m_Enemies[i].state )
			{
			case Enemy.Hidden:
			    break;
			case Enemy.Up:
			    HandleEnemyUp(m_Enemies[i], 0);
			    break;
			case Enemy.Down:
			    HandleEnemyDown(m_Enemies[i], 0);
			    break;

			case Enemy.Top:
			    HandleEnemyTop(m_Enemies[i], 0);
			    break;

			case Enemy.Hit:
			    HandleEnemyHit(m_Enemies[i], 0);
			    break;
			}
		}


		// Check enemy hit here if tapped
		if ( m_bTap )
		{
		    // Hit boxes are 90 square, starting 10 left and above the sprite; at x -2, 118 and 238
		    // they span -12 to 78, 108 to 198 and 228 to 318, so they never overlap.
		    for ( i = 0; i < 3; ++i )
		    {
		        if ( m_Enemies[i].state == Enemy.Up ||
		        	m_Enemies[i].state == Enemy.Down ||
		        	m_Enemies[i].state == Enemy.Top )
		        {
		            // A nearly transparent enemy ends the whole method, so later enemies are not
		            // tested for this tap.
		            if ( m_Enemies[i].sprite.GetAlpha() < 20 )
		                return;
		            
		            float iX = m_Enemies[i].sprite.GetX()-10;
		            float iY = m_Enemies[i].sprite.GetY()-10;
		            if ( m_iTapX >= iX && m_iTapX <= iX + 90)
		            {
		                if ( m_iTapY >= iY && m_iTapY <= iY + 90)
		                {
		                    // The hit restarts the Hit animation counters from zero.
		                    int iRand = m_Generator.nextInt(3);
		                    m_sound.PlaySound(m_iHitSound[iRand]);
		                    m_Enemies[i].state = Enemy.Hit;
		                    m_Enemies[i].iHitCycles = 0;
		                    m_Enemies[i].iTime = 0;
		                }
		            }
		        }
		    }
		}
	}

	
	private void UpdateClouds()
	{
		// Post-increment makes the clouds move on every third call: with 0 and then 1 the test
		// fails, and with 2 they move and the counter resets to 0.
		if ( m_iClouds++ > 1 )
		{
			// Fixing secsperframe at 1 makes the three clouds move 2, 1 and 3 pixels per step.
			Global.secsperframe = 1.0f;
			m_Clouds[0].m_iX -= 2.0f * Global.secsperframe;
			m_Clouds[1].m_iX -= 1.0f * Global.secsperframe;
			m_Clouds[2].m_iX -= 3.0f * Global.secsperframe;
		  m_iClouds = 0;
		}

		// A cloud past x -100 wraps back to its starting x and keeps its height.
		if ( m_Clouds[0].m_iX < -100 )
		    m_Clouds[0].SetPosition(350, m_Clouds[0].m_iY);
		if ( m_Clouds[1].m_iX < -100 )
		    m_Clouds[1].SetPosition(500, m_Clouds[1].m_iY);
		if ( m_Clouds[2].m_iX < -100 )
		    m_Clouds[2].SetPosition(400, m_Clouds[2].m_iY);
	}
	
	private void UpdateItem()
	{
		switch ( m_Item.state )
		{
		case cItem.Hidden:
			
			// determine random left or right
		    int iTemp = m_Generator.nextInt(100);
		    // Once hidden, the item relaunches on the next update from a randomly chosen side.
		    if ( iTemp > -1 )
		    {
		        int iDirection = m_Generator.nextInt(2);
		        if ( iDirection == cItem.Left )
		        {
		            // Starting left at x -150 means travelling right, and starting right at x 360
		            // means travelling left.
		            m_Item.sprite.m_iX = -150;
		            m_Item.sprite.m_iY = 15;
		            m_Item.direction = cItem.Right;
		        }
		        else
		        {
		            m_Item.sprite.m_iX = 360;
		            m_Item.sprite.m_iY = 15;
		            m_Item.direction = cItem.Left;
		        }
		       
		        m_Item.iTime = 0;
		        m_Item.state = cItem.Flying;
		    }
		    break;

		case cItem.Flying:
			// These are read before SetPosition, so the tap box on the first flying update uses y
			// 15 and later ones use y 60.
			float iX = m_Item.sprite.m_iX;
		    float iY = m_Item.sprite.m_iY;
		    Global.secsperframe = 1.0f;
		        if ( m_Item.direction == cItem.Right)
		            iX += Global.secsperframe * 2;
		        else
		            iX -= Global.secsperframe * 2;
		    // At 2 pixels per update, a rightward flight from -150 to past 420 takes 286 updates.
		    m_Item.sprite.SetPosition(iX,60);
		    // With iDelay 4, the test passes when iTime was 5, so the frame advances every sixth
		    // update and wraps after frame 4.
		    if ( m_Item.iTime++ > m_Item.iDelay )
		    {
		        m_Item.iTime = 0;
		        if ( ++m_Item.iFrame > m_Item.iFrameCount )
		            m_Item.iFrame = 0;
		        m_Item.sprite.SetFrame(m_Item.iFrame);
		    }
		    if ( m_Item.direction == cItem.Right && iX > 420 )
		    {
		        m_Item.state = cItem.Hidden;
		    }
		    if ( m_Item.direction == cItem.Left && iX < -150 )
		    {
		        m_Item.state = cItem.Hidden;
		    }
		    // handle touch
		    if ( m_bTap )
		    {
		        	iX -= 10;
		            iY -= 10;
		            // The item's tap box is 100 wide and 70 tall, starting 10 left and above the
		            // sprite.
		            if ( m_iTapX >= iX && m_iTapX <= iX + 100 )
		            {
		                if ( m_iTapY >= iY && m_iTapY <= iY + 70 )
		                {
		                    m_Item.iTime = 0;
		                    m_Item.state = cItem.Hit;
		                    
		                    m_sound.PlaySound(m_iHitItem);
		                }
		            }
		        
		    }
		    break;
		case cItem.Hit:
			m_Item.iTime++;
		    // Smoke frames change every 10 ticks, from tick 1 to tick 50; at tick 61 the item
		    // resets to full alpha, moves off-screen and hides.
		    if ( m_Item.iTime == 1 )
		        m_Item.sprite.SetFrame(cItem.smoke0);
		    if ( m_Item.iTime == 10 )
		        m_Item.sprite.SetFrame(cItem.smoke1);
		    if ( m_Item.iTime == 20 )
		        m_Item.sprite.SetFrame(cItem.smoke2);
		    if ( m_Item.iTime == 30 )
		        m_Item.sprite.SetFrame(cItem.smoke3);
		    if ( m_Item.iTime == 40 )
		        m_Item.sprite.SetFrame(cItem.smoke4);
		    if ( m_Item.iTime == 50 )
		        m_Item.sprite.SetFrame(cItem.smoke5);
		    if ( m_Item.iTime > 60 )
		    {
		        m_Item.sprite.m_iAlpha = 255;
		        m_Item.state = cItem.Hidden;
		        m_Item.sprite.SetPosition(-150,30);
		    }
		    break;

		}
	}

	/**
	 * iMax is the highest frame index, so with 3 the frames cycle 0, 1, 2, 3. The timer resets
	 * either way.
	 */
	private void AdvanceFrame(Enemy enemy, int iMax)
	{
		if ( enemy.iFrame < iMax )
		    enemy.iFrame++;
		else
		    enemy.iFrame = 0;
		enemy.iTime = 0;
	};

	private void HandleEnemyUp( Enemy enemy, int iMode )
	{
		// Alpha climbs by 48 from 0 through 48, 96, 144, 192 and 240, then stops until the top
		// sets it to 255.
		int iAlpha = enemy.sprite.GetAlpha();
		if ( iAlpha < 207 )
		    enemy.sprite.SetAlpha(iAlpha + 48);
		
		float iX = enemy.sprite.GetX();
		float iY = enemy.sprite.GetY();
		// With iDelay 12 the test passes on the 14th update, so looking frames 0 to 3 change every
		// 14 updates.
		if ( enemy.iTime++ > enemy.iDelay )
		{
		    AdvanceFrame(enemy, 3);
		    enemy.sprite.SetFrame(enemy.iFrame);
		    
		}
		// With iTopY 386 and speed 1 the enemy moves while above 387 and switches to Top at y 387.
		if ( iY > enemy.iTopY + enemy.iSpeedUp )
		{
			enemy.sprite.SetPosition(iX, (iY - enemy.iSpeedUp) );
			
		}
		else
		{
		    // done going up
			enemy.sprite.SetAlpha(255);
		    enemy.state = Enemy.Top;
		    enemy.iFrame = 0;
		    enemy.iTime = 0;
		}
	};

	private void HandleEnemyTop( Enemy enemy, int iMode )
	{
		if ( enemy.iTime++ > enemy.iDelay )
		{
		    AdvanceFrame(enemy, 3);
		    // Adding wave0 shows the waving frames 4 to 7 while the enemy waits.
		    enemy.sprite.SetFrame(enemy.iFrame + Images.wave0);
		}
		// With iWaitAtTop 100 the enemy leaves Top on the 102nd update after spawning.
		if ( enemy.iTopDelay++ > enemy.iWaitAtTop )
		{
		    enemy.state = Enemy.Down;
		    enemy.iFrame = 0;
		    enemy.iTime = 0;
		}
	};

	private void HandleEnemyDown( Enemy enemy, int iMode )
	{
		// move down, then fade out at the bottom
	     float iX = enemy.sprite.GetX();
	     float iY = enemy.sprite.GetY();
	     int iAlpha = enemy.sprite.GetAlpha();

	    if ( enemy.iTime++ > enemy.iDelay )
	    {
	        AdvanceFrame(enemy, 3);
	        enemy.sprite.SetFrame(enemy.iFrame + 0);
	    }
	     // The enemy moves down until within iSpeedDown of iBottomY, then fades instead of moving.
	     if ( iY < enemy.iBottomY - enemy.iSpeedDown )
	    {
	    	 enemy.sprite.SetPosition(iX, iY + enemy.iSpeedDown);
	    }
	    else
	    {
	        // From 255, alpha falls to 207, 159, 111, 63 and 15, and the next update sets 0 and
	        // hides the enemy.
	        if ( iAlpha > 48 )
	            iAlpha -= 48;
	        else
	        {
	            iAlpha = 0;
	            enemy.state = Enemy.Hidden;
	        }
	        enemy.sprite.SetAlpha(iAlpha);
	    }
	};

	private void HandleEnemyHit( Enemy enemy, int iMode )
	{
		float x = enemy.sprite.GetX();
		float y = enemy.sprite.GetY();
		int alpha = enemy.sprite.GetAlpha();
		
		// The tint is reapplied every update with the current alpha, so it does not undo the fade.
		enemy.sprite.SetColour(200,100,100, alpha);
		
		// move to bottom then animate frames
		if ( y < enemy.iBottomY - 20 ) 
		    enemy.sprite.SetPosition(x, y + 6);

		// Hit frames are 8–10. After the first step iDelay drops to 4 to speed up the animation.
		// iHitCycles counts finished cycles, and after three the enemy fades by 24 per call. Hiding
		// restores iDelay 12 and the untinted colour.
		if ( enemy.iTime++ > enemy.iDelay )
		{
		    // animate
		    if ( enemy.iFrame < 2 )
		        enemy.iFrame++;
		    else
		    {
		        enemy.iHitCycles++;
		        enemy.iFrame = 0;
		    }
		    enemy.iTime = 0;
		    enemy.sprite.SetFrame(enemy.iFrame + Images.hit0);
		    enemy.iDelay = 4;
		}
		 // The fade writes m_iAlpha directly, 24 per update, until the value is 24 or less.
		 if ( enemy.iHitCycles > 2 )
		{
		    // time to fade out
		    if ( enemy.sprite.m_iAlpha > 24 )
		        enemy.sprite.m_iAlpha -= 24;
		    else
		    {
		        enemy.iHitCycles = 0;
		        enemy.state = Enemy.Hidden;
		        enemy.iFrame = 0;
		        enemy.iTime = 0;
		        enemy.iDelay = 12;
		        enemy.sprite.SetColour(255,255,255, 0);
		        enemy.sprite.SetFrame(enemy.iFrame + 0);
		        // Moving back to iBottomY at the same x lets the next rise start from the bottom.
		        enemy.sprite.SetPosition(x, enemy.iBottomY);
		    }
		}
	};


	/**
	 * Only records the tap; Update reacts to it and clears it.
	 */
	public void HandleTap(int iX, int iY)
	{
		m_bTap = true;
		m_iTapX = iX;
		m_iTapY = iY;
	}
	
	/**
	 * The caller polls this after Update to learn that the fade-out has finished.
	 */
	public boolean GetGameOver()
	{
		return m_bGameOver;
	}
	
	public int GetSelection()
	{
		return m_iSelection;
	}
}
