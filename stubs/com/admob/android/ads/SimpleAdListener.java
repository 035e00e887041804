/*
 * Stand-in for the ad SDK's SimpleAdListener: an AdListener whose callbacks do nothing.
 */
package com.admob.android.ads;

public class SimpleAdListener implements AdListener
{
	public void onReceiveAd(AdView adView)
	{
	}

	public void onFailedToReceiveAd(AdView adView)
	{
	}

	public void onReceiveRefreshedAd(AdView adView)
	{
	}

	public void onFailedToReceiveRefreshedAd(AdView adView)
	{
	}
}
