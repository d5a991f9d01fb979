/*
 * Joins each event name to seen with a single space, so tests compare the whole sequence as one
 * string. The error code passed to onNoAD is dropped.
 */
package com.telnetec.ads.adview;

/** Records, in order, the ad events a view passes to its host. */
final class Events implements BannerADListener, InterstitialADListener {
    final StringBuilder seen = new StringBuilder();

    private void add(String e) { seen.append(seen.length() == 0 ? "" : " ").append(e); }
    @Override public void onADRequest() { add("request"); }
    @Override public void onADReceive() { add("receive"); }
    @Override public void onADShow() { add("show"); }
    @Override public void onNoAD(int errorCode) { add("noAD"); }
    @Override public void onADClosed() { add("closed"); }
    @Override public void onADClicked() { add("click"); }
}
