/*
 * Forwards interstitial SDK callbacks to the adapter's listener. A failed load and a received ad
 * each report a request first, and an exposure is reported at most once per showAds call.
 */
package com.telnetec.ads;

import android.util.Log;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;

final class GdtInterstitialListener extends AbstractInterstitialADListener {
	
	private GdtInterstitialAdapter adapter;

	GdtInterstitialListener(GdtInterstitialAdapter a) {
		adapter = a;
	}
	
	@Override
	public void onNoAD(int errorCode) {
		Log.i("telnetec", "Interstitial LoadInterstitialAd Fail:" + errorCode);
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
			adapter.listener.onNoAD(0);
		}
	}
	
	@Override
	public void onADReceive() {
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
			adapter.listener.onADReceive();
		}
	}

	@Override
	public void onADClicked() {
		if (adapter.listener != null)
			adapter.listener.onADClicked();
		
	}

	@Override
	public void onADExposure() {
		// Because showPending is required, an exposure that showAds did not start, or any repeat
		// after the first, is not reported as a show.
		if (adapter.listener != null && adapter.showPending) {
			adapter.listener.onADShow();
			adapter.showPending = false;
		}
	}
	
}
