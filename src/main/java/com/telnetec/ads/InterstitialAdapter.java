/*
 * Wraps an AdMob interstitial behind the SDK's AdViewAdapter interface. init must run first: it
 * stores the ids, hands the publisher id to AdUtil and initializes it. createAds builds the ad
 * with the stored unit id and attaches an InterstitialListener that relays events to listener.
 * loadAds and showAds each create the ad on demand.
 */
package com.telnetec.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;

public final class InterstitialAdapter extends AdViewAdapter {

    /**
     * Package-private so that InterstitialListener can reach it through its owner.
     */
    AdViewListener listener;
    private Context context;
    private InterstitialAd interstitialAd;

    public InterstitialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final void init(String publisherID, String adsID) {
        this.publisherID = publisherID;
        this.adsID = adsID;

        AdUtil.getInstance(context).appId = publisherID;
        AdUtil.getInstance(context).initialize();
    }

    @Override
    public final void destroy() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }

        listener = null;
        context  = null;
        interstitialAd  = null;

    }

    @Override
    public final void setADListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    public final void createAds() {
        // Uses adsID from init, so calling this first leaves the unit id unset.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adsID);
        interstitialAd.setAdListener(new InterstitialListener(this));
    }

    @Override
    public final void showAds() {
        if (interstitialAd == null) {
            createAds();
        }

        // Does nothing until a load has finished, so loadAds has to come first.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public final void loadAds() {
        if (interstitialAd == null) {
            createAds();
        }

        // Registers AdUtil's deviceId as a test device on every request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdUtil.getInstance(context).deviceId).build();
        interstitialAd.loadAd(adRequest);
    }
}
