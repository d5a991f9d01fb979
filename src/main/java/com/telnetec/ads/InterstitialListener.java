/*
 * Relays AdMob interstitial callbacks to the owning InterstitialAdapter's listener. Close, load
 * failure and loaded are passed on when a listener is set, and the other callbacks only call the
 * base class. The listener is read at each event, so one set after createAds still receives them.
 */
package com.telnetec.ads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

final class InterstitialListener extends AdListener {
    private InterstitialAdapter owner;

    InterstitialListener(InterstitialAdapter adapter) {
        owner = adapter;
    }
    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        if (owner.listener != null)
            owner.listener.onADClosed();
    }

    @Override
    public final void onAdFailedToLoad(int error) {
        super.onAdFailedToLoad(error);
        // Logs the AdMob error code under the adsdk tag before passing it on.
        Log.i("adsdk", "Interstitial onAdFailedToLoad" + error);
        if (owner.listener != null) {
            owner.listener.onNoAD(error);
        }
    }

    @Override
    public final void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    @Override
    public final void onAdOpened()
    {
        super.onAdOpened();
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();

        if (owner.listener != null)
            owner.listener.onADReceive();
    }
}
