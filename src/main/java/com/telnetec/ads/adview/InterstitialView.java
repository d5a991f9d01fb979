/*
 * Interstitial view that selects one platform adapter from an AdConfig slot and relays commands
 * and lifecycle calls to it. Constructors take the slot from AdSlotManager and call setAdInfo.
 * setAdInfo destroys the old adapter, creates one for platformType and initializes it with the
 * slot's platform and interstitial IDs. It also binds a listener that forwards events and counts
 * requests, shows and clicks under ad type 1. While platformType is -1, the view waits in
 * AdTelneTecManager for the platform response. showAds and loadAds record the requested state, so
 * onLoadPlugSDKComplete can replay them after a rebuild.
 */
package com.telnetec.ads.adview;

import android.content.Context;

import com.telnetec.ads.AdConfig;
import com.telnetec.ads.AdSlotManager;
import com.telnetec.ads.AdStatCounter;
import com.telnetec.ads.AdwoInterstitialAdapter;
import com.telnetec.ads.BaiduInterstitialAdapter;
import com.telnetec.ads.GdtInterstitialAdapter;
import com.telnetec.ads.InterstitialAdapter;
import com.telnetec.ads.YoumiSpotAdapter;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;
import com.telnetec.ads.adplug.AdPlugSDKView;

/**
 * 插屏广告视图
 * 
 */
public class InterstitialView extends AdPlugSDKView {
    private String publisherID = null; // 不同广告平台需要该参数
    private String adsID = null; // 不同广告平台需要该参数
    private AdViewAdapter adapter = null;
    /**
     * -1 before any slot, and 0 after cleanAdPlatform until setPlatformType stores the slot value.
     */
    private int platformType = -1;
    // 0 初始, 1 展示, 3 刷新, 4 销毁, 5 加载
    private int state;
    /**
     * Slot config that onLoadPlugSDKComplete reuses to rebuild the adapter.
     */
    AdConfig adInfo;
    /**
     * Receives the forwarded callbacks; when it is null, events are still counted but not
     * forwarded.
     */
    InterstitialADListener adListener;

    public InterstitialView(Context context) {
        super(context);
        // A null context returns before any slot is fetched, so adInfo stays null.
        if (context == null) {
            return;
        }

        this.context = context;
        this.state = 0;

        // May return the pending config with platformType -1; setAdInfo then parks this view in
        // AdTelneTecManager.
        adInfo = AdSlotManager.getInstance().ensureSlot();
        setAdInfo(adInfo);
    }

    /**
     * The publisherID and adsID passed in are replaced by setAdInfo with the slot's platformId and
     * interstitialAdId.
     */
    public InterstitialView(Context context, String publisherID, String adsID) {
        super(context);
        this.context = context;
        this.state = 0;

        this.publisherID = publisherID;
        this.adsID = adsID;

        adInfo = AdSlotManager.getInstance().ensureSlot();
        setAdInfo(adInfo);
    }

    public void setAdInfo(AdConfig adConf) {
        // adConf must be non-null, because its platformType is read at once.
        this.adInfo = adConf;

        // -1：平台信息尚未获取，待返回后再设置
        if (this.adInfo.platformType == -1) {
            // Parks this view so the response handler calls setAdInfo again with the refreshed
            // slot; an earlier waiting interstitial is replaced.
            AdTelneTecManager.getInstance().curInterstitialView = this;
        } else {
            // A ready slot clears the manager's reference, even if it held a different view.
            AdTelneTecManager.getInstance().curInterstitialView = null;
        }

        publisherID = adConf.platformId;
        adsID = adConf.interstitialAdId;

        // The IDs are copied first, so the adapter created next is initialized with this slot's
        // values.
        setPlatformType(this.adInfo.platformType);
        setAdapter(this.adapter);
        bindAdapterListener();
    }

    /**
     * 若当前指定了适配器，则相应设置对应的参数
     * 
     * @param adapter
     */
    private void setAdapter(AdViewAdapter adapter) {
        // The argument is the same field, so only an adapter just built by setPlatformType gets
        // init.
        if (null != this.adapter) {
            this.adapter = adapter;
            this.adapter.init(this.publisherID, this.adsID);
        }
    }

    /**
     * 设置当前广告平台类型
     * 
     * @param platformType
     */
    private void setPlatformType(int platformType) {
        // Destroying the old adapter first means createAdapter always runs with adapter null.
        this.cleanAdPlatform();
        this.platformType = platformType;
        if (platformType != -1) {
            this.adapter = this.createAdapter();
        }
    }

    /**
     * 释放广告
     */
    @Override
    public void destroy() {
        // Releases the adapter and context and leaves the manager's pending slot; adInfo and the
        // listener are kept.
        this.cleanAdPlatform();
        // The manager's reference is cleared only when it still points at this view.
        if (AdTelneTecManager.getInstance().curInterstitialView == this)
            AdTelneTecManager.getInstance().curInterstitialView = null;
        context = null;
    }

    /**
     * 广告平台接口通知统一监听接口
     * 
     * @param listener
     */
    public void setADListener(InterstitialADListener listener) {
        this.adListener = listener;
    }

    @Override
    protected final void onLoadPlugSDKComplete() {
        super.onLoadPlugSDKComplete();
        // Re-applies the current config so the adapter is rebuilt once the plug-in SDK has loaded;
        // the rebuild's clean-up resets state, so the asked-for state is read before it.
        int pending = state;
        setAdInfo(adInfo);

        if (pending == 1 || pending == 3) {
            this.showAds();
        }

        // State 5 from loadAds is replayed as a load, not a show.
        if (pending == 5) {
            this.loadAds();
        }
    }

    /**
     * 得到广告展示
     */
    public void showAds() {
        // State is set before the null check, so a show requested before the adapter exists is
        // replayed by onLoadPlugSDKComplete.
        this.state = 1;
        if (this.adapter != null) {
            // Exceptions from the adapter reach the caller here, unlike BannerView.showAds.
            this.adapter.showAds();
        }
    }

    public void loadAds() {
        // Same deferral as showAds: state 5 makes onLoadPlugSDKComplete call loadAds.
        this.state = 5;
        if (this.adapter != null) {
            this.adapter.loadAds();
        }
    }

    @Override
    public Boolean isAdsShowing() {
        // Reports false when there is no adapter.
        if (adapter != null)
            return adapter.isAdsShowing();

        return false;
    }

    /**
     * 清除广告以释放
     */
    private void cleanAdPlatform() {
        // Constructors pass through here via setAdInfo, so state reads 4 until showAds or loadAds
        // is called, and a plug-in load before then replays nothing.
        this.state = 4;
        // Child views are removed and the adapter is destroyed, without calling the adapter's
        // closeAds first.
        this.removeAllViews();
        if (null != this.adapter) {
            this.adapter.destroy();
            this.adapter = null;
        }
        this.platformType = 0;
    }

    @Override
    public void onBackPressed() {
        // This and the other lifecycle calls are dropped when no adapter exists.
        if (this.adapter != null) {
            this.adapter.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        if (this.adapter != null) {
            this.adapter.onResume();
        }
    }

    @Override
    public void onPause() {
        if (this.adapter != null) {
            this.adapter.onPause();
        }
    }

    @Override
    public void onStop() {
        if (this.adapter != null) {
            this.adapter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is destroyed here, so the cleanAdPlatform that destroy then runs finds
        // adapter null and only resets state, views and platformType.
        if (this.adapter != null) {
            this.adapter.destroy();
            this.adapter = null;
        }
        // Ends by clearing the context through destroy.
        this.destroy();
    }

    /**
     * 设置广告平台接口通知统一监听接口
     */
    private void bindAdapterListener() {
        // A fresh listener is bound each time setAdInfo builds an adapter; without an adapter,
        // nothing is forwarded or counted.
        if (this.adapter != null) {
            adapter.setADListener(new AdViewListener() {
                private InterstitialView view = InterstitialView.this;
                // Counter for ad type 1, captured when the listener is built. countStat's three
                // numbers mark a request, a show or a click, in that order.
                private AdStatCounter stat = InterstitialView.this.adInfo.getAdStat(1);

                @Override
                public void onNoAD(int errorCode) {
                    // Failures, receipts and closes are forwarded only, never counted.
                    if (view.adListener != null) {
                        view.adListener.onNoAD(errorCode);
                    }
                }

                @Override
                public void onADShow() {
                    if (view.adListener != null) {
                        view.adListener.onADShow();
                    }

                    // A show adds one at the second position.
                    if (stat != null)
                        AdSlotManager.getInstance().countStat(stat, 0, 1, 0);
                }

                @Override
                public void onADReceive() {

                    if (view.adListener != null) {
                        view.adListener.onADReceive();
                    }
                }

                @Override
                public void onADClosed() {
                    if (view.adListener != null) {
                        view.adListener.onADClosed();
                    }
                }

                @Override
                public void onADClicked() {
                    if (view.adListener != null) {
                        view.adListener.onADClicked();
                    }

                    // A click adds one at the third position.
                    if (stat != null)
                        AdSlotManager.getInstance().countStat(stat, 0, 0, 1);
                }

                @Override
                public void onADRequest() {
                    if (view.adListener != null) {
                        view.adListener.onADRequest();
                    }

                    // A request adds one at the first position.
                    if (stat != null) {
                        AdSlotManager.getInstance().countStat(stat, 1, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * 根据广告平台类型创建适配器
     * 
     * @return
     */
    private AdViewAdapter createAdapter() {
        AdViewAdapter result = null;
        // Types 1, 2, 4, 5 and 6 produce an adapter built from the context alone; 7, 8 and any
        // other value return null.
        if (platformType == 1) {
            // This check never blocks creation, because setPlatformType has just set adapter to
            // null.
            if (null == adapter) {
                result = new GdtInterstitialAdapter(this.context);
            }
        } else if (platformType == 8) {
            // 该平台无适配器
        } else if (platformType == 6) {
            if (null == adapter) {
                result = new YoumiSpotAdapter(this.context);
            }
        } else if (platformType == 5) {
            if (null == adapter) {
                result = new AdwoInterstitialAdapter(this.context);
            }
        } else if (platformType == 7) {
            // 该平台无适配器
        } else if (platformType == 4) {
            if (null == adapter) {
                result = new BaiduInterstitialAdapter(this.context);
            }
        } else if (platformType == 2) {
            if (null == adapter) {
                result = new InterstitialAdapter(this.context);
            }
        }
        return result;
    }
}
