/*
 * Base view holding a PlugSDKHandler built around itself and an adId that starts at -1. Both
 * destroy and onLoadPlugSDKComplete unregister that handler from HandlerRegistry only when adId is
 * not -1.
 */
package com.telnetec.ads.adplug;

import android.content.Context;
import android.os.Handler;

import com.telnetec.ads.handler.AdView;
import com.telnetec.ads.HandlerRegistry;
import com.telnetec.ads.PlugSDKHandler;

public class AdPlugSDKView extends AdView {
	private Handler handler = new PlugSDKHandler(this);
	private int adId = -1;
	
	public static int getAdId(AdPlugSDKView view) {
		return view.adId;
	}
	
	public AdPlugSDKView(Context context) {
		super(context);
	}
	
	public void destroy() {
		if (-1 != adId) {
			HandlerRegistry.getInstance().removeHandler(adId, handler);
		}
		this.adId = -1;
		this.handler = null;
	}

	/**
	 * Subclasses override this to rebuild their adapter and call super first, so the handler is
	 * released before the rebuild.
	 */
	protected void onLoadPlugSDKComplete() {
		if (-1 != adId) {
			HandlerRegistry.getInstance().removeHandler(adId, handler);
		}
	}
}
