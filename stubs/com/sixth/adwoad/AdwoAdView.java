/*
 * Stand-in for the Adwo ad SDK's banner (com.sixth.adwoad): a plain "AD" view, no network. Once on
 * screen it tells the listener the ad was received; a tap opens it (onPresentScreen).
 */
package com.sixth.adwoad;

import android.content.Context;
import android.widget.TextView;

import adstandin.AdFace;

public class AdwoAdView extends TextView {

    private AdListener listener;
    private boolean loaded = false;

    public AdwoAdView(Context context, String publisherId, boolean testMode, int refreshSeconds) {
        super(context);
        AdFace.paint(this, 0xFFEF6C00);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onPresentScreen();
            }
        });
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            loaded = true;
            AdFace.later(() -> {
                if (listener != null) {
                    listener.onReceiveAd(this);
                }
            });
        }
    }
}
