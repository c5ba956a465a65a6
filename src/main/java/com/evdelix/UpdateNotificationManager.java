/*
 * Keeps one update notification and rewrites it in place for progress, pause and completion. All
 * three calls reuse a single Builder and NOTIFICATION_ID, so each call replaces the previous
 * notification. Any builder field that a call does not reset carries over from the call before it.
 */
package com.evdelix;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evdelix.download.DownLoadService;
import com.evdelix.utils.ApkUtil;

import java.io.File;

/**
 * 更新下载的通知栏：下载进度（点击暂停/继续）、暂停、下载完成（点击安装）
 */
public class UpdateNotificationManager {

    private static final String CHANNEL_ID = "evdelix_update";
    private static final int NOTIFICATION_ID = 1001;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    public UpdateNotificationManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward; IMPORTANCE_LOW shows the notification without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "更新下载", NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps repeated progress updates from alerting again.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true);
    }

    public void onProgress(Activity activity, String taskID, long progress) {
        // 点击通知由DownLoadService暂停或继续该任务
        Intent intent = new Intent(activity, DownLoadService.class);
        intent.putExtra("fileMd5", taskID);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its fileMd5 extra
        // always holds the latest taskID.
        PendingIntent pendingIntent = PendingIntent.getService(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle("正在下载更新")
                .setContentText("已下载" + progress + "%，点击暂停/继续")
                .setProgress(100, (int) progress, false)
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Only the title and text change; the progress bar and the pause/resume tap intent from the
     * last onProgress remain.
     */
    public void onStop() {
        builder.setContentTitle("下载已暂停")
                .setContentText("点击继续下载");
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void success(Activity activity, File apkFile) {
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, ApkUtil.getInstallIntent(activity, apkFile),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setProgress(0, 0, false) removes the bar, and setAutoCancel dismisses the notification
        // once it is tapped to launch the installer.
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("下载完成")
                .setContentText("点击安装")
                .setProgress(0, 0, false)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
