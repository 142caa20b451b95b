/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt:
 * no network; the ad view is a plain placeholder that shows in the banner.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

	private MobileAds() {
	}

	/** There is nothing to set up: the listener hears at once that it is done. */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		if (listener != null)
			listener.onInitializationComplete(new InitializationStatus() {
			});
	}
}
