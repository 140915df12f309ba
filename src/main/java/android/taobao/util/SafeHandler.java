/*
 * Wraps Handler's dispatch in a try so a handler's failure is logged with the message's what code;
 * the constructors only pass through.
 */
package android.taobao.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that logs an exception thrown while handling a message instead of letting it end the
 * looper's thread.
 */
public class SafeHandler extends Handler {

	public SafeHandler() {
		super();
	}

	public SafeHandler(Handler.Callback callback) {
		super(callback);
	}

	public SafeHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}

	@Override
	public void dispatchMessage(Message msg) {
		try {
			super.dispatchMessage(msg);
		} catch (Exception e) {
			TaoLog.Loge("SafeHandler", "dispatchMessage " + msg.what + " failed: " + e);
			e.printStackTrace();
		}
	}
}
