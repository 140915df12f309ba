/*
 * Reads the asset file jsList.dat into a list with one entry per ';'-separated item, each split
 * into a String[] by ','. getInstance caches the first instance, so later calls keep the context
 * passed first.
 */
package com.taobao.tao.nativeWebView;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class JSManager {

	private Context context;
	private static JSManager jSManager;
	private String fileName = "jsList.dat";
	public JSManager(Context context) {
		this.context = context;
	}
	public static JSManager getInstance(Context context) {
		if (jSManager == null) {
			jSManager = new JSManager(context);
		}
		return jSManager;
	}
	/**
	 * 读取assets中的jsList.dat，按内容返回list；读取失败时返回空list
	 * 文件解析：
	 * 1，以;分隔每一项
	 * 2，每一项内以,分隔
	 * @return List<String[]>
	 */
	public List getJS2NativeMap(){
		InputStream fin= null;
		InputStreamReader reader=null;
		List list = new ArrayList();
		char[] chanch = new char[255];
		StringBuffer strBuffer = new StringBuffer();
		try {
			// Data is read in chunks of up to 255 chars and appended until read returns -1.
			fin = context.getAssets().open(fileName);
			reader = new InputStreamReader(fin);
			int count;
			while((count = reader.read(chanch))!=-1){//循环读取
				strBuffer.append(chanch, 0, count);//存放到字符串对象中
			}
		} catch (IOException e) {
			// Any read failure returns an empty list; finally still closes the reader and stream.
			return list;
		}finally{
			try {
				if(reader!=null){
					reader.close();
				}
				if(fin!=null){                    
					fin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String result = strBuffer.toString();
		if(result!=null && !"".equals(result)){
			result = result.trim();
			// "a,b;c" becomes [["a","b"],["c"]]; trim only strips the ends of the whole text, not
			// of each entry, and split drops trailing empty items.
			String[] jsNameArr = result.split(";");
			for (String temp : jsNameArr) {
				String[] keyArr = temp.split(",");
				list.add(keyArr);
			}
		}
		return list;
	}
}
