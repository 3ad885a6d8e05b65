/*
 * Logs under one tag: info lines only while the debug switch is on, error lines always.
 */
package com.tms.tmslib;

import android.util.Log;

public class TmsLogUtil {
	private static final String TAG = "TmsLib";
	/**
	 * Static, so one switch governs every caller until it is set again.
	 */
	private static boolean isdebug = false;

	public static void setIsdebug(boolean aIsdebug) {
		isdebug = aIsdebug;
	}

	public static void i(String msg) {
		if (isdebug) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String where, String msg, Throwable tr) {
		Log.e(TAG, where + ":" + msg, tr);
	}
}
