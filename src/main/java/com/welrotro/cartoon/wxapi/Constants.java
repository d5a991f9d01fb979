/*
 * Holds the WeChat app ID, API key and merchant number; AppRegister reads APP_ID.
 */
package com.welrotro.cartoon.wxapi;

public class Constants {

	/**
	 * 微信开放平台和商户约定的密钥
	 */
	public static final String API_KEY = "YOUR_WECHAT_API_KEY";

	/**
	 * 微信开放平台审核通过的应用APPID
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * 微信支付商户号
	 */
	public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";

}
