/*
 * Stand-in for the Baidu appx ad SDK's interstitial (com.baidu.appx), no network. loadAd() tells
 * the listener the ad loaded; showAd() shows it over the screen; a tap tells it clicked;
 * dismissing it tells it the ad was hidden.
 */
package com.baidu.appx;

import android.app.Activity;
import android.app.Dialog;

import adstandin.AdFace;

public class BDInterstitialAd {

    public interface InterstitialAdListener {
        void onAdvertisementViewDidClick();

        void onAdvertisementViewDidShow();

        void onAdvertisementViewDidHide();

        void onAdvertisementViewWillStartNewIntent();

        void onAdvertisementDataDidLoadFailure();

        void onAdvertisementDataDidLoadSuccess();
    }

    private final Activity activity;
    private InterstitialAdListener listener;
    private Dialog shown;

    public BDInterstitialAd(Activity activity, String appKey, String adId) {
        this.activity = activity;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdFace.later(() -> {
            if (listener != null) {
                listener.onAdvertisementDataDidLoadSuccess();
            }
        });
    }

    public void showAd() {
        if (shown != null && shown.isShowing()) {
            return;
        }
        shown = AdFace.overlay(activity, 0xFFC62828, v -> {
            if (listener != null) {
                listener.onAdvertisementViewDidClick();
            }
        }, d -> {
            if (listener != null) {
                listener.onAdvertisementViewDidHide();
            }
        });
        if (listener != null) {
            listener.onAdvertisementViewDidShow();
        }
    }

    public void destroy() {
        listener = null;
        if (shown != null) {
            shown.dismiss();
        }
    }
}
