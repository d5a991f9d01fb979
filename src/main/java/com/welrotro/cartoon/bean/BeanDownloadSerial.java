/*
 * Row model for one comic in the download list. selection_current of selection_count chapters are
 * done, for example 3 of 12. download_status holds the comic's overall state.
 */
package com.welrotro.cartoon.bean;

/**
 * 下载的漫画(download_serial 表)：download_status 0 暂停，1 下载中，2 完成
 */
public class BeanDownloadSerial {

	private String serial_id;
	private int type;
	/**
	 * Expected to be 0 to 2, as the class comment lists. Nothing here checks the range.
	 */
	private int download_status;
	private int selection_current;// 已下载集数
	private String title;
	private String cover;
	private int selection_count;// 总集数
	/**
	 * Held in an int, so the byte count is limited to Integer.MAX_VALUE, about 2 GB.
	 */
	private int count_disk_size;// 字节

	public String getSerial_id() {
		return serial_id;
	}

	public void setSerial_id(String serial_id) {
		this.serial_id = serial_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDownload_status() {
		return download_status;
	}

	public void setDownload_status(int download_status) {
		this.download_status = download_status;
	}

	public int getSelection_current() {
		return selection_current;
	}

	public void setSelection_current(int selection_current) {
		this.selection_current = selection_current;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getSelection_count() {
		return selection_count;
	}

	public void setSelection_count(int selection_count) {
		this.selection_count = selection_count;
	}

	public int getCount_disk_size() {
		return count_disk_size;
	}

	public void setCount_disk_size(int count_disk_size) {
		this.count_disk_size = count_disk_size;
	}
}
