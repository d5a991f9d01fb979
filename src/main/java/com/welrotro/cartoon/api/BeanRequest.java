/*
 * Result of one API call. It is built either from a local failure code and message, or by parsing
 * a response body. The parsing constructor throws on invalid JSON, on a missing "success", or on a
 * "page" object without its two ints. ApiPublic turns that throw into a cache miss or into
 * ERR_PARSE.
 */
package com.welrotro.cartoon.api;

import org.json.JSONObject;

/**
 * 接口结果。服务端返回 {"success":..,"code":..,"msg":..,"obj":{..},"page":{..}}：
 * getData() 是 obj，getResult() 是 obj 的文本，getErrCode() 是 code(本地失败时为负数：
 * -1 网络失败，-2 数据无法解析，-3 服务端失败但没有给出代码)。
 */
public class BeanRequest {

	static final int ERR_NETWORK = -1;
	static final int ERR_PARSE = -2;
	static final int ERR_UNKNOWN = -3;

	private boolean success;
	private boolean cache;
	private int errCode;
	private String errInfo;
	private JSONObject data;
	private String result;
	private BeanPage page;

	/** 本地失败 */
	BeanRequest(int errCode, String errInfo) {
		this.errCode = errCode;
		this.errInfo = errInfo;
	}

	/** 解析服务端的返回 */
	BeanRequest(String body, boolean cache) throws Exception {
		JSONObject json = new JSONObject(body);
		this.cache = cache;
		success = json.getBoolean("success");
		// A missing code becomes ERR_UNKNOWN, and optString gives "" for a missing msg.
		errCode = json.optInt("code", ERR_UNKNOWN);
		errInfo = json.optString("msg");
		data = json.optJSONObject("obj");
		// An absent obj becomes {}, so for parsed bodies getData() is non-null and getResult() is
		// at least "{}".
		if (data == null) {
			data = new JSONObject();
		}
		result = data.toString();
		JSONObject p = json.optJSONObject("page");
		if (p != null) {
			page = new BeanPage(p.getInt("pageNumber"), p.getInt("totalPages"));
		}
		// A failure that reports code 0 is changed to ERR_UNKNOWN, so a parsed failure does not
		// carry code 0.
		if (!success && errCode == 0) {
			errCode = ERR_UNKNOWN;
		}
	}

	public boolean isSuccess() {
		return success;
	}

	/** 结果来自本地保存的上次返回 */
	public boolean isCache() {
		return cache;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrInfo() {
		return errInfo;
	}

	public Object getData() {
		return data;
	}

	public String getResult() {
		return result;
	}

	public BeanPage getPage() {
		return page;
	}
}
