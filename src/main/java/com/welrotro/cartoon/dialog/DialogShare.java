/*
 * Shows share buttons for QQ, WeChat Moments and Sina Weibo and sends the chosen content through
 * ShareSDK. A caller fills the link, text and image with setShareApp or setShareWeb, then shows
 * the dialog. onCreate builds the views and wires every button to one click listener. QQ and
 * WeChat dismiss the dialog right after calling share(). A Weibo share leaves it open until its
 * listener posts a result to handler, which shows a toast and dismisses.
 */
package com.welrotro.cartoon.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.storage.DXBPrefrences;
import com.welrotro.cartoon.util.UtilToast;

import java.util.HashMap;

/**
 * 分享对话框
 */
@SuppressWarnings("deprecation")
public class DialogShare extends Dialog {

    public DialogShare(Context mContext) {
        super(mContext, R.style.noBgDialog);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, not in the constructor, so the buttons exist only once show()
        // has created the dialog.
        setContentView(R.layout.dialog_share);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);

        Button btnShareWX = (Button) findViewById(R.id.dialog_share_wx);
        // The WeChat button is visible only when the is_use_weixin_share string resource equals
        // "1"; its click listener is attached either way.
        if (TextUtils.equals(getContext().getString(R.string.is_use_weixin_share), "1")) {
            btnShareWX.setVisibility(View.VISIBLE);
        } else {
            btnShareWX.setVisibility(View.GONE);
        }
        findViewById(R.id.dialog_close).setOnClickListener(onClick);
        findViewById(R.id.dialog_share_qq).setOnClickListener(onClick);
        btnShareWX.setOnClickListener(onClick);
        findViewById(R.id.dialog_share_weibo).setOnClickListener(onClick);
    }

    /**
     * These are read only when a share button is clicked, so one of the two setters must run
     * before that; until then they are null.
     */
    private String shareUrl, shareText, shareImageUrl;

    public void setShareApp() {
        // The link is built from the category and content ids held in DXBPrefrences, and the text
        // and cover come from the same store.
        shareUrl = ApiPublic.getShareUrl(DXBPrefrences.getCatId(), DXBPrefrences.getContentId());
        shareText = DXBPrefrences.getDescribe();
        shareImageUrl = DXBPrefrences.getCover();
    }

    public void setShareWeb(String url, String text, String imgUrl) {
        shareUrl = url;
        shareText = text;
        shareImageUrl = imgUrl;
    }

    // ---------------------------------------------------按钮事件函数区-------------------------------------------------------------

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_close) {
                dismiss();
            } else if (v.getId() == R.id.dialog_share_qq) {
                shareQQ();
            } else if (v.getId() == R.id.dialog_share_wx) {
                shareWXMoments();
            } else if (v.getId() == R.id.dialog_share_weibo) {
                shareWeibo();
            }
        }
    };

    private void shareWeibo() {
        // Weibo gets a single text field: the share text with the link appended directly after it,
        // plus the image URL.
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // 设置分享参数(文字和链接，图片)
        sp.setText(shareText + shareUrl);
        sp.setImageUrl(shareImageUrl);
        Platform p = ShareSDK.getPlatform(SinaWeibo.NAME);
        // Only the Weibo share registers a listener, so only Weibo results reach handler and close
        // the dialog that way.
        p.setPlatformActionListener(new listener());
        // 执行分享
        p.share(sp);
    }

    private void shareQQ() {
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(shareText);
        sp.setImageUrl(shareImageUrl);
        sp.setTitleUrl(shareUrl);
        Platform p = ShareSDK.getPlatform(QQ.NAME);
        // 执行分享
        p.share(sp);
        // Dismisses at once, without waiting for any result from QQ.
        dismiss();
    }

    /**
     * 微信朋友圈
     */
    private void shareWXMoments() {
        Platform p = ShareSDK.getPlatform(getContext(), WechatMoments.NAME);
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        // Shared as the web page type, with shareText as its title and shareUrl as its target.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareText);
        sp.setImageUrl(shareImageUrl);
        sp.setUrl(shareUrl);
        p.share(sp);
        dismiss();
    }

    /**
     * Turns each Weibo outcome into a message with what 0 and a status string as obj, which
     * handler then displays.
     */
    private class listener implements PlatformActionListener {
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            handler.sendMessage(handler.obtainMessage(0, "分享失败"));
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            handler.sendMessage(handler.obtainMessage(0, "分享成功"));
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            handler.sendMessage(handler.obtainMessage(0, "取消分享"));
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the dialog. Every message it gets, whatever its code, is shown as a toast and then closes
     * the dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UtilToast.show((String) msg.obj);
            dismiss();
            super.handleMessage(msg);
        };
    };
}
