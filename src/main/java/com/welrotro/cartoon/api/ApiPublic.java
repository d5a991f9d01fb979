/*
 * Builds server addresses and sends API requests. request() forms a cache key from the path and
 * the parameter pairs, may answer from a saved response body, and otherwise runs call() on a
 * shared thread pool. call() sends userId and versionCode with the pairs as a form body or a query
 * string, parses the reply into a BeanRequest, and saves successful bodies when it is given a key.
 * deliver() posts every result to the main thread, so callbacks never run on a worker thread.
 * readJson and readJsonList map JSON to beans with one shared Gson.
 */
package com.welrotro.cartoon.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 接口公共方法：服务端地址(R.string.server_url)、图片与分享地址、JSON 转换，以及请求的发送。
 * 请求在后台线程执行，结果在主线程回调。
 */
public class ApiPublic {

	/**
	 * One client serves all calls. Proxy.NO_PROXY makes requests go direct even when the device
	 * has a proxy set.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS).proxy(Proxy.NO_PROXY).build();
	/**
	 * A cached pool hands each request an idle or new thread, with no upper bound on concurrent
	 * calls.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final Gson gson = new Gson();

	static String getServerUrl() {
		return SoftApplication.getContext().getString(R.string.server_url);
	}

	/** 服务端图片名转为网址；已是网址的原样返回 */
	public static String getImageUrl(String picName) {
		// Example: "a b.jpg" becomes server_url + "img/a%20b.jpg"; null, "" and anything starting
		// with "http" come back unchanged.
		if (TextUtils.isEmpty(picName) || picName.startsWith("http")) {
			return picName;
		}
		return getServerUrl() + "img/" + Uri.encode(picName);
	}

	public static String getShareUrl(String catId, String contentId) {
		return getServerUrl() + "share?catId=" + Uri.encode(Common.doNullStr(catId)) + "&contentId="
				+ Uri.encode(Common.doNullStr(contentId));
	}

	/** JSON 转为对象，键名即字段名 */
	public static <T> T readJson(JSONObject json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		return gson.fromJson(json.toString(), cls);
	}

	public static <T> ArrayList<T> readJsonList(JSONArray array, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// Each element is written back to text and parsed by Gson, so the list keeps the
			// array's order.
			list.add(gson.fromJson(array.opt(i).toString(), cls));
		}
		return list;
	}

	// ---------------------------------------------------------------------------------------------

	/** 保存的返回放在应用的缓存目录，清除缓存时一并删除 */
	private static File getCacheFile(String key) {
		// Uri.encode escapes '/', '?', '&' and '=', so the key "api/queryMain" is stored as the
		// flat file name api_api%2FqueryMain.
		return new File(SoftApplication.getContext().getCacheDir(), "api_" + Uri.encode(key));
	}

	/** 缓存键：接口路径加上它自己的参数 */
	static String cacheKey(String path, String... params) {
		StringBuilder sb = new StringBuilder(path);
		// Params are name/value pairs, and an odd trailing name is ignored. Example:
		// ("api/getFXProList", "channelId", "5", "pageNum", "2") gives
		// "api/getFXProList?channelId=5&pageNum=2". Values are not escaped here, and userId and
		// versionCode are not part of the key.
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(params[i + 1]);
		}
		return sb.toString();
	}

	static String getCachedBody(String key) {
		File file = getCacheFile(key);
		// A missing or unreadable file yields "", which request() treats as no saved response.
		if (!file.exists()) {
			return "";
		}
		try {
			BufferedSource in = Okio.buffer(Okio.source(file));
			try {
				return in.readUtf8();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 发送请求。isForce 为 null 时不保存；false 时有保存的上次返回就直接用它(isCache 为 true)；
	 * true 时总是访问服务端，成功后保存。用户id和版本号随每个请求发送。
	 */
	static void request(final String path, final boolean post, final Boolean isForce, final ApiRequest cb,
			final String... params) {
		final String key = cacheKey(path, params);
		// Only isForce == false reads the saved body. Null and true always go to the server.
		if (isForce != null && !isForce) {
			String body = getCachedBody(key);
			if (!TextUtils.isEmpty(body)) {
				try {
					// Even a saved result is posted through the main Handler, so the callback runs
					// after request() has returned.
					deliver(cb, new BeanRequest(body, true));
					return;
				} catch (Exception e) {
					// 保存的内容无法解析，访问服务端
				}
			}
		}
		// These are read on the calling thread, before the work moves to the executor.
		final String userId = UserPrefrences.getUserId();
		final String versionCode = String.valueOf(Common.thisVersionCode());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A key is passed only when isForce is not null, so only those calls save their
				// bodies.
				deliver(cb, call(path, post, isForce != null ? key : null, userId, versionCode, params));
			}
		});
	}

	private static BeanRequest call(String path, boolean post, String cacheKey, String userId, String versionCode,
			String... params) {
		String body;
		try {
			Request.Builder builder;
			if (post) {
				FormBody.Builder form = new FormBody.Builder().add("userId", userId).add("versionCode", versionCode);
				for (int i = 0; i + 1 < params.length; i += 2) {
					form.add(params[i], Common.doNullStr(params[i + 1]));
				}
				builder = new Request.Builder().url(getServerUrl() + path).post(form.build());
			} else {
				Uri.Builder uri = Uri.parse(getServerUrl() + path).buildUpon().appendQueryParameter("userId", userId)
						.appendQueryParameter("versionCode", versionCode);
				for (int i = 0; i + 1 < params.length; i += 2) {
					uri.appendQueryParameter(params[i], Common.doNullStr(params[i + 1]));
				}
				builder = new Request.Builder().url(uri.build().toString());
			}
			Response response = client.newCall(builder.build()).execute();
			try {
				// A non-2xx status is reported as ERR_NETWORK without reading the body.
				if (!response.isSuccessful()) {
					return new BeanRequest(BeanRequest.ERR_NETWORK, SoftApplication.getDefErrNetwork());
				}
				body = response.body().string();
			} finally {
				response.close();
			}
		} catch (IOException e) {
			return new BeanRequest(BeanRequest.ERR_NETWORK, SoftApplication.getDefErrNetwork());
		}
		BeanRequest bean;
		try {
			bean = new BeanRequest(body, false);
		} catch (Exception e) {
			// A body that is not JSON, or has no "success", becomes ERR_PARSE.
			return new BeanRequest(BeanRequest.ERR_PARSE, SoftApplication.getDefErrTips(e.getMessage()));
		}
		// Only successful replies are written, and each one replaces any earlier file for the same
		// key.
		if (bean.isSuccess() && cacheKey != null) {
			try {
				BufferedSink out = Okio.buffer(Okio.sink(getCacheFile(cacheKey)));
				try {
					out.writeUtf8(body);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// 保存失败时下次访问服务端
			}
		}
		// A failure without "msg" gets a tip built from the raw body, and the server's code is
		// kept.
		if (!bean.isSuccess() && TextUtils.isEmpty(bean.getErrInfo())) {
			return new BeanRequest(bean.getErrCode(), SoftApplication.getDefErrTips(body));
		}
		return bean;
	}

	private static void deliver(final ApiRequest cb, final BeanRequest bean) {
		// With a null callback the request still runs, and its body may still be saved.
		if (cb == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.onResult(bean);
			}
		});
	}
}
