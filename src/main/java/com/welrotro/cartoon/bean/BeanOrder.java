/*
 * Gson target for one entry of getOrderList's obj.list. product reuses BeanComic, and both dates
 * are kept as the server's text.
 */
package com.welrotro.cartoon.bean;

/**
 * 订单：payType 0 话费，1 支付宝，2 微信
 */
public class BeanOrder {

	private BeanComic product;
	private int payType;
	private String orderTime;// yyyy-MM-dd HH:mm:ss
	private String expDate;

	public BeanComic getProduct() {
		return product;
	}

	public int getPayType() {
		return payType;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getExpDate() {
		return expDate;
	}
}
