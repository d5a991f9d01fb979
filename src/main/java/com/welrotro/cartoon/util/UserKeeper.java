/*
 * Stores login details in the "user" shared-preferences file. Typed set and get helpers write and
 * read single keys, and each set commits on its own. setAccountPasswd saves the account and a
 * salted PBKDF2 hash of the password together in one commit. getUserId returns the stored user ID,
 * or an empty string when none was saved.
 */
package com.welrotro.cartoon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 用户登录信息保持
 * 
 */
public class UserKeeper {

	private static final String PREFERENCES_NAME = "user";

	public static final String USER_ACCOUNT = "account";// 用户名
	public static final String USER_PASS = "password";// 密码的加盐哈希（salt:hash，Base64），不存明文
	public static final String USER_USERID = "userId";// 用户ID

	public static SharedPreferences getPref(Context ctx) {
		// Every helper goes through this, so all keys live in the one file named by
		// PREFERENCES_NAME.
		return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
	}

	public static void set(Context ctx, String Key, String values) {
		SharedPreferences pref = getPref(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(Key, values);
		// commit writes synchronously, so the value is on disk when the method returns.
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
		// Both values go through one editor, so they are committed together.
		editor.putString(USER_PASS, hashPasswd(password));
		editor.commit();
	}

	/** PBKDF2 of the password with a random salt, as "salt:hash" in Base64. */
	private static String hashPasswd(String password) {
		try {
			// A fresh 16-byte salt on each call means the same password hashes to a different
			// string each time; checking a password needs the salt stored before the colon.
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			// 10000 iterations and a 256-bit key give a 32-byte hash; Base64 of the 16-byte salt
			// is 24 characters and of the hash 44, so the stored value is 69 characters with the
			// colon.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Rethrown unchecked so that callers of setAccountPasswd need no checked-exception
			// handling.
			throw new IllegalStateException(e);
		}
	}

	public static String getUserId(Context ctx) {
		SharedPreferences pref = getPref(ctx);
		return pref.getString(USER_USERID, "");
	}

}
