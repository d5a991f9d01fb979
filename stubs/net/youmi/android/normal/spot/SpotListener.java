/* Stand-in for the Youmi ad SDK's interstitial (spot) listener (net.youmi.android.normal.spot), see SpotManager. */
package net.youmi.android.normal.spot;

public interface SpotListener {
    void onShowSuccess();

    void onShowFailed(int errorCode);

    void onSpotClosed();

    void onSpotClicked(boolean isWebPage);
}
