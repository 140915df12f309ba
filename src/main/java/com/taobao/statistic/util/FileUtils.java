/*
 * Helpers for app-private files and packaged assets. writeFile writes bytes to a private file in
 * the app's files folder and returns whether it succeeded. readAsset loads a whole asset into a
 * byte array, or returns null on failure. Both report exceptions through ExceptionReporter instead
 * of throwing them.
 */
package com.taobao.statistic.util;

import android.content.Context;

import com.taobao.statistic.ExceptionReporter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils
{
	public static boolean writeFile(Context context, String filename, byte[] data) {
		boolean success = false;
		try {
			FileOutputStream os = context
					.openFileOutput(filename, Context.MODE_PRIVATE);
			os.write(data);
			os.flush();
			os.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionReporter.reportException(e);
		}
		return success;
	}
	
	/**
	 * A plain file name for the app's files folder: no folder part, not "." or "..".
	 */
	public static boolean isValidFileName(String filename) {
		return filename != null && filename.indexOf('/') < 0 && !filename.equals(".") && !filename.equals("..");
	}

	public static byte[] readAsset(Context context, String filename)
	{
		byte[] data = null;
        InputStream input = null;			
		try 
		{			
			input = context.getResources().getAssets().open(filename);
			// The array is sized from available(), the count the stream reports as readable
			// without blocking. A single read call then fills it.
			data = new byte[input.available()];
			input.read(data);
		}
		catch(Exception e)
		{
			// 读取失败时不返回部分数据
			data = null;
			ExceptionReporter.reportException(e);
		}
		finally
		{
			// input stays null when open fails, so only a stream that was opened gets closed.
			if (input != null)
			{
				try {
					input.close();
				} catch (IOException e) {
					ExceptionReporter.reportException(e);
					e.printStackTrace();
				}				
			}
		}
		return data;
	}
	
}
