/*
 * One row of stored ad statistics: loadFromCursor copies a cursor row and the client id from
 * DeviceUtil.getAndroidId into fields, and toJson writes them out under short keys.
 */
package com.telnetec.ads;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

public final class AdRecord {

	private String clientId = null;
	
	String adId = null;
	String platformType = null;
	String adType = null;
	int requestCount = 0;
	int showCount = 0;
	int clickCount = 0;
	int downloadCount = 0;
	int installCount = 0;
	int openCount = 0;
	
	/**
	 * Reads columns by position: 0 is the ad id, 1 the platform type, 2 the ad type, and 3 to 8
	 * the request, show, click, download, install and open counts. Returns 0, or -1 on any
	 * throwable, and fields read before the failure stay set.
	 */
	public final int loadFromCursor(Cursor cr, Context context) {
		int resultCode = 0;
		try {
			this.adId = cr.getString(0);
			this.platformType = cr.getString(1);
			this.adType = cr.getString(2);
			this.requestCount = cr.getInt(3);
			this.showCount = cr.getInt(4);
			this.clickCount = cr.getInt(5);
			this.downloadCount = cr.getInt(6);
			this.installCount = cr.getInt(7);
			this.openCount = cr.getInt(8);
			this.clientId = DeviceUtil.getAndroidId(context);
		} catch(Throwable t) {
			resultCode = -1;
		}
		
		return resultCode;
	}
	
	/**
	 * Returns an empty string if any put fails.
	 */
	public final String toJson() {
		JSONObject jo = new JSONObject();
		String requestJson = "";
		
		try {
			jo.put("id", this.adId);
			jo.put("pt", this.platformType);
			jo.put("at", this.adType);
			jo.put("req", this.requestCount);
			jo.put("shw", this.showCount);
			jo.put("clk", this.clickCount);
			jo.put("dwnd", this.downloadCount);
			jo.put("ins", this.installCount);
			jo.put("open", this.openCount);
			jo.put("cid", this.clientId);
			
			requestJson = jo.toString();
		} catch(Exception e) {}
		
		return requestJson;
	}
}
