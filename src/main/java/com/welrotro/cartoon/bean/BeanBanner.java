/*
 * Gson target for one home-page banner. It extends BeanComic, so a comic banner carries that
 * comic's fields, which BeanComic(BeanBanner) copies with dest_id as dx_id.
 */
package com.welrotro.cartoon.bean;

/**
 * 首页广告图：dest_type 1 打开漫画(dest_id 为漫画id，其余字段为该漫画的信息)，2 打开网页(dest_id 为网址)
 */
public class BeanBanner extends BeanComic {

	private static final long serialVersionUID = 1L;

	private int dest_type;
	private String dest_id;
	private String pic_name;

	public int getDest_type() {
		return dest_type;
	}

	public String getDest_id() {
		return dest_id;
	}

	public String getPic_name() {
		return pic_name;
	}
}
