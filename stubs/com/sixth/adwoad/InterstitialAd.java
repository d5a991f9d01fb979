/*
 * Stand-in for the Adwo ad SDK's interstitial (com.sixth.adwoad), no network. prepareAd() tells the
 * listener the ad was received and loaded; displayAd() shows it over the screen (OnShow);
 * dismissing it tells the listener (onAdDismiss).
 */
package com.sixth.adwoad;

import android.app.Dialog;
import android.content.Context;

import adstandin.AdFace;

public class InterstitialAd {

    private final Context context;
    private final InterstitialAdListener listener;
    private Dialog shown;

    public InterstitialAd(Context context, String publisherId, boolean testMode,
            InterstitialAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setDesireAdForm(byte form) {
    }

    public void setDesireAdType(byte type) {
    }

    public void prepareAd() {
        AdFace.later(() -> {
            listener.onReceiveAd();
            listener.onLoadAdComplete();
        });
    }

    public void displayAd() {
        if (shown != null && shown.isShowing()) {
            return;
        }
        shown = AdFace.overlay(context, 0xFFEF6C00, null, d -> listener.onAdDismiss());
        listener.OnShow();
    }

    public void dismiss() {
        if (shown != null) {
            shown.dismiss();
        }
    }
}
