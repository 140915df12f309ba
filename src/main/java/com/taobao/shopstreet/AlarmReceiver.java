/*
 * Service that the follow alarm starts at an activity's start time. Each start that carries an
 * intent posts one notification saying the named activity is about to begin; tapping it opens
 * ActivityDetailActivity for that id. The service then stops itself.
 */
package com.taobao.shopstreet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlarmReceiver extends Service{
	
	public static String appName = "爱逛街";
	
	private NotificationManager notificationManager;
	private int notificationId;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The counter starts at 0 for each new service instance and goes up by one per
		// notification.
		notificationId = 0;
		notificationManager = (NotificationManager)getSystemService(AlarmReceiver.NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			String activityId = intent.getStringExtra("activityId");
			String activityName = intent.getStringExtra("activityName");
			showNotification(activityId, activityName);
		}
		stopSelf();
		// The service stops after each start and is not restarted by the system if killed.
		return Service.START_NOT_STICKY;
	}
	
	private void showNotification(String activityId, String activityName){
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.icon = R.drawable.icon;
		notification.when = System.currentTimeMillis();
		
		Intent intent = new Intent(AlarmReceiver.this, ActivityDetailActivity.class);
		intent.putExtra("id", activityId);
		String tickerText = activityName + " 活动即将开始！";
		// With request code 0, no action, and FLAG_UPDATE_CURRENT, the existing PendingIntent
		// takes the newest extras, so the latest id replaces the earlier one.
		PendingIntent detailIntent = PendingIntent.getActivity(AlarmReceiver.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(AlarmReceiver.this, appName, tickerText, detailIntent);
		notificationManager.notify(notificationId, notification);
		notificationId++;
	}

}
