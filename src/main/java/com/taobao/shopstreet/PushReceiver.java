/*
 * Runs a started service that keeps one MessagePoller worker going and turns the JSON messages it
 * delivers into status-bar notifications. The static start and setPushEnabled entry points read
 * the stored push switch and start or stop the service. onStartCommand then calls startWorker,
 * which keeps a live poller or creates one and registers this service as its listener. The poller
 * calls onMessage, which, depending on the message type, stops polling, asks for a reconnect, or
 * queues each entry's id with the poller and posts a notification. onDestroy stops the poller
 * through stopWorker.
 */
package com.taobao.shopstreet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.taobao.util.PhoneInfo;
import android.util.Log;

import com.taobao.shopstreet.b.MessageListener;
import com.taobao.shopstreet.b.MessagePoller;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends Service implements MessageListener {

	static public String appName = "IShopping";
	static public String title = "爱逛街";
	/**
	 * Built from appName, this gives "IShopping.START"; onStartCommand does not check the action,
	 * so any start request starts the worker.
	 */
	private static final String actionStart = appName + ".START";
	/**
	 * Replaced and cleared only inside the synchronized startWorker and stopWorker; onMessage
	 * null-checks each use because stopWorker may already have cleared it.
	 */
	MessagePoller worker;

	private int notificationId;

	private ConnectivityManager connectivityManager;
	private NotificationManager notificationManager;
	private String androidId;

	/**
	 * Unless the push switch is off, every call sends the START action, and each delivery reaches
	 * onStartCommand, which starts a worker unless one is still running.
	 */
	static public void start(Context c) {
		if (!isPushEnabled())
			return;
		Intent serviceIntent = new Intent(c, PushReceiver.class);
		serviceIntent.setAction(actionStart);
		c.startService(serviceIntent);
	}

	/** The settings' push switch, on until the user turns it off. */
	static public boolean isPushEnabled() {
		return Prefs.getInstance().getBoolean("push_enabled", true);
	}

	/** Keeps the switch and starts or stops the service to match. */
	static public void setPushEnabled(Context c, boolean enabled) {
		Prefs.getInstance().putBooleanAndCommit("push_enabled", enabled);
		if (enabled)
			start(c);
		else
			c.stopService(new Intent(c, PushReceiver.class));
	}

	/**
	 * Synchronized with stopWorker so a start and a stop cannot interleave on the field. A poller
	 * that is still alive is kept; an ended one is replaced. The listener is set before start so
	 * that no callback arrives without a receiver.
	 */
	private synchronized void startWorker() {
		if (worker != null && worker.isAlive())
			return;
		worker = new MessagePoller();
		worker.setListener(this);
		worker.start();
	}

	/**
	 * Builds one notification from a message's content object, where "msg" becomes the text and
	 * "target" picks the activity. A JSONException, for example a missing "msg" or a target of 2
	 * without "tagId", falls back to empty text and the main screen.
	 */
	private void showNotification(JSONObject target) {

		int icon = R.drawable.icon;

		Notification notification = new Notification();

		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.icon = icon;
		notification.when = System.currentTimeMillis();

		String text;
		Intent intent;
		try {
			text = target.getString("msg");
			// "target" selects the screen the notification opens
			switch (target.getInt("target")) {
			// -1 and -2 open the liked screen, -3 and -4 the comments screen, and -5 the fans list
			// of the given "userId", passed as a string.
			case -1:
			case -2:
				intent = new Intent(this, BeLikedActivity.class);
				break;
			case -3:
			case -4:
				intent = new Intent(this, CommentsOnMeActivity.class);
				break;
			case -5:
				intent = new Intent(this, FollowsAndFansActivity.class);
				intent.putExtra("fan", true);
				intent.putExtra("uid", Long.toString(target.getLong("userId")));
				break;
			// 0, 1, 4, 6 and every unlisted value open the main screen.
			case 0:
				intent =  new Intent(this, ShopStreetActivity.class);
				break;
			case 1:
				intent =  new Intent(this, ShopStreetActivity.class);
				break;
			// 2 and 3 open the item list, as type 4 with "tagId" or as type 3 with "keyword"; type
			// 3 with a keyword is the same intent SearchActivity builds.
			case 2:
				intent = new Intent(this, ItemListActivity.class);
				intent.putExtra("type", 4);
				intent.putExtra("tagId", target.getString("tagId"));
				break;
			case 3:
				intent = new Intent(this, ItemListActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("keyword", target.getString("keyword"));
				break;
			case 4:
				intent =  new Intent(this, ShopStreetActivity.class);
				break;
			case 5:
				intent = new Intent(this, ActivityActivity.class);
				intent.putExtra("id", target.getString("id"));
				break;
			case 6:
				intent = new Intent(this, ShopStreetActivity.class);
				break;
			// 7 opens MyDoubleTwelve only when a non-empty session id is stored; without one it
			// falls back to the main screen.
			case 7:
				String sid = UserSession.getSid();
				if (sid != null && sid.length() > 0) {
					intent = new Intent(this, MyDoubleTwelve.class);
				} else {
					intent =  new Intent(this, ShopStreetActivity.class);
				}
				break;
			default:
				intent =  new Intent(this, ShopStreetActivity.class);
			}
		} catch (JSONException e) {
			text = "";
			intent =  new Intent(this, ShopStreetActivity.class);
		}

		// The notification id as request code gives each notification its own PendingIntent, so
		// each one opens its own intent's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId,
				intent, 0);
		
		notification.setLatestEventInfo(this, title, text, contentIntent);
		// A new id per notification keeps earlier ones visible instead of replacing them; the
		// counter is seeded from the clock in onCreate.
		notificationManager.notify(notificationId, notification);
		notificationId++;
	}

	/**
	 * Asks the poller to stop and drops the reference, so the next startWorker builds a fresh
	 * poller instead of checking the old one.
	 */
	private synchronized void stopWorker() {
		if (worker != null) {
			worker.stopPolling();
			worker = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The cast keeps the low 32 bits of the millisecond clock, so the seed can be negative;
		// notification ids only need to differ from one another.
		notificationId = (int) System.currentTimeMillis();

		androidId = PhoneInfo.getAndroidId(this);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		stopWorker();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		startWorker();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand and startWorker again.
		return START_STICKY;
	}

	@Override
	public void onMessage(String message) {
		Log.d("1111", message);
		
		try {
			JSONObject json = new JSONObject(message);			
			switch(json.getInt("type")) {
			case 0:
				if (worker != null)
					worker.stopPolling();
				break;
			case 1:
				if (worker != null)
					worker.setConnectPending(true);
				break;
			case 2:
				JSONArray array = json.getJSONArray("st");
				int count = array.length();
				// Each entry's "v" is queued with the poller before its "content" is shown. A
				// JSONException part-way through keeps the earlier entries queued and shown, skips
				// the rest, and is answered with a reconnect by the catch block.
				for(int i = 0; i < count; i++) {
					JSONObject o = array.getJSONObject(i);
					String v = o.getString("v");
					if (worker != null)
						worker.queueMessageId(v);
					showNotification(o.getJSONObject("content"));
				}
				// After a complete batch, the poller is asked to reconnect.
				if (worker != null)
					worker.setConnectPending(true);
				break;
			case 3:
				if (worker != null)
					worker.stopPolling();
			}
		} catch (JSONException e) {
			// Unparseable messages also trigger a reconnect.
			if (worker != null)
				worker.setConnectPending(true);
		}
	}

}
