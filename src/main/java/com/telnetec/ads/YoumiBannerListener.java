/*
 * Passes banner SDK callbacks to the adapter's listener. A successful request reports request,
 * receive and show together, and a failure reports request and then onNoAD with code 0.
 */
package com.telnetec.ads;

import android.util.Log;

import net.youmi.android.normal.banner.BannerViewListener;

final class YoumiBannerListener implements BannerViewListener {

	private YoumiBannerAdapter adapter;

	YoumiBannerListener(YoumiBannerAdapter a) {
		adapter = a;
	}
	
	@Override
	public void onRequestSuccess() {
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
			adapter.listener.onADReceive();
			adapter.listener.onADShow();
		}
	}

	@Override
	public void onSwitchBanner() {
		
	}

	@Override
	public void onRequestFailed() {
		Log.i("telnetec", "banner onRequestFailed");
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
			adapter.listener.onNoAD(0);
		}
	}
	
}
