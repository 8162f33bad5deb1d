/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.dalranix.core.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "mivovia";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
