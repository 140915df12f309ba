/*
 * Builds the request URL for the server call that creates a device id, and turns that call's raw
 * reply into the id string. getApiUrl sends the device's brand, model, IMEI, IMSI, MAC address,
 * serial and Android ID as data parameters c0 to c6, together with a new_devices flag. When the
 * flag is false it also sends the previous id. syncPaser decodes the UTF-8 body and reads
 * device_id from the data object of a successful reply.
 */
package android.taobao.deviceid;

import android.content.Context;
import android.os.Build;
import android.taobao.connector.ApiResponse;
import android.taobao.connector.ConnectorHelper;
import android.taobao.tutil.TaoApiRequest;
import android.taobao.util.PhoneInfo;
import android.taobao.util.TaoLog;

public class CreateDeviceIdConnectorHelper implements ConnectorHelper {
	private boolean new_devices;
	private String defaultUrl = "http://api.m.store.example/rest/api3.do?";  
	private String oldDeviceId;
	private Context context;
	private String apiBaseUrl;
	
	public CreateDeviceIdConnectorHelper(boolean new_devices,String oldDeviceId, Context context, String apiBaseUrl){
		this.new_devices  = new_devices;
		this.oldDeviceId  = oldDeviceId;
		this.context      = context;
		this.apiBaseUrl   = apiBaseUrl;
		// A null or empty base URL falls back to defaultUrl, so getApiUrl always has a base to
		// build on.
		if(this.apiBaseUrl == null || "".equals(apiBaseUrl)){
			this.apiBaseUrl = defaultUrl;
		}
	}
	@Override
	public String getApiUrl() {
		TaoApiRequest api = new TaoApiRequest();
		api.addParams("v", "1.0");
		api.addParams("api", "mtop.sys.createDeviceId");
		api.addDataParam("c0", Build.BRAND);
		api.addDataParam("c1", Build.MODEL);
		api.addDataParam("c2", PhoneInfo.getOriginalImei(context));
		api.addDataParam("c3", PhoneInfo.getOriginalImsi(context));
		api.addDataParam("c4", PhoneInfo.getLocalMacAddress(context));
		api.addDataParam("c5", PhoneInfo.getSerialNum());
		api.addDataParam("c6", PhoneInfo.getAndroidId(context));
		// A reuse request sends new_devices=false plus the previous id, even if that id is null; a
		// new device sends only new_devices=true.
		if (!this.new_devices) {
			api.addParams("new_devices", "false");
			api.addParams("device_id", this.oldDeviceId);
		} else {
			api.addParams("new_devices", "true");
		}
		String createurl = api.generalRequestUrl(this.apiBaseUrl);
		TaoLog.Logd("DeviceIdManager", "mydeviceId createurl:" + createurl);
		return createurl;
	}
	@Override
	public Object syncPaser(byte[] result) {
		try {
		    String returndeviceId = "";
			ApiResponse Response = new 	ApiResponse();
			String reult = new String(result, "UTF-8");  
		    TaoLog.Logv("Taobao", "mydeviceId create return:" + reult);
		    // A refused reply, or one without device_id, yields the empty string, while null comes
		    // back only when decoding or parsing throws.
		    if(Response.parseResult(reult).success){
		    	returndeviceId = Response.data.optString("device_id");
		    }else{
		    	TaoLog.Logd("deviceId","mydeviceId errCode：" + Response.errInfo);
		    	
		    }
		    return returndeviceId;
		}catch (Exception e) {
			return null;
		}
	}
}
