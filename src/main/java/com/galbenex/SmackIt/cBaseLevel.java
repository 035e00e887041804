/*
 * Runs one level of a tap-the-critter game: nine critters in a three-by-three grid rise from
 * holes, wave and sink, taps on them score, and a flying item now and then scores more. SetData
 * must come first, then Load picks one of four themes, cuts every sprite and text from one texture
 * atlas and loads the sounds. The host then calls Update and Draw each frame, and HandleTap for
 * input, which the next Update consumes. Update steps a state machine from a 60-second round
 * through a result screen, a speed bonus after a win, and a pause menu, while Draw batches every
 * sprite into shared Global arrays for one draw call.
 */
package com.galbenex.SmackIt;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class cBaseLevel
{
    private cSprite m_Background    = new cSprite();
    private cSprite m_Foreground    = new cSprite();
    private cTexture[] m_PauseFrames= new cTexture[2];
    private cSprite m_Pause         = new cSprite();
    private cSprite m_Miss          = new cSprite();
    /**
     * Overlays 0 to 2 are drawn right after each critter row, at y 250, 350 and 450, so they cover
     * the lower part of the critters in that row; index 3 is given a region and drawn only for the
     * angel and alien themes.
     */
    private cSprite[] m_Overlays    = new cSprite[4];
    private cTexture[] m_EnemyFrames= new cTexture[11];
    /**
     * Indexed row by row: 0 to 2 are the top row, 3 to 5 the middle and 6 to 8 the bottom, which
     * is the order Draw relies on to layer rows between overlays.
     */
    private Enemy[] m_Enemies       = new Enemy[Enemy.MAX_ENEMY];

    private eLevelState m_LevelState            = eLevelState.eStart;
    private eLevelState m_PreviousLevelState    = eLevelState.eStart;
    /**
     * Frame counter with several uses: while running it counts frames since the last spawn round,
     * checked against m_iLimit; in the bonus round it times the intro text, and later 0 means pick
     * the next critter and 1 means one is out, until HandleEnemyDown or HandleEnemyHit set it back
     * to 0.
     */
    private int m_iTimer        = 0;
    /**
     * Frames to wait between spawn rounds. It is 0 when the round starts, so the first critter
     * rises on the second running frame, and UpdateEnemies then sets it between 40 and 10 as the
     * difficulty counter grows.
     */
    private int m_iLimit        = 0;
    /**
     * Seconds left in the round: set to 60 when the fade ends, lowered once a second by
     * UpdateTimer and by 5 for each tap that hits nothing in UpdateInput.
     */
    private int m_iTimeLimit    = 0;
    /**
     * Index of the critter that rose last, -1 before any; both the spawner and the bonus picker
     * skip it so the same hole does not rise twice in a row.
     */
    private int m_iLastPopup    = -1;
    private Random m_Generator  = new Random();
    /**
     * Tap latch set by HandleTap. Every Update state except ePause clears it after handling, so a
     * tap acts in one frame only; in ePause, HandlePause clears it only when resuming.
     */
    private boolean m_bTap          = false;
    private int m_iTapX             = 0;
    private int m_iTapY             = 0;
    /**
     * Frames the miss marker has been shown; UpdateInput moves the marker off screen once this
     * passes 120.
     */
    private int m_iMissTimer        = 0;

    private cItem m_Item                = new cItem();
    private cTexture[] m_ItemFrames     = new cTexture[11];

    private cText m_Score = new cText();
    private cText m_Timer = new cText();

    private cText m_Continue = new cText();
    private cText m_MainMenu = new cText();

    // Timer
    private long m_startTime            = 0;
    /**
     * m_startTime above is the wall-clock millisecond of the last one-second tick, and
     * m_currentTime holds the latest reading compared against it.
     */
    private long m_currentTime          = 0;

    /**
     * Pause menu choice: 0 while waiting, 1 to resume the saved state, 2 to quit to game over.
     */
    private int m_iPauseSubState = 0;

    /**
     * True only when the win path has gone on to the bonus round; a loss or quitting from the
     * pause menu sets it false. Read through GetProgress.
     */
    private boolean m_bProgress = false;

    // Android specific content
    private Context m_Context;
    /**
     * Stored by SetData; Load, Draw and Clear all need it, so SetData must run first.
     */
    private GL10    m_gl;

    /**
     * A 2x2 patch of the atlas tinted black and stretched to 320x100 at y 480, drawn after
     * everything else.
     */
    private cSprite m_Black = new cSprite();

    private Sound m_sound     = new Sound();
    private cTexture m_Texture = new cTexture();
    private eLevel  m_Level = eLevel.eMoles;

    /**
     * Colour of every text, 0 to 255 per channel; white unless Load picks the angel theme, which
     * uses 255, 50, 50.
     */
    private int m_iTextRed      = 255;
    private int m_iTextGreen    = 255;
    private int m_iTextBlue     = 255;

    class Enemy
    {
        /**
         * Nine critters for the 3x3 grid; every critter loop and the GenerateList call size
         * themselves from this.
         */
        public static final int MAX_ENEMY = 9;

        /**
         * Critter states run by UpdateEnemies: Hidden waits for a spawn, Up rises, Top waves, Down
         * sinks and fades, Hit plays the struck animation.
         */
        public static final int Hidden = 0;
        public static final int Up = 1;
        public static final int Down = 2;
        public static final int Top = 3;
        public static final int Hit = 4;
        public static final int Flying = 5;

        int state           = Hidden;
        int iFrame          = 0;
        /**
         * Calls between animation steps. A step happens when iTime, compared before its increment,
         * exceeds this, so 12 means a step on every 14th call.
         */
        int iDelay          = 12;
        int iTime           = 0;
        /**
         * Frames spent at the top; whoever starts the rise resets it to 0, and HandleEnemyTop
         * sends the critter down once it passes iWaitAtTop.
         */
        int iTopDelay       = 0;
        /**
         * Load sets this 45 pixels above iBottomY, the resting y.
         */
        int iTopY           = 0;
        int iBottomY        = 0;
        /**
         * Completed passes through the three hit frames; after the third the critter fades out.
         */
        int iHitCycles      = 0;
        /**
         * Pixels moved per frame while rising (iSpeedUp) and while sinking (iSpeedDown).
         */
        int iSpeedUp        = 0;
        int iSpeedDown      = 0;
        /**
         * Frames to stay at the top before sinking.
         */
        int iWaitAtTop      = 0;

        cSprite sprite = new cSprite();
    }

    /**
     * Frame indices into each critter sprite's 11 frames: 0 to 3 are used while rising and
     * sinking, 4 to 7 while at the top, and 8 to 10 when hit, matching the order Load adds them.
     */
    class Images
    {
        public static final int iconplay    = 1;
        public static final int iconpause   = 0;

        public static final int wave0       = 4;
        public static final int wave1       = 5;
        public static final int wave2       = 6;
        public static final int wave3       = 7;

        public static final int hit0        = 8;
        public static final int hit1        = 9;
        public static final int hit2        = 10;

        public static final int looking0    = 0;
        public static final int looking1    = 1;
        public static final int looking2    = 2;
        public static final int looking3    = 3;
    }

    /**
     * Left and Right are travel directions, Hidden, Flying and Hit are states, and the item and
     * smoke values are frame indices into the item sprite's 11 frames in the order Load adds them.
     */
    class cItem
    {
        public static final int Left      = 0;
        public static final int Right     = 1;

        public static final int Hidden    = 2;
        public static final int Flying    = 3;
        public static final int Hit       = 4;

        public static final int item0     = 0;
        public static final int item1     = 1;
        public static final int item2     = 2;
        public static final int item3     = 3;
        public static final int item4     = 4;

        public static final int smoke0    = 5;
        public static final int smoke1    = 6;
        public static final int smoke2    = 7;
        public static final int smoke3    = 8;
        public static final int smoke4    = 9;
        public static final int smoke5    = 10;

        /**
         * Starts at 0, which matches none of Hidden, Flying or Hit; Load sets Hidden before the
         * first update.
         */
        int state       = 0;
        int direction   = Left;
        int iMaxFrame;
        int iFrame      = 0;
        int iDelay;
        int iTime       = 0;
        /**
         * Highest flight frame index; with 4 the flight animation cycles frames 0 to 4.
         */
        int iFrameCount;

        cSprite sprite = new cSprite();
    }

    /**
     * Sound ids from LoadSound; a hit plays one of the three at random.
     */
    private int[] m_iHitSound = new int[3];
    private int m_iHitItem    = 0;
    private int m_iMissed     = 0;
    private int m_iAlarm      = 0;
    /**
     * Stream id returned by LoopSound, kept so UpdateTime can stop the alarm.
     */
    private int m_iAlarmStream = 0;

    /**
     * Guards LoopSound so the alarm is started once rather than every frame under five seconds.
     */
    private boolean m_bAlarmSoundPlaying = false;

    /**
     * Counts taps that hit no critter, not critters that sank unhit.
     */
    private int m_iEnemiesMissed = 0;
    /**
     * Counts critters sent up by the spawner in the main round.
     */
    private int m_iEnemiesUp = 0;
    private int m_iEnemiesHit = 0;
    /**
     * Taps counted by UpdateInput; the divisor for accuracy, alongside m_iEnemiesHit as the
     * dividend.
     */
    private int m_iHitAttempts = 0;

    /**
     * Both targets must be met at time zero to win; Load sets them from the level index.
     */
    private int m_iTargetAccuracy = 40;
    private int m_iTargetHit = 40;

    // Shared variables
    private boolean m_bDone             = false;
    /**
     * m_bDone above is a shared flag: the result screens set it on a tap, UpdateTime clears it at
     * time zero, and the bonus round uses it for its fade steps. The ten small texts here serve as
     * result lines, bonus headings and the tap prompt.
     */
    private cText[] m_pInfoText         = new cText[10];

    /**
     * Difficulty counter raised by 2 each spawn round; UpdateEnemies picks speed, waiting time and
     * spawn gap from its value.
     */
    private int m_iTimerIncrement       = 0;

    /**
     * Theme chosen by Load from level index 0 to 3; it selects the atlas, all regions, critter
     * columns and music.
     */
    enum eLevel
    {
        eMoles,
        eAngels,
        eAliens,
        eMeerkats,
    }

    /**
     * Update has no case for eFadeOut or eNoLives, so in those states it does nothing.
     */
    enum eLevelState
    {
        eStart,
        eFadeIn,
        eFadeOut,
        eRunning,
        eNoLives,
        eWon,
        eLost,
        eBonus,
        eGameOver,
        ePause,
    }

    /**
     * Step of HandleBonus, 0 to 5: set up, intro fade, play, wait for critters to sink, fade in
     * results, finish.
     */
    private int m_iBonusState               = 0;
    private int m_iBonusScore               = 0;
    private int m_iBonusSelection           = 0;
    /**
     * Bonus critters that have finished, hit or not; the bonus ramps speed when it reaches 3, 6, 9
     * and so on up to 21.
     */
    private int m_iBonusTime                = 0;
    private int m_iSpeedLevel               = 12;

    /**
     * Set when a bonus critter sinks unhit; HandleBonus then ends the play step.
     */
    private boolean m_bMissedBonus          = false;

    /**
     * Must precede Load, which uses the context and GL handle, and the sound object needs the
     * context to load resources.
     */
    public void SetData( Context pContext, GL10 gl )
    {
        m_Context = pContext;
        m_gl = gl;
        m_sound.SetContext( m_Context );
    }

    /**
     * Releases sound and texture and drops both references. Call only one of Clear or CleanUp, and
     * only once, since both dereference these fields before nulling them; no other method can run
     * afterwards.
     */
    public void Clear()
    {
        m_sound.Release();
        m_sound = null;

        m_Texture.Delete(m_gl);
        m_Texture = null;
    }

    /**
     * Stops only the music; sound effects and the loaded texture stay.
     */
    public void StopMusic()
    {
        m_sound.StopMusic();
    }

    /**
     * Stops music, releases sound and texture, then drops references to every sprite, text and
     * array so none can be used again.
     */
    public void CleanUp()
    {
        m_sound.StopMusic();
        m_sound.Release();

        m_iHitSound = null;
        m_sound = null;

        m_Texture.Delete(m_gl);
        m_Texture = null;

        m_Background    = null;
        m_Foreground    = null;

        for(int iIndex=0; iIndex<2; iIndex++) {
            m_PauseFrames[iIndex] = null;
        }

        m_PauseFrames = null;
        m_Pause = null;

        m_Miss = null;

        for(int iIndex=0; iIndex<4; iIndex++) {
            m_Overlays[iIndex] = null;
        }

        m_Overlays = null;

        for(int iIndex=0; iIndex<11; iIndex++) {
            m_EnemyFrames[iIndex] = null;
        }

        m_EnemyFrames = null;

        for(int iIndex=0; iIndex<Enemy.MAX_ENEMY; iIndex++) {
            m_Enemies[iIndex] = null;
        }

        m_Enemies = null;
        m_Generator = null;

        m_Item = null;

        for(int iIndex=0; iIndex<11; iIndex++) {
            m_ItemFrames[iIndex] = null;
        }

        m_ItemFrames = null;
        m_Score = null;
        m_Timer = null;

        m_Continue = null;
        m_MainMenu = null;

        for(int iIndex=0; iIndex<10; iIndex++) {
            m_pInfoText[iIndex] = null;
        }

        m_pInfoText = null;

        m_Black = null;
    }

    /**
     * Sets up the whole level from an index 0 to 3. An index outside that range keeps the previous
     * targets and theme, which on a fresh object are eMoles with 40 hits at 40 percent. Every
     * sprite region, critter frame and font region below depends on m_Level, so the theme must be
     * chosen first.
     */
    public void Load( int iLevel )
    {
        if(iLevel == 0) {
            m_iTargetHit = 40;
            m_iTargetAccuracy = 40;
            m_Level = eLevel.eMoles;
        }

        if(iLevel == 1) {
            m_iTargetHit = 50;
            m_iTargetAccuracy = 50;
            m_Level = eLevel.eAngels;

            m_iTextRed = 255;
            m_iTextGreen = 50;
            m_iTextBlue = 50;

        }

        if(iLevel == 2) {
            m_iTargetHit = 60;
            m_iTargetAccuracy = 60;
            m_Level = eLevel.eAliens;
        }

        if(iLevel == 3) {
            m_iTargetHit = 70;
            m_iTargetAccuracy = 70;
            m_Level = eLevel.eMeerkats;
        }

        // One atlas per theme; every AttachTexture and AddFrame call below cuts its region from
        // this same texture, which lets Draw bind one texture for the whole frame.
        if( m_Level == eLevel.eMoles ) {
            m_Texture.Load(m_Context, m_gl, R.drawable.mole_texture );
        } else if( m_Level == eLevel.eAngels ) {
            m_Texture.Load(m_Context, m_gl, R.drawable.angel_texture );
        } else if( m_Level == eLevel.eAliens ) {
            m_Texture.Load(m_Context, m_gl, R.drawable.martian_texture );
        } else if( m_Level == eLevel.eMeerkats ) {
            m_Texture.Load(m_Context, m_gl, R.drawable.desert_texture );
        }

        //  Black strip
        if( m_Level == eLevel.eMoles ) {
            // Only a tiny patch is taken; the width and height set below stretch it over the
            // strip.
            m_Black.AttachTexture(m_Texture, 214, 865, 2, 2);
        }

        if( m_Level == eLevel.eAngels ) {
            m_Black.AttachTexture(m_Texture, 397, 81, 2, 2);
        }

        if( m_Level == eLevel.eAliens ) {
            m_Black.AttachTexture(m_Texture, 343, 265, 2, 2);
        }

        if( m_Level == eLevel.eMeerkats ) {
            m_Black.AttachTexture(m_Texture, 259, 688, 2, 2);
        }

        m_Black.SetPosition(0, 480);
        m_Black.SetColour(0, 0, 0, 255);

        // Set directly after AttachTexture so the sprite draws 320x100 from the 2x2 region.
        m_Black.m_iWidth= 320;
        m_Black.m_iHeight = 100;

        // Set the sprites
        if( m_Level == eLevel.eMoles ) {
            m_Background.AttachTexture(m_Texture,  0, 656, 320, 150);
            m_Foreground.AttachTexture(m_Texture,  0,   0, 320, 400);
            m_Pause.AttachTexture(m_Texture, 976,  32,  32,  32 );
            m_Miss.AttachTexture(m_Texture,  380, 176,  50,  50 );

            // Each theme's foreground has a different height, so its y offset differs: 80, 0, 120
            // or 80.
            m_Foreground.SetPosition( 0, 80 );
        } else if( m_Level == eLevel.eAngels ) {
            m_Foreground.AttachTexture(m_Texture,  0,   0, 320, 480);
            m_Background.AttachTexture(m_Texture,  0, 480, 320, 250);
            m_Miss.AttachTexture( m_Texture, 320, 616,  50,  50 );
            m_Pause.AttachTexture( m_Texture,   0, 986, 32,   32 );

            m_Foreground.SetPosition( 0, 0 );
        } else if( m_Level == eLevel.eAliens ) {
            m_Foreground.AttachTexture(m_Texture,  0,   0, 320, 360);
            m_Background.AttachTexture(m_Texture,  0, 616, 320, 175);
            m_Miss.AttachTexture( m_Texture, 320, 548,  50,  50 );
            m_Pause.AttachTexture( m_Texture,  32, 981, 32,   32 );
            m_Foreground.SetPosition( 0, 120 );
        } else if( m_Level == eLevel.eMeerkats ) {
            m_Foreground.AttachTexture(m_Texture,  0,   0, 320, 410);
            m_Background.AttachTexture(m_Texture,  0, 666, 320, 140);
            m_Miss.AttachTexture( m_Texture, 380, 384,  50,  50 );
            m_Pause.AttachTexture( m_Texture, 380, 434, 32,   32 );
            m_Foreground.SetPosition( 0, 80 );
        }

        m_Pause.SetPosition( 5, 5 );
        // Parked off screen; UpdateInput treats an x of zero or less as no marker showing.
        m_Miss.SetPosition( -100, -100 );

        // Column x per theme and row y shared by all; index = row * 3 + column. For example index
        // 4 of x1 and y gives the middle critter at (118, 331), with its top at 286.
        int[] x1 = new int[] {-2,  118,  238, -2,  118,  238,  -2,  118,  238};
        int[] x2 = new int[] {-6,   112,   228, -6, 112, 228, -6,   112,   228};
        int[] x3 = new int[] {5,   128,   245, 5,   128,   245, 5,   128,   245};
        int[] x4 = new int[] {14-2,  14+118,   14+238, 14-2, 14+118, 14+238, 14-2, 14+118, 14+238};
        int[] y = new int[]  {231,  231,  231,  331,  331,  331,  431,  431,  431};

        int[] x = x1;

        if( m_Level == eLevel.eAngels ) {
            x = x2;
        }

        if( m_Level == eLevel.eAliens ) {
            x = x3;
        }

        if( m_Level == eLevel.eMeerkats ) {
            x = x4;
        }

        int iEnemy = 0;

        for( int iY = 0; iY < 3; iY++ ) {
            for( int iX = 0; iX < 3; iX++ ) {
                m_Enemies[iEnemy] = new Enemy();
                m_Enemies[iEnemy].state = Enemy.Hidden;
                m_Enemies[iEnemy].iFrame = 0;
                m_Enemies[iEnemy].iDelay = 12;
                m_Enemies[iEnemy].iTime = 0;
                m_Enemies[iEnemy].iBottomY = y[iEnemy];
                m_Enemies[iEnemy].iTopY = y[iEnemy]-45;
                m_Enemies[iEnemy].iSpeedUp = 1;
                m_Enemies[iEnemy].iSpeedDown = 1;
                m_Enemies[iEnemy].iWaitAtTop = 100;
                // Eleven frames per critter in the order the Images constants expect: rising and
                // sinking, then top, then hit.
                m_Enemies[iEnemy].sprite.CreateFrames(11);

                if( m_Level == eLevel.eMoles ){
                    m_Enemies[iEnemy].sprite.AddFrame( 730, 0,  82,  88, m_Texture ); //x0
                    m_Enemies[iEnemy].sprite.AddFrame( 648, 0,  82,  88, m_Texture ); //x1
                    m_Enemies[iEnemy].sprite.AddFrame( 566, 0,  82,  88, m_Texture ); //x2
                    m_Enemies[iEnemy].sprite.AddFrame( 484, 0,  82,  88, m_Texture ); //x3
                    m_Enemies[iEnemy].sprite.AddFrame( 402, 88, 82,  88, m_Texture ); //x4
                    m_Enemies[iEnemy].sprite.AddFrame( 402, 0,  82,  88, m_Texture ); //x5
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 0,  82,  88, m_Texture ); //x6
                    m_Enemies[iEnemy].sprite.AddFrame( 484, 88, 82,  88, m_Texture ); //x7
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 88, 82,  88, m_Texture ); //x8
                    m_Enemies[iEnemy].sprite.AddFrame( 894, 0,  82,  88, m_Texture ); //x9
                    m_Enemies[iEnemy].sprite.AddFrame( 812, 0,  82,  88, m_Texture ); //x10
                } else if( m_Level == eLevel.eAngels ) {
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 316,  96, 96, m_Texture ); // x0
                    m_Enemies[iEnemy].sprite.AddFrame( 896, 220,  96, 96, m_Texture ); // x1
                    m_Enemies[iEnemy].sprite.AddFrame( 800, 220,  96, 96, m_Texture ); // x2
                    m_Enemies[iEnemy].sprite.AddFrame( 704, 220,  96, 96, m_Texture ); // x3
                    m_Enemies[iEnemy].sprite.AddFrame( 800, 316,  96, 96, m_Texture ); // x4
                    m_Enemies[iEnemy].sprite.AddFrame( 704, 316,  96, 96, m_Texture ); // x5
                    m_Enemies[iEnemy].sprite.AddFrame( 608, 220,  96, 96, m_Texture ); // x6
                    m_Enemies[iEnemy].sprite.AddFrame( 512, 220,  96, 96, m_Texture ); // x7
                    m_Enemies[iEnemy].sprite.AddFrame( 608, 316,  96, 96, m_Texture ); // x8
                    m_Enemies[iEnemy].sprite.AddFrame( 512, 316,  96, 96, m_Texture ); // x9
                    m_Enemies[iEnemy].sprite.AddFrame( 416, 316,  96, 96, m_Texture ); // x10
                } else if( m_Level == eLevel.eAliens ) {
                    m_Enemies[iEnemy].sprite.AddFrame( 800,   0, 68, 96, m_Texture ); //x0
                    m_Enemies[iEnemy].sprite.AddFrame( 732,   0, 68, 96, m_Texture ); //x1
                    m_Enemies[iEnemy].sprite.AddFrame( 664,   0, 68, 96, m_Texture ); //x2
                    m_Enemies[iEnemy].sprite.AddFrame( 596,   0, 68, 96, m_Texture ); //x3
                    m_Enemies[iEnemy].sprite.AddFrame( 528,   0, 68, 96, m_Texture ); //x4
                    m_Enemies[iEnemy].sprite.AddFrame( 460,   0, 68, 96, m_Texture ); //x5
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 332, 68, 96, m_Texture ); //x6
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 236, 68, 96, m_Texture ); //x7
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 140, 68, 96, m_Texture ); //x8
                    m_Enemies[iEnemy].sprite.AddFrame( 936,   0, 68, 96, m_Texture ); //x9
                    m_Enemies[iEnemy].sprite.AddFrame( 868,   0, 68, 96, m_Texture ); //x10
                } else if( m_Level == eLevel.eMeerkats ) {
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 264, 52, 96, m_Texture ); // x0
                    m_Enemies[iEnemy].sprite.AddFrame( 380, 288, 52, 96, m_Texture ); // x1
                    m_Enemies[iEnemy].sprite.AddFrame( 380, 192, 52, 96, m_Texture ); // x2
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 744, 52, 96, m_Texture ); // x3
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 360, 52, 96, m_Texture ); // x4
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 648, 52, 96, m_Texture ); // x5
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 552, 52, 96, m_Texture ); // x6
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 456, 52, 96, m_Texture ); // x7
                    m_Enemies[iEnemy].sprite.AddFrame( 380, 96,  52, 96, m_Texture ); // x8
                    m_Enemies[iEnemy].sprite.AddFrame( 380,  0,  52, 96, m_Texture ); // x9
                    m_Enemies[iEnemy].sprite.AddFrame( 320, 840, 52, 96, m_Texture ); // x10
                }

                m_Enemies[iEnemy].sprite.SetFrame( 0 );
                // Java evaluates arguments left to right, so the post-increment in x[iEnemy++]
                // happens before y[iEnemy-1] is read and both use the same index; afterwards
                // iEnemy already points at the next critter, hence iEnemy-1 on the next line.
                m_Enemies[iEnemy].sprite.SetPosition(x[iEnemy++],y[iEnemy-1]);
                // Critters start invisible; HandleEnemyUp raises alpha by 60 a frame once one is
                // sent up.
                m_Enemies[iEnemy-1].sprite.SetAlpha(0);
            }
        }

        // Create the overlays
        for( int i = 0; i < 4; i++ ) {
            // Fresh sprites each Load; for moles and meerkats index 3 gets no region and Draw
            // never draws it.
            m_Overlays[i] = new cSprite();
        }

        if( m_Level == eLevel.eMoles ) {
            m_Overlays[0].AttachTexture( m_Texture, 0, 886, 320, 80 );
            m_Overlays[1].AttachTexture( m_Texture, 0, 806, 320, 80 );
            m_Overlays[2].AttachTexture( m_Texture, 0, 966, 320, 30 );
        } else if( m_Level == eLevel.eAngels ) {
            m_Overlays[0].AttachTexture( m_Texture, 540,  80, 320, 80 );
            m_Overlays[1].AttachTexture( m_Texture, 540,   0, 320, 80 );
            m_Overlays[2].AttachTexture( m_Texture, 540, 160, 320, 30 );
            m_Overlays[3].AttachTexture( m_Texture, 320,   0, 220, 220 );
            m_Overlays[3].SetPosition( 120, -50 );
        } else if( m_Level == eLevel.eAliens ) {
            m_Overlays[0].AttachTexture( m_Texture,   0, 871, 320, 80 );
            m_Overlays[1].AttachTexture( m_Texture,   0, 791, 320, 80 );
            m_Overlays[2].AttachTexture( m_Texture,   0, 951, 320, 30 );
            m_Overlays[3].AttachTexture( m_Texture, 320,   0, 140, 140 );
            m_Overlays[3].SetPosition( 0, 0 );
        } else if( m_Level == eLevel.eMeerkats ) {
            m_Overlays[0].AttachTexture( m_Texture,   0, 886, 320, 80 );
            m_Overlays[1].AttachTexture( m_Texture,   0, 806, 320, 80 );
            m_Overlays[2].AttachTexture( m_Texture,   0, 966, 320, 30 );
        }

        // Each overlay sits just below its row's resting y (231, 331, 431), so it is drawn over
        // the bottom of that row's critters.
        m_Overlays[0].SetPosition( 0, 250 );
        m_Overlays[1].SetPosition( 0, 350 );
        m_Overlays[2].SetPosition( 0, 450 );

        // Create the items
        m_Item.state = cItem.Hidden;
        // With iDelay 4 the flight frame steps every 6 frames in UpdateItem, cycling 0 to
        // iFrameCount.
        m_Item.iFrame = 0;
        m_Item.iDelay = 4;
        m_Item.iTime = 0;
        m_Item.iFrameCount = 4;
        // Frames 0 to 4 are the flight animation and 5 to 10 the smoke sequence played after a
        // hit.
        m_Item.sprite.CreateFrames( 11 );

        if( m_Level == eLevel.eMoles ) {
            m_Item.sprite.AddFrame( 686,  88, 60, 88, m_Texture ); // 0
            m_Item.sprite.AddFrame( 626,  88, 60, 88, m_Texture ); // 1
            m_Item.sprite.AddFrame( 566,  88, 60, 88, m_Texture ); // 2
            m_Item.sprite.AddFrame( 256, 488, 60, 88, m_Texture ); // 3 
            m_Item.sprite.AddFrame( 256, 400, 60, 88, m_Texture ); // 4

            m_Item.sprite.AddFrame(320, 176, 60, 60, m_Texture ); // 5 
            m_Item.sprite.AddFrame(926,  88, 60, 60, m_Texture ); // 6 
            m_Item.sprite.AddFrame(866,  88, 60, 60, m_Texture ); // 7
            m_Item.sprite.AddFrame(806,  88, 60, 60, m_Texture ); // 8
            m_Item.sprite.AddFrame(746,  88, 60, 60, m_Texture ); // 9
            m_Item.sprite.AddFrame(256, 576, 60, 60, m_Texture ); // 10
        } else if( m_Level == eLevel.eAngels ) {
            m_Item.sprite.AddFrame( 256, 730, 64, 84, m_Texture ); // 0
            m_Item.sprite.AddFrame( 320, 412, 64, 84, m_Texture ); // 1
            m_Item.sprite.AddFrame( 960, 316, 64, 84, m_Texture ); // 2
            m_Item.sprite.AddFrame( 896, 316, 64, 84, m_Texture ); // 3
            m_Item.sprite.AddFrame( 256, 898, 64, 84, m_Texture ); // 4

            m_Item.sprite.AddFrame( 320, 496, 60, 60, m_Texture ); // 5
            m_Item.sprite.AddFrame( 920,  80, 60, 60, m_Texture ); // 6
            m_Item.sprite.AddFrame( 860,  80, 60, 60, m_Texture ); // 7
            m_Item.sprite.AddFrame( 920,   0, 60, 60, m_Texture ); // 8
            m_Item.sprite.AddFrame( 860,   0, 60, 60, m_Texture ); // 9
            m_Item.sprite.AddFrame( 320, 556, 60, 60, m_Texture ); // 10
        } else if( m_Level == eLevel.eAliens ) {
            m_Item.sprite.AddFrame( 388, 140, 78, 58, m_Texture ); // 0
            m_Item.sprite.AddFrame( 544, 140, 78, 58, m_Texture ); // 1
            m_Item.sprite.AddFrame( 466, 140, 78, 58, m_Texture ); // 2
            m_Item.sprite.AddFrame( 388, 140, 78, 58, m_Texture ); // 3
            m_Item.sprite.AddFrame( 544, 140, 78, 58, m_Texture ); // 4

            m_Item.sprite.AddFrame( 320, 488, 60, 60, m_Texture ); // 5
            m_Item.sprite.AddFrame( 320, 428, 60, 60, m_Texture ); // 6
            m_Item.sprite.AddFrame( 256, 540, 60, 60, m_Texture ); // 7
            m_Item.sprite.AddFrame( 256, 480, 60, 60, m_Texture ); // 8
            m_Item.sprite.AddFrame( 256, 420, 60, 60, m_Texture ); // 9
            m_Item.sprite.AddFrame( 256, 360, 60, 60, m_Texture ); // 10
        } else if( m_Level == eLevel.eMeerkats ) {
            m_Item.sprite.AddFrame( 320,   0, 60, 88, m_Texture ); // 0
            m_Item.sprite.AddFrame( 256, 498, 60, 88, m_Texture ); // 1
            m_Item.sprite.AddFrame( 256, 410, 60, 88, m_Texture ); // 2
            m_Item.sprite.AddFrame( 320, 176, 60, 88, m_Texture ); // 3
            m_Item.sprite.AddFrame( 320,  88, 60, 88, m_Texture ); // 4

            m_Item.sprite.AddFrame( 432,   0, 60, 60, m_Texture ); // 5
            m_Item.sprite.AddFrame( 320, 936, 60, 60, m_Texture ); // 6
            m_Item.sprite.AddFrame( 256, 586, 60, 60, m_Texture ); // 7
            m_Item.sprite.AddFrame( 612,   0, 60, 60, m_Texture ); // 8
            m_Item.sprite.AddFrame( 552,   0, 60, 60, m_Texture ); // 9
            m_Item.sprite.AddFrame( 492,   0, 60, 60, m_Texture ); // 10
        }

        m_Item.sprite.SetFrame( 0 );
        // Parked off the left edge until UpdateItem launches it.
        m_Item.sprite.SetPosition( -150, 30 );

        // Set the font positioning
        float fFontX = 0;
        // The text glyphs come from a 256x256 region of the atlas at (fFontX, fFontY), which
        // varies by level.
        float fFontY = 400;
        float fFontWidth = 256;
        float fFontHeight = 256;

        if( m_Level == eLevel.eAngels ) {
            fFontX = 0;
            fFontY = 730;
        }

        if( m_Level == eLevel.eAliens ) {
            fFontX = 0;
            fFontY = 360;
        }

        if( m_Level == eLevel.eMeerkats ) {
            fFontX = 0;
            fFontY = 410;
        }

        // Add the text
        m_Score.SetData( m_Context, m_gl );
        m_Score.SetDimensions(24, 24);
        // Score at the top right and timer at the top left beside the pause icon; the timer shows
        // 60 until UpdateInfo first runs.
        m_Score.SetText( "0" );
        m_Score.SetPosition(188, 10);
        m_Score.AttachTexture( m_Texture, fFontX, fFontY, fFontWidth, fFontHeight );
        m_Score.SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 255);

        m_Timer.SetData( m_Context, m_gl );
        m_Timer.SetDimensions(24, 24);
        m_Timer.SetText("60");
        m_Timer.SetPosition(85, 10);
        m_Timer.AttachTexture( m_Texture, fFontX, fFontY, fFontWidth, fFontHeight );
        m_Timer.SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 255);

        m_Continue.SetData( m_Context, m_gl );
        m_Continue.SetDimensions(24, 24);
        m_Continue.SetText("CONTINUE");
        // Kept off screen until HandlePause moves them into view.
        m_Continue.SetPosition(-100, -100);
        m_Continue.SetWobble(true);
        m_Continue.AttachTexture( m_Texture, fFontX, fFontY, fFontWidth, fFontHeight );
        m_Continue.SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 255);

        m_MainMenu.SetData( m_Context, m_gl );
        m_MainMenu.SetDimensions(24, 24);
        m_MainMenu.SetText("MAIN_MENU");
        m_MainMenu.SetPosition(-100, -100);
        m_MainMenu.SetWobble(true);
        m_MainMenu.AttachTexture( m_Texture, fFontX, fFontY, fFontWidth, fFontHeight );
        m_MainMenu.SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 255);

        // Ten result texts, invisible at alpha 0 until an end screen or the bonus fades them in.
        for( int i=0; i<10; i++ )
        {
            m_pInfoText[i] = new cText();
            m_pInfoText[i].SetData(m_Context, m_gl);
            m_pInfoText[i].SetDimensions(12, 12);
            m_pInfoText[i].SetText("");
            m_pInfoText[i].SetPosition(-100,-100);
            m_pInfoText[i].AttachTexture( m_Texture, fFontX, fFontY, fFontWidth, fFontHeight );
            m_pInfoText[i].SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 0);

            // Index 9 is the tap prompt shown with the win and lose summaries.
            if( i == 9 )
            {
                m_pInfoText[i].SetText("TAP_TO_CONTINUE");
                m_pInfoText[i].SetDimensions(18, 18);
                m_pInfoText[i].SetPosition(23, 395);
            }
        }

        // Initialise the sound
        if( m_Level == eLevel.eMoles ) {
            m_sound.PlayMusic( R.raw.tabac );
        } else if( m_Level == eLevel.eAngels ) {
            m_sound.PlayMusic( R.raw.unspeakable );
        } else if( m_Level == eLevel.eAliens ) {
            m_sound.PlayMusic( R.raw.space );
        } else if( m_Level == eLevel.eMeerkats ) {
            m_sound.PlayMusic( R.raw.pyramids );
        }

        // Hit sounds, item hit, miss and the low-time alarm are loaded once here; later calls use
        // only the returned ids.
        m_iHitSound[0] = m_sound.LoadSound( R.raw.hit2 );
        m_iHitSound[1] = m_sound.LoadSound( R.raw.hit3 );
        m_iHitSound[2] = m_sound.LoadSound( R.raw.hit4 );
        m_iHitItem = m_sound.LoadSound(R.raw.hitplane );
        m_iMissed = m_sound.LoadSound( R.raw.missed1 );
        m_iAlarm = m_sound.LoadSound( R.raw.timewarning2 );
    }

    /**
     * Draws back to front: background, foreground, critter rows each followed by its overlay, the
     * item, markers, texts and last the black strip. Each sprite's Draw adds to the Global arrays,
     * and the method then submits them all with one glDrawArrays.
     */
    public void Draw()
    {
        // Zeroed so this frame's sprites fill the shared arrays from the start; without it the
        // previous frame's vertices would be drawn again.
        Global.vertexCount    = 0;
        Global.coloursCount   = 0;
        Global.textureCount   = 0;

        m_Background.Draw(m_gl);

        m_Foreground.Draw(m_gl);

        // Draw the enemies row by row between the overlays
        for( int iIndex = 0; iIndex < 3; iIndex++ )
            m_Enemies[iIndex].sprite.Draw(m_gl);

        m_Overlays[0].Draw(m_gl);

        for( int iIndex = 3; iIndex < 6; iIndex++ )
            m_Enemies[iIndex].sprite.Draw(m_gl);

        m_Overlays[1].Draw(m_gl);

        for( int iIndex = 6; iIndex < 9; iIndex++ )
            m_Enemies[iIndex].sprite.Draw(m_gl);

        m_Overlays[2].Draw(m_gl);

        // Only these two themes gave overlay 3 a region in Load.
        if( m_Level == eLevel.eAngels || m_Level == eLevel.eAliens ) {
            m_Overlays[3].Draw(m_gl);
        }

        m_Item.sprite.Draw(m_gl);

        m_Miss.Draw(m_gl);
        m_Pause.Draw(m_gl);

        m_Score.Draw();
        m_Timer.Draw();

        m_Continue.Draw();
        m_MainMenu.Draw();

        // The result texts stay in the batch only on result and bonus screens; during play they
        // are left out.
        if( m_LevelState == eLevelState.eLost ||
            m_LevelState == eLevelState.eGameOver ||
            m_LevelState == eLevelState.eWon ||
            m_LevelState == eLevelState.eBonus )
        {
            for( int iIndex = 0; iIndex < 10; iIndex++ )
                m_pInfoText[iIndex].Draw();
        }

        m_Black.Draw(m_gl);

        // Wraps the arrays the sprites just filled; the buffers must be rebuilt here because the
        // pointers below read them.
        Global.vertexBuffer = ShortBuffer.wrap(Global.vertices);

        // Wrap the texture coordinates
        Global.textureBuffer = FloatBuffer.wrap(Global.texture);

        // Wrap the colours
        Global.colourBuffer = ByteBuffer.wrap(Global.colours);

        // Binding Texture ID
        int iID = m_Texture.m_iTextureID[0];

        // Global.iTextureID remembers the last bound id, so glBindTexture is skipped when this
        // level's atlas is already bound.
        if ( iID != Global.iTextureID ) {
            Global.iTextureID = iID;
            m_gl.glBindTexture( GL10.GL_TEXTURE_2D, iID );
        }

        // Set the vertex, texture and colour pointers
        m_gl.glVertexPointer( 2, GL10.GL_SHORT, 0, Global.vertexBuffer );
        m_gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, Global.textureBuffer );
        // Two shorts per vertex, so the vertex count passed to glDrawArrays is vertexCount / 2;
        // for example two quads of six vertices give vertexCount 24 and 12 vertices, four
        // triangles.
        m_gl.glColorPointer( 4, GL10.GL_UNSIGNED_BYTE, 0, Global.colourBuffer);

        // Draw the verticies as triangles
        m_gl.glDrawArrays( GL10.GL_TRIANGLES, 0, Global.vertexCount / 2 );
    }

    /**
     * Advances one frame of the level. eStart and eFadeIn lead straight to eRunning; when time
     * runs out the round goes to eWon or eLost, a win passes through eBonus, and all paths end in
     * eGameOver, which IsGameOver reports.
     */
    public void Update()
    {
        switch( m_LevelState ) {
            case eStart:
                m_iTimer = 0;
                m_LevelState = eLevelState.eFadeIn;
                break;

            case eFadeIn:
                // The alpha is taken as zero, so the fade ends at once
                int iAlpha = 0;

                if( iAlpha > 8 ) {
                    m_Black.SetAlpha(iAlpha - 8);
                } else {
                    // Starts the round: 60 seconds, no spawn delay, and both timestamps taken now
                    // so the first second counts from here.
                    m_iTimer = 0;
                    m_iLimit = 0;
                    m_iTimeLimit = 60;

                    m_LevelState = eLevelState.eRunning;

                    m_startTime = System.currentTimeMillis();
                    m_currentTime = System.currentTimeMillis();
                }

                break;

            case eRunning:
                // UpdateInput runs before UpdateItem and leaves a tap on the flying item to it.
                UpdateInput();
                // Spawns and moves critters after input, so a critter sent up this frame cannot be
                // hit until the next one.
                UpdateEnemies();
                UpdateItem();
                UpdateInfo();
                // UpdateInfo runs before the timer, so when UpdateTime clears the score and timer
                // text at zero that empty text stays, since UpdateInfo is not called in the result
                // states.
                UpdateTimer();
                UpdateTime();
                // Runs last, so a tap in the top-left box also reaches UpdateInput first; taps
                // there with y over 50 also count as an attempt.
                CheckForPause();

                // Consumes the tap so it is not applied again next frame.
                m_bTap = false;

                break;

            case eWon:
                HandleWin();

                m_bTap = false;

                break;

            case eLost:
                HandleLose();

                m_bTap = false;

                break;

            case eBonus:
                HandleBonus();

                m_bTap = false;

                break;

            // HandlePause clears the tap itself only when resuming.
            case ePause:
                HandlePause();

                break;
        }
    }

    private void CheckForPause()
    {
        // The pause box is the top-left 60x60 pixels around the icon at (5, 5).
        if( m_bTap == true && m_iTapX >= 0 && m_iTapX <= 60 && m_iTapY >= 0 && m_iTapY <= 60 )
        {
            if( m_Level == eLevel.eMoles ) {
                // Swaps the icon to another region of the atlas; HandlePause restores the original
                // region on resume.
                m_Pause.AttachTexture( m_Texture,  976,  0,   32,  32 );
            } else if( m_Level == eLevel.eAngels ) {
                m_Pause.AttachTexture( m_Texture,   32, 986,  32,  32 );
            } else if( m_Level == eLevel.eAliens ) {
                m_Pause.AttachTexture( m_Texture,    0, 981,  32,  32 );
            } else if( m_Level == eLevel.eMeerkats ) {
                m_Pause.AttachTexture( m_Texture, 380, 466,  32,  32 );
            }

            // Global.iBent is set to 0 here and back to 1 when the pause ends.
            Global.iBent = 0;

            m_iMissTimer = 0;
            m_Miss.SetPosition(-100, -100);

            // CheckForPause is called only from the eRunning case, so the saved state is always
            // eRunning.
            m_PreviousLevelState = m_LevelState;
            m_LevelState = eLevelState.ePause;
            m_iPauseSubState = 0;

            m_bTap = false;
        }
    }

    /**
     * Winning result screen. Each frame it keeps sinking every critter and fading the item; once
     * all have gone it shows the summary, fades it in and waits for a tap, after which it hands
     * over to the bonus round with progress set true.
     */
    private void HandleWin()
    {
        int iCount = 0;

        m_Pause.SetPosition(-100,-100);

        for( int i = 0; i < Enemy.MAX_ENEMY; i++ )
        {
            // UpdateTime forced every critter to Down, so this sinks each one; already hidden
            // critters stay Hidden.
            HandleEnemyDown( m_Enemies[i], 0 );

            if( m_Enemies[i].state == Enemy.Hidden )
                iCount++;
        }

        // UpdateItem no longer runs, so the item fades in place 12 alpha a frame; from 255 it
        // counts as gone after 21 frames.
        if( m_Item.sprite.m_iAlpha > 12 ) {
            m_Item.sprite.m_iAlpha -= 12;
        } else {
            iCount++;
        }

        // Ten means all nine critters hidden plus the faded item. The summary is rebuilt each
        // frame until the tap.
        if( m_bDone == false && iCount == 10 ) {
            int iEndLevelTextY = 100;

            m_Timer.SetPosition(-100, -100);
            m_Score.Reset();

            m_Score.SetText("WELL_DONE");
            m_Score.SetPosition(55, iEndLevelTextY - 50 );

            // Float division then a truncating int cast below: 45 hits from 60 attempts gives
            // 75.0, shown as 75%.
            float fPercent = ( (float)m_iEnemiesHit / m_iHitAttempts ) * 100;

            int x = 10;

            String szText = "SCORE:_____________" + Global.score;
            m_pInfoText[0].SetText(szText);
            m_pInfoText[0].SetPosition(x, 180);

            szText = "CRITTERS_UP:_______" + m_iEnemiesUp;
            m_pInfoText[1].SetText(szText);
            m_pInfoText[1].SetPosition(x, 200);

            szText = "HIT_ATTEMPTS:______" + m_iHitAttempts;
            m_pInfoText[2].SetText(szText);
            m_pInfoText[2].SetPosition(x, 220);

            szText = "CRITTERS_HIT:______" + m_iEnemiesHit;
            m_pInfoText[3].SetText(szText);
            m_pInfoText[3].SetPosition(x, 260);

            szText = "CRITTERS_MISSED:___" + m_iEnemiesMissed;
            m_pInfoText[4].SetText(szText);
            m_pInfoText[4].SetPosition(x, 240);

            szText = "ACCURACY:__________" + (int)fPercent + "%";
            m_pInfoText[5].SetText(szText);
            m_pInfoText[5].SetPosition(x, 280);

            szText = "TARGET_HIT:________" + m_iTargetHit;
            m_pInfoText[6].SetText(szText);
            m_pInfoText[6].SetPosition(x, 320);

            szText = "TARGET_ACCURACY:___" + m_iTargetAccuracy + "%";
            m_pInfoText[7].SetText(szText);
            m_pInfoText[7].SetPosition(x, 340);

            // Fades in all ten texts, including the tap prompt at index 9, by 24 a frame: 0, 24,
            // up to 240, where it stops after ten frames. A tap is accepted at once, even
            // mid-fade.
            for( int i=0; i<10; i++ ) {
                if( m_pInfoText[i].m_iAlpha < 231 )
                    m_pInfoText[i].m_iAlpha += 24;
            }

            if( m_bTap ) {
                m_bDone = true;
            }
        }

        if( m_bDone ) {
            m_Score.SetText("");

            m_iBonusState = 0;
            // HandleBonus starts at step 0; progress is true from here whether or not the bonus
            // goes well.
            m_bProgress = true;

            m_LevelState = eLevelState.eBonus;
        }
    }

    /**
     * Losing result screen, the same as HandleWin except for its heading; after the tap it goes
     * straight to eGameOver with progress false and no bonus.
     */
    private void HandleLose()
    {
        int iCount = 0;

        m_Pause.SetPosition(-100,-100);

        for( int i = 0; i < Enemy.MAX_ENEMY; i++ )
        {
            HandleEnemyDown( m_Enemies[i], 0 );

            if( m_Enemies[i].state == Enemy.Hidden )
                iCount++;
        }

        if( m_Item.sprite.m_iAlpha > 12 ) {
            m_Item.sprite.m_iAlpha -= 12;
        } else {
            iCount++;
        }

        if( m_bDone == false && iCount == 10 ) {
            int iEndLevelTextY = 100;

            m_Timer.SetPosition(-100, -100);
            m_Score.Reset();

            m_Score.SetText("GAME_OVER");
            m_Score.SetPosition(55, iEndLevelTextY - 50 );

            float fPercent = ( (float)m_iEnemiesHit / m_iHitAttempts ) * 100;

            int x = 10;

            String szText = "SCORE:_____________" + Global.score;
            m_pInfoText[0].SetText(szText);
            m_pInfoText[0].SetPosition(x, 180);

            szText = "CRITTERS_UP:_______" + m_iEnemiesUp;
            m_pInfoText[1].SetText(szText);
            m_pInfoText[1].SetPosition(x, 200);

            szText = "HIT_ATTEMPTS:______" + m_iHitAttempts;
            m_pInfoText[2].SetText(szText);
            m_pInfoText[2].SetPosition(x, 220);

            szText = "CRITTERS_HIT:______" + m_iEnemiesHit;
            m_pInfoText[3].SetText(szText);
            m_pInfoText[3].SetPosition(x, 260);

            szText = "CRITTERS_MISSED:___" + m_iEnemiesMissed;
            m_pInfoText[4].SetText(szText);
            m_pInfoText[4].SetPosition(x, 240);

            szText = "ACCURACY:__________" + (int)fPercent + "%";
            m_pInfoText[5].SetText(szText);
            m_pInfoText[5].SetPosition(x, 280);

            szText = "TARGET_HIT:________" + m_iTargetHit;
            m_pInfoText[6].SetText(szText);
            m_pInfoText[6].SetPosition(x, 320);

            szText = "TARGET_ACCURACY:___" + m_iTargetAccuracy + "%";
            m_pInfoText[7].SetText(szText);
            m_pInfoText[7].SetPosition(x, 340);

            for( int i=0; i<10; i++ ) {
                if( m_pInfoText[i].m_iAlpha < 231 )
                    m_pInfoText[i].m_iAlpha += 24;
            }

            if( m_bTap ) {
                m_bDone = true;
            }
        }

        if( m_bDone ) {
            m_bProgress = false;
            m_LevelState = eLevelState.eGameOver;
        }
    }

    // Exit to main menu or continue the game
    private void HandlePause()
    {
        // The two menu texts are reset and placed every frame while paused, and hidden again on
        // resume.
        m_Continue.Reset();
        m_MainMenu.Reset();

        m_Continue.SetPosition(65, 200);
        m_MainMenu.SetPosition(55, 280);

        m_MainMenu.SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 255);
        m_Continue.SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 255);

        if( m_bTap )
        {
            // A tap on the icon area, the top-left 40x40, resumes like CONTINUE.
            if( m_iTapX >= 0 && m_iTapX <= 40 && m_iTapY >= 0 && m_iTapY <= 40 )
            {
                m_iPauseSubState = 1;
            }

            // CONTINUE is drawn at (65, 200); its tap box runs from x 55 to its width plus 65 and
            // from y 195 to its height plus 205.
            if( m_iTapX >= 55 && m_iTapX <= m_Continue.GetWidth() + 55 + 10 && m_iTapY >= 195 && m_iTapY <= m_Continue.GetHeight() + 195+10 )
            {
                m_iPauseSubState = 1;

            }

            // MAIN_MENU at (55, 280) gets a box from x 45 to its width plus 55 and y 275 to its
            // height plus 285. It is checked last, so it wins if a tap falls in both boxes.
            if( m_iTapX >= 45 && m_iTapX <= m_MainMenu.GetWidth()+45+10 && m_iTapY >= 275 && m_iTapY <= m_MainMenu.GetHeight()+275+10 )
            {
                m_iPauseSubState = 2;
            }
        }

        if( m_iPauseSubState == 1 || m_iPauseSubState == 2 )
        {
            if( m_iPauseSubState == 1 )
            {
                Global.iBent = 1;

                if( m_Level == eLevel.eMoles ) {
                    m_Pause.AttachTexture( m_Texture, 976, 32, 32, 32 );
                } else if( m_Level == eLevel.eAngels ) {
                    m_Pause.AttachTexture( m_Texture, 0, 986, 32, 32 );
                } else if( m_Level == eLevel.eAliens ) {
                    m_Pause.AttachTexture( m_Texture, 32, 981, 32, 32 );
                } else if( m_Level == eLevel.eMeerkats ) {
                    m_Pause.AttachTexture( m_Texture, 380, 434, 32, 32 );
                }

                // Returns to the saved state, which is eRunning.
                m_LevelState = m_PreviousLevelState;
                m_bTap = false;

                m_Continue.Reset();
                m_MainMenu.Reset();

                m_Continue.SetPosition(-100,-100);
                m_MainMenu.SetPosition(-100,-100);
            }

            // Quitting ends the level with progress false, the same outcome as a loss.
            if( m_iPauseSubState == 2 )
            {
                Global.iBent = 1;

                m_bProgress = false;
                m_LevelState = eLevelState.eGameOver;
            }
        }
    }

    public boolean IsGameOver()
    {
        return ( m_LevelState == eLevelState.eGameOver );
    }

    /**
     * True only after the win path has finished or is in the bonus; false after a loss or quit.
     */
    public boolean GetProgress()
    {
        return m_bProgress;
    }

    /**
     * UpdateTimer is called only from the eRunning case. It drops one second when more than 1000
     * ms have passed since the last tick, then restarts from now, so time beyond the 1000 ms is
     * not carried over; a tick seen at 1016 ms starts the next second at that moment.
     */
    private void UpdateTimer()
    {
        if( m_LevelState == eLevelState.eRunning || m_LevelState == eLevelState.eBonus ) {
            m_currentTime = System.currentTimeMillis();

            if( (m_currentTime - m_startTime) > 1000 ) {
                if( m_iTimeLimit > 0 )
                    m_iTimeLimit--;
                m_startTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Fills iList with every index 0 to iMax-1 once, rotated from a random start: with iMax 9 and
     * a start of 6 it gives 6,7,8,0,1,2,3,4,5. iMax must be positive for nextInt and iList must
     * hold at least iMax entries.
     */
    private void GenerateList( int[] iList, int iMax )
    {
        int iNumber = m_Generator.nextInt(iMax);

        for( int i=0; i<iMax; i++ ) {
            if( iNumber > iMax -1 ) {
                iNumber = 0;
            }

            iList[i] = iNumber++;
        }
    }

    private void UpdateEnemies()
    {
        // Post-increment compare: with m_iLimit 40 the counter is tested at 0 to 40 without
        // effect, so a spawn round comes every 42 frames. No new critters rise in the last two
        // seconds, which lets those out finish.
        if( m_iTimer++ > m_iLimit && m_iTimeLimit > 2 ) {
            // All nine -1 entries are overwritten by GenerateList.
            int[] iList = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1};

            GenerateList( iList, Enemy.MAX_ENEMY );

            for( int i = 0; i < Enemy.MAX_ENEMY; i++ ) {
                // Takes the first enemy in the rotated order that is hidden and was not the
                // previous popup. If none qualifies, no enemy rises this round, but the difficulty
                // counter and timer still advance below.
                if( m_Enemies[iList[i]].state == Enemy.Hidden && iList[i] != m_iLastPopup )
                {
                    m_iLastPopup = iList[i];

                    m_Enemies[iList[i]].state = Enemy.Up;
                    m_Enemies[iList[i]].iTopDelay = 0;
                    m_Enemies[iList[i]].sprite.SetColour(255,255,255,0);

                    // Base values for every spawn; the tiers below overwrite them depending on the
                    // difficulty counter.
                    m_iLimit = 40;

                    m_iEnemiesUp++;

                    m_Enemies[iList[i]].iSpeedUp = 1;
                    m_Enemies[iList[i]].iSpeedDown = 1;
                    m_Enemies[iList[i]].iWaitAtTop = 100;

                    // Up to 10, that is the first six rounds, the base settings hold: a 40-frame
                    // gap, 1 pixel a frame and 100 frames at the top.
                    if( m_iTimerIncrement <= 10 ) {
                        m_iLimit = 40;

                        m_Enemies[iList[i]].iSpeedUp = 1;
                        m_Enemies[iList[i]].iSpeedDown = 1;
                        m_Enemies[iList[i]].iWaitAtTop = 100;
                    }

                    // The tiers are checked in order and share their end values, so at 40, 60, 80
                    // and 100 the later tier's values win. At 12 to 18 and 122 to 178 no tier
                    // matches, so the base values stand and iDelay keeps the critter's previous
                    // value.
                    if( m_iTimerIncrement >= 20 && m_iTimerIncrement <= 40 ){
                        m_iLimit = 25;
                        // nextInt(1) always returns 0, so the speed here is 1; the wait at the top
                        // is 50 to 99 frames.
                        m_Enemies[iList[i]].iSpeedUp = m_Generator.nextInt(1)+1;
                        m_Enemies[iList[i]].iSpeedDown = m_Enemies[iList[i]].iSpeedUp;
                        m_Enemies[iList[i]].iWaitAtTop = m_Generator.nextInt(50)+50;
                        m_Enemies[iList[i]].iDelay = 8;
                    }

                    if( m_iTimerIncrement >= 40 && m_iTimerIncrement <= 60 ){
                        m_iLimit = 20;

                        // nextInt(2)+2 gives a speed of 2 or 3 pixels a frame, wait 40 to 89.
                        m_Enemies[iList[i]].iSpeedUp = m_Generator.nextInt(2)+2;
                        m_Enemies[iList[i]].iSpeedDown = m_Enemies[iList[i]].iSpeedUp;
                        m_Enemies[iList[i]].iWaitAtTop = m_Generator.nextInt(50)+40;
                        m_Enemies[iList[i]].iDelay = 8;
                    }

                    if( m_iTimerIncrement >= 60 && m_iTimerIncrement <= 80 ){
                        m_iLimit = 15;

                        m_Enemies[iList[i]].iSpeedUp = m_Generator.nextInt(3)+2;
                        m_Enemies[iList[i]].iSpeedDown = m_Enemies[iList[i]].iSpeedUp;
                        m_Enemies[iList[i]].iWaitAtTop = m_Generator.nextInt(50)+20;
                        m_Enemies[iList[i]].iDelay = 6;
                    }

                    if( m_iTimerIncrement >= 80 && m_iTimerIncrement <= 100 ){
                        m_iLimit = 10;

                        m_Enemies[iList[i]].iSpeedUp = m_Generator.nextInt(3)+2;
                        m_Enemies[iList[i]].iSpeedDown = m_Enemies[iList[i]].iSpeedUp;
                        m_Enemies[iList[i]].iWaitAtTop = m_Generator.nextInt(50)+20;
                        m_Enemies[iList[i]].iDelay = 6;
                    }

                    if( m_iTimerIncrement >= 100 && m_iTimerIncrement <= 120 ) {
                        m_iLimit = 10;

                        m_Enemies[iList[i]].iSpeedUp = m_Generator.nextInt(3)+4;
                        m_Enemies[iList[i]].iSpeedDown = m_Enemies[iList[i]].iSpeedUp;
                        m_Enemies[iList[i]].iWaitAtTop = m_Generator.nextInt(50)+10;
                        m_Enemies[iList[i]].iDelay = 4;
                    }

                    // From 180 onward, reached after 90 spawn rounds, critters move 4 to 6 pixels
                    // a frame and wait only 10 to 19 frames.
                    if( m_iTimerIncrement >= 180 ) {
                        m_iLimit = 10;

                        m_Enemies[iList[i]].iSpeedUp = m_Generator.nextInt(3)+4;
                        m_Enemies[iList[i]].iSpeedDown = m_Enemies[iList[i]].iSpeedUp;
                        m_Enemies[iList[i]].iWaitAtTop = m_Generator.nextInt(10)+10;
                        m_Enemies[iList[i]].iDelay = 3;
                    }

                    break;
                }
            }

            // Raised once per round even when every candidate was up or was the last one, so
            // difficulty grows with time rather than with spawns.
            m_iTimerIncrement=m_iTimerIncrement+2;
            m_iTimer = 0;
        }

        // Hidden critters have no case here and simply wait to be chosen.
        for( int i = 0; i < Enemy.MAX_ENEMY; i++ )
        {
            switch( m_Enemies[i].state )
            {
                case Enemy.Up : HandleEnemyUp( m_Enemies[i], 0 ); break;
                case Enemy.Down : HandleEnemyDown( m_Enemies[i], 0 ); break;
                case Enemy.Top : HandleEnemyTop( m_Enemies[i], 0 ); break;
                case Enemy.Hit : HandleEnemyHit( m_Enemies[i], 0 ); break;
            }
        }
    }

    /**
     * Cycles iFrame from 0 to iMax inclusive, so with 3 it runs 0,1,2,3,0, and restarts the step
     * timer.
     */
    private void AdvanceFrame( Enemy enemy, int iMax )
    {
        if( enemy.iFrame < iMax ) {
            enemy.iFrame++;
        } else {
            enemy.iFrame=0;
        }

        enemy.iTime = 0;
    }

    /**
     * Rising step: raises alpha 60 a frame (0, 60, 120, 180, 240 then 255), steps through frames 0
     * to 3 and moves up iSpeedUp pixels until close to iTopY. The iMode argument does not change
     * the behaviour.
     */
    private void HandleEnemyUp( Enemy enemy, int iMode )
    {
        int iAlpha = enemy.sprite.GetAlpha();

        if( iAlpha < 195 ) {
            enemy.sprite.SetAlpha(iAlpha + 60);
        } else {
            enemy.sprite.SetAlpha(255);
        }

        float iX = enemy.sprite.m_iX;
        float iY = enemy.sprite.m_iY;

        if( enemy.iTime++ > enemy.iDelay ) {
            AdvanceFrame( enemy, 3 );
            enemy.sprite.SetFrame( enemy.iFrame );
        }

        // Move the enemy out the hole
        if( iY > enemy.iTopY + enemy.iSpeedUp ) {
            enemy.sprite.SetPosition( iX, iY - enemy.iSpeedUp );
        }
        else // Now at the top
        {
            // The move stops once y is within iSpeedUp of the top: with bottom 231, top 186 and
            // speed 1, the critter rises 44 pixels and halts at 187. Alpha is forced to 255 in
            // case the fade-in had not finished.
            enemy.sprite.SetAlpha(255);

            enemy.state = Enemy.Top;
            enemy.iFrame = 0;
            enemy.iTime = 0;
        }
    }

    private void HandleEnemyTop( Enemy enemy, int iMode )
    {
        if( enemy.iTime++ > enemy.iDelay ) {
            AdvanceFrame( enemy, 3 );
            // Frames 4 to 7, the top animation, offset by wave0.
            enemy.sprite.SetFrame( enemy.iFrame + Images.wave0 );
        }

        // Wait at the top for a while
        if( enemy.iTopDelay++ > enemy.iWaitAtTop ) {
            // iTopDelay is not reset here; the next spawn resets it.
            enemy.state = Enemy.Down;
            enemy.iFrame = 0;
            enemy.iTime = 0;
        }
    }

    /**
     * Sinking step: plays frames 0 to 3, moves down iSpeedDown until near iBottomY, then fades 60
     * a frame and hides the critter. Also used by the result screens and GetEnemiesDown to sink
     * every critter.
     */
    private void HandleEnemyDown( Enemy enemy, int iMode )
    {
        float iX = enemy.sprite.GetX();
        float iY = enemy.sprite.GetY();

        int iAlpha = enemy.sprite.GetAlpha();

        if( enemy.iTime++ > enemy.iDelay ) {
            AdvanceFrame( enemy, 3 );
            enemy.sprite.SetFrame( enemy.iFrame + 0 );
        }

        // Stops once within iSpeedDown of the bottom: from 187 at speed 1 with bottom 231 it stops
        // at 230.
        if( iY < enemy.iBottomY - enemy.iSpeedDown ) {
            enemy.sprite.SetPosition( iX, iY+enemy.iSpeedDown );
        } else {
            // Fade from 255 goes 195, 135, 75, 15, then to 0 and Hidden on the fifth call.
            if( iAlpha > 60 ) {
                iAlpha -= 60;
            } else {
                iAlpha = 0;
                enemy.state = Enemy.Hidden;

                // In the bonus round a critter that sinks unhit ends the round and counts as
                // finished; clearing m_iTimer lets HandleBonus pick the next one.
                if( m_LevelState == eLevelState.eBonus ) {
                    m_bMissedBonus = true;

                    m_iBonusTime++;
                    m_iTimer = 0;
                }
            }

            enemy.sprite.SetAlpha(iAlpha);
        }
    }

    /**
     * Struck step: tints the sprite red keeping its alpha, slides it down, loops the three hit
     * frames and, after three loops, fades it out and resets it as a hidden critter at its resting
     * y.
     */
    private void HandleEnemyHit( Enemy enemy, int iMode )
    {
        float x = enemy.sprite.GetX();
        float y = enemy.sprite.GetY();
        int alpha = enemy.sprite.GetAlpha();

        enemy.sprite.SetColour(200, 100, 100, alpha);

        // Slides 6 pixels a frame only until within 20 of the bottom, so with bottom 231 it stops
        // at about 211 and the hit frames play there.
        if( y < ( enemy.iBottomY - 20 ) )
            enemy.sprite.SetPosition( x, y + 6 );

        // Each step moves through frames 8, 9, 10; wrapping from the last frame counts one cycle.
        if( enemy.iTime++ > enemy.iDelay ) {
            if( enemy.iFrame < 2 ) {
                enemy.iFrame++;
            } else {
                enemy.iHitCycles++;
                enemy.iFrame = 0;
            }

            enemy.iTime = 0;
            // After the first step the hit frames come every 6 calls whatever the spawn tier set;
            // the reset below puts iDelay back to 12.
            enemy.iDelay = 4;
            enemy.sprite.SetFrame( enemy.iFrame + Images.hit0 );
        }

        // iHitCycles counts completed 8-10 cycles. After three cycles the sprite fades by 48 per
        // call, then the enemy is reset to its resting state at the bottom.
        if( enemy.iHitCycles > 2 ) {
            if( enemy.sprite.m_iAlpha > 48 ) {
                enemy.sprite.m_iAlpha -= 48;
            } else {
                enemy.iHitCycles = 0;
                enemy.state = Enemy.Hidden;
                enemy.iFrame = 0;
                enemy.iTime = 0;
                enemy.iDelay = 12;
                enemy.sprite.SetColour(255,255,255,0);
                enemy.sprite.SetFrame( enemy.iFrame + 0 );
                enemy.sprite.SetPosition( x, enemy.iBottomY );

                // A hit bonus critter also counts as finished, and clearing m_iTimer lets
                // HandleBonus send up the next.
                if( m_LevelState == eLevelState.eBonus ) {
                    m_iBonusTime++;
                    m_iTimer = 0;
                }
            }
        }
    }

    /**
     * Drives the bonus item: Hidden waits for a random launch, Flying moves it across the top 2
     * pixels a frame, animates it and checks taps, and Hit plays the smoke frames before hiding it
     * again.
     */
    private void UpdateItem()
    {
        float iX, iY;
        int iDirection = 0;

        switch( m_Item.state )
        {
            case cItem.Hidden:
                // A 1-in-500 chance each running frame, so on average one launch per 500 frames
                // while hidden.
                if( m_Generator.nextInt(500) == 250 )
                {
                    iDirection = m_Generator.nextInt(2);

                    // The direction field holds the travel direction, so a start on the left is
                    // stored as Right.
                    if( iDirection == cItem.Left )
                    {
                        m_Item.sprite.SetPosition( -150, 15 );
                        m_Item.sprite.SetFlip(false);
                        m_Item.direction = cItem.Right; // Left to right
                    }
                    else
                    {
                        m_Item.sprite.SetPosition( 360, 15 );
                        m_Item.sprite.SetFlip(true);
                        m_Item.direction = cItem.Left; // Right to left
                    }

                    m_Item.iTime = 0;
                    m_Item.state = cItem.Flying;
                }

                break;

            case cItem.Flying:
                iX = m_Item.sprite.GetX();
                iY = m_Item.sprite.GetY();

                if( m_Item.direction == cItem.Right ) {
                    iX = iX + 2;
                } else {
                    iX = iX - 2;
                }

                // y is forced to 60 every frame, so the launch y of 15 lasts only until the first
                // flying update.
                m_Item.sprite.SetPosition( iX, 60 );

                // With iDelay 4 the frame steps every 6 frames, cycling 0 to 4.
                if( m_Item.iTime++ > m_Item.iDelay ) {
                    m_Item.iTime = 0;
                    m_Item.iFrame++;
                    if( m_Item.iFrame > m_Item.iFrameCount )
                        m_Item.iFrame = 0;

                    m_Item.sprite.SetFrame( m_Item.iFrame );
                }

                // Moving right from -150 it hides after 286 frames, once x passes 420; moving left
                // from 360 it hides after 256 frames, once x is below -150.
                if( m_Item.direction == cItem.Right ) {
                    if( iX > 420 )
                        m_Item.state = cItem.Hidden;
                }

                if( m_Item.direction == cItem.Left ) {
                    if( iX < -150 )
                        m_Item.state = cItem.Hidden;
                }

                if( m_bTap == true ){
                    iX = m_Item.sprite.GetX() + 20;
                    iY = m_Item.sprite.GetY() + 20;

                    if( IsItemTapped() ) {
                        // Moves the sprite 20 pixels right for the smoke frames; y is unchanged.
                        m_Item.sprite.SetPosition(iX,iY-20);
                        m_Item.sprite.SetFrame(cItem.smoke0);

                        m_sound.PlaySound( m_iHitItem );

                        m_Item.iTime = 0;
                        m_Item.state = cItem.Hit;

                        // UpdateInput checked the item one step back along its path, so at the
                        // edge of the box it may have placed the miss marker for this same tap.
                        // Resetting the marker here takes it off screen again.
                        m_iMissTimer = 0;
                        m_Miss.SetPosition(-100,-100);

                        // An item hit is worth 25, against 5 for a critter in the main round; it
                        // is not counted as an attempt or a critter hit.
                        Global.score += 25;
                    }
                }

                break;

            case cItem.Hit:
                m_Item.iTime++;

                // Smoke frames change every 10 ticks from tick 1 to tick 50, and the item hides
                // after tick 60.
                if( m_Item.iTime == 1 ) {m_Item.sprite.SetFrame(cItem.smoke0);}
                if( m_Item.iTime == 10) {m_Item.sprite.SetFrame(cItem.smoke1);}
                if( m_Item.iTime == 20) {m_Item.sprite.SetFrame(cItem.smoke2);}
                if( m_Item.iTime == 30) {m_Item.sprite.SetFrame(cItem.smoke3);}
                if( m_Item.iTime == 40) {m_Item.sprite.SetFrame(cItem.smoke4);}
                if( m_Item.iTime == 50) {m_Item.sprite.SetFrame(cItem.smoke5);}

                if( m_Item.iTime > 60 ) {
                    // Alpha is set back to 255 before the next flight.
                    m_Item.sprite.m_iAlpha = 255;
                    m_Item.state = cItem.Hidden;
                    m_Item.sprite.SetPosition(-150,30);
                }

                break;
        }
    }

    /**
     * True when the tap lies in the flying item's tap box, which is 100x70, starting 20 pixels
     * right of and below the sprite origin.
     */
    private boolean IsItemTapped()
    {
        float iX = m_Item.sprite.GetX() + 20;
        float iY = m_Item.sprite.GetY() + 20;

        // The state check makes this false unless the item is flying, so UpdateInput counts taps
        // normally while it is hidden or smoking.
        return m_Item.state == cItem.Flying && m_iTapX >= iX && m_iTapX <= (iX+100) && m_iTapY >= iY && m_iTapY <= (iY+70);
    }

    /**
     * Handles the low-time alarm and the end of the round; it runs each frame after UpdateTimer.
     */
    private void UpdateTime()
    {
        // Under five seconds means 4 down to 0; the flag makes LoopSound run once, and the stream
        // id it returns is kept to stop the sound.
        if( m_iTimeLimit < 5 ){
            if( m_bAlarmSoundPlaying == false ) {
                m_iAlarmStream = m_sound.LoopSound( m_iAlarm );
                m_bAlarmSoundPlaying = true;
            }
        } else {
            if( m_bAlarmSoundPlaying == true ) {
                m_sound.StopSound( m_iAlarmStream );
                m_bAlarmSoundPlaying = false;
            }
        }

        // At zero every enemy is forced to Down so HandleWin or HandleLose can sink them all.
        // m_bDone is cleared because both handlers wait on it. The alarm is stopped here, since
        // UpdateTime is not called once the level has left eRunning.
        if( m_iTimeLimit == 0 ) {
            m_bTap = false;

            m_sound.StopSound( m_iAlarmStream );
            m_bAlarmSoundPlaying = false;

            // For level 0 with targets 40 and 40 percent: 45 hits from 100 attempts gives 45 and a
            // win, while 45 from 120 gives 37.5 and a loss.
            float fAccuracy = (float)m_iEnemiesHit / m_iHitAttempts * 100;

            for( int i = 0; i < Enemy.MAX_ENEMY; i++ ) {
                m_Enemies[i].state = Enemy.Down;
            }

            if( m_iEnemiesHit >= m_iTargetHit && fAccuracy >= m_iTargetAccuracy ) {
                m_LevelState = eLevelState.eWon;
            } else {
                m_LevelState = eLevelState.eLost;
            }

            Global.iBent = 0;

            m_Score.SetText("");
            m_Timer.SetText("");
            m_Miss.SetPosition(-100,-100);

            m_bDone = false;
        }
    }

    /**
     * Sinks every critter by one step and returns true once all nine are hidden; HandleBonus calls
     * it every frame of its wait step.
     */
    private boolean GetEnemiesDown()
    {
        int iCount = 0;

        for( int i = 0; i < Enemy.MAX_ENEMY; i++ )
        {
            HandleEnemyDown(m_Enemies[i],0);

            if( m_Enemies[i].state == Enemy.Hidden )
                iCount++;
        }

        if( iCount == Enemy.MAX_ENEMY )
            return true;
        else
            return false;
    }

    /**
     * Speed bonus round after a win. Step 0 shows the intro, step 1 holds then fades it, step 2
     * sends up one critter at a time with rising speed until a tap misses or a critter sinks
     * unhit, step 3 waits for all to sink and builds the results, step 4 fades them in and waits
     * for a tap, and step 5 ends the level.
     */
    private void HandleBonus()
    {
        switch( m_iBonusState )
        {
            case 0:
                // Initialize
                Global.iBent = 1;

                // UpdateItem is not called in the bonus, so the item is simply parked off screen.
                m_Item.sprite.SetPosition(-100, -100);

                // Restores the slow base timing to all nine critters whatever difficulty tier the
                // main round reached.
                for( int i = 0; i < Enemy.MAX_ENEMY; i++ )
                {
                    m_Enemies[i].iFrame = 0;
                    m_Enemies[i].iTime = 0;
                    m_Enemies[i].iSpeedUp = 1;
                    m_Enemies[i].iSpeedDown = 1;
                    m_Enemies[i].iWaitAtTop = 100;
                    m_Enemies[i].iDelay = 12;
                }

                // Clears the win summary so only the three intro lines show.
                for( int i = 0; i < 10; i++ )
                {
                    m_pInfoText[i].SetText("");
                    m_pInfoText[i].SetPosition(-100,-100);
                }

                m_pInfoText[0].SetText("SPEED_BONUS");
                m_pInfoText[0].SetWobble(false);
                m_pInfoText[0].SetPosition(30,80);
                m_pInfoText[0].SetDimensions(24, 24);

                m_pInfoText[1].SetText("KEEP_GOING_TILL");
                m_pInfoText[1].SetPosition(30,200);
                m_pInfoText[1].SetDimensions(18, 18);

                m_pInfoText[2].SetText("YOU_MISS");
                m_pInfoText[2].SetPosition(90,240);
                m_pInfoText[2].SetDimensions(18, 18);

                // Make the text visable
                for( int i = 0; i < 3; i++ ) {
                    m_pInfoText[i].SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 255);
                }

                m_iBonusScore = 0;
                m_iTimer = 0;
                m_bDone = false;

                m_iBonusState++;
                break;

            case 1:
                if( m_bDone == false )
                {
                    // The intro holds until the counter passes 50, on the 52nd call, then fades 24
                    // a frame: 255, 231, down to 15, then 0 and done after eleven fade frames.
                    if( m_iTimer++ > 50 ) {
                        if( m_pInfoText[0].m_iAlpha > 24 ) {
                            for( int i = 0; i < 3; i++ ) {
                                m_pInfoText[i].m_iAlpha -= 24;
                            }
                        } else {
                            for( int i = 0; i < 3; i++ ) {
                                m_pInfoText[i].m_iAlpha = 0;
                            }

                            m_bDone = true;
                        }
                    }
                }
                else
                {
                    // In position
                    m_Score.SetPosition(10, 10);

                    // The next call after the fade sets up play: the score text moves to the top
                    // left and shows only bonus points, and the counters start again from zero.
                    m_iTimeLimit = 15;
                    m_iBonusState++;
                    m_iBonusSelection = 0;
                    m_iBonusTime = 0;
                    m_iSpeedLevel = 12;
                    m_iBonusScore = 0;
                    m_iTimer = 0;
                }

                break;

            case 2:
                String szText = "" + m_iBonusScore;
                m_Score.SetText(szText);

                // A new critter is picked only when m_iTimer is 0, which happens here at the start
                // and again each time HandleEnemyDown or HandleEnemyHit finishes the current one.
                if( m_iTimer == 0 ) {
                    m_iBonusSelection = m_Generator.nextInt(Enemy.MAX_ENEMY);

                    // Avoid repeating the last popup
                    if( m_iBonusSelection == m_iLastPopup ) {
                        // Steps to the next index instead of drawing again, wrapping 8 to 0, so
                        // the same hole never rises twice running.
                        m_iBonusSelection++;
                        if( m_iBonusSelection >= Enemy.MAX_ENEMY ) m_iBonusSelection = 0;
                    }

                    m_Enemies[m_iBonusSelection].state = Enemy.Up;
                    m_Enemies[m_iBonusSelection].iTopDelay = 0;
                    m_Enemies[m_iBonusSelection].sprite.m_iRed = 255;
                    m_Enemies[m_iBonusSelection].sprite.m_iGreen = 255;
                    m_Enemies[m_iBonusSelection].sprite.m_iBlue = 255;
                    // Full alpha at once, so a bonus critter is visible from its first frame,
                    // unlike main-round critters which fade in.
                    m_Enemies[m_iBonusSelection].sprite.m_iAlpha = 255;

                    // Holds the pick until this critter finishes.
                    m_iTimer = 1;
                }

                m_iLastPopup = m_iBonusSelection;

                // Only the selected critter is updated in the bonus; the rest stay as they are.
                switch( m_Enemies[m_iBonusSelection].state )
                {
                    case Enemy.Up: HandleEnemyUp( m_Enemies[m_iBonusSelection],1 ); break;
                    case Enemy.Down: HandleEnemyDown( m_Enemies[m_iBonusSelection],1 ); break;
                    case Enemy.Top: HandleEnemyTop( m_Enemies[m_iBonusSelection],1 ); break;
                    case Enemy.Hit: HandleEnemyHit( m_Enemies[m_iBonusSelection],1 ); break;
                }

                // Ramp up the bonus
                if( m_iBonusTime == 3 ) {
                    // The ramp checks run every frame while m_iBonusTime equals the step, so the
                    // random values are drawn again each frame until the count moves on. At step 3
                    // speeds are 1 to 3 pixels and waits 80 to 99 frames; by step 21 speeds are 10
                    // to 13 and waits 0 or 1.
                    for( int i = 0; i < Enemy.MAX_ENEMY; i++ ) {
                        m_Enemies[i].iSpeedUp = m_Generator.nextInt(3)+1;
                        m_Enemies[i].iSpeedDown = m_Enemies[i].iSpeedUp;
                        m_Enemies[i].iWaitAtTop = m_Generator.nextInt(20)+80;
                        m_Enemies[i].iDelay = 10;
                    }
                }

                if( m_iBonusTime == 6 ) {
                    for( int i = 0; i < Enemy.MAX_ENEMY; i++ ) {
                        m_Enemies[i].iSpeedUp = m_Generator.nextInt(3)+3;
                        m_Enemies[i].iSpeedDown = m_Enemies[i].iSpeedUp;
                        m_Enemies[i].iWaitAtTop = m_Generator.nextInt(20)+40;
                        m_Enemies[i].iDelay = 8;
                    }
                }

                if( m_iBonusTime == 9 ) {
                    for( int i = 0; i < Enemy.MAX_ENEMY; i++ ) {
                        m_Enemies[i].iSpeedUp = m_Generator.nextInt(3)+5;
                        m_Enemies[i].iSpeedDown = m_Enemies[i].iSpeedUp;
                        m_Enemies[i].iWaitAtTop = m_Generator.nextInt(20)+20;
                        m_Enemies[i].iDelay = 6;
                    }
                }

                if( m_iBonusTime == 12 ) {
                    for( int i = 0; i < Enemy.MAX_ENEMY; i++ ) {
                        m_Enemies[i].iSpeedUp = m_Generator.nextInt(4)+6;
                        m_Enemies[i].iSpeedDown = m_Enemies[i].iSpeedUp;
                        m_Enemies[i].iWaitAtTop = m_Generator.nextInt(10)+20;
                        m_Enemies[i].iDelay = 4;
                    }
                }

                if( m_iBonusTime == 15 ) {
                    for( int i = 0; i < Enemy.MAX_ENEMY; i++ ) {
                        m_Enemies[i].iSpeedUp = m_Generator.nextInt(4)+6;
                        m_Enemies[i].iSpeedDown = m_Enemies[i].iSpeedUp;
                        m_Enemies[i].iWaitAtTop = m_Generator.nextInt(5)+10;
                        m_Enemies[i].iDelay = 2;
                    }
                }

                if( m_iBonusTime == 18 ) {
                    for( int i = 0; i < Enemy.MAX_ENEMY; i++ ) {
                        m_Enemies[i].iSpeedUp = m_Generator.nextInt(2)+8;
                        m_Enemies[i].iSpeedDown = m_Enemies[i].iSpeedUp;
                        m_Enemies[i].iWaitAtTop = m_Generator.nextInt(2)+10;
                        m_Enemies[i].iDelay = 0;
                    }
                }

                if( m_iBonusTime == 21 ) {
                    for( int i = 0; i < Enemy.MAX_ENEMY; i++ ) {
                        m_Enemies[i].iSpeedUp = m_Generator.nextInt(4)+10;
                        m_Enemies[i].iSpeedDown = m_Enemies[i].iSpeedUp;
                        m_Enemies[i].iWaitAtTop = m_Generator.nextInt(2);
                        m_Enemies[i].iDelay = 0;
                    }
                }

                // Bonus taps have no y filter and no attempt counting; each critter hit adds 50 to
                // both the total and the bonus score.
                if( m_bTap ) {
                    float iX, iY;

                    boolean bHitOne = false;

                    for( int i=0; i<Enemy.MAX_ENEMY; i++ )
                    {
                        if( m_Enemies[i].state == Enemy.Up || m_Enemies[i].state == Enemy.Down || m_Enemies[i].state == Enemy.Top )
                        {
                            // Needs to be visible
                            if( m_Enemies[i].sprite.GetAlpha() < 20 ) {
                                continue;
                            }

                            iX = m_Enemies[i].sprite.GetX()-10;
                            iY = m_Enemies[i].sprite.GetY()-10;

                            if( m_iTapX >= iX
                                    && m_iTapX <= iX+90
                                    && m_iTapY >= iY
                                    && m_iTapY <= iY+90 )
                            {
                                int iRand = m_Generator.nextInt(3);
                                m_sound.PlaySound(m_iHitSound[iRand]);

                                m_Enemies[i].state = Enemy.Hit;
                                m_Enemies[i].iHitCycles = 0;
                                m_Enemies[i].iTime = 0;

                                Global.score += 50;
                                m_iBonusScore += 50;

                                bHitOne = true;
                            }
                        }
                    }

                    // A tap that hits nothing ends the play step at once.
                    if( bHitOne == false ) {
                        m_iBonusState = 3;
                        m_sound.PlaySound(m_iMissed);
                    }

                    m_bTap = false;
                }

                if( m_bMissedBonus )
                    m_iBonusState = 3;

                break;

            case 3:
                // Waits until every critter has sunk before building the result texts at alpha 0.
                if( GetEnemiesDown() )
                {
                    m_pInfoText[0].SetText("SPEED_BONUS");
                    m_pInfoText[0].SetWobble(true);
                    m_pInfoText[0].SetPosition(30,80);
                    m_pInfoText[0].SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 0);

                    m_pInfoText[1].SetText("COMPLETE");
                    m_pInfoText[1].SetPosition(80,200);
                    m_pInfoText[1].SetDimensions(18, 18);
                    m_pInfoText[1].SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 0);

                    // szText was declared in case 2; cases of one switch share a scope, so it is
                    // only assigned here.
                    szText = "BONUS_SCORE:_" + m_iBonusScore;
                    m_pInfoText[2].SetText(szText);
                    m_pInfoText[2].SetPosition(10,240);
                    m_pInfoText[2].SetDimensions(18, 18);
                    m_pInfoText[2].SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 0);

                    szText = "TOTAL_SCORE:_" + Global.score;
                    m_pInfoText[3].SetText(szText);
                    m_pInfoText[3].SetPosition(10,280);
                    m_pInfoText[3].SetDimensions(18, 18);
                    m_pInfoText[3].SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 0);

                    m_pInfoText[4].SetText("TAP_TO_CONTINUE");
                    m_pInfoText[4].SetDimensions(18, 18);
                    m_pInfoText[4].SetPosition(23,395);
                    m_pInfoText[4].SetColour(m_iTextRed, m_iTextGreen, m_iTextBlue, 0);

                    // Step 4 fades these five texts in.
                    m_iBonusState = 4;
                    m_iTimer = 0;
                    m_bDone = false;
                }

                break;

            case 4:
                // Fades in 12 a frame: 0, 12, up to 240, then 252, after which the next frame sets
                // 255; taps are accepted only from then on.
                if( m_pInfoText[0].m_iAlpha < 243 ) {
                    for( int i = 0; i < 5; i++ ) {
                        m_pInfoText[i].m_iAlpha += 12;
                    }
                }
                else
                {
                    // Make the text visable
                    for( int i = 0; i < 5; i++ ) {
                        m_pInfoText[i].m_iAlpha = 255;
                    }

                    if( m_bTap ) {
                        m_iBonusState = 5;
                        m_bDone = true;
                    }
                }

                break;

            case 5:
                // m_bProgress is still true from HandleWin, so the host sees a passed level.
                m_LevelState = eLevelState.eGameOver;

                break;
        }
    }

    /**
     * Rebuilds both texts each running frame from the global score and seconds left.
     */
    private void UpdateInfo()
    {
        m_Score.SetText( Integer.toString( Global.score ) );
        m_Timer.SetText( Integer.toString( m_iTimeLimit ) );
    }

    /**
     * Only records the tap; the next Update acts on it. Coordinates are compared directly with
     * sprite positions, and a second tap before that Update replaces the first.
     */
    public void HandleTap( int iX, int iY )
    {
        m_bTap = true;
        m_iTapX = iX;
        m_iTapY = iY;
    }

    /**
     * Fades the miss marker, then scores one tap against the critters; a tap that hits nothing
     * shows the marker, plays the miss sound and costs five seconds.
     */
    private void UpdateInput()
    {
        float iX, iY;

        // The marker is active only while its x is positive; parked at -100 it is skipped.
        if( m_Miss.GetX() > 0 )
        {
            if( m_Miss.m_iAlpha > 2 )
            {
                m_Miss.m_iAlpha -= 2;
                m_Miss.SetPosition( m_Miss.GetX(), m_Miss.GetY() + 1 );
            }

            // Compared before its increment, so the marker goes on the 122nd frame, when 2 a frame
            // has brought alpha from 255 to 11.
            if( m_iMissTimer++ > 120 )
            {
                m_Miss.SetPosition(-100,-100);
            }
        }

        // Taps at y 50 or above are ignored here, which covers the score, timer and pause strip at
        // the top, and so is a tap on the flying item, which UpdateItem scores. Every other tap
        // counts as one attempt.
        if( m_bTap == true && m_iTapY > 50 && IsItemTapped() == false )
        {
            boolean bHitOne = false;
            m_iHitAttempts++;

            for( int i=0; i<Enemy.MAX_ENEMY; i++ )
            {
                if( m_Enemies[i].state == Enemy.Up || m_Enemies[i].state == Enemy.Down || m_Enemies[i].state == Enemy.Top )
                {
                    // Needs to be visible
                    if( m_Enemies[i].sprite.GetAlpha() < 20 ) {
                        continue;
                    }

                    // Tap box is 90x90 starting 10 pixels up and left of the sprite origin: a
                    // critter at (118, 231) takes taps from x 108 to 198 and y 221 to 311.
                    iX = m_Enemies[i].sprite.GetX()-10;
                    iY = m_Enemies[i].sprite.GetY()-10;

                    if( m_iTapX >= iX
                            && m_iTapX <= iX+90
                            && m_iTapY >= iY
                            && m_iTapY <= iY+90 )
                    {
                        int iRand = m_Generator.nextInt(3);
                        m_sound.PlaySound(m_iHitSound[iRand]);

                        m_Enemies[i].state = Enemy.Hit;
                        m_Enemies[i].iHitCycles = 0;
                        m_Enemies[i].iTime = 0;

                        // The loop does not stop at the first hit, so every critter box containing
                        // the tap is struck and counted.
                        m_iEnemiesHit++;

                        Global.score += 5;

                        bHitOne = true;
                    }
                }
            }

            // Missed
            if( bHitOne == false )
            {
                m_Miss.m_iAlpha = 255;

                m_iMissTimer = 0;
                // The marker is placed 16 pixels up and left of the tap point.
                m_Miss.SetPosition( m_iTapX-16, m_iTapY-16 );
                m_iEnemiesMissed++;

                m_sound.PlaySound(m_iMissed);

                // A miss costs five seconds only while more than five remain: 37 becomes 32, while
                // at 5 or fewer nothing is taken.
                if( m_iTimeLimit > 5 )
                    m_iTimeLimit -= 5;
                else
                    return;
            }
        }
    }
}
