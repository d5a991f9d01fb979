/*
 * Thin wrappers that name each server endpoint and its parameters and pass them to
 * ApiPublic.request. The third argument chooses caching. Null is for calls that must not be saved.
 * True is used by checkUpdate, so its last successful body is kept for checkUpdateFromCache. The
 * caller's isForce is passed for screens that may show the saved copy first. POST is used for
 * checkExists, feedback, clickAD and createOrder, and GET for the reads.
 */
package com.welrotro.cartoon.api;

import android.text.TextUtils;

import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.cartoon.util.UserKeeper;

import java.util.UUID;

/**
 * 应用服务端接口：用户、更新、首页、发现、订单与订购状态
 */
public class Api_Fanfei {

	/**
	 * checkUpdate and checkUpdateFromCache share this path so that both build the same cache key,
	 * which is the path alone with no parameters.
	 */
	private static final String CHECK_UPDATE = "api/checkUpdate";

	/** 本机的安装标识，第一次使用时生成 */
	private static String getDeviceId() {
		// A random UUID is generated when none is stored under "deviceId", and is then stored
		// there; later calls reuse it whenever UserKeeper.get returns it non-empty.
		String id = UserKeeper.get(SoftApplication.getContext(), "deviceId", "");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			UserKeeper.set(SoftApplication.getContext(), "deviceId", id);
		}
		return id;
	}

	/** 取得用户id：obj.userId */
	public static void checkExists(ApiRequest cb) {
		// isForce is null, so this result is never read from or written to the response cache.
		ApiPublic.request("api/checkExists", true, null, cb, "device", getDeviceId(), "imsi", Common.getImsi());
	}

	/** 上次检查更新返回的全文，没有时为 "" */
	public static String checkUpdateFromCache() {
		return ApiPublic.getCachedBody(ApiPublic.cacheKey(CHECK_UPDATE));
	}

	/** 检查更新：obj 为 versionCode、versionName、content、filePath、md5、fileSize、isShowMain、isWifiDownload */
	public static void checkUpdate(ApiRequest cb) {
		// isForce is true, so this call always goes to the server, and a successful body is saved
		// for checkUpdateFromCache.
		ApiPublic.request(CHECK_UPDATE, false, true, cb);
	}

	public static void feedback(String text, ApiRequest cb) {
		ApiPublic.request("api/feedback", true, null, cb, "content", text);
	}

	/** 首页：obj 为 gdimg、product、opus、appContent */
	public static void queryMain(boolean isForce, ApiRequest cb) {
		ApiPublic.request("api/queryMain", false, isForce, cb);
	}

	/** 广告点击：adKind 1 横幅，2 插屏 */
	public static void clickAD(int productId, int adKind, String uiLocation, ApiRequest cb) {
		// The numbers are sent as text because every parameter value is a String.
		ApiPublic.request("api/clickAD", true, null, cb, "productId", String.valueOf(productId), "adKind",
				String.valueOf(adKind), "location", uiLocation);
	}

	/** 订购状态：code 0 不限制，1 限制，3 限制并提示 msg */
	public static void getOrderSerid(String serialId, ApiRequest cb) {
		ApiPublic.request("api/getOrderSerid", false, null, cb, "serialId", serialId);
	}

	/** 打开收费章节前的订购状态：code 0 可以打开 */
	public static void getOrderSerid2(String serialId, ApiRequest cb) {
		ApiPublic.request("api/getOrderSerid2", false, null, cb, "serialId", serialId);
	}

	/** 创建订单：payType 0 话费，1 支付宝；obj 为 orderId，支付宝另有 paySign */
	public static void createOrder(BeanComic comic, int payType, ApiRequest cb) {
		// Only the comic's dx_id and the pay type are sent.
		ApiPublic.request("api/createOrder", true, null, cb, "serialId", comic.getDx_id(), "payType",
				String.valueOf(payType));
	}

	/** 按id查询漫画，多个id用逗号分隔：obj.list */
	public static void queryMultiSerild(String serialIds, ApiRequest cb) {
		ApiPublic.request("api/queryMultiSerild", false, null, cb, "ids", serialIds);
	}

	/** 发现频道的文章：obj.list，分页 */
	public static void getFXProList(boolean isForce, String channelId, int pageNum, ApiRequest cb) {
		// The channel and page number are part of the cache key, so each page of each channel is
		// saved separately.
		ApiPublic.request("api/getFXProList", false, isForce, cb, "channelId", channelId, "pageNum",
				String.valueOf(pageNum));
	}

	/** 发现频道：obj.discover */
	public static void queryDiscover(boolean isForce, ApiRequest cb) {
		ApiPublic.request("api/queryDiscover", false, isForce, cb);
	}

	/** 我的订单：obj.list，分页 */
	public static void getOrderList(int pageNum, ApiRequest cb) {
		ApiPublic.request("api/getOrderList", false, null, cb, "pageNum", String.valueOf(pageNum));
	}
}
