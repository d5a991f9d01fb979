/*
 * Stand-in for the GDT ad SDK's interstitial (com.qq.e.ads.interstitial), no network. loadAD()
 * tells the listener an ad was received; show() shows it over the screen (opened, exposed); a tap
 * tells it clicked; dismissing it tells it closed.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;

import adstandin.AdFace;

public class InterstitialAD {

    private final Activity activity;
    private AbstractInterstitialADListener listener;
    private Dialog shown;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdFace.later(() -> {
            if (listener != null) {
                listener.onADReceive();
            }
        });
    }

    public void show() {
        showAsPopupWindow();
    }

    public void showAsPopupWindow() {
        if (shown != null && shown.isShowing()) {
            return;
        }
        shown = AdFace.overlay(activity, 0xFF1565C0, v -> {
            if (listener != null) {
                listener.onADClicked();
            }
        }, d -> {
            if (listener != null) {
                listener.onADClosed();
            }
        });
        if (listener != null) {
            listener.onADOpened();
            listener.onADExposure();
        }
    }

    public void closePopupWindow() {
        if (shown != null) {
            shown.dismiss();
        }
    }
}
