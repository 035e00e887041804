/*
 * Hosts the GL surface and the ad view, forwarding finger-lift touches to a shared Render and
 * passing pause, resume and destroy on to it. A one-second timer, restarted until the activity is
 * destroyed, reads Global.iBent to hide the ad while a level runs and to show it on the menu. Each
 * onCreate builds a new Render and stores it in the static field that the other methods use.
 */
package com.galbenex.SmackIt;

import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

/*
 This is the game's primary activity.
 Handles user events and display the SurfaceView.
 */

public class SmackIt extends Activity implements AdListener 
{	
	View mVictim1;
	View mVictim2;
	View mVictimContainer;
	
	private Test m_Test;
    
    GLSurfaceView glSurfaceView;
	/**
	 * Static, so touch and lifecycle calls reach whichever Render the latest onCreate built.
	 */
	static Render render;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {  	
    	final float fx = event.getX();
    	final float fy = event.getY();

    	// Only ACTION_UP is forwarded, so a tap is handled once when the finger lifts; every event
    	// is reported as consumed.
    	if ( event.getAction() == MotionEvent.ACTION_UP )
    	{
    		
    		render.onTouchEvent(fx, fy);
    		
    	}
    	return true;
    }
    
    public void onUserInteraction() 
    {
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.surface_view_overlay);
    	
    	render = new Render(false);
        glSurfaceView = findViewById(R.id.glsurfaceview);
        glSurfaceView.setRenderer(render);
        // Render reads shared preferences through this context in onSurfaceChanged.
        render.SetContext(glSurfaceView.getContext());
                
        // Initialising views for the Animation
        Global.text = findViewById(R.id.text);
        Global.ad = findViewById(R.id.ad);
        Global.ad.setAdListener(new SmackItListener());
        render.setTextView(Global.text, Global.ad);
        
        Global.ad.setVisibility(View.VISIBLE);
        
        // Animation
   		AlphaAnimation lAnimation = new AlphaAnimation(0.00f, 1.00f);
   		// Fades the ad in over 400 ms with acceleration; fill-after keeps it at full alpha when
   		// the fade ends.
   		lAnimation.setDuration(400);
   		lAnimation.setFillAfter(true);
   		lAnimation.setInterpolator(new AccelerateInterpolator());
   		Global.ad.startAnimation(lAnimation);
   	
    	// Restarted from onFinish until the activity is destroyed, so onTick polls Global.iBent
    	// about once a second for the whole activity lifetime. After acting on 1 or 0 it sets 99,
    	// so visibility changes once per transition.
    	new CountDownTimer(1000, 1000) 
    	{
    		
    		@Override
    		public void onTick(long millisUntilFinished) 
    		{
    			if ( Global.iBent == 1 )
    			{
    				Global.ad.setVisibility(View.INVISIBLE);
    				Global.iBent = 99;
    			}
    			
    			if ( Global.iBent == 0 )
    			{
    				Global.ad.setVisibility(View.VISIBLE);
    				Global.iBent = 99;
    			}
    		}
    		
    		@Override
    		public void onFinish() 
    	    {
    	        cancel();
    	        if ( isDestroyed() == false )
    	        	start();
    	    }
    		
    	
    	}.start();
    	
   
    }

    @Override
	protected void onResume() 
    {
    	super.onResume();
    	// The GL view pauses and resumes its render thread along with the activity; Render's
    	// onPause then stops the music.
    	glSurfaceView.onResume();
    	render.onResume();
    }

    @Override
	protected void onPause() 
    {
    	super.onPause();
    	glSurfaceView.onPause();
    	render.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Releases the ad view, and the menu or level with its sounds, when the activity goes away.
    	Global.ad.cleanup();
    	render.cleanup();
    }
        
    @Override
    public void onConfigurationChanged(Configuration config) 
    {
	    super.onConfigurationChanged(config);
    }
    
	 /**
	  * Listener given to the ad view in onCreate; every override only calls its superclass.
	  */
	 private class SmackItListener extends SimpleAdListener
	 {
		 
		 @Override
		 public void onReceiveAd(AdView adView) 
		 {
			 super.onReceiveAd(adView);
		 }

		 @Override
		 public void onReceiveRefreshedAd(AdView adView) 
		 {
			 super.onReceiveRefreshedAd(adView);
		 }

		@Override
		public void onFailedToReceiveAd(AdView adView) 
		{
			super.onFailedToReceiveAd(adView);
		}

		@Override
		public void onFailedToReceiveRefreshedAd(AdView adView) 
		{
			super.onFailedToReceiveRefreshedAd(adView);
		}
	 }


	/**
	 * These AdListener methods on the activity are empty; the ad view's events go to
	 * SmackItListener.
	 */
	public void onFailedToReceiveAd(AdView adView) 
	{
	}


	public void onFailedToReceiveRefreshedAd(AdView adView) 
	{
	}


	public void onReceiveAd(AdView adView) 
	{
	}


	public void onReceiveRefreshedAd(AdView adView) 
	{
	}
	
	public static synchronized void Bent()
	{
		
	}      
}
