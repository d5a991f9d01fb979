/*
 * Row model for one downloaded chapter. size and size_progress, both in bytes, give the progress;
 * for example, 300000 of 1200000 is 25%. The seven-argument constructor leaves type at 0 and
 * ent_url at null until their setters are called.
 */
package com.welrotro.cartoon.bean;

/**
 * 下载的一集(download_selection 表)：status 0 等待，1 缓存中，2 暂停，3 完成
 */
public class BeanDownloadSelection {

	private String serial_id;
	private int type;
	private String set_id;
	private int sort;
	private String ent_url;
	/**
	 * Expected to be 0 to 3, as the class comment lists. The setter does not check the range.
	 */
	private int status;
	private int size;// 总字节数
	private int size_progress;// 已下载字节数(size_over)
	/**
	 * createtime is set only by the full constructor.
	 */
	private long createtime;

	/**
	 * Empty constructor for rows that are filled through the setters.
	 */
	public BeanDownloadSelection() {
	}

	public BeanDownloadSelection(String serial_id, String set_id, int sort, int status, int size, int size_progress,
			long createtime) {
		this.serial_id = serial_id;
		this.set_id = set_id;
		this.sort = sort;
		this.status = status;
		this.size = size;
		this.size_progress = size_progress;
		this.createtime = createtime;
	}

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

	public String getSet_id() {
		return set_id;
	}

	public void setSet_id(String set_id) {
		this.set_id = set_id;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setEnt_url(String ent_url) {
		this.ent_url = ent_url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSize() {
		return size;
	}

	public int getSize_progress() {
		return size_progress;
	}

	public void setSize_progress(int size_progress) {
		this.size_progress = size_progress;
	}
}
