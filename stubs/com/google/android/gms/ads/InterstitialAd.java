// Stand-in for the ad service's interstitial ad: there is no ad server here, so none ever loads or shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Always false here, whereas the library's class reports true once a requested ad has arrived.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
