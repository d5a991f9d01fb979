/*
 * Wraps a WebView in a layout with a progress bar and a retry button, and exposes methods to page
 * script under the name Jx885WebApi. Callers set the host activity and a WebInterface listener,
 * then call loadUrl, which checks the network, configures settings and attaches the clients and
 * the script bridge. The WebViewClient tracks the current URL and switches between the page and
 * the retry button. The WebChromeClient drives the progress bar and turns JavaScript alert,
 * confirm and prompt into native toasts and dialogs. Navigation asked for by the page goes through
 * a Handler, and failures are reported back by calling the page's Jx885WebJson function.
 */
package com.welrotro.ui.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.dialog.DialogInput;
import com.welrotro.cartoon.dialog.DialogTips;
import com.welrotro.cartoon.util.Common;

/**
 * 项目中公用WebView
 */
public class CarlWebView extends RelativeLayout {
	/**
	 * Activity
	 */
	private Activity mActivity;
	/**
	 * Web
	 */
	private WebView mWebView;	
	/**
	 * 当前加载的地址
	 */
	private String webUrl;
	/**
	 * 接口回调
	 */
	private WebInterface mOnWebListenter;
	/**
	 * 错误时候刷新
	 */
	private Button btnNetErr;
	/**
	 * 进度条对话框，用于接口请求等
	 */
	private ProgressDialog mProgDialog;
	private ProgressBar mProgress;
	/**
	 * WebViewClient
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i("info", "onPageStarted--->" + url);
			// Recording the URL here means the retry button reloads the page that was actually
			// loading, including links followed inside the page, not only the URL passed to
			// loadUrl.
			webUrl = url;
			super.onPageStarted(view, url, favicon);
			// A new load clears any earlier error state by showing the page again and hiding the
			// retry button.
			mWebView.setVisibility(View.VISIBLE);
			btnNetErr.setVisibility(View.INVISIBLE);
			setProgress(0);
			if (mOnWebListenter != null) {
				mOnWebListenter.onPageStarted(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("info", "onPageFinished--->" + url);
			webUrl = url;
			super.onPageFinished(view, url);
			setProgress(100);
			if (mOnWebListenter != null) {
				mOnWebListenter.onPageFinished(url);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links open the dialer with the number filled in, and returning true keeps the
			// WebView from loading them; mActivity must already be set.
			if (url.startsWith("tel:")) {// 打电话
				Intent in_sys_call = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));
				mActivity.startActivity(in_sys_call);
				return true;
			} else {
				view.loadUrl(url);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler,
				SslError error) {
			// Cancels the request on any certificate error, so such pages do not load.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Swaps the page for the retry button; setProgress(100) hides the bar so it does not
			// stay on screen after the failure.
			mWebView.setVisibility(View.INVISIBLE);
			btnNetErr.setVisibility(View.VISIBLE);
			setProgress(100);
		}

	};

	/**
	 * 辅助WebView处理Javascript对话框、网站图标、网站标题以及网页加载进度等
	 */
	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.e("newProgress", newProgress + "");
			// Values run from 0 to 100, and 100 hides the bar through setProgress.
			setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.i("info", "onJsAlert url=" + url + ";message=" + message);
			// The message is shown as a toast and confirmed at once, so the page's alert() returns
			// without waiting for the user.
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {

			// OK confirms and Cancel cancels; the dismiss listener also cancels, so the page's
			// confirm() still gets an answer when the dialog is closed another way. Returning true
			// tells the WebView that this code answers the result.
			DialogTips dialog = new DialogTips(mActivity);
			dialog.setData("提示", message, "取消", "确定");
			dialog.setBtnClickListener(new DialogTips.ResultDialog() {
				@Override
				public void resultOk() {
					result.confirm();
				}

				@Override
				public void resultCancel() {
					result.cancel();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					result.cancel();
				}
			});
			dialog.show();

			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, final JsPromptResult result) {
			// The prompt is prefilled with defaultValue and the typed text goes back through
			// confirm; as with confirm dialogs, dismissing cancels the result.
			DialogInput dialog = new DialogInput(mActivity, message, null,
					defaultValue, 0, new DialogInput.ResultEditOk() {
						@Override
						public void result(String editString) {
							result.confirm(editString);
						}
					});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					result.cancel();
				}
			});
			dialog.show();
			return true;
		}

	};

	/**
	 * Message codes for the handler below. Bridge methods are called on a WebView background
	 * thread, so they post these codes instead of touching the WebView directly.
	 */
	private final int MSG_WEBVIEW_LOADURL = 12;
	private final int MSG_WEBVIEW_GOBACK = 13;
	private final int MSG_WEBVIEW_GOBACK_FORWARD = 14;
	private final int MSG_WEBVIEW_GOFORWARD = 15;
	private final int MSG_WEBVIEW_RELOAD = 16;
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case MSG_WEBVIEW_LOADURL:
				mWebView.loadUrl((String) msg.obj);
				break;
			case MSG_WEBVIEW_GOBACK:
				mWebView.goBack();
				break;
			case MSG_WEBVIEW_GOBACK_FORWARD: {
				// arg1 is a signed step count: -2 means two pages back and 3 means three forward.
				// If the step is not possible, the page gets the JSON from WebViewGoBackForward
				// with the message "没有页面-2".
				if (mWebView.canGoBackOrForward(msg.arg1)) {
					mWebView.goBackOrForward(msg.arg1);
				} else {
					javascript_Jx885WebJson(WebApi
							.WebViewGoBackForward("没有页面" + msg.arg1));
				}
			}
				break;

			case MSG_WEBVIEW_GOFORWARD: {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				} else {
					// With no forward history, the page is told through Jx885WebJson instead of
					// nothing happening.
					javascript_Jx885WebJson(WebApi.WebViewGoForward("没有页面"));
				}
			}
				break;
			case MSG_WEBVIEW_RELOAD:
				mWebView.reload();
				break;

			default:
				break;
			}
		};
	};

	public CarlWebView(Context context) {
		super(context);
		// Every constructor inflates the same layout and binds its views; attrs is not read.
		initView(context,null);
	}
	
	public CarlWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);
	}
	
	public CarlWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context,attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_webview, this, true);
		
		mWebView = (WebView) findViewById(R.id.webview_webview);
		mProgress = (ProgressBar) findViewById(R.id.webview_progress);
		btnNetErr = (Button) findViewById(R.id.webview_err);
		btnNetErr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reuses webUrl, the last URL from loadUrl or the page callbacks, and
				// loadUrl checks the network again.
				loadUrl(webUrl);
			}
		});
	}
	/**
	 * Must be called before any page can trigger dialogs, toasts, tel links or WebViewFinish,
	 * since all of them use mActivity.
	 */
	public void setActivity(Activity ctx) {
		mActivity = ctx;
	}
	public void setOnWebListenter(WebInterface onWebListenter) {
		mOnWebListenter = onWebListenter;
	}
	
	public String getUrl() {
		return webUrl;
	}

	public String getWebTitle() {
		return mWebView.getTitle();
	}
	public void loadUrl(String loadUrl) {
		// The URL is stored before the network check so that the retry button can load it once the
		// device is back online.
		webUrl = loadUrl;
		if (Common.CheckNetwork()) {
			mWebView.loadUrl(webUrl);
			// Settings, clients and the bridge are applied again on each call, after loading has
			// started; setting the clients again replaces the earlier ones.
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			webSettings.setDomStorageEnabled(true);
			// 缓存
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			// 加UA标识WEBVIEW（只加一次）
			if (!webSettings.getUserAgentString().endsWith("; JX885_ANDROID")) {
				// The suffix check keeps the user agent from growing by one more suffix on each
				// loadUrl call.
				webSettings.setUserAgentString(webSettings.getUserAgentString()
						+ "; JX885_ANDROID");
			}
			webSettings.setAllowFileAccess(true); // 允许访问文件
			webSettings.setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
			webSettings.setDatabaseEnabled(true);// 开启 database storage API 功能

			mWebView.requestFocus();
			mWebView.setWebChromeClient(mWebChromeClient);
			mWebView.setWebViewClient(mWebViewClient);
			mWebView.addJavascriptInterface(new JXScriptInterface(),
					"Jx885WebApi");
		} else {
			// When offline, only the retry button is shown and the WebView is left untouched.
			btnNetErr.setVisibility(View.VISIBLE);
		}

	}
	
	/** JS回调给WEB */
	private void javascript_Jx885WebJson(final String json) {
		Log.i("info", json);
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// The JSON is placed inside single quotes in a javascript: URL, and the page must
				// define a global Jx885WebJson function to receive it.
				mWebView.loadUrl("javascript:Jx885WebJson('" + json + "')");
			}
		});
	}

	private void setProgress(int newProgress) {
		// For example, 45 shows the bar at 45, while 100 or more removes it from the layout.
		if (newProgress >= 100) {
			mProgress.setVisibility(View.GONE);
		} else {
			mProgress.setVisibility(View.VISIBLE);
			mProgress.setProgress(newProgress);
		}
	}
	
	/**
	 * Returns true when it used the back press to go back one page; false leaves the caller to
	 * handle the key itself.
	 */
	public boolean onKeyBack() {
		boolean goBack = false;
		// 当“返回键”被按下并且WebView确实能够后退时才让WebView后退一个页面
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			goBack = true;
		}
		return goBack;
	}

	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	public boolean canGoForward() {
		return mWebView.canGoForward();
	}
	
	/**
	 * Its public methods are what page script calls on the Jx885WebApi object; navigation requests
	 * are forwarded to the handler.
	 */
	public class JXScriptInterface {

		
		/**
		 * 设置分享
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void Share(String title, String content, String url,
				String smallImgs) {
			// A share is passed on only when the URL is non-empty and a listener is set; the other
			// fields may be empty.
			if (!TextUtils.isEmpty(url) && mOnWebListenter != null) {
				mOnWebListenter.onShare(title, content, url, smallImgs);
			}
		}
		
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void ProgDialogShow(String msg, boolean cancel) {
			mProgDialog = ProgressDialog.show(mActivity, "", msg, true, cancel);
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void ProgDialogDismiss() {
			// The dismiss only happens if a dialog was shown and is still on screen.
			if (mProgDialog != null && mProgDialog.isShowing()) {
				mProgDialog.dismiss();
			}
		}

		
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void WebViewRefresh(int type) {
			// type is not read; any value reloads the current page.
			handler.sendEmptyMessage(MSG_WEBVIEW_RELOAD);
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void WebViewGoBack() {
			handler.sendEmptyMessage(MSG_WEBVIEW_GOBACK);
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void WebViewGoForward() {
			handler.sendEmptyMessage(MSG_WEBVIEW_GOFORWARD);
		}
		
		@JavascriptInterface
		public void WebViewFinish() {
			mActivity.finish();
			// The activity closes with a slide animation, which also removes this view.
			mActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}

		@JavascriptInterface
		public void WebViewLoadUrl(String url,String params) {
			// With params, a url of "a.html" and params of "id=3" load "a.html?id=3"; an empty or
			// null params loads the url as given.
			if(TextUtils.isEmpty(params)){
				handler.sendMessage(handler.obtainMessage(
						MSG_WEBVIEW_LOADURL, url));
			}
			else{
				handler.sendMessage(handler.obtainMessage(
						MSG_WEBVIEW_LOADURL, url+"?"+params));
			}
		}

		
	}
}
