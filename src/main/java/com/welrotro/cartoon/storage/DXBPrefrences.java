/*
 * Keeps the comic currently picked for sharing in a private SharedPreferences file. setCurrent
 * stores its type, id, description and full cover URL together, and the getters read them back one
 * by one. Each getter returns "" until something has been stored.
 */
package com.welrotro.cartoon.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.util.SoftApplication;

/**
 * 当前(首页推荐)漫画，供分享使用：catId 是类型，contentId 是漫画id，cover 是封面的网址
 */
public class DXBPrefrences {

	private static final String PREFERENCES_NAME = "dxb";

	private static SharedPreferences getPref() {
		return SoftApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null comic is ignored, so the previously stored comic stays current; otherwise all four
	 * keys are written in one edit and committed synchronously.
	 */
	public static void setCurrent(BeanComic comic) {
		if (comic == null) {
			return;
		}
		getPref().edit().putString("catId", String.valueOf(comic.getType())).putString("contentId", comic.getDx_id())
				.putString("describe", comic.getDescribe()).putString("cover", ApiPublic.getImageUrl(comic.getCover())).commit();
	}

	public static String getCatId() {
		return getPref().getString("catId", "");
	}

	public static String getContentId() {
		return getPref().getString("contentId", "");
	}

	public static String getDescribe() {
		return getPref().getString("describe", "");
	}

	public static String getCover() {
		return getPref().getString("cover", "");
	}
}
