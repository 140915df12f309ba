/*
 * Base for strategies that turn the list's paging position into request Parameters and track
 * whether the first and last pages are loaded. ListDataLogic calls its get methods before each
 * fetch, and its put and remove methods as pages enter and leave memory.
 */
package android.taobao.datalogic;

public abstract class ParameterBuilder {
	protected boolean isFinished = false;
	protected Parameter param;
	protected int pageSize = 10;
	protected boolean isBeginning = true;
	protected int totalNum;
	public static final int PAGEMODE_INDEX = 1;
	public static final int PAGEMODE_NUM = 2;
	public static final int PAGEMODE_IDNUM = 3;
	public static final String NEXTINDEX = "nextIndex";
	public static final String ID = "id";
	/**
	 * Keys written into the Parameter for the page size and page number.
	 */
	public static final String PAGE_SIZE = "n";
	public static final String PAGE = "page";

	protected abstract void clearState();

	protected abstract Parameter getFstPageParam();

	protected abstract Parameter getLstPageParam();

	protected abstract Parameter getNxtPageParam();

	protected abstract Parameter getOriginPageParam();

	public int getPageSize() {
		return this.pageSize;
	}

	protected abstract Parameter getPrePageParam();

	public int getTotalNum() {
		return this.totalNum;
	}

	protected boolean isFinish() {
		return this.isFinished;
	}

	protected boolean isRechBegin() {
		return this.isBeginning;
	}

	protected abstract boolean putFstPage(PageDataObject paramPageDataObject);

	protected abstract boolean putLstPage(PageDataObject paramPageDataObject);

	protected abstract boolean removeFstPage(PageDataObject paramPageDataObject);

	protected abstract boolean removeLstPage(PageDataObject paramPageDataObject);

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Subclasses write page fields into this object in place, so every caller shares one instance.
	 */
	protected void setParam(Parameter param) {
		this.param = param;
	}
}
