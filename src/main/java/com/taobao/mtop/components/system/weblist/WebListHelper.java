/*
 * Tracks paging state for a list request and keeps a parameter map in step with it. Every setter
 * ends with getParam(), which writes either nextIndex, or page and n, into the map according to
 * the page mode. setTotalNum derives the page count from the record total and the page size. The
 * finished flag marks when no further page should be requested.
 */
package com.taobao.mtop.components.system.weblist;

import java.util.HashMap;
import java.util.Map;

public class WebListHelper{
	public static final String PAGE_SIZE = "n";
	public static final String PAGE = "page";
	public static final String NEXTINDEX = "nextIndex";
	/**
	 * Page size parsed from this string, so the default is 12 records.
	 */
	public static final String PAGE_SIZE_NUM = "12";
	public static final int PAGEMODE_INDEX = 1;
	public static final int PAGEMODE_PAGE = 2;
	public static final int PAGEMODE_NUM = 4;
	/**
	 * Caller parameters plus the paging keys; getParam returns this map itself, so a holder sees
	 * later changes.
	 */
	private Map data = new HashMap();
	private int nextIndex = 0;
	private int totalPage = 0;
	private int currentPage = 1;
	private int totalNum = 0;
	private int pageSize = Integer.parseInt(PAGE_SIZE_NUM);
	private int pageMode = PAGEMODE_INDEX;
	/**
	 * Amount added by addCurrentPage and addIndex; nothing shown changes it from 1.
	 */
	private int step = 1;
	private boolean finshed = false;
	
	public void addCurrentPage() {
		if (totalPage != 0) {
			// Page 3 of 3 steps to 4 and is then marked finished below; any step past totalPage +
			// 1 is clamped to totalPage + 1.
			if (totalPage + 1 < currentPage + step) {
				currentPage = totalPage+ 1;
				setFinshed(true);
			}
			else
				currentPage += step;
		}
		else
			currentPage += step;
		// With totalPage still 0, any page exceeds it, so finished is always set in that case.
		if (currentPage > totalPage) {
			setFinshed(true);
		}

		getParam();
	}
	
	public void addIndex() {
		nextIndex += step;
		getParam();
	}

	public void clearState() {
		this.nextIndex = 0;
		this.totalPage = 0;
		currentPage = 1;
		this.totalNum = 0;
		this.finshed = false;
		getParam();
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	public int getNextIndex() {
		return nextIndex;
	}
	
	public Map getParam() {
		if (pageMode == PAGEMODE_INDEX)
			data.put(NEXTINDEX, Integer.toString(nextIndex));
		else if (pageMode == PAGEMODE_PAGE) {
			data.put(PAGE, Integer.toString(currentPage));
			data.put(PAGE_SIZE, Integer.toString(pageSize));
		}
		else if (pageMode == PAGEMODE_NUM) {
			data.put(PAGE, Integer.toString(currentPage));
			data.put(PAGE_SIZE, Integer.toString(pageSize));
		}
		return this.data;
	}
	
	public int getTotalNum() {
		return totalNum;
	}
	
	public boolean isfinshed() {
		return finshed;
	}
	
	public void setCurrentPage(int no) {
		if (totalPage != 0) {
			// The clamp tests the current page, not no, so no is taken as given unless the current
			// page already passed totalPage + 1.
			if (totalPage + 1 < currentPage) {
				currentPage = totalPage + 1;
				setFinshed(true);
			} else
				currentPage = no;
		} else
			currentPage = no;
		
		if (currentPage > totalPage) {
			finshed = true;
		}
		getParam();
	}
	
	public void setFinshed(boolean finshed) {
		this.finshed = finshed;
	}
	
	public void setNextIndex(int index) {
		this.nextIndex = index;
		// Finished once index + 1 reaches totalPage or the index is -1; with 3 total pages, index
		// 2 finishes.
		if (index + 1 >= totalPage || index == -1) {
			setFinshed(true);
		}
		getParam();
	}

	public void setPageInfo(PaseredData data) {
		
	}
	
	public void setPageMode(int mode) {
		this.pageMode = mode;
		getParam();
	}
	
	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
		getParam();
	}
	
	public void setParam(Map paramData) {
		// Replaces all caller parameters, then re-adds the paging keys for the current mode.
		data.clear();
		data.putAll(paramData);
		getParam();
	}

	public void setTotalNum(int num) {
		this.totalNum = num;
		this.setFinshed(false);
		// Ceiling division: 25 records at 12 per page give 3 pages and 24 give 2; a page size of 0
		// leaves totalPage unchanged.
		if (pageSize != 0){
			if(totalNum % pageSize == 0) {
				setTotalPage(totalNum / (pageSize));
			} else {
				setTotalPage(totalNum / (pageSize) + 1);
			}
		}
		// No records means the list is finished at once.
		if(totalNum == 0) {
			this.setFinshed(true);
		} else {
			this.setFinshed(false);
		}
		getParam();
	}
	
	public void setTotalPage(int page) {
		this.totalPage = page;
		getParam();
	}
}
