/*
 * Gson target for one channel in queryDiscover's obj.discover.
 */
package com.welrotro.cartoon.bean;

/**
 * 发现频道
 */
public class BeanDiscover {

	private int source_id;
	private String name;

	public int getSource_id() {
		return source_id;
	}

	public String getName() {
		return name;
	}
}
