/*
 * Base for ad-platform adapters: every lifecycle and ad call is a no-op and isAdsShowing returns
 * false, so a subclass overrides only what its platform supports, while BannerView and
 * InterstitialView drive these calls.
 */
package com.telnetec.ads.adapters;

/**
 * 各广告平台适配器的基类
 * 
 */
public abstract class AdViewAdapter {

    protected String publisherID;
    protected String adsID;

    public void init(String publisherID, String adsID) {
    }

    public void destroy() {
    }

    public void createAds() {
    }

    public void showAds() {
    }

    public void refreshAds() {
    }

    public void loadAds() {
    }

    public void closeAds() {
    }

    public Boolean isAdsShowing() {
        return false;
    }

    public void setADListener(AdViewListener listener) {
    }

    public void onBackPressed() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
