/*
 * Stand-in for the ad SDK's AdListener, which is not to be had here: the four callbacks that
 * SmackIt implements. No ads are fetched, so nothing calls them.
 */
package com.admob.android.ads;

public interface AdListener
{
	void onReceiveAd(AdView adView);
	void onFailedToReceiveAd(AdView adView);
	void onReceiveRefreshedAd(AdView adView);
	void onFailedToReceiveRefreshedAd(AdView adView);
}
