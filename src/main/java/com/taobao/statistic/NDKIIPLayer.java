/*
 * Puts the native trace engine's data calls behind an enabled flag that java_side_init sets only
 * when the native library loads and Uninit clears. While disabled, the gated calls return -1, or
 * null for GetTracePackage, without entering native code. Init also confines the trace file to the
 * app's files directory by comparing canonical paths.
 */
package com.taobao.statistic;

import android.content.Context;

import java.io.File;
import java.io.IOException;

class NDKIIPLayer {

	private static boolean enabled = false;

	static byte[] GetTracePackage() {
		return enabled ? NDKTBSEngine.GetTracePackage() : null;
	}

	static long GetTracePackageSize() {
		return enabled ? NDKTBSEngine.GetTracePackageSize() : -1;
	}

	static long Init(long lTraceBackupAreaLen, long lMaxTraceDataSize,
			String packageName, String filename) {
		if (!enabled) {
			return -1;
		}
		String dir = "/data/data/" + packageName + "/files";
		// A null filename or one that resolves outside dir, such as ../x, is rejected with -1
		// before any native call.
		if (filename == null || !isInsideFolder(new File(dir), new File(dir, filename))) {
			return -1;
		}
		return NDKTBSEngine.Init(
    			lTraceBackupAreaLen,
    			lMaxTraceDataSize,
    			dir + "/" + filename);
	}

	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// Appending the separator keeps a sibling such as files2 from passing as inside files.
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	static long ReleaseTracePackage() {
		return enabled ? NDKTBSEngine.ReleaseTracePackage() : -1;
	}

	static void Uninit() {
		
		// Calls the native Uninit without checking enabled, then clears the flag so later calls
		// return their disabled values.
		NDKTBSEngine.Uninit();
		enabled = false;
	}

	static long WriteData(byte[] pbTraceData, byte[] pbSessionID) {
		return enabled ? NDKTBSEngine.WriteData(pbTraceData, pbSessionID) : -1;
	}

	static boolean java_side_init(Context context) {
		boolean ret;
		if (NDKTBSEngine.java_side_init(context)) {
			enabled = true;
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}
}
