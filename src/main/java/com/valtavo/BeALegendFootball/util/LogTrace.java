/*
 * Static wrappers that send debug and error lines to Logcat under one shared tag.
 */
package com.valtavo.BeALegendFootball.util;

import android.util.Log;

/**
 * The plug-in's log, under one tag.
 */
public class LogTrace
{
	public static final String TAG = "FTBAndroidLib";

	public static void d(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void e(String msg)
	{
		Log.e(TAG, msg);
	}
}
