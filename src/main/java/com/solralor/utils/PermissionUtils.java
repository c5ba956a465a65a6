/*
 * Gives a three-way permission state by combining the runtime grant with a per-permission "asked
 * before" flag in SharedPreferences and the rationale check. requestPermissions sets that flag
 * before asking, and gotoPermission opens the app's settings page when asking is no longer
 * possible.
 */
package com.solralor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {
    private static final String PREFS_NAME = "permission_asked";

    /**
     * 检查权限
     *
     * @return PackageManager.PERMISSION_GRANTED 已授权；1 还可以申请(从未申请过，或系统建议说明理由)；
     * PackageManager.PERMISSION_DENIED 已被永久拒绝，只能去设置页开启
     */
    public static int checkPermission(Activity activity, String permission) {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // The flag is stored under the permission's own name in the "permission_asked"
        // preferences.
        boolean asked = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(permission, false);
        // Never asked gives 1. Asked and refused once, with the rationale shown as true, also
        // gives 1. Asked, with the rationale now false, gives PERMISSION_DENIED.
        if (!asked || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return 1;
        }
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * 申请权限，并记下已申请过
     */
    public static void requestPermissions(Activity activity, String permission, int requestCode) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // The flag is set before the system dialog shows, so a later check depends on the
        // rationale even if that dialog was dismissed.
        editor.putBoolean(permission, true).apply();
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * 打开应用详情设置页，让用户手动开启权限
     */
    public static void gotoPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
