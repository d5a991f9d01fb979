/*
 * Interstitial listener type that redeclares the inherited callbacks except onADRequest, which it
 * still inherits; InterstitialView forwards adapter events to it.
 */
package com.telnetec.ads.adview;

import com.telnetec.ads.adapters.AdViewListener;

/**
 * 
 * 广告平台对外通知监听接口
 * 
 */
public interface InterstitialADListener extends AdViewListener {
    @Override
    public void onADReceive();

    @Override
    public void onADShow();

    @Override
    public void onNoAD(int errorCode);

    @Override
    public void onADClosed();

    @Override
    public void onADClicked();
}
