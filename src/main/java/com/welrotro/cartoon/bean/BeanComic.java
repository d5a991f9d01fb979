/*
 * Serializable comic record that Gson fills from server JSON, with field names matching the JSON
 * keys. Besides the empty constructor, a second constructor turns a banner that opens a comic into
 * a plain BeanComic. describe and author have no setters, so only Gson or the banner constructor
 * sets them.
 */
package com.welrotro.cartoon.bean;

import java.io.Serializable;

/**
 * 漫画信息
 */
public class BeanComic implements Serializable {

	/**
	 * A fixed id keeps serialized comics readable after fields are added to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String dx_id;// 漫画id
	private int product_id;
	private int type;// 1,漫画；2,动画
	private String name;
	private String cover;
	private double price;// 元
	private int validity;// 有效天数
	private int part_all;// 0,连载；其它,完结
	private int part_end;// 最新集数
	private int part_free;// 免费集数
	private String describe;
	private String author;

	/**
	 * Gson needs this constructor, and so does BeanBanner, whose implicit constructor calls
	 * super().
	 */
	public BeanComic() {
	}

	/**
	 * 打开漫画的广告图：dest_id 是漫画id，其余字段是该漫画的信息
	 */
	public BeanComic(BeanBanner banner) {
		// The copy is meaningful only for a dest_type 1 banner, where dest_id is the comic id. The
		// banner's own dx_id is not used.
		this.dx_id = banner.getDest_id();
		this.product_id = banner.getProduct_id();
		this.type = banner.getType();
		this.name = banner.getName();
		this.cover = banner.getCover();
		this.price = banner.getPrice();
		this.validity = banner.getValidity();
		this.part_all = banner.getPart_all();
		this.part_end = banner.getPart_end();
		this.part_free = banner.getPart_free();
		this.describe = banner.getDescribe();
		// The copy holds plain field values, so later changes to the banner do not affect it.
		this.author = banner.getAuthor();
	}

	public String getDx_id() {
		return dx_id;
	}

	public void setDx_id(String dx_id) {
		this.dx_id = dx_id;
	}

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getValidity() {
		return validity;
	}

	public void setValidity(int validity) {
		this.validity = validity;
	}

	public int getPart_all() {
		return part_all;
	}

	public void setPart_all(int part_all) {
		this.part_all = part_all;
	}

	public int getPart_end() {
		return part_end;
	}

	public void setPart_end(int part_end) {
		this.part_end = part_end;
	}

	public int getPart_free() {
		return part_free;
	}

	public void setPart_free(int part_free) {
		this.part_free = part_free;
	}

	public String getDescribe() {
		return describe;
	}

	public String getAuthor() {
		return author;
	}
}
