/*
 * Writes log lines under one fixed tag: d at INFO level and e at ERROR level.
 */
package com.ray.antush.utils;

import android.util.Log;

public class Trace {
	public static boolean DEBUG = false;
	private static final String TAG = "stay4it";

	public static void d(String msg) {
        Log.println(Log.INFO, TAG, msg);
	}
	
	public static void e(String msg) {
        Log.println(Log.ERROR, TAG, msg);
	}
}
