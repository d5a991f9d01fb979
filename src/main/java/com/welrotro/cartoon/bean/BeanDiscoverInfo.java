/*
 * Gson target for one article in getFXProList's obj.list. All fields are strings, and update_time
 * is kept as text rather than parsed.
 */
package com.welrotro.cartoon.bean;

/**
 * 发现频道的文章：dis_desc 是文章网址
 */
public class BeanDiscoverInfo {

	private String hl;
	private String shl;
	private String pic_name;
	private String dis_desc;
	private String update_time;// yyyy-MM-dd HH:mm:ss

	public String getHl() {
		return hl;
	}

	public String getShl() {
		return shl;
	}

	public String getPic_name() {
		return pic_name;
	}

	public String getDis_desc() {
		return dis_desc;
	}

	public String getUpdate_time() {
		return update_time;
	}
}
