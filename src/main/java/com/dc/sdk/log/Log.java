/*
 * Static wrappers that hand the tag, message and optional throwable unchanged to android.util.Log
 * at debug or error level.
 */
package com.dc.sdk.log;

/**
 * SDK 日志，输出到 android.util.Log
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable e) {
		android.util.Log.e(tag, msg, e);
	}
}
