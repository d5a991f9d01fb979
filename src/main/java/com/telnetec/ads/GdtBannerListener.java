/*
 * Turns banner SDK callbacks into AdViewListener calls on the owning adapter's listener and skips
 * them when no listener is set; both load outcomes first report a request.
 */
package com.telnetec.ads;

import android.util.Log;

import com.qq.e.ads.banner.AbstractBannerADListener;

final class GdtBannerListener extends AbstractBannerADListener {

	private GdtBannerAdapter adapter;

	GdtBannerListener(GdtBannerAdapter a) {
		adapter = a;
	}
	
	@Override
	public void onNoAD(int errorCode) {
		Log.i("telnetec", "banner onNoAD");
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
			// The SDK error code is dropped here, and 0 is passed on instead.
			adapter.listener.onNoAD(0);
		}
	}
	
	@Override
	public void onADReceiv() {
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
	public void onADClosed() {
		
	}

	@Override
	public void onADExposure() {
		if (adapter.listener != null) 
			adapter.listener.onADShow();
	}	
}
