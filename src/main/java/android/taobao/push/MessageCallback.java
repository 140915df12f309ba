/*
 * The push service hands each message's JSON content to parseContent with its type, then passes
 * the finished message to onMessage.
 */
package android.taobao.push;

import android.taobao.push.helper.PushMessageDO;

import org.json.JSONObject;

/**
 * The application's side of the push service: it reads the content of each message of its types
 * and gets every new message once.
 */
public interface MessageCallback {
	/** The content object for a message of that type, set as the message's content. */
	Object parseContent(JSONObject content, String type);

	void onMessage(PushMessageDO message);
}
