/*
 * Relays interstitial SDK events to the adapter's AdViewListener, reading adapter.listener at each
 * call because destroy nulls it. Clicks pass straight through, and load results report onADRequest
 * followed by the outcome. Hide and new-intent events are ignored.
 */
package com.telnetec.ads;

import android.util.Log;

import com.baidu.appx.BDInterstitialAd;

/**
 * 百度插屏回调
 */
final class BaiduInterstitialListener implements BDInterstitialAd.InterstitialAdListener
{
	private BaiduInterstitialAdapter adapter;
	
	BaiduInterstitialListener(BaiduInterstitialAdapter adapter) 
	{
		this.adapter = adapter;
	}
	
	@Override
	public void onAdvertisementViewDidClick() 
	{
		if (adapter.listener != null) {
			adapter.listener.onADClicked();
		}
	}
	
	@Override
	public void onAdvertisementViewDidShow() 
	{
		// Only the first show after a showAds call is reported; the flag is reset so a repeated
		// callback is dropped.
		if (adapter.listener != null && adapter.showRequested) {
			adapter.listener.onADShow();
			adapter.showRequested = false;
		}
	}
	
	@Override
	public void onAdvertisementViewDidHide()
	{
	}

	@Override
	public void onAdvertisementViewWillStartNewIntent() 
	{
	}

	@Override
	public void onAdvertisementDataDidLoadFailure() 
	{
		Log.i("telnetec", "Interstitial onAdvertisementDataDidLoadFailure");
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
			// The failure callback carries no code, so 0 is sent.
			adapter.listener.onNoAD(0);
		}
	}

	@Override
	public void onAdvertisementDataDidLoadSuccess()
	{
		if (adapter.listener != null) {
			adapter.listener.onADRequest();
			adapter.listener.onADReceive();
		}
	}
	
}
