/*
 * Keeps push-service identity values in two private SharedPreferences files and tracks which push
 * message IDs have already been seen. The push key, device ID and nickname share the file
 * push_Key_storage, while the session ID lives alone in a file named push_sid. Each getter returns
 * an empty string when nothing has been stored. checkMessagesId and saveMessageIds record IDs in a
 * FileCache directory named PushMessageIds, keyed by the ID itself. A single ID passed to
 * saveMessageIds is therefore reported as already present by later checkMessagesId calls.
 */
package android.taobao.push.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.taobao.filecache.FileCache;
import android.taobao.filecache.FileDir;
import android.taobao.util.TaoLog;

import java.nio.ByteBuffer;

public class PushUtils {
	
		public static final String PUSHSERVICE_SID = "push_sid";
		public static final String PUSH_KEY_STORAGE = "push_Key_storage";
		public static final String PUSH_KEY = "push_Key";
		public static final String PUSH_DEVICEINFO_DEVICEID = "deviceId";
		public static final String PUSH_DEVICEINFO_NICKNAME = "userName";
		
		/**
		 * maintain the push key, device id and nick name to SharedPreferences
		 */
		public static void savePushInfo(Context context, String pushKey,
				String deviceId, String nickName) {
			TaoLog.Logd("push", "savePushKey:" + pushKey);
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_KEY_STORAGE, Activity.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(PUSH_KEY, pushKey);
			editor.putString(PUSH_DEVICEINFO_DEVICEID, deviceId);
			editor.putString(PUSH_DEVICEINFO_NICKNAME, nickName);
			// commit writes the three values together, synchronously on the calling thread.
			editor.commit();
		}
		
		/**
		 * maintain the PushSid to SharedPreferences
		 */
		public static void savePushSid(Context context, String sid) {
			// Uses its own preferences file, named the same as its key, rather than
			// push_Key_storage, so clearPushInfo does not remove the session ID.
			SharedPreferences preferences = context.getSharedPreferences(
					PUSHSERVICE_SID, Activity.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(PUSHSERVICE_SID, sid);
			editor.commit();
			TaoLog.Logd("push", "savePushSid :" + sid);
		}
		
		
		/**
		 * get push key from SharedPreferences
		 */
		public static String getPushKey(Context context) {
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_KEY_STORAGE, Activity.MODE_PRIVATE);
			String pushKey = preferences.getString(PUSH_KEY, "");
			TaoLog.Logd("push", "getpushKey:" + pushKey);
			return pushKey;
		}
		
		/**
		 *  get PushSid from SharedPreferences
		 */
		public static String getPushSid(Context context) {
			SharedPreferences preferences = context.getSharedPreferences(PUSHSERVICE_SID,
					Activity.MODE_PRIVATE);
			String sid = preferences.getString(PUSHSERVICE_SID, "");
			// The literal text "null" is treated the same as a missing value, so callers only need
			// to test for the empty string.
			if(sid == null || "null".equals(sid)){
				sid = "";
			}
			TaoLog.Logd("push", "getPushSid  :" + sid);
			return sid;
		}
		
		/**
		 * get DeviceId from SharedPreferences
		 */
		public static String getPushDeviceID(Context context) {
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_KEY_STORAGE, Activity.MODE_PRIVATE);
			String deviceId = preferences.getString(PUSH_DEVICEINFO_DEVICEID, "");
			TaoLog.Logd("push", "getDeviceId:" + deviceId);
			return deviceId;
		}

		/**
		 * get nickName from SharedPreferences
		 */
		public static String getPushNick(Context context) {
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_KEY_STORAGE, Activity.MODE_PRIVATE);
			String nick = preferences.getString(PUSH_DEVICEINFO_NICKNAME, "");
			TaoLog.Logd("push", "getpushNick:" + nick);
			return nick;
		}
		/**
		 * clear the push info from SharedPreferences
		 */
		public static void clearPushInfo(Context context) {
			SharedPreferences preferences = context.getSharedPreferences(
					PUSH_KEY_STORAGE, Activity.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// Removes every key in push_Key_storage (push key, device ID and nickname); the
			// separate session ID file is left untouched.
			editor.clear();
			editor.commit();
		}
		
		
		/**
		 * Takes a comma-separated list of message IDs and returns, comma-joined in input order,
		 * those not already in the cache, while recording every ID so that a repeat call reports
		 * none of them. Example: the cache holds "b" and the input is "a,b,c"; the result is
		 * "a,c", and afterwards the cache holds a, b and c.
		 */
		public static String checkMessagesId(Application app , String messageId){
				TaoLog.Logd("push", "push checkMessagesId:" + messageId);
				FileDir fileDir =  FileCache.getInsatance(app).getFileDirInstance("PushMessageIds", true);
				if(fileDir == null){
					// If the lookup with the flag true yields no directory, it retries with false;
					// if both return null, the input is returned unchanged, so every ID counts as
					// new.
					fileDir = FileCache.getInsatance(app).getFileDirInstance("PushMessageIds", false);
				}
				
				if(fileDir != null)
				{
					fileDir.init(null, null);
					String[] messageIds = messageId.split(",");
					String messListNoExist = "";
					for(int i=0; i<messageIds.length; i++){
						String message = messageIds[i];
						TaoLog.Logd("push", "push checkMessagesId message is messageId：" + message);
						if(fileDir.read(message) == null){
							TaoLog.Logd("push", "push checkMessagesId message is null");
							messListNoExist += message + ",";
						}
						else
						{
							TaoLog.Logd("push", "push checkMessagesId exist message:" + message);
						}
						
						// The write comes after the read whether or not the ID existed, so the
						// check above sees the state from before this call; each entry's content
						// is the ID's own bytes.
						fileDir.write(message, ByteBuffer.wrap(message.getBytes()));
					}
					
					// Drops the trailing comma added after each new ID; when every ID already
					// existed, the result stays empty.
					if(messListNoExist.length() > 0)
						messListNoExist = messListNoExist.substring(0, messListNoExist.length()-1);
					
					TaoLog.Logd("push", "push checkMessagesId return:" + messListNoExist); 
					return messListNoExist;
				}
				
				return messageId;
		}
		
		/**
		 * Marks an ID as seen without reporting anything back; it uses the same directory lookup
		 * and fallback as checkMessagesId, and writes nothing if both lookups return null.
		 */
		public static void saveMessageIds(Application app , String messageId){
				TaoLog.Logd("push", "push saveMessageIds:" + messageId);
				FileDir fileDir =  FileCache.getInsatance(app).getFileDirInstance("PushMessageIds", true);
				if(fileDir == null){
					fileDir = FileCache.getInsatance(app).getFileDirInstance("PushMessageIds", false);
				}
				
				if(fileDir != null)
				{
					// The whole argument string is stored as one entry, without splitting on commas.
					fileDir.init(null, null);
					fileDir.write(messageId, ByteBuffer.wrap(messageId.getBytes()));
				}
		}
}
