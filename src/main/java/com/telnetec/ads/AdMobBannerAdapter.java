/*
 * Shows a Google Mobile Ads banner inside a given container. init stores the ids and passes the
 * publisher id to the AdUtil singleton. showAds builds the AdView on first use and adds it only
 * once, finding it again by its tag. closeAds detaches and drops the view, so the next showAds
 * builds a new one, and destroy closes it and clears the context, container and listener.
 */
package com.telnetec.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;

public final class AdMobBannerAdapter extends AdViewAdapter {

	private Context context = null;
	private ViewGroup container = null;
	private AdView adView = null;
	AdViewListener listener;
	private String adTag = "adMoBan";

	public AdMobBannerAdapter(Context context, ViewGroup container) {
		this.context = context;
		this.container = container;
	}

	@Override
	public final void init(String publisherId, String adId) {
		this.publisherID = publisherId;
		this.adsID = adId;

		AdUtil.getInstance(context).appId = publisherId;
		AdUtil.getInstance(context).initialize();
	}

	@Override
	public final void setADListener(AdViewListener adListener) {
		this.listener = adListener;
	}

	@Override
	public final void destroy() {
		// Runs before container is cleared, since closeAds reads it.
		closeAds();

		this.context = null;
		this.container = null;
		this.listener = null;
	}

	@Override
	public final void createAds() {
		this.adView = new AdView(context);
		this.adView.setAdSize(AdSize.BANNER);
		this.adView.setAdUnitId(this.adsID);
		this.adView.setAdListener(new BannerListener(this));

		// The request marks AdUtil's deviceId as a test device.
		AdRequest request = new AdRequest.Builder().addTestDevice(AdUtil.getInstance(context).deviceId).build();
		this.adView.loadAd(request);

		// The tag lets showAds and closeAds find this view in the container.
		this.adView.setTag(adTag);
	}

	@Override
	public final void showAds() {
		// After destroy nothing is shown.
		if (this.context == null || this.container == null) {
			return;
		}

		if (this.adView == null) {
			createAds();
		}

		if (this.container.findViewWithTag(adTag) == null) {
			this.container.addView(this.adView);
		}
	}

	@Override
	public final void refreshAds() {}

	@Override
	public final void closeAds() {
		if (this.adView != null) {
			if (this.container.findViewWithTag(adTag) != null) {
				this.container.removeView(this.adView);
			}

			this.adView = null;
		}
	}
}
