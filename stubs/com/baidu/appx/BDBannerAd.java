/*
 * Stand-in for the Baidu appx ad SDK's banner (com.baidu.appx): a plain "AD" view, no network.
 * Once on screen it tells the listener the ad loaded and showed; a tap tells it clicked.
 */
package com.baidu.appx;

import android.app.Activity;
import android.widget.TextView;

import adstandin.AdFace;

public class BDBannerAd extends TextView {

    public interface BannerAdListener {
        void onAdvertisementViewDidClick();

        void onAdvertisementViewDidShow();

        void onAdvertisementDataDidLoadFailure();

        void onAdvertisementDataDidLoadSuccess();

        void onAdvertisementViewWillStartNewIntent();
    }

    private BannerAdListener listener;
    private boolean loaded = false;

    public BDBannerAd(Activity activity, String appKey, String adId) {
        super(activity);
        AdFace.paint(this, 0xFFC62828);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdvertisementViewDidClick();
            }
        });
    }

    public void setAdSize(int size) {
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            loaded = true;
            AdFace.later(() -> {
                if (listener != null) {
                    listener.onAdvertisementDataDidLoadSuccess();
                    listener.onAdvertisementViewDidShow();
                }
            });
        }
    }
}
