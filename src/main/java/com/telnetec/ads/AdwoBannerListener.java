/*
 * Relays banner SDK events to the adapter's AdViewListener, reading adapter.listener at each event
 * so that it may be null or replaced later; presentation and dismissal are ignored.
 */
package com.telnetec.ads;

import android.util.Log;
import android.view.View;

import com.sixth.adwoad.AdListener;
import com.sixth.adwoad.ErrorCode;

final class AdwoBannerListener implements AdListener {
	
private AdwoBannerAdapter adapter;
	
	AdwoBannerListener(AdwoBannerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onPresentScreen() {
	}

	@Override
	public void onDismissScreen() {
	}

	@Override
    public void onReceiveAd(Object v) {  
		// Each load outcome reports onADRequest first, then the result.
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
        	adapter.listener.onADReceive();
		}
    }
  
    @Override  
    public void onFailedToReceiveAd(View v, ErrorCode errorCode)   
    {  
    	Log.i("telnetec", "banner onFailedToReceiveAd");
    	if (adapter.listener != null) {
			adapter.listener.onADRequest();
			// The SDK error code is not passed on; 0 is sent instead.
			adapter.listener.onNoAD(0);
		}
    }  
}
