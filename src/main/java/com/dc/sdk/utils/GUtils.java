/*
 * Static readers of device and app facts taken from Android system services: ANDROID_ID, the Wi-Fi
 * MAC, screen size and versionCode. The lookups that can fail log the error and return a fallback
 * instead of throwing.
 */
package com.dc.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.dc.sdk.log.Log;

/**
 * 设备信息工具
 */
public class GUtils {

	/** 设备唯一标识（ANDROID_ID） */
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** wifi 的 mac 地址，取不到时为空串 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Any exception here, such as a missing Wi-Fi service, yields the empty string.
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			Log.e("DCSDK", "get mac address failed.", e);
			return "";
		}
	}

	/** 屏幕分辨率，宽*高 */
	public static String getScreenDpi() {
		// Reads the system Resources rather than an app context, so no Context is needed; a 1080
		// by 1920 display gives "1080*1920".
		return getScreenDpi(Resources.getSystem().getDisplayMetrics());
	}

	public static String getScreenDpi(Context context) {
		return getScreenDpi(context.getResources().getDisplayMetrics());
	}

	private static String getScreenDpi(DisplayMetrics metrics) {
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	/** 应用的 versionCode */
	public static int getVersionNo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.e("DCSDK", "get version code failed.", e);
			return 0;
		}
	}
}
