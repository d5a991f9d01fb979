/*
 * Passes spot SDK callbacks to the adapter's listener and does nothing when no listener is set. A
 * successful show reports request and receive, and adds onADShow only when showAds has set
 * showPending.
 */
package com.telnetec.ads;

import android.util.Log;

import net.youmi.android.normal.spot.SpotListener;

final class YoumiSpotListener implements SpotListener {

	private YoumiSpotAdapter adapter;

	YoumiSpotListener(YoumiSpotAdapter a) {
		adapter = a;
	}
	
	@Override
	public void onShowSuccess() {
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
			adapter.listener.onADReceive();
			// Clearing the flag means later successful shows count as shows only after another
			// showAds call.
			if (adapter.showPending) {
				adapter.listener.onADShow();
				adapter.showPending = false;
			}
		}
	}
	@Override
	public void onShowFailed(int errorCode) {
		Log.i("telnetec", "Interstitial onShowFailed");
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
			// Unlike the other listeners, this one passes the SDK error code on unchanged.
			adapter.listener.onNoAD(errorCode);
		}
	}

	@Override
	public void onSpotClosed() {
		if (adapter.listener != null)
			adapter.listener.onADClosed();
	}

	@Override
	public void onSpotClicked(boolean isWebPage) {
		if (adapter.listener != null)
			adapter.listener.onADClicked();
	}

	
	
}
