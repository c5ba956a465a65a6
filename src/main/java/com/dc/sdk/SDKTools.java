/*
 * Reads integer meta-data entries from the app's own manifest application entry, querying
 * PackageManager with GET_META_DATA on every call. A missing meta-data bundle, a missing key and
 * an unknown package name all give -1.
 */
package com.dc.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取 AndroidManifest.xml 中的 DC 渠道配置（meta-data）
 */
public class SDKTools {

	/** meta-data DC_CHANNEL_ID，没有时为 -1 */
	public static int getChannelId(Context context) {
		return getMetaInt(context, "DC_CHANNEL_ID");
	}

	/** meta-data DC_PRODUCT_ID，没有时为 -1 */
	public static int getProductId(Context context) {
		return getMetaInt(context, "DC_PRODUCT_ID");
	}

	private static int getMetaInt(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt also returns the default -1 when the entry exists but is not an int,
			// for example a string value.
			return info.metaData == null ? -1 : info.metaData.getInt(key, -1);
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
