/*
 * Static helpers that read device identifiers through the platform services, turn any null or
 * exception into an empty string, keep a random per-install id in private preferences, hash bytes
 * to hex and classify the screen size. The class itself holds no state; getUniqueUserID's state
 * lives in the preferences file.
 */
package com.valtavo.BeALegendFootball.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Device values for AndroidLibrary. A value that is missing or not permitted is "", never null.
 */
public class Functions
{
	public static String getDeviceIMEI(Context context)
	{
		// Catching every exception means a SecurityException from a missing permission returns "",
		// the same as a null id.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return orEmpty(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getUserIMSI(Context context)
	{
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return orEmpty(tm.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceMac(Context context)
	{
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return orEmpty(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * An id made on first use and kept in the app's preferences, so it lasts as long as the
	 * install: the Android counterpart of a keychain id.
	 */
	public static String getUniqueUserID(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("FTBAndroidLib", Context.MODE_PRIVATE);
		String id = prefs.getString("uniqueUserID", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned and a second
			// call reads the same value.
			prefs.edit().putString("uniqueUserID", id).commit();
		}
		return id;
	}

	/** The SHA-1 digest of the bytes, in lowercase hex. */
	public static String toSHA1(byte[] data)
	{
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Large and extra-large screens are tablets. */
	public static boolean isTabletDevice(Context context)
	{
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private static String orEmpty(String value)
	{
		return value != null ? value : "";
	}
}
