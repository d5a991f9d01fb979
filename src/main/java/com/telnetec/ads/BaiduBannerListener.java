/*
 * Forwards banner SDK events (click, show, load success and load failure) to the adapter's
 * AdViewListener, checking it for null each time because destroy clears it.
 */
package com.telnetec.ads;

import android.util.Log;

import com.baidu.appx.BDBannerAd;

/**
 * 百度广告
 */
final class BaiduBannerListener implements BDBannerAd.BannerAdListener
{
	private BaiduBannerAdapter adapter;
	
	BaiduBannerListener(BaiduBannerAdapter adapter) 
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
		if (adapter.listener != null) {
			adapter.listener.onADShow();
		}
	}

	@Override
	public void onAdvertisementDataDidLoadFailure()
	{
		Log.i("telnetec", "Banner onAdvertisementDataDidLoadFailure");
		if (adapter.listener != null) {
			// Each load outcome reports onADRequest first, then onNoAD with code 0 on failure or
			// onADReceive on success.
			adapter.listener.onADRequest();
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

	@Override
	public void onAdvertisementViewWillStartNewIntent()
	{
	}
	
}
