/*
 * Stand-in for the ad SDK's AdView, which is not to be had here and is not rebuilt: a plain view
 * that the layout inflates, holds its listener and lets go of it on cleanup. It fetches and shows
 * no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fetches no ads, unlike the ad SDK's AdView.
 */
public class AdView extends View
{
	AdListener m_Listener;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdListener(AdListener listener)
	{
		m_Listener = listener;
	}

	public void cleanup()
	{
		m_Listener = null;
	}
}
