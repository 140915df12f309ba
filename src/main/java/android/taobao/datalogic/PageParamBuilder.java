/*
 * Tracks which numbered pages, counting from 1, are loaded as a contiguous window. It writes the
 * page number and size for the next request into the shared Parameter. firstPageNo and lastPageNo
 * bound the window, with 0 meaning nothing is loaded. The put and remove methods move these
 * bounds, then recompute totalPage, isFinished and isBeginning from the total item count. Each get
 * method writes into and returns the same Parameter object, so every call overwrites the page
 * number set by the one before.
 */
package android.taobao.datalogic;

import android.taobao.util.TaoLog;

public class PageParamBuilder extends ParameterBuilder{

	protected int totalPage = 0;
	private int lastPageNo=0;
	private int firstPageNo=0;
	
	
	
	/**
	 * totalPage is the ceiling of totalNum over pageSize: 25 items at 10 per page gives 3 pages. A
	 * pageSize of 0 keeps the old totalPage. The list counts as finished when there are no pages
	 * or lastPageNo has reached totalPage.
	 */
	private void updateState(int totalNum) {
		TaoLog.Logd("PageParamBuilder", "totalNum:"+totalNum+" fstPageNo:"+firstPageNo+" lstPageNo:"+lastPageNo);
		if (this.pageSize != 0) {
			if (totalNum % pageSize == 0) {
				this.totalPage = totalNum / pageSize;
			} else {
				this.totalPage = totalNum / pageSize + 1;
			}
		}

		if ((totalPage != 0) && (this.totalPage > lastPageNo)) {
			this.isFinished = false;
		} else {
			this.isFinished = true;
		}
		if(firstPageNo<=1){
			isBeginning=true;
		}else{
			isBeginning=false;
		}
		this.totalNum = totalNum;
	}

	public void clearState() {
		totalPage = 0;
		lastPageNo = 0;
		firstPageNo = 0;
		this.isFinished = false;
		this.isBeginning = true;
	}

	public Parameter getFstPageParam() {
		// Returns null while no page has been loaded.
		if(firstPageNo<=0){
			return null;
		}
		if (this.param != null) {
			this.param.putParam(ParameterBuilder.PAGE, Integer.toString(firstPageNo));
			this.param.putParam(ParameterBuilder.PAGE_SIZE, Integer.toString(pageSize));
		}
		return this.param;
	}

	public Parameter getLstPageParam() {
		if(this.lastPageNo<=0){
			return null;
		}
		if (this.param != null) {
			this.param.putParam(ParameterBuilder.PAGE, Integer.toString(lastPageNo));
			this.param.putParam(ParameterBuilder.PAGE_SIZE, Integer.toString(pageSize));
		}

		return this.param;
	}

	public Parameter getNxtPageParam() {
		if (isFinished) {
			return null;
		}
		if (this.param != null) {
			this.param.putParam(ParameterBuilder.PAGE, Integer.toString(lastPageNo+1));
			this.param.putParam(ParameterBuilder.PAGE_SIZE, Integer.toString(pageSize));
		}
		return this.param;
	}

	protected Parameter getOriginPageParam(){
		if (this.param != null) {
			this.param.putParam(ParameterBuilder.PAGE, Integer.toString(1));
			this.param.putParam(ParameterBuilder.PAGE_SIZE, Integer.toString(pageSize));
		}
		return this.param;
	}
	
	public Parameter getPrePageParam() {
		// No page exists before page 1.
		if(this.firstPageNo<=1){
			return null;
		}
		if(this.param!=null){
			this.param.putParam(ParameterBuilder.PAGE, Integer.toString(firstPageNo-1));
			this.param.putParam(ParameterBuilder.PAGE_SIZE, Integer.toString(pageSize));
		}
		return this.param;
	}

	public boolean putFstPage(PageDataObject pageDataObject) {
		if((pageDataObject.totalnum == 0&&this.lastPageNo>1)||firstPageNo<=1){
			//首页已经加载了，或者数据为空不能加载前页
			return false;
		}else{
			this.firstPageNo--;
			TaoLog.Logd("PageParamBuilder", "fstPageNo:"+firstPageNo);
			updateState(this.totalNum);
			return true;
		}
	}

	public boolean putLstPage(PageDataObject pageDataObject) {
		if((pageDataObject.totalnum == 0&&this.lastPageNo>1)||isFinished){
			//尾页已加载了，或者数据为空，不能加载下页
			return false;
		}else{
			// Example from a cleared state with pageSize 10 and a reply whose totalnum is 25: both
			// bounds become 1 and totalPage becomes 3, so the list is not finished and is at its
			// beginning.
			this.lastPageNo++;
			if (this.firstPageNo == 0)
				this.firstPageNo++;
			// Only appended pages update totalNum; prepending and removing reuse the stored value.
			updateState(pageDataObject.totalnum);			
			return true;
		}
	}

	public boolean removeFstPage(PageDataObject pageDataObject) {
		// Refuses when the window holds a single page, so at least one page stays loaded.
		if((pageDataObject.totalnum==0&&lastPageNo>1)||lastPageNo<firstPageNo+1){
			return false;
		}else{
			this.firstPageNo++;
			updateState(this.totalNum);
		}
		return true;
	}

	public boolean removeLstPage(PageDataObject pageDataObject) {
			if((pageDataObject.totalnum==0&&lastPageNo>1)||lastPageNo<firstPageNo+1){
				//至少要保留一页
				return false;
			}else{
				this.lastPageNo--;
				TaoLog.Logd("PageParamBuilder", "lstPageNo:"+lastPageNo);
				updateState(totalNum);
				return true;
			}
	}


}
