/*
 * Stand-in for the Youmi ad SDK's interstitial ("spot", net.youmi.android.normal.spot), no network.
 * showSpot() shows a plain "AD" over the screen and tells the listener it showed; a tap tells it
 * clicked; dismissing it (back key, CLOSE, hideSpot) tells it closed. It has no slideable spot.
 */
package net.youmi.android.normal.spot;

import android.app.Dialog;
import android.content.Context;

import adstandin.AdFace;

public class SpotManager {

    private static SpotManager instance;
    private Dialog spot;

    public static synchronized SpotManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpotManager();
        }
        return instance;
    }

    public void setImageType(int type) {
    }

    public void setAnimationType(int type) {
    }

    public void showSpot(final Context context, final SpotListener listener) {
        AdFace.later(() -> {
            if (isSpotShowing()) {
                return;
            }
            spot = AdFace.overlay(context, 0xFF2E7D32, v -> listener.onSpotClicked(false),
                    d -> listener.onSpotClosed());
            listener.onShowSuccess();
        });
    }

    public boolean isSpotShowing() {
        return spot != null && spot.isShowing();
    }

    public boolean isSlideableSpotShowing() {
        return false;
    }

    public void hideSpot() {
        if (spot != null) {
            spot.dismiss();
        }
    }

    public void hideSlideableSpot() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        hideSpot();
    }
}
