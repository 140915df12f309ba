/*
 * Collects name-value pairs and appends them to a base URL in insertion order, encoding both name
 * and value. getSign sorts the same pairs by name and signs them with the appSecret parameter,
 * which is kept out of the signed list.
 */
package android.taobao.connector;

import android.taobao.util.TaoSdkHelper;
import android.taobao.util.UrlCoder;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The query parameters of a request, turned into a URL by generalRequestUrl.
 */
public class ApiRequest {

	/** name -> value, in the order they were added; a name added again keeps its place. */
	protected Map params = new LinkedHashMap();

	/** Pairs with a null name or value are left out. */
	public void addParams(String name, String value) {
		if (name != null && value != null)
			params.put(name, value);
	}

	public void resetParams() {
		params.clear();
	}

	/**
	 * baseUrl followed by the UTF-8 URL-encoded name=value pairs, after "?" (or "&" when baseUrl
	 * already has a query; nothing when it ends with "?" or "&").
	 */
	public String generalRequestUrl(String baseUrl) {
		StringBuilder sb = new StringBuilder(baseUrl);
		// For example, base "/a" gives "/a?x=1&y=2", base "/a?k=v" gives "/a?k=v&x=1", and base
		// "/a?" gives "/a?x=1".
		String sep = baseUrl.endsWith("?") || baseUrl.endsWith("&") ? "" : baseUrl.indexOf('?') < 0 ? "?" : "&";
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry en = (Map.Entry) it.next();
			sb.append(sep).append(UrlCoder.encode((String) en.getKey(), "UTF-8")).append('=')
					.append(UrlCoder.encode((String) en.getValue(), "UTF-8"));
			sep = "&";
		}
		return sb.toString();
	}

	/**
	 * Signature of the current parameters: the upper-case MD5 hex of appSecret + each name and value
	 * in name order + appSecret, where appSecret is the "appSecret" parameter (empty if none).
	 */
	protected String getSign(String url) {
		String secret = (String) params.get("appSecret");
		// TreeMap orders the names by String natural order, so the signature does not depend on
		// the order in which pairs were added.
		TreeMap sorted = new TreeMap(params);
		// Removed from the sorted copy only; params still holds it.
		sorted.remove("appSecret");
		return TaoSdkHelper.sign(sorted, secret == null ? "" : secret);
	}
}
