/*
 * Stand-in for the ad service's banner view (Google Mobile Ads), which can't be had here: it
 * inflates from a layout and shows as a plain grey strip once an ad is requested.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Requests nothing, unlike the real AdView, which fetches an ad over the network.
	 */
	public void loadAd(AdRequest adRequest) {
		setBackgroundColor(Color.LTGRAY);
	}
}
