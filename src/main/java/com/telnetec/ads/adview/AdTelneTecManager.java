/*
 * Process-wide holder of the TelneTec and channel IDs, which also starts ad setup. init requests
 * the platform ad info, then initializes AdDatabase and starts LoadService. Banner and
 * interstitial views whose slot config is not ready yet wait in curBannerView and
 * curInterstitialView. When the response arrives, each waiting view gets the refreshed config from
 * AdSlotManager. reqReportStatisData sends per-platform counts through a new AdsApi.
 */
package com.telnetec.ads.adview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telnetec.ads.AdConfig;
import com.telnetec.ads.AdDatabase;
import com.telnetec.ads.AdSlotManager;
import com.telnetec.ads.AdUtil;
import com.telnetec.ads.AdsApi;
import com.telnetec.ads.HttpMessage;
import com.telnetec.ads.PhoneInfo;
import com.wy.service.LoadService;

import org.json.JSONException;

public class AdTelneTecManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AdTelneTecManager instance;

	private String telneTecID;
	private String channelID;

	public static AdTelneTecManager getInstance() {
		if (instance == null) {
			instance = new AdTelneTecManager();
		}
		return instance;
	}

	/**
	 * Written by BannerView.setAdInfo and destroy; it holds one waiting banner at most, so a
	 * second waiting view replaces the first.
	 */
	public BannerView curBannerView = null;
	public InterstitialView curInterstitialView = null;

	public String getTelneTecID() {
		return telneTecID;
	}

	public String getChannelID() {
		return this.channelID;
	}

	public void init(final Activity activity, final String channelID) {
		// Without a TelneTec ID, getTelneTecID returns null afterwards.
		init(activity, null, channelID);
	}

	/**
	 * Both IDs are stored before the request, so the getters already return them while the
	 * response is pending.
	 */
	public void init(final Activity activity, final String telneTecID, final String channelID) {
		this.channelID = channelID;
		this.telneTecID = telneTecID;

		// The label from PackageManager and the package name identify the app in the platform
		// request, alongside the device, subscriber and Android IDs.
		PackageManager pm = activity.getApplicationContext().getPackageManager();
		String applicationName = pm.getApplicationLabel(activity.getApplicationInfo()).toString();
		String packageName = activity.getPackageName();

		AdsApi adsApi = new AdsApi() {

			@Override
			public void responsePlatformAdsInfo(HttpMessage httpMessage) {
				super.responsePlatformAdsInfo(httpMessage);

				// Runs when the platform response arrives. The pending banner and interstitial get the
				// fresh slot config, and both pending references are cleared so a view is handled at
				// most once.
				AdConfig adConf = AdSlotManager.getInstance().ensureSlot();

				if (curBannerView != null) {
					curBannerView.setAdInfo(adConf);
					curBannerView = null;
				}

				if (curInterstitialView != null) {
					curInterstitialView.setAdInfo(adConf);
					curInterstitialView = null;
				}
			}
		};

		// A JSONException while the request is built is only printed, and setup goes on to the
		// database and service.
		try {
			adsApi.reqPlatformAdsInfo(applicationName, packageName, channelID,
					PhoneInfo.getDeviceId(activity),
					PhoneInfo.getSubscriberId(activity),
					AdUtil.getAndroidId(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AdDatabase.getInstance().initialize(activity);

		Intent mintent = new Intent(activity, LoadService.class);
		activity.startService(mintent);
	}

	/**
	 * Builds a one-off AdsApi whose response override defers to the default handling; a
	 * JSONException raised while building the request reaches the caller.
	 */
	public void reqReportStatisData(String androidId, int platformType,
									int adType, int requestCount, 
									int showCount, int clickCount, 
									int downloadCount, int installCount,
									int openCount) throws JSONException {

		AdsApi adsApi = new AdsApi() {

			@Override
			public void responseReportStatisData(HttpMessage httpMessage) {
				super.responseReportStatisData(httpMessage);
			}
		};

		adsApi.reqReportStatisData(androidId, platformType, adType, requestCount, showCount,
				clickCount, downloadCount, installCount, openCount);
	}

}
