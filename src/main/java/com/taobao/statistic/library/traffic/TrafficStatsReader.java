/*
 * Reads per-uid TCP byte counters and packs them into a TrafficSample. On SDK 8 and later it calls
 * android.net.TrafficStats.getUidRxBytes and getUidTxBytes by reflection; on older versions it
 * parses the number from /proc/uid_stat/<uid>/tcp_rcv and tcp_snd. Each path falls back to 0 when
 * no value can be read.
 */
package com.taobao.statistic.library.traffic;

import android.util.Log;

import com.taobao.statistic.ExceptionReporter;
import com.taobao.statistic.util.AndroidVersion;
import com.taobao.statistic.util.ReflectUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TrafficStatsReader {

	/**
	 * Returns bytes received; 0 when the counter file is absent or cannot be opened, or when the
	 * platform reports UNSUPPORTED.
	 */
	public static long getTcpReceived(int uid) {

		FileInputStream inputStream = null;
		long tcpReceived = 0;
		String tcpPath = null;

		// API 8 及以上通过 TrafficStats 读取，否则读取 /proc/uid_stat
		if (AndroidVersion.getSdkInt() >= 8) {
			tcpReceived = getUidRxBytes(uid);
		} else {
			try {

				// For uid 10050 this reads /proc/uid_stat/10050/tcp_rcv.
				tcpPath = "/proc/uid_stat/" + String.valueOf(uid) + "/tcp_rcv";

				File pathFile = new File(tcpPath);

				// 判断Path是否存在
				if (pathFile.exists()) {

					String contentString = null;

					// 读取文件内容
					inputStream = new FileInputStream(pathFile);
					// 文件转换为字符串
					contentString = readStream(inputStream);
					// 转换为long类型
					tcpReceived = Long.parseLong(contentString.trim());
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ExceptionReporter.reportException(e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						ExceptionReporter.reportException(e);
					}
				}
			}
		}
		return tcpReceived;
	}

	// 文件转换为字符串
	private static String readStream(FileInputStream inputStream) {
		String contentString = "";
		ByteArrayOutputStream outSteam = null;
		byte[] buffer = null;
		int len = -1;

		try {
			outSteam = new ByteArrayOutputStream();
			buffer = new byte[1024];

			while ((len = inputStream.read(buffer)) != -1) {
				outSteam.write(buffer, 0, len);
			}
			contentString = outSteam.toString();
		} catch (IOException inputStreamException) {
			Log.i("FileTest", inputStreamException.getMessage());
			ExceptionReporter.reportException(inputStreamException);

		} finally {
			if (outSteam != null) {
				try {
					outSteam.close();
				} catch (IOException outStreamException) {
					outStreamException.printStackTrace();
					ExceptionReporter.reportException(outStreamException);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException inputStreamException) {
					inputStreamException.printStackTrace();
					ExceptionReporter.reportException(inputStreamException);
				}
			}

		}

		return contentString;
	}

	/**
	 * Counterpart of getTcpReceived for bytes sent, reading tcp_snd on older SDKs.
	 */
	public static long getTcpSent(int uid) {
		FileInputStream inputStream = null;
		long tcpSent = 0;
		String tcpPath = null;

		if (AndroidVersion.getSdkInt() >= 8) {
			tcpSent = getUidTxBytes(uid);
		} else {

			try {
				tcpPath = "/proc/uid_stat/" + String.valueOf(uid) + "/tcp_snd";

				File pathFile = new File(tcpPath);

				if (pathFile.exists()) {

					String contentString = null;

					inputStream = new FileInputStream(pathFile);

					contentString = readStream(inputStream);

					tcpSent = Long.parseLong(contentString.trim());
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ExceptionReporter.reportException(e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						ExceptionReporter.reportException(e);
					}
				}
			}
		}
		return tcpSent;
	}

	/**
	 * Sent and received are read one after the other, so the two values may come from slightly
	 * different moments.
	 */
	public static TrafficSample sampleUid(int uid) {

		TrafficSample trafficSample = new TrafficSample();
		trafficSample.setTx(getTcpSent(uid));
		trafficSample.setRx(getTcpReceived(uid));

		return trafficSample;
	}

	private static long getUidRxBytes(int uid) {
		long uidRxBytes = 0;

		// Invoked by name through ReflectUtils with an int parameter type matching the uid; a null
		// or non-Long result leaves 0.
		Object result = ReflectUtils.invokeStaticByName(
				"android.net.TrafficStats", "getUidRxBytes",
				new Object[] { uid }, new Class[] { int.class });

		if (result != null && result instanceof Long) {

			Long temp = (Long) result;

			// TrafficStats returns -1 when the counter is not available; that is mapped to 0 so
			// callers see no traffic instead of a negative count.
			if (temp.longValue() != UNSUPPORTED) {
				uidRxBytes = temp.longValue();
			}
		}
		return uidRxBytes;
	}

	private static long getUidTxBytes(int uid) {
		long uidTxBytes = 0;

		Object result = ReflectUtils.invokeStaticByName(
				"android.net.TrafficStats", "getUidTxBytes",
				new Object[] { uid }, new Class[] { int.class });

		if (result != null && result instanceof Long) {

			Long temp = (Long) result;

			if (temp.longValue() != UNSUPPORTED) {
				uidTxBytes = temp.longValue();
			}
		}
		return uidTxBytes;
	}

	/**
	 * Same -1 sentinel as TrafficStats.UNSUPPORTED.
	 */
	private static final long UNSUPPORTED = -1;

}
