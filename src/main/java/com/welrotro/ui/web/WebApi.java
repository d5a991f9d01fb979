/*
 * Builds the JSON strings that CarlWebView sends to the page's Jx885WebJson callback. Each method
 * uses a fresh WebApiParam whose toJson takes the API name and, for error replies, a false flag
 * and a message.
 */
package com.welrotro.ui.web;

import java.util.HashMap;

/**
 * WebView JS对象接口使用
 */
public class WebApi {
	/**
	 * 返回退出标识
	 *
	 * @param flag        标识
	 */
	public static String WebViewGoBackFlag(int flag) {
		WebApiParam wap = new WebApiParam();
		// The flag is the only parameter, under the key "flag".
		wap.addParams("flag", flag);
		return wap.toJson("WebViewGoBackFlag");
	}

	/**
	 * 没有可后退或前进的页面时返回给页面的错误信息
	 *
	 * @param msg        错误信息
	 */
	public static String WebViewGoBackForward(String msg) {
		WebApiParam wap = new WebApiParam();
		return wap.toJson("WebViewGoBackForward", false, msg);
	}

	/**
	 * 没有可前进的页面时返回给页面的错误信息
	 *
	 * @param msg        错误信息
	 */
	public static String WebViewGoForward(String msg) {
		WebApiParam wap = new WebApiParam();
		return wap.toJson("WebViewGoForward", false, msg);
	}

	/**
	 * 请求参数Map获取，当前返回空Map
	 */
	public static HashMap<String, String> GetSessionToMap() {
		// A new empty map is returned on each call, so callers can fill it without affecting one
		// another.
		HashMap<String, String> map = new HashMap<String, String>();
		return map;
	}
	
	/**
	 * 活动意图Intent返回finish数据
	 * 
	 * @param funcName    API名称
	 */
	public static String ActivityFinish(String funcName) {
		WebApiParam wap = new WebApiParam();
		wap.addParams("finish", true);
		// The API name comes from the caller, so the page can tell which request this finish reply
		// answers.
		return wap.toJson(funcName);
	}

}
