/*
 * One image of a chapter from queryEntityPlay or queryEntityDownload. Server fields have getters
 * only. selection and pageCount are the only mutable fields, and they stay 0 until set.
 */
package com.welrotro.cartoon.bean;

/**
 * 一集中的一页：sort 从 1 开始，filesize 单位字节；selection、pageCount 由阅读页设置
 */
public class BeanComicSet {

	private int sort;
	private String ent_url;
	private int width;
	private int height;
	private int filesize;
	/**
	 * Example: the third page of a 20-page chapter with sort 4 has sort 3, selection 4 and
	 * pageCount 20.
	 */
	private int selection;// 所属集的 sort
	private int pageCount;// 所属集的总页数

	public int getSort() {
		return sort;
	}

	public String getEnt_url() {
		return ent_url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFilesize() {
		return filesize;
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
