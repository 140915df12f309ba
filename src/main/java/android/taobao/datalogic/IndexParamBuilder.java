/*
 * Pages by item offset, not by page number: the shared param gets "nextIndex" as an offset and "n"
 * as pageSize. fstIndex is the offset of the window's first item and lstIndex is one past its
 * last. The put and remove methods shift them by the number of items in obj.data. updateState then
 * recomputes isFinished and isBeginning. pageSizes records each loaded page's item count, keyed by
 * that page's end offset, so previous and last requests can step back by the real size.
 */
package android.taobao.datalogic;

import android.taobao.util.TaoLog;
import android.util.SparseIntArray;

public class IndexParamBuilder extends ParameterBuilder {
	private int lstIndex = 0;
	private int fstIndex = 0;
	private SparseIntArray pageSizes = new SparseIntArray();

	private void updateState(int totalnum) {
		TaoLog.Logd("IndexParamBuilder", "totalNum:" + totalnum + " fstIndex:"
				+ fstIndex + " lstIndex:" + lstIndex);
		this.totalNum = totalnum;
		// Finished when the reported total is 0 or lstIndex has reached it; with totalnum 45 and
		// lstIndex 45, no further page is requested.
		if ((totalnum == 0 || totalnum <= lstIndex)) {
			isFinished = true;
		} else {
			isFinished = false;
		}
		if (fstIndex < 1) {
			isBeginning = true;
		} else {
			isBeginning = false;
		}

		this.totalNum = totalnum;
	}

	@Override
	public void clearState() {
		pageSizes.clear();
		totalNum = 0;
		lstIndex = 0;
		fstIndex = 0;
		isFinished = false;
		isBeginning = true;
	}

	@Override
	public Parameter getFstPageParam() {
		if (fstIndex <= 0) {
			return null;
		}

		param.putParam("nextIndex", Integer.toString(fstIndex));
		param.putParam("n", Integer.toString(pageSize));

		return param;
	}

	@Override
	public Parameter getLstPageParam() {
		if (lstIndex <= 0) {
			return null;
		}

		// Start offset of the last loaded page: with lstIndex 40 and a recorded page of 20 items,
		// nextIndex is 20.
		param.putParam("nextIndex", Integer.toString(lstIndex
				- pageSizes.get(lstIndex)));
		param.putParam("n", Integer.toString(pageSize));

		return param;
	}

	@Override
	public Parameter getNxtPageParam() {
		if (isFinished) {
			return null;
		}

		param.putParam("nextIndex", Integer.toString(lstIndex));
		param.putParam("n", Integer.toString(pageSize));

		return param;
	}

	@Override
	protected Parameter getOriginPageParam() {
		param.putParam("nextIndex", Integer.toString(0));
		param.putParam("n", Integer.toString(pageSize));

		return param;
	}

	@Override
	public Parameter getPrePageParam() {
		if (fstIndex <= 0) {
			return null;
		}

		// Uses the recorded size of the page ending at fstIndex when there is one, otherwise
		// pageSize; with fstIndex 30, no record and pageSize 10, nextIndex is 20.
		if (pageSizes.get(fstIndex, -1) != -1) {
			param.putParam("nextIndex", Integer.toString(fstIndex
					- pageSizes.get(fstIndex)));
		} else {
			param.putParam("nextIndex", Integer.toString(fstIndex - pageSize));
		}

		param.putParam("n", Integer.toString(pageSize));

		return param;
	}

	@Override
	public boolean putFstPage(PageDataObject obj) {
		// 查询返回空纪录或前一页已回退到初始位置
		if ((obj.totalnum == 0 && lstIndex > 0) || (fstIndex < 1)) {
			// Refused when the response is empty after data has loaded, or when the window already
			// starts at offset 0.
			return false;
		}

		fstIndex -= obj.data.length;

		TaoLog.Logd("PageParamBuilder", "fstPageNo:" + fstIndex);

		// Only putLstPage takes a new total from the response; the other moves keep the stored
		// totalNum.
		updateState(totalNum);

		return true;
	}

	@Override
	public boolean putLstPage(PageDataObject obj) {
		if (((obj.totalnum == 0) && (lstIndex > 0)) || (isFinished)) {
			return false;
		}

		lstIndex += obj.data.length;
		// Keyed by the new end offset, which getLstPageParam and getPrePageParam read back.
		pageSizes.put(lstIndex, obj.data.length);

		updateState(obj.totalnum);

		return true;
	}

	@Override
	public boolean removeFstPage(PageDataObject obj) {
		// lstIndex < fstIndex + 1 means the window is empty, so there is nothing to remove.
		if (((obj.totalnum == 0) && (lstIndex > 0)) || (lstIndex < (fstIndex + 1))) {
			return false;
		}

		fstIndex += obj.data.length;

		updateState(totalNum);

		return true;
	}

	@Override
	public boolean removeLstPage(PageDataObject obj) {
		// The same guard as removeFstPage: nothing is removed from an empty window or after an
		// empty response.
		if (((obj.totalnum == 0) && (lstIndex > 0)) || (lstIndex < (fstIndex + 1))) {
			return false;
		}

		lstIndex -= obj.data.length;

		TaoLog.Logd("PageParamBuilder", "lstPageIndex:" + lstIndex);

		updateState(totalNum);

		return true;
	}

}
