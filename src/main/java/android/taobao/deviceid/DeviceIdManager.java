/*
 * Obtains and keeps one device id for the app. init stores the context, ttid and new-device flag,
 * then starts a background run unless one is active or an id is already known. run first looks for
 * a saved id in SharedPreferences, then in an encrypted file on external storage. The file is
 * accepted only if its stored hardware identifiers still match the device. Otherwise run asks the
 * server repeatedly through CreateDeviceIdConnectorHelper. Results go out by broadcast:
 * ACTION_CREATE_NEW_DEVICEID carries the id, and the fail action is sent after each failed
 * attempt. The flags running, creating and isDoWhile are shared between the calling threads and
 * the worker, and they decide whether a new task starts.
 */
package android.taobao.deviceid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.taobao.common.interfaces.IDeviceID;
import android.taobao.connector.ApiConnector;
import android.taobao.filecache.FileOps;
import android.taobao.threadpool2.SingleTask;
import android.taobao.util.Base64;
import android.taobao.util.DESede;
import android.taobao.util.PhoneInfo;
import android.taobao.util.TaoLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceIdManager implements IDeviceID,Runnable{
	private static final String TAG = "DeviceIdManager";
	private static DeviceIdManager deviceIdManager;  
	public static final String ACTION_CREATE_NEW_DEVICEID = "com.taobao.create.deviceid";
	public static final String ACTION_CREATE_NEW_DEVICEID_FAIL = "com.taobao.create.deviceid.fail";
	/**
	 * Id held in memory; null or empty means none is known, and getDeviceId then falls back to
	 * SharedPreferences.
	 */
	private String deviceId = "";
	/**
	 * deviceId的key
	 */
	private static final String DEVICEID = "deviceId";
	/**
	 * 获取imei的key
	 */
	private static final String IMEI = "imei";
	/**
	 * 获取imsi的key
	 */
	private static final String IMSI = "imsi";
	/**
	 * 获取mac_address的key
	 */
	private static final String MAC_ADDRESS = "mac_address";
	/**
	 * 获取android_id的key
	 */
	private static final String ANDROID_ID = "android_id";
	/**
	 * 获取serial_num的key
	 */
	private static final String SERIAL_NUM = "serial_num";
	/**
	 * 获取ttid的key
	 */
	private static final String TTID = "ttid";
	/**
	 * deviceid存储的xml文件
	 */
	
	private static final String DEVICEID_STORE = "deviceId_store";
	/**
	 * 本地文件名
	 */
	private static final String MY_FILE_NAME = "/.deviceidInfo/info.dat";
	
	/**
	 * 存储deviceid的json
	 */
	private static final String DEVICEID_JSONINFO = "deviceId_jsoniInfo";
	
	/**
	 * True while run is doing its lookup or retry loop; neither init nor updateDeviceId starts
	 * another task while it is set.
	 */
	private boolean running = false; 
	
	/**
	 * Set once an id has been obtained. It blocks new tasks in init and skips the pause after an
	 * attempt, and only updateDeviceId clears it.
	 */
	private boolean creating = false;
	
	/**
	 * Condition of run's retry loop; cleared on success or by setRunning(false).
	 */
	private boolean isDoWhile = true;

	private Context context;
	
	private String ttid = "";
	
	private String ua    = "anclient";
	
	/**
	 * ttid read back from the stored record. When it differs from the current ttid, the stored id
	 * is not reused and becomes oldDeviceId instead.
	 */
	private String oldTtid;
	
	/**
	 * Previous id sent along with a creation request; when it is non-empty, run forces new_devices
	 * to false.
	 */
	private String oldDeviceId;
	
	private boolean new_devices = false;
	
	/**
	 * Attempts made in the current loop; reset to 0 each time run starts retrying.
	 */
	private int  mRetryNum = 0;
	
	/**
	 * Upper bound on attempts per run; a value of 0 or below is replaced by 1000 when the loop
	 * starts.
	 */
	private int  mMaxTryNum = 10;
	
	/**
	 * Base URL handed to each request helper; empty makes the helper use its own default.
	 */
	private String mApiBaseUrl = "";
	
	private DeviceIdManager(){
		
	}
	
	/**
	 * Creates the shared instance on first use; it has no context until init is called.
	 */
	public static synchronized DeviceIdManager getInstance(){
		if(null == deviceIdManager){
			deviceIdManager = new DeviceIdManager();
		}
		return deviceIdManager;
	}
	
	/**
	 * Stores the id as one JSON string under DEVICEID_JSONINFO, together with the current IMEI,
	 * IMSI, MAC, Android ID, serial and ttid. It then mirrors the same JSON, encrypted, to
	 * external storage. These stored identifiers are what checkInfo later compares against the
	 * device.
	 */
	private void saveDeviceID(String deviceId){
		this.oldDeviceId = deviceId;
	  	Map<String,String> deviceInfo = new HashMap<String,String>();
	  	deviceInfo.put(DEVICEID, deviceId);
	  	deviceInfo.put(IMEI, PhoneInfo.getOriginalImei(context));
	  	deviceInfo.put(IMSI, PhoneInfo.getOriginalImsi(context));
	  	deviceInfo.put(MAC_ADDRESS, PhoneInfo.getLocalMacAddress(context));
	  	deviceInfo.put(ANDROID_ID, PhoneInfo.getAndroidId(context));
	  	deviceInfo.put(SERIAL_NUM, PhoneInfo.getSerialNum());
	  	deviceInfo.put(TTID, ttid);
	  	SharedPreferences sharedata = context.getSharedPreferences(DEVICEID_STORE,0);
	  	SharedPreferences.Editor editor = sharedata.edit();
	  	JSONObject jsonobj = new JSONObject((Map)deviceInfo);
	  	TaoLog.Logi(TAG, "mydeviceId savejson:" + jsonobj.toString());
	  	String json = jsonobj.toString();
	  	editor.putString(DEVICEID_JSONINFO, json);
	  	editor.commit();
	  	saveSign(json);
	}
	
	/**
	 * Writes only when external storage is mounted. The JSON bytes are encrypted with DESede using
	 * the IMEI as key, then Base64 encoded and written to getFileName(). An encoding or encryption
	 * failure is swallowed before the write, so any existing file is left as it was.
	 */
	private void saveSign(String json){
		TaoLog.Logd(TAG, "mydeviceId sign Save！");
		if(isExistsSD()){
			TaoLog.Logi(TAG,"mydeviceId isExistsSD:");
			if(json != null){
				try {
				    byte[] jsonByte = json.getBytes("ISO-8859-1");
					byte[] key = PhoneInfo.getImei(context).getBytes();
					byte[] encryptBytes = DESede.encryptMode(key, jsonByte);
					byte[] result =  Base64.encodeBase64(encryptBytes);
					String resultStr = new String(result, "ISO-8859-1");
					TaoLog.Logi(TAG, "mydeviceId iwrite DeviceId  sign result:" + resultStr);
					try {
						FileOps.write(getFileName(), ByteBuffer.wrap(resultStr.getBytes()));
						TaoLog.Logi(TAG,"mydeviceId iwrite DeviceId  success!");
					} catch (Exception e) {
						e.printStackTrace();
						TaoLog.Logd(TAG,"mydeviceId write DeviceId  fail！");
					}
				} catch (Exception e) {
				}
			}
		}
		
	}
	
	/**
	 * Accepts a record only if its IMEI, IMSI, Android ID and serial each match the device's
	 * current values under isEqual. The first mismatch is logged and returns false, and a null
	 * record also returns false.
	 */
	private boolean checkInfo(JSONObject jsoinfo){
		if(jsoinfo != null){
			String imei = jsoinfo.optString(IMEI);
			String imsi = jsoinfo.optString(IMSI);
			String mac =  jsoinfo.optString(MAC_ADDRESS);
			String android_id = jsoinfo.optString(ANDROID_ID);
			String serial_num = jsoinfo.optString(SERIAL_NUM);
			String orginImei = PhoneInfo.getOriginalImei(context);
			String orginImsi = PhoneInfo.getOriginalImsi(context);
			String orginmac = PhoneInfo.getLocalMacAddress(context);
			String orginAndroid_id = PhoneInfo.getAndroidId(context);
			String orginSerial_num = PhoneInfo.getSerialNum();
			if(!isEqual(imei, orginImei)){
				TaoLog.Logd(TAG, "imei diffenec: imei=" + imei + "  orginImei:" + orginImei);
				return false;
			}
			else if(!isEqual(imsi, orginImsi)){
				TaoLog.Logd(TAG, "imsi diffenec: imsi=" + imsi + "  orginImsi:" + orginImsi);
				return false;
			}
			else if(!isEqual(android_id, orginAndroid_id)){
		 		TaoLog.Logd(TAG, "android_id diffenec: android_id=" + android_id + "  orginAndroid_id:" + orginAndroid_id);
		 		return false;
		 	    }
			else if(!isEqual(serial_num, orginSerial_num)){
				TaoLog.Logd(TAG, "serial_nmu diffenec: serial_nmu=" + serial_num + "  orginSerial_num:" + orginSerial_num);
				return false;
		  	    }
		}
	  	
	  	return jsoinfo != null;
	}
	
	/**
	 * Treats the text "null" like null, and null as equal to the empty string. So isEqual(null,
	 * "") and isEqual("null", "") are true, while isEqual("", "x") reaches equals and is false.
	 */
	private boolean isEqual(String s1, String s2){
 	    if("null".equals(s1)){
 	    	s1 = null;
 	    }
  		if("null".equals(s2)){
 	    	s2 = null;
 	     }

  	    if(s1 == null) {
  		 	return isEmpty(s2);
  	     } else if(s2 ==null){
  		 	return isEmpty(s1);
  		  }

  	    if(!s1.equals(s2)){
  		 	return false;
  	     }
  	    return true;
     }
	
	
	public static boolean isEmpty(String str) { 
        return str == null || str.length() == 0; 
    }
	
	/**
	 * A ttid containing the marker string uses one shared path directly under the storage root.
	 * Any other ttid gets a path under this app's package name, so each such app keeps its own
	 * file.
	 */
	private String getFileName() {
		File sdCardDir = Environment.getExternalStorageDirectory();
		if(ttid != null && ttid.indexOf("taobao_android") >= 0){
			return sdCardDir.getAbsolutePath() + MY_FILE_NAME;
		}else{
			return sdCardDir.getAbsolutePath() + "/" + context.getPackageName() + MY_FILE_NAME;
		}
		  
	}
	
	/**
	 * Content that starts with { and ends with } is plain JSON: it is returned unchanged and also
	 * re-saved in encrypted form. Anything else is Base64-decoded and decrypted with the IMEI key.
	 * On any failure the input is returned as is, and a corrupt file then fails JSON parsing,
	 * which makes getSaveDeviceId return null.
	 */
	private String getUnSignInfo(String info){
		String result = info;
  	       try{
			   if(!isEmpty(result)){
			   	if("{".equals(result.substring(0, 1)) && "}".equals(result.substring(result.length()-1))){
			   		saveSign(result);//数据为明文保存利用json本地签名
			   	}else{
			   		byte[] key = PhoneInfo.getImei(context).getBytes();
			   		byte[] inputByte = Base64.decodeBase64(result.getBytes("ISO-8859-1"));
					byte[] unSignByte = DESede.decryptMode(key, inputByte);
			   		result = new String(unSignByte, "ISO-8859-1");
			   	}
			 }
		  	}catch (Exception e) {
		  	}
		  	return result;
	}
	
	/**
	 * Returns {id, ttid} from SharedPreferences when a non-empty id is stored there. Otherwise it
	 * returns the pair from the external file if checkInfo passes. If the file's identifiers
	 * differ, the file is deleted and a pair of two nulls is returned. null means nothing usable
	 * was found or a step threw.
	 */
	private String[] getSaveDeviceId(){
		String[] deviceIdArr = new String[2];
        try {
			SharedPreferences sharedata = context.getSharedPreferences(DEVICEID_STORE,0);
			String deviceInfo = sharedata.getString(DEVICEID_JSONINFO, "");
			TaoLog.Logi(TAG, "mydeviceId  getSharedPreferences  deviceInfo:" + deviceInfo);
			if(!isEmpty(deviceInfo)){
				JSONObject jsoinfo = new JSONObject(deviceInfo);
				String deviceId = jsoinfo.optString(DEVICEID);
				String ttid = jsoinfo.optString(TTID);
				if(!isEmpty(deviceId)){
					deviceIdArr[0] = deviceId;
					deviceIdArr[1] = ttid;
					return deviceIdArr;
				}
			}
	  	  	if(isExistsSD()){
		  		String sd_data = new String(FileOps.read(getFileName()));
		  		TaoLog.Logi(TAG, "mydeviceId  getsd  deviceInfo:" + sd_data);
		  		String unsigninfo = getUnSignInfo(sd_data);

		  		TaoLog.Logi(TAG, "mydeviceId  getsd  unsign deviceInfo:" + unsigninfo);
		  		
		  		if(!isEmpty(unsigninfo)){
		  			JSONObject sdinfo = new JSONObject(unsigninfo);
		  			//判断imei等信息是否同本机一致，一致取值，否则删除sd卡中的数据
		  			if(checkInfo(sdinfo)){
		  				TaoLog.Logi(TAG, "mydeviceId  getsd  deviceInfo same");
		  				deviceIdArr[0] = sdinfo.optString(DEVICEID);
		  				deviceIdArr[1] = sdinfo.optString(TTID);
		  				return deviceIdArr;
		  			}else{
		  				TaoLog.Logi(TAG, "mydeviceId  getsd  deviceInfo difference");
		  				deleteSdDeviceId();
		  				return deviceIdArr;
		  			}
		  		}
		  	}
        }catch (Exception e) {
        	
        }
        deviceIdArr = null;
        return deviceIdArr;
	}
	
	/**
	 * Discards the current id but keeps it as oldDeviceId for the next request, then wipes both
	 * stored copies. creating must be cleared before the check below, or a manager that already
	 * holds an id would never start a new run. setRunning(true) re-arms the loop flag.
	 */
	public void updateDeviceId(){
		this.oldDeviceId = deviceId;
		this.deviceId = null;
		this.creating = false;
		TaoLog.Logi(TAG, "updateDeviceId  oldDeviceId" + oldDeviceId);
		//删除本地存储数据
		deleteSharePreferenceId();
		deleteSdDeviceId();
	    if(!running 
	    		&& !creating){
	    	setRunning(true);
	    	new SingleTask(this, 1).start();
	    }
	}
	
	private void deleteSharePreferenceId(){
		TaoLog.Logi(TAG, "mydeviceId  deleteSharePreferenceId");
		SharedPreferences sharedata = context.getSharedPreferences(DEVICEID_STORE,0);
		SharedPreferences.Editor editor = sharedata.edit();
		// Putting null removes the key, so later reads get the "" default and are treated as
		// empty.
		editor.putString(DEVICEID_JSONINFO, null);
		editor.commit();
	}
	
	private void deleteSdDeviceId(){
		 TaoLog.Logi(TAG, "mydeviceId  deleteSdDeviceId");
		 FileOps.delete(getFileName());
	}
	@Override
	public String getDeviceId(){
		String result = deviceId;
		if(isEmpty(result)){
			result = getSharePreferenceDeviceId();
			if(isEmpty(result)){
				result = null;
			}
		} 
		return result;
	}
	
	private String getSharePreferenceDeviceId(){
		String result = null;
		if(context != null){
			SharedPreferences sharedata = context.getSharedPreferences(DEVICEID_STORE,0);
			String deviceInfo = sharedata.getString(DEVICEID_JSONINFO, "");
			TaoLog.Logi(TAG, "mydeviceId  getSharedPreferences  deviceInfo:" + deviceInfo);
			if(!isEmpty(deviceInfo)){
				try {
					JSONObject jsoinfo = new JSONObject(deviceInfo);
					result = jsoinfo.optString(DEVICEID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	private static Boolean isExistsSD() {
		  if (Environment.getExternalStorageState().equals(
		    android.os.Environment.MEDIA_MOUNTED)) {
		   return true;
		  }
		  return false;
	}
	
	/**
	 * Must be called before anything else, because every storage call needs the context it sets.
	 * The application context is kept so the singleton holds no Activity. A call made while a run
	 * is active, or after an id was obtained, only updates the fields.
	 */
	public void init(Context cxt,String ttid ,boolean new_device){
		TaoLog.Logd(TAG, "mydeviceId start runing：" + running + " creating:" + creating + " deviceId:" + deviceId);
		this.context  = cxt.getApplicationContext();
		this.ttid     = ttid;
		this.new_devices = new_device;
		if(!running && !creating) {
			new SingleTask(this, 1).start();
		}
	}

	@Override
	public void run() {
		TaoLog.Logd(TAG, "mydeviceId Thread run");
		running = true;
		String[] result = getSaveDeviceId();
	    // A stored id is reused only when its ttid matches the current one; otherwise it becomes
	    // oldDeviceId for the request. After a mismatch deletion the pair is two nulls, so nothing
	    // is reused.
	    if(result != null && result.length == 2){
	    	oldTtid = result[1];
	    	if(ttid == null || !ttid.equals(oldTtid)){
	    		TaoLog.Logi(TAG,"mydeviceId  ttid difference ");
		    	oldDeviceId = result[0];
	    	}else{
				deviceId = result[0];
	    	}
		}
		// Found locally: the id is broadcast without any network call, and creating is set so init
		// starts no further runs.
		if(!isEmpty(deviceId)){
			running = false;
			creating = true;
			Intent broadcast=new Intent(ACTION_CREATE_NEW_DEVICEID);   
			broadcast.putExtra(DEVICEID, deviceId);
			context.sendBroadcast(broadcast);
		}else{
			isDoWhile = true;
			mRetryNum = 0;
			// With the default cap of 10, every failed attempt is followed by a 5-second sleep.
			// Ten failures therefore spend about 50 seconds waiting, plus request time.
			if(mMaxTryNum<=0) mMaxTryNum = 1000;
			while(isDoWhile && (mRetryNum<mMaxTryNum)) {
				++mRetryNum;
				try {
					TaoLog.Logd(TAG, "mydeviceId start begin connection oldDeviceId:" + oldDeviceId);
					// Any previous id forces a reuse request, whatever flag was passed to init.
					if(!isEmpty(oldDeviceId)){
						new_devices = false;
					}
					CreateDeviceIdConnectorHelper createdeviceIdHelper = new CreateDeviceIdConnectorHelper(new_devices, oldDeviceId, context,mApiBaseUrl);
					ApiConnector apiConnector = new ApiConnector(
							context.getApplicationContext(), ua,
							createdeviceIdHelper, null);
					        deviceId = (String) apiConnector.syncConnect(null, null, 1);
					TaoLog.Logi(TAG, "mydeviceId create deviceId :" + deviceId);
					// A null or empty result counts as failure: the fail action is broadcast and
					// the loop pauses and tries again. On success the id is stored first, then the
					// loop ends and creating blocks further runs.
					if(!isEmpty(deviceId)){
						saveDeviceID(deviceId);
						isDoWhile = false;
						creating = true;
						
						Intent broadcast=new Intent(ACTION_CREATE_NEW_DEVICEID);   
						broadcast.putExtra(DEVICEID, deviceId);
						context.sendBroadcast(broadcast);
						TaoLog.Logd(TAG, "send BroadCast");
					}else{
						Intent broadcast=new Intent(ACTION_CREATE_NEW_DEVICEID_FAIL);   
						context.sendBroadcast(broadcast);
						TaoLog.Logd(TAG, "send BroadCast");
					}
					
					
				} catch (Exception e) {
					Intent broadcast=new Intent(ACTION_CREATE_NEW_DEVICEID_FAIL);   
					context.sendBroadcast(broadcast);
					e.printStackTrace();
				}
				// Pauses only after an attempt that produced no id.
				if(!creating){
					try {
						TaoLog.Logi(TAG, "mydeviceId Thread.sleep(10000)");
						Thread.sleep(5*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}	 
			// Cleared however the loop ended, whether by success, setRunning(false) or running out
			// of attempts. After a failure deviceId stays null or empty.
			running = false;
		}	
	}
	
	/**
	 * 设置isDoWhile
	 * Description
	 * isDoWhile 为false时线程终止
	 * @param isDoWhile
	 */
	public void setRunning(boolean isDoWhile){
		// The loop reads this flag only before each attempt, so an attempt or sleep already under
		// way finishes first.
		this.isDoWhile = isDoWhile;
	}
	
	/**	
	 * 设置UA
	 * @param ua
	 */
	public void setUserAgent(String ua){
		this.ua = ua;
	}

	/**
	 * 设置重试次数
	 * @param mMaxTryNum
	 */
	public void setmMaxTryNum(int mMaxTryNum) {
		// Takes effect the next time run starts retrying; 0 or below means 1000.
		this.mMaxTryNum = mMaxTryNum;
	}
	/**
	 *   ApiBaseUrl
	 */
	public void mApiBaseUrl(String apiBaseUrl){
		// Read each time a request helper is built, so a change applies from the next attempt.
		this.mApiBaseUrl = apiBaseUrl;
	}
  }
