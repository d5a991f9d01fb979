/*
 * Static helpers shared across the app, all reaching the system through SoftApplication's context.
 * They cover network state, screen metrics, the app's version code and phone identity, plus file
 * hashing and size and price formatting. The ad flag is read once from a string resource and then
 * cached for the process.
 */
package com.welrotro.cartoon.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.icartoons.dxb.wdqk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;

/**
 * 公共方法
 */
public class Common {

	private static Boolean useTelneTecSDK = null;

	/** 是否使用唯易(TelneTec)广告，取自 is_use_telnetec_sdk("1" 为是)，进程内不变 */
	public static boolean isUseTelneTecSDK() {
		// The Boolean stays null until the first call, and after that the resource is not read
		// again.
		if (useTelneTecSDK == null) {
			useTelneTecSDK = TextUtils.equals(SoftApplication.getContext().getString(R.string.is_use_telnetec_sdk), "1");
		}
		return useTelneTecSDK;
	}

	public static int thisVersionCode() {
		Context ctx = SoftApplication.getContext();
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 signals that the app's own package info could not be found.
			return 0;
		}
	}

	/** 文件的MD5，32位小写；出错时为 null */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			// Reads in 8 KB blocks, so large files are hashed without being loaded whole.
			while ((len = in.read(buf)) != -1) {
				digest.update(buf, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff turns a negative byte into 0..255, so %02x always yields two
				// digits: byte -1 becomes "ff", and the 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 字节数转为 B/KB/MB */
	public static String convertSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Example: 1536 bytes gives 1536 / 1024.0 = 1.5, rounded half up to one place, so
			// "1.5KB". 1023 stays "1023B", and 1048576 gives "1.0MB".
			return new BigDecimal(size / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		return new BigDecimal(size / 1048576.0).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) SoftApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 当前使用的网络是否为WiFi */
	public static boolean isWiFiActive() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 是否有可用网络 */
	public static boolean CheckNetwork() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public static String doNullStr(String s) {
		return s == null ? "" : s;
	}

	/** 价格：2.0 为 "2"，2.5 为 "2.5" */
	public static String double2string(double d) {
		// Going through String.valueOf keeps the short decimal text, so 2.5 stays 2.5 and not its
		// binary expansion. toPlainString avoids exponent form: 20.0, which stripTrailingZeros
		// turns into 2E+1, prints as "20".
		return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
	}

	public static int getPixels(int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * SoftApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getStatusBarHeight() {
		Resources res = SoftApplication.getContext().getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// If the platform dimen is not found, 25 dp converted to pixels is used instead.
		return id > 0 ? res.getDimensionPixelSize(id) : getPixels(25);
	}

	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	private static TelephonyManager getTelephony() {
		return (TelephonyManager) SoftApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 手机号，可能为空 */
	public static String getMsisdn() {
		try {
			// Any exception, such as a SecurityException when phone permission is missing or a
			// null TelephonyManager, yields null.
			return getTelephony().getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getImsi() {
		try {
			return getTelephony().getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	/** 是否为中国电信的IMSI(46003、46005、46011) */
	public static boolean isTelecomImsi(String imsi) {
		return imsi != null && (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011"));
	}
}
