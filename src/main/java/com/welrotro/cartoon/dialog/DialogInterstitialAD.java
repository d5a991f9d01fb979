/*
 * Wraps an interstitial ad whose app and placement ids come from stored preferences.
 * showInterstitialAD attaches a listener and starts loading, and the ad shows as a popup once
 * received. A click is reported through Api_Fanfei.clickAD with the product id and the current
 * screen's name, and marks the ad as clicked. On close, a clicked ad triggers ResultAd.AdClick,
 * while an unclicked one shows a toast saying a click unlocks free reading; either way the dialog
 * is dismissed.
 */
package com.welrotro.cartoon.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.ui.ActivityComicInfo;
import com.welrotro.cartoon.ui.ActivityComicPlay;
import com.welrotro.cartoon.util.UtilToast;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

/**
 * 广告弹窗
 */
public class DialogInterstitialAD extends Dialog {
	
	private Activity context;
	private InterstitialAD iad;
	private ResultAd mResult;
	
	/**
	 * Set in onADClicked and read in onADClosed to decide whether the reader's pending action may
	 * continue.
	 */
	private boolean isClickedAD = false;
	
	public DialogInterstitialAD(Activity context) {
		super(context, R.style.noBgDialog);
		// The layout is set in the constructor, before onCreate runs.
		setContentView(R.layout.dialog_interstitial_ad);
		this.context = context;
		isClickedAD = false;
		iad = new InterstitialAD(context, ConfigPrefrences.getGdt_appid(), ConfigPrefrences.getGdt_popupid());
		setCanceledOnTouchOutside(false);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}
	
	public void setAdClickListener(ResultAd mResult){
		this.mResult = mResult;
	}

	public void showInterstitialAD(final int product_id) {

		iad.setADListener(new AbstractInterstitialADListener() {

				@Override
				public void onNoAD(int errorCode) {
					// Only a toast is shown here; the dialog is not dismissed on this path.
					UtilToast.show("暂时没有广告，请稍候再试");		
				}
				
				@Override
				public void onADReceive() {
					iad.showAsPopupWindow();
				}

				@Override
				public void onADOpened() {
					// 插屏显示
					super.onADOpened();
				}

				@Override
				public void onADExposure() {
					super.onADExposure();
				}

				@Override
				public void onADClicked() {
					// 插屏点击
					isClickedAD = true;
					
					// Subclasses of the two reading activities report the parent class name, so a
					// subclass of ActivityComicPlay is logged as ActivityComicPlay; any other
					// activity reports its own simple name.
					String ADInUiLocation = context.getClass().getSimpleName();
					if (context instanceof ActivityComicPlay) {
						ADInUiLocation = ActivityComicPlay.class.getSimpleName();
					} else if (context instanceof ActivityComicInfo) {
						ADInUiLocation = ActivityComicInfo.class.getSimpleName();
					}
					Api_Fanfei.clickAD(product_id, 2, ADInUiLocation, null);
					
					super.onADClicked();
				}

				@Override
				public void onADClosed() {
					// 插屏关闭
					if(isClickedAD){
						iad.closePopupWindow();
						//开始上一步阅读动作
						if(mResult!=null){
							mResult.AdClick();
							// The flag is cleared only when a listener was set.
							isClickedAD = false;
						}
					} else {
						UtilToast.show("点击广告即可免费看漫画");
					}
					dismiss();
					super.onADClosed();
				}
			});
		// Loading is asynchronous; the result arrives through the listener set above.
		iad.loadAD();
	}

	public interface ResultAd {
		void AdClick();
	}
}
