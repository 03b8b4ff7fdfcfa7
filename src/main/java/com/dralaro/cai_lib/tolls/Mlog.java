/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package com.dralaro.cai_lib.tolls;

import android.util.Log;

/**
 * 调试日志
 */
public class Mlog {
	private static final String TAG = "Mlog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
