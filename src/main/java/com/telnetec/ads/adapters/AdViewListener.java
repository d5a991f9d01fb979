/*
 * Callbacks an adapter raises as an ad is requested, received, shown, clicked, closed or
 * unavailable.
 */
package com.telnetec.ads.adapters;

/**
 * 广告平台对外通知监听接口
 * 
 */
public interface AdViewListener {
    public void onADReceive();

    public void onADShow();

    public void onNoAD(int errorCode);

    public void onADClosed();

    public void onADClicked();
    
    public void onADRequest();
}
