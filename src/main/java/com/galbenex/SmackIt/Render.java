/*
 * Runs the game on the GL thread as a two-state machine: state 0 is the main menu, state 1 a
 * level, and each frame updates and draws whichever is current. onSurfaceChanged sets the
 * projection, loads saved settings and scores, and builds the menu; until then the state is -1 and
 * frames only clear the screen. When the last level finishes, the score is ranked into the top
 * three and saved to shared preferences before the menu returns.
 */
package com.galbenex.SmackIt;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.util.logging.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Render implements GLSurfaceView.Renderer 
{
    private boolean         bent = true;
    public static final  String  PREFS_NAME = "MyPrefsFile";
    private Context context;
    private TextView mStatusText;
    private AdView mAd;

    private cMainMenu m_MainMenu;
    private cBaseLevel m_Level;
    /**
     * -1 until onSurfaceChanged, then 0 for menu or 1 for level; onDrawFrame has no case for any
     * other value.
     */
    private int m_iState = -1;
    /**
     * Index of the level being played, 0 to 3; finishing level 3 ends the run.
     */
    private int m_iLevel = 0;
    
    Logger logger = Logger.getLogger(cMainMenu.class.getName());
    
    
    public Render(boolean useTranslucentBackground) 
    {
    }
    
    public void SetContext(Context context)
    {
    	this.context = context;
    }
    
    /**
     * Clears whichever of menu and level exist; the activity calls it in onDestroy, and
     * onSurfaceChanged calls it before rebuilding the menu.
     */
    public void cleanup()
    {
    	if ( m_MainMenu != null ) m_MainMenu.Clear();
    	if ( m_Level != null ) m_Level.Clear();
    }
    
    public synchronized  void hideAd() {
	    mAd.setVisibility(View.GONE);
	}
    
    /**
     * Stops the music of whichever object exists; onResume is empty, so nothing here restarts it.
     */
    public void onPause()
    {
    	if ( m_MainMenu != null )m_MainMenu.StopMusic();
    	if ( m_Level != null )m_Level.StopMusic();
    }
    
    public void onResume()
    {
    }
    
    public void setTextView(TextView textView, AdView ad) 
    {
    	mStatusText = textView;
    	mAd = ad;
    }
    
    /**
     * Null checks matter because the menu and level are dropped and replaced during state changes,
     * so each is read once, into a local that the GL thread cannot null after the check.
     */
    public void onTouchEvent(float fx, float fy) 
    {
    	cMainMenu menu = m_MainMenu;
    	cBaseLevel level = m_Level;
    	if ( m_iState == 0 )
    		if ( menu != null ) menu.HandleTap((int)fx, (int)fy);
    	
    	if ( m_iState == 1 )
    		if ( level != null ) level.HandleTap((int)fx, (int)fy);
    }

    public void onDrawFrame(GL10 gl) 
    {
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        
        switch ( m_iState )
        {
        	case 0: // main menu
        			m_MainMenu.Update();
            		m_MainMenu.Draw();
            		// Any finished menu sets iBent to 1, but only selection 1 leaves the menu for
            		// level 0.
            		if ( m_MainMenu.GetGameOver() == true )
            		{
            			Global.iBent = 1;
            			if ( m_MainMenu.GetSelection() == 1 )
            			{
            				m_iLevel = 0;
                			m_iState = 1;
                			Global.iTextureID = -1;
                			Global.score = 0;
                			// The menu is cleaned up and dropped before the level loads, with a
                			// collection requested in between.
                			m_MainMenu.CleanUp();
                			Runtime.getRuntime().gc();
                			m_MainMenu = null;
                			m_Level = new cBaseLevel();
                			m_Level.SetData(context, gl);
                			m_Level.Load(0);
            			}
            		}
        	break;
        	
        	case 1: // levels
        		m_Level.Update();
            	m_Level.Draw();
            	if ( m_Level.IsGameOver() == true )
            	{
            		// True loads the next level and false returns to the menu; it is forced to
            		// false after the last level.
            		boolean bProgress = m_Level.GetProgress();
            		Global.iTextureID = -1;
            		
            		++m_iLevel;
            		// Levels 0 to 3 are played, so after level 3 ends the counter is 4 and the
            		// score is ranked.
            		if ( m_iLevel > 3 )
            		{
            			Global.bShowHighScores = true;
            			
            			// Example: with scores 500, 300, 100 and a new 400, it is not above 500
            			// but is above 300, so 300 moves to third and the table becomes 500, 400,
            			// 300; a tie displaces nothing.
            			if ( Global.score > Global.highscore0 )
            			{
            				Global.highscore2 = Global.highscore1;
            				Global.highscore1 = Global.highscore0;
            				Global.highscore0 = Global.score;
            			}
            			else
            			{
            				if ( Global.score > Global.highscore1 )
            				{
            					Global.highscore2 = Global.highscore1;
            					Global.highscore1 = Global.score;
            				}
            				else
            				{
            					if ( Global.score > Global.highscore2 )
            					{
            						Global.highscore2 = Global.score;
            					}
            				}
            			}
            			
            			// Saved under the same keys that onSurfaceChanged reads back.
            			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            			SharedPreferences.Editor editor = settings.edit();
            			editor.putInt("highscore0", Global.highscore0 );
            			editor.putInt("highscore1", Global.highscore1 );
            			editor.putInt("highscore2", Global.highscore2 );
            			
            			editor.commit();
            			
            			// Forcing false sends the finished run back to the menu below.
            			bProgress = false;
            		}
            		
            		// iBent 0 tells the activity to show the ad again, and the level counter
            		// restarts at 0.
            		if ( bProgress == false )
            		{
            			m_Level.CleanUp();
            			Runtime.getRuntime().gc();
                		m_Level = null;
            			Global.iBent = 0;
            			m_iLevel = 0;
            			m_MainMenu = new cMainMenu();
                		m_MainMenu.SetData(context, gl);
                		m_MainMenu.Load();
                		m_iState = 0;	
            		}
            		else
            		{
            			// The old level is cleaned up before the next one loads with the
            			// incremented index; iBent is set to 1 again.
            			m_Level.CleanUp();
            			Runtime.getRuntime().gc();
            			m_Level = null;
            			Global.iBent = 1;
            			m_Level = new cBaseLevel();
                		m_Level.SetData(context, gl);
            			m_Level.Load(m_iLevel);
            			m_iState = 1;	
            		}
            	}
        	break;
        }
    }

    
    
    /**
     * Top-left origin, one unit per pixel, so touch coordinates map directly. Settings are
     * reloaded and the menu rebuilt on every surface change, which clears the old menu and any
     * level in progress. Volumes are only lowered to 0 here, never raised back.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {
    	gl.glViewport(0, 0, width, height);
    	gl.glMatrixMode(GL10.GL_PROJECTION);
    	gl.glLoadIdentity();
    	gl.glOrthof(0, width, height, 0, -1, 1);
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    	gl.glLoadIdentity();
    	
    	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	boolean bMusic = settings.getBoolean("music", true);
    	boolean bSoundFX = settings.getBoolean("sound", true);
    	
    	// Defaults of 0 fill the table on first run.
    	Global.highscore0 = settings.getInt("highscore0", 0);
    	Global.highscore1 = settings.getInt("highscore1", 0);
    	Global.highscore2 = settings.getInt("highscore2", 0);
    	
    	Global.g_bMusic = bMusic;
    	Global.g_bSoundFX = bSoundFX;
    	if ( bMusic == false ) Global.fMusicVolume = 0;
    	if ( bSoundFX == false ) Global.fVolume = 0;
    	
    	cleanup();
    	m_Level = null;
		m_MainMenu = new cMainMenu();
		m_MainMenu.SetData(context, gl);
		m_MainMenu.Load();
		Global.iTextureID = -1;
		m_iState = 0;
    	
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
    	// Enables alpha blending, the vertex, colour and texture-coordinate arrays, and 2D
    	// texturing; nothing in this class turns them off again, so they hold for every frame.
    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    	gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);				
    	gl.glEnableClientState(GL10.GL_COLOR_ARRAY);				
    	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);		
    	gl.glDisable(GL10.GL_DITHER);
    	gl.glDisable(GL10.GL_LIGHTING);	
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glClearColor(0.0f, 1.0f, 0.0f, 0.5f);
    }
}
