/*
 * Gson target for one item in querySet's obj.items. Its fields have getters only.
 */
package com.welrotro.cartoon.bean;

import java.io.Serializable;

/**
 * 漫画的一集：sort 从 1 开始
 */
public class BeanComicSerial implements Serializable {

	private static final long serialVersionUID = 1L;

	private String set_id;
	private int sort;

	public String getSet_id() {
		return set_id;
	}

	public int getSort() {
		return sort;
	}
}
