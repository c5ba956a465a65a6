/*
 * Stores and reads strings in one private SharedPreferences file. apply writes in the background,
 * and getString returns "" for a key never stored.
 */
package com.evdelix.union.dl_common.utils;

import android.content.Context;

public class SPUtil {
    private static final String NAME = "evdelix_sp";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
