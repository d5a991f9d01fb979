/*
 * Drives an interstitial ad from the imported SDK. loadAds and showAds both create the ad object
 * on first use and then load or show it, and GdtInterstitialListener reports its events to the
 * listener field.
 */
package com.telnetec.ads;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;

public final class GdtInterstitialAdapter extends AdViewAdapter {
	
	private Context context = null;
	private InterstitialAD interstitialAd = null;
	AdViewListener listener = null;
	/**
	 * Set by showAds and cleared by the listener on the next exposure, so only a show that was
	 * asked for is reported as onADShow.
	 */
	Boolean showPending = false;
	
	public GdtInterstitialAdapter(Context ctx) {
		context = ctx;
	}
	
	public void init(String publisherID, String adsID) {
		this.publisherID = publisherID;
		this.adsID = adsID;
	}
	
	public void destroy() {
		listener = null;
		context = null;
		// The SDK ad object is dropped without any SDK teardown call; a later load or show would
		// build a new one from the cleared context.
		interstitialAd = null;
	}

	public void setADListener(AdViewListener l) {
		listener = l;
	}
	
	public void createAds() {
		interstitialAd = new InterstitialAD((Activity) context, publisherID, adsID);
		interstitialAd.setADListener(new GdtInterstitialListener(this));
	}
	
	public void showAds() {
		if (interstitialAd == null)
			createAds();
		showPending = true;
		interstitialAd.show();
	}
	
	public void loadAds() {
		if (interstitialAd == null)
			createAds();
		interstitialAd.loadAD();
	}
	
}
