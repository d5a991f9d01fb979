package com.telnetec.ads.handler;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 广告视图基类: the layout an ad platform's view is put into. The lifecycle hooks do nothing
 * here; a view whose platform needs them overrides them, and the host activity calls them.
 */
public class AdView extends FrameLayout {

	protected Context context;

	public AdView(Context context) {
		super(context);
		this.context = context;
	}

	public Boolean isAdsShowing() {
		return false;
	}

	public void onBackPressed() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
