/*
 * Reading position for one comic. selection_current names the chapter by its sort, and
 * page_current the page within it, so the first page of the first chapter is sort 1, page 0.
 */
package com.welrotro.cartoon.bean;

/**
 * 看漫画纪录(lookHistory 表)：selection_current 是集的 sort，page_current 从 0 开始
 */
public class BeanLookHistory {

	private BeanComic comic;
	private int selection_current;
	private int page_current;
	/**
	 * Because page_current counts from 0, the last page of a 20-page chapter is 19.
	 */
	private int page_count;
	private int time_current;
	private int time_count;
	private String remark;

	public BeanComic getComic() {
		return comic;
	}

	public void setComic(BeanComic comic) {
		this.comic = comic;
	}

	public int getSelection_current() {
		return selection_current;
	}

	public void setSelection_current(int selection_current) {
		this.selection_current = selection_current;
	}

	public int getPage_current() {
		return page_current;
	}

	public void setPage_current(int page_current) {
		this.page_current = page_current;
	}

	public int getPage_count() {
		return page_count;
	}

	public void setPage_count(int page_count) {
		this.page_count = page_count;
	}

	public void setTime_current(int time_current) {
		this.time_current = time_current;
	}

	public void setTime_count(int time_count) {
		this.time_count = time_count;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
