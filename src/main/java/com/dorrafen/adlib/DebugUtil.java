/*
 * Gates SDK logging: messages are written at info level under a fixed tag only after openDebug is
 * called. Nothing in the shown code turns debugging off again.
 */
package com.dorrafen.adlib;

import android.text.TextUtils;
import android.util.Log;

public class DebugUtil {
	private static final String TAG = "ADV_SDK_01";
	private static boolean isDebug = false;
	private static final String SDKVERSION = "0.0.1";

	public static final String TAG_FUNC_CALL = "Function called:";
	public static final String TAG_ZIP = "Zip:";
	public static final String TAG_SETTING = "Setting:";
	public static final String TAG_SKILL = "Skill:";
	public static final String TAG_DEBUG = "Debug:";
	public static final String TAG_MEDIATION = "Mediation:";
	public static final String TAG_Native_CALL = "NativeAd called:";


	public static void openDebug(){
		isDebug = true;
	}
	
	public static boolean getDebug(){
		return isDebug;
	}
	
	
	/**
	 * The message comes first and the tag second; the output line is "tag msg". Empty messages are
	 * skipped, and any exception while logging is swallowed.
	 */
	public static void Log(String msg,String tag) {
		try {
			if (isDebug && !TextUtils.isEmpty(msg)) {
				Log.i(TAG, tag + " " + msg);
			}
		} catch (Exception e) {
			
		}
	}
}
