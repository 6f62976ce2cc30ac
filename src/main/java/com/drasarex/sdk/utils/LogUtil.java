/*
 * Sends info, verbose and error messages to android.util.Log under one tag, only while the static
 * isDebug flag is true.
 */
package com.drasarex.sdk.utils;

import android.util.Log;

public class LogUtil {
	static String TAG = "HIARSDK";
	static boolean isDebug = true;
	public static void Logi(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}
	
	public static void Logv(String msg) {
		if (isDebug)
			Log.v(TAG, msg);
	}
	
	public static void Loge(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}
}
