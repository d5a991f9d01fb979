/*
 * Shows spot ads through the imported spot SDK and shares SDK setup with the banner adapter
 * through AdSdkManager. Here loadAds is what displays the spot; showAds only sets showPending, so
 * YoumiSpotListener reports the next successful show as onADShow. The lifecycle methods forward to
 * the SDK managers and ignore any exception.
 */
package com.telnetec.ads;

import android.content.Context;

import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;

import net.youmi.android.normal.spot.SpotManager;
import net.youmi.android.normal.video.VideoAdManager;

public final class YoumiSpotAdapter extends AdViewAdapter {
	
	private Context context = null;
	AdViewListener listener;
	Boolean showPending = false;
	
	public YoumiSpotAdapter(Context c) {
		context = c;
	}
	
	public void init(String publisherID, String adsID) {
		this.publisherID = publisherID;
		this.adsID = adsID;
		AdSdkManager.getInstance(context).publisherId = publisherID;
		AdSdkManager.getInstance(context).adsId = adsID;
		AdSdkManager.getInstance(context).initSdk();
	}
	
	public void setADListener(AdViewListener l) {
		this.listener = l;
	}
	
	public void createAds() {
	
	}
	
	public void showAds() {
		// Nothing is displayed here; the flag waits for the next loadAds call, whose successful
		// show clears it.
		showPending = true;
	}
	
	public void loadAds() {
		SpotManager.getInstance(context).setImageType(2);
		SpotManager.getInstance(context).setAnimationType(3);
		SpotManager.getInstance(context).showSpot(context, new YoumiSpotListener(this));
	}
	
	public Boolean isAdsShowing() {
		return SpotManager.getInstance(context).isSpotShowing();
	}
	
	public void onBackPressed() {
		// The outer check skips the SDK when neither kind of spot is showing; each kind that is
		// showing is hidden on its own.
		if(SpotManager.getInstance(context).isSpotShowing() || SpotManager.getInstance(context).isSlideableSpotShowing()) {
			if(SpotManager.getInstance(context).isSpotShowing()) 
				SpotManager.getInstance(context).hideSpot();
			if(SpotManager.getInstance(context).isSlideableSpotShowing()) 
				SpotManager.getInstance(context).hideSlideableSpot();
		} 
	}
	
	public void onResume() {
		try {
			// Resume goes to the video manager, while pause, stop and destroy go to the spot
			// manager.
			VideoAdManager.getInstance(context).onResume(); 
		} catch (Exception e) {}
	}
	
	public void onPause() {
		try {
			SpotManager.getInstance(context).onPause();
		} catch (Exception e) {}
	}
	
	public void onStop() {
		try {
			SpotManager.getInstance(context).onStop();
		} catch (Exception e) {}
	}
	
	public void destroy() {
		try {
			SpotManager.getInstance(context).onDestroy();
		} catch (Exception e) {}
		listener = null;
		context = null;
	}
	
}
