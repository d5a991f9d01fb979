/*
 * Wraps an SDK banner as an AdViewAdapter that lives inside a parent ViewGroup given by the
 * caller. The banner is built on the first showAds, tagged so the container can be searched for
 * it, and added at most once. closeAds removes the banner, destroys it and clears the field, so a
 * later showAds builds a fresh one. Events come back through BaiduBannerListener, which reads the
 * listener field here.
 */
package com.telnetec.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.baidu.appx.BDBannerAd;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;

/**
 * 百度广告条
 */
public final class BaiduBannerAdapter extends AdViewAdapter
{
	private BDBannerAd bannerAd = null; 
	private ViewGroup  container = null;
	private Context    context;
	private String     tag = "bdBan";
	/**
	 * Package-private for BaiduBannerListener; while it is null, events are dropped.
	 */
	AdViewListener     listener;
	
	/**
	 * @param context 上下文
	 * @param rootView 广告父view
	 */
	public BaiduBannerAdapter(Context context, ViewGroup rootView)
	{
		this.context = context;
		this.container = rootView;
	}
	
	/**
	 * 初始化
	 */
	@Override
	public final void init(final String publisherID, final String adsID) 
	{
		this.publisherID = publisherID;
		this.adsID = adsID;
	}
	
	/**
	 * 设置广告事件通知回调实例  
	 * @param listener 广告通知实例
	 */
	@Override
	public final void setADListener(final AdViewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 销毁实例
	 */
	@Override
	public final void destroy() 
	{
		closeAds();
		this.context = null;
		this.container = null;
		this.listener = null;
	}
	
	/**
	 * @see AdViewAdapter#createAds()
	 */
	@Override
	public final void createAds() 
	{
		// The context is cast to Activity, so the adapter must be given an Activity, and init must
		// have run so that both IDs are set.
		bannerAd = new BDBannerAd((Activity)context, publisherID, adsID);
		bannerAd.setAdSize(1);
		bannerAd.setAdListener(new BaiduBannerListener(this));
		bannerAd.setTag(tag);
	}
	
	/**
	 * 显示广告
	 */
	@Override
	public final void showAds() 
	{
		// Both fields are null after destroy, so showAds then does nothing.
		if ((context != null) && (container != null)) {
			if (bannerAd == null) {
				createAds();
			}
			// Keeps a repeated showAds call from adding the same banner twice.
			if (container.findViewWithTag(tag) == null) {
				container.addView(bannerAd);
			}
		}
	}
	
	/**
	 * 刷新广告
	 */
	@Override
	public final void refreshAds()
	{
	}

	/**
	 * 关闭广告
	 */
	@Override
	public final void closeAds() 
	{
		if (bannerAd != null) {
			if (container.findViewWithTag(tag) != null) {
				container.removeView(bannerAd);
			}
			// Releases the SDK banner before the reference is dropped.
			bannerAd.destroy();
			bannerAd = null;
		}
	}

}
