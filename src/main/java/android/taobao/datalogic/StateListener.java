/*
 * Callbacks from ListDataLogic as a fetch starts, succeeds, fails or reaches the end of the list.
 */
package android.taobao.datalogic;

public interface StateListener {
	public static final int LOAD_TIMEOUT = -2;
	public static final int ERROR_WRONGDATA = -1;
	void error(int paramInt, String paramString);

	void startReceive();

	void dataReceived();

	void loadFinish();

	void needUpdateSelection(int offset, int fromPosition,
			int toPosition);

}
