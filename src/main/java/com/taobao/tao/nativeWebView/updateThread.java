package com.taobao.tao.nativeWebView;

import android.app.Application;
import android.content.Context;
import android.taobao.connector.ApiConnector;
import android.taobao.util.TaoLog;

import com.taobao.tao.nativeWebView.connectorhelper.ResConnHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Refreshes each prepared resource of a ResourceUpdater with a conditional HTTP GET and writes new
 * content to its local path. Under the updater's lock it takes the next entry and reads the stored
 * time, which is sent as If-Modified-Since. A 200 body is saved, with URLs inside CSS rewritten
 * against the file's directory. Under the lock again it marks the entry done, records it in
 * updatedRes and stores the Last-Modified time. It pauses 500 ms between requests and runs until
 * running is cleared or a pass ends without failures.
 */
class updateThread implements Runnable {
	
	final ResourceUpdater outer;
	private ResConnHelper helper;
	private ApiConnector connector;
	private CssUrlRewriter cssRewriter;

	public updateThread(ResourceUpdater outer, Context context) {
		this.outer = outer;
		helper = new ResConnHelper();
		connector = new ApiConnector((Application) context.getApplicationContext(),
				"",helper, null);
		helper =(ResConnHelper)connector.getConnectorHelper();
		cssRewriter=new CssUrlRewriter();
	}

	public void run() {
		while (outer.running) {
			String[] info = null;
			int i=0;
			String lastCheckTime=null;
			synchronized (outer) {
				// Takes the entry at index, which is null if already done. Reaching the end after
				// a failure starts a new pass from 0; reaching it with no failure and nothing
				// taken ends the thread.
				if (outer.index < outer.preparedRes.size()) {
					i=outer.index;
					info = (String[]) outer.preparedRes.get(outer.index);
				}
				outer.index++;
				if (outer.index >= outer.preparedRes.size() && outer.failed) {
					outer.index = 0;
					outer.failed = false;
				} else if (outer.index >= outer.preparedRes.size()
						&& !outer.failed && info == null) {
					break;
				}
				if (info != null)
					lastCheckTime = outer.resVMgr.getVersion(info[1]);
			}
			// Entries already finished are skipped after a 100 ms pause.
			if (info == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			Map<String, Serializable> map = new HashMap<String, Serializable>();
			File file = new File(info[1]);
			long lastModified=0;
			String text = null;
			if (lastCheckTime != null) {
				map.put("If-Modified-Since", lastCheckTime);
				TaoLog.Loge("If-Modified-Since", lastCheckTime);
			}
			helper.setUrl(info[0]);
			text = (String) connector.syncConnect(null, map);
			
			int code = -1;
			if (map.containsKey("response-code")) {
				String c = (String) map.get("response-code");
				code = Integer.parseInt(c);
			}
			TaoLog.Loge("RES_CODE:",code+"");
			boolean download=false;
			// A body containing "html" is not written, even with status 200.
			if ( code == 200 && text!= null && text.length() > 0 && !text.contains("html")) {
				if (map.containsKey("last-modified")) {
					lastModified = Date.parse((String) map.get("last-modified"));
				}
				file.delete();
				FileOutputStream out = null;
				try {
					file.getParentFile().mkdirs();
					file.createNewFile();
					out = new FileOutputStream(file);
					int lastUrlSep=info[0].lastIndexOf("/");
					if (info[0].endsWith("css") && lastUrlSep!=-1) {
						text=cssRewriter.insertIntoUrls(text,info[0].substring(0, lastUrlSep+1));
					}
					if(text==null){
						file.delete();
						download=false;
					}else
						if (info[0].endsWith("css") && lastUrlSep!=-1 || !info[0].endsWith("css")) {
							out.write(text.getBytes("UTF-8"));
							download=true;
						}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			synchronized (outer) {
				// 200 and 304 both finish an entry; 304 means the local copy is current, so it
				// goes to updatedRes without a write. A -1 (no response code) marks the pass
				// failed so the entry is tried again; other codes leave the entry in place without
				// setting failed.
				if (code == 200 || code == 304) {
					outer.preparedRes.set(i, null);
					if (code == 200 && download) {
						if (lastModified != 0) {
							// Last-Modified is stored back in HTTP date form in GMT, ready to be
							// the next If-Modified-Since value.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"EEE, dd MMM yyyy HH:mm:ss 'GMT'",
									Locale.ENGLISH);
							sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
							String time = sdf
									.format(new Date(lastModified));

							outer.resVMgr.setVersion(info[1], time);
						}
						outer.updatedRes.add(info);
					}
					if (code == 304) {
						outer.updatedRes.add(info);
					}
				} else if (code == -1) {
					outer.failed = true;

				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
