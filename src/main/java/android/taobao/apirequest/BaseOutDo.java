/*
 * Holds the ret array through a getter and setter pair, which a JSON mapper can fill.
 */
package android.taobao.apirequest;

/**
 * Base of the objects an mtop answer is parsed into: its "ret" codes.
 */
public class BaseOutDo {
	private String[] ret;

	public String[] getRet() {
		return ret;
	}

	public void setRet(String[] ret) {
		this.ret = ret;
	}
}
