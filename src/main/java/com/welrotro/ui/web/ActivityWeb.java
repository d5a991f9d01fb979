/*
 * Shows a web page in a CarlWebView under an action bar with a title, back, close and share
 * button. The URL, title and share image come from intent extras, read at creation and again when
 * the activity is reused through onNewIntent. The web view reports back through the WebInterface
 * callbacks: a finished page updates the title and the close button, and a share request from the
 * page opens a share dialog. Back, from the key or the action bar, closes the activity only when
 * the web view's onKeyBack returns false.
 */
package com.welrotro.ui.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.dialog.DialogShare;
import com.welrotro.view.BaseActivity;

public class ActivityWeb extends BaseActivity implements WebInterface {
	private TextView tvTitle;
	private ImageButton btnRight, btnAbClose;
	private CarlWebView mWebView;
	private String mUrl = "";
	private String mImageUrl = "";
	private boolean isShowShare;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
		// handlerBundle sets text on tvTitle and loads mWebView, so initView must have assigned
		// both views before this line.
		super.onCreate(savedInstanceState);
		handlerBundle(getIntent().getExtras());
		setTransStatubar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		tvTitle = (TextView) findViewById(R.id.actionbar_title);
		btnRight = (ImageButton) findViewById(R.id.actionbar_right);
		btnAbClose = (ImageButton) findViewById(R.id.actionbar_close);
		mWebView = (CarlWebView) findViewById(R.id.mWebView);
		mWebView.setActivity(this);
		mWebView.setOnWebListenter(this);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		btnAbClose.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back) {
			if (!mWebView.onKeyBack()) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		} else if (v.getId() == R.id.actionbar_close) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		} else if (v == btnRight) {
			if (btnRight.getVisibility() != View.VISIBLE) {
				return;
			}
			DialogShare dialog = new DialogShare(this);
			// Shares the URL from the extras, not whatever page is showing now, together with the
			// web view's current title.
			dialog.setShareWeb(mUrl, mWebView.getWebTitle(), mImageUrl);
			dialog.show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Extras are read before super.onNewIntent; setIntent is not called, so getIntent() still
		// returns the first intent.
		handlerBundle(intent.getExtras());
		super.onNewIntent(intent);
	}

	private void handlerBundle(Bundle mBundle) {
		// Without extras nothing is loaded or changed; a missing "url" or "mImageUrl" key leaves
		// that field null and a missing flag reads as false.
		if (mBundle != null) {
			mUrl = mBundle.getString("url");
			isShowShare = mBundle.getBoolean("isShowShare");
			mImageUrl = mBundle.getString("mImageUrl");
			String title = mBundle.getString("title");
			tvTitle.setText(title);
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	public void onPageStarted(String url) {

	}

	@Override
	public void onPageFinished(String url) {
		// The close button shows only when the page has history, giving a one-tap exit while back
		// steps through pages.
		if (mWebView.canGoBack()) {
			btnAbClose.setVisibility(View.VISIBLE);
		} else {
			btnAbClose.setVisibility(View.GONE);
		}
		tvTitle.setText(mWebView.getWebTitle());
	}

	@Override
	public void onShare(final String title, String content, final String url, final String smallImgs) {
		// Posting to the UI thread lets this callback run from any thread, since the dialog must
		// be created and shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogShare dialog = new DialogShare(ActivityWeb.this);
				dialog.setShareWeb(url, title, smallImgs);
				dialog.show();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		super.onActivityReenter(resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held key act once; the back key is consumed whether the web
		// view went back or the activity finished.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!mWebView.onKeyBack()) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
