/*
 * Immutable paging position that BeanRequest builds from a response's "page" object.
 */
package com.welrotro.cartoon.api;

/**
 * 分页信息：pageNumber 从 1 开始
 */
public class BeanPage {

	private final int pageNumber;
	private final int totalPages;

	BeanPage(int pageNumber, int totalPages) {
		this.pageNumber = pageNumber;
		this.totalPages = totalPages;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getTotalPages() {
		return totalPages;
	}
}
