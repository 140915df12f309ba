/*
 * Extracts the native trace engine library from the APK assets into the app's files directory and
 * loads it with System.load. The byte length of the extracted library is kept in a private
 * SharedPreferences file named after the library; java_side_init loads the existing file directly
 * when its length equals that stored size. Otherwise loadFile deletes files under older library
 * names, picks the asset for the CPU ABI, records its size and writes it through FileUtils, and
 * java_side_init loads the result. The native methods can be called only after one of these loads
 * succeeds.
 */
package com.taobao.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.taobao.statistic.util.FileUtils;
import com.taobao.statistic.util.StringUtils;

import java.io.File;

class NDKTBSEngine {

	private static final String[] soLibraryNames = new String[] {"libndk-tbsengine.so", "libndk-tbsengine-2.0.so"};

	static native long Init(
			long lTraceBackupAreaLen,
			long lMaxTraceDataSize,
			String szFilename);
	static native long WriteData(byte[] pbTraceData, byte[] pbSessionID);
	static native byte[] GetTracePackage();
	static native long GetTracePackageSize();
	static native long ReleaseTracePackage();
	static native long Uninit();
	
	/**
	 * Reads a Build field by name through reflection; any failure, including a null field value,
	 * is reported and yields "Unknown", which loadFile treats as armeabi.
	 */
	private static String getFieldReflectively(Build build, String field) {
	    String value;
	    try {
	        value = Build.class.getField(field).get(build).toString();
	    } catch (Exception e) {
	    	ExceptionReporter.reportException(e);
	        value = "Unknown";
	    }
	    return value;
	}
	
	private static boolean loadFile(Context context, String filename, String destdir) {
		// Removes files left under the older library names in destdir before the current one is
		// extracted.
		for (int i = 0; i < soLibraryNames.length; i++) {
			if (StringUtils.isEmpty(soLibraryNames[i])) {
				continue;
			}
			File file = new File(destdir + "/" + soLibraryNames[i]);
			Logger.info("OLD_LIBRARY", file.getAbsolutePath());
			if (file.exists()) {
				file.delete();
			}	
		}
		boolean result = false;
		String osabi = getFieldReflectively(new Build(), "CPU_ABI");
		// An empty or unreadable ABI falls back to armeabi, and any ABI other than mips or x86,
		// such as armeabi-v7a, also takes the armeabi asset.
		if (StringUtils.isEmpty(osabi) || osabi.equals("Unknown")) {
			osabi = "armeabi";
		}
		// Lowercasing lets values such as "X86" match the comparisons below.
		osabi = osabi.toLowerCase();
		byte[] sodata = null;

		if (osabi.equals("mips")) {
			Logger.info("NDKTBSEngine-LoadFile", "mips");
			sodata = FileUtils.readAsset(context,
					"so/mips/libndk-tbsengine-4.0.1.so");
		} else if (osabi.equals("x86")) {
			Logger.info("NDKTBSEngine-LoadFile", "x86");
			sodata = FileUtils.readAsset(context,
					"so/x86/libndk-tbsengine-4.0.1.so");
		} else {
			Logger.info("NDKTBSEngine-LoadFile", "armeabi");
			sodata = FileUtils.readAsset(context,
					"so/armeabi/libndk-tbsengine-4.0.1.so");
		}

		if (sodata == null) {
			Logger.info("NDKTBSEngine-LoadFile", "sodata is null");
		} else {
			// The asset size is stored before the write, so the next java_side_init compares the
			// file on disk with it.
			SharedPreferences shp = context.getSharedPreferences(
					"libndk-tbsengine-4.0.1.so",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shp.edit();
			editor.putInt("size", sodata.length);
			editor.commit();

			File soFile = new File(filename);
			// The file is rewritten when it is missing or its length differs from the asset; a
			// file of the same length is kept without comparing bytes.
			if (!soFile.exists()) {
				result = FileUtils.writeFile(context,
						"libndk-tbsengine-4.0.1.so", sodata);
			} else if (soFile.length() != sodata.length) {
				// Only a non-empty file of the wrong length is deleted before writing.
				if (soFile.length() > 0) {
					soFile.delete();
				}
				result = FileUtils.writeFile(context,
						"libndk-tbsengine-4.0.1.so", sodata);
			} else {
				result = true;
			}
		}
		return result;
	}

	static boolean java_side_init(Context context) {
		if (context == null) {
			return false;
		}
		String destdir = "/data/data/" + context.getPackageName() + "/files";
		String filename = destdir + "/" + "libndk-tbsengine-4.0.1.so";

		File soFile = new File(filename);
		SharedPreferences shp = context.getSharedPreferences(
				"libndk-tbsengine-4.0.1.so",
				Context.MODE_PRIVATE);
		// A stored size of 0 means nothing was recorded, forcing the loadFile path; e.g. a stored
		// 123456 with a 123456-byte file loads without extracting again.
		int lastModifed = shp.getInt("size", 0);
		if (lastModifed > 0 && soFile.exists()
				&& soFile.length() == lastModifed) {
			try {
				System.load(filename);
				return true;
			} catch (Throwable e) {
				Logger.info2("java_side_init", "Load Library Error");
				ExceptionReporter.reportException(e);
				return false;
			}
		} else {
			if (loadFile(context, filename, destdir)) {
				try {
					System.load(filename);
					return true;
				} catch (Throwable e) {
					Logger.info2("java_side_init", "Load Library Error");
					ExceptionReporter.reportException(e);
					return false;
				}
			}
		}
		return false;
	}

}
