/*
 * Stand-in for the AdMob SDK's interstitial (com.google.android.gms.ads), no network. loadAd()
 * tells the listener the ad loaded; show() shows a loaded ad over the screen (onAdOpened), once;
 * a tap leaves for the ad (onAdLeftApplication); dismissing it tells the listener it closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

import adstandin.AdFace;

public class InterstitialAd {

    private final Context context;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdFace.later(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdFace.overlay(context, 0xFF616161, v -> {
            if (listener != null) {
                listener.onAdLeftApplication();
            }
        }, d -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
