/*
 * Lazily creates one shared manager that holds the publisher and ad ids and initializes the ad SDK
 * with them once. Callers set both public id fields before calling initSdk.
 */
package com.telnetec.ads;

import android.content.Context;

import net.youmi.android.AdManager;

public final class AdSdkManager {
	
	private static AdSdkManager instance;
	private Context context = null;
	public String publisherId;
	public String adsId;
	private Boolean initialized = false;
	
	private AdSdkManager(Context c) {
		context = c;
	}
	
	public static AdSdkManager getInstance(Context c) {
		if(instance == null)
			instance = new AdSdkManager(c);
		return instance;
	}
	
	public final void initSdk() {
		if(!initialized) {
			AdManager.getInstance(context).init(publisherId, adsId, false, true);
			initialized = true; 
		} 
	}
	
}
