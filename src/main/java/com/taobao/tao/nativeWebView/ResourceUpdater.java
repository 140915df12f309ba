/*
 * Keeps local copies of the resources listed in the resList.dat asset up to date. updateRes reads
 * the semicolon-separated URL list, orders it by use count and pairs each URL with a path under
 * the app's files directory. It then starts an updateThread, which walks preparedRes using index
 * and failed under this object's lock and records finished entries in updatedRes. destory stops
 * that loop and drops the singleton.
 */
package com.taobao.tao.nativeWebView;

import android.content.Context;
import android.taobao.threadpool2.ThreadPage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ResourceUpdater {
	private static ResourceUpdater resUpdater;
	private ResUsedCounter resCounter;
	ResVersionMgr resVMgr;
	private Context context;
	/**
	 * Entries are {remote URL, local path}; updateThread sets an entry to null once it is handled.
	 */
	List preparedRes;
	List updatedRes;
	int index;
	/**
	 * When set, updateThread starts another pass from 0 on reaching the end of preparedRes.
	 */
	boolean failed;
	private File folder;
	private final String filename = "resList.dat";
	boolean running = true;

	protected ResourceUpdater(Context context) {
		index = 0;
		failed = false;
		this.context = context;
		resCounter = new ResUsedCounter(context);
		resVMgr = new ResVersionMgr(context);
		folder = context.getFilesDir();
		updatedRes = new ArrayList();
	}

	private List prepareUpdList() {
		String[] reses = readUpdList();
		List l = new ArrayList();
		if (reses == null || reses.length == 0) {
			return l;
		}
		// The key count*1000+i sorts by use count and then by list position. Inserting each value
		// at the front reverses that, so the most used comes first. Example: counts 2 and 0 for
		// entries 0 and 1 give keys 2000 and 1, so entry 0 ends up first.
		TreeMap t = new TreeMap();
		int len = reses.length;
		for (int i = 0; i < len; i++) {
			t.put(new Integer(resCounter.readUsedCount((String) reses[i])
					* 1000 + i), (String) reses[i]);
		}

		Object[] usedRes = t.values().toArray();
		len = usedRes.length;
		for (int i = 0; i < len; i++) {
			String name = toLocalUrl((String) usedRes[i]);
			if (name != null) {
				l.add(0, new String[] { (String) usedRes[i], name });
			}
		}
		return l;
	}

	private String getFileName(String url) {
		String name = null;
		int index = url.indexOf("//");
		if (index != -1 && index < url.length() - 1) {
			name = url.substring(index + 1);
		}
		return name;
	}

	public static synchronized ResourceUpdater getInstance(Context context) {
		if (resUpdater == null) {
			resUpdater = new ResourceUpdater(context);
		}
		return resUpdater;
	}

	private String[] readUpdList() {
		InputStreamReader rd = null;
		InputStream in = null;
		char[] c = new char[255];
		StringBuffer lines = new StringBuffer();
		try {

			int len;
			in = context.getAssets().open(filename);
			rd = new InputStreamReader(in);
			while ((len = rd.read(c, 0, 255)) != -1) {
				lines.append(new String(c, 0, len));
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (rd != null)
					rd.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String content = lines.toString();
		if (content == null || filename.length() == 0)
			return null;
		return content.trim().split(";");

	}

	private String toLocalUrl(String url) {
		String path = getFileName(url);
		// Appends that part to the files directory, so the local path mirrors the host and path of
		// the URL.
		return path != null ? folder.getAbsolutePath() + path : path;
	}

	public void destory() {
		resUpdater = null;
		running = false;
	}

	public List getLocalRes() {
		// Returns the live list updateThread appends to, not a copy.
		return updatedRes;
	}

	public void updateRes(ThreadPage ps) {
		preparedRes = prepareUpdList();
		ps.execute(new updateThread(this, context), 3);
	}

	public void updateUsedCount(String res) {
		resCounter.updateUsedCount(res);
	}
}
