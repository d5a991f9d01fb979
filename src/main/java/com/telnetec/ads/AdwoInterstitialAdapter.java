/*
 * Drives an SDK interstitial ad: loadAds prepares it and showAds displays it, and each creates the
 * ad object first if there is none. showAds sets showRequested, which AdwoInterstitialListener
 * checks and clears so that only a show the app asked for is reported as onADShow. destroy
 * dismisses the ad and drops the context and listener.
 */
package com.telnetec.ads;

import android.content.Context;

import com.sixth.adwoad.InterstitialAd;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;

/**
 * (阿迪沃)插屏广告
 */
public final class AdwoInterstitialAdapter extends AdViewAdapter
{
	private InterstitialAd interstitialAd;
	private Context context;
	AdViewListener listener;
	/**
	 * Set by showAds and cleared by the listener's OnShow; package-private for that listener.
	 */
	Boolean showRequested = false;
	
	public AdwoInterstitialAdapter(Context context)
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
			interstitialAd.dismiss();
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
	 * 创建插屏广告实例
	 */
	@Override
	public final void createAds() 
	{
		// Reads publisherID, so init must be called before this.
		interstitialAd = new InterstitialAd(
							context, 
							publisherID, 
							false, 
							new AdwoInterstitialListener(this));
		interstitialAd.setDesireAdForm((byte) 0);
		interstitialAd.setDesireAdType((byte) 0);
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
		// Set before displayAd so that a show callback arriving during that call still sees it.
		showRequested = true;
		interstitialAd.displayAd();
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
		interstitialAd.prepareAd();
	}

}
