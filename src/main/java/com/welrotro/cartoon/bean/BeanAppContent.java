/*
 * Gson target for the ad settings in the home-page response. ConfigPrefrences.setAppContent stores
 * isBanner and isPopup as booleans, true only for 1, together with the three ids.
 */
package com.welrotro.cartoon.bean;

/**
 * 服务端的广告配置：isBanner、isPopup 为 1 时打开
 */
public class BeanAppContent {

	private int isBanner;
	private int isPopup;
	private String gdt_appid;
	private String gdt_bannerid;
	private String gdt_popupid;

	public int getIsBanner() {
		return isBanner;
	}

	public int getIsPopup() {
		return isPopup;
	}

	public String getGdt_appid() {
		return gdt_appid;
	}

	public String getGdt_bannerid() {
		return gdt_bannerid;
	}

	public String getGdt_popupid() {
		return gdt_popupid;
	}
}
