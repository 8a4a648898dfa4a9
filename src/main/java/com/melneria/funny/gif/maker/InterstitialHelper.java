/*
 * Requests the ad as soon as the helper is built, so it has the screen's lifetime to load.
 * showInterstitial does nothing until then, so an early call is lost rather than queued.
 */
package com.melneria.funny.gif.maker;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial ad for a screen and shows it once it has loaded.
 */
public class InterstitialHelper {
	private final InterstitialAd interstitialAd;

	public InterstitialHelper(Activity activity) {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
