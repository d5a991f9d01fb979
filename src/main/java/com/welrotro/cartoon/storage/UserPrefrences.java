/*
 * Thin static accessors over UserKeeper through the application context: the user id is read and
 * written through it, and the free-chapter ratio is read from its preferences.
 */
package com.welrotro.cartoon.storage;

import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.cartoon.util.UserKeeper;

/**
 * 用户信息，保存在 UserKeeper 的 "user" 中
 */
public class UserPrefrences {

	/** 漫画没有给出免费集数时，免费集所占的比例 */
	private static final float DEF_FREE_SET = 0.2f;

	public static String getUserId() {
		return UserKeeper.getUserId(SoftApplication.getContext());
	}

	public static void setUserId(String userId) {
		UserKeeper.set(SoftApplication.getContext(), UserKeeper.USER_USERID, userId);
	}

	/**
	 * Returns 0.2 when no "freeSet" float is stored.
	 */
	public static float getFreeSet() {
		return UserKeeper.getPref(SoftApplication.getContext()).getFloat("freeSet", DEF_FREE_SET);
	}
}
