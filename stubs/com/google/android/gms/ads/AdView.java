/*
 * Stand-in for the AdMob SDK's banner (com.google.android.gms.ads): a plain "AD" view, no network.
 * loadAd() tells the listener the ad loaded; a tap opens it (onAdOpened).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

import adstandin.AdFace;

public class AdView extends TextView {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
        AdFace.paint(this, 0xFF616161);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdOpened();
            }
        });
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdFace.later(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }
}
