/*
 * Stand-in for the ad service's class of the same name (Google Mobile Ads), which can't be had
 * here: an ad request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
