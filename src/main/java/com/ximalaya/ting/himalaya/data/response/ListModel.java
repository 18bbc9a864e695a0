/*
 * One page of results with its total count, page size, current and last page numbers, and the
 * items fetched for that page.
 */
package com.ximalaya.ting.himalaya.data.response;

import java.util.List;

public class ListModel<T> {
	/** 总条数 */
	public int totalCount;
	/** 每页条数 */
	public int pageSize;
	/** 当前页号 */
	public int pageId;
	/** 最大页号 */
	public int maxPageId;
	/** 本页取回的数据 */
	public List<T> list;
}
