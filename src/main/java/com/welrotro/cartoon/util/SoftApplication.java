/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field so that static helpers can reach resources, and it initialises ShareSDK and
 * FileDownloader. FileDownloader gets an OkHttp client with a 15-second connect timeout that
 * bypasses any proxy. It also creates the comic and video folders under the app's external files
 * directory. The static path and string getters read the stored context, so they work only after
 * onCreate has run.
 */
package com.welrotro.cartoon.util;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.icartoons.dxb.wdqk.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.io.File;
import java.net.Proxy;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class SoftApplication extends Application {

	public final static boolean DEBUG = false;

	// 上下文
	private static Context mContext = null;
	/**
	 * Shared map of chosen images, created lazily by getChooseImage; being static, every instance
	 * reads and replaces the same map.
	 */
	private static LinkedHashMap<String, String> chooseImage = null;

	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		ShareSDK.initSDK(this);
		FileDownloadLog.NEED_LOG = false;
		FileDownloader.init(getApplicationContext(), new FileDownloadHelper.OkHttpClientCustomMaker() {
			@Override
			public OkHttpClient customMake() {
				final OkHttpClient.Builder builder = new OkHttpClient.Builder();
				builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
				builder.proxy(Proxy.NO_PROXY);
				return builder.build();
			}
		});
		// mkdir creates only the last folder, so this relies on the external files directory
		// already existing; its result is not checked.
		File cartoon = new File(getExternalFilesDir(null) + "/comic");
		File video = new File(getExternalFilesDir(null) + "/video");
		if (!cartoon.exists()) {
			cartoon.mkdir();
		}
		if (!video.exists()) {
			video.mkdir();
		}

	}

	public static String getCacheComicPath() {
		// Rebuilds the same path onCreate created, returned by getPath without a trailing
		// separator.
		return new File(mContext.getExternalFilesDir(null) + "/comic").getPath();
	}

	public static String getCacheVideoPath() {
		return new File(mContext.getExternalFilesDir(null) + "/video").getPath();
	}

	public static String getDefErrTips(String realErr) {
		return SoftApplication.getContext().getString(R.string.get_data_err_tips);
	}

	public static String getDefErrNetwork() {
		return SoftApplication.getContext().getString(R.string.get_data_err_network);
	}

	public LinkedHashMap<String, String> getChooseImage() {
		if (chooseImage != null) {
			return chooseImage;
		}
		chooseImage = new LinkedHashMap<String, String>();
		return chooseImage;
	}

	public void setChooseImage(LinkedHashMap<String, String> chooseImage) {
		SoftApplication.chooseImage = chooseImage;
	}
}
