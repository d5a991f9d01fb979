/*
 * Puts a banner view from the imported banner SDK into a container supplied by the caller, and
 * tags the view so showAds and closeAds can tell whether it is already attached. init also copies
 * the ids into the shared AdSdkManager and starts the SDK there.
 */
package com.telnetec.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;

import net.youmi.android.normal.banner.BannerManager;

public final class YoumiBannerAdapter extends AdViewAdapter {
	
	private View bannerView;
	private String bannerTag = "ymBan";
	private Context context = null;
	private ViewGroup container = null;
	
	AdViewListener listener;
	
	public YoumiBannerAdapter(Context ctx, ViewGroup c) {
		context = ctx;
		container = c;
	}
	
	public void init(String publisherID, String adsID) {
		this.publisherID = publisherID;
		this.adsID = adsID;
		// AdSdkManager initializes only once, so ids given to a later adapter are stored but not
		// used for initialization.
		AdSdkManager.getInstance(context).publisherId = publisherID;
		AdSdkManager.getInstance(context).adsId = adsID;
		AdSdkManager.getInstance(context).initSdk();
	}
	
	public void setADListener(AdViewListener l) {
		listener = l;
	}
	
	public void destroy() {
		closeAds();
		context = null;
		container = null;
		listener = null;
	}
	
	public void createAds() {
		bannerView = BannerManager.getInstance(context).getBannerView(new YoumiBannerListener(this));
		bannerView.setTag(bannerTag); 
	}
	
	public void showAds() {
		if(context != null && container != null) {
			if(bannerView == null)
				createAds();
			// Checking the tag keeps a view that is already in the container from being added a
			// second time.
			if(container.findViewWithTag(bannerTag) == null) 
				container.addView(bannerView); 
		}
	}
	
	public void refreshAds() {
		
	}
	
	public void closeAds() {
		if(bannerView != null) {
			// The view is removed only if a view with the tag is still attached, but the reference
			// is always cleared, so the next showAds builds a fresh one.
			if(container.findViewWithTag(bannerTag) != null)
				container.removeView(bannerView); 
			bannerView = null;
		}
	}
	
}
