/*
 * Builds and launches the system package-installer intent for an APK file. installInSafe launches
 * it only on an MD5 match and deletes the file when the digest differs.
 */
package com.evdelix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class ApkUtil {
    private static final String TAG = "ContentValues";

    public static Intent getInstallIntent(Context context, File apkFile) {
        Log.i(TAG, "开始执行安装: " + apkFile.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-Activity context such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            Log.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri =
                    FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Log.w(TAG, "正常进行安装");
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        return intent;
    }

    public static void install(Context context, File apkFile) {
        context.startActivity(getInstallIntent(context, apkFile));
    }

    /**
     * toInstallDir is the path of the APK file itself. Returns true only when the file exists and
     * its digest matches. A missing file returns false with no other effect.
     */
    public static boolean installInSafe(String md5, String toInstallDir, Context context) {

        File apk = new File(toInstallDir);
        boolean isInstalled = false;
        if (apk.exists()) {
            // MD5校验通过才安装，否则删除文件
            if (MD5.isFileMd5(toInstallDir, md5)) {
                install(context, apk);
                isInstalled = true;
            } else {
                if (apk.delete()) {
                    Log.e("TAG", "更新文件不是原文件,已经删除");
                }
            }
        }
        return isInstalled;
    }
}
