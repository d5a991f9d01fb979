package com.welrotro.ui.web;

/**
 * CarlWebView监听
 */
public interface WebInterface {
	/**
	 * 页面开始加载
	 */
	void onPageStarted(String url);
	
	/**
	 * 页面加载完成
	 */
	void onPageFinished(String url);

	/**
	 * 分享
	 */
	void onShare(String title, String content, String url, String smallImgs);
}
