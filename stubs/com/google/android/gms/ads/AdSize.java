/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt:
 * no network; the ad view is a plain placeholder that shows in the banner.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

	private final int mWidth;
	private final int mHeight;

	AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** A banner as wide as asked (dp), 50 dp high. */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(width, 50);
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
