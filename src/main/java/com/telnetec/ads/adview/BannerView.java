/*
 * Banner view that picks and drives one platform adapter from an AdConfig slot. Each constructor
 * fetches the slot from AdSlotManager and calls setAdInfo. setAdInfo tears down the previous
 * adapter and builds one for the slot's platformType. It then initializes the adapter with the
 * slot's platform and banner IDs and wraps it in a listener that forwards events and counts
 * requests, shows and clicks. While platformType is -1, the view waits in AdTelneTecManager until
 * the platform response calls setAdInfo again. showAds, refreshAds and closeAds record the
 * requested state and pass through to the adapter when one exists.
 */
package com.telnetec.ads.adview;

import android.content.Context;

import com.telnetec.ads.AdConfig;
import com.telnetec.ads.AdMobBannerAdapter;
import com.telnetec.ads.AdSlotManager;
import com.telnetec.ads.AdStatCounter;
import com.telnetec.ads.AdwoBannerAdapter;
import com.telnetec.ads.BaiduBannerAdapter;
import com.telnetec.ads.GdtBannerAdapter;
import com.telnetec.ads.YoumiBannerAdapter;
import com.telnetec.ads.adapters.AdViewAdapter;
import com.telnetec.ads.adapters.AdViewListener;
import com.telnetec.ads.adplug.AdPlugSDKView;

/**
 * 管理广告源的完整Layout，属性都最终由该层管理，而不由下层的Adapter管理
 * 
 */
public class BannerView extends AdPlugSDKView {

    /**
     * Receives the forwarded callbacks; when it is null, events are still counted but not
     * forwarded.
     */
    BannerADListener adListener = null;
    /**
     * Current slot config; set to null by destroy.
     */
    AdConfig adInfo = null;

    private AdViewAdapter adapter = null;
    private String publisherID = null;
    private String adsID = null;
    /**
     * -1 until a slot is applied; cleanAdPlatform sets it to 0 just before setPlatformType stores
     * the slot's value.
     */
    private int platformType = -1;
    // 0 初始, 1 展示, 2 关闭, 3 刷新, 4 销毁
    private int state;

    public BannerView(Context context) {
        super(context);
        // A null context returns early, leaving adInfo null and no adapter, with state at its
        // default of 0.
        if (context == null) {
            return;
        }

        this.context = context;
        this.state = 0;

        adInfo = AdSlotManager.getInstance().ensureSlot();

        setAdInfo(adInfo);
    }

    /**
     * The publisherID and adsID passed here are overwritten by setAdInfo with the slot's
     * platformId and bannerAdId, so only the slot values reach the adapter.
     */
    public BannerView(Context context, String publisherID, String adsID) {
        super(context);

        this.context = context;
        this.state = 0;

        this.publisherID = publisherID;
        this.adsID = adsID;

        adInfo = AdSlotManager.getInstance().ensureSlot();
        setAdInfo(adInfo);
    }

    public void setAdInfo(AdConfig adConf) {
        // adConf must be non-null, since its platformType is read immediately.
        this.adInfo = adConf;

        // -1：平台信息尚未获取，待返回后再设置
        if (this.adInfo.platformType == -1) {
            AdTelneTecManager.getInstance().curBannerView = this;
        } else {
            AdTelneTecManager.getInstance().curBannerView = null;
        }

        publisherID = adConf.platformId;
        adsID = adConf.bannerAdId;

        // The IDs are copied before the adapter is created and initialized, so init sees this
        // slot's values; setPlatformType destroys any previous adapter first.
        setPlatformType(this.adInfo.platformType);
        // Passing the field means only the adapter just created gets init; for platformType -1, 7,
        // 8 or an unknown value there is none, and nothing happens.
        setAdapter(this.adapter);
        bindAdapterListener();
    }

    /**
     * 若当前指定了适配器，则相应设置对应的参数
     * 
     * @param adapter
     */
    private void setAdapter(AdViewAdapter adapter) {
        // Runs only when an adapter exists; init receives the IDs copied from the slot.
        if (this.adapter != null) {
            this.adapter = adapter;
            this.adapter.init(this.publisherID, this.adsID);
        }
    }

    /**
     * 设置当前广告适配器类型
     * 
     * @param platformType
     */
    private void setPlatformType(int platformType) {
        // The existing adapter is closed and destroyed before a new one is made, so createAdapter
        // always sees adapter null.
        cleanAdPlatform();
        this.platformType = platformType;
        // -1 leaves the view without an adapter until the platform info arrives.
        if (platformType != -1) {
            this.adapter = this.createAdapter();
        }
    }

    /**
     * 广告平台接口通知统一监听接口
     * 
     * @param listener
     */
    public void setADListener(BannerADListener listener) {
        this.adListener = listener;
    }

    /**
     * 设置广告平台接口通知统一监听接口
     */
    private void bindAdapterListener() {
        // A fresh listener is attached each time setAdInfo builds an adapter; without an adapter
        // there are no callbacks and no counting.
        if (this.adapter != null) {
            adapter.setADListener(new AdViewListener() {
                private BannerView view = BannerView.this;
                // Counter for ad type 0, captured once when the listener is built. countStat's
                // three numbers add one at the position of the event: request first, then show,
                // then click.
                private AdStatCounter stat = BannerView.this.adInfo.getAdStat(0);

                @Override
                public void onNoAD(int errorCode) {
                    // Failures are forwarded but not counted, as are receipts and closes.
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
                    if (stat != null)
                        AdSlotManager.getInstance().countStat(stat, 1, 0, 0);
                }
            });
        }
    }

    /**
     * 设置是否显示关闭按钮
     * 
     * @param isVisible
     */
    public void setCloseBtn(boolean isVisible) {

    }

    /**
     * 释放广告
     */
    @Override
    public void destroy() {
        // Releases the registry handler, then the adapter, and leaves the manager's pending slot.
        // adInfo is null afterwards, so this view cannot be reconfigured.
        super.destroy();
        // The manager's reference is cleared only if it still points at this view, so another
        // waiting banner stays attached.
        if (AdTelneTecManager.getInstance().curBannerView == this)
            AdTelneTecManager.getInstance().curBannerView = null;

        cleanAdPlatform();
        context = null;
        adInfo = null;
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
    }

    /**
     * 得到广告展示
     */
    public void showAds() {
        // State is recorded even without an adapter, so onLoadPlugSDKComplete can show the ad once
        // the adapter is rebuilt.
        this.state = 1;
        if (this.adapter != null) {
            // Exceptions from the adapter's showAds are swallowed and do not reach the caller.
            try {
                this.adapter.showAds();
            } catch (Exception e) {
            }

        }
    }

    public void refreshAds() {
        // After the plug-in SDK loads, state 3 is replayed as showAds rather than refreshAds.
        this.state = 3;
        if (this.adapter != null) {
            this.adapter.refreshAds();
        }
    }

    /**
     * 关闭广告
     */
    public void closeAds() {
        this.state = 2;
        // Child views are removed before the adapter is told to close.
        this.removeAllViews();
        if (this.adapter != null) {
            this.adapter.closeAds();
        }
    }

    /**
     * 清除广告SDK
     */
    public void cleanAdPlatform() {
        // Leaves adapter null and platformType 0; setPlatformType overwrites platformType right
        // after calling this.
        this.state = 4;
        // Closing first removes the banner's child views and closes the ad before the adapter is
        // destroyed.
        this.closeAds();
        if (this.adapter != null) {
            this.adapter.destroy();
        }
        this.adapter = null;
        this.platformType = 0;
    }

    /**
     * 根据当前所需平台类型创建适配器
     * 
     * @return
     */
    private AdViewAdapter createAdapter() {
        AdViewAdapter result = null;
        // Only types 1, 2, 4, 5 and 6 yield an adapter, each built from the context and this view.
        // Types 7, 8 and any other value return null.
        if (platformType == 1) {
            // This check never blocks creation here, because setPlatformType has just set adapter
            // to null.
            if (null == adapter) {
                result = new GdtBannerAdapter(this.context, this);
            }
        } else if (platformType == 8) {
            // 该平台无适配器
        } else if (platformType == 6) {
            if (null == adapter) {
                result = new YoumiBannerAdapter(this.context, this);
            }
        } else if (platformType == 5) {
            if (null == adapter) {
                result = new AdwoBannerAdapter(this.context, this);
            }
        } else if (platformType == 7) {
            // 该平台无适配器
        } else if (platformType == 4) {
            if (null == adapter) {
                result = new BaiduBannerAdapter(this.context, this);
            }
        } else if (platformType == 2) {
            if (null == adapter) {
                result = new AdMobBannerAdapter(this.context, this);
            }
        }
        return result;
    }

}
