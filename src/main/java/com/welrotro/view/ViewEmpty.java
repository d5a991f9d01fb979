/*
 * A placeholder layout with two panels from view_empty: a progress panel with a message, and an
 * empty or error panel with an image and a message. Each show method makes one panel visible and
 * hides the other, hide clears both, and the view starts hidden. Taps on the empty panel go to the
 * listener set by setOnReplyClickListener.
 */
package com.welrotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;

public class ViewEmpty extends RelativeLayout {

    private Context context;
    private View mViewProgress;
    private View mViewEmpty;
    private TextView mProgMsg;
    private TextView mMsgEmpty;
    private ImageView mImgEmpty;
    private ProgressBar mProgress;

    public ViewEmpty(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public ViewEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public ViewEmpty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
        mViewProgress = findViewById(R.id.mprogress_layout);
        mViewEmpty = findViewById(R.id.empty_layout);
        mProgMsg = (TextView) findViewById(R.id.mprogress_msg);
        mProgress = (ProgressBar) findViewById(R.id.mprogress_prog);
        mMsgEmpty = (TextView) findViewById(R.id.empty_msg);
        mImgEmpty = (ImageView) findViewById(R.id.empty_image);
        // The listener field is read at tap time, so a listener set later still works; with none,
        // taps do nothing.
        mViewEmpty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplyClick != null) {
                    onReplyClick.onClick(v);
                }
            }
        });

        hide();
    }

    public void showProgress() {
        showProgress("努力加载中...");
    }

    public void showProgress(String msg) {
        mViewProgress.setVisibility(View.VISIBLE);

        mViewEmpty.setVisibility(View.GONE);
        mProgMsg.setText(msg);
    }

    /**
     * Error presets: each picks a drawable and a fixed message for the shared empty panel.
     */
    public void showErrorNetwork() {
        show(R.drawable.loading_err_network, "请检查网络，点击刷新");

    }

    public void showError() {
        show(R.drawable.loading_error, "加载失败，点击重试");
    }

    /**
     * Uses the empty-list image with the caller's message.
     */
    public void showEmpty(String msg) {
        show(R.drawable.loading_err_empty, msg);
    }

    /**
     * A drawableRes of 0 or less falls back to loading_error; e.g. show(0, "No data") shows the
     * generic error image with that text.
     */
    public void show(int drawableRes, String msg) {
        mViewProgress.setVisibility(View.GONE);
        mViewEmpty.setVisibility(View.VISIBLE);

        mMsgEmpty.setText(msg);
        if (drawableRes > 0) {
            mImgEmpty.setImageResource(drawableRes);
        } else {
            mImgEmpty.setImageResource(R.drawable.loading_error);
        }
    }

    public void hide() {
        mViewProgress.setVisibility(View.GONE);
        mViewEmpty.setVisibility(View.GONE);
    }

    private OnReplyClickListener onReplyClick;

    public void setOnReplyClickListener(OnReplyClickListener onReplyClick) {
        this.onReplyClick = onReplyClick;
    }

    /**
     * Receives the tapped empty panel as v.
     */
    public interface OnReplyClickListener {
        void onClick(View v);
    }
}
