/*
 * Typed getters and setters over the private "config" SharedPreferences, opened from the
 * application context on every call. Each setter uses commit(), which writes to disk synchronously
 * and blocks the calling thread until done. A getter returns its default when its key was never
 * written.
 */
package com.welrotro.cartoon.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotro.cartoon.bean.BeanAppContent;
import com.welrotro.cartoon.util.SoftApplication;

/**
 * 应用设置
 */
public class ConfigPrefrences {

	private static final String PREFERENCES_NAME = "config";

	private static SharedPreferences getPref() {
		return SoftApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** 服务端最新版本号 */
	public static int getVersionCode() {
		// Returns 0 until setVersionCode has run.
		return getPref().getInt("versionCode", 0);
	}

	public static void setVersionCode(int versionCode) {
		getPref().edit().putInt("versionCode", versionCode).commit();
	}

	/** 缓存类型 1、2、3 */
	public static int getCacheType() {
		// Defaults to type 1 until setCacheType is called.
		return getPref().getInt("cacheType", 1);
	}

	public static void setCacheType(int cacheType) {
		getPref().edit().putInt("cacheType", cacheType).commit();
	}

	/** 非WiFi网络下是否允许缓存，默认只在WiFi下 */
	public static boolean isCacheNetwork() {
		// Returns false until the user allows caching on other networks.
		return getPref().getBoolean("cacheNetwork", false);
	}

	public static void setCacheNetwork(boolean cacheNetwork) {
		getPref().edit().putBoolean("cacheNetwork", cacheNetwork).commit();
	}

	/** 阅读亮度 0-255，0 表示未设置 */
	public static int getBrightUser() {
		return getPref().getInt("brightUser", 0);
	}

	public static void setBrightUser(int bright) {
		getPref().edit().putInt("brightUser", bright).commit();
	}

	/** 阅读时保持屏幕常亮 */
	public static boolean isBrightWakelock() {
		return getPref().getBoolean("brightWakelock", false);
	}

	public static void setBrightWakelock(boolean wakelock) {
		getPref().edit().putBoolean("brightWakelock", wakelock).commit();
	}

	/** 首次启动已显示过引导页 */
	public static boolean isGuideShown() {
		return getPref().getBoolean("guideShown", false);
	}

	public static void setGuideShown(boolean shown) {
		getPref().edit().putBoolean("guideShown", shown).commit();
	}

	/** 保存服务端的广告配置 */
	public static void setAppContent(BeanAppContent content) {
		// A null content leaves the saved ad settings unchanged.
		if (content == null) {
			return;
		}
		// Any value other than 1, such as 0 or 2, is stored as false. All five values are written
		// in a single commit.
		getPref().edit().putBoolean("isBanner", content.getIsBanner() == 1)
				.putBoolean("isPopup", content.getIsPopup() == 1)
				.putString("gdt_appid", content.getGdt_appid())
				.putString("gdt_bannerid", content.getGdt_bannerid())
				.putString("gdt_popupid", content.getGdt_popupid()).commit();
	}

	public static boolean getAppContentIsBanner() {
		return getPref().getBoolean("isBanner", false);
	}

	public static boolean getAppContentIsPopup() {
		return getPref().getBoolean("isPopup", false);
	}

	public static String getGdt_appid() {
		return getPref().getString("gdt_appid", "");
	}

	public static String getGdt_bannerid() {
		return getPref().getString("gdt_bannerid", "");
	}

	public static String getGdt_popupid() {
		return getPref().getString("gdt_popupid", "");
	}
}
