/*
 * Builds an MTOP request URL and turns the raw response bytes into an ApiResult. getApiUrl fills a
 * reused TaoApiRequest from the api name, the version, optional sid and ecode values and selected
 * caller parameters. syncPaser then either maps the JSON onto the class given to setDoClass or,
 * after setNeedCustomParser(true), passes the parsed response data to syncCustomPaser. Subclasses
 * change behaviour through the protected hooks, which all return null here.
 */
package android.taobao.connector;

import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.BaseOutDo;
import android.taobao.common.TaoSDK;
import android.taobao.datalogic.ApiConnector2;
import android.taobao.datalogic.Parameter;
import android.taobao.tutil.TaoApiRequest;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.taobao.statistic.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MTopDLConnectorHelper implements ApiConnector2 {


	private static final String TAG = "MTopDLConnectorHelper";
	String baseUrl;
	public static final String API_KEY = "api";
	public static final String VERSION_KEY = "v";
	public static final String SID_KEY = "sid";
	public static final String ECODE_KEY = "ecode";

	protected TaoApiRequest mRequest = new TaoApiRequest();
	protected String mApi, mVersion;
	protected Parameter mParam;
	private Class mDoClass;

	protected boolean mNeedCustomParser = false;

	@Override
	public String getApiUrl() {
		// Params are cleared first, so repeated calls on this reused request don't pile up values
		// from earlier URLs.
		mRequest.resetParams();
		mRequest.addParams(API_KEY, mApi);
		mRequest.addParams(VERSION_KEY, mVersion);
		String sid = getSid();
		String ecode = getEcode();
		if (!StringUtils.isEmpty(sid)) {
			mRequest.addParams(SID_KEY, sid);
		}
		if (!StringUtils.isEmpty(ecode)) {
			mRequest.addParams(ECODE_KEY, ecode);
		}
		if (mParam != null) {

			Map param = mParam.getParam();
			if (param != null) {
				// Only keys named by generateCustomParam and also present in the parameter map are
				// sent, each cast to String. With the default null list, no data params are added.
				List<String> customeParams = generateCustomParam();
				if (customeParams != null) {
					for (String key : customeParams) {
						if (param.containsKey(key)) {
							mRequest.addDataParam(key, (String) param.get(key));
						}
					}
				}
			}
		}

		return mRequest.generalRequestUrl(TaoSDK.SDKGlobal.sApiBaseUrl);
	}

	public Class getDoClass() {
		return mDoClass;
	}


	@Override
	public Object syncPaser(byte[] data) {
		// Builds the string before the null check; null data leaves it null and yields
		// the -1000 result below.
		String result = data == null ? null : new String(data);
		TaoLog.Logd(TAG, "result : " + result);
		ApiResult apiResult = null;
		// Null or empty input, a parse exception and a missing DO class all end with resultCode
		// -1000.
		if (data == null || data.length == 0) {
			TaoLog.Loge(TAG, "PARSE INPUT PARMA IS NULL OR LENGHT = 0");
			apiResult = new ApiResult(-1000);
		} else {
			try {
				if(mNeedCustomParser){
					ApiResponse response = new ApiResponse();
					response.parseResult(result);
					Object  ret = syncCustomPaser(response.data);
					// The custom path returns 200 with the hook's object and the error fields from
					// the response envelope. Exceptions here land in the same -1000 catch.
					return response2ApiResult(response, ret);
				}
				Class ds = getDoClass();
				Object tempObj = null;
				if (ds != null) {
					 tempObj = JSON.parseObject(data, ds);
				}
				apiResult = object2ApiResult(tempObj);
			} catch (Exception e) {
				TaoLog.Loge(TAG, "PARSE EXCEPTION");
				apiResult = new ApiResult(-1000);
			}
		}
		return apiResult;
	}

	protected ApiResult object2ApiResult(Object obj) {
		ApiResult apiResult = null;
		// Only a BaseOutDo is accepted. Anything else, including the null produced when no DO
		// class is set, yields -1000.
		if (obj != null && obj instanceof BaseOutDo) {
			BaseOutDo baseOutDo = (BaseOutDo) obj;
			apiResult = new ApiResult(200);
			apiResult.data = baseOutDo;
			String[] ret = baseOutDo.getRet();
			if (ret != null && ret.length > 0) {
				ApiResponse response = new ApiResponse();
				response.parserRet(ret);
				apiResult.errCode = response.errCode;
				apiResult.errDescription = response.errInfo;
			} else {
				TaoLog.Loge(TAG, "PARSE RET IS NULL OR LENGTH IS ZERO ");
				// Without a ret array, the parsed object stays attached but resultCode becomes
				// -1000 and no error fields are filled.
				apiResult.resultCode = -1000;
			}
		} else {
			TaoLog.Loge(TAG, "PARSE INPUT PARMA IS NULL ");
			apiResult = new ApiResult(-1000);
		}
		return apiResult;
	}

	protected ApiResult response2ApiResult(ApiResponse response, Object obj) {
		ApiResult apiResult = null;
		apiResult = new ApiResult(200);
		apiResult.data = obj;
		apiResult.errCode = response.errCode;
		apiResult.errDescription = response.errInfo;
		return apiResult;
	}

	public void setDoClass(Class ds) {
		mDoClass = ds;
	}

	@Override
	public void setParam(Parameter param) {
		mParam = param;
	}

	protected Object syncCustomPaser(JSONObject data) {
		return null;
	}

	protected List generateCustomParam() {
		return null;
	}

	protected String getSid() {
		return null;
	}

	protected String getEcode() {
		return null;
	}


	public void setNeedCustomParser(boolean needCustomParser){
		mNeedCustomParser = needCustomParser;
	}
}
