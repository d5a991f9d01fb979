/*
 * Reading and downloading endpoints. Each is a GET keyed by serialId, plus setId for one chapter,
 * and passes isForce null, so nothing is read from or saved to the response cache.
 */
package com.welrotro.cartoon.api;

/**
 * 漫画内容接口：章节列表与章节图片
 */
public class Api_iCarton {

	/** 章节列表：obj.items，按 sort 升序 */
	public static void querySet(String serialId, ApiRequest cb) {
		ApiPublic.request("icarton/querySet", false, null, cb, "serialId", serialId);
	}

	/** 阅读一章的图片：obj.items */
	public static void queryEntityPlay(String serialId, String setId, ApiRequest cb) {
		ApiPublic.request("icarton/queryEntityPlay", false, null, cb, "serialId", serialId, "setId", setId);
	}

	/** 下载一章的图片：obj.items 与 obj.total_size */
	public static void queryEntityDownload(String serialId, String setId, ApiRequest cb) {
		ApiPublic.request("icarton/queryEntityDownload", false, null, cb, "serialId", serialId, "setId", setId);
	}
}
