/*
 * Relays interstitial SDK events to the adapter's AdViewListener, checking adapter.listener at
 * each event because destroy sets it to null. A successful load and a failed load each report
 * onADRequest, followed by the outcome.
 */
package com.telnetec.ads;

import android.util.Log;

import com.sixth.adwoad.ErrorCode;
import com.sixth.adwoad.InterstitialAdListener;

final class AdwoInterstitialListener implements InterstitialAdListener {
	
private AdwoInterstitialAdapter adapter;
	
	AdwoInterstitialListener(AdwoInterstitialAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onReceiveAd() {
	}

	@Override
	public void onLoadAdComplete() {
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
        	adapter.listener.onADReceive();
		}
	}

	@Override
    public void onFailedToReceiveAd(ErrorCode errorCode) {  
    	Log.i("telnetec", "Interstitial onFailedToReceiveAd");
    	if (adapter.listener != null) {
			adapter.listener.onADRequest();
			// The error code is dropped and 0 is sent.
			adapter.listener.onNoAD(0);
		}
    }  
	
	@Override
	public void OnShow() {  
		// Reports a show only once per showAds call; a show with no pending request is ignored.
		if (adapter.listener != null && adapter.showRequested) {
			adapter.listener.onADShow();
			adapter.showRequested = false;
		}
    }  
  
    @Override  
    public void onAdDismiss() {  
    }  
	
}
