/*
 * Drives an SDK interstitial: loadAds loads it and showAds shows it, and each creates the ad first
 * if none exists. Creating it requires the context to be an Activity and init to have set both
 * IDs. showAds marks showRequested so that BaiduInterstitialListener reports onADShow only for a
 * requested show. destroy releases the ad and clears the context and listener.
 */
package com.telnetec.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.appx.BDInterstitialAd;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;

/**
 * 百度插屏广告
 */
public final class BaiduInterstitialAdapter extends AdViewAdapter
{
	private Context context;
	private BDInterstitialAd interstitialAd = null;
	AdViewListener listener;
	/**
	 * Set in showAds and cleared by the listener once it reports the show.
	 */
	Boolean showRequested = false;
	
	public BaiduInterstitialAdapter(Context context) 
	{
		this.context = context;
	}

	@Override
	public final void init(String publisherID, String adsID) 
	{
		this.publisherID = publisherID;
		this.adsID = adsID;
	}
	
	/**
	 * 销毁
	 */
	@Override
	public final void destroy()
	{
		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}
		listener = null;
		context = null;
		interstitialAd = null;
	}

	/**
	 * 设置广告通知
	 * @param listener 事件回调类实例
	 */
	@Override
	public final void setADListener(AdViewListener listener)
	{	
		this.listener = listener;
	}

	/**
	 * create app x插屏广告实例
	 */
	@Override
	public final void createAds() 
	{
		// Logs both IDs so that a wrong configuration shows up in logcat before the ad is built.
		Log.i("telnetec", "publisherID: " + this.publisherID);
		Log.i("telnetec", "adsID: " + this.adsID);
		interstitialAd = new BDInterstitialAd((Activity)context, publisherID, adsID);
		interstitialAd.setAdListener(new BaiduInterstitialListener(this));
	}

	/**
	 * 插屏广告展示
	 */
	@Override
	public final void showAds() 
	{
		if (interstitialAd == null) {
			createAds();
		}
		// Flagged before showAd so that the show callback finds it set.
		showRequested = true;
		interstitialAd.showAd();
	}

	/**
	 * 加载插屏资源
	 */
	@Override
	public final void loadAds() 
	{
		if (interstitialAd == null) {
			createAds();
		}
		interstitialAd.loadAd();
	}

}
