/* Stand-in for the GDT ad SDK's banner listener (com.qq.e.ads.banner), see adstandin.AdFace. */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();

    public void onADClicked() {
    }

    public void onADClosed() {
    }

    public void onADExposure() {
    }
}
