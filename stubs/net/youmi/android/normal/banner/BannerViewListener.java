/* Stand-in for the Youmi ad SDK's banner listener (net.youmi.android.normal.banner), see BannerManager. */
package net.youmi.android.normal.banner;

public interface BannerViewListener {
    void onRequestSuccess();

    void onSwitchBanner();

    void onRequestFailed();
}
