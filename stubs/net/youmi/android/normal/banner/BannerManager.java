/*
 * Stand-in for the Youmi ad SDK's banner maker (net.youmi.android.normal.banner): its banner is a
 * plain "AD" view, no network; once on screen it tells the listener the request succeeded.
 */
package net.youmi.android.normal.banner;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import adstandin.AdFace;

public class BannerManager {

    private final Context context;

    private BannerManager(Context context) {
        this.context = context;
    }

    public static BannerManager getInstance(Context context) {
        return new BannerManager(context);
    }

    public View getBannerView(final BannerViewListener listener) {
        TextView banner = new TextView(context) {
            private boolean loaded = false;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!loaded) {
                    loaded = true;
                    AdFace.later(listener::onRequestSuccess);
                }
            }
        };
        AdFace.paint(banner, 0xFF2E7D32);
        return banner;
    }
}
