/*
 * Stand-in for the GDT ad SDK's banner (com.qq.e.ads.banner): a plain "AD" view, no network.
 * loadAD() tells the listener the ad was received and shown; a tap tells it the ad was clicked.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.TextView;

import adstandin.AdFace;

public class BannerView extends TextView {

    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        AdFace.paint(this, 0xFF1565C0);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onADClicked();
            }
        });
    }

    /** The stand-in does not reload by itself. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdFace.later(() -> {
            if (listener != null) {
                listener.onADReceiv();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
