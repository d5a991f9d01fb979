/*
 * Gson target for one home-page section: a name, a sub-name and the comics in it. proList is null
 * when the JSON does not have it.
 */
package com.welrotro.cartoon.bean;

import java.util.ArrayList;

/**
 * 首页分类
 */
public class BeanHomeClass {

	private String name;
	private String sub_name;
	private ArrayList<BeanComic> proList;

	public String getName() {
		return name;
	}

	public String getSub_name() {
		return sub_name;
	}

	public ArrayList<BeanComic> getProList() {
		return proList;
	}
}
