/*
 * Stand-in for the ad service's class of the same name (Google Mobile Ads), which can't be had
 * here: the callbacks an InterstitialAd gives.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
