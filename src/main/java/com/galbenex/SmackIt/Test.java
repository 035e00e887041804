package com.galbenex.SmackIt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.util.Calendar;
import java.util.logging.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A surface view that is also its own renderer, with a state machine like Render's: -1 builds the
 * menu, 0 is the menu, 1 a level. A finished level always returns to the menu.
 */
public class Test extends GLSurfaceView implements GLSurfaceView.Renderer
{
	
    
    private int iBent = 0;
    
    private cMainMenu m_MainMenu;
    private cBaseLevel m_Level;
    private int m_iState = -1;
    private int m_iLevel = 0;
    private Sound sound = new Sound();
    
    private Context context;
    
    Logger logger = Logger.getLogger(cMainMenu.class.getName());
    
   
    private cTexture m_Texture = new cTexture();
    private cSprite m_Sprite = new cSprite();

	private AdView mAd;

	private TextView mStatusText;
    
    private Calendar cal = Calendar.getInstance();     
    
    public Test(Context context)
    {
        super(context);
        setRenderer(this);
        requestFocus();
		setFocusableInTouchMode(true);
		
		this.context = context;
		
		// Seeds the frame timer so the first frame measures from construction.
		Global.timer = System.nanoTime();
    }
    
    /**
     * Shows the ad and fades it in over 400 ms. The ad must not be null.
     */
    public void setTextView(TextView textView, AdView ad) 
    {
    	mStatusText = textView;
    	mAd = ad;
    	
    	mAd.setVisibility(View.VISIBLE);
    	
    	// Set up a new animation
   		AlphaAnimation lAnimation = new AlphaAnimation(0.00f, 1.00f);
   		lAnimation.setDuration(400);
   		lAnimation.setFillAfter(true);
   		lAnimation.setInterpolator(new AccelerateInterpolator());
   		mAd.startAnimation(lAnimation);
    }
    
    public void test()
    {
    	m_MainMenu = null;
    }
    
    public void cleanup()
    {
    	if ( m_MainMenu != null ) m_MainMenu.Clear();
    	if ( m_Level != null ) m_Level.Clear();
    }
    
    /**
     * Pauses the render thread. Only the menu's music is stopped here; a running level's is left as
     * is.
     */
    public void onPause()
    {
    	super.onPause();
    	if ( m_MainMenu != null )
    	{
    		m_MainMenu.StopMusic();
    		m_MainMenu.ClearGraphics();
    	}
    	
    }
    
    public void onResume()
    {    
    	super.onResume();
    }
        
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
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
    	
    	logger.info("****** onSurfaceCreated ******");
    }

    public void onDrawFrame(GL10 gl)
    {
    	// The difference is in nanoseconds. Dividing by 100000 gives units of 100 µs, so a
    	// 16,666,667 ns frame (60 fps) gives about 166.7.
    	Global.timerdiff = System.nanoTime() - Global.timer;
    	Global.timer = System.nanoTime();
    	Global.secsperframe = Global.timerdiff / 100000f;
    	
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        
        switch ( m_iState )
        {
        	// Fallback when the first frame arrives before onSurfaceChanged has built the menu.
        	case -1:
        	{
        		// create main menu
        		m_MainMenu = new cMainMenu();
        		m_MainMenu.SetData(context, gl);
        		m_MainMenu.Load();
        		m_iState = 0;
        	}
        	break;
        	
        	case 0: // main menu
        	{
            		m_MainMenu.Update();
            		m_MainMenu.Draw();
            		// Only selection 1 starts a game. Other selections leave the menu running.
            		if ( m_MainMenu.GetGameOver() == true )
            		{
            			if ( m_MainMenu.GetSelection() == 1 )
            			{
            				m_iLevel = -1;
                			m_iState = 1;
                			Global.iTextureID = -1;
                			m_MainMenu.Clear();
                			m_MainMenu = null;
                			m_Level = new cBaseLevel();
                			m_Level.SetData(context, gl);
                			m_Level.Load(0);
            			}
            		}
        	}
        	break;
        	
        	case 1: // levels
        	{
        		m_Level.Update();
            	m_Level.Draw();
            	// No level progression here: any finished level goes straight back to the menu.
            	if ( m_Level.IsGameOver() == true )
            	{
            		Global.iTextureID = -1;        		
        			m_Level.Clear();
        			m_Level = null;
        			m_MainMenu = new cMainMenu();
            		m_MainMenu.SetData(context, gl);
            		m_MainMenu.Load();
            		m_iState = 0;
        		
            	}
        	}
        	break;
        }
    }

    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
    	// Sets the current view port to the new size.
        gl.glViewport(0, 0, w, h);
        // Select the projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // Reset the projection matrix
        gl.glLoadIdentity();
        // Bottom and top are swapped so y grows downward, matching touch coordinates in pixels.
        gl.glOrthof(0, w, h, 0, -1, 1);
        // Select the modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // Reset the modelview matrix
        gl.glLoadIdentity();
        
        
		// Rebuilt on every surface change, which discards any level in progress and returns to the
		// menu. The old menu and level are cleared first, so their textures and sounds go too.
		cleanup();
		m_Level = null;
		m_MainMenu = new cMainMenu();
		m_MainMenu.SetData(context, gl);
		m_MainMenu.Load();
		Global.iTextureID = -1;
		m_iState = 0;
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) 
    {
        // Only taps that end (finger lifted) are passed on to the
        // current menu or level.
        final float fx = event.getX();
        final float fy = event.getY();

        // In state -1 no tap is forwarded, since neither object exists yet. The render thread
        // changes the state before it makes the new menu or level, so each is read once and
        // checked for null.
        if ( event.getAction() == MotionEvent.ACTION_UP )
        {
        	cMainMenu menu = m_MainMenu;
        	cBaseLevel level = m_Level;
        	if ( m_iState == 0 && menu != null ) menu.HandleTap((int)fx, (int)fy);
			if ( m_iState == 1 && level != null ) 
				level.HandleTap((int)fx, (int)fy);
        }
        
        return true;
    }
}
