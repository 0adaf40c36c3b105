/*
 * Returns the device's ANDROID_ID secure setting, read through the given context's content
 * resolver.
 */
package com.melmevel.netedu;

import android.content.Context;
import android.provider.Settings;

public class Utils {
	
	//设备ID: Android 给应用的 ANDROID_ID
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
