/*
 * One fetched page: its items, total item count (-1 until set), error details and bookkeeping.
 */
package android.taobao.datalogic;

public class PageDataObject {
	public int totalnum = -1;
	protected boolean isCached = false;
	protected int dealedTime = 0;
	public ListItem[] data = null;
    public String errStr;
    public int errorCode;
}
