/*
 * Wraps a banner view from the imported banner SDK inside a container supplied by the caller.
 * showAds builds the view on first use, adds it to the container and loads an ad, while closeAds
 * and destroy tear it down. Events come back through GdtBannerListener, which reads the
 * package-visible listener field.
 */
package com.telnetec.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;

public final class GdtBannerAdapter extends AdViewAdapter {
	
	private BannerView bannerView = null;
	private Context context = null;
	private ViewGroup container = null;
	
	AdViewListener listener;
	
	public GdtBannerAdapter(Context ctx, ViewGroup c) {
		context = ctx;
		container = c;
	}
	
	public void init(String publisherID, String adsID) {
		this.publisherID = publisherID;
		this.adsID = adsID;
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
		bannerView = new BannerView((Activity)context, ADSize.BANNER, publisherID, adsID); 
		// The refresh interval is passed to the SDK view as the plain number 30.
		bannerView.setRefresh(30); 
		bannerView.setADListener(new GdtBannerListener(this));
	}
	
	public void showAds() {
		if(context != null && container != null) {
			// The view is added to the container only when it is first created, so later calls
			// just reload it instead of adding duplicates.
			if(bannerView == null) {
				this.createAds();
				container.addView(bannerView);
			}
			bannerView.loadAD();
		}
	}
	
	public void refreshAds() {
		// With no view yet, showAds creates, attaches and loads it; otherwise only a new load is
		// requested.
		if (bannerView == null)
			this.showAds();
		else
			bannerView.loadAD();
	}
	
	public void closeAds() {
		if (bannerView != null) {
			bannerView.destroy();
			bannerView = null;
		}
	}
	
}
