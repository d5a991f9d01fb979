/* Stand-in for the Adwo ad SDK's interstitial listener (com.sixth.adwoad), see InterstitialAd. */
package com.sixth.adwoad;

public interface InterstitialAdListener {
    void onReceiveAd();

    void onLoadAdComplete();

    void onFailedToReceiveAd(ErrorCode errorCode);

    void OnShow();

    void onAdDismiss();
}
