/*
 * Pages through results spread over several ids in order, each id with its own page count. It
 * fills the shared param with "id", "page" and "n" for the origin, next, previous, first and last
 * requests. The loaded window runs from (fstIdIndex, fstPage) to (lstIdIndex, lstPage). putLstPage
 * and removeLstPage move its end, while putFstPage and removeFstPage move its start, crossing id
 * boundaries through pagesPerId. ids must be set before any param or put method runs.
 */
package android.taobao.datalogic;

import java.util.HashMap;

public class IdPageParamBuilder extends ParameterBuilder {
	private int lstIdIndex = 0;
	private int fstIdIndex = 0;
	protected int id_TotalPage = 0;
	private int lstPage = 0;
	private int fstPage = 0;
	private int countedIds = 0;

	private String[] ids;

	/**
	 * Page count per id, stored by putLstPage; stepping back into an earlier id reads its entry
	 * here.
	 */
	private HashMap pagesPerId = new HashMap();

	public IdPageParamBuilder() {
	}

	public IdPageParamBuilder(String[] ids) {
		this();
		this.ids = ids;
	}

	/**
	 * Ceiling of totalCount / pageSize with a minimum of 1: 25 items at pageSize 10 give 3 pages,
	 * and 0 items or pageSize 0 give 1.
	 */
	private int calcPageCount(int totalCount) {
		int pageCount = 0;
		if (pageSize != 0) {
			if (totalCount % pageSize == 0) {
				pageCount = totalCount / pageSize;
			} else {
				pageCount = totalCount / pageSize + 1;
			}
		}

		if (pageCount == 0)
			pageCount = 1;

		return pageCount;
	}

	@Override
	protected void clearState() {
		lstIdIndex = 0;
		fstIdIndex = 0;
		id_TotalPage = 0;
		lstPage = 0;
		fstPage = 0;
		isFinished = false;
		isBeginning = true;
		countedIds = 0;
		if (pagesPerId != null)
			pagesPerId.clear();
	}

	@Override
	protected Parameter getFstPageParam() {
		if (fstPage <= 0) {
			return null;
		}

		if (param != null) {
			param.putParam("id", ids[fstIdIndex]);
			param.putParam("page", Integer.toString(fstPage));
			param.putParam("n", Integer.toString(pageSize));
		}

		return param;
	}

	@Override
	protected Parameter getLstPageParam() {
		if (lstPage <= 0 && lstIdIndex <= 0) {
			return null;
		}

		if (param != null) {
			param.putParam("id", ids[lstIdIndex]);
			param.putParam("page", Integer.toString(lstPage));
			param.putParam("n", Integer.toString(pageSize));
		}
		return param;
	}

	@Override
	protected Parameter getNxtPageParam() {

		if (isFinished) {
			return null;
		}

		if (param != null) {
			// Once lstPage reaches the current id's known page count, the next request is page 1
			// of the following id.
			if (pagesPerId.get(ids[lstIdIndex]) != null
					&& lstPage >= (Integer) pagesPerId.get(ids[lstIdIndex])) {
				// 某一个id的最后一页，进入下一个id的第一页
				param.putParam("id", ids[lstIdIndex + 1]);
				param.putParam("page", Integer.toString(1));
				param.putParam("n", Integer.toString(pageSize));
			} else {
				param.putParam("id", ids[lstIdIndex]);
				param.putParam("page", Integer.toString(lstPage + 1));
				param.putParam("n", Integer.toString(pageSize));
			}
		}

		return param;
	}

	@Override
	protected Parameter getOriginPageParam() {
		if (param != null) {
			param.putParam("id", ids[0]);
			param.putParam("page", Integer.toString(1));
			param.putParam("n", Integer.toString(pageSize));
		}

		return param;
	}

	@Override
	protected Parameter getPrePageParam() {
		if (fstIdIndex <= 0 && fstPage <= 1) {
			return null;
		}

		if (param != null) {
			// At page 1 of an id, the previous page is the last page of the id before, taken from
			// pagesPerId.
			if (fstPage <= 1) {
				param.putParam("id", ids[fstIdIndex - 1]);
				param.putParam("page", ((Integer) pagesPerId
						.get(ids[fstIdIndex - 1])).toString());
			} else {
				param.putParam("id", ids[fstIdIndex]);
				param.putParam("page", Integer.toString(fstPage - 1));
			}
			param.putParam("n", Integer.toString(pageSize));
		}

		return param;
	}

	@Override
	protected boolean putFstPage(PageDataObject obj) {
		if (fstIdIndex <= 0 && fstPage <= 1) {
			return false;
		}

		if (fstPage <= 1) {
			fstIdIndex--;
			fstPage = (Integer) pagesPerId.get(ids[fstIdIndex]);
		} else {
			fstPage--;
		}

		if (fstIdIndex == 0 && fstPage <= 1) {
			isBeginning = true;
		} else {
			isBeginning = false;
		}

		return true;
	}

	@Override
	protected boolean putLstPage(PageDataObject obj) {
		if (isFinished) {
			return false;
		}

		// The first loaded page also sets fstPage from 0 to 1, opening the window.
		lstPage++;
		if (fstPage == 0) {
			fstPage++; // 初始化
		}

		if (pagesPerId.get(ids[lstIdIndex]) == null) {
			id_TotalPage = calcPageCount(obj.totalnum);
		} else {
			id_TotalPage = (Integer) pagesPerId.get(ids[lstIdIndex]);
		}

		// 已经加载到当前id的最后一页，需要进入下一个id的第一页
		if (id_TotalPage < lstPage) {
			// Past the id's page count, the window end moves to page 1 of the next id, whose page
			// count comes from this response's totalnum.
			lstPage = 1;
			lstIdIndex++;
			id_TotalPage = calcPageCount(obj.totalnum);
		}

		// countedIds makes each id's totalnum add to totalNum only once, on the first response
		// that reaches that id.
		if (countedIds <= lstIdIndex) {
			totalNum += obj.totalnum;
			countedIds++;
		}

		// Finished once the last page of the last id is loaded; with 2 ids of 3 pages each, that
		// is lstIdIndex 1 and lstPage 3.
		if (id_TotalPage <= lstPage && lstIdIndex >= ids.length - 1) {
			isFinished = true;
		} else {
			isFinished = false;
		}

		pagesPerId.put(ids[lstIdIndex], id_TotalPage);

		return true;
	}

	@Override
	protected boolean removeFstPage(PageDataObject obj) {
		// Refused when the window holds a single page of one id.
		if (lstPage < (fstPage + 1) && lstIdIndex == fstIdIndex) {
			return false;
		}

		fstPage++;
		// Stepping past the id's last page moves the window start to page 1 of the next id.
		if (fstPage > (Integer) pagesPerId.get(ids[fstIdIndex])) {
			fstPage = 1;
			fstIdIndex++;
		}

		isBeginning = false;

		return true;
	}

	@Override
	protected boolean removeLstPage(PageDataObject obj) {
		if (lstPage < (fstPage + 1) && lstIdIndex == fstIdIndex) {
			return false;
		}

		if (lstPage <= 1) {
			lstIdIndex--;
			lstPage = (Integer) pagesPerId.get(ids[lstIdIndex]);
		} else {
			lstPage--;
		}
		isFinished = id_TotalPage <= lstPage && lstIdIndex >= ids.length - 1;

		return true;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}
}
