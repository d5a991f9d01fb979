/*
 * Base screen that builds its views and data on creation, tints the status bar, reports resume and
 * pause to Umeng analytics, and closes with a slide animation. Subclasses are expected to call
 * initActionbar once their layout is set; that method binds the back button and applies the status
 * bar colour. A progress dialog is posted on handlerBase with a 1.5 second delay and cancelled by
 * hideProgressDialog. As a result, requests that finish quickly never show it. onDestroy cancels
 * or dismisses it so the dialog does not outlive the window.
 */
package com.welrotro.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.dialog.DialogProgress;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.InterfaceBaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements InterfaceBaseActivity, View.OnClickListener{

    public ViewActionBar mActionBar;
    public DialogProgress mProgressDialog;

    /**
     * Runs on handlerBase after the delay. It skips finishing activities so no dialog is attached
     * to a closing window. It also builds a new dialog only when none is showing, so repeated
     * posts create just one.
     */
    private Runnable mRunableProgress = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    mProgressDialog = new DialogProgress(BaseActivity.this);
                    mProgressDialog.show();
                }
            }
        }
    };

    /**
     * Its handleMessage is empty; it is used only to post and remove mRunableProgress. It is bound
     * to the thread that creates the activity.
     */
    public Handler handlerBase = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before initData, so data setup can rely on views already being bound.
        initView();
        initData();
    }

    public void initActionbar() {

        // Requires R.id.actionbar to hold a ViewActionBar in the current content view. If this is
        // called before setContentView, findViewById returns null and the next line throws.
        mActionBar = (ViewActionBar) findViewById(R.id.actionbar);

        mActionBar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {

            @Override
            public void onClick(View v) {
                overridePendingTransitionFinish();
            }
        });
        setTransStatubar();
    }

    @SuppressLint("NewApi")
    public void setTransStatubar() {
        // From Lollipop on, the status bar colour can be set directly, so the translucent flags
        // are cleared in favour of a system-drawn background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0以上系统
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // These flags lay the content out behind the status and navigation bars.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bg));

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4系统
            // KitKat has no setStatusBarColor. The bar is made translucent instead, and a coloured
            // strip of status bar height is added to the decor view underneath it.
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ImageView iv = new ImageView(this);
            ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Common.getStatusBarHeight());
            iv.setBackgroundColor(getResources().getColor(R.color.status_bg));
            iv.setLayoutParams(lParams);
            ViewGroup view = (ViewGroup) getWindow().getDecorView();
            view.addView(iv);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can time each visit to this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so a pending delayed show is removed and a visible dialog is
        // dismissed while the window still exists.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the key finishes with the animation; repeats from a held key are
        // ignored here. The super result is returned in either case.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            overridePendingTransitionFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void overridePendingTransitionFinish() {
        super.finish();
        // Must follow finish so the slide animation applies to this exit.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public void showProgressDialog() {
        // Example: if hideProgressDialog is called 1200 ms later, the runnable is removed and
        // nothing appears; after 1500 ms the dialog shows.
        handlerBase.postDelayed(mRunableProgress, 1500);
    }

    public void hideProgressDialog() {
        // Removes every pending post of the runnable, not just the latest one.
        handlerBase.removeCallbacks(mRunableProgress);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
