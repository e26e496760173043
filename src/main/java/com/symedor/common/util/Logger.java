package com.symedor.common.util;

import android.util.Log;

/**
 * Log with one tag. Debug mode is on when that tag is loggable at DEBUG, e.g. after
 * "adb shell setprop log.tag.SymeDor DEBUG".
 */
public class Logger {

	private static final String TAG = "SymeDor";

	private static final Logger sLogger = new Logger();

	public static Logger getLogger() {
		return sLogger;
	}

	public static boolean isDebug() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public void v(String msg) {
		Log.v(TAG, msg);
	}

	public void d(String msg) {
		Log.d(TAG, msg);
	}

	public void i(String msg) {
		Log.i(TAG, msg);
	}

	public void e(String msg) {
		Log.e(TAG, msg);
	}

}
