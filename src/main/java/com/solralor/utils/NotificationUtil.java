/*
 * Builds and shows notifications whose tap opens the app's launcher activity. It can also cancel a
 * notification by id and bring the launcher activity to the front. The launch intent comes from
 * the package manager for this package, so no activity class is named.
 */
package com.solralor.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationUtil {
    private static final String CHANNEL_ID = "game_notification";

    /**
     * 发送通知，点击打开游戏启动界面
     */
    public static void notifyUser(Context context, NotificationData data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0以上必须有通知渠道
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Using data.id as the request code gives each id its own PendingIntent; the immutable
        // flag is required when targeting Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, data.id, getLaunchIntent(context),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = context.getApplicationInfo().icon;
        // Falls back to a system icon when the application info has no icon, since a small icon is
        // mandatory.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(data.title)
                .setContentText(data.text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // A time of 0 keeps the default timestamp, which is the moment of posting.
        if (data.time > 0) {
            builder.setWhen(data.time);
        }
        // Posting again with the same id replaces the notification already shown.
        manager.notify(data.id, builder.build());
    }

    /**
     * 移除通知
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /**
     * 把游戏启动界面带到前台
     */
    public static void jumpStartInterface(Context context) {
        Intent intent = getLaunchIntent(context);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
