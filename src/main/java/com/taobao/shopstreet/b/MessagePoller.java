/*
 * Runs a background loop that, whenever a connect is pending, sends one HTTP GET to the push
 * server. The request carries the Android id, the stored session id and any queued message ids,
 * and a non-empty body returned with status 200 goes to the listener. Between requests, and while
 * nothing is pending, the loop sleeps two seconds, so the thread idles until
 * setConnectPending(true) is called again. stopPolling ends the loop once the current pass
 * finishes.
 */
package com.taobao.shopstreet.b;

import android.taobao.util.PhoneInfo;

import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.c.UserSession;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

/**
 * 消息查询线程
 */
public class MessagePoller extends Thread {
	/** 运行状态 */
	private boolean running = true;
	/** 监听器 */
	private MessageListener listener;
	/** 待发送的消息ID，多个以逗号分隔 */
	private String messageId;
	/** 是否需要建立连接 */
	private boolean connectPending = true; 
	
	/** 停止线程
	 */
	public void stopPolling() {
		running = false;
	}
	
	/** 设置监听器
	 * @param listener 监听器
	 */
	public void setListener(MessageListener listener) {
		this.listener = listener;
	}
	
	/** 记录消息ID，在下次建立连接时一并发送
	 * @param messageId
	 */
	public void queueMessageId(String messageId) {
		// Null or empty ids are ignored; others are joined with commas, so queuing "7" and then
		// "9" gives "7,9".
		if (messageId != null && messageId.length() > 0) {
			if (this.messageId != null && this.messageId.length() > 0) {
				this.messageId += ',' + messageId;
			} else {
				this.messageId = messageId;
			}
		}
	}
	
	/** 设置重连标志
	 * @param pending
	 */
	public void setConnectPending(boolean pending) {
		connectPending = pending;
	}
	
	@Override
	public void run() {
		while (running) {
			// With nothing pending the loop only sleeps, checking running and connectPending every
			// two seconds.
			if (!connectPending) try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} else {
				// Cleared before the request, so each setConnectPending(true) causes one request;
				// setting it again during a request causes another round.
				connectPending = false;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// the JVM proxy setting (http.proxyHost) applies here as it does to HttpURLConnection
				httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
				String url = "http://push.example/buildconnection.do?appId=" + "YOUR_APP_ID" + "&dt=" + PhoneInfo.getAndroidId(ShopStreetApp.instance) + "&sid=" + UserSession.getSid();
				// Queued ids go out with this request and are then dropped, whether or not the
				// request succeeds.
				if (messageId != null && messageId.length() > 0) {
					url += "&messageId=" + messageId;
					messageId = null;
				}
				HttpGet request = new HttpGet(url);
				// Every failure, unchecked ones included, is printed and swallowed so the loop
				// keeps running.
				try {
					HttpResponse response = httpClient.execute(request);
					// Only a 200 status with a non-empty body reaches the listener; every other
					// reply is discarded.
					if (response != null && response.getStatusLine().getStatusCode() == 200) {
						String json = EntityUtils.toString(response.getEntity());
						if (json != null && json.length() > 0) {
							listener.onMessage(json);
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Pause two seconds after each request before checking the flags again.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
