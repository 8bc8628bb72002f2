/*
 * Sends info and error messages to the Android log under the single tag vatstore.
 */
package com.android.vatstore.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class MLog {
	private static final String TAG = "vatstore";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
