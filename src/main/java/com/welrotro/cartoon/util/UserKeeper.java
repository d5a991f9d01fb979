package com.welrotro.cartoon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户登录信息保持
 * 
 */
public class UserKeeper {

	private static final String PREFERENCES_NAME = "user";

	public static final String USER_ACCOUNT = "account";// 用户名
	public static final String USER_PASS = "password";// 密码
	public static final String USER_USERID = "userId";// 用户ID

	public static SharedPreferences getPref(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
	}

	public static void set(Context ctx, String Key, String values) {
		SharedPreferences pref = getPref(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(Key, values);
		editor.commit();
	}

	public static void set(Context ctx, String Key, int values) {
		SharedPreferences pref = getPref(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(Key, values);
		editor.commit();
	}

	public static void set(Context ctx, String Key, boolean values) {
		SharedPreferences pref = getPref(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(Key, values);
		editor.commit();
	}

	public static String get(Context ctx, String Key, String defValues) {
		return getPref(ctx).getString(Key, defValues);
	}

	public static int get(Context ctx, String Key, int defValues) {
		return getPref(ctx).getInt(Key, defValues);
	}

	public static void setAccountPasswd(Context ctx, String account, String password) {
		SharedPreferences pref = getPref(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(USER_ACCOUNT, account);
		editor.putString(USER_PASS, password);
		editor.commit();
	}

	public static String getUserId(Context ctx) {
		SharedPreferences pref = getPref(ctx);
		return pref.getString(USER_USERID, "");
	}

}
