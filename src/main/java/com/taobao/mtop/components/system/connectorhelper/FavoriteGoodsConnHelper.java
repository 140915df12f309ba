/*
 * Requests one page of favourite goods and parses the reply. getApiUrl signs a request with the
 * session's app credentials, the login component's sid and ecode, and the device IMEI and IMSI.
 * syncPaser turns the reply bytes into a PaseredData that holds either the item objects or an
 * error code.
 */
package com.taobao.mtop.components.system.connectorhelper;

import android.taobao.connector.ApiResponse;
import android.taobao.connector.ConnectorHelper;
import android.taobao.util.PhoneInfo;

import com.taobao.mtop.components.comp.login.TBLoginComp;
import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.util.TaoUrlConfig;
import com.taobao.mtop.components.system.weblist.PaseredData;
import com.taobao.mtop.components.util.TBResUtils;
import com.taobao.mtop.components.util.TaoApiRequest;

import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏宝贝列表的请求与解析 (分页参数来自WebListHelper, 会话来自登录组件)
 */
public class FavoriteGoodsConnHelper implements ConnectorHelper {
	public static final String API = "com.taobao.client.favorite.goods";
	public static final String ITEMARRAY = "itemArray";
	public static final String TOTALNUM = "totalnum";

	private TBSessionData session;
	private Map param;

	public FavoriteGoodsConnHelper(TBSessionData session, Map param) {
		this.session = session;
		this.param = param;
	}

	@Override
	public String getApiUrl() {
		TBLoginComp login = TBLoginComp.getInstance(session);
		// The app key, secret and ttid come from the session, while sid and ecode come from the
		// login component bound to the same session.
		TaoApiRequest requestApi = new TaoApiRequest(session.getAppKey(), session.getAppSecret(), session.getTtid(),
				login.getSid(), login.getEcode(), "*", PhoneInfo.getImei(session.getApplicationContext()),
				PhoneInfo.getImsi(session.getApplicationContext()));
		requestApi.api = API;
		// The caller's map, such as the paging values, is added as data parameters of the request.
		requestApi.addDataParam(param);
		return requestApi.generalRequestUrl(TaoUrlConfig.getUrl(session, TBResUtils.getStringResId(session.
				getApplicationContext(), "api3_base_url")));
	}

	/**
	 * The items of one page as JSONObjects; a server refusal travels as a ResponseError in
	 * extenddata.
	 */
	@Override
	public Object syncPaser(byte[] data) {
		PaseredData pd = new PaseredData();
		// No bytes at all are reported as a timeout, not as a parse error.
		if (data == null || data.length == 0) {
			pd.result = false;
			pd.errorCode = PaseredData.TIME_OUT;
			return pd;
		}
		try {
			ApiResponse result = new ApiResponse().parseResult(new String(data, "UTF-8"));
			if (result.success) {
				// optInt gives 0 when the count is missing. It is set before the array check, so a
				// reply without items still carries its count.
				pd.totalnum = result.data.optInt(TOTALNUM);
				JSONArray items = result.data.optJSONArray(ITEMARRAY);
				if (items == null) {
					pd.result = false;
					pd.errorCode = PaseredData.NO_ITEMARRAY;
				} else {
					pd.data = new Vector();
					// An empty array leaves data as an empty Vector with no error code.
					for (int i = 0; i < items.length(); i++) {
						pd.data.add(items.getJSONObject(i));
					}
				}
			} else {
				pd.result = false;
				// No errorCode is set here. The server's code and text travel only in extenddata.
				pd.extenddata = new ResponseError(result.errCode, result.errInfo);
			}
		} catch (Exception e) {
			pd.result = false;
			pd.errorCode = PaseredData.PARSE_ERROR;
		}
		return pd;
	}

	/**
	 * 服务端无法提供服务时的错误信息
	 */
	public static class ResponseError {
		public String errCode;
		public String errInfo;

		public ResponseError(String errCode, String errInfo) {
			this.errCode = errCode;
			this.errInfo = errInfo;
		}
	}
}
