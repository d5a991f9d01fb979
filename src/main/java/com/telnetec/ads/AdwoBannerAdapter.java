/*
 * Wraps an SDK banner view as an AdViewAdapter that the caller places in a given parent ViewGroup.
 * init stores the IDs in inherited fields. showAds builds the view on demand and adds it to the
 * container once, and closeAds removes and drops it. The view gets a fixed tag so the container
 * can be searched for it. Events reach the listener field through AdwoBannerListener, which reads
 * it at each event, so a listener set after createAds still gets them.
 */
package com.telnetec.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.sixth.adwoad.AdwoAdView;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;

/**
 * 阿迪沃广告条
 */
public final class AdwoBannerAdapter extends AdViewAdapter
{
	private AdwoAdView adView = null; 
	private ViewGroup  container = null;
	private Context    context;
	private String     tag = "adwoBa";
	/**
	 * Package-private so AdwoBannerListener can read it; while it is null, events are dropped.
	 */
	AdViewListener     listener;
	
	/**
	 * @param context 上下文
	 * @param rootView 广告父view
	 */
	public AdwoBannerAdapter(Context context, ViewGroup rootView) 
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
	public final void setADListener(final AdViewListener listener) 
	{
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
		// Must run after init, since publisherID is read here.
		adView = new AdwoAdView(context, publisherID, false, 20);
		adView.setListener(new AdwoBannerListener(this));
		adView.setTag(tag);
	}
	
	/**
	 * 显示广告
	 */
	@Override
	public final void showAds()
	{
		// Both fields are null after destroy, so showAds then does nothing.
		if ((context != null) && (container != null)) {
			if (adView == null) {
				createAds();
			}
			// The tag lookup keeps a repeated showAds call from adding the same banner a second
			// time.
			if (container.findViewWithTag(tag) == null) {
				container.addView(adView);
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
		if (adView != null) {
			if (container.findViewWithTag(tag) != null) {
				container.removeView(adView);
			}
			// Clearing the field makes the next showAds build a new view.
			adView = null;
		}
	}

}
